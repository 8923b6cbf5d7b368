/*
 * Drives adventure mode end to end under Robolectric. Each test seeds shared preferences with open
 * levels, starts the app with a stored player, plays levels by tapping level buttons and answering
 * ten questions through the helpers below, then reads the results back. Results come from the
 * game-over panel, the level-select stars and locks, and the stored keys for stars, coins and
 * power-ups. Once the app has started, the choreographer stays paused, so watch advances time in
 * 100 ms steps and lets frames and the tasks queued behind them run in turn. The button, lock and
 * star helpers build "panel/id" paths for ids that several panels share.
 */
package com.studio.earo.factivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.renveno.android.resources.RImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AdventureTest {

	/**
	 * Set at the start of each test from start's return value, and read by every instance helper
	 * below.
	 */
	App app;

	@Test
	public void levelOnePlayedFromTheMainScreenOpensLevelTwoAndShowsItsStars() {
		// With no level seeded, the loop checks all 16 buttons: only level 1 is enabled, and every
		// other level shows its lock.
		app = start();
		app.tap("IDBStartAdventure");
		assertTrue(app.shown("IDVAdventureModeLevelSelect"));
		for (int level = 1; level <= 16; level++) {
			assertEquals("level " + level, level == 1, app.view(button(level)).isEnabled());
			assertEquals("level " + level, level != 1, app.shown(lock(level)));
		}

		app.tap(button(1));
		// The story panel fades in, so five seconds of stepped time let its alpha reach 1 before
		// the title and alpha are read.
		watch(5000);
		assertEquals("A Trail of Lanterns", app.text("IDLStoryTitle"));
		assertEquals(1f, app.view("IDVAdventureStory").getAlpha(), 0f);
		app.tap("IDBStoryClose");
		// The first question appears only after loading finishes, so waitUntil polls for it
		// instead of idling for a fixed time.
		app.waitUntil("the first question", () -> app.shown("IDVPlaygroundQuestion"));
		assertFalse(app.shown("IDVAdventureModeLevelSelect"));
		assertTrue(app.shown("IDIAdventureGameplayBackground"));
		assertTrue(app.shown("IDVAdventureMainCharacter"));
		assertTrue(((ImageView) app.view("IDVAdventureMainCharacter")).getDrawable() != null);
		assertFalse(app.shown("IDVAdventureCharacterLeft"));

		for (int question = 1; question <= 10; question++) {
			assertEquals("question", String.valueOf(question), app.text("IDLQuestionIndex"));
			// Read before the answer; the test only checks that it falls within 0 to 100.
			int value = app.main().m_iInitialQuestionValue;
			assertTrue("difficulty " + value, value >= 0 && value <= 100);
			// Question 2 is the only wrong answer, so 9 of 10 right gives the 90% and the three
			// stars asserted after the loop.
			boolean right = question != 2;
			answer(right);
			// The skip button shows after a right answer and stays hidden after the wrong one.
			assertEquals("a callout holds question " + question + " back", right, app.shown("IDBAdventurePlayForward"));
			// On the first and last question the left callout carries a line of text; 600 ms lets
			// it fade in fully before its text and alpha are checked.
			if (question == 1 || question == 10) {
				watch(600);
				assertEquals(question == 1 ? "Hi Ann! Each right answer lights a lantern." : "Well done, Ann! The meadow shines again.",
						app.text("IDLCharacterCalloutTextLeft"));
				assertEquals(1f, app.view("IDLCharacterCalloutTextLeft").getAlpha(), 0f);
			}
			// After a right answer the callout holds the next question back, so six seconds pass
			// before the next answer. After the wrong one the loop answers on without that wait.
			if (right)
				watch(6000);
		}

		assertTrue(app.shown("IDVGameOverFromAdventure"));
		// The path form is needed because the percentage label id also exists in other panels;
		// App.view walks the path one child at a time.
		assertEquals("90%", app.text("IDVGameOverFromAdventure/IDLPercentageScore"));
		assertGameOverStars(3);
		// assertSame checks identity, so the game-over image must be the very bitmap the resource
		// manager holds for the level 1 success image.
		assertSame(bitmap("IDICloudyAdventureLevel1Success"), shownBitmap());
		app.tap("IDBGameOverFromAdventure");
		assertTrue(app.shown("IDVAdventureModeLevelSelect"));
		// Back at the level select, level 1 keeps three stars, level 2 is open with no stars, and
		// level 3 stays locked.
		assertLevelStars(1, 3);
		assertTrue(app.view(button(2)).isEnabled());
		assertFalse(app.shown(lock(2)));
		assertLevelStars(2, 0);
		assertFalse(app.view(button(3)).isEnabled());
	}

	@Test
	public void aLockedLevelCannotBeStarted() {
		app = start();
		app.tap("IDBStartAdventure");
		// A raw touch is used because App.tap asserts that the button is enabled and would fail on
		// locked level 2; a real touch on it must start nothing.
		touch(button(2));
		// Five seconds give any load that did start enough time to show its loading panel or
		// question before the checks that they are absent.
		app.idleFor(5000);
		assertTrue(app.shown("IDVAdventureModeLevelSelect"));
		assertFalse(app.shown("IDLoadingOverview"));
		assertFalse(app.shown("IDVPlaygroundQuestion"));

		// The same touch on open level 1 shows its story, so the helper does reach a button's
		// click handling.
		touch(button(1));
		assertEquals("A Trail of Lanterns", app.text("IDLStoryTitle"));
	}

	@Test
	public void starsFollowThePercentageAndSixtyPercentOpensTheNextLevel() {
		// Only level 2 is seeded open; the three plays with 5, 6 and 7 right answers step across
		// the star thresholds.
		app = start(2);
		// 5 of 10 is 50%, which gives no stars, the failure image, and leaves level 3 locked.
		play(2, 5);
		assertEquals("50%", app.text("IDVGameOverFromAdventure/IDLPercentageScore"));
		assertGameOverStars(0);
		assertSame(bitmap("IDICloudyAdventureLevel2Failure"), shownBitmap());
		app.tap("IDBGameOverFromAdventure");
		assertLevelStars(2, 0);
		assertFalse(app.view(button(3)).isEnabled());

		// 6 of 10 is 60%, which gives one star and the success image and opens level 3.
		play(2, 6);
		assertGameOverStars(1);
		assertSame(bitmap("IDICloudyAdventureLevel2Success"), shownBitmap());
		app.tap("IDBGameOverFromAdventure");
		assertLevelStars(2, 1);
		assertTrue(app.view(button(3)).isEnabled());

		// 7 of 10 gives 70% and two stars, and the level's shown stars rise from 1 to 2.
		play(2, 7);
		assertEquals("70%", app.text("IDVGameOverFromAdventure/IDLPercentageScore"));
		assertGameOverStars(2);
		app.tap("IDBGameOverFromAdventure");
		assertLevelStars(2, 2);
	}

	@Test
	public void aReplayLowersNeitherItsOwnNorTheNextLevelsStars() {
		// The unlock key holds a level's star count, and start stores 0 there for an open level
		// with no stars. Here level 4 is seeded with 3 and level 5 with 2.
		App.prefs().edit().putInt("IDAdventureUnlockedLevel4", 3).putInt("IDAdventureUnlockedLevel5", 2).commit();
		app = start();
		// A 60% replay earns only one star, yet the shown stars and the stored values of both
		// levels stay as seeded.
		play(4, 6);
		assertGameOverStars(1);
		app.tap("IDBGameOverFromAdventure");
		assertLevelStars(4, 3);
		assertLevelStars(5, 2);
		assertEquals(3, App.prefs().getInt("IDAdventureUnlockedLevel4", -1));
		assertEquals(2, App.prefs().getInt("IDAdventureUnlockedLevel5", -1));
	}

	@Test
	public void levelsThreeEightAndThirteenGiveOneThousandCoinsOnce() {
		// Each of these levels pays 1000 coins on its first pass only, so the level 3 replay
		// leaves the total at 1000 and the other two levels raise it to 3000.
		app = start(3, 8, 13);
		play(3, 6);
		// The main screen's coin label must show the same total as the stored value after the same
		// step.
		assertEquals(1000, App.prefs().getInt("IDTotalCoins", 0));
		assertEquals("1000", app.text("IDLTotalCoins"));
		app.tap("IDBGameOverFromAdventure");
		play(3, 6);
		app.tap("IDBGameOverFromAdventure");
		assertEquals(1000, App.prefs().getInt("IDTotalCoins", 0));
		play(8, 6);
		app.tap("IDBGameOverFromAdventure");
		play(13, 6);
		app.tap("IDBGameOverFromAdventure");
		assertEquals(3000, App.prefs().getInt("IDTotalCoins", 0));
		assertEquals("3000", app.text("IDLTotalCoins"));
	}

	@Test
	public void levelsSixTenAndFourteenPutTheirPowerUpInTheFirstFreeSlot() {
		// Slot 1 is pre-filled with bought power-up 7, so the rewards of levels 6 and 10 must go
		// to slots 2 and 3, found as power-ups 3 and 2.
		App.prefs().edit().putInt("IDSelectedPowerup1", 7).putBoolean("IDPowerupIsBought7", true).commit();
		app = start(6, 10, 14);
		play(6, 6);
		app.tap("IDBGameOverFromAdventure");
		play(10, 6);
		app.tap("IDBGameOverFromAdventure");
		assertEquals(3, App.prefs().getInt("IDSelectedPowerup2", -1));
		assertEquals(2, App.prefs().getInt("IDSelectedPowerup3", -1));

		// With all three slots taken, the level 14 reward is only recorded among the bought flags
		// checked below, and the slots keep 7, 3 and 2.
		startLevel(14);
		// Both newly filled slots show their power-up buttons during play.
		assertTrue(app.shown("IDBPowerUP2") && app.shown("IDBPowerUP3"));
		playQuestions(6);
		SharedPreferences prefs = App.prefs();
		assertTrue(prefs.getBoolean("IDPowerupIsBought3", false) && prefs.getBoolean("IDPowerupIsBought2", false) && prefs.getBoolean("IDPowerupIsBought5", false));
		assertEquals(7, prefs.getInt("IDSelectedPowerup1", -1));
		assertEquals(3, prefs.getInt("IDSelectedPowerup2", -1));
		assertEquals(2, prefs.getInt("IDSelectedPowerup3", -1));
	}

	@Test
	public void onlyAPassedLevelSixteenShowsTheEndStory() {
		// Level 16 is seeded open; a 50% run must not show the end story, so its panel stays at
		// alpha 0 after five seconds.
		app = start(16);
		play(16, 5);
		app.tap("IDBGameOverFromAdventure");
		watch(5000);
		assertEquals(0f, app.view("IDVAdventureStory").getAlpha(), 0f);

		// A 60% pass shows the closing story. Closing it hides the panel and returns to the main
		// screen, not to the level select.
		play(16, 6);
		app.tap("IDBGameOverFromAdventure");
		watch(5000);
		assertEquals("The Trail Shines", app.text("IDLStoryTitle"));
		assertEquals(1f, app.view("IDVAdventureStory").getAlpha(), 0f);
		app.tap("IDBStoryClose");
		assertEquals(0f, app.view("IDVAdventureStory").getAlpha(), 0f);
		assertFalse(app.shown("IDVAdventureModeLevelSelect"));
		assertTrue(app.shown("IDBStartAdventure"));
	}

	@Test
	public void theSkipButtonLoadsTheNextQuestionAtOnce() {
		app = start(11);
		// After a right answer question 1 is still on screen while the callout holds the next
		// question back.
		startLevel(11);
		answer(true);
		assertEquals("1", app.text("IDLQuestionIndex"));
		// Skipping loads question 2 at once and hides the button.
		app.tap("IDBAdventurePlayForward");
		assertEquals("2", app.text("IDLQuestionIndex"));
		assertFalse(app.shown("IDBAdventurePlayForward"));
		watch(6000);
		// Six more seconds bring no third question, so the callout's own delayed load must not
		// fire after a skip.
		assertEquals("2", app.text("IDLQuestionIndex"));
	}

	@Test
	public void stoppingDuringACalloutLoadsNoFurtherQuestion() {
		app = start(11);
		startLevel(11);
		answer(true);
		// The callout is holding question 2 back when the game is stopped.
		assertTrue(app.shown("IDBAdventurePlayForward"));
		app.tap("IDBStopAdventureGame");
		app.tap("IDBMessageBoxYes");
		watch(6000);
		// Confirming the stop cancels that pending load, so the index still reads 1 after six
		// seconds.
		assertEquals("1", app.text("IDLQuestionIndex"));
	}

	/** Starts the app as Ann, with the given levels open. */
	private static App start(int... openLevels) {
		// Each open level gets 0 under its unlock key before launch. commit writes at once, so the
		// activity reads the values when it starts.
		SharedPreferences.Editor editor = App.prefs().edit();
		for (int level : openLevels)
			editor.putInt("IDAdventureUnlockedLevel" + level, 0);
		editor.commit();
		App app = App.startAs("Ann");
		// The characters' frame fades never stop; a choreographer that runs each animation
		// through at once would run the clock away, so frames come with the clock instead.
		ShadowChoreographer.setPaused(true);
		return app;
	}

	/** Opens the level select if needed, starts the level and waits for its first question. */
	private void startLevel(int level) {
		// After a game-over tap the level select is already up, and tapping the hidden start
		// button would fail App.tap's on-screen assertion.
		if (!app.shown("IDVAdventureModeLevelSelect"))
			app.tap("IDBStartAdventure");
		app.tap(button(level));
		app.waitUntil("the first question", () -> app.shown("IDVPlaygroundQuestion"));
	}

	/** Answers the ten questions, the first rightAnswers right, waiting out each callout. */
	private void playQuestions(int rightAnswers) {
		for (int question = 0; question < 10; question++) {
			answer(question < rightAnswers);
			// Six seconds after each answer cover a callout that holds the next question back;
			// after the tenth answer the game-over panel must be up.
			watch(6000);
		}
		assertTrue(app.shown("IDVGameOverFromAdventure"));
	}

	/**
	 * The percentage is rightAnswers out of ten: 6 gives 60%, 5 gives 50%.
	 */
	private void play(int level, int rightAnswers) {
		startLevel(level);
		playQuestions(rightAnswers);
	}

	private static String button(int level) {
		// For example, level 3 gives "IDVAdventureLevel/IDBAdventureLevel3".
		return "IDVAdventureLevel/IDBAdventureLevel" + level;
	}

	private static String lock(int level) {
		return "IDVAdventureLevel/IDIAdventureLevel" + level + "Lock";
	}

	/**
	 * Star k must show exactly when k <= stars, so too many and too few stars both fail; with
	 * stars = 2, stars 1 and 2 show and star 3 is hidden.
	 */
	private void assertLevelStars(int level, int stars) {
		for (int star = 1; star <= 3; star++)
			assertEquals("level " + level + " star " + star, star <= stars, app.shown("IDVAdventureLevel/IDIAdventureLevel" + level + "Star" + star));
	}

	private void assertGameOverStars(int stars) {
		for (int star = 1; star <= 3; star++)
			assertEquals("star " + star, star <= stars, app.shown("IDVGameOverFromAdventure/IDICongratulationsStar" + star));
	}

	private Bitmap bitmap(String image) {
		// Resources are looked up as "[@id]"; the RImage value is a BitmapDrawable, whose bitmap
		// is returned for an identity check.
		return ((BitmapDrawable) ((RImage) app.activity.m_imInterfaceMaker.getResourceManager().getResource("[@" + image + "]")).getValue()).getBitmap();
	}

	private Bitmap shownBitmap() {
		return ((BitmapDrawable) ((ImageView) app.view("IDVGameOverFromAdventure/IDICongratulationsAdventure")).getDrawable()).getBitmap();
	}

	/** App.answer run on in steps (see watch). */
	private void answer(boolean right) {
		// 1600 ms waits until the answers are enabled.
		watch(1600);
		String correct = app.main().m_strCorrectAnswerLetter;
		// The wrong choice is B when A is right and A otherwise, so it always differs from the
		// correct letter.
		app.tap("IDBAnswer" + (right ? correct : (correct.equals("A") ? "B" : "A")));
		// 2100 ms lets the answer marking run before the caller goes on.
		watch(2100);
	}

	/**
	 * Runs the app on in steps. A paused choreographer draws one frame a step, and tasks posted
	 * behind a pending layout wait for that frame, so one long idle would hold them to its end.
	 */
	private void watch(long ms) {
		// The step count rounds up: watch(600) runs six idleFor(100) calls, and watch(150) runs
		// two, which is 200 ms.
		for (long step = 0; step < ms; step += 100)
			app.idleFor(100);
	}

	/** A finger's press and release on the widget, as the screen delivers it. */
	private void touch(String id) {
		View v = app.view(id);
		long now = SystemClock.uptimeMillis();
		// Both events share one down time, with the release 50 ms later, at (5, 5) inside the
		// view; the 100 ms idle then runs what the click posts.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		app.idleFor(100);
	}
}
