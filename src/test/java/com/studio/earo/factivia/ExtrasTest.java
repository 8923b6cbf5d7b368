/*
 * Checks the main screen's extras under Robolectric: the sound toggle, the credits and buy-game
 * boxes, the thank-you box, links opened as view intents, the Facebook like and login views,
 * sharing a result, interstitial ads and the double back press. Before each test the app starts
 * with a stored player. Widgets are then tapped through App, and results are read from shared
 * preferences, the next started activity, Robolectric's toast and log shadows, and the widgets'
 * views. Icon checks compare bitmaps by identity with those held by the resource manager, and the
 * ad state is read from a private controller field by reflection.
 */
package com.studio.earo.factivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import net.renveno.android.resources.RImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * The page link expected from several buttons and as the shared content URL.
	 */
	static final String PAGE = "https://www.facebook.com/quizgame.page";

	App app;

	@Before
	public void startAsAnn() {
		app = App.startAs("Ann");
	}

	@Test
	public void soundButtonFlipsTheSettingTheIconAndWhetherSoundsPlay() {
		// assertSame checks identity, so the button background must be the very bitmap the
		// resource manager holds for that icon id.
		assertSame(image("[@IDICloudyButtonSounds]"), soundIcon());
		app.tap("IDBSounds");
		assertFalse(App.prefs().getBoolean("IDSoundsEnabled", true));
		assertSame(image("[@IDICloudyButtonSoundsDisabled]"), soundIcon());
		// With sounds off, answering a question still leaves no sound player created.
		app.startGame("IDBStartPractice");
		app.answer(true);
		assertNull(app.main().m_mpSoundPlayer);
		stopGame();

		app.tap("IDBSounds");
		assertTrue(App.prefs().getBoolean("IDSoundsEnabled", false));
		assertSame(image("[@IDICloudyButtonSounds]"), soundIcon());
		app.startGame("IDBStartPractice");
		// The media info provider set in App.start gives each clip a 100 ms length, so by this
		// point the player has reached PLAYBACK_COMPLETED.
		assertNotNull(app.main().m_mpSoundPlayer);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(app.main().m_mpSoundPlayer).getState());
	}

	@Test
	public void creditsAndBuyGameBoxesOpenAndClose() {
		openAndClose("IDBShowCredits", "IDVCredits", "IDBCloseCredits");
		// The buy-game button is in a lower menu row; selecting the last row brings it on screen
		// so that App.tap's assertion passes.
		app.scrollMenuTo(-1);
		openAndClose("IDBBuyGameFromMenu", "IDVBuyGameFromMenu", "IDBCloseBuyGameFromMenu");
	}

	@Test
	public void thankYouBoxOpensOffersThePageAndCloses() {
		assertFalse(app.shown("IDVThankYou"));
		// A single call may not show the box, so it is called until the box appears; the bound of
		// 500 ends the loop if the box never shows.
		for (int i = 0; i < 500 && !app.shown("IDVThankYou"); i++)
			app.main().displayThankYou();
		assertTrue(app.shown("IDVThankYou"));

		app.tap("IDBFactiviaOnFacebook");
		assertOpens(PAGE);
		// Visiting the page clears the stored flag, so the 100 later calls must leave the box
		// hidden.
		assertFalse(App.prefs().getBoolean("IDShouldDisplayThankYou", true));
		app.tap("IDBCloseThankYou");
		assertFalse(app.shown("IDVThankYou"));

		// Once the page was visited the box does not come back.
		for (int i = 0; i < 100; i++)
			app.main().displayThankYou();
		assertFalse(app.shown("IDVThankYou"));
	}

	@Test
	public void rateOpensTheMarketOrToastsWhenNoMarketAnswers() {
		app.scrollMenuTo(-1);
		app.tap("IDBRateTheApp");
		assertOpens("market://details?id=com.studio.earo.factivia");
		assertFalse(App.prefs().getBoolean("IDShouldDisplayThankYou", true));

		// With activity checking on, starting an intent that no activity resolves throws, so the
		// second tap takes the toast path and records no started activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.tap("IDBRateTheApp");
		assertEquals("Couldn't launch the market.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app.activity).getNextStartedActivity());
	}

	@Test
	public void pageOpensInTheFacebookAppWhenThereIsOneElseInTheBrowser() {
		app.scrollMenuTo(-1);
		app.tap("IDBOpenFacebookPage");
		// No app is registered for the page scheme, so the web link opens.
		assertOpens(PAGE);

		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.example.social";
		facebookApp.activityInfo.name = "Page";
		// Registering an activity for the page-scheme intent makes the second tap open it through
		// that scheme instead.
		shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")), facebookApp);
		app.tap("IDBOpenFacebookPage");
		assertOpens("fb://page/000000000000000");
	}

	@Test
	public void rankingOnlineOpensTheRankingOfTheGamesMode() {
		app.startGame("IDBStartDailyGame");
		app.play(0);
		// play(0) answers all fifteen wrong, which reaches the ranking panel quickly; each ranked
		// mode's button opens its own ranking page.
		app.tap("IDVGameOverWithRanking/IDBViewRankingOnline");
		assertOpens("http://quizserver.example/mobile/factivia/gameweb/online_view_daily_ranks.php");
		app.tap("IDVGameOverWithRanking/IDBGameOver");

		app.startGame("IDBStartThemeGame");
		app.play(0);
		app.tap("IDVGameOverWithRanking/IDBViewRankingOnline");
		assertOpens("http://quizserver.example/mobile/factivia/gameweb/online_view_theme_ranks.php");
		app.tap("IDVGameOverWithRanking/IDBGameOver");

		// A practice game has no ranking panel, so its button is never on screen: send its action.
		app.startGame("IDBStartPractice");
		stopGame();
		// The callback takes the button id directly; for a practice game it opens the page link.
		app.main().subControllerCallback("IDBViewRankingOnline", 0);
		assertOpens(PAGE);
	}

	@Test
	public void likeViewIsInTheTreeAndLoginGoesToTheLoginService() {
		app.scrollMenuTo(-1);
		ViewGroup likes = (ViewGroup) app.view("IDVFacebookLikes");
		LikeView like = null;
		for (int i = 0; i < likes.getChildCount(); i++)
			if (likes.getChildAt(i) instanceof LikeView)
				like = (LikeView) likes.getChildAt(i);
		assertNotNull(like);
		assertTrue(like.isShown());

		app.tap("IDVFacebookLikes/IDBLoginToFacebook");
		// The login tap logs exactly once under the LoginManager tag, and that message names the
		// public_profile permission.
		assertEquals(1, ShadowLog.getLogsForTag("LoginManager").size());
		assertTrue(ShadowLog.getLogsForTag("LoginManager").get(0).msg.contains("[public_profile]"));
	}

	@Test
	public void loginTapsLeaveOneLikeButton() {
		app.scrollMenuTo(-1);
		app.tap("IDVFacebookLikes/IDBLoginToFacebook");
		// A repeated login tap must not add a second LikeView to the panel.
		app.tap("IDVFacebookLikes/IDBLoginToFacebook");
		ViewGroup likes = (ViewGroup) app.view("IDVFacebookLikes");
		int likeButtons = 0;
		for (int i = 0; i < likes.getChildCount(); i++)
			if (likes.getChildAt(i) instanceof LikeView)
				likeButtons++;
		assertEquals(1, likeButtons);
	}

	@Test
	public void postSharesTheLastGamesPercentageAndScoreThenDisablesItself() {
		app.startGame("IDBStartPractice");
		app.play(12);
		String percentage = app.text("IDVGameOver/IDLPercentageScore");
		// The label reads "Score: N"; removing the prefix leaves the number that the shared quote
		// must contain.
		String score = app.text("IDVGameOver/IDLCongratulationsScore").replace("Score: ", "");
		app.tap("IDVGameOver/IDBPostOnFacebook");

		ShareLinkContent shared = ShareDialog.getLastSharedContent();
		assertEquals("I answered " + percentage + " of the questions correctly and scored " + score + " points!", shared.getQuote());
		assertEquals(PAGE, shared.getContentUrl().toString());
		// After posting, the post button stays disabled.
		assertFalse(app.view("IDVGameOver/IDBPostOnFacebook").isEnabled());
	}

	@Test
	public void adsLoadBeforeAGameAndShowAfterItUnlessDisableAdsWasBought() {
		// No ad is loaded on the main screen. Starting a game loads one, and closing the game-over
		// panel shows it, which logs once under InterstitialAd and leaves none loaded.
		assertFalse(adLoaded());
		app.startGame("IDBStartPractice");
		assertTrue(adLoaded());
		app.play(0);
		app.tap("IDVGameOver/IDBGameOver");
		assertFalse(adLoaded());
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

		// Calling the listener directly with result code 0 and the disable-ads SKU acts as a
		// finished purchase; after it no ad loads and the log count stays at 1.
		app.activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "bought"),
				new Purchase(MainActivity.SKU_DISABLE_ADS));
		app.startGame("IDBStartPractice");
		assertFalse(adLoaded());
		app.play(0);
		app.tap("IDVGameOver/IDBGameOver");
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void firstBackPressToastsAndTheSecondClosesTheApp() {
		// A full press needs both a down and an up event; the first press only shows a toast, and
		// the second finishes the activity.
		pressBack();
		assertEquals("Press \"Back\" button one more time for the app to close.", ShadowToast.getTextOfLatestToast());
		assertFalse(app.activity.isFinishing());
		pressBack();
		assertTrue(app.activity.isFinishing());
	}

	private void openAndClose(String button, String box, String close) {
		// The box starts hidden, opens from its button, and after closing the button must be back
		// on screen.
		assertFalse(app.shown(box));
		app.tap(button);
		assertTrue(app.shown(box));
		app.tap(close);
		assertFalse(app.shown(box));
		assertTrue(app.shown(button));
	}

	private void stopGame() {
		// Waits 1600 ms, as App.answer does, before tapping stop; the yes tap then confirms the
		// message box.
		app.idleFor(1600);
		app.tap("IDBStopGame");
		app.tap("IDBMessageBoxYes");
	}

	private void assertOpens(String uri) {
		// Each call removes one recorded intent from the shadow, so consecutive checks see
		// consecutive launches.
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	private Bitmap image(String id) {
		return ((RImage) app.activity.m_imInterfaceMaker.getResourceManager().getResource(id)).getBitmap();
	}

	private Bitmap soundIcon() {
		return ((BitmapDrawable) app.view("IDBSounds").getBackground()).getBitmap();
	}

	/** Whether the main screen's interstitial ad is loaded. */
	private boolean adLoaded() {
		try {
			// The field is private, so it is read by reflection; a missing field fails the test as
			// an AssertionError.
			java.lang.reflect.Field field = WUIViewMainController.class.getDeclaredField("interstitial");
			field.setAccessible(true);
			return ((com.google.android.gms.ads.InterstitialAd) field.get(app.main())).isLoaded();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void pressBack() {
		// idle after the events runs what they post, such as the toast.
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.idle();
	}
}
