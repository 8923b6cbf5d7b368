/*
 * Plays practice, daily and theme games through under Robolectric and checks scoring, timing,
 * stars, coins, rankings and stored bests. Each test starts with a stored player, starts a game
 * with App.startGame and answers through App.answer or App.play; their waits of 1600 ms before a
 * tap and 2100 ms after fit the game's answer timing. Results are read from labels, the main
 * controller's fields and shared preferences. The daily and theme tests also wait for ranking rows
 * that arrive over HTTP. Two helpers check the ranking table: the player's row is the only one
 * marked, and its stroked score is drawn with left-aligned paints.
 */
package com.studio.earo.factivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	App app;

	@Before
	public void startAsAnn() {
		app = App.startAs("Ann");
	}

	@Test
	public void practiceGamePlaysFifteenQuestionsToItsGameOver() {
		app.startGame("IDBStartPractice");
		int score = 0;
		int questionsValue = 0;
		for (int question = 1; question <= 15; question++) {
			// The answers become enabled and the question value is set only after this wait.
			app.idleFor(1600);
			// The initial values are summed because the game-over slider's maximum must equal that
			// sum.
			questionsValue += app.main().m_iInitialQuestionValue;
			assertEquals(String.valueOf(question), app.text("IDLQuestionIndex"));
			Set<String> answers = new HashSet<String>();
			for (String letter : new String[] {"A", "B", "C", "D"})
				answers.add(app.text("IDLAnswer" + letter));
			// Four distinct texts show that no answer repeats among A to D.
			assertEquals(4, answers.size());
			assertFalse(app.text("IDLQuestionText").isEmpty());

			String correct = app.main().m_strCorrectAnswerLetter;
			// Questions 1 to 12 are right and 13 to 15 wrong: 12 of 15 is 80%, which gives two
			// stars and 150 coins.
			String chosen = question <= 12 ? correct : (correct.equals("A") ? "B" : "A");
			// The value falls with the timer, so it is read just before the tap; a right answer
			// must raise the score by exactly this amount.
			int value = Integer.parseInt(app.text("IDLQuestionValue"));
			app.tap("IDBAnswer" + chosen);
			// The correct marking shows after any answer, and a wrong choice also shows its own
			// Incorrect marking.
			assertTrue(app.shown("IDBAnswer" + correct + "Correct"));
			if (question <= 12)
				score += value;
			else
				assertTrue(app.shown("IDBAnswer" + chosen + "Incorrect"));
			assertEquals(String.valueOf(score), app.text("IDLMainPlayerValue"));
			app.idleFor(2100);
		}

		assertTrue(app.shown("IDVGameOver"));
		// The score slider's maximum is the value of the questions played.
		assertEquals(questionsValue, app.main().m_iTotalGamePoints);
		// 12 of 15 right is 80%.
		assertEquals("80%", app.text("IDVGameOver/IDLPercentageScore"));
		assertTrue(app.shown("IDVGameOver/IDICongratulationsStar2"));
		assertFalse(app.shown("IDVGameOver/IDICongratulationsStar3"));
		assertEquals("Score: " + score, app.text("IDVGameOver/IDLCongratulationsScore"));
		assertEquals("Best Score: " + score, app.text("IDVGameOver/IDLCongratulationsBestScore"));
		// The coins earned by this 80% result, stored and shown on the main screen.
		assertEquals(150, App.prefs().getInt("IDTotalCoins", 0));
		assertEquals("150", app.text("IDLTotalCoins"));

		app.tap("IDVGameOver/IDBGameOver");
		assertTrue(app.shown("IDBStartPractice"));
		assertFalse(app.shown("IDVPlaygroundQuestion"));
		// The power-ups panel shows the coins earned, from each of its entry points.
		for (String entry : new String[] {"IDICharacterLevel", "IDBBuyCoins", "IDBOpenPowerUpsList"}) {
			app.tap(entry);
			assertEquals(entry, "150", app.text("IDLPowerupsTotalCoins"));
			app.tap("IDBClosePowerupsListview");
		}
	}

	@Test
	public void dailyGameSubmitsTheScoreAndMarksThePlayersRank() throws Exception {
		app.startGame("IDBStartDailyGame");
		app.play(15);
		assertTrue(app.shown("IDVGameOverWithRanking"));
		// The ranking rows arrive over HTTP after the panel shows, so the test polls for the first
		// row.
		app.waitUntil("the ranking", () -> app.shown("IDVGameOverWithRanking/IDLPlayer1Name"));

		// The stored best daily rank must be positive and match the main screen label.
		int rank = App.prefs().getInt("IDBestDailyRank", 0);
		assertTrue(rank > 0);
		assertEquals(String.valueOf(rank), app.text("IDLDailyChallengeBestRank"));
		assertOnlyThePlayersRowMarked(rank);
		assertThePlayersStrokedScoreIsFilledAndLaidOutByItsLayout(rank);
	}

	@Test
	public void rankingAfterADailyGameShowsOnlyTheRowsOfTheThemeAnswer() throws Exception {
		// Two other players are posted to the daily board over HTTP first, one with a high score
		// and one with a low one; the "&score=" inside each name becomes its own query parameter.
		for (String player : new String[] {"Ada&score=9000", "Lin&score=40"})
			new URL("http://127.0.0.1/mobile/factivia/scripts/send_data_daily_ranks.php?type_of_score=1&avatar_index=1&storedata=true&username=" + player).openStream().close();
		app.startGame("IDBStartDailyGame");
		app.play(15);
		// Waiting for row 3 means the daily board holds at least three entries, with the posted
		// players among them.
		app.waitUntil("the daily ranking", () -> app.shown("IDVGameOverWithRanking/IDLPlayer3Name"));
		app.tap("IDVGameOverWithRanking/IDBGameOver");

		// Ada and Lin are on the daily board only; rows the theme answer leaves empty stay hidden.
		app.startGame("IDBStartThemeGame");
		app.play(15);
		app.waitUntil("the theme ranking", () -> app.shown("IDVGameOverWithRanking/IDLPlayer1Name"));
		// The two posted players exist on the daily board only, so no shown theme row may end in
		// either name after its "rank. " prefix.
		for (int row = 1; row <= 3; row++)
			if (app.shown("IDVGameOverWithRanking/IDLPlayer" + row + "Name"))
				assertFalse(app.text("IDVGameOverWithRanking/IDLPlayer" + row + "Name").matches(".*\\. (Ada|Lin)"));
		assertOnlyThePlayersRowMarked(App.prefs().getInt("IDBestThemeRank", 0));
	}

	@Test
	public void themeGamePlaysTheThemesQuestionsAndKeepsItsBestRank() {
		// Waits until the theme's name has arrived on the start button, so the game plays that
		// theme.
		app.waitUntil("the theme's name", () -> app.text("IDBStartThemeGame").contains("Space Exploration"));
		app.startGame("IDBStartThemeGame");
		for (int question = 0; question < 15; question++) {
			// Every question's category label must name the theme's category.
			assertEquals("Space", app.main().m_uilQuestionCategory.m_strText);
			app.answer(true);
		}
		app.waitUntil("the ranking", () -> app.shown("IDVGameOverWithRanking/IDLPlayer1Name"));
		int rank = App.prefs().getInt("IDBestThemeRank", 0);
		assertTrue(rank > 0);
		assertEquals(String.valueOf(rank), app.text("IDLThemeChallengeBestRank"));
	}

	@Test
	public void stoppingAGameAsksFirstAndThenReturnsToTheMenu() {
		app.startGame("IDBStartPractice");
		app.idleFor(1600);
		// Stop asks first: No returns to the question and Yes leaves for the menu.
		app.tap("IDBStopGame");
		assertTrue(app.shown("IDVYesNoMessageBox"));
		app.tap("IDBMessageBoxNo");
		assertFalse(app.shown("IDVYesNoMessageBox"));
		assertTrue(app.shown("IDVPlaygroundQuestion"));

		app.tap("IDBStopGame");
		app.tap("IDBMessageBoxYes");
		assertFalse(app.shown("IDVPlaygroundQuestion"));
		assertTrue(app.shown("IDBStartPractice"));
		// A full minute would run past any question timer, and no game-over panel may appear for
		// the stopped game.
		app.idleFor(60000);
		assertFalse(app.shown("IDVGameOver"));
	}

	@Test
	public void stoppingRightAfterAnAnswerLoadsNoFurtherQuestion() {
		app.startGame("IDBStartPractice");
		app.idleFor(1600);
		// Stop is tapped right after an answer, inside the 2100 ms feedback wait that precedes the
		// next question.
		app.tap("IDBAnswer" + app.main().m_strCorrectAnswerLetter);
		app.tap("IDBStopGame");
		app.tap("IDBMessageBoxYes");
		app.idleFor(30000);
		// After 30 s the index still reads 1, so that pending load was cancelled.
		assertEquals("1", app.text("IDLQuestionIndex"));
	}

	@Test
	public void aTimeOutWithAnExtraLifeGoesOnToTheNextQuestion() {
		// The stored coins and power-up 5 in slot 1 set up the extra life, which tapping
		// IDBPowerUP1 uses.
		App.prefs().edit().putInt("IDTotalCoins", 50).putInt("IDSelectedPowerup1", 5).commit();
		app.startGame("IDBStartPractice");
		app.idleFor(1600);
		app.tap("IDBPowerUP1");
		// 25100 ms runs past the question's time limit, the same total as 12500 plus 12600 in the
		// next test.
		app.idleFor(25100);
		assertTrue(app.shown("IDBAnswer" + app.main().m_strCorrectAnswerLetter + "Correct"));
		app.idleFor(2100);
		assertEquals("2", app.text("IDLQuestionIndex"));
	}

	@Test
	public void questionValueFallsWithTheTimerAndTimeOutCountsAsWrong() {
		app.startGame("IDBStartPractice");
		app.idleFor(1600);
		// Read once the answers are enabled; it is the value the timer lowers from.
		int initial = app.main().m_iInitialQuestionValue;
		app.idleFor(12500);
		int half = Integer.parseInt(app.text("IDLQuestionValue"));
		// The floor is initial minus 20% in integer arithmetic: an initial 75 gives 75 - 1500 /
		// 100 = 60, and halfway the value must lie strictly between 60 and 75.
		assertTrue(half < initial && half > initial - initial * 20 / 100);
		app.idleFor(12600);
		// Once the time runs out the value stands at that floor, the correct answer is marked, and
		// the score stays 0.
		assertEquals(String.valueOf(initial - initial * 20 / 100), app.text("IDLQuestionValue"));
		assertTrue(app.shown("IDBAnswer" + app.main().m_strCorrectAnswerLetter + "Correct"));
		assertEquals("0", app.text("IDLMainPlayerValue"));
		// Answers given after the time ran out count for nothing.
		assertFalse(app.view("IDBAnswer" + app.main().m_strCorrectAnswerLetter).isEnabled());
		app.idleFor(2100);
		assertEquals("2", app.text("IDLQuestionIndex"));
	}

	@Test
	public void starsCoinsAndBestScoreFollowTheThresholds() {
		app.startGame("IDBStartPractice");
		// 9 of 15 is 60%: one star and 50 coins, and in this first game the best score equals this
		// game's score.
		app.play(9);
		assertEquals("60%", app.text("IDVGameOver/IDLPercentageScore"));
		assertTrue(app.shown("IDVGameOver/IDICongratulationsStar1"));
		assertFalse(app.shown("IDVGameOver/IDICongratulationsStar2"));
		assertEquals(50, App.prefs().getInt("IDTotalCoins", 0));
		int firstScore = App.prefs().getInt("IDBestScore", 0);
		assertEquals(app.main().m_iMainPlayerValue, firstScore);
		app.tap("IDVGameOver/IDBGameOver");

		app.startGame("IDBStartPractice");
		// 14 of 15 is 93.3%, shown as 93%: three stars, and the coins rise to 200.
		app.play(14);
		assertEquals("93%", app.text("IDVGameOver/IDLPercentageScore"));
		assertTrue(app.shown("IDVGameOver/IDICongratulationsStar3"));
		assertEquals(200, App.prefs().getInt("IDTotalCoins", 0));
		// The questions' values are random, so either game may score more.
		int bestScore = App.prefs().getInt("IDBestScore", 0);
		assertEquals(Math.max(firstScore, app.main().m_iMainPlayerValue), bestScore);
		app.tap("IDVGameOver/IDBGameOver");

		app.startGame("IDBStartPractice");
		// 0 of 15 gives no star and no coins, and the stored and shown best score stay unchanged.
		app.play(0);
		assertFalse(app.shown("IDVGameOver/IDICongratulationsStar1"));
		assertEquals(200, App.prefs().getInt("IDTotalCoins", 0));
		assertEquals(bestScore, App.prefs().getInt("IDBestScore", 0));
		assertEquals("Best Score: " + bestScore, app.text("IDVGameOver/IDLCongratulationsBestScore"));
	}

	@Test
	public void aWorseDailyRankDoesNotReplaceTheBestOne() {
		// A game with all 15 right stores a best daily rank; the later game with none right is
		// expected to rank worse.
		app.startGame("IDBStartDailyGame");
		app.play(15);
		app.waitUntil("the ranking", () -> app.shown("IDVGameOverWithRanking/IDLPlayer1Name"));
		int best = App.prefs().getInt("IDBestDailyRank", 0);
		app.tap("IDVGameOverWithRanking/IDBGameOver");

		app.startGame("IDBStartDailyGame");
		app.play(0);
		app.waitUntil("the ranking", () -> app.shown("IDVGameOverWithRanking/IDLPlayer1Name"));
		// A nonzero best shows the first game stored a rank, so the equality below is not just 0
		// equal to 0.
		assertNotEquals(0, best);
		assertEquals(best, App.prefs().getInt("IDBestDailyRank", 0));
	}

	/** Of the ranking rows shown, the player's row is there and is the only one marked. */
	private void assertOnlyThePlayersRowMarked(int rank) {
		boolean found = false;
		for (int row = 1; row <= 3; row++) {
			TextView name = (TextView) app.view("IDVGameOverWithRanking/IDLPlayer" + row + "Name");
			// A row is the player's when its text is exactly "rank. name" for the stored rank.
			// Each shown row must carry the marking colour exactly when it is the player's, so an
			// unmarked player row and a marked other row both fail.
			boolean players = name.getText().toString().equals(rank + ". Ann");
			if (name.isShown()) {
				assertEquals(name.getText().toString(), players, name.getCurrentTextColor() == 0xffb576de);
				found |= players;
			}
		}
		// The player's row must be among the shown rows.
		assertTrue(found);
	}

	/** The marked row's score is stroked and right-aligned: its text is filled, and the layout alone
	 *  aligns the lines (a right-aligned paint would move each line left of the label). */
	private void assertThePlayersStrokedScoreIsFilledAndLaidOutByItsLayout(int rank) throws Exception {
		for (int row = 1; row <= 3; row++) {
			TextView score = (TextView) app.view("IDVGameOverWithRanking/IDLPlayer" + row + "Score");
			// Only the player's row is checked.
			if (!app.text("IDVGameOverWithRanking/IDLPlayer" + row + "Name").equals(rank + ". Ann"))
				continue;
			// Drawing the label once into a bitmap of its own size runs its draw code before the
			// paints are read.
			score.draw(new Canvas(Bitmap.createBitmap(score.getWidth(), score.getHeight(), Bitmap.Config.ARGB_8888)));
			Paint[] paints = new Paint[2];
			for (int i = 0; i < 2; i++) {
				// Both paints are private fields of the label's class and are read by reflection;
				// each must be left-aligned.
				Field field = score.getClass().getDeclaredField(i == 0 ? "mPaint_text" : "mPaint_stroke");
				field.setAccessible(true);
				paints[i] = (Paint) field.get(score);
				assertEquals(Paint.Align.LEFT, paints[i].getTextAlign());
			}
			// The text paint must fill, so the stroked score's text is solid.
			assertEquals(Paint.Style.FILL, paints[0].getStyle());
		}
	}
}
