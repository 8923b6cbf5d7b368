/*
 * Drives the power-up panel from the main screen and checks both preferences and shown labels. It
 * covers which tab each entry point opens, buying and selecting power-ups and avatars with coins,
 * and shop purchases. Those purchases add coins or remove ads only after a paid result reaches the
 * activity's purchase listener. It also checks the effect of each of the twelve power-up kinds in
 * a game, and that too few coins or full slots refuse the action. Each test seeds preferences
 * first and then calls startWith, because the app reads them when it starts.
 */
package com.studio.earo.factivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUITableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PowerUpsShopTest {

	/**
	 * TABLES and TABS match by index: tab 0 is power-ups, 1 is avatars and 2 is the shop.
	 */
	private static final String[] TABLES = {"IDTVPowerups", "IDTVAvatars", "IDTVShop"};
	private static final String[] TABS = {"IDBPowerUpSwitch1", "IDBPowerUpSwitch2", "IDBSwithToShop"};

	/**
	 * Set by startWith in each test and read by the helpers below.
	 */
	App app;

	@Test
	public void panelOpensOnTheRightTabFromEachEntryPointAndItsTabsSwitch() {
		app = startWith(0);
		// Each pair is an entry control and the tab the panel must open on. The character image
		// opens avatars (1), and both coin and power-up buttons open tab 2.
		String[][] entries = {{"IDICharacterLevel", "1"}, {"IDBBuyCoins", "2"}, {"IDBOpenPowerUpsList", "2"}};
		for (String[] entry : entries) {
			assertFalse(app.shown("IDVPowerUpsList"));
			app.tap(entry[0]);
			assertTrue(app.shown("IDVPowerUpsList"));
			assertTab(Integer.parseInt(entry[1]));
			// Closing after each entry lets the next loop step check that the panel starts hidden.
			app.tap("IDBClosePowerupsListview");
		}
		app.tap("IDBOpenPowerUpsList");
		// The order 1, 2, 0 leaves and re-enters the starting tab, so every tab is both selected
		// and cleared.
		for (int tab : new int[] {1, 2, 0}) {
			app.tap(TABS[tab]);
			assertTab(tab);
		}
	}

	@Test
	public void powerUpIsBoughtWithCoinsAndSelectedIntoAtMostThreeSlots() {
		// Power-ups 1, 3 and 4 are marked bought, so only 2 is left to buy.
		App.prefs().edit().putBoolean("IDPowerupIsBought1", true).putBoolean("IDPowerupIsBought3", true)
				.putBoolean("IDPowerupIsBought4", true).commit();
		// Starting with 150 coins and ending at 0 shows that power-up 2 costs exactly 150.
		app = startWith(150);
		app.tap("IDBOpenPowerUpsList");
		app.tap("IDBPowerUpSwitch1");

		// A power-up that is not bought has a disabled list item, so it cannot be selected before
		// it is bought.
		assertFalse(app.view("IDPowerup2/IDBPouwerupListItem").isEnabled());
		app.tap("IDPowerup2/IDBBuyPowerup");
		assertCoins(0);
		assertTrue(App.prefs().getBoolean("IDPowerupIsBought2", false));
		assertFalse(app.shown("IDPowerup2/IDBBuyPowerup"));

		// Selecting 1, 2 and 3 fills the slots in order. Tapping 2 again empties its slot to -1,
		// and 4 then takes that freed middle slot instead of being refused.
		for (int powerup = 1; powerup <= 3; powerup++)
			app.tap("IDPowerup" + powerup + "/IDBPouwerupListItem");
		assertSlots(1, 2, 3);
		app.tap("IDPowerup2/IDBPouwerupListItem");
		assertSlots(1, -1, 3);
		assertFalse(app.shown("IDPowerup2/IDIPowerupIsSelected"));
		app.tap("IDPowerup4/IDBPouwerupListItem");
		assertSlots(1, 4, 3);
		for (int powerup = 1; powerup <= 4; powerup++)
			assertEquals(powerup != 2, app.shown("IDPowerup" + powerup + "/IDIPowerupIsSelected"));
	}

	@Test
	public void avatarIsBoughtWithCoinsSelectedAndShownOnTheMainScreen() {
		// 500 coins down to 0 shows that the second avatar costs 500.
		app = startWith(500);
		app.tap("IDICharacterLevel");
		String avatar2 = "IDTVAvatars/IDVAvatar2/";

		// Tapping an avatar that is not bought does not select it, so the current avatar stays 1.
		app.tap(avatar2 + "IDIAvatarListItem");
		assertEquals(1, App.prefs().getInt("IDCurrentPlayerAvatar", 1));
		app.tap(avatar2 + "IDBBuyAvatar");
		assertCoins(0);
		assertTrue(App.prefs().getBoolean("IDAvatarIsBought2", false));
		assertFalse(app.shown(avatar2 + "IDBBuyAvatar"));
		// Buying alone does not change the main screen: its image is still a different Bitmap
		// object.
		assertNotSame(bitmap(avatar2 + "IDIAvatarListItem"), bitmap("IDICharacterLevel"));

		app.tap(avatar2 + "IDIAvatarListItem");
		assertEquals(2, App.prefs().getInt("IDCurrentPlayerAvatar", 1));
		assertTrue(app.shown(avatar2 + "IDIAvatarIsSelected"));
		assertFalse(app.shown("IDTVAvatars/IDVAvatar1/IDIAvatarIsSelected"));
		app.tap("IDBClosePowerupsListview");
		assertTrue(app.shown("IDICharacterLevel"));
		// After selecting and closing, the main screen shows the very same Bitmap object as the
		// avatar's list item.
		assertSame(bitmap(avatar2 + "IDIAvatarListItem"), bitmap("IDICharacterLevel"));
	}

	@Test
	public void shopPurchasesFailThroughTheStandInAndPaidOnesAddCoinsOrRemoveAds() {
		app = startWith(100);
		app.tap("IDBBuyCoins");
		// Each row holds the shop button, the SKU its purchase logs, and the coins a paid result
		// adds.
		String[][] packs = {{"IDBShopBuy2000Coins", MainActivity.SKU_BUY_TYPE_1_COINS, "2000"},
				{"IDBShopBuy5000Coins", MainActivity.SKU_BUY_TYPE_2_COINS, "5000"},
				{"IDBShopBuy10000Coins", MainActivity.SKU_BUY_TYPE_3_COINS, "10000"}};
		int coins = 100;
		for (String[] pack : packs) {
			// Only pay adds coins, so the total goes 100, 2100, 7100, 17100 through the loop.
			buyUnpaid(pack[0], pack[1]);
			assertCoins(coins);
			pay(pack[1]);
			coins += Integer.parseInt(pack[2]);
			assertCoins(coins);
		}

		buyUnpaid("IDBShopDisableAds", MainActivity.SKU_DISABLE_ADS);
		assertFalse(App.prefs().getBoolean("IDAPPIsPurchased", false));
		// The disable-ads row sits low in the main menu, hence the scroll in menuRowShown.
		assertTrue(menuRowShown("IDTVCDisableAds"));
		pay(MainActivity.SKU_DISABLE_ADS);
		assertTrue(App.prefs().getBoolean("IDAPPIsPurchased", false));
		assertFalse(menuRowShown("IDTVCDisableAds"));

		app.tap("IDBClosePowerupsListview");
		// Clearing the logs means only a practice game played after the ads purchase counts, and
		// that game must log nothing under InterstitialAd.
		ShadowLog.clear();
		app.startGame("IDBStartPractice");
		app.idleFor(1600);
		app.tap("IDBStopGame");
		app.tap("IDBMessageBoxYes");
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
	}

	@Test
	public void eachPowerUpKindDoesItsJobInAGameForFiftyCoins() {
		// Twelve kinds at 50 coins each: the 600 coins are all spent over four games.
		int coins = 12 * 50;
		app = startWith(coins);
		WUIViewMainController main = app.main();
		for (int game = 0; game < 4; game++) {
			// Game g fills the slots with kinds 3g+1 to 3g+3, for example kinds 7, 8 and 9 in game
			// 2.
			App.prefs().edit().putInt("IDSelectedPowerup1", 3 * game + 1).putInt("IDSelectedPowerup2", 3 * game + 2)
					.putInt("IDSelectedPowerup3", 3 * game + 3).commit();
			app.startGame("IDBStartPractice");
			// Lets 1600 ms of scheduled work run before the power-up buttons are checked.
			app.idleFor(1600);
			for (int slot = 1; slot <= 3; slot++) {
				int kind = 3 * game + slot;
				String button = "IDBPowerUP" + slot;
				assertTrue(button, app.shown(button));
				// Each slot button wears the same bitmap object as the list item of the kind
				// placed in it.
				assertSame(button, background("IDPowerup" + kind + "/IDBPouwerupListItem"), background(button));
				// Kind 3 is tapped only after 10 s of play. Its check is that the shown question
				// value still equals the value read before the tap.
				if (kind == 3)
					app.idleFor(10000);
				// Read before the tap so each case compares against them; for kind 1, a value of
				// 100 must become (int)(100 * 1.5f) = 150.
				int value = main.m_iInitialQuestionValue;
				int questions = main.m_iGameNumberOfQuestions;
				app.tap(button);
				coins -= 50;
				assertEquals(String.valueOf(coins), app.text("IDLTotalCoins"));
				// Each slot button can be used once per game.
				assertFalse(button, app.view(button).isEnabled());
				switch (kind) {
					case 1: assertEquals((int) (value * 1.5f), main.m_iInitialQuestionValue); break;
					case 2: assertHiddenWrongAnswers(1); break;
					case 3: assertEquals(String.valueOf(value), app.text("IDLQuestionValue")); break;
					case 4: assertEquals(value * 2, main.m_iInitialQuestionValue); break;
					case 5: assertEquals(1, main.m_iExtraLifes); break;
					case 6: assertEquals(questions + 1, main.m_iGameNumberOfQuestions); break;
					case 7: assertHiddenWrongAnswers(2); break;
					case 8: assertTrue(main.m_b500Bonus); break;
					case 9: assertEquals(2, main.m_iExtraLifes); break;
					case 10: assertTrue(main.m_b1000Bonus); break;
					case 11: assertEquals(1000, main.m_iInitialQuestionValue); break;
					case 12:
						assertEquals(questions + 1, main.m_iGameNumberOfQuestions);
						assertEquals(questions + 1, main.m_iGameBonusQuestionDoubleValue);
						break;
				}
			}
			// Stopping and confirming ends the game, so the next loop starts again from the main
			// screen.
			app.tap("IDBStopGame");
			app.tap("IDBMessageBoxYes");
		}
	}

	@Test
	public void notEnoughCoinsAndFullSlotsAreRefused() {
		// All three slots are full with 1, 2 and 3, and 4 is bought but not selected.
		App.prefs().edit().putBoolean("IDPowerupIsBought1", true).putBoolean("IDPowerupIsBought2", true)
				.putBoolean("IDPowerupIsBought3", true).putBoolean("IDPowerupIsBought4", true)
				.putInt("IDSelectedPowerup1", 1).putInt("IDSelectedPowerup2", 2).putInt("IDSelectedPowerup3", 3).commit();
		// 49 coins is one below the 50 that each in-game use costs in the test above.
		app = startWith(49);
		app.tap("IDBOpenPowerUpsList");
		app.tap("IDBPowerUpSwitch1");
		app.tap("IDPowerup5/IDBBuyPowerup");
		assertFalse(App.prefs().getBoolean("IDPowerupIsBought5", false));
		assertTrue(app.shown("IDPowerup5/IDBBuyPowerup"));
		// With all slots full, tapping a bought power-up leaves the slots unchanged.
		app.tap("IDPowerup4/IDBPouwerupListItem");
		assertSlots(1, 2, 3);
		assertFalse(app.shown("IDPowerup4/IDIPowerupIsSelected"));
		app.tap("IDBPowerUpSwitch2");
		app.tap("IDTVAvatars/IDVAvatar2/IDBBuyAvatar");
		assertFalse(App.prefs().getBoolean("IDAvatarIsBought2", false));
		assertCoins(49);
		app.tap("IDBClosePowerupsListview");

		app.startGame("IDBStartPractice");
		app.idleFor(1600);
		int value = app.main().m_iInitialQuestionValue;
		// With 49 coins the tap has no effect: the value is unchanged, the button stays enabled
		// and no coins are taken.
		app.tap("IDBPowerUP1");
		assertEquals(value, app.main().m_iInitialQuestionValue);
		assertTrue(app.view("IDBPowerUP1").isEnabled());
		assertEquals(49, App.prefs().getInt("IDTotalCoins", 0));
	}

	/**
	 * Coins must be stored before the app starts, because the screens read them at start.
	 */
	private static App startWith(int coins) {
		App.prefs().edit().putInt("IDTotalCoins", coins).commit();
		return App.startAs("Ann");
	}

	/**
	 * For the given tab, only its table is shown and only its button has no colour filter; the
	 * other tab buttons are tinted.
	 */
	private void assertTab(int tab) {
		for (int i = 0; i < 3; i++) {
			assertEquals(TABLES[i], i == tab, ((WUITableView) app.widget(TABLES[i])).getTable().isShown());
			Button button = ((WUIButton) app.widget(TABS[i])).getButton();
			assertEquals(TABS[i] + " coloured", i == tab, button.getBackground().getColorFilter() == null);
		}
	}

	/** Scrolls the main menu to its end to see a lower row, and back. */
	private boolean menuRowShown(String cell) {
		// -1 scrolls to the menu's end; scrolling back to 0 leaves the menu as the other checks
		// expect.
		app.scrollMenuTo(-1);
		boolean shown = app.shown(cell);
		app.scrollMenuTo(0);
		return shown;
	}

	/**
	 * The same amount must appear in preferences, the main label and the panel label; the default
	 * of -1 makes a missing key fail.
	 */
	private void assertCoins(int coins) {
		assertEquals(coins, App.prefs().getInt("IDTotalCoins", -1));
		assertEquals(String.valueOf(coins), app.text("IDLTotalCoins"));
		assertEquals(String.valueOf(coins), app.text("IDLPowerupsTotalCoins"));
	}

	/**
	 * Slots are keys 1 to 3 in preferences, and -1 stands for an empty slot or a missing key.
	 */
	private void assertSlots(int... powerups) {
		for (int slot = 1; slot <= 3; slot++)
			assertEquals("slot " + slot, powerups[slot - 1], App.prefs().getInt("IDSelectedPowerup" + slot, -1));
	}

	/** The shop's button starts the purchase of its item, which the billing stand-in refuses. */
	private void buyUnpaid(String button, String sku) {
		// Clearing first means only the logs written by this tap are searched.
		ShadowLog.clear();
		app.tap(button);
		boolean refused = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IabHelper"))
			refused |= item.msg.contains(sku) && item.msg.contains("refused");
		assertTrue(button + " did not start the purchase of " + sku, refused);
	}

	/** A paid result, made here in the test: the stand-in never pays. */
	private void pay(String sku) {
		// Calls the activity's listener directly with response code 0 and a purchase of the SKU,
		// then idles so the resulting updates run before the checks.
		app.activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid in the test"), new Purchase(sku));
		app.idle();
	}

	private void assertHiddenWrongAnswers(int count) {
		// Idles so pending work ends before the answer buttons' alphas are read.
		app.idle();
		int hidden = 0;
		for (String letter : new String[] {"A", "B", "C", "D"}) {
			// An answer counts as hidden only when its alpha is exactly 0, and the correct letter
			// must never be among the hidden ones.
			if (app.view("IDBAnswer" + letter).getAlpha() == 0) {
				assertFalse("the right answer is hidden", letter.equals(app.main().m_strCorrectAnswerLetter));
				hidden++;
			}
		}
		assertEquals(count, hidden);
	}

	/**
	 * The casts assume an ImageView holding a BitmapDrawable; anything else throws
	 * ClassCastException and fails the test.
	 */
	private Bitmap bitmap(String image) {
		return ((BitmapDrawable) ((ImageView) app.view(image)).getDrawable()).getBitmap();
	}

	private Bitmap background(String button) {
		return ((BitmapDrawable) app.view(button).getBackground()).getBitmap();
	}
}
