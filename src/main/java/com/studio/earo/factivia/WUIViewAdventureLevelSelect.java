/*
 * Runs the adventure mode: it builds a 4-by-4 grid of level buttons from an XML template, shows
 * each level's lock and star state from shared preferences, and turns button callbacks into either
 * the opening story or the start of a level. Starting a level asks the main controller for ten
 * questions in a difficulty band set per level. gameIsStarting then sets up the gameplay scene,
 * readyToLoadQuestion reacts to each answer with character animations and timed callouts before
 * asking for the next question, and levelGameOver stores stars, unlocks the next level and grants
 * rewards. The selected level, the last score, the answer count and the pending-question Handler
 * are fields shared across these calls. Every persisted value lives in one private preferences
 * file named after the package.
 */
package com.studio.earo.factivia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.localytics.android.Localytics;

import net.renveno.android.resources.RImage;
import net.renveno.android.resources.RString;
import net.renveno.android.widgets.WUIAnimatedImage;
import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

/**
 * Looks up its widgets by string ID on every call instead of holding references, so the IDs in the
 * layout XML and the ones assigned in addLevelButtons must match exactly, including the 1-based
 * level number appended to them.
 */
public class WUIViewAdventureLevelSelect extends WUIView {

    
    /**
     * 1-based level number parsed from the pressed button's ID; it stays 0 until a level button is
     * pressed and picks the case in startAdventureLevel, gameIsStarting, readyToLoadQuestion,
     * levelGameOver and updateStory.
     */
    int                 m_iSelectedLevel = 0;
    /**
     * Score of the last finished level; levelGameOver stores it and updateStory(true) reads it, so
     * levelGameOver must run first or the ending check sees a stale score.
     */
    int                 m_iTotalPoints   = 0;
    /**
     * Level count used by addLevelButtons and displayAdventureLevels; the grid math uses 4
     * columns, so 16 fills four rows of four.
     */
    int                 m_iNumberOfLevels = 16;
    /**
     * Correct-answer count from the previous question; readyToLoadQuestion compares the new count
     * against it to tell a right answer from a wrong one.
     */
    int                 m_iCorrectAnswers = 0;
    /**
     * Suffix of the last callout text resource shown; reset to 1 at the first question and raised
     * by one for each new correct answer.
     */
    int                 m_iCurrentTextIndex = 0;
    /**
     * Side selectors for displayCharacterCalloutText: left and right show a bubble image plus a
     * label, center shows only a label.
     */
    final static int    CALLOUT_DISPLAY_LEFT = 1;
    final static int    CALLOUT_DISPLAY_RIGHT = 2;
    final static int    CALLOUT_DISPLAY_CENTER = 3;
    /**
     * Replaced by a new Handler in each readyToLoadQuestion and used to cancel the delayed
     * next-question load; it is null until the first question, which makes playAdventureForward do
     * nothing before then.
     */
    Handler             handler = null;

    
    // unlock all levels
    void enableAllLevels() {
        // Same private file, named after the package, that every other method here reads and
        // writes.
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // Uses the literal 16 instead of m_iNumberOfLevels, so the two must be changed together.
        for (int istep=1; istep<=16; istep++)  {
            SharedPreferences.Editor editor = prefs.edit();
            // Writing 0 marks a level open with no stars; it also replaces any rating already
            // earned, so a level at 3 stars shows none afterwards.
            editor.putInt(String.format("IDAdventureUnlockedLevel%d", istep), 0);
            // commit writes synchronously, once per level here.
            editor.commit();
        }
    }
    
    
    /**
     * Runs when the framework builds the view's children.
     */
    @Override
    protected void addChilds() {
        // The superclass builds the XML-declared children first, so the "IDVAdventureLevel"
        // container exists before addLevelButtons looks it up.
        super.addChilds();
        
        addLevelButtons();
    }
    
    
    
