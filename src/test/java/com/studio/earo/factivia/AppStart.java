package com.studio.earo.factivia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric as the Android host (README: "Start the app"): launches
 * MainActivity, runs it past the delayed start and writes out what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		App app = App.start();
		app.waitUntil("the theme's name from the server", () -> app.text("IDBStartThemeGame").contains(":"));
		String screen = app.screenText();
		Files.write(new File("target/screen.txt").toPath(), screen.getBytes(StandardCharsets.UTF_8));
		System.out.println("---- screen ----\n" + screen + "----------------");
	}
}
