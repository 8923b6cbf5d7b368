/*
 * Checks in a Robolectric run what the main screen shows once App.start() returns. With a player
 * already stored in preferences, the welcome box stays hidden and the labels show the stored name,
 * coins and best ranks. With no stored name, the welcome box appears, and its start button shows
 * only while the name field holds text. Preferences are written before start, so the screen finds
 * them when it is built.
 */
package com.studio.earo.factivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startShowsTheStoredPlayerOnTheMainScreen() {
		// commit() writes at once, so the values are stored before App.start() reads them.
		App.prefs().edit().putString("IDPlayerName", "Ann").putInt("IDTotalCoins", 1234)
				.putInt("IDBestDailyRank", 3).putInt("IDBestThemeRank", 7).commit();

		App app = App.start();

		// Once start returns, the splash screen view can no longer be found in the activity.
		assertNull(app.activity.findViewById(R.id.splashscreen));
		assertFalse(app.shown("IDVWelcome"));
		assertEquals("Ann", app.text("IDLPlayerName"));
		assertEquals("1234", app.text("IDLTotalCoins"));
		assertEquals("3", app.text("IDLDailyChallengeBestRank"));
		assertEquals("7", app.text("IDLThemeChallengeBestRank"));
		assertTrue(app.shown("IDICharacterLevel"));
		for (String button : new String[] {"IDBStartPractice", "IDBStartDailyGame", "IDBStartThemeGame", "IDBStartAdventure"})
			assertTrue(button, app.shown(button));
		// The theme's name reaches the button later than the other labels, so the test polls it
		// with waitUntil rather than asserting at once.
		app.waitUntil("the theme's name", () -> app.text("IDBStartThemeGame").contains("Space Exploration"));
	}

	@Test
	public void welcomeBoxAsksForTheNameOnFirstStart() {
		App app = App.start();

		assertTrue(app.shown("IDVWelcome"));
		assertFalse(app.shown("IDBWelcomeStart"));
		app.tap("IDIBoyCharacter");
		// The default of 1 passed to getInt makes this fail if tapping the boy character stored
		// nothing.
		assertEquals(101, App.prefs().getInt("IDCurrentPlayerAvatar", 1));

		((net.renveno.android.widgets.WUITextField) app.widget("IDTFPlayerName")).getLabel().setText("Bob");
		// Setting text straight on the field's label toggles the start button, so the button
		// follows each text change.
		assertTrue(app.shown("IDBWelcomeStart"));
		((net.renveno.android.widgets.WUITextField) app.widget("IDTFPlayerName")).getLabel().setText("");
		assertFalse(app.shown("IDBWelcomeStart"));
		((net.renveno.android.widgets.WUITextField) app.widget("IDTFPlayerName")).getLabel().setText("Bob");
		app.tap("IDBWelcomeStart");

		assertFalse(app.shown("IDVWelcome"));
		// Tapping start stores the typed name and also shows it on the main screen label.
		assertEquals("Bob", App.prefs().getString("IDPlayerName", ""));
		assertEquals("Bob", app.text("IDLPlayerName"));
	}
}