    void addLevelButtons() {
        
        // Container that receives every generated button; displayAdventureLevels later searches it
        // for the renamed children.
        WUIView uivAdventureLevel = (WUIView)getChildWidget("IDVAdventureLevel");
        // XPath lookup of the single template element that every button is built from.
        Element elView = m_cCore.getElementComponent("//*[@id='IDVAdventureLevelButton']");
        for (int istep=0; istep<m_iNumberOfLevels; istep++) {
            // Each pass builds a fresh widget tree from the same template, so all copies start
            // with identical child IDs until renamed below.
            WUIView uivLevelButton = (WUIView)m_cCore.getComponentFromXMLNode(elView, null, uivAdventureLevel);
            
            RelativeLayout.LayoutParams lpParams = (android.widget.RelativeLayout.LayoutParams)uivLevelButton.getView().getLayoutParams();
            // Column is istep % 4 and each step is 57 units, scaled by density: istep 5 at density
            // 2 gives 45*2 + 1*57*2 = 204 pixels.
            lpParams.leftMargin = (int)(45.f*m_cCore.m_fDensityScale + ((istep%4)*57)*m_cCore.m_fDensityScale);
            // Row is istep / 4 by integer division: istep 5 is row 1, so at density 2 the top
            // margin is 210*2 + 57*2 = 534 pixels.
            lpParams.topMargin = (int)(210.f*m_cCore.m_fDensityScale + (istep/4)*57*m_cCore.m_fDensityScale);
            uivLevelButton.getView().setLayoutParams(lpParams);
            
            WUIButton uibAdventureLevel = (WUIButton)uivLevelButton.getChildWidget("IDBAdventureLevel");
            // Button ID and action ID both become "IDBAdventureLevel" plus the 1-based number,
            // e.g. 7 for istep 6; subControllerCallback parses that number back out, so the prefix
            // and numbering must not change.
            uibAdventureLevel.setID(String.format("IDBAdventureLevel%d", istep+1));
            uibAdventureLevel.setActionID(String.format("IDBAdventureLevel%d", istep+1));
            
            WUIImage uiiAdventureStar1 = (WUIImage)uivLevelButton.getChildWidget("IDIAdventureLevelStar1");
            // Stars and lock get the level number in their IDs so displayAdventureLevels can
            // address each copy; without renaming, every copy would share the template IDs.
            uiiAdventureStar1.setID(String.format("IDIAdventureLevel%dStar1", istep+1));
            WUIImage uiiAdventureStar2 = (WUIImage)uivLevelButton.getChildWidget("IDIAdventureLevelStar2");
            uiiAdventureStar2.setID(String.format("IDIAdventureLevel%dStar2", istep+1));
            WUIImage uiiAdventureStar3 = (WUIImage)uivLevelButton.getChildWidget("IDIAdventureLevelStar3");
            uiiAdventureStar3.setID(String.format("IDIAdventureLevel%dStar3", istep+1));
            WUIImage uiiAdventureLock = (WUIImage)uivLevelButton.getChildWidget("IDIAdventureLevelLock");
            uiiAdventureLock.setID(String.format("IDIAdventureLevel%dLock", istep+1));

            WUILabel uilAdventureText = (WUILabel)uivLevelButton.getChildWidget("IDLLevelText");
            // The visible label is the 1-based level number.
            uilAdventureText.setText(String.format("%d", istep+1));
            
            // Attached only after all renaming, so the container never holds a child with a
            // duplicate template ID.
            uivAdventureLevel.addChildWidget(uivLevelButton);
        }

    }
    
    
    /**
     * Shows the view and refreshes every button from its stored state; it relies on the IDs set by
     * addLevelButtons, so addChilds must have run first.
     */
    void displayAdventureLevels() {
        setVisibility(View.VISIBLE);
        
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // -1 is the default for a missing key, which is how "never written" is told apart from
        // "open with no stars".
        int iFirstLevel = prefs.getInt("IDAdventureUnlockedLevel1", -1);
        if (-1 == iFirstLevel) { // in case it hasn't been done yet, unlock first level on start
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("IDAdventureUnlockedLevel1", 0);
            editor.commit();
        }
        
        // Levels are numbered from 1 here to match the renamed IDs.
        for (int istep=1; istep<=m_iNumberOfLevels; istep++) {
            WUIView uivAdventureLevel = (WUIView)getChildWidget("IDVAdventureLevel");
            int iAdventureLevelUnlocked = prefs.getInt(String.format("IDAdventureUnlockedLevel%d", istep), -1); // -1 locked, 0 Unlocked no stars, 1 one star, 2 two stars, 3 three stars
            // Buttons, locks and stars are found by the per-level IDs assigned in addLevelButtons.
            WUIButton uibAdventureLevel = (WUIButton)uivAdventureLevel.getChildWidget(String.format("IDBAdventureLevel%d", istep));
            WUIImage uiiAdventureLock = (WUIImage)uivAdventureLevel.getChildWidget(String.format("IDIAdventureLevel%dLock", istep));
            WUIImage uiiAdventureStar1 = (WUIImage)uivAdventureLevel.getChildWidget(String.format("IDIAdventureLevel%dStar1", istep));
            WUIImage uiiAdventureStar2 = (WUIImage)uivAdventureLevel.getChildWidget(String.format("IDIAdventureLevel%dStar2", istep));
            WUIImage uiiAdventureStar3 = (WUIImage)uivAdventureLevel.getChildWidget(String.format("IDIAdventureLevel%dStar3", istep));

            // A stored value outside -1..3 matches no case, and that button keeps whatever state
            // it had before.
            switch (iAdventureLevelUnlocked) {
                case -1:
                    // Locked levels get the disabled background and the lock icon, with all stars
                    // hidden.
                    uibAdventureLevel.setDisplayResource("[@IDICloudyAdventureItemBackgroundDisabled]");
                    // Disabling the inner button means a locked level never produces a press for
                    // subControllerCallback.
                    uibAdventureLevel.getButton().setEnabled(false);
                    uiiAdventureLock.getView().setVisibility(View.VISIBLE);
                    uiiAdventureStar1.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar2.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar3.getView().setVisibility(View.INVISIBLE);
                    break;
                // Open with no stars: normal background, lock hidden, no stars.
                case 0:
                    uibAdventureLevel.setDisplayResource("[@IDICloudyAdventureItemBackground]");
                    uibAdventureLevel.getButton().setEnabled(true);
                    uiiAdventureLock.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar1.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar2.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar3.getView().setVisibility(View.INVISIBLE);
                    break;
                // Each case from 1 to 3 shows that many stars from the left, e.g. a stored 2 shows
                // star 1 and star 2 and hides star 3.
                case 1:
                    uibAdventureLevel.setDisplayResource("[@IDICloudyAdventureItemBackground]");
                    uibAdventureLevel.getButton().setEnabled(true);
                    uiiAdventureLock.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar1.getView().setVisibility(View.VISIBLE);
                    uiiAdventureStar2.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar3.getView().setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    uibAdventureLevel.setDisplayResource("[@IDICloudyAdventureItemBackground]");
                    uibAdventureLevel.getButton().setEnabled(true);
                    uiiAdventureLock.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar1.getView().setVisibility(View.VISIBLE);
                    uiiAdventureStar2.getView().setVisibility(View.VISIBLE);
                    uiiAdventureStar3.getView().setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    uibAdventureLevel.setDisplayResource("[@IDICloudyAdventureItemBackground]");
                    uibAdventureLevel.getButton().setEnabled(true);
                    uiiAdventureLock.getView().setVisibility(View.INVISIBLE);
                    uiiAdventureStar1.getView().setVisibility(View.VISIBLE);
                    uiiAdventureStar2.getView().setVisibility(View.VISIBLE);
                    uiiAdventureStar3.getView().setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    
    
    /**
     * The three checks are separate ifs, not else-ifs; each sender ID matches at most one of them.
     */
    @Override
    public void subControllerCallback(String nsstrSenderID, int nsnIndex) {
        // Closing hides the whole level-select widget, found globally, not just this view's
        // children.
        if (nsstrSenderID.equals("IDBCloseAdventureLevels")) {
            WUIView uivAdventureLevels = (WUIView)m_cCore.getWidget("IDVAdventureModeLevelSelect");
            uivAdventureLevels.getView().setVisibility(View.INVISIBLE);
        }
        
        // Matches every generated level button; "IDBCloseAdventureLevels" does not contain this
        // text, so the close button never reaches this branch.
        if (nsstrSenderID.contains("IDBAdventureLevel")) {
            // The text after the prefix is the level number: "IDBAdventureLevel12" gives "12" and
            // then 12; a suffix that is not all digits would make parseInt throw.
            String strLevelIndex = nsstrSenderID.substring("IDBAdventureLevel".length());
            m_iSelectedLevel = Integer.parseInt(strLevelIndex);
            // Level 1 shows the opening story first, and the level starts only when that story is
            // closed.
            if (1 == m_iSelectedLevel) {
                updateStory(false);
            } else {
                // hide view for now and start game
                WUIView uivAdventureLevels = (WUIView)m_cCore.getWidget("IDVAdventureModeLevelSelect");
                // The level-select view is hidden before the level starts, so it does not cover
                // the gameplay.
                uivAdventureLevels.getView().setVisibility(View.INVISIBLE);
                startAdventureLevel();
            }
        }
        
        // updateStory fills the story only for level 1 at the start or level 16 at the end, which
        // is why the two branches differ.
        if (nsstrSenderID.equals("IDBCloseStory")) {
            if (1 == m_iSelectedLevel) {
                // Level 1 starts here, after its opening story.
                startAdventureLevel();
            } else {
                WUIView uivAdventureStory = (WUIView)getChildWidget("IDVAdventureStory");
                // The story is hidden through alpha, matching updateStory, which shows it by
                // fading alpha from 0.
                uivAdventureStory.getView().setAlpha(0);
                
                // hide view for now
                WUIView uivAdventureLevels = (WUIView)m_cCore.getWidget("IDVAdventureModeLevelSelect");
                // After any other level's story, closing returns to no visible level select
                // instead of starting a game.
                uivAdventureLevels.getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    
    /**
     * Each case logs a Localytics event named after the level and asks the main controller for 10
     * questions in a difficulty band that rises with the level: level 1 uses 0 to 100, level 7
     * uses 100 to 400, level 16 uses 600 to 1000; a level outside 1..16 matches no case and
     * nothing starts.
     */
    private void startAdventureLevel() {
        // The main controller is found by its global widget ID on every call.
        WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
        switch (m_iSelectedLevel) {
            case 1:
                Localytics.tagEvent("Adventure - Play Level 1");
                // Only the difficulty bounds in the query differ between levels; the count is
                // always 10, which readyToLoadQuestion's special handling of index 10 lines up
                // with.
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=0&maxDifficulty=100");
                break;
            case 2:
                Localytics.tagEvent("Adventure - Play Level 2");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=0&maxDifficulty=200");
                break;
            case 3:
                Localytics.tagEvent("Adventure - Play Level 3");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=0&maxDifficulty=200");
                break;
            case 4:
                Localytics.tagEvent("Adventure - Play Level 4");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=0&maxDifficulty=300");
                break;
            case 5:
                Localytics.tagEvent("Adventure - Play Level 5");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=0&maxDifficulty=300");
                break;
            case 6:
                Localytics.tagEvent("Adventure - Play Level 6");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=0&maxDifficulty=400");
                break;
            case 7:
                Localytics.tagEvent("Adventure - Play Level 7");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=100&maxDifficulty=400");
                break;
            case 8:
                Localytics.tagEvent("Adventure - Play Level 8");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=200&maxDifficulty=500");
                break;
            case 9:
                Localytics.tagEvent("Adventure - Play Level 9");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=200&maxDifficulty=500");
                break;
            case 10:
                Localytics.tagEvent("Adventure - Play Level 10");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=300&maxDifficulty=600");
                break;
            case 11:
                Localytics.tagEvent("Adventure - Play Level 11");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=300&maxDifficulty=600");
                break;
            case 12:
                Localytics.tagEvent("Adventure - Play Level 12");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=400&maxDifficulty=700");
                break;
            case 13:
                Localytics.tagEvent("Adventure - Play Level 13");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=400&maxDifficulty=800");
                break;
            case 14:
                Localytics.tagEvent("Adventure - Play Level 14");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=500&maxDifficulty=900");
                break;
            case 15:
                Localytics.tagEvent("Adventure - Play Level 15");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=500&maxDifficulty=900");
                break;
            case 16:
                Localytics.tagEvent("Adventure - Play Level 16");
                uivMainController.downloadNewQuestionsSet(10, "http://questions.example/mobile/factivia/scripts/get_questions_for_difficulty.php?minDifficulty=600&maxDifficulty=1000");
                break;
        }
    }
    
    /**
     * Sets up the gameplay scene for m_iSelectedLevel: it hides the story and the level select,
     * shows the level background, and chooses the characters, their animations and the fence.
     */
    public void gameIsStarting() {
        WUIView uivAdventureStory = (WUIView)getChildWidget("IDVAdventureStory");
        // Clears the level 1 opening story in case it is still showing when play begins.
        uivAdventureStory.getView().setAlpha(0);
        
        // hide view for now
        WUIView uivAdventureLevels = (WUIView)m_cCore.getWidget("IDVAdventureModeLevelSelect");
        // Hidden again here because levels started from the story close reach this point with the
        // level select still shown.
        uivAdventureLevels.getView().setVisibility(View.INVISIBLE);
        WUIImage uiiAdventureChapterBackground = (WUIImage)m_cCore.getWidget("IDIAdventureGameplayBackground");
        // Shown for play; gameIsFinished hides it again.
        uiiAdventureChapterBackground.getView().setVisibility(View.VISIBLE);
        
        // All four scene widgets are fetched even when a case hides them, since every case sets
        // their visibility.
        WUIAnimatedImage uivCharacterLeft   = (WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterLeft");
        WUIAnimatedImage uivCharacterRight  = (WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterRight");
        WUIAnimatedImage uivCharacterMain   = (WUIAnimatedImage)m_cCore.getWidget("IDVAdventureMainCharacter");
        WUIImage uivCharacterFence  = (WUIImage)m_cCore.getWidget("IDICharacterFence");

        // Levels 1 to 4 use the chapter 1 background and 5 to 16 chapter 2; each case that shows
        // the main character loads a frame pattern and sequences 0 to 3, and readyToLoadQuestion
        // later plays 3 with a callout, 1 for a correct answer without text and 2 for a wrong one.
        switch (m_iSelectedLevel) {
            case 1:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter1GameplayBg]", 0); // load the correct image for the level
                uivCharacterMain.setAnimatedFrames("[@IDICharacter1Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                // Sequence 0 is the one playing when the level opens.
                uivCharacterMain.playSequence(0);
                // Level 1 shows only the main character; level 2 adds the left character and level
                // 4 adds both side characters.
                uivCharacterLeft.setVisibility(View.INVISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                // Every case sets the fence's visibility, so a fence shown in the previous level
                // never carries over.
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 2:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter1GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter1Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                uivCharacterMain.playSequence(0);
                // The left character appears from level 2 on.
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 3:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter1GameplayBg]", 0);
                // Level 3 uses a different frame set but keeps the same four sequences as levels 1
                // and 2.
                uivCharacterMain.setAnimatedFrames("[@IDICharacter2Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 4:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter1GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter1Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                // Level 4 is the first with both side characters visible.
                uivCharacterRight.setVisibility(View.VISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 5:
                // Level 5 hides all characters and the fence and loads no frames;
                // readyToLoadQuestion gives this level the centered callout, which has no bubble.
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterLeft.setVisibility(View.INVISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.INVISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 6:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter8Frame%d]");
                // The same sequence fills all four slots, so every reaction on this level plays
                // the same animation.
                uivCharacterMain.setAnimatedSequence(0, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSBookSequence1]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.INVISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 7:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter5Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSMarvinSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSMarvinSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSMarvinSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSMarvinSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.INVISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                // The fence shows on levels 7, 9, 11, 12, 15 and 16, but readyToLoadQuestion fades
                // it only on 7, 12 and 16; on the others it stays fully opaque.
                uivCharacterFence.getView().setVisibility(View.VISIBLE);
                // Alpha is reset to 1 because an earlier fading level may have left the fence
                // transparent.
                uivCharacterFence.getView().setAlpha(1f);
                break;
            case 8:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter4Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSMarvinSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSMarvinSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSMarvinSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSMarvinSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.INVISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 9:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter3Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.VISIBLE);
                // Level 9's fence is not faded during play, so it stays at this alpha for the
                // whole level.
                uivCharacterFence.getView().setAlpha(1f);
                break;
            case 10:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter8Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSBookSequence1]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 11:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter7Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSAemeliaSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSAemeliaSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSAemeliaSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSAemeliaSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setAlpha(1f);
                break;
            case 12:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter7Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSAemeliaSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSAemeliaSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSAemeliaSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSAemeliaSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setAlpha(1f);
                break;
            case 13:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter6Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSAemeliaSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSAemeliaSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSAemeliaSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSAemeliaSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.INVISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 14:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter8Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSBookSequence1]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSBookSequence1]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.VISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.INVISIBLE);
                break;
            case 15:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter3Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.VISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setAlpha(1f);
                break;
            case 16:
                uiiAdventureChapterBackground.setImage("[@IDICloudyAdventureChapter2GameplayBg]", 0);
                uivCharacterMain.setAnimatedFrames("[@IDICharacter3Frame%d]");
                uivCharacterMain.setAnimatedSequence(0, "[@RSHappyGirlSequence1]");
                uivCharacterMain.setAnimatedSequence(1, "[@RSHappyGirlSequence2]");
                uivCharacterMain.setAnimatedSequence(2, "[@RSHappyGirlSequence3]");
                uivCharacterMain.setAnimatedSequence(3, "[@RSHappyGirlSequence4]");
                uivCharacterMain.playSequence(0);
                uivCharacterLeft.setVisibility(View.VISIBLE);
                uivCharacterRight.setVisibility(View.VISIBLE);
                uivCharacterMain.setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setVisibility(View.VISIBLE);
                uivCharacterFence.getView().setAlpha(1f);
                break;
        }
    }
    
    /**
     * This hides the gameplay background and drops a pending question load, so a stopped game
     * loads no further question; the character widgets keep their visibility until the next
     * gameIsStarting.
     */
    public void gameIsFinished() {
        WUIImage uiiAdventureChapterBackground = (WUIImage)m_cCore.getWidget("IDIAdventureGameplayBackground");
        uiiAdventureChapterBackground.getView().setVisibility(View.INVISIBLE);
        // The null check covers a game that finishes before the first question has created a
        // Handler.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
    
    
    /**
     * Stores the result of the selected level: star rating, unlock of the next level, the success
     * or failure image, and the coin and power-up rewards for certain levels.
     */
    public  void levelGameOver(int iTotalPoints) {
        // Kept for updateStory(true), which uses this score to decide whether the ending story
        // shows.
        m_iTotalPoints = iTotalPoints;

        WUIView uivGameoverPanel = (WUIView)m_cCore.getWidget("IDVGameOverFromAdventure");
        // Image inside the game-over panel that receives the per-level success or failure picture.
        WUIImage uiiCongratulationAdventure = (WUIImage)uivGameoverPanel.getChildWidget("IDICongratulationsAdventure");

        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // A single editor collects every change below, so one commit writes them all together.
        SharedPreferences.Editor editor = prefs.edit();
        // The thresholds are checked in rising order and the last one met wins: 55 gives 0 stars,
        // 60 gives 1, 75 gives 2, 95 gives 3.
        int iStars = 0;
        if (iTotalPoints >= 60)
            iStars = 1;
        if (iTotalPoints >= 70)
            iStars = 2;
        if (iTotalPoints >= 90)
            iStars = 3;
        
        // -1 is returned for a level that was never written.
        int iCurrentRating = prefs.getInt(String.format("IDAdventureUnlockedLevel%d", m_iSelectedLevel), -1);
        // A rating is only raised: a stored 3 with a new 2 is kept, and a failing run (0 stars) on
        // an open level (0) changes nothing.
        if (iCurrentRating < iStars) { // upgrade only if it's better than before
            editor.putInt(String.format("IDAdventureUnlockedLevel%d", m_iSelectedLevel), iStars);
        }

        // Passing uses the same threshold as one star, so every level with at least one star
        // unlocks the next.
        if (iTotalPoints >= 60) {
            // The next level's key is written only while it is still -1, so its earned stars stay.
            if (prefs.getInt(String.format("IDAdventureUnlockedLevel%d", m_iSelectedLevel+1), -1) == -1) // stars earned there stay
                editor.putInt(String.format("IDAdventureUnlockedLevel%d", m_iSelectedLevel+1), 0); // 0 since the level is open and no stars yet

            // The success image resource is chosen by the level number, e.g. level 4 looks up the
            // Level4Success image.
            RImage riAdventureImage = (RImage)m_rmResourcesManager.getResource(String.format("[@IDICloudyAdventureLevel%dSuccess]", m_iSelectedLevel));
            uiiCongratulationAdventure.setRImage(riAdventureImage);
        } else {
            // Below 60 the level's failure image is shown and no unlock or reward happens.
            RImage riAdventureImage = (RImage)m_rmResourcesManager.getResource(String.format("[@IDICloudyAdventureLevel%dFailure]", m_iSelectedLevel));
            uiiCongratulationAdventure.setRImage(riAdventureImage);
        }

        if (iTotalPoints >= 60) {
            // levels where coins rewards are given
            if (3 == m_iSelectedLevel || 8 == m_iSelectedLevel || 13 == m_iSelectedLevel) {
                // A per-level flag records the coin reward, so passing level 3, 8 or 13 again
                // gives no more coins.
                boolean bISRewardTaken = prefs.getBoolean(String.format("IDAdventureRewardGivenLevel%d", m_iSelectedLevel), false);
                if (bISRewardTaken == false) {
                    editor.putBoolean(String.format("IDAdventureRewardGivenLevel%d", m_iSelectedLevel), true);

                    // add coins
                    editor.putInt("IDTotalCoins", prefs.getInt("IDTotalCoins", 0) + 1000);
                    // Committed before the display refresh so the new total is already stored when
                    // the refresh runs; this commit also writes the rating and unlock changes made
                    // above.
                    editor.commit();
                    
                    // immediately refresh coins display
                    WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
                    uivMainController.updatePlayerCoinsDisplay();
                }
            }
            
            // levels where power ups are given
            if (6 == m_iSelectedLevel || 10 == m_iSelectedLevel || 14 == m_iSelectedLevel) {
                // The starting value 2 is replaced in each of the three cases, so it is never what
                // gets stored.
                int iPowerupIndex = 2;

                // Level 6 grants power-up 3, level 10 grants 2 and level 14 grants 5.
                switch (m_iSelectedLevel) {
                    case 6:
                        iPowerupIndex = 3;
                        break;
                    case 10:
                        iPowerupIndex = 2;
                        break;
                    case 14:
                        iPowerupIndex = 5;
                        break;
                }

                // mark the powerup as owned and put it in the first free slot
                {
                    // No once-only flag guards this block, so it runs on every passing attempt at
                    // these levels.
                    editor.putBoolean(String.format("IDPowerupIsBought%d", iPowerupIndex), true);
                    int iSelectedPowerup1 = prefs.getInt("IDSelectedPowerup1", -1);
                    int iSelectedPowerup2 = prefs.getInt("IDSelectedPowerup2", -1);
                    int iSelectedPowerup3 = prefs.getInt("IDSelectedPowerup3", -1);
                    
                    // Slots are filled in order 1, 2, 3, using the first that still holds -1; if
                    // all three are taken, the power-up is marked bought but placed in no slot.
                    if (-1 == iSelectedPowerup1) {
                        editor.putInt("IDSelectedPowerup1", iPowerupIndex);
                    } else if (-1 == iSelectedPowerup2) {
                        editor.putInt("IDSelectedPowerup2", iPowerupIndex);
                    } else if (-1 == iSelectedPowerup3) {
                        editor.putInt("IDSelectedPowerup3", iPowerupIndex);
                    }
                }
            }
            
        }
        // Writes everything still pending; after the early coin commit there may be nothing left,
        // and committing again is harmless.
        editor.commit();
    }

    
    /**
     * Index 1 and index 10 get special handling and every other index counts as a mid-level
     * answer; iCorrectAnswers is the running total so far, and the method always ends by
     * scheduling the next question.
     */
    public void readyToLoadQuestion(int iCurrentQuestionIndex, int iCorrectAnswers) {
        
        // callout side and duration depend on the level
        int iDisplayCallOutOnSide = CALLOUT_DISPLAY_LEFT;
        // The default callout lasts 6000 ms on the left side.
        int iCalloutDisplayTime = 6000;
        // Levels 2 and 3 speak from the right.
        if (2 == m_iSelectedLevel || 3 == m_iSelectedLevel) {
            iDisplayCallOutOnSide = CALLOUT_DISPLAY_RIGHT;
        }
        // Level 5 has no visible characters, so its text shows centered without a bubble and stays
        // 8000 ms.
        if (5 == m_iSelectedLevel) {
            iDisplayCallOutOnSide = CALLOUT_DISPLAY_CENTER;
            iCalloutDisplayTime = 8000;
        }
        
        // fade the fence as correct answers accumulate
        if (7 == m_iSelectedLevel || 12 == m_iSelectedLevel || 16 == m_iSelectedLevel) {
            WUIImage uivCharacterFence  = (WUIImage)m_cCore.getWidget("IDICharacterFence");
            // The target alpha is 1 minus correct/6, animated from the current alpha over 500 ms:
            // 3 correct gives 0.5 and 6 correct gives 0.
            ObjectAnimator qaForceField = ObjectAnimator.ofFloat(uivCharacterFence.getView(), "alpha", 1.f-(((float)iCorrectAnswers)/6.f));
            qaForceField.setDuration(500);
            
            AnimatorSet asAnimation = new AnimatorSet();
            asAnimation.play(qaForceField);
            asAnimation.start();
        }

        
        // callouts
        if (1 == iCurrentQuestionIndex) {
            // The baseline is set at the first question so later calls can spot new correct
            // answers; the text index restarts here too.
            m_iCorrectAnswers = iCorrectAnswers; // save correct answers for future callouts
            
            m_iCurrentTextIndex = 1;
            // The resource ID combines the level and text number, e.g. level 4 looks up
            // Level4Text1.
            RString rsText = (RString)m_rmResourcesManager.getResource(String.format("[@RSCloudyAdventureCh1Level%dText1]", m_iSelectedLevel));
            if (rsText != null) {
                displayCharacterCalloutText(rsText.getValue(), iDisplayCallOutOnSide, iCalloutDisplayTime);
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureMainCharacter")).playSequence(3);
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterLeft")).playSequence(1);
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterRight")).playSequence(1);
            } else {
                // A level without this text gets no callout, and a delay of 0 loads the next
                // question at once.
                iCalloutDisplayTime = 0;
            }
            
        } else if (10 == iCurrentQuestionIndex) {
            // At index 10 only a run with at least 6 correct answers gets the closing callout;
            // otherwise there is no delay.
            if (iCorrectAnswers >= 6) { // success callout
                RString rsText = (RString)m_rmResourcesManager.getResource(String.format("[@RSCloudyAdventureCh1Level%dText10]", m_iSelectedLevel));
                if (rsText != null) {
                    displayCharacterCalloutText(rsText.getValue(), iDisplayCallOutOnSide, iCalloutDisplayTime);
                } else {
                    iCalloutDisplayTime = 0;
                }
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureMainCharacter")).playSequence(3);
            } else { // no success callout
                iCalloutDisplayTime = 0;
            }
        } else {
            // Trace: the baseline is 0 at question 1; at question 2 the count is 1, so Text2
            // shows; at question 3 the count is still 1, so the wrong-answer branch runs.
            if (iCorrectAnswers > m_iCorrectAnswers) {
                m_iCorrectAnswers = iCorrectAnswers; // new correct answer

                // The text number rises only on correct answers, so texts are shown in order no
                // matter which questions were missed.
                m_iCurrentTextIndex++;
                RString rsText = (RString)m_rmResourcesManager.getResource(String.format("[@RSCloudyAdventureCh1Level%dText%d]", m_iSelectedLevel, m_iCurrentTextIndex));
                if (rsText != null) {
                    displayCharacterCalloutText(rsText.getValue(), iDisplayCallOutOnSide, iCalloutDisplayTime);
                    ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureMainCharacter")).playSequence(3);
                } else {
                    // A correct answer with no matching text plays sequence 1 with no pause.
                    iCalloutDisplayTime = 0;
                    ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureMainCharacter")).playSequence(1);
                }
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterLeft")).playSequence(1);
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterRight")).playSequence(1);
            } else { // wrong answer
                // Wrong answers never show a callout; all three characters play sequence 2.
                iCalloutDisplayTime = 0;
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureMainCharacter")).playSequence(2);
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterLeft")).playSequence(2);
                ((WUIAnimatedImage)m_cCore.getWidget("IDVAdventureCharacterRight")).playSequence(2);
            }
        }

        // The forward button is shown only while a callout holds back the next question; the
        // scheduled run hides it again.
        if (iCalloutDisplayTime > 0) {  // if there is a callout
            WUIButton uibPlayForward = (WUIButton)m_cCore.getWidget("IDBAdventurePlayForward");
            uibPlayForward.getButton().setVisibility(View.VISIBLE);
        }
        
        // A new Handler is bound to the looper of the calling thread, so the runnable below runs
        // on that thread.
        handler = new Handler();
        // The delay equals the callout time, so with 0 the runnable runs as soon as the message
        // queue reaches it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { // load next question
                WUIButton uibPlayForward = (WUIButton)m_cCore.getWidget("IDBAdventurePlayForward");
                // Hidden first so the button does not stay visible over the next question.
                uibPlayForward.getButton().setVisibility(View.INVISIBLE);
                
                WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
                uivMainController.loadNextQuestion();
            }
        }, iCalloutDisplayTime);
    }
    
    
    /**
     * Skips the rest of the callout: pending runs on the current handler are cancelled, then the
     * button is hidden and the next question loaded right away, so the question is not loaded
     * twice.
     */
    public void playAdventureForward() { // load next question
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            
            WUIButton uibPlayForward = (WUIButton)m_cCore.getWidget("IDBAdventurePlayForward");
            uibPlayForward.getButton().setVisibility(View.INVISIBLE);
            
            WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
            uivMainController.loadNextQuestion();
        }
    }

    
    /**
     * Shows a callout that fades in over 500 ms and starts fading out iCalloutTimeout minus 1000
     * ms after the start, also over 500 ms: with 6000 the text is gone at 5500 ms, 500 ms before
     * the handler loads the next question.
     */
    public void displayCharacterCalloutText(String strText, int iDisplayCallout, int iCalloutTimeout) {

        WUIImage uiiCharacterCallout = null;
        WUILabel uilCharacterCalloutText = null;
        ObjectAnimator qaCharacterCallout = null;
        ObjectAnimator qaCharacterCalloutFade = null;
        
        // Player name from the shared preferences, or the empty string if none is stored.
        String nsstrPlayerName = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE).getString("IDPlayerName", "");
        // The text resource is used as a format string with the player name as its only argument,
        // so a %s in the text becomes the name and text without specifiers is unchanged.
        String strFormatedText = String.format(strText, nsstrPlayerName);
        // iDisplayCallout must be one of the three constants, since only those cases assign the
        // label used below.
        switch (iDisplayCallout) {
            case CALLOUT_DISPLAY_LEFT:
                uiiCharacterCallout     = (WUIImage)m_cCore.getWidget("IDICharacterCalloutLeft");
                uilCharacterCalloutText = (WUILabel)m_cCore.getWidget("IDLCharacterCalloutTextLeft");
                break;
            case CALLOUT_DISPLAY_RIGHT:
                uiiCharacterCallout     = (WUIImage)m_cCore.getWidget("IDICharacterCalloutRight");
                uilCharacterCalloutText = (WUILabel)m_cCore.getWidget("IDLCharacterCalloutTextRight");
                break;
            case CALLOUT_DISPLAY_CENTER:
                uiiCharacterCallout     = null;
                uilCharacterCalloutText = (WUILabel)m_cCore.getWidget("IDLCharacterCalloutTextMiddle");
                break;
        }
        
        uilCharacterCalloutText.setText(strFormatedText);

        // Only left and right have a bubble image; the centered callout animates the label alone.
        if (uiiCharacterCallout != null) {
            qaCharacterCallout = ObjectAnimator.ofFloat(uiiCharacterCallout.getView(), "alpha", 1.f);
            qaCharacterCallout.setDuration(500);
        }
        // The alpha animation targets the label's inner view returned by getLabel.
        ObjectAnimator qaCharacterCalloutText = ObjectAnimator.ofFloat(uilCharacterCalloutText.getLabel(), "alpha", 1.f);
        qaCharacterCalloutText.setDuration(500);

        if (uiiCharacterCallout != null) {
            qaCharacterCalloutFade = ObjectAnimator.ofFloat(uiiCharacterCallout.getView(), "alpha", 0.f);
            qaCharacterCalloutFade.setDuration(500);
        }
        ObjectAnimator qaCharacterCalloutTextFade = ObjectAnimator.ofFloat(uilCharacterCalloutText.getLabel(), "alpha", 0.f);
        qaCharacterCalloutTextFade.setDuration(500);

        
        // Each play call without a timing rule starts when the set starts, so the bubble and the
        // text fade in together.
        AnimatorSet asAnimation = new AnimatorSet();
        if (uiiCharacterCallout != null) {
            asAnimation.play(qaCharacterCallout);
            // after with a number of milliseconds delays this fade-out from the start of the set,
            // not from the end of the fade-in.
            asAnimation.play(qaCharacterCalloutFade).after(iCalloutTimeout-1000);
        }
        asAnimation.play(qaCharacterCalloutText);
        // The text fades out on the same schedule as the bubble so both disappear together.
        asAnimation.play(qaCharacterCalloutTextFade).after(iCalloutTimeout-1000);
        asAnimation.start();
    }

    
    
    /**
     * Shows the level 1 story when called with false, or the level 16 ending when called with true
     * after a score of at least 60; any other call does nothing.
     */
    public void updateStory(boolean bAtTheEnd) {
        // The level-16 check reads m_iTotalPoints, so levelGameOver must have stored the final
        // score first.
        if ((bAtTheEnd == false && 1 == m_iSelectedLevel) ||
            (bAtTheEnd == true && 16 == m_iSelectedLevel && m_iTotalPoints >= 60)) {
            WUIView uivAdventureStory = (WUIView)getChildWidget("IDVAdventureStory");
            WUIImage uiiAdventureBg             = (WUIImage)getChildWidget("IDIStoryBg");
            WUILabel uilAdventureStoryTitle     = (WUILabel)getChildWidget("IDLStoryTitle");
            WUILabel uilAdventureStorySubtitle  = (WUILabel)getChildWidget("IDLStorySubtitle");
            WUILabel uilAdventureStoryText      = (WUILabel)getChildWidget("IDLStoryText");
            WUIButton uibAdventureStoryClose    = (WUIButton)getChildWidget("IDBStoryClose");
            
            // The title, subtitle and text resources are chosen by the level number, e.g.
            // StoryLevel16Title for the ending.
            RString rsStoryTitle = (RString)m_rmResourcesManager.getResource(String.format("[@RSCloudyAdventureCh1StoryLevel%dTitle]", m_iSelectedLevel));
            RString rsStorySubtitle = (RString)m_rmResourcesManager.getResource(String.format("[@RSCloudyAdventureCh1StoryLevel%dSubtitle]", m_iSelectedLevel));
            RString rsStoryText = (RString)m_rmResourcesManager.getResource(String.format("[@RSCloudyAdventureCh1StoryLevel%dText]", m_iSelectedLevel));
            
            uilAdventureStoryTitle.setText(rsStoryTitle.getValue());
            uilAdventureStorySubtitle.setText(rsStorySubtitle.getValue());
            uilAdventureStoryText.setText(rsStoryText.getValue());
            
            // The story background is also chosen per level.
            uiiAdventureBg.setImage(String.format("[@IDICloudyAdventureChapter1StoryLevel%dBg]", m_iSelectedLevel), 0);
            
            
            // Everything is set to alpha 0 before the animation starts, so later elements stay
            // invisible until their turn instead of showing at their old opacity.
            uivAdventureStory.getView().setAlpha(0);
            uilAdventureStoryTitle.getLabel().setAlpha(0);
            uilAdventureStorySubtitle.getLabel().setAlpha(0);
            uilAdventureStoryText.getLabel().setAlpha(0);
            uibAdventureStoryClose.getButton().setAlpha(0);
            
            // Explicit 0-to-1 start and end values make the fade repeat from transparent each time
            // the story is shown.
            ObjectAnimator oaAdventureStoryBackground = ObjectAnimator.ofFloat(uivAdventureStory.getView(), "alpha", 0.f, 1.f);
            oaAdventureStoryBackground.setDuration(1000);
            ObjectAnimator oaAdventureStoryTitle = ObjectAnimator.ofFloat(uilAdventureStoryTitle.getLabel(), "alpha", 0.f, 1.f);
            oaAdventureStoryTitle.setDuration(1000);
            ObjectAnimator oaAdventureStorySubtitle = ObjectAnimator.ofFloat(uilAdventureStorySubtitle.getLabel(), "alpha", 0.f, 1.f);
            oaAdventureStorySubtitle.setDuration(1000);
            ObjectAnimator oaAdventureStoryText = ObjectAnimator.ofFloat(uilAdventureStoryText.getLabel(), "alpha", 0.f, 1.f);
            oaAdventureStoryText.setDuration(1000);
            ObjectAnimator oaAdventureStoryClose = ObjectAnimator.ofFloat(uibAdventureStoryClose.getButton(), "alpha", 0.f, 1.f);
            oaAdventureStoryClose.setDuration(500);
            
            // fade in the story elements one after another
            AnimatorSet asAnimation = new AnimatorSet();
            // Chained with after(animator), each step starts when the previous one ends:
            // background 0 to 1000 ms, title to 2000, subtitle to 3000, text to 4000, and the
            // close button fades in last, ending at 4500 ms.
            asAnimation.play(oaAdventureStoryBackground);
            asAnimation.play(oaAdventureStoryTitle).after(oaAdventureStoryBackground);
            asAnimation.play(oaAdventureStorySubtitle).after(oaAdventureStoryTitle);
            asAnimation.play(oaAdventureStoryText).after(oaAdventureStorySubtitle);
            asAnimation.play(oaAdventureStoryClose).after(oaAdventureStoryText);
            asAnimation.start();
        }
    }

}
