package com.studio.earo.factivia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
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

		// A picture too, where native graphics are available (-Drobolectric.graphicsMode=NATIVE).
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			View root = app.activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: target/screen.png");
		}
	}
}
