package com.studio.earo.factivia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUITableViewCell;
import net.renveno.android.widgets.WUITextField;
import net.renveno.android.widgets.WUIView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: starts the app as Android would and drives it as a user does. */
final class App {

	final MainActivity activity;

	private App(MainActivity activity) {
		this.activity = activity;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.studio.earo.factivia", Context.MODE_PRIVATE);
	}

	/** Launches MainActivity and runs its looper past the delayed start. */
	static App start() {
		awaitServer();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		App app = new App(Robolectric.buildActivity(MainActivity.class).setup().get());
		app.idleFor(400);
		return app;
	}

	/** The game server's stand-in is started by the build beside the tests. */
	static void awaitServer() {
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 80)) {
				return;
			} catch (java.io.IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Starts with a stored player, so the main screen shows without the welcome box. */
	static App startAs(String playerName) {
		prefs().edit().putString("IDPlayerName", playerName).commit();
		return start();
	}

	/** Scrolls the main menu to a row, as a user does to reach the lower rows. */
	void scrollMenuTo(int row) {
		ListView menu = ((WUITableView) widget("IDTVMainScreenMenu")).getTableListView();
		menu.setSelection(row < 0 ? menu.getCount() - 1 : row);
		idle();
	}

	WUIViewMainController main() {
		return activity.m_uivMainView;
	}

	@SuppressWarnings("unchecked")
	<T extends IWidget> T widget(String id) {
		return (T) activity.m_imInterfaceMaker.getWidget(id);
	}

	static View viewOf(IWidget w) {
		if (w instanceof WUIButton) return ((WUIButton) w).getButton();
		if (w instanceof WUIImage) return ((WUIImage) w).getView();
		if (w instanceof WUILabel) return ((WUILabel) w).getLabel();
		if (w instanceof WUITextField) return ((WUITextField) w).getLabel();
		if (w instanceof WUITableViewCell) return ((WUITableViewCell) w).getCellView();
		return ((WUIView) w).getView();
	}

	/** A widget by id, or by "panel/id" for an id that several panels hold. */
	View view(String id) {
		String[] path = id.split("/");
		IWidget w = widget(path[0]);
		for (int i = 1; i < path.length; i++)
			w = w.getChildWidget(path[i]);
		return viewOf(w);
	}

	boolean shown(String id) {
		return view(id).isShown();
	}

	String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** A user's tap on a widget: it has to be on screen and enabled. */
	void tap(String id) {
		View v = view(id);
		assertTrue(id + " is not on screen", v.isShown() && v.isEnabled());
		v.performClick();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the app on while background downloads finish, until the condition holds. */
	void waitUntil(String what, BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			idleFor(100);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Taps a game's start button and waits for its questions and countdown. */
	void startGame(String button) {
		tap(button);
		waitUntil("the first question", () -> shown("IDVPlaygroundQuestion"));
	}

	/** Answers the shown question, once its answers are enabled, rightly or wrongly. */
	void answer(boolean right) {
		idleFor(1600);
		String correct = main().m_strCorrectAnswerLetter;
		tap("IDBAnswer" + (right ? correct : (correct.equals("A") ? "B" : "A")));
		idleFor(2100);
	}

	/** Plays a started 15-question game through, the first rightAnswers answers right. */
	void play(int rightAnswers) {
		for (int question = 0; question < 15; question++)
			answer(question < rightAnswers);
	}

	/** The visible labels and buttons, one a line, as a person reads the screen. */
	String screenText() {
		StringBuilder sb = new StringBuilder();
		dump(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb) {
		if (!v.isShown() || v.getAlpha() == 0) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(v instanceof android.widget.Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), sb);
	}
}
