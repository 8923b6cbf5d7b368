/*
 * Drives the main screen of a quiz game and every round played from it. Button presses arrive in
 * subControllerCallback, which opens panels, launches outside apps or starts a round. A round runs
 * in this order: downloadNewQuestionsSet fetches questions, updatesAvailable starts a five second
 * countdown, and animateToGameview slides in the question panel. Then loadNextQuestion,
 * startQuestionCountdown and validateAnswer repeat once per question until displayGameOver scores
 * the round and, for daily and theme rounds, uploads it. Round state lives in the m_i fields and
 * is cleared by resetGameStats at each download. Coins, play counts, ranks, scores and settings
 * persist in one SharedPreferences file named after the package.
 */
package com.studio.earo.factivia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.httphandling.CHTTPAsyncClient;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RColor;
import net.renveno.android.resources.RImage;
import net.renveno.android.resources.RNumber;
import net.renveno.android.resources.RRSSData;
import net.renveno.android.resources.RRandomString;
import net.renveno.android.resources.RXPathNodes;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUITableViewCell;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

/** The WUIViewMainController class.
 *
 * Represents the comon behaviours of the main interface content view.
 *
 */
public class WUIViewMainController extends WUIView {

    /**
     * Switches off the daily play limits. While true, updateLockdownsOnMainButtons hides all lock
     * and counter badges, updateLockdowns leaves the counters unchanged, and the start buttons
     * skip the availability check. It is only read here, never assigned.
     */
    static boolean PAYED_GAME = true;


    //======================================================= Constants =========================================================

    static final int GAME_MODE_PRACTICE	= 1;
    /**
     * These values are what m_iGameMode holds. updateLockdowns compares it against the literals 1,
     * 2 and 3, so practice, daily and theme must keep these numbers.
     */
    static final int GAME_MODE_DAILY	= 2;
    static final int GAME_MODE_THEME	= 3;
    static final int GAME_MODE_ADVENTURE= 4;

    /**
     * Length of the answer window started by startQuestionCountdown. loadNextQuestion also shows
     * it as the starting value of the time label.
     */
    static final int QUESTION_TOTAL_TIME_IN_SECONDS = 25;	// 25 seconds per question
    /**
     * Share of a question's value lost if the whole window runs out. A 500 point question gives
     * m_iLosingValue 100, so it is worth 460 after 10 of the 25 seconds and 400 at time-out.
     */
    static final int QUESTION_VALUE_LOST_PERCENTAGE = 20;

    static final String PAYED_GAME_PACKAGE_NAME= "com.studio.earo.factivia";

    //========================================================= Variables =====================================================
    protected ProgressBar m_pbLoadingIndicator			= null;
    /**
     * Both spinners are made once in initWithXMLNode with no parent. m_pbLoadingIndicator is
     * placed in the loading frame while questions download, and this one goes into the ranking
     * game-over panel while results are fetched.
     */
    protected ProgressBar m_pbLoadingRanking			= null;
    /**
     * Created on the first sound in playSound and reused for every later one, so a new sound cuts
     * off the one still playing.
     */
    protected MediaPlayer m_mpSoundPlayer               = null;

    /**
     * Loaded from the IDAPPIsPurchased preference by checkIfPurchasedApplication. While true, the
     * interstitial is never created, loaded or shown.
     */
    static boolean PAYED_FOR_ADS = false;

    /**
     * Points at the normal spinner at first. animateToGameview rebinds it to the adventure spinner
     * in adventure mode, and loadNextQuestion and the question timer update whichever one is
     * bound.
     */
    protected WUIViewQuestionValueSpinner m_uivQuestionValueSpinner	= null;
    protected WUILabel            m_uilMainPlayerValue				= null;
    /**
     * Progress bar of the round score. Its maximum comes from m_iTotalGamePoints and is raised by
     * power-ups that add value.
     */
    protected WUIViewMainPlayerSlider   m_uivMainPlayerValueSlider	= null;
    protected WUILabel            m_uilQuestionValue				= null;
    /**
     * Receives the whole seconds left on the question timer, from loadNextQuestion and from each
     * timer tick.
     */
    protected WUILabel            m_uilAdventureQuestionTime		= null;
    protected WUILabel            m_uilQuestionIndex				= null;
    protected WUILQuestionCategory      m_uilQuestionCategory		= null;
    protected WUILabel            m_uilQuestionText					= null;
    protected WUIButton           m_uibQuestionAnswerA				= null;
    protected WUIButton           m_uibQuestionAnswerB				= null;
    protected WUIButton           m_uibQuestionAnswerC				= null;
    protected WUIButton           m_uibQuestionAnswerD				= null;
    protected WUILabel            m_uilQuestionAnswerA				= null;
    protected WUILabel            m_uilQuestionAnswerB				= null;
    protected WUILabel            m_uilQuestionAnswerC				= null;
    protected WUILabel            m_uilQuestionAnswerD				= null;
    /**
     * The four background images fade together with their answer buttons and labels, both when a
     * question appears and when wrong answers are hidden.
     */
    protected WUIImage            m_uibQuestionAnswerABg				= null;
    protected WUIImage            m_uibQuestionAnswerBBg			= null;
    protected WUIImage            m_uibQuestionAnswerCBg			= null;
    protected WUIImage            m_uibQuestionAnswerDBg			= null;

    /**
     * Kept as a field because ThemeChallengeNameIsAvailableAsyncCallback reads the response from
     * it after the request ends.
     */
    CHTTPAsyncClient m_nsddcReadThemeChallenge							= null;

    /**
     * Current question timer. Each new one cancels the previous, and validateAnswer and the
     * stop-game confirmation cancel it, so no time-out fires after an answer or after leaving.
     */
    protected CountDownTimer	m_cdtQuestionTimer	= null;
    // Posts the game's delayed steps (answers enabled, next question), so a stopped game cancels them.
    protected Handler			m_hGameSteps		= new Handler();

    /**
     * One-based position of the shown question, used as the node index for every question
     * attribute. 0 means the round has not shown a question yet.
     */
    protected int				m_iCurrentQuestionIndex		= 0;
    /**
     * Value of the shown question before time loss, after any double bonus. Value power-ups raise
     * it in the middle of a question.
     */
    protected int				m_iInitialQuestionValue		= 0;
    /**
     * Value the question is worth right now. It is recomputed on each timer tick and added to the
     * score by a correct answer.
     */
    protected int				m_iCurrentValue				= 0;
    /**
     * Total points the question can lose over the full window: 20 percent of the initial value,
     * rounded down by integer division.
     */
    protected int				m_iLosingValue				= 0;
    /**
     * Letter A to D under which the shuffle in loadNextQuestion placed the correct answer.
     */
    protected String			m_strCorrectAnswerLetter	= null;

    /**
     * Shown in the player panel and sent, URL-encoded, with each ranked score upload.
     */
    protected String			m_nsstrPlayerName			= "";

    /**
     * Score of the current round. displayGameOver may add the 500 and 1000 point bonuses before it
     * is saved and sent.
     */
    protected int				m_iMainPlayerValue			= 0;

    /**
     * Count of correct answers. It becomes the percentage that decides stars, coins and bonuses.
     */
    protected int				m_iMainPlayerCorrectAnswers	= 0;
    /**
     * Sum of the difficulty values of the round's questions, used as the slider maximum. Power-ups
     * that raise a question's value or add a question increase it.
     */
    protected int				m_iTotalGamePoints			= 0;

    /**
     * One of the GAME_MODE values, set by the start buttons before a download; 0 before any mode
     * is chosen.
     */
    protected int				m_iGameMode					= 0;

    /**
     * Wrong taps that may still be forgiven on this question. Power-ups 5 and 9 set it to 1 or 2,
     * and validateAnswer clears it once the question is decided.
     */
    protected int				m_iExtraLifes				= 0;
    /**
     * Letters of answers already marked wrong through an extra life. validateAnswer uses them to
     * keep these answers from fading with the other wrong answers.
     */
    protected String			m_strLife1FalseAnswer		= null;
    protected String			m_strLife2FalseAnswer		= null;

    /**
     * Number of questions in the round, 15 by default. Power-ups 6 and 12 raise it to 16 and 17,
     * and it is the divisor of the correct-answer percentage.
     */
    protected int				m_iGameNumberOfQuestions	= 15;
    /**
     * Difficulty values of question nodes 16 and 17. animateToGameview reads them so the
     * extra-question power-ups can add them to the slider maximum.
     */
    protected int				m_iGameBonusQuestion1Value	= 0;
    protected int				m_iGameBonusQuestion2Value	= 0;
    /**
     * Index of the question whose value loadNextQuestion doubles. 0 matches no question, since
     * indexes start at 1.
     */
    protected int				m_iGameBonusQuestionDoubleValue	= 0;

    /**
     * Set by power-ups 10 and 8. displayGameOver adds 1000 points at 90 percent correct and 500 at
     * 80 percent, and only when these are set.
     */
    protected boolean			m_b1000Bonus		= false;
    protected boolean			m_b500Bonus			= false;

    /**
     * Menu table and main-screen header height, cached by animateToGameview so animateFromGameview
     * can slide the table back by the same distance.
     */
    WUITableView				uitvMainScreenMenu	= null;
    int							m_iMainScreenHeaderHeight = 0;

    /**
     * Question panel, looked up again in both animation methods before it is moved.
     */
    WUIView						uivPlaygroundQuestion	= null;

    /**
     * Countdown step, decremented before each tick looks up its image. startCountdownToGame resets
     * it to 4, so ticks ask for images 3, 2, 1 and so on.
     */
    int							m_iCountdown		= 4;
    /**
     * Kept so a new countdown can cancel one that is still running.
     */
    CountDownTimer				m_cdtStartingTimer	= null;

    /**
     * Full-screen ad, created only when ads are not paid for. loadAdMobAdd and displayAdMobAdd
     * check PAYED_FOR_ADS before using it, because it stays null otherwise.
     */
    private InterstitialAd interstitial;

    //========================================================== Overrides ====================================================

    /** Override initWithXMLNode. */
    public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager,
                                  int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget) {
        // The parent builds the child widgets from the XML node first, and the getChildWidget
        // lookups below depend on that. The rest loads saved state into the screen.
        // checkIfPurchasedApplication must run before initializeAdMobAdds, so the ad is not
        // created once the purchase flag is known.
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

        // Each lookup casts to the widget class the layout must hold there; a different class
        // throws ClassCastException here.
        m_uivQuestionValueSpinner	= (WUIViewQuestionValueSpinner)	getChildWidget("IDVQuestionValueSpinner");

        m_uilMainPlayerValue		= (WUILabel)	getChildWidget("IDLMainPlayerValue");
        m_uivMainPlayerValueSlider	= (WUIViewMainPlayerSlider)		getChildWidget("IDVMainPlayerSlider");

        m_uilQuestionValue			= (WUILabel)	getChildWidget("IDLQuestionValue");
        m_uilAdventureQuestionTime	= (WUILabel)	getChildWidget("IDLAdventureQuestionValue");
        m_uilQuestionIndex			= (WUILabel)	getChildWidget("IDLQuestionIndex");
        m_uilQuestionCategory		=(WUILQuestionCategory)	getChildWidget("IDLQuestionCategory");
        m_uilQuestionText			= (WUILabel)	getChildWidget("IDLQuestionText");
        m_uibQuestionAnswerA		= (WUIButton)	getChildWidget("IDBAnswerA");
        m_uibQuestionAnswerB		= (WUIButton)	getChildWidget("IDBAnswerB");
        m_uibQuestionAnswerC		= (WUIButton)	getChildWidget("IDBAnswerC");
        m_uibQuestionAnswerD		= (WUIButton)	getChildWidget("IDBAnswerD");
        m_uilQuestionAnswerA		= (WUILabel)	getChildWidget("IDLAnswerA");
        m_uilQuestionAnswerB		= (WUILabel)	getChildWidget("IDLAnswerB");
        m_uilQuestionAnswerC		= (WUILabel)	getChildWidget("IDLAnswerC");
        m_uilQuestionAnswerD		= (WUILabel)	getChildWidget("IDLAnswerD");
        m_uibQuestionAnswerABg		= (WUIImage)	getChildWidget("IDBAnswerABackground");
        m_uibQuestionAnswerBBg		= (WUIImage)	getChildWidget("IDBAnswerBBackground");
        m_uibQuestionAnswerCBg		= (WUIImage)	getChildWidget("IDBAnswerCBackground");
        m_uibQuestionAnswerDBg		= (WUIImage)	getChildWidget("IDBAnswerDBackground");

        // Built in code rather than from the layout, then given layout parameters below. They are
        // added to a parent only while a download runs.
        m_pbLoadingIndicator = new ProgressBar(m_cCore.getMainContext(), null, android.R.attr.progressBarStyle);
        m_pbLoadingRanking = new ProgressBar(m_cCore.getMainContext(), null, android.R.attr.progressBarStyle);

        RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The margin is scaled from density-independent units: 45 at a density scale of 2 gives 90
        // pixels above the parent's bottom edge.
        rlLayoutParam.bottomMargin	= (int)(45 * ccCore.m_fDensityScale);
        rlLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_pbLoadingIndicator.setLayoutParams(rlLayoutParam);

        RelativeLayout.LayoutParams rlpLoadingRank = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed higher than the question spinner: 145 units above the parent's bottom, which is
        // 290 pixels at a density scale of 2.
        rlpLoadingRank.bottomMargin	= (int)(145 * ccCore.m_fDensityScale);
        rlpLoadingRank.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlpLoadingRank.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_pbLoadingRanking.setLayoutParams(rlpLoadingRank);

        // Get the player name from the preferences.
        m_nsstrPlayerName = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE).getString("IDPlayerName", "");
        // An empty stored name opens the welcome panel instead of filling the name label. This
        // includes the first run, when the key is absent.
        if(m_nsstrPlayerName.length() == 0)
        {
            WUIView uivWelcome = (WUIView)m_cCore.getWidget("IDVWelcome");
            uivWelcome.setVisibility(View.VISIBLE);
        }
        else
        {
            // Set the name label.
            updatePlayerName(m_nsstrPlayerName);
        }

        // Update the player avatar.
        updatePlayerAvatar();

        // Update the Daily tournament rank.
        updateDailyRankingDisplay();

        // Update the Theme tournament rank.
        updateThemeRankingDisplay();

        // Reset the locked games.
        resetLockdowns();

        // Check if the app was purchased or not.
        checkIfPurchasedApplication();

        // Update the theme challenge information.
        updateThemeChallenge();

        // Update player coins display.
        updatePlayerCoinsDisplay();

        // Update sounds icon.
        updateSoundsIcon();

        // Initialize ad mob adds.
        initializeAdMobAdds();

        return this;
    }

    //========================================================== Utilities ====================================================

	/** Display the 'Thank you' for liking the Facebook page. */
	void		displayThankYou() {

		// Retreive the preferences.
		SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
		// Defaults to true, so the panel may appear until the page button or the rate button
		// writes false.
		boolean bShouldDisplayThankYou = pPreferences.getBoolean("IDShouldDisplayThankYou", true);

		// nextInt(10) gives 0 to 9, so the panel appears on about one return in ten while the
		// preference allows it.
		int iIndex = new Random().nextInt(10);
		if(iIndex == 1 && bShouldDisplayThankYou) {
			WUIView uivThankYou = (WUIView)m_cCore.getWidget("IDVThankYou");
			uivThankYou.setVisibility(View.VISIBLE);
		}
	};

	/** Update the player name.
     * @param nsstrPlayerName The player name.
     */
	public void		updatePlayerName(String nsstrPlayerName) {

		// Store the player name.
		m_nsstrPlayerName = nsstrPlayerName;

		// Set the label.
		WUILabel uilPlayerName = (WUILabel) m_cCore.getWidget("IDLPlayerName");
		// The name is stored before the label is set, so later score uploads use the new name.
		uilPlayerName.setText(m_nsstrPlayerName);
	}

    /** Update the player avatar. */
    public void updatePlayerAvatar() {

        // Get the default avatar index.
        int iAvatarIndex = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE).getInt("IDCurrentPlayerAvatar", 1);

        // Load the avatar.
        RImage riCharacterAvatar = (RImage) m_rmResourcesManager.getResource(String.format("[@IDICloudyCharacter%d]", iAvatarIndex));

        // Update the character image.
        WUIImage uuiCharacterAvatar = (WUIImage) m_cCore.getWidget("IDICharacterLevel");
        // The saved index picks the resource name: index 1, the default, loads
        // [@IDICloudyCharacter1]. resultsCallback uses the same naming for leaderboard avatars.
        uuiCharacterAvatar.setRImage(riCharacterAvatar);
    };

    /** Update the total player coins display.
     */
    void updatePlayerCoinsDisplay() {

        // Read the player coins.
        int iPlayerCoins = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE).getInt("IDTotalCoins", 0);
        WUILabel uilTotalCoins = (WUILabel) m_cCore.getWidget("IDLTotalCoins");
        // Shows 0 when no coins were ever saved.
        uilTotalCoins.setText(String.format("%d", iPlayerCoins));
    };

    //============================================================ Game Logic =================================================

    /** Reset the lockdowns for the game if needed. */
    void		resetLockdowns() {

        long lCurrentDate = System.currentTimeMillis();

        // Get the date from the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        // 0 stands for no stored date, as on a first run.
        long lStoredDate = pPreferences.getLong("IDCurrentDate", 0);

        // If the date doesn't exist or a day has passed, reset all lockdowns.
        if((0 == lStoredDate) ||
            ((long)(1000 * 60 * 60 * 24) + lStoredDate) < lCurrentDate) {

            // Reached when more than 24 hours (86,400,000 milliseconds) separate now from the
            // stored date. A date stored 25 hours ago resets; one stored 23 hours ago does not.
            SharedPreferences.Editor editor = pPreferences.edit();
            // Grants three practice rounds, two daily rounds and one theme round for the new
            // period.
            editor.putInt("IDAvailablePracticeGames", 3);
            editor.putInt("IDAvailableDailyGames", 2);
            editor.putInt("IDAvailableThemeGames", 1);
            // The period restarts from this moment, not from a calendar day, so the next reset
            // comes 24 hours after this call.
            editor.putLong("IDCurrentDate", lCurrentDate);
            editor.commit();
        }
    };

    /** Update the buttons and information about locked games. */
    void		updateLockdownsOnMainButtons() {

        // Get the lockdowns from the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);

        // If the game is payed, remove all locks.
        if(true != PAYED_GAME) {

            // Practic Games.
            int iAvailablePracticeGames = pPreferences.getInt("IDAvailablePracticeGames", 0);
            // Free version: each mode shows its lock icon when no rounds remain. Otherwise it
            // shows a badge with the remaining count.
            WUIImage uiiPracticeLock = (WUIImage) m_cCore.getWidget("IDIPracticeGamesLocked");
            uiiPracticeLock.getView().setVisibility((iAvailablePracticeGames > 0) ? View.INVISIBLE : View.VISIBLE);

            WUIImage uiiPracticeGamesAvailalbeBg = (WUIImage) m_cCore.getWidget("IDIPracticeGamesAvailableBg");
            uiiPracticeGamesAvailalbeBg.getView().setVisibility((iAvailablePracticeGames > 0) ? View.VISIBLE : View.INVISIBLE);

            WUILabel uilPracticeGamesAvailalbeBg = (WUILabel) m_cCore.getWidget("IDIPracticeGamesAvailableText");
            uilPracticeGamesAvailalbeBg.getLabel().setVisibility((iAvailablePracticeGames > 0) ? View.VISIBLE : View.INVISIBLE);
            uilPracticeGamesAvailalbeBg.setText(String.format("%d", iAvailablePracticeGames));

            // Daily Games.
            int iAvailableDailyGames = pPreferences.getInt("IDAvailableDailyGames", 0);
            WUIImage uiiDailyLock = (WUIImage) m_cCore.getWidget("IDIDailyGamesLocked");
            uiiDailyLock.getView().setVisibility((iAvailableDailyGames > 0) ? View.INVISIBLE : View.VISIBLE);

            WUIImage	uiiDailyGamesAvailalbeBg = (WUIImage) m_cCore.getWidget("IDIDailyGamesAvailableBg");
            uiiDailyGamesAvailalbeBg.getView().setVisibility((iAvailableDailyGames > 0) ? View.VISIBLE : View.INVISIBLE);

            WUILabel	uilDailyGamesAvailalbeBg = (WUILabel) m_cCore.getWidget("IDIDailyGamesAvailableText");
            uilDailyGamesAvailalbeBg.getLabel().setVisibility((iAvailableDailyGames > 0) ? View.VISIBLE: View.INVISIBLE);
            uilDailyGamesAvailalbeBg.setText(String.format("%d", iAvailableDailyGames));

            // Theme Games.
            int iAvailableThemeGames = pPreferences.getInt("IDAvailableThemeGames", 0);
            WUIImage uiiThemeLock = (WUIImage) m_cCore.getWidget("IDIThemeGamesLocked");
            uiiThemeLock.getView().setVisibility((iAvailableThemeGames > 0) ? View.INVISIBLE : View.VISIBLE);

            WUIImage uiiThemeGamesAvailalbeBg = (WUIImage) m_cCore.getWidget("IDIThemeGamesAvailableBg");
            uiiThemeGamesAvailalbeBg.getView().setVisibility((iAvailableThemeGames > 0) ? View.VISIBLE : View.INVISIBLE);

            WUILabel uilThemeGamesAvailalbeBg = (WUILabel) m_cCore.getWidget("IDIThemeGamesAvailableText");
            uilThemeGamesAvailalbeBg.getLabel().setVisibility((iAvailableThemeGames > 0) ? View.VISIBLE : View.INVISIBLE);
            uilThemeGamesAvailalbeBg.setText(String.format("%d", iAvailableThemeGames));

        }
        else {
            // Practic Games.
            WUIImage uiiPracticeLock = (WUIImage) m_cCore.getWidget("IDIPracticeGamesLocked");
            // Paid version: locks and counters are hidden for every mode.
            uiiPracticeLock.getView().setVisibility(View.INVISIBLE);

            WUIImage uiiPracticeGamesAvailalbeBg = (WUIImage) m_cCore.getWidget("IDIPracticeGamesAvailableBg");
            uiiPracticeGamesAvailalbeBg.getView().setVisibility(View.INVISIBLE);

            WUILabel uilPracticeGamesAvailalbeBg = (WUILabel) m_cCore.getWidget("IDIPracticeGamesAvailableText");
            uilPracticeGamesAvailalbeBg.getLabel().setVisibility(View.INVISIBLE);

            // Daily Games.
            WUIImage uiiDailyLock = (WUIImage) m_cCore.getWidget("IDIDailyGamesLocked");
            uiiDailyLock.getView().setVisibility(View.INVISIBLE);

            WUIImage	uiiDailyGamesAvailalbeBg = (WUIImage) m_cCore.getWidget("IDIDailyGamesAvailableBg");
            uiiDailyGamesAvailalbeBg.getView().setVisibility(View.INVISIBLE);

            WUILabel	uilDailyGamesAvailalbeBg = (WUILabel) m_cCore.getWidget("IDIDailyGamesAvailableText");
            uilDailyGamesAvailalbeBg.getLabel().setVisibility(View.INVISIBLE);

            // Theme Games.
            WUIImage uiiThemeLock = (WUIImage) m_cCore.getWidget("IDIThemeGamesLocked");
            uiiThemeLock.getView().setVisibility(View.INVISIBLE);

            WUIImage uiiThemeGamesAvailalbeBg = (WUIImage) m_cCore.getWidget("IDIThemeGamesAvailableBg");
            uiiThemeGamesAvailalbeBg.getView().setVisibility(View.INVISIBLE);

            WUILabel uilThemeGamesAvailalbeBg = (WUILabel) m_cCore.getWidget("IDIThemeGamesAvailableText");
            uilThemeGamesAvailalbeBg.getLabel().setVisibility(View.INVISIBLE);
        }
    };

    /** Update lockdowns if the game was played. Called just before game starts. */
    void		updateLockdowns() {

        // Get the lockdowns from the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        // The editor is always opened but committed only in the free version.
        SharedPreferences.Editor editor = pPreferences.edit();

        if(true != PAYED_GAME) {

            // Only modes 1 to 3 are counted; adventure rounds use no counter.
            if(1 == m_iGameMode) {
                editor.putInt("IDAvailablePracticeGames", pPreferences.getInt("IDAvailablePracticeGames", 0) - 1);
            }
            if(2 == m_iGameMode) {
                editor.putInt("IDAvailableDailyGames", pPreferences.getInt("IDAvailableDailyGames", 0) - 1);
            }
            if(3 == m_iGameMode) {
                editor.putInt("IDAvailableThemeGames", pPreferences.getInt("IDAvailableThemeGames", 0) - 1);
            }

            // Commit the data to the preferences.
            editor.commit();
        }

        // Refreshes the badges in both versions, so the menu matches the stored counts.
        updateLockdownsOnMainButtons();
    };

    /** Reset the game statistics to be able to play a new game.
     * @param iNumberOfQuestions Number of questions for the game.
     */
    void	resetGameStats(int iNumberOfQuestions) {

        // Called at each download, before questions arrive, so a stopped or finished round leaves
        // nothing behind.
        m_iCurrentQuestionIndex		= 0;
        m_iMainPlayerValue			= 0;
        m_iMainPlayerCorrectAnswers	= 0;
        m_iExtraLifes				= 0;
        m_strLife1FalseAnswer		= null;
        m_strLife2FalseAnswer		= null;
        // Each start button passes 15. Power-ups may raise this during the round.
        m_iGameNumberOfQuestions	= iNumberOfQuestions;
        m_iGameBonusQuestion1Value		= 0;
        m_iGameBonusQuestion2Value		= 0;
        m_iGameBonusQuestionDoubleValue	= 0;
        m_b1000Bonus				= false;
        m_b500Bonus					= false;

        // The slider and the score label are reset to 0 along with the fields.
        m_uivMainPlayerValueSlider.updateMainPlayerPoints(m_iMainPlayerValue);
        m_uilMainPlayerValue.getLabel().setText(String.format("%d", m_iMainPlayerValue));

        // Activate the Facebook share button.
        WUIButton uibPostOnFacebook = (WUIButton)m_cCore.getWidget("IDBPostOnFacebook");
        // Enabled again for the new round after the share action disabled it.
        if(uibPostOnFacebook != null) {
            uibPostOnFacebook.getButton().setEnabled(true);
        }

        // Power-up buttons are rebuilt from the saved selection, so ones used last round become
        // available again.
        initializeGamePowerUPs();
    }

    //======================================================== Overrides ==========================================================

    /** Override subcontrollerCallback. */
    public void 	subControllerCallback(String nsstrSenderID, int nsnIndex) {

        // Reference to the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);

        // Start adventure button.
        if(nsstrSenderID.equals("IDBStartAdventure")) {

            // Adventure sets its mode here, and the level screen takes over from there.
            m_iGameMode									= GAME_MODE_ADVENTURE;
            WUIViewAdventureLevelSelect uivAdventureLevelSelect = (WUIViewAdventureLevelSelect)m_cCore.getWidget("IDVAdventureModeLevelSelect");
            uivAdventureLevelSelect.displayAdventureLevels();
        }

        // Credits button was pressed.
        if(nsstrSenderID.equals("IDBShowCredits")) {
            WUIView uivCredits = (WUIView)m_cCore.getWidget("IDVCredits");
            uivCredits.setVisibility(View.VISIBLE);
        }

        // Close credits was pressed.
        if(nsstrSenderID.equals("IDBCloseCredits")) {
            WUIView uivCredits = (WUIView)m_cCore.getWidget("IDVCredits");
            uivCredits.getView().setVisibility(View.INVISIBLE);
        }

        // Change avatar button was pressed.
        if(nsstrSenderID.equals("IDAChangeAvatar")) {
            WUIViewPowerUpsList uivPowerupsList		= (WUIViewPowerUpsList)m_cCore.getWidget("IDVPowerUpsList");
            uivPowerupsList.setVisibility(View.VISIBLE);
            // Reuses the power-up list's own callback to select its page, as if its button had
            // been pressed. Its coin label is then refreshed.
            uivPowerupsList.subControllerCallback("IDAPowerUpSwitch2", 0);
            uivPowerupsList.updatePlayerCoinsDisplay();
        }

        // Buy coins was pressed.
        if(nsstrSenderID.equals("IDABuyCoins")) {
            WUIViewPowerUpsList uivPowerupsList		= (WUIViewPowerUpsList)m_cCore.getWidget("IDVPowerUpsList");
            uivPowerupsList.setVisibility(View.VISIBLE);
            uivPowerupsList.subControllerCallback("IDASwithToShop", 0);
            uivPowerupsList.updatePlayerCoinsDisplay();
        }

        // Open Facebook Page was pressed.
        if(nsstrSenderID.equals("IDBOpenFacebookPage")) {
            // Tries the app's page link first. If queryIntentActivities returns nothing, no
            // installed app handles it, so the web page address is used instead.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("fb://page/000000000000000"));
            PackageManager packageManager = m_cCore.m_Activity.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                browserIntent.setData(Uri.parse("https://www.facebook.com/quizgame.page"));
            }
            m_cCore.m_Activity.startActivity(browserIntent);
        }

        // Post on Facebook was pressed.
        if(nsstrSenderID.equals("IDBPostOnFacebook")) {

            // Calculate the number of correct answers.
            int iCorrectAnswersPercentage = (int)((m_iMainPlayerCorrectAnswers * 100.0f) / m_iGameNumberOfQuestions);

            // Post the score.
            ((MainActivity)m_cCore.m_Activity).ShareScoreOnFacebook(iCorrectAnswersPercentage, m_iMainPlayerValue, 0);

            // Disable the button.
            WUIButton uibPostOnFacebook = (WUIButton)m_cCore.getWidget("IDBPostOnFacebook");
            uibPostOnFacebook.getButton().setEnabled(false);
        }

        // Favorit on Facebook was pressed.
        if(nsstrSenderID.equals("IDBFactiviaOnFacebook")) {

            // Pressing this turns off the random thank-you panel for good.
            SharedPreferences.Editor editor = pPreferences.edit();
            editor.putBoolean("IDShouldDisplayThankYou", false);
            editor.commit();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("fb://page/000000000000000"));
            PackageManager packageManager = m_cCore.m_Activity.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                browserIntent.setData(Uri.parse("https://www.facebook.com/quizgame.page"));
            }
            m_cCore.m_Activity.startActivity(browserIntent);
        }

        // Rate the app was pressed.
        if(nsstrSenderID.equals("IDBRateTheApp"))  {

            // The store's market scheme opens this app's own listing. With no store app the launch
            // throws ActivityNotFoundException, which is answered with a toast.
            Uri uri = Uri.parse("market://details?id=" + m_cCore.m_Activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                m_cCore.m_Activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(m_cCore.m_Activity, "Couldn't launch the market.", Toast.LENGTH_LONG).show();
            }

            // Like the page button, this suppresses future thank-you panels, whether or not the
            // store opened.
            SharedPreferences.Editor editor = pPreferences.edit();
            editor.putBoolean("IDShouldDisplayThankYou", false);
            editor.commit();
        }

        // View ranking online was pressed.
        if(nsstrSenderID.equals("IDBViewRankingOnline")) {
            // Start value for modes without a ranking page. Daily and theme replace it with their
            // own ranking pages, chosen by the last mode played.
            String nsstrServerScriptPath = "https://www.facebook.com/quizgame.page";

            switch(m_iGameMode) {
                case GAME_MODE_DAILY:
                    nsstrServerScriptPath = "http://quizserver.example/mobile/factivia/gameweb/online_view_daily_ranks.php";
                    break;
                case GAME_MODE_THEME:
                    nsstrServerScriptPath = "http://quizserver.example/mobile/factivia/gameweb/online_view_theme_ranks.php";
                    break;
                default:
                    break;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(nsstrServerScriptPath));
            m_cCore.m_Activity.startActivity(browserIntent);
        }

        // Close thank you was pressed.
        if(nsstrSenderID.equals("IDBCloseThankYou")) {
            WUIView uivThankYou = (WUIView)m_cCore.getWidget("IDVThankYou");
            uivThankYou.getView().setVisibility(View.INVISIBLE);
        }

        // Enable/Disable sounds button was pressed.
        if(nsstrSenderID.equals("IDBEnableMuteSounds")) {

            // Get the current state.
            boolean bSoundsEnabled = pPreferences.getBoolean("IDSoundsEnabled", true);

            // Stores the opposite of the current setting (default enabled). updateSoundsIcon then
            // copies it into the resource that playSound reads.
            SharedPreferences.Editor editor = pPreferences.edit();
            editor.putBoolean("IDSoundsEnabled", !bSoundsEnabled);
            editor.commit();

            // Update the sounds icon.
            updateSoundsIcon();
        }

        // Start practice was pressed.
        if(nsstrSenderID.equals("IDBStartPractice")) {

            // Disable all leves.
            WUIButton uibStartAdventure	= (WUIButton)m_cCore.getWidget("IDBStartAdventure");
            // All four start buttons are disabled before the check, so a second tap cannot start
            // another download. Closing the break message or animateFromGameview enables them
            // again.
            uibStartAdventure.getButton().setEnabled(false);
            WUIButton uibStartPractice	= (WUIButton)m_cCore.getWidget("IDBStartPractice");
            uibStartPractice.getButton().setEnabled(false);
            WUIButton uibStartDaily		= (WUIButton)m_cCore.getWidget("IDBStartDailyGame");
            uibStartDaily.getButton().setEnabled(false);
            WUIButton uibStartTheme		= (WUIButton)m_cCore.getWidget("IDBStartThemeGame");
            uibStartTheme.getButton().setEnabled(false);

            // The free version blocks the round when its counter is 0 or below.
            int iAvailablePracticeGames = pPreferences.getInt("IDAvailablePracticeGames", 0);
            if((true != PAYED_GAME) && (iAvailablePracticeGames <= 0)) {
                long lStoredDate = pPreferences.getLong("IDCurrentDate", 0);
                // Hours left until resetLockdowns refills the counts, by integer division. A date
                // stored 10.5 hours ago gives 24 minus 10 = 14.
                long lHoursDifference = 24 - (System.currentTimeMillis() - lStoredDate) / 3600000;

                WUIView uivOnABreak = (WUIView)getChildWidget("IDVOnABreakMessageBuy");
                uivOnABreak.setVisibility(View.VISIBLE);

                // The message resource is a format string that receives the hours as its argument.
                RRandomString rrsOnBreakMessage = (RRandomString)m_rmResourcesManager.getResource("[@IDRSPracticeNotAvailable]");
                WUILabel uilOnABreak = (WUILabel)getChildWidget("IDLOnABreakMessageBuy");
                uilOnABreak.setText(String.format(rrsOnBreakMessage.getValue(), lHoursDifference));
            }
            else {

                m_iGameMode = GAME_MODE_PRACTICE;
                // Practice, daily and theme rounds have 15 questions. The URL is only used in
                // adventure mode, so null is passed.
                downloadNewQuestionsSet(15, null);
            }
        };

        // Close on a break message box was pressed.
        if(nsstrSenderID.equals("IDBCloseOnBreakMessagebox")) {

            // Hides the break message and gives back the start buttons that the refused start
            // disabled.
            WUIView uivOnABreakBuy = (WUIView)getChildWidget("IDVOnABreakMessageBuy");
            uivOnABreakBuy.getView().setVisibility(View.INVISIBLE);

            WUIButton uibStartAdventure	= (WUIButton)m_cCore.getWidget("IDBStartAdventure");
            uibStartAdventure.getButton().setEnabled(true);
            WUIButton uibStartPractice	= (WUIButton)m_cCore.getWidget("IDBStartPractice");
            uibStartPractice.getButton().setEnabled(true);
            WUIButton uibStartDaily		= (WUIButton)m_cCore.getWidget("IDBStartDailyGame");
            uibStartDaily.getButton().setEnabled(true);
            WUIButton uibStartTheme		= (WUIButton)m_cCore.getWidget("IDBStartThemeGame");
            uibStartTheme.getButton().setEnabled(true);
        }

        // Buy game from menu was pressed.
        if(nsstrSenderID.equals("IDBBuyGameFromMenu")) {
            WUIView uivBuyGame = (WUIView)m_cCore.getWidget("IDVBuyGameFromMenu");
            uivBuyGame.setVisibility(View.VISIBLE);
        }

        // Close buy game from menu was pressed.
        if(nsstrSenderID.equals("IDBCloseBuyGameFromMenu")) {
            WUIView uivBuyGame = (WUIView)m_cCore.getWidget("IDVBuyGameFromMenu");
            uivBuyGame.getView().setVisibility(View.INVISIBLE);
        }

        // Start daily game was pressed.
        if(nsstrSenderID.equals("IDBStartDailyGame")) {

            // Disable all leves.
            WUIButton uibStartAdventure	= (WUIButton)m_cCore.getWidget("IDBStartAdventure");
            uibStartAdventure.getButton().setEnabled(false);
            WUIButton uibStartPractice	= (WUIButton)m_cCore.getWidget("IDBStartPractice");
            uibStartPractice.getButton().setEnabled(false);
            WUIButton uibStartDaily		= (WUIButton)m_cCore.getWidget("IDBStartDailyGame");
            uibStartDaily.getButton().setEnabled(false);
            WUIButton uibStartTheme		= (WUIButton)m_cCore.getWidget("IDBStartThemeGame");
            uibStartTheme.getButton().setEnabled(false);

            int iAvailableDailyGames = pPreferences.getInt("IDAvailableDailyGames", 0);
            if((true != PAYED_GAME) && (iAvailableDailyGames <= 0)) {

                long lStoredDate = pPreferences.getLong("IDCurrentDate", 0);
                long lHoursDifference = 24 - (System.currentTimeMillis() - lStoredDate) / 3600000;

                WUIView uivOnABreak = (WUIView)getChildWidget("IDVOnABreakMessageBuy");
                uivOnABreak.setVisibility(View.VISIBLE);

                // Daily and theme refusals reuse the practice message resource.
                RRandomString rrsOnBreakMessage = (RRandomString)m_rmResourcesManager.getResource("[@IDRSPracticeNotAvailable]");
                WUILabel uilOnABreak = (WUILabel)getChildWidget("IDLOnABreakMessageBuy");
                uilOnABreak.setText(String.format(rrsOnBreakMessage.getValue(), lHoursDifference));
            }
            else {

                m_iGameMode = GAME_MODE_DAILY;
                downloadNewQuestionsSet(15, null);
            }
        };

        // Start theme was pressed.
        if(nsstrSenderID.equals("IDBStartThemeGame")) {

            // Disable all leves.
            WUIButton uibStartAdventure	= (WUIButton)m_cCore.getWidget("IDBStartAdventure");
            uibStartAdventure.getButton().setEnabled(false);
            WUIButton uibStartPractice	= (WUIButton)m_cCore.getWidget("IDBStartPractice");
            uibStartPractice.getButton().setEnabled(false);
            WUIButton uibStartDaily		= (WUIButton)m_cCore.getWidget("IDBStartDailyGame");
            uibStartDaily.getButton().setEnabled(false);
            WUIButton uibStartTheme		= (WUIButton)m_cCore.getWidget("IDBStartThemeGame");
            uibStartTheme.getButton().setEnabled(false);

            int iAvailableThemeGames = pPreferences.getInt("IDAvailableThemeGames", 0);
            if((true != PAYED_GAME) && (iAvailableThemeGames <= 0)) {

                long lStoredDate = pPreferences.getLong("IDCurrentDate", 0);
                long lHoursDifference = 24 - (System.currentTimeMillis() - lStoredDate) / 3600000;

                WUIView uivOnABreak = (WUIView)getChildWidget("IDVOnABreakMessageBuy");
                uivOnABreak.setVisibility(View.VISIBLE);

                RRandomString rrsOnBreakMessage = (RRandomString)m_rmResourcesManager.getResource("[@IDRSPracticeNotAvailable]");
                WUILabel uilOnABreak = (WUILabel)getChildWidget("IDLOnABreakMessageBuy");
                uilOnABreak.setText(String.format(rrsOnBreakMessage.getValue(), lHoursDifference));
            }
            else {

                m_iGameMode = GAME_MODE_THEME;
                downloadNewQuestionsSet(15, null);
            }
        };

        // Stop game was pressed, display message box asking if user wants to stop the game.
        if(nsstrSenderID.equals("IDBStopGame")) {
            // Only asks the question; the round keeps running until the yes button is pressed.
            WUIView uivYesNoMessageBox = (WUIView)getChildWidget("IDVYesNoMessageBox");
            uivYesNoMessageBox.setVisibility(View.VISIBLE);
        };

        // Adventure mode - play forward message box callback.
        if(nsstrSenderID.equals("IDAAdventurePlayForward")) {
            WUIViewAdventureLevelSelect uivAdventureLevelSelect = (WUIViewAdventureLevelSelect)m_cCore.getWidget("IDVAdventureModeLevelSelect");
            uivAdventureLevelSelect.playAdventureForward();
        }

        // Message box yes.
        if(nsstrSenderID.equals("IDBMessageBoxYes")) {
            WUIView uivYesNoMessageBox = (WUIView)getChildWidget("IDVYesNoMessageBox");
            uivYesNoMessageBox.getView().setVisibility(View.INVISIBLE);
            // An ad is shown, if one has loaded, before the screen returns to the menu.
            displayAdMobAdd();
            animateFromGameview();

            // The timer is null if no question has started yet.
            if(m_cdtQuestionTimer != null) {
                m_cdtQuestionTimer.cancel();
            }
            // Passing null removes every queued runnable and message of this handler.
            m_hGameSteps.removeCallbacksAndMessages(null);
        };

        // Message box no.
        if(nsstrSenderID.equals("IDBMessageBoxNo")) {
            WUIView uivYesNoMessageBox = (WUIView)getChildWidget("IDVYesNoMessageBox");
            uivYesNoMessageBox.getView().setVisibility(View.INVISIBLE);
        };

        // Answer A was pressed.
        if(nsstrSenderID.equals("IDBAnswerA")) {

            // All four buttons are disabled before validation, so one question takes one tap.
            // validateAnswer enables the other three again when an extra life forgives the tap.
            m_uibQuestionAnswerA.getButton().setEnabled(false);
            m_uibQuestionAnswerB.getButton().setEnabled(false);
            m_uibQuestionAnswerC.getButton().setEnabled(false);
            m_uibQuestionAnswerD.getButton().setEnabled(false);

            validateAnswer("A");
        };

        // Answer B was pressed.
        if(nsstrSenderID.equals("IDBAnswerB")) {

            m_uibQuestionAnswerA.getButton().setEnabled(false);
            m_uibQuestionAnswerB.getButton().setEnabled(false);
            m_uibQuestionAnswerC.getButton().setEnabled(false);
            m_uibQuestionAnswerD.getButton().setEnabled(false);

            validateAnswer("B");
        };

        // Answer C was pressed.
        if(nsstrSenderID.equals("IDBAnswerC")) {

            m_uibQuestionAnswerA.getButton().setEnabled(false);
            m_uibQuestionAnswerB.getButton().setEnabled(false);
            m_uibQuestionAnswerC.getButton().setEnabled(false);
            m_uibQuestionAnswerD.getButton().setEnabled(false);

            validateAnswer("C");
        };

        // Answer D was pressed.
        if(nsstrSenderID.equals("IDBAnswerD")) {

            m_uibQuestionAnswerA.getButton().setEnabled(false);
            m_uibQuestionAnswerB.getButton().setEnabled(false);
            m_uibQuestionAnswerC.getButton().setEnabled(false);
            m_uibQuestionAnswerD.getButton().setEnabled(false);

            validateAnswer("D");
        };

        // Game over was pressed.
        if(nsstrSenderID.equals("IDBGameOver")) {

            // Both possible round-end panels are hidden, whichever one was shown.
            WUIView uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOver");
            uivGameoverPanel.getView().setVisibility(View.INVISIBLE);

            uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOverWithRanking");
            uivGameoverPanel.getView().setVisibility(View.INVISIBLE);

            displayAdMobAdd();
            animateFromGameview();
        };

        // Game over from adventure was pressed.
        if(nsstrSenderID.equals("IDBGameOverFromAdventure")) {

            WUIView uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOver");
            uivGameoverPanel.getView().setVisibility(View.INVISIBLE);

            uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOverWithRanking");
            uivGameoverPanel.getView().setVisibility(View.INVISIBLE);

            uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOverFromAdventure");
            uivGameoverPanel.getView().setVisibility(View.INVISIBLE);

            displayAdMobAdd();
            animateFromGameview();

            m_iGameMode									= GAME_MODE_ADVENTURE;
            WUIViewAdventureLevelSelect uivAdventureLevelSelect	= (WUIViewAdventureLevelSelect)m_cCore.getWidget("IDVAdventureModeLevelSelect");
            uivAdventureLevelSelect.updateStory(true);
            uivAdventureLevelSelect.displayAdventureLevels();
        };

        // Open powerup list was pressed.
        if(nsstrSenderID.equals("IDBOpenPowerUpsList")) {

            WUIViewPowerUpsList uivPowerupsList = (WUIViewPowerUpsList)m_cCore.getWidget("IDVPowerUpsList");
            uivPowerupsList.setVisibility(View.VISIBLE);
            uivPowerupsList.subControllerCallback("IDASwithToShop", 0);
            uivPowerupsList.updatePlayerCoinsDisplay();
        };

        // Cast power up 1.
        if(nsstrSenderID.equals("IDBPowerUP1")) {
            // Arguments are slot numbers 1 to 3; usePowerUP looks up which power-up each slot
            // holds.
            usePowerUP(1);
        }

        // Cast power up 2.
        if(nsstrSenderID.equals("IDBPowerUP2")) {
            usePowerUP(2);
        }

        // Cast power up 3.
        if(nsstrSenderID.equals("IDBPowerUP3")) {
            usePowerUP(3);
        }
    }

    //========================================================== Game Properties ==============================================

    /** Update the sounds icon. */
    public void		updateSoundsIcon() {

        // Enable mute sounds button.
        WUIButton uibSounds = (WUIButton)m_cCore.getWidget("IDBSounds");

        // Retreive the preferences.
        boolean bSoundsEnabled = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE).getBoolean("IDSoundsEnabled", true);
        // Copies the preference into a shared number resource, 1 for on and 0 for off, which
        // playSound checks before each sound.
        RNumber rnSoundIsEnabled = (RNumber) m_rmResourcesManager.getResource("[@RNSoundIsEnabled]");
        if(true == bSoundsEnabled) {
            rnSoundIsEnabled.setValue(1);
            uibSounds.setDisplayResource("[@IDICloudyButtonSounds]");
        }
        else {
            rnSoundIsEnabled.setValue(0);
            uibSounds.setDisplayResource("[@IDICloudyButtonSoundsDisabled]");
        }
    };

    /** Animate to gameview. */
    void		animateToGameview() {

        // Hide the adventure PLAY button.
        WUIButton uibPlayForward = (WUIButton)m_cCore.getWidget("IDBAdventurePlayForward");
        // Hidden for every mode when a round begins.
        uibPlayForward.getButton().setVisibility(View.INVISIBLE);

        switch(m_iGameMode) {

            case GAME_MODE_PRACTICE:
            case GAME_MODE_DAILY:
            case GAME_MODE_THEME: {

                // Load the background image.
                WUIImage uiiAdventureChapterBackground = (WUIImage)m_cCore.getWidget("IDICloudyBackground");
                // Practice and ranked rounds swap in a different background; animateFromGameview
                // restores the plain one.
                uiiAdventureChapterBackground.setImage("[@IDICloudyBackgroundPractice1]", 0);
            }
            break;

            case GAME_MODE_ADVENTURE: {
                WUIViewAdventureLevelSelect uivAdventureLevelSelect = (WUIViewAdventureLevelSelect) m_cCore.getWidget("IDVAdventureModeLevelSelect");
                // Adventure rounds let the level screen prepare itself and hide the player panel,
                // which animateFromGameview shows again.
                uivAdventureLevelSelect.gameIsStarting();

                WUIView uivPlayerPanel = (WUIView)m_cCore.getWidget("IDVPlayerPanel");
                uivPlayerPanel.getView().setVisibility(View.INVISIBLE);
            };
            break;

            default:
            break;
        }

        // Sums the difficulty of nodes 1 up to the question count to get the slider maximum. For
        // example, values 100, 200 and 300 on three questions give 600.
        m_iTotalGamePoints = 0;
        for(int iStep = 1; iStep <= m_iGameNumberOfQuestions; ++iStep) {

            // Each node must hold a numeric difficulty. A missing one returns the empty default,
            // and Integer.parseInt throws NumberFormatException.
            String strQuestionValue = m_rmResourcesManager.getStrAttributeValue("[@IDXPNQuestions]./@dificulty", "", iStep);
            m_iTotalGamePoints += Integer.parseInt(strQuestionValue);
        }

        // Determine the total bonus points.
        String strBonusQuestion1Value = m_rmResourcesManager.getStrAttributeValue("[@IDXPNQuestions]./@dificulty", "", 16);
        // Nodes 16 and 17 are read even in a 15 question round, so the downloaded set needs at
        // least 17 nodes. The values are kept for the extra-question power-ups.
        m_iGameBonusQuestion1Value	= Integer.parseInt(strBonusQuestion1Value);

        String strBonusQuestion2Value = m_rmResourcesManager.getStrAttributeValue("[@IDXPNQuestions]./@dificulty", "", 17);
        m_iGameBonusQuestion2Value	= Integer.parseInt(strBonusQuestion2Value);

        // Update the players slider.
        m_uivMainPlayerValueSlider.setMaxPoints(m_iTotalGamePoints);

        WUIView uivGameMenuPanel = (WUIView)m_cCore.getWidget("IDGameMenuPanel");
        uivGameMenuPanel.getView().setVisibility(View.INVISIBLE);

        WUITableViewCell uitvcStartPractice				= (WUITableViewCell)m_cCore.getWidget("IDTVCStartPractice");
        WUITableViewCell uitvcStartDailyChallenge		= (WUITableViewCell)m_cCore.getWidget("IDTVCStartDailyChallenge");
        WUITableViewCell uitvcStartWeeklyChallenge		= (WUITableViewCell)m_cCore.getWidget("IDTVCStartWeeklyChallenge");
        WUITableViewCell uitvcStartAdventure			= (WUITableViewCell)m_cCore.getWidget("IDTVCStartAdventure");
        WUITableViewCell uitvcMainScreenHeader	= (WUITableViewCell)m_cCore.getWidget("IDTVCMainScreenHeader");

        // Stored so the table can slide up by exactly one header, and so animateFromGameview can
        // slide it back by the same height.
        m_iMainScreenHeaderHeight = uitvcMainScreenHeader.getCellView().getHeight();

        uitvMainScreenMenu			= (WUITableView)m_cCore.getWidget("IDTVMainScreenMenu");
        uivPlaygroundQuestion		= (WUIView)m_cCore.getWidget("IDVPlaygroundQuestion");

        // Calculate the new Y coords.
        // ---------------------------

        // Calculate the status bar height.
        DisplayMetrics dm = new DisplayMetrics();
        m_cCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The status bar height is taken as 25 density-independent units, rounded up, rather than
        // measured.
        int iStatusBarHeight = (int) Math.ceil(25 * dm.density);
        int iScreenHeight	 = dm.heightPixels - iStatusBarHeight;

        // The target top of the question panel is 20 percent down the usable height. 1920 pixels
        // at density 3 leaves 1920 minus 75 = 1845, giving 369.
        float fMoveWindow = (int)(iScreenHeight * 20.0f / 100.0f);
        // The panel starts at y = 1000 pixels and slides up to that target.
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(
                uivPlaygroundQuestion.getView(),
                "y",
                new float[]{1000, fMoveWindow});
        animX1.setDuration(500);
        animX1.setInterpolator(new DecelerateInterpolator());

        // The menu table moves up by the header height saved above.
        ObjectAnimator animX = ObjectAnimator.ofFloat(
                uitvMainScreenMenu.getTable(),
                "y",
                new float[]{0, -m_iMainScreenHeaderHeight});
        animX.setDuration(500);
        animX.setInterpolator(new DecelerateInterpolator());

        // Picks the score panel for the mode. m_iGameMode must be one of the four, or this stays
        // null and the alpha animator below throws NullPointerException.
        WUIView uivGameScores = null;
        switch (m_iGameMode) {
            case GAME_MODE_PRACTICE:
            case GAME_MODE_DAILY:
            case GAME_MODE_THEME: {
                uivGameScores = (WUIView) m_cCore.getWidget("IDVGameScores");
                m_uivQuestionValueSpinner = (WUIViewQuestionValueSpinner) getChildWidget("IDVQuestionValueSpinner");
            }
            break;

            case GAME_MODE_ADVENTURE: {
                uivGameScores = (WUIView) m_cCore.getWidget("IDVAdventureGameplay");
                m_uivQuestionValueSpinner = (WUIViewQuestionValueSpinner) getChildWidget("IDVAdventureQuestionValueSpinner");
            }
            break;

            default:
            break;
        }
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(
                uivGameScores.getView(),
                "alpha",
                new float[]{0, 1});
        animX2.setDuration(500);

        // Each animator is added with its own play call and no ordering, so all three run together
        // over 500 ms.
        AnimatorSet bouncer = new AnimatorSet();
        bouncer.play(animX1);
        bouncer.play(animX);
        bouncer.play(animX2);
        bouncer.start();

        uivPlaygroundQuestion.setVisibility(View.VISIBLE);

        Animation aMenuFade = null;
        WUIView uivMainScreenRanking = (WUIView)m_cCore.getWidget("IDVMainScreenRanking");
        // setFillAfter keeps the ranking and the menu rows at alpha 0 after the fade. Their
        // visibility is not changed, so they keep their place in the layout.
        aMenuFade = new AlphaAnimation(1.0f, 0.0f);
        aMenuFade.setDuration(500);
        aMenuFade.setFillAfter(true);
        uivMainScreenRanking.getView().startAnimation(aMenuFade);

        uitvcStartPractice.getCellView().startAnimation(aMenuFade);
        uitvcStartDailyChallenge.getCellView().startAnimation(aMenuFade);
        uitvcStartWeeklyChallenge.getCellView().startAnimation(aMenuFade);
        uitvcStartAdventure.getCellView().startAnimation(aMenuFade);

        // Resets the slider to 0 for the new round.
        m_uivMainPlayerValueSlider.updateMainPlayerPoints(0);
    };

    /** Animate to game menu. */
    void		animateFromGameview() {

        // Enable all leves.
        WUIButton uibStartAdventure	= (WUIButton)m_cCore.getWidget("IDBStartAdventure");
        // Start buttons come back here, undoing the disabling done by the start handlers.
        uibStartAdventure.getButton().setEnabled(true);
        WUIButton uibStartPractice	= (WUIButton)m_cCore.getWidget("IDBStartPractice");
        uibStartPractice.getButton().setEnabled(true);
        WUIButton uibStartDaily		= (WUIButton)m_cCore.getWidget("IDBStartDailyGame");
        uibStartDaily.getButton().setEnabled(true);
        WUIButton uibStartTheme		= (WUIButton)m_cCore.getWidget("IDBStartThemeGame");
        uibStartTheme.getButton().setEnabled(true);

        WUIView uivGameMenuPanel = (WUIView)m_cCore.getWidget("IDGameMenuPanel");
        uivGameMenuPanel.getView().setVisibility(View.VISIBLE);

        WUITableViewCell uitvcStartPractice				= (WUITableViewCell)m_cCore.getWidget("IDTVCStartPractice");
        WUITableViewCell uitvcStartDailyChallenge		= (WUITableViewCell)m_cCore.getWidget("IDTVCStartDailyChallenge");
        WUITableViewCell uitvcStartWeeklyChallenge		= (WUITableViewCell)m_cCore.getWidget("IDTVCStartWeeklyChallenge");
        WUITableViewCell uitvcStartAdventure			= (WUITableViewCell)m_cCore.getWidget("IDTVCStartAdventure");
        WUITableViewCell uitvcMainScreenHeader	= (WUITableViewCell)m_cCore.getWidget("IDTVCMainScreenHeader");

        uitvMainScreenMenu			= (WUITableView)m_cCore.getWidget("IDTVMainScreenMenu");
        uivPlaygroundQuestion		= (WUIView)m_cCore.getWidget("IDVPlaygroundQuestion");

        // Calculate the new Y coords.
        // ---------------------------
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(
                uivPlaygroundQuestion.getView(),
                "y",
                new float[]{250, 1000});
        // Slides the question panel from y = 250 back to 1000; the panel is also set invisible
        // just below.
        animX1.setDuration(500);
        animX1.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animX;
        // Reverses the table move of animateToGameview, using the header height saved there.
        animX = ObjectAnimator.ofFloat(
                uitvMainScreenMenu.getTable(),
                "y",
                new float[]{-m_iMainScreenHeaderHeight, 0});
        animX.setDuration(500);
        animX.setInterpolator(new DecelerateInterpolator());

        WUIView uivGameScores = null;
        switch (m_iGameMode)
        {
            case GAME_MODE_PRACTICE:
            case GAME_MODE_DAILY:
            case GAME_MODE_THEME: {
                uivGameScores = (WUIView) m_cCore.getWidget("IDVGameScores");
                WUIImage uiiAdventureChapterBackground = (WUIImage)m_cCore.getWidget("IDICloudyBackground");
                // Puts back the plain background that animateToGameview replaced.
                uiiAdventureChapterBackground.setImage("[@IDICloudyBackground]", 0);
            }
            break;

            case GAME_MODE_ADVENTURE: {
                uivGameScores = (WUIView) m_cCore.getWidget("IDVAdventureGameplay");
            }
            break;

            default:
            break;
        }
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(
                uivGameScores.getView(),
                "alpha",
                new float[]{1, 0});
        animX2.setDuration(500);

        AnimatorSet bouncer = new AnimatorSet();
        bouncer.play(animX1);
        bouncer.play(animX);
        bouncer.play(animX2);
        bouncer.start();

        uivPlaygroundQuestion.getView().setVisibility(View.INVISIBLE);

        Animation aMenuFade = null;
        WUIView uivMainScreenRanking = (WUIView)m_cCore.getWidget("IDVMainScreenRanking");
        // The reverse fade, from 0 to 1, again kept after it ends through setFillAfter.
        aMenuFade = new AlphaAnimation(0.0f, 1.0f);
        aMenuFade.setDuration(500);
        aMenuFade.setFillAfter(true);
        uivMainScreenRanking.getView().startAnimation(aMenuFade);

        uitvcStartPractice.getCellView().startAnimation(aMenuFade);
        uitvcStartDailyChallenge.getCellView().startAnimation(aMenuFade);
        uitvcStartWeeklyChallenge.getCellView().startAnimation(aMenuFade);
        uitvcStartAdventure.getCellView().startAnimation(aMenuFade);

        m_uivMainPlayerValueSlider.updateMainPlayerPoints(0);

        // Reset objects.
        switch(m_iGameMode) {

            case GAME_MODE_ADVENTURE: {

                WUIViewAdventureLevelSelect uivAdventureLevelSelect = (WUIViewAdventureLevelSelect)m_cCore.getWidget("IDVAdventureModeLevelSelect");
                // Adventure rounds tell the level screen the round is over and show the player
                // panel that was hidden at the start.
                uivAdventureLevelSelect.gameIsFinished();

                WUIView uivPlayerPanel = (WUIView)m_cCore.getWidget("IDVPlayerPanel");
                uivPlayerPanel.getView().setVisibility(View.VISIBLE);
            }
            break;

            default:
            break;
        }

        // Maybe show the thank you view.
        displayThankYou();
    }

    /** Start the countdown to start the game. */
    void startCountdownToGame() {

        // Set to four so the first tick decrements to 3 before it looks up an image.
        m_iCountdown = 4;
        // A countdown still running is cancelled before a new one starts.
        if(m_cdtStartingTimer != null) {
            m_cdtStartingTimer.cancel();
            m_cdtStartingTimer = null;
        }

        // Five seconds with one-second ticks, and onFinish starts the round. How many ticks fire
        // depends on CountDownTimer's timing, and a tick with no image shows nothing.
        m_cdtStartingTimer	= new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Update player stats on view.
                m_cCore.m_Activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Resource names follow the counter, so the first tick asks for
                        // [@IDICloudyStartGame3]. A null result skips that tick's sound and image.
                        --m_iCountdown;
                        RImage riCountdown = (RImage)m_rmResourcesManager.getResource(String.format("[@IDICloudyStartGame%d]", m_iCountdown));

                        if(riCountdown != null) {
                            playSound("sounds/countdowntick.wav");

                            WUIImage uiiCountdown = (WUIImage)m_cCore.getWidget("IDICountdown");
                            uiiCountdown.getView().setVisibility(View.VISIBLE);
                            uiiCountdown.setRImage(riCountdown);

                            // Each shown number pops in from a tenth of its size with a bounce
                            // over 600 ms.
                            ObjectAnimator oaAnimatorScaleStar1X = ObjectAnimator.ofFloat(uiiCountdown.getView(),
                                    View.SCALE_X, new float[]{0.1f, 1f});
                            oaAnimatorScaleStar1X.setDuration(600);
                            oaAnimatorScaleStar1X.setInterpolator(new BounceInterpolator());
                            ObjectAnimator oaAnimatorScaleStar1Y = ObjectAnimator.ofFloat(uiiCountdown.getView(),
                                    View.SCALE_Y, new float[]{0.1f, 1f});
                            oaAnimatorScaleStar1Y.setDuration(600);
                            oaAnimatorScaleStar1Y.setInterpolator(new BounceInterpolator());

                            AnimatorSet bouncer = new AnimatorSet();
                            bouncer.play(oaAnimatorScaleStar1X);
                            bouncer.play(oaAnimatorScaleStar1Y);
                            bouncer.start();
                        }
                    }
                });
            }

            /** Evant fired when the timer is finished. */
            public void onFinish() {

                // Update player stats on view.
                m_cCore.m_Activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The play counter is spent only now, after the questions arrived and the
                        // countdown ended.
                        updateLockdowns();

                        WUIImage uiiCountdown = (WUIImage)m_cCore.getWidget("IDICountdown");
                        uiiCountdown.getView().setVisibility(View.INVISIBLE);

                        WUIView uivLoading = (WUIView)m_cCore.getWidget("IDLoadingOverview");
                        uivLoading.getView().setVisibility(View.INVISIBLE);

                        // The game view must be in place first. animateToGameview also computes
                        // the point totals and binds the spinner that loadNextQuestion uses.
                        animateToGameview();

                        loadNextQuestion();
                    }
                });
            }

        }.start();
    }

    /** Download question set. */
    void		downloadNewQuestionsSet(int iNumberOfQuestions, String strQuestionsURL) {

        // The ad starts loading together with the questions, so it may be ready to show when the
        // round ends.
        loadAdMobAdd();

        // Clears the previous round before anything is shown.
        resetGameStats(iNumberOfQuestions);

        WUIView uivLoading = (WUIView)m_cCore.getWidget("IDLoadingOverview");
        uivLoading.setVisibility(View.VISIBLE);

        WUIView uivLoadingSmallFrame = (WUIView)m_cCore.getWidget("IDVLoadingOverviewSmallFrame");
        // A View can have only one parent, so the spinner is taken out of the frame before it is
        // added again. This also covers a download started while an earlier one still showed it.
        if(m_pbLoadingIndicator.getParent() != null) {
            uivLoadingSmallFrame.getView().removeView(m_pbLoadingIndicator);
        }
        uivLoadingSmallFrame.getView().addView(m_pbLoadingIndicator);

        RRandomString rsrsText = (RRandomString)m_rmResourcesManager.getResource("[@IDRSDownloadingQuestions]");
        WUILabel uilDownloadingQuestionsText = (WUILabel)m_cCore.getWidget("IDLDownloadingQuestionsText");
        uilDownloadingQuestionsText.setText(rsrsText.getValue());

        // Check what type of game mode it is and determine the server script path.
        RRSSData rssStory = (RRSSData)m_rmResourcesManager.getResource("[@IDRSSData]");
        // Practice and daily use the same question script, theme uses its own, and adventure uses
        // the URL passed in. Any other mode leaves the resource's previous URL.
        switch(m_iGameMode) {

            // Practice.
            case GAME_MODE_PRACTICE:
                rssStory.setRSSURL("http://quizserver.example/mobile/factivia/scripts/get_questions.php");
                break;

            // Daily tournament.
            case GAME_MODE_DAILY:
                rssStory.setRSSURL("http://quizserver.example/mobile/factivia/scripts/get_questions.php");
                break;

            // Theme tournament.
            case GAME_MODE_THEME:
                rssStory.setRSSURL("http://quizserver.example/mobile/factivia/scripts/get_questions_for_theme.php");
                break;

            // Adventure.
            case GAME_MODE_ADVENTURE:
                rssStory.setRSSURL(strQuestionsURL);
                break;

            default:
                break;
        }

        // A fresh callback is registered on each download, and its results come back through
        // updatesAvailable.
        rssStory.addCallbackListenerForContentChanges(new RSSContentChangedCallback());
        rssStory.redownloadAndLoadContentInThread();
    }

    /** Updates are available. */
    void		updatesAvailable(int nsnParameter) {

        // Remove the loading indicator and start the countdown.
        if(nsnParameter == RRSSData.RSSDATA_NEW_CONTENT_DOWNLOADED) {

            // Only a completed download starts the round; the spinner leaves the frame before the
            // countdown.
            WUIView uivLoadingSmallFrame = (WUIView)m_cCore.getWidget("IDVLoadingOverviewSmallFrame");
            uivLoadingSmallFrame.getView().removeView(m_pbLoadingIndicator);

            startCountdownToGame();
        }

        if(nsnParameter == RRSSData.RSSDATA_CONTENT_NOT_DOWNLOADED) {

            // On failure the same resource downloads again at once. Other result codes are
            // ignored.
            RRSSData rssStory = (RRSSData)m_rmResourcesManager.getResource("[@IDRSSData]");
            rssStory.redownloadAndLoadContentInThread();
        }
    }

    /** Load the questions from the XML. */
    public void 	loadNextQuestion() {

        // Display number of the current question, and go to next question.
        if(m_iCurrentQuestionIndex < m_iGameNumberOfQuestions) {
            // Incremented before reading, so the first call shows node 1 and a 15 question round
            // shows nodes 1 to 15.
            ++m_iCurrentQuestionIndex;
        }
        else {
            // When the index has reached the question count, the round ends instead of loading.
            // Raising m_iGameNumberOfQuestions with a power-up before this point lets one more
            // question load.
            displayGameOver();
            return;
        }

        // Question fields are attributes of the node at the current index; missing ones read as
        // empty strings.
        String strQuestionValue   = m_rmResourcesManager.getStrAttributeValue("[@IDXPNQuestions]./@dificulty", "",
                m_iCurrentQuestionIndex);
        String strQuestionCategory  = m_rmResourcesManager.getStrAttributeValue("[@IDXPNQuestions]./@category", "",
                m_iCurrentQuestionIndex);
        String strQuestionText		= m_rmResourcesManager.getStrAttributeValue("[@IDXPNQuestions]./@question", "",
                m_iCurrentQuestionIndex);


        // Check if current question is a double value question.
        if(m_iCurrentQuestionIndex == m_iGameBonusQuestionDoubleValue) {
            // Only the extra question picked by power-up 12 is doubled: difficulty 250 becomes
            // 500. Everything below, including the time loss, uses the doubled value.
            strQuestionValue = String.format("%d", Integer.parseInt(strQuestionValue) * 2);
        }

        // Create a random list of answers.
        List<String> strAnswers = new LinkedList<String>();
        // The list holds attribute paths, not texts. After the shuffle, each slot's path says both
        // which text to show and whether it is the correct one.
        strAnswers.add("[@IDXPNQuestions]./@correct_answer");
        strAnswers.add("[@IDXPNQuestions]./@wrong_answer_1");
        strAnswers.add("[@IDXPNQuestions]./@wrong_answer_2");
        strAnswers.add("[@IDXPNQuestions]./@wrong_answer_3");
        // The order is random for each question, so the correct answer can land under any of the
        // four letters.
        Collections.shuffle(strAnswers);

        // Determine the correct answer.
        if(strAnswers.get(0) == "[@IDXPNQuestions]./@correct_answer") {
            // Exactly one of these four checks matches, since the correct path is in the list only
            // once.
            m_strCorrectAnswerLetter = "A";
        }
        if(strAnswers.get(1) == "[@IDXPNQuestions]./@correct_answer") {
            m_strCorrectAnswerLetter = "B";
        }
        if(strAnswers.get(2) == "[@IDXPNQuestions]./@correct_answer") {
            m_strCorrectAnswerLetter = "C";
        }
        if(strAnswers.get(3) == "[@IDXPNQuestions]./@correct_answer") {
            m_strCorrectAnswerLetter = "D";
        }

        String strQuestionAnswerA	= m_rmResourcesManager.getStrAttributeValue(strAnswers.get(0), "",
                m_iCurrentQuestionIndex);
        String strQuestionAnswerB	= m_rmResourcesManager.getStrAttributeValue(strAnswers.get(1), "",
                m_iCurrentQuestionIndex);
        String strQuestionAnswerC	= m_rmResourcesManager.getStrAttributeValue(strAnswers.get(2), "",
                m_iCurrentQuestionIndex);
        String strQuestionAnswerD	= m_rmResourcesManager.getStrAttributeValue(strAnswers.get(3), "",
                m_iCurrentQuestionIndex);

        // Shows the full value and the full time before the timer starts.
        m_uilQuestionValue.setText(strQuestionValue);
        m_uilAdventureQuestionTime.setText(String.format("%d", QUESTION_TOTAL_TIME_IN_SECONDS));
        m_uilQuestionCategory.setText(strQuestionCategory);
        m_uilQuestionText.setText(strQuestionText);
        m_uilQuestionAnswerA.setText(strQuestionAnswerA);
        m_uilQuestionAnswerB.setText(strQuestionAnswerB);
        m_uilQuestionAnswerC.setText(strQuestionAnswerC);
        m_uilQuestionAnswerD.setText(strQuestionAnswerD);
        m_uilQuestionIndex.setText(String.format("%d", m_iCurrentQuestionIndex));

        // Reset answer buttons.
        WUIImage uiiAnswerCorrect;
        // Result icons from the previous question are cleared for all four answers.
        uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerACorrect");
        uiiAnswerCorrect.getView().setVisibility(View.INVISIBLE);
        WUIImage uiiAnswerIncorrect;
        uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerAIncorrect");
        uiiAnswerIncorrect.getView().setVisibility(View.INVISIBLE);

        uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerBCorrect");
        uiiAnswerCorrect.getView().setVisibility(View.INVISIBLE);
        uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerBIncorrect");
        uiiAnswerIncorrect.getView().setVisibility(View.INVISIBLE);

        uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerCCorrect");
        uiiAnswerCorrect.getView().setVisibility(View.INVISIBLE);
        uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerCIncorrect");
        uiiAnswerIncorrect.getView().setVisibility(View.INVISIBLE);

        uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerDCorrect");
        uiiAnswerCorrect.getView().setVisibility(View.INVISIBLE);
        uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerDIncorrect");
        uiiAnswerIncorrect.getView().setVisibility(View.INVISIBLE);

        // Set all buttons on alpha.
        m_uilQuestionText.getLabel().setAlpha(0);
        // Everything is made transparent first, so the fade-ins below start from nothing even
        // after answers were faded out.
        m_uibQuestionAnswerA.getButton().setAlpha(0);
        m_uilQuestionAnswerA.getLabel().setAlpha(0);
        m_uibQuestionAnswerABg.getView().setAlpha(0f);
        m_uibQuestionAnswerB.getButton().setAlpha(0);
        m_uilQuestionAnswerB.getLabel().setAlpha(0);
        m_uibQuestionAnswerBBg.getView().setAlpha(0f);
        m_uibQuestionAnswerC.getButton().setAlpha(0);
        m_uilQuestionAnswerC.getLabel().setAlpha(0);
        m_uibQuestionAnswerCBg.getView().setAlpha(0f);
        m_uibQuestionAnswerD.getButton().setAlpha(0);
        m_uilQuestionAnswerD.getLabel().setAlpha(0);
        m_uibQuestionAnswerDBg.getView().setAlpha(0f);

        // The question text fades in over one second.
        ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(m_uilQuestionText.getLabel(), "alpha",
                new float[]{0, 1});
        oaQuestionText.setDuration(1000);
        ObjectAnimator oaQuestionAnswerA = ObjectAnimator.ofFloat(m_uibQuestionAnswerA.getButton(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerA.setDuration(300);
        ObjectAnimator oaQuestionAnswerAT = ObjectAnimator.ofFloat(m_uilQuestionAnswerA.getLabel(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerAT.setDuration(300);
        ObjectAnimator oaQuestionAnswerBgA = ObjectAnimator.ofFloat(m_uibQuestionAnswerABg.getView(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerBgA.setDuration(300);
        ObjectAnimator oaQuestionAnswerB = ObjectAnimator.ofFloat(m_uibQuestionAnswerB.getButton(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerB.setDuration(300);
        ObjectAnimator oaQuestionAnswerBT = ObjectAnimator.ofFloat(m_uilQuestionAnswerB.getLabel(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerBT.setDuration(300);
        ObjectAnimator oaQuestionAnswerBgB = ObjectAnimator.ofFloat(m_uibQuestionAnswerBBg.getView(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerBgB.setDuration(300);
        ObjectAnimator oaQuestionAnswerC = ObjectAnimator.ofFloat(m_uibQuestionAnswerC.getButton(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerC.setDuration(300);
        ObjectAnimator oaQuestionAnswerCT = ObjectAnimator.ofFloat(m_uilQuestionAnswerC.getLabel(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerCT.setDuration(300);
        ObjectAnimator oaQuestionAnswerBgC = ObjectAnimator.ofFloat(m_uibQuestionAnswerCBg.getView(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerBgC.setDuration(300);
        ObjectAnimator oaQuestionAnswerD = ObjectAnimator.ofFloat(m_uibQuestionAnswerD.getButton(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerD.setDuration(300);
        ObjectAnimator oaQuestionAnswerDT = ObjectAnimator.ofFloat(m_uilQuestionAnswerD.getLabel(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerDT.setDuration(300);
        ObjectAnimator oaQuestionAnswerBgD = ObjectAnimator.ofFloat(m_uibQuestionAnswerDBg.getView(), "alpha",
                new float[]{0, 1});
        oaQuestionAnswerBgD.setDuration(300);

        AnimatorSet bouncer = new AnimatorSet();

        bouncer.play(oaQuestionText);
        // Answers fade in one after another, 100 ms apart: A at 1000 ms, B at 1100, C at 1200 and
        // D at 1300. Each takes 300 ms, so the last one finishes at 1600.
        bouncer.play(oaQuestionAnswerA).after(1000);
        bouncer.play(oaQuestionAnswerAT).after(1000);
        bouncer.play(oaQuestionAnswerBgA).after(1000);
        bouncer.play(oaQuestionAnswerB).after(1100);
        bouncer.play(oaQuestionAnswerBT).after(1100);
        bouncer.play(oaQuestionAnswerBgB).after(1100);
        bouncer.play(oaQuestionAnswerC).after(1200);
        bouncer.play(oaQuestionAnswerCT).after(1200);
        bouncer.play(oaQuestionAnswerBgC).after(1200);
        bouncer.play(oaQuestionAnswerD).after(1300);
        bouncer.play(oaQuestionAnswerDT).after(1300);
        bouncer.play(oaQuestionAnswerBgD).after(1300);

        bouncer.start();

        // Set score and spinner.
        m_iInitialQuestionValue		= Integer.parseInt(strQuestionValue);
        m_iCurrentValue				= m_iInitialQuestionValue;
        // Worth starts at full value. With difficulty 300 the loss is 60, so the question drops to
        // 240 over the full 25 seconds.
        m_iLosingValue				= (m_iCurrentValue * QUESTION_VALUE_LOST_PERCENTAGE) / 100;
        // The spinner starts full, and the timer shrinks it to 0.
        m_uivQuestionValueSpinner.updateProgress(1.0f);

        // Enable the question buttons with an animation delay.
        m_hGameSteps.postDelayed(new Runnable() {

            public void run() {

                // Runs 1500 ms after the question appears, while D is still fading in. Answers
                // become tappable and the timer starts at the same moment, and the stop-game path
                // can drop this step.
                m_uibQuestionAnswerA.getButton().setEnabled(true);
                m_uibQuestionAnswerB.getButton().setEnabled(true);
                m_uibQuestionAnswerC.getButton().setEnabled(true);
                m_uibQuestionAnswerD.getButton().setEnabled(true);

                startQuestionCountdown();
            }
        }, 1500);
    }

    /** Display game over. */
    void	displayGameOver() {

        WUIView uivGameoverPanel = null;
        WUIImage uiiCongratulationStar1 = null;
        WUIImage uiiCongratulationStar2 = null;
        WUIImage uiiCongratulationStar3 = null;
        ObjectAnimator oaAnimatorScaleStar1X	 = null;
        ObjectAnimator oaAnimatorScaleStar1Y	 = null;
        ObjectAnimator oaAnimatorAlphaStar1		 = null;
        ObjectAnimator oaAnimatorScaleStar2X	 = null;
        ObjectAnimator oaAnimatorScaleStar2Y	 = null;
        ObjectAnimator oaAnimatorAlphaStar2		 = null;
        ObjectAnimator oaAnimatorScaleStar3X	 = null;
        ObjectAnimator oaAnimatorScaleStar3Y	 = null;
        ObjectAnimator oaAnimatorAlphaStar3		 = null;

        // Display the Game Over panel.
        switch(m_iGameMode) {

            // Practice uses the plain panel, daily and theme use the ranking panel, and adventure
            // uses its own panel.
            case GAME_MODE_PRACTICE: {
                uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOver");
                uivGameoverPanel.setVisibility(View.VISIBLE);
            }
            break;

            case GAME_MODE_DAILY:
            case GAME_MODE_THEME: {
                uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOverWithRanking");
                uivGameoverPanel.setVisibility(View.VISIBLE);

                // The three leaderboard rows stay hidden until resultsCallback fills them.
                for(int iStep = 0; iStep < 3; ++iStep) {
                    WUILabel	uilPlayerName  = (WUILabel)uivGameoverPanel.getChildWidget(String.format("IDLPlayer%dName", iStep + 1));
                    WUILabel	uilPlayerScore = (WUILabel)uivGameoverPanel.getChildWidget(String.format("IDLPlayer%dScore", iStep + 1));
                    WUIImage	uiiPlayerLevel = (WUIImage)uivGameoverPanel.getChildWidget(String.format("IDIPlayer%dRank", iStep + 1));
                    uilPlayerName.getLabel().setVisibility(View.INVISIBLE);
                    uilPlayerScore.getLabel().setVisibility(View.INVISIBLE);
                    uiiPlayerLevel.getView().setVisibility(View.INVISIBLE);
                }
            }
            break;

            case GAME_MODE_ADVENTURE: {
                uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOverFromAdventure");
                uivGameoverPanel.setVisibility(View.VISIBLE);
            }
            break;

            default:
            break;
        }

        // Retrieve stars views.
        uiiCongratulationStar1 = (WUIImage)uivGameoverPanel.getChildWidget("IDICongratulationsStar1");
        // uivGameoverPanel is only set for the four modes; any other m_iGameMode makes these
        // lookups throw NullPointerException. Each panel must hold the three star images.
        uiiCongratulationStar2 = (WUIImage)uivGameoverPanel.getChildWidget("IDICongratulationsStar2");
        uiiCongratulationStar3 = (WUIImage)uivGameoverPanel.getChildWidget("IDICongratulationsStar3");

        // Stars start hidden and transparent; only the earned ones are made visible and animated
        // below.
        uiiCongratulationStar1.getView().setAlpha(0.0f);
        uiiCongratulationStar2.getView().setAlpha(0.0f);
        uiiCongratulationStar3.getView().setAlpha(0.0f);

        uiiCongratulationStar1.getView().setVisibility(View.INVISIBLE);
        uiiCongratulationStar2.getView().setVisibility(View.INVISIBLE);
        uiiCongratulationStar3.getView().setVisibility(View.INVISIBLE);

        // Play the star sound.
        // --------------------
        playSound("sounds/MagicWandNoise.wav");

        // Calculate the number of correct answers.
        int iCorrectAnswersPercentage = (int)((m_iMainPlayerCorrectAnswers * 100.0f) / m_iGameNumberOfQuestions);

        // Answered at least 60% of the questions correctly.
        if(iCorrectAnswersPercentage >= 60) {
            // The percentage is correct answers times 100 over the question count, cut to a whole
            // number. 9 of 15 gives 60 and one star; 14 of 16 gives 87 and two stars.
            uiiCongratulationStar1.getView().setVisibility(View.VISIBLE);
            oaAnimatorScaleStar1X = ObjectAnimator.ofFloat(uiiCongratulationStar1.getView(),
                    View.SCALE_X, new float[]{4f, 1f});
            oaAnimatorScaleStar1X.setDuration(500);
            oaAnimatorScaleStar1X.setInterpolator(new BounceInterpolator());
            oaAnimatorScaleStar1Y = ObjectAnimator.ofFloat(uiiCongratulationStar1.getView(),
                    View.SCALE_Y, new float[]{4f, 1f});
            oaAnimatorScaleStar1Y.setDuration(500);
            oaAnimatorScaleStar1Y.setInterpolator(new BounceInterpolator());
            // Alpha runs from 1 to 1, so each star is fully visible from the first frame while it
            // shrinks from four times its size.
            oaAnimatorAlphaStar1 = ObjectAnimator.ofFloat(uiiCongratulationStar1.getView(),
                    View.ALPHA, new float[]{1f, 1f});
            oaAnimatorAlphaStar1.setDuration(500);
            oaAnimatorAlphaStar1.setInterpolator(new DecelerateInterpolator());
        }

        // Answered at least 70% of the questions correctly.
        if(iCorrectAnswersPercentage >= 70) {
            uiiCongratulationStar2.getView().setVisibility(View.VISIBLE);
            oaAnimatorScaleStar2X = ObjectAnimator.ofFloat(uiiCongratulationStar2.getView(),
                    View.SCALE_X, new float[]{4f, 1f});
            oaAnimatorScaleStar2X.setDuration(500);
            oaAnimatorScaleStar2X.setInterpolator(new BounceInterpolator());
            oaAnimatorScaleStar2Y = ObjectAnimator.ofFloat(uiiCongratulationStar2.getView(),
                    View.SCALE_Y, new float[]{4f, 1f});
            oaAnimatorScaleStar2Y.setDuration(500);
            oaAnimatorScaleStar2Y.setInterpolator(new BounceInterpolator());
            oaAnimatorAlphaStar2 = ObjectAnimator.ofFloat(uiiCongratulationStar2.getView(),
                    View.ALPHA, new float[]{1f, 1f});
            oaAnimatorAlphaStar2.setDuration(500);
            oaAnimatorAlphaStar2.setInterpolator(new DecelerateInterpolator());
        }

        // Answered at least 80% of the questions correctly.
        if(iCorrectAnswersPercentage >= 80) {
            // 80 percent gives no star; it only pays the 500 point bonus of power-up 8.
            if(true == m_b500Bonus) {
                m_iMainPlayerValue += 500;
            }
        }

        // Answered at least 90% of the questions correctly.
        if(iCorrectAnswersPercentage >= 90) {
            uiiCongratulationStar3.getView().setVisibility(View.VISIBLE);
            oaAnimatorScaleStar3X = ObjectAnimator.ofFloat(uiiCongratulationStar3.getView(),
                    View.SCALE_X, new float[]{4f, 1f});
            oaAnimatorScaleStar3X.setDuration(500);
            oaAnimatorScaleStar3X.setInterpolator(new BounceInterpolator());
            oaAnimatorScaleStar3Y = ObjectAnimator.ofFloat(uiiCongratulationStar3.getView(),
                    View.SCALE_Y, new float[]{4f, 1f});
            oaAnimatorScaleStar3Y.setDuration(500);
            oaAnimatorScaleStar3Y.setInterpolator(new BounceInterpolator());
            oaAnimatorAlphaStar3 = ObjectAnimator.ofFloat(uiiCongratulationStar3.getView(),
                    View.ALPHA, new float[]{1f, 1f});
            oaAnimatorAlphaStar3.setDuration(500);
            oaAnimatorAlphaStar3.setInterpolator(new DecelerateInterpolator());

            // At 90 percent or more this adds on top of the 500, so both power-ups together add
            // 1500.
            if(true == m_b1000Bonus) {
                m_iMainPlayerValue += 1000;
            }
        }

        switch (m_iGameMode) {
            case GAME_MODE_PRACTICE:
            case GAME_MODE_DAILY:
            case GAME_MODE_THEME: {
                // Give coins to player
                SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
                // Non-adventure rounds pay 50 coins per threshold reached: 75 percent earns 100
                // coins, and 80 percent or more earns 150.
                int iPlayerCoins = pPreferences.getInt("IDTotalCoins", 0);
                if(iCorrectAnswersPercentage >= 60) {
                    iPlayerCoins += 50;
                }
                if(iCorrectAnswersPercentage >= 70) {
                    iPlayerCoins += 50;
                }
                if(iCorrectAnswersPercentage >= 80) {
                    iPlayerCoins += 50;
                }
                SharedPreferences.Editor editor = pPreferences.edit();
                editor.putInt("IDTotalCoins", iPlayerCoins);
                editor.commit();
                updatePlayerCoinsDisplay();
            }
            break;
            default:
            break;
        }

        // Play the animations.


        AnimatorSet bouncer = new AnimatorSet();

        // The first star's animators start together. The second star waits for the first and the
        // third for the second, so the stars land one after another.
        bouncer.play(oaAnimatorScaleStar1X);
        bouncer.play(oaAnimatorScaleStar1Y);
        bouncer.play(oaAnimatorAlphaStar1);

        if(oaAnimatorScaleStar2X != null) {
            bouncer.play(oaAnimatorScaleStar2X).after(oaAnimatorScaleStar1X);
            bouncer.play(oaAnimatorScaleStar2Y).after(oaAnimatorScaleStar1Y);
            bouncer.play(oaAnimatorAlphaStar2).after(oaAnimatorAlphaStar1);
        }
        if(oaAnimatorScaleStar3X != null) {
            bouncer.play(oaAnimatorScaleStar3X).after(oaAnimatorScaleStar2X);
            bouncer.play(oaAnimatorScaleStar3Y).after(oaAnimatorScaleStar2Y);
            bouncer.play(oaAnimatorAlphaStar3).after(oaAnimatorAlphaStar2);
        }

		bouncer.start();

        // ///////////
        // Set Score
        // ///////////

        // Set the percentage congratulations score text.
        WUILabel uilPercentageScore = (WUILabel)uivGameoverPanel.getChildWidget("IDLPercentageScore");
        // %% prints a literal percent sign, so 87 shows as 87%.
        uilPercentageScore.setText(String.format("%d%%",  iCorrectAnswersPercentage));

        // Set the congratulations score text.
        WUILabel uilCurrentScore = (WUILabel)uivGameoverPanel.getChildWidget("IDLCongratulationsScore");
        // Not every panel has this label, so the lookup is checked.
        if(uilCurrentScore != null) {
            uilCurrentScore.setText(String.format("Score: %d",  m_iMainPlayerValue));
        }

        // Check if the score beats the high score.
        updateBestScore(m_iMainPlayerValue);

        // Set the best congratulations score text.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // Read after updateBestScore, so it already includes this round.
        int iBestScore = pPreferences.getInt("IDBestScore", 0);
        WUILabel uilBestScore = (WUILabel)uivGameoverPanel.getChildWidget("IDLCongratulationsBestScore");
        if(uilBestScore != null) {
            uilBestScore.setText(String.format("Best Score: %d", iBestScore));
        }

        switch(m_iGameMode) {

            case GAME_MODE_DAILY: {

                // Get the default avatar index.
                int iAvatarIndex = pPreferences.getInt("IDCurrentPlayerAvatar", 1);

                // The ranking spinner is moved into this panel; resultsCallback removes it when
                // the results arrive.
                if(m_pbLoadingRanking.getParent() != null) {
                    uivGameoverPanel.getView().removeView(m_pbLoadingRanking);
                }
                uivGameoverPanel.getView().addView(m_pbLoadingRanking);

                RRSSData rssStory = (RRSSData) m_rmResourcesManager.getResource("[@IDRSSendResults]");
                // The name is percent-encoded with Uri.encode so spaces or symbols do not break
                // the query string. Score and avatar index are added as plain numbers.
                rssStory.setRSSURL(String.format("http://quizserver.example/mobile/factivia/scripts/send_data_daily_ranks.php?username=%s&type_of_score=1&avatar_index=%d&score=%d&storedata=true",
                                                  Uri.encode(m_nsstrPlayerName),
                                                  iAvatarIndex,
                                                  m_iMainPlayerValue));
                // Results of this request arrive in resultsCallback through RSSResultsCallback.
                rssStory.addCallbackListenerForContentChanges(new RSSResultsCallback());
                rssStory.redownloadAndLoadContentInThread();
            }
            break;

            case GAME_MODE_THEME: {

                // Get the default avatar index.
                int iAvatarIndex = pPreferences.getInt("IDCurrentPlayerAvatar", 1);

                if(m_pbLoadingRanking.getParent() != null) {
                    uivGameoverPanel.getView().removeView(m_pbLoadingRanking);
                }
                uivGameoverPanel.getView().addView(m_pbLoadingRanking);

                RRSSData rssStory = (RRSSData) m_rmResourcesManager.getResource("[@IDRSSendResults]");
                rssStory.setRSSURL(String.format("http://quizserver.example/mobile/factivia/scripts/send_data_theme_ranks.php?username=%s&type_of_score=1&avatar_index=%d&score=%d&storedata=true",
                                                  Uri.encode(m_nsstrPlayerName),
                                                  iAvatarIndex,
                                                  m_iMainPlayerValue));
                rssStory.addCallbackListenerForContentChanges(new RSSResultsCallback());
                rssStory.redownloadAndLoadContentInThread();
            }
            break;

            case GAME_MODE_ADVENTURE: {

                // Award the player according to the score.
                WUIViewAdventureLevelSelect uivAdventureLevelSelect = (WUIViewAdventureLevelSelect)m_cCore.getWidget("IDVAdventureModeLevelSelect");
                // Adventure hands the percentage to the level screen, which decides the reward; no
                // coins are paid here.
                uivAdventureLevelSelect.levelGameOver(iCorrectAnswersPercentage);
            }
            break;

            default:
            break;
        }
    }

    /** Called when ranking server results are available.
     * Displays ranking information in view.
     * @param nsnParameter The results code.
     */
    void	resultsCallback(int nsnParameter) {

        // The same ranking panel serves both daily and theme results.
        WUIView 	uivGameoverPanel	= (WUIView)m_cCore.getWidget("IDVGameOverWithRanking");
        boolean bFound = false;

        // Show the leaderboard, read anew from the answer just downloaded.
        ((RXPathNodes)m_rmResourcesManager.getResource("[@IDXPNRanking]")).reloadContent();
        // The row count comes from an integer attribute at index 0, and rows are then read by
        // index starting at 0. The panel defines row widgets 1 to 3, which displayGameOver hid
        // before the upload.
        int iPlayers = m_rmResourcesManager.getIntAttributeValue("[@IDXPNRanking]", 0, 0);
        for(int iStep = 0; iStep < iPlayers; ++iStep) {

            String strRank 		  = m_rmResourcesManager.getStrAttributeValue("[@IDXPNRanking]./@rank", "", iStep);
            String strName 		  = m_rmResourcesManager.getStrAttributeValue("[@IDXPNRanking]./@name", "", iStep);
            String strScore 	  = m_rmResourcesManager.getStrAttributeValue("[@IDXPNRanking]./@score", "", iStep);
            String strAvatar	  = m_rmResourcesManager.getStrAttributeValue("[@IDXPNRanking]./@avatar_index", "", iStep);

            // Set the name.
            WUILabel uilPlayerName = (WUILabel) uivGameoverPanel.getChildWidget(String.format("IDLPlayer%dName", iStep + 1));
            // The row label reads the rank, a dot and the name, as "2. " followed by the name.
            uilPlayerName.getLabel().setVisibility(View.VISIBLE);
            uilPlayerName.setText(String.format("%s. %s", strRank, strName));

            // Set the score.
            WUILabel uilPlayerScore = (WUILabel) uivGameoverPanel.getChildWidget(String.format("IDLPlayer%dScore", iStep + 1));
            uilPlayerScore.getLabel().setVisibility(View.VISIBLE);
            uilPlayerScore.setText(String.format("%s", strScore));

            // Set the avatar.
            RImage riCharacterLevel = (RImage) m_rmResourcesManager.getResource(String.format("[@IDICloudyCharacter%s]", strAvatar));
            // The avatar uses the same resource naming as updatePlayerAvatar, with the index given
            // in the answer.
            WUIImage uiiPlayerLevel = (WUIImage) uivGameoverPanel.getChildWidget(String.format("IDIPlayer%dRank", iStep + 1));
            uiiPlayerLevel.getView().setVisibility(View.VISIBLE);
            uiiPlayerLevel.setRImage(riCharacterLevel);

            // The player's row is found by equal score text, and only the first match is marked.
            // With scores 1500, 1240 and 1240 and a round of 1240, the second row is highlighted.
            if((String.format("%s", m_iMainPlayerValue).equals(strScore)) && (bFound == false))
            {
                // Set the color.
                uilPlayerName.getLabel().setTextColor(RColor.hexRGBAColorToInt("0xb576deff"));
                uilPlayerName.setTextStrokeColor(RColor.hexRGBAColorToInt("0x5e4666ff"));
                uilPlayerScore.getLabel().setTextColor(RColor.hexRGBAColorToInt("0xb576deff"));
                uilPlayerScore.setTextStrokeColor(RColor.hexRGBAColorToInt("0x5e4666ff"));
                bFound = true;

                try
                {
                    // A rank that is not a number ends in the empty catch, leaving stored ranks
                    // unchanged.
                    int iRank	= Integer.parseInt(strRank);
                    switch(m_iGameMode) {

                        case GAME_MODE_DAILY: {
                            updateDailyRanking(iRank);
                            updateDailyRankingDisplay();
                        }
                        break;

                        case GAME_MODE_THEME: {
                            updateThemeRanking(iRank);
                            updateThemeRankingDisplay();
                        }
                        break;

                        default:
                            break;
                    }
                }
                catch(NumberFormatException ne)
                {
                }
            }
            else
            {
                // Set the color.
                uilPlayerName.getLabel().setTextColor(RColor.hexRGBAColorToInt("0xffffffff"));
                // Rows that are not the player's get the default colours back, since the same
                // labels are reused from round to round.
                uilPlayerName.setTextStrokeColor(RColor.hexRGBAColorToInt("0x1c6b65ff"));
                uilPlayerScore.getLabel().setTextColor(RColor.hexRGBAColorToInt("0xffffffff"));
                uilPlayerScore.setTextStrokeColor(RColor.hexRGBAColorToInt("0x1c6b65ff"));
            }
        }
        // The ranking spinner added in displayGameOver is removed once the rows are filled.
        uivGameoverPanel.getView().removeView(m_pbLoadingRanking);
    };

    /** Start the countdown for the current question. */
    public void 	startQuestionCountdown() {

        // Cancelling first lets power-up 3 restart the window without a second timer running.
        if(m_cdtQuestionTimer != null) {
            m_cdtQuestionTimer.cancel();
        }

        // 25 seconds with a tick every 100 ms.
        m_cdtQuestionTimer	= new CountDownTimer(QUESTION_TOTAL_TIME_IN_SECONDS * 1000, 100) {
            /** Every call to onTick will report the value of remaining time.
             * @param millisUntilFinished The remaining time for the question in milliseconds.
             */
            public void onTick(long millisUntilFinished) {

                // Share of the window elapsed, from 0 to 1. With 15,000 ms left this gives (25000
                // minus 15000) / 25000 = 0.4.
                float fCurrentPercentage = ((QUESTION_TOTAL_TIME_IN_SECONDS * 1000) - millisUntilFinished) / (float)(QUESTION_TOTAL_TIME_IN_SECONDS * 1000);

                // The value drops in a straight line by that share of the loss. With initial 300
                // and loss 60 at 0.4, the cast gives 24, so the value is 276.
                m_iCurrentValue	= m_iInitialQuestionValue - (int)(m_iLosingValue * fCurrentPercentage);

                m_uilQuestionValue.setText(String.format("%d", m_iCurrentValue));
                // Whole seconds left, rounded down: 24,950 ms shows 24.
                m_uilAdventureQuestionTime.setText(String.format("%d", millisUntilFinished / 1000));

                // The spinner shows the share of time remaining.
                m_uivQuestionValueSpinner.updateProgress(1.0f - fCurrentPercentage);
            }

            /** Time finished. */
            public void onFinish() {

                // A time-out leaves the value at its minimum, initial minus loss. It then answers
                // with "E", which matches no letter, so the question scores nothing.
                m_iCurrentValue	= m_iInitialQuestionValue - m_iLosingValue;
                m_uilQuestionValue.setText(String.format("%d", m_iCurrentValue));
                m_uilAdventureQuestionTime.setText("0");

                m_uivQuestionValueSpinner.updateProgress(0.0f);

                m_uibQuestionAnswerA.getButton().setEnabled(false);
                m_uibQuestionAnswerB.getButton().setEnabled(false);
                m_uibQuestionAnswerC.getButton().setEnabled(false);
                m_uibQuestionAnswerD.getButton().setEnabled(false);

                validateAnswer("E");
            }
        }.start();
    };

    /** Validate the answer selected by the player.
     * @param strAnswer The answer which represents the correct answer eigther A, B, C or D.
     */
    public void 	validateAnswer(String strAnswer) {

        // Extra lifes were acquired, we should not try correct answer but disable wrong; a timeout
        // ("E") ends the question as without them.
        if(m_iExtraLifes > 0 && !strAnswer.equals("E")) {

            // A life is spent on any tap while lives remain, even the correct one. A correct tap
            // then falls through and is scored normally.
            --m_iExtraLifes;

            // This is not the correct answer.
            if(strAnswer.equals(m_strCorrectAnswerLetter) != true) {

                // The tapped letter is marked wrong and stored in the first free life slot, then
                // the other three buttons come back. The tapped button stays disabled and the
                // timer keeps running.
                if(strAnswer.equals("A")) {
                    WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerAIncorrect");
                    uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);

                    if(null == m_strLife1FalseAnswer) {
                        m_strLife1FalseAnswer = "A";
                    }
                    else {
                        m_strLife2FalseAnswer = "A";
                    }

                    m_uibQuestionAnswerB.getButton().setEnabled(true);
                    m_uibQuestionAnswerC.getButton().setEnabled(true);
                    m_uibQuestionAnswerD.getButton().setEnabled(true);
                }

                if(strAnswer.equals("B")) {
                    WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerBIncorrect");
                    uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);

                    if(null == m_strLife1FalseAnswer) {
                        m_strLife1FalseAnswer = "B";
                    }
                    else {
                        m_strLife2FalseAnswer = "B";
                    }

                    m_uibQuestionAnswerA.getButton().setEnabled(true);
                    m_uibQuestionAnswerC.getButton().setEnabled(true);
                    m_uibQuestionAnswerD.getButton().setEnabled(true);
                }

                if(strAnswer.equals("C")) {
                    WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerCIncorrect");
                    uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);

                    if(null == m_strLife1FalseAnswer) {
                        m_strLife1FalseAnswer = "C";
                    }
                    else {
                        m_strLife2FalseAnswer = "C";
                    }

                    m_uibQuestionAnswerA.getButton().setEnabled(true);
                    m_uibQuestionAnswerB.getButton().setEnabled(true);
                    m_uibQuestionAnswerD.getButton().setEnabled(true);
                }

                if(strAnswer.equals("D")) {
                    WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerDIncorrect");
                    uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);

                    if(null == m_strLife1FalseAnswer) {
                        m_strLife1FalseAnswer = "D";
                    }
                    else {
                        m_strLife2FalseAnswer = "D";
                    }

                    m_uibQuestionAnswerA.getButton().setEnabled(true);
                    m_uibQuestionAnswerB.getButton().setEnabled(true);
                    m_uibQuestionAnswerC.getButton().setEnabled(true);
                }

                // Returns before the timer is cancelled, so the question continues with the time
                // left.
                return;
            }
        }

        // Stops the question timer so no time-out follows this answer.
        if(m_cdtQuestionTimer != null) {
            m_cdtQuestionTimer.cancel();
        }

        // Answer A.
        if(strAnswer.equals("A") ||
                (m_strCorrectAnswerLetter.equals("A")))
        {
            // The letters shown are the tapped one and the correct one: the correct letter gets
            // its correct icon, a wrong tapped letter gets its wrong icon. Letters marked by lives
            // keep their wrong icons.
            if(m_strCorrectAnswerLetter == "A") {
                WUIImage uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerACorrect");
                uiiAnswerCorrect.getView().setVisibility(View.VISIBLE);
            }
            else {
                WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerAIncorrect");
                uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);
            }
        }

        // Answer B.
        if(strAnswer.equals("B") ||
                (m_strCorrectAnswerLetter.equals("B")))
        {
            if(m_strCorrectAnswerLetter == "B") {
                WUIImage uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerBCorrect");
                uiiAnswerCorrect.getView().setVisibility(View.VISIBLE);
            }
            else {
                WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerBIncorrect");
                uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);
            }
        }

        // Answer C.
        if(strAnswer.equals("C") ||
                (m_strCorrectAnswerLetter.equals("C")))
        {
            if(m_strCorrectAnswerLetter == "C") {
                WUIImage uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerCCorrect");
                uiiAnswerCorrect.getView().setVisibility(View.VISIBLE);
            }
            else {
                WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerCIncorrect");
                uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);
            }
        }

        // Answer D.
        if(strAnswer.equals("D") ||
                (m_strCorrectAnswerLetter.equals("D")))
        {
            if(m_strCorrectAnswerLetter == "D") {
                WUIImage uiiAnswerCorrect = (WUIImage)m_cCore.getWidget("IDBAnswerDCorrect");
                uiiAnswerCorrect.getView().setVisibility(View.VISIBLE);
            }
            else {
                WUIImage uiiAnswerIncorrect = (WUIImage)m_cCore.getWidget("IDBAnswerDIncorrect");
                uiiAnswerIncorrect.getView().setVisibility(View.VISIBLE);
            }
        }

        // Hide the remaining wrong answers.
        if(!strAnswer.equals("A") &&
                (!m_strCorrectAnswerLetter.equals("A") &&
                 !"A".equals(m_strLife1FalseAnswer) && !"A".equals(m_strLife2FalseAnswer))) {
            // A wrong answer fades out over 200 ms unless it was tapped, is correct, or was
            // already marked by a life. Tapping B when C is correct leaves B and C and fades A and
            // D.
            ObjectAnimator oaQuestionAnswer = ObjectAnimator.ofFloat(m_uibQuestionAnswerA.getButton(), "alpha",
                    new float[]{0});
            oaQuestionAnswer.setDuration(200);
            ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(m_uilQuestionAnswerA.getLabel(), "alpha",
                    new float[]{0});
            oaQuestionText.setDuration(200);
            ObjectAnimator oaQuestionAnswerBg = ObjectAnimator.ofFloat(m_uibQuestionAnswerABg.getView(), "alpha",
                    new float[]{0});
            oaQuestionAnswerBg.setDuration(200);
            AnimatorSet bouncer = new AnimatorSet();
            bouncer.playTogether(oaQuestionAnswer, oaQuestionAnswerBg, oaQuestionText);
            bouncer.start();
        }
        if(!strAnswer.equals("B") &&
                (!m_strCorrectAnswerLetter.equals("B") &&
                 !"B".equals(m_strLife1FalseAnswer) && !"B".equals(m_strLife2FalseAnswer))) {
            ObjectAnimator oaQuestionAnswer = ObjectAnimator.ofFloat(m_uibQuestionAnswerB.getButton(), "alpha",
                    new float[]{0});
            oaQuestionAnswer.setDuration(200);
            ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(m_uilQuestionAnswerB.getLabel(), "alpha",
                    new float[]{0});
            oaQuestionText.setDuration(200);
            ObjectAnimator oaQuestionAnswerBg = ObjectAnimator.ofFloat(m_uibQuestionAnswerBBg.getView(), "alpha",
                    new float[]{0});
            oaQuestionAnswerBg.setDuration(200);
            AnimatorSet bouncer = new AnimatorSet();
            bouncer.playTogether(oaQuestionAnswer, oaQuestionAnswerBg, oaQuestionText);
            bouncer.start();
        }
        if(!strAnswer.equals("C") &&
                (!m_strCorrectAnswerLetter.equals("C") &&
                 !"C".equals(m_strLife1FalseAnswer) && !"C".equals(m_strLife2FalseAnswer))) {
            ObjectAnimator oaQuestionAnswer = ObjectAnimator.ofFloat(m_uibQuestionAnswerC.getButton(), "alpha",
                    new float[]{0});
            oaQuestionAnswer.setDuration(200);
            ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(m_uilQuestionAnswerC.getLabel(), "alpha",
                    new float[]{0});
            oaQuestionText.setDuration(200);
            ObjectAnimator oaQuestionAnswerBg = ObjectAnimator.ofFloat(m_uibQuestionAnswerCBg.getView(), "alpha",
                    new float[]{0});
            oaQuestionAnswerBg.setDuration(200);
            AnimatorSet bouncer = new AnimatorSet();
            bouncer.playTogether(oaQuestionAnswer, oaQuestionAnswerBg, oaQuestionText);
            bouncer.start();
        }
        if(!strAnswer.equals("D") &&
                (!m_strCorrectAnswerLetter.equals("D") &&
                 !"D".equals(m_strLife1FalseAnswer) && !"D".equals(m_strLife2FalseAnswer))) {
            ObjectAnimator oaQuestionAnswer = ObjectAnimator.ofFloat(m_uibQuestionAnswerD.getButton(), "alpha",
                    new float[]{0});
            oaQuestionAnswer.setDuration(200);
            ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(m_uilQuestionAnswerD.getLabel(), "alpha",
                    new float[]{0});
            oaQuestionText.setDuration(200);
            ObjectAnimator oaQuestionAnswerBg = ObjectAnimator.ofFloat(m_uibQuestionAnswerDBg.getView(), "alpha",
                    new float[]{0});
            oaQuestionAnswerBg.setDuration(200);
            AnimatorSet bouncer = new AnimatorSet();
            bouncer.playTogether(oaQuestionAnswer, oaQuestionAnswerBg, oaQuestionText);
            bouncer.start();
        }

        // Reset extra lifes.
        m_iExtraLifes		  = 0;
        // Lives apply only to the question they are used on; unused ones do not carry over to the
        // next question.
        m_strLife1FalseAnswer = null;
        m_strLife2FalseAnswer = null;

        // Validate the answers.

        if(m_strCorrectAnswerLetter.equals(strAnswer) == true) {

            // The score adds the value at the moment of the tap, after time loss.
            m_iMainPlayerValue += m_iCurrentValue;
            ++m_iMainPlayerCorrectAnswers;

            m_uivMainPlayerValueSlider.updateMainPlayerPoints(m_iMainPlayerValue);
            m_uilMainPlayerValue.getLabel().setText(String.format("%d", m_iMainPlayerValue));

            playSound("sounds/correct.wav");

        } else {
            // Both a wrong tap and a time-out play the incorrect sound.
            playSound("sounds/incorrect.wav");
        }

        // Retreive a delay depended on the game mode, we need some
        // delays on other game modes to get a confirmation answer animation
        // before posting the next question.
        int iWaitDelay = 2000;

        // Adventure waits 1000 ms instead of 2000 before moving on.
        if(m_iGameMode == GAME_MODE_ADVENTURE) {
            iWaitDelay = 1000;
        }

        // Go on to the next question after the delay.
        m_hGameSteps.postDelayed(new Runnable() {

            public void run() {

                // Practice and ranked rounds load the next question themselves. Adventure passes
                // the question index and the correct count to the level screen, which decides what
                // follows. Both paths run through m_hGameSteps, so the stop-game path can cancel
                // them.
                switch(m_iGameMode) {

                    case GAME_MODE_PRACTICE:
                    case GAME_MODE_DAILY:
                    case GAME_MODE_THEME: {
                        loadNextQuestion();
                    }
                    break;

                    case GAME_MODE_ADVENTURE: {

                        WUIViewAdventureLevelSelect uivAdventureLevelSelect = (WUIViewAdventureLevelSelect) m_cCore.getWidget("IDVAdventureModeLevelSelect");
                        uivAdventureLevelSelect.readyToLoadQuestion(m_iCurrentQuestionIndex, m_iMainPlayerCorrectAnswers);
                    }
                    break;

                    default:
                    break;
                }
            }
        }, iWaitDelay);
    }

    /** Display the callout to the user.
     * @param strText The text to be displayd.
     */
    public void displayCharacterCalloutText(String strText)
    {
        WUIImage uiiCharacterCallout     = (WUIImage)m_cCore.getWidget("IDICharacterCallout");
        WUILabel uilCharacterCalloutText = (WUILabel)m_cCore.getWidget("IDLCharacterCalloutText");

        uilCharacterCalloutText.setText(strText);

        // The callout fades in over 500 ms, then fades out over 500 ms starting 5000 ms later. The
        // animators give only end values, so the fade-in starts from whatever alpha the view has
        // at that moment.
        ObjectAnimator qaCharacterCallout = ObjectAnimator.ofFloat(uiiCharacterCallout.getView(), "alpha", new float[] {1});
        qaCharacterCallout.setDuration(500);
        ObjectAnimator qaCharacterCalloutText = ObjectAnimator.ofFloat(uilCharacterCalloutText.getLabel(), "alpha", new float[] {1});
        qaCharacterCalloutText.setDuration(500);
        ObjectAnimator qaCharacterCalloutFade = ObjectAnimator.ofFloat(uiiCharacterCallout.getView(), "alpha", new float[] {0});
        qaCharacterCalloutFade.setDuration(500);
        ObjectAnimator qaCharacterCalloutTextFade = ObjectAnimator.ofFloat(uilCharacterCalloutText.getLabel(), "alpha", new float[] {0});
        qaCharacterCalloutTextFade.setDuration(500);

        AnimatorSet asAnimation = new AnimatorSet();
        asAnimation.play(qaCharacterCallout);
        asAnimation.play(qaCharacterCalloutText);
        asAnimation.play(qaCharacterCalloutFade).after(5000);
        asAnimation.play(qaCharacterCalloutTextFade).after(5000);
        asAnimation.start();
    };

    /** Load and play a Wav sound with android's MediaPlayer.
     * @param wavInAssetsPath The relative path of the wav in assets.
     */
    public void playSound(String wavInAssetsPath) {

        // 1 means enabled, as written by updateSoundsIcon; any other value skips playback.
        int iIsSoundEnabled = ((RNumber)m_rmResourcesManager.getResource("[@RNSoundIsEnabled]")).getValue();

        // Is the sound enabled, play the sound.
        if(1 == iIsSoundEnabled) {

            try {
                // Opens the sound from the app's assets. openFd throws an IOException, caught
                // below, if the file is missing or stored compressed.
                AssetFileDescriptor afd = m_cCore.m_Activity.getAssets().openFd(wavInAssetsPath);

                if (m_mpSoundPlayer == null)
                    m_mpSoundPlayer = new MediaPlayer();
                // reset returns the shared player to its idle state, which setDataSource requires,
                // even while the previous sound is still playing.
                m_mpSoundPlayer.reset();
                m_mpSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare loads the sound synchronously, blocking the calling thread until
                // playback can start.
                m_mpSoundPlayer.prepare();
                m_mpSoundPlayer.start();
            } catch (IOException e) {
                // A missing or unreadable file is only printed, and the game continues without
                // that sound.
                e.printStackTrace(); //For Debug
            }
        }
    }

    /** Update the daily ranking.
     * @param iCurrentPosition
     */
    void		updateDailyRanking(int iCurrentPosition) {

        // Retreive the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        // Lower numbers are better ranks, and 0 means none is stored. With 7 stored, a new 3 saves
        // 3 and a new 9 leaves 7.
        int iCurrentRank = pPreferences.getInt("IDBestDailyRank", 0);

        // The rank does not exist or it's better than previous, update.
        if((iCurrentRank == 0) ||
                (iCurrentRank > iCurrentPosition)) {

            SharedPreferences.Editor editor = pPreferences.edit();
            editor.putInt("IDBestDailyRank", iCurrentPosition);
            editor.commit();
        }
    };

    /** Update the theme ranking.
     * @param iCurrentPosition
     */
    void		updateThemeRanking(int iCurrentPosition) {

        // Retreive the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        // Same rule as updateDailyRanking, kept under a separate key for theme rounds.
        int iCurrentRank = pPreferences.getInt("IDBestThemeRank", 0);

        // The rank does not exist or it's better than previous, update.
        if((iCurrentRank == 0) ||
                (iCurrentRank > iCurrentPosition)) {

            SharedPreferences.Editor editor = pPreferences.edit();
            editor.putInt("IDBestThemeRank", iCurrentPosition);
            editor.commit();
        }
    };

    /** Update the theme ranking display. */
    void		updateThemeRankingDisplay() {

        // Retreive the preferences.
        SharedPreferences pPreferences	= m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        int iCurrentRank				= pPreferences.getInt("IDBestThemeRank", 0);

        // Update the best rank label.
        WUILabel uilThemeChallengeBestRank = (WUILabel)m_cCore.getWidget("IDLThemeChallengeBestRank");
        // 0 means no rank yet, so the label keeps its layout text.
        if(iCurrentRank != 0) {
            uilThemeChallengeBestRank.setText(String.format("%d", iCurrentRank));
        }
    };

    /** Update the best score for the current gameplay. */
    void		updateBestScore(int iCurrentScore) {

        // Retreive the preferences.
        SharedPreferences pPreferences	= m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        // A stored 0 counts as no score, so any score replaces it. Otherwise only a strictly
        // higher score is saved.
        int iStoredBestScore			= pPreferences.getInt("IDBestScore", 0);

        // The best score does not exist or is beaten.
        if((iStoredBestScore == 0) ||
                iCurrentScore > iStoredBestScore) {

            SharedPreferences.Editor 	editor = pPreferences.edit();
            editor.putInt("IDBestScore", iCurrentScore);
            editor.commit();
        }
    };

    /** Update the daily ranking display. */
    void		updateDailyRankingDisplay() {

        // Retreive the preferences.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        int iCurrentRank = pPreferences.getInt("IDBestDailyRank", 0);

        // Update the best rank label.
        WUILabel uilDailyChallengeBestRank = (WUILabel)m_cCore.getWidget("IDLDailyChallengeBestRank");
        if(iCurrentRank != 0) {
            uilDailyChallengeBestRank.setText(String.format("%d", iCurrentRank));
        }
    };

    /** Initialize the power ups UI and create them according to the selected powerups. */
    void		initializeGamePowerUPs() {

        WUIButton uibPowerUP;

        // Get the selected PowerUPs.
        SharedPreferences pPreferences = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // -1 marks an empty slot; filled slots hold the power-up numbers that usePowerUP switches
        // on.
        int iSelectedPowerup1 = pPreferences.getInt("IDSelectedPowerup1", -1);
        int iSelectedPowerup2 = pPreferences.getInt("IDSelectedPowerup2", -1);
        int iSelectedPowerup3 = pPreferences.getInt("IDSelectedPowerup3", -1);

        // Get the number of active powerups and set the buttons.
        int iActivePowerups = 0;
        // Each filled slot is enabled and shown with its power-up's image, which replaces any
        // disabled image from the last round. Empty slots are hidden.
        if(iSelectedPowerup1 != -1) {
            ++iActivePowerups;
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP1"));
            uibPowerUP.getButton().setEnabled(true);
            uibPowerUP.getButton().setVisibility(View.VISIBLE);
            uibPowerUP.setDisplayResource(String.format("[@IDICloudyPowerUP%d]", iSelectedPowerup1));
        }
        else {
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP1"));
            uibPowerUP.getButton().setVisibility(View.INVISIBLE);
        }
        if(iSelectedPowerup2 != -1) {
            ++iActivePowerups;
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP2"));
            uibPowerUP.getButton().setEnabled(true);
            uibPowerUP.getButton().setVisibility(View.VISIBLE);
            uibPowerUP.setDisplayResource(String.format("[@IDICloudyPowerUP%d]", iSelectedPowerup2));
        }
        else {
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP2"));
            uibPowerUP.getButton().setVisibility(View.INVISIBLE);
        }
        if(iSelectedPowerup3 != -1) {
            ++iActivePowerups;
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP3"));
            uibPowerUP.getButton().setEnabled(true);
            uibPowerUP.getButton().setVisibility(View.VISIBLE);
            uibPowerUP.setDisplayResource(String.format("[@IDICloudyPowerUP%d]", iSelectedPowerup3));
        }
        else {
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP3"));
            uibPowerUP.getButton().setVisibility(View.INVISIBLE);
        }

        // If button is enabled reset the position.
        int iCurrentPowerup = 0;
        if(iSelectedPowerup1 != -1) {
            ++iCurrentPowerup;
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP1"));
            RelativeLayout.LayoutParams	rlLayoutParam = (RelativeLayout.LayoutParams) uibPowerUP.getButton().getLayoutParams();
            // Buttons 36 units wide are spaced evenly across a 140 unit row. With three active the
            // gap is (140 minus 108) / 4 = 8, and the buttons sit at 8, 52 and 96.
            float fSpace = (140.0f - (36.0f * iActivePowerups))/ (iActivePowerups + 1);
            rlLayoutParam.leftMargin = (int) (((iCurrentPowerup * fSpace) + (36.0f * 0)) * m_cCore.m_fDensityScale);
            uibPowerUP.getButton().setLayoutParams(rlLayoutParam);
        }
        if(iSelectedPowerup2 != -1) {
            ++iCurrentPowerup;
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP2"));
            RelativeLayout.LayoutParams	rlLayoutParam = (RelativeLayout.LayoutParams) uibPowerUP.getButton().getLayoutParams();
            float fSpace = (140.0f - (36.0f * iActivePowerups))/ (iActivePowerups + 1);
            // Positions count only filled slots. With slots 2 and 3 filled, the gap is (140 minus
            // 72) / 3, about 22.7, and the buttons sit at about 22.7 and 81.3 before scaling to
            // pixels and truncating.
            rlLayoutParam.leftMargin = (int) (((iCurrentPowerup * fSpace) + (36.0f * (iCurrentPowerup - 1))) * m_cCore.m_fDensityScale);
            uibPowerUP.getButton().setLayoutParams(rlLayoutParam);
        }
        if(iSelectedPowerup3 != -1) {
            ++iCurrentPowerup;
            uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP3"));
            RelativeLayout.LayoutParams	rlLayoutParam = (RelativeLayout.LayoutParams) uibPowerUP.getButton().getLayoutParams();
            float fSpace = (140.0f - (36.0f * iActivePowerups))/ (iActivePowerups + 1);
            rlLayoutParam.leftMargin = (int)(((iCurrentPowerup * fSpace) + (36.0f * (iCurrentPowerup - 1))) *  m_cCore.m_fDensityScale);
            uibPowerUP.getButton().setLayoutParams(rlLayoutParam);
        }
    };

    /** Use the selected power up if the player has enought coins.
     * @param iPowerUpIndex The index of the power up in game. Not the actual one.
     */
    void usePowerUP(int iPowerUpIndex) {

        // Every power-up costs 50 coins.
        int iPowerupCost = 50;

        // Get the player coins.
        SharedPreferences pPreferences	= m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(),
                Context.MODE_PRIVATE);
        // Spends coins only if at least 50 remain. With fewer, nothing changes and the button
        // stays enabled.
        int iCoins = pPreferences.getInt("IDTotalCoins", 0);

        // Only if the player has enough coins.
        if((iCoins - iPowerupCost) >= 0) {

            // Coins are saved and shown before the effect is applied.
            iCoins -= iPowerupCost;
            SharedPreferences.Editor editor = pPreferences.edit();
            editor.putInt("IDTotalCoins", iCoins);
            editor.commit();

            // Update player coins display.
            updatePlayerCoinsDisplay();

            // Hide and deactivate power up.
            int iSelectedPowerup = pPreferences.getInt(String.format("IDSelectedPowerup%d", iPowerUpIndex), 0);
            // The button belongs to the slot number, while the effect depends on which power-up
            // the slot holds.
            WUIButton uibPowerUP = (WUIButton) m_cCore.getWidget(String.format("IDBPowerUP%d", iPowerUpIndex));

            // Power Up selection.
            switch(iSelectedPowerup) {

                case 1:                // 1   Increase Questions Value 50% (Until the next question)
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP1Disabled]");
                    // Adds half the question's value. For a 300 question, the slider maximum rises
                    // by 150, the initial value becomes 450 and the loss goes from 60 to 90; the
                    // next tick shows the new value.
                    m_iTotalGamePoints				+= (int) (m_iInitialQuestionValue * 0.5f);
                    m_uivMainPlayerValueSlider.setMaxPoints(m_iTotalGamePoints);
                    m_iInitialQuestionValue	= (int) (m_iInitialQuestionValue * 1.5f);
                    m_iLosingValue			= (int) (m_iLosingValue * 1.5f);
                    break;

                case 2:                // 2   Disable One Wrong Answer..
                {
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP2Disabled]");

                    // Randomly select one of the wrong answers.
                    Random r = new Random();
                    // Picks A, B or C, and moves one letter on if the pick is the correct letter.
                    // So with C correct, a pick of C hides D.
                    int iDisableAnswer = r.nextInt(3);

                    String answers[] = {"A", "B", "C", "D"};
                    String strChosenAnswer = answers[iDisableAnswer];
                    if(m_strCorrectAnswerLetter.equals(strChosenAnswer)) {
                        strChosenAnswer = answers[(iDisableAnswer + 1) % 4];
                    }

                    // Disable the button.

                    WUIButton uibHideButton = (WUIButton) getChildWidget(String.format("IDBAnswer%s", strChosenAnswer));
                    // Widgets are found by letter, as IDBAnswerD, IDLAnswerD and
                    // IDBAnswerDBackground.
                    WUILabel  uilHideButton = (WUILabel) getChildWidget(String.format("IDLAnswer%s", strChosenAnswer));

                    WUIImage uibHideButtonBg = (WUIImage) getChildWidget(String.format("IDBAnswer%sBackground", strChosenAnswer));

                    ObjectAnimator oaQuestionAnswer = ObjectAnimator.ofFloat(uibHideButton.getButton(), "alpha",
                            new float[]{0});
                    oaQuestionAnswer.setDuration(200);
                    ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(uilHideButton.getLabel(), "alpha",
                            new float[]{0});
                    oaQuestionText.setDuration(200);
                    ObjectAnimator oaQuestionAnswerBg = ObjectAnimator.ofFloat(uibHideButtonBg.getView(), "alpha",
                            new float[]{0});
                    oaQuestionAnswerBg.setDuration(200);
                    AnimatorSet bouncer = new AnimatorSet();
                    bouncer.playTogether(oaQuestionAnswer, oaQuestionAnswerBg, oaQuestionText);
                    bouncer.start();
                }
                break;

                case 3:                // 3   Restart the question timer
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP3Disabled]");
                    // Restarts the full 25 second window, so the next tick measures the value from
                    // the new start.
                    startQuestionCountdown();
                    break;

                case 4:                // 4   Double Value (Until the next question.)
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP4Disabled]");
                    // Adds the question's value again: 300 becomes 600 and the loss of 60 becomes
                    // 120.
                    m_iTotalGamePoints				+= m_iInitialQuestionValue;
                    m_uivMainPlayerValueSlider.setMaxPoints(m_iTotalGamePoints);
                    m_iInitialQuestionValue		= (int) (m_iInitialQuestionValue * 2.0f);
                    m_iLosingValue				= (int) (m_iLosingValue * 2.0f);
                    break;

                case 5:                // 5   One extra life
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP5Disabled]");
                    // validateAnswer will forgive one wrong tap on this question.
                    m_iExtraLifes = 1;
                    m_strLife1FalseAnswer = null;
                    m_strLife2FalseAnswer = null;
                    break;

                case 6:                // 6   Extra Question
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP6Disabled]");
                    // One more question is played before game over, and the percentage is then
                    // taken over 16 or 17 questions.
                    ++m_iGameNumberOfQuestions;
                    // The bonus added is the value of the node that will now be played, 16 or 17.
                    if(16 == m_iGameNumberOfQuestions) {
                        m_iTotalGamePoints				+= m_iGameBonusQuestion1Value;
                    }
                    if(17 == m_iGameNumberOfQuestions) {
                        m_iTotalGamePoints				+= m_iGameBonusQuestion2Value;
                    }
                    // Update the players slider.
                    m_uivMainPlayerValueSlider.setMaxPoints(m_iTotalGamePoints);
                    break;

                case 7:                // 7   Disable Two Wrong Answers.
                {
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP7Disabled]");

                    // Randomly select the wrong answer that stays visible.
                    Random r = new Random();
                    // Keeps either the first or the second wrong letter in A-to-D order and hides
                    // the other two.
                    int iLeftOverAnswer = r.nextInt(2);

                    String answers[] = new String[4];
                    int iIndex = -1;
                    // Collects the three wrong letters in order: with C correct, the array holds
                    // A, B and D.
                    if(!m_strCorrectAnswerLetter.equals("A")) {
                        ++iIndex;
                        answers[iIndex] = "A";
                    }
                    if(!m_strCorrectAnswerLetter.equals("B")) {
                        ++iIndex;
                        answers[iIndex] = "B";
                    }
                    if(!m_strCorrectAnswerLetter.equals("C")) {
                        ++iIndex;
                        answers[iIndex] = "C";
                    }
                    if(!m_strCorrectAnswerLetter.equals("D")) {
                        ++iIndex;
                        answers[iIndex] = "D";
                    }

                    // With C correct and a pick of 1, A and D fade and B stays.
                    for(int iStep = 0; iStep < 3; ++iStep) {

                        if(iLeftOverAnswer != iStep) {

                            // Disable the button.
                            String strChosenAnswer = answers[iStep];

                            WUIButton uibHideButton = (WUIButton) getChildWidget(String.format("IDBAnswer%s", strChosenAnswer));
                            WUILabel  uilHideButton = (WUILabel) getChildWidget(String.format("IDLAnswer%s", strChosenAnswer));

                            WUIImage uibHideButtonBg = (WUIImage) getChildWidget(String.format("IDBAnswer%sBackground", strChosenAnswer));

                            ObjectAnimator oaQuestionAnswer = ObjectAnimator.ofFloat(uibHideButton.getButton(), "alpha",
                                    new float[]{0});
                            oaQuestionAnswer.setDuration(200);
                            ObjectAnimator oaQuestionText = ObjectAnimator.ofFloat(uilHideButton.getLabel(), "alpha",
                                    new float[]{0});
                            oaQuestionText.setDuration(200);
                            ObjectAnimator oaQuestionAnswerBg = ObjectAnimator.ofFloat(uibHideButtonBg.getView(), "alpha",
                                    new float[]{0});
                            oaQuestionAnswerBg.setDuration(200);
                            AnimatorSet bouncer = new AnimatorSet();
                            bouncer.playTogether(oaQuestionAnswer, oaQuestionAnswerBg, oaQuestionText);
                            bouncer.start();
                        }
                    }
                }
                break;

                case 8:               // 8   +500 points at 80% correct answers
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP8Disabled]");
                    // Pays off only at game over, in displayGameOver.
                    m_b500Bonus					= true;
                    break;

                case 9:               // 9   Two extra lives
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP9Disabled]");
                    m_iExtraLifes				= 2;
                    m_strLife1FalseAnswer		= null;
                    m_strLife2FalseAnswer		= null;
                    break;

                case 10:               // 10   +1000 points at 90% correct answers
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP10Disabled]");
                    m_b1000Bonus				= true;
                    break;

                case 11:               // 11   Max Out Question Value (1000)
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP11Disabled]");
                    // Sets the question to 1000 with a loss of 200, the usual 20 percent. The
                    // slider grows by the difference, 700 for a 300 question.
                    m_iTotalGamePoints				+= 1000 - m_iInitialQuestionValue;
                    m_uivMainPlayerValueSlider.setMaxPoints(m_iTotalGamePoints);
                    m_iInitialQuestionValue			= 1000;
                    m_iLosingValue					= 200;
                    break;

                case 12:               // 12   Extra question with double value
                    uibPowerUP.setDisplayResource("[@IDICloudyPowerUP12Disabled]");
                    // Like power-up 6, but it also marks the added node for doubling in
                    // loadNextQuestion, so the slider grows by twice that node's difficulty.
                    ++m_iGameNumberOfQuestions;
                    if(16 == m_iGameNumberOfQuestions) {
                        m_iTotalGamePoints				+= m_iGameBonusQuestion1Value * 2;
                        m_iGameBonusQuestionDoubleValue	= 16;
                    }
                    if(17 == m_iGameNumberOfQuestions) {
                        m_iTotalGamePoints				+= m_iGameBonusQuestion2Value * 2;
                        m_iGameBonusQuestionDoubleValue	= 17;
                    }
                    m_uivMainPlayerValueSlider.setMaxPoints(m_iTotalGamePoints);
                    break;

                default: break;
            }

            // Disable the button.
            uibPowerUP.getButton().setEnabled(false);
        }
    };

    /** Update theme challenge information. */
    void			updateThemeChallenge() {
        // A new client is made for each call, and the callback below reads its response.
        m_nsddcReadThemeChallenge = new CHTTPAsyncClient();
        m_nsddcReadThemeChallenge.addCallbackListener(new ThemeChallengeNameIsAvailableAsyncCallback());
        m_nsddcReadThemeChallenge.setRequestParameters("", "", 1000, "http://quizserver.example/mobile/factivia/scripts/get_theme_name.php");
        m_nsddcReadThemeChallenge.execute("");
    };

    /** The async HTTP client callback when the theme challenge name is available. */
    class ThemeChallengeNameIsAvailableAsyncCallback implements CHTTPAsyncClient.IPublicAsyncClientCallback
    {
        public void onCHTTPAsyncClientPostExecute ()
        {
            // A null response leaves the button title unchanged.
            String nsstrThemeChallengeName = m_nsddcReadThemeChallenge.getResponse();
            if(nsstrThemeChallengeName != null) {

                // Remove any new lines.
                nsstrThemeChallengeName = nsstrThemeChallengeName.replaceAll("(\\r|\\n)", "");

                // Update the theme challenge button.
                WUIButton uibStartThemeChallenge = (WUIButton) m_cCore.getWidget("IDBStartThemeGame");
                // The title is built from the response with carriage returns and line feeds
                // removed, so a trailing newline does not show.
                uibStartThemeChallenge.setTitle(String.format("Theme Challenge: %s!", nsstrThemeChallengeName));
            }
        }
    };

    /** Initialize google ad mob adds instance. */
    void		initializeAdMobAdds() {

        // This check, and the same one in loadAdMobAdd and displayAdMobAdd, is needed because the
        // ad object exists only when ads are not paid for.
        if(!PAYED_FOR_ADS) {

            // Create the interstitial.
            interstitial = new InterstitialAd(m_cCore.m_Activity);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    };

    /** Create a new ad mob add for the current instance. */
    void		loadAdMobAdd() {

        // Starts a new load for each round.
        if(!PAYED_FOR_ADS) {

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);
        }
    };

    /** Display an Ad mob add full screen.  */
    public void displayAdMobAdd() {

        if(!PAYED_FOR_ADS) {

            // Shown only if loading has finished; otherwise the round ends without an ad.
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    };

    /** Read the purchase preferences if the app was purchased or not.  */
    public void checkIfPurchasedApplication() {

        // Check if the app is purchased.
        PAYED_FOR_ADS = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE).getBoolean("IDAPPIsPurchased", false);
        // The lock badges are refreshed here as well, since this runs during startup.
        updateLockdownsOnMainButtons();

        // Remove the banner if the app was purchased.
        if(true == PAYED_FOR_ADS) {
            // After purchase, the row that offers ad removal is hidden.
            WUITableViewCell uitvcDisableAds = (WUITableViewCell)m_cCore.getWidget("IDTVCDisableAds");
            uitvcDisableAds.getCellView().setVisibility(View.INVISIBLE);
        }
    };

    //============================================================== Callbacks =============================================

    class RSSResultsCallback implements RRSSData.IPublicRSSContentChanged
    {
        /**
         * Passes the upload resource's change code on to resultsCallback.
         */
        public void onRSSContentChanged(int nsnParameter)
        {
            resultsCallback(nsnParameter);
        }
    };

    class RSSContentChangedCallback implements RRSSData.IPublicRSSContentChanged
    {
        public void onRSSContentChanged(int nsnParameter)
        {
            // Passes the question resource's change code on to updatesAvailable.
            updatesAvailable(nsnParameter);
        }
    };
}
