/*
 * Serves "<root/>" from a local HttpServer on a free port. It checks that
 * CContentManager.updateContent fetches that body from the configured content URL and writes it to
 * the activity's private file "content.xml". The server is stopped in finally, so the port is
 * freed even when an assertion fails.
 */
package net.renveno.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import net.renveno.android.httphandling.CHTTPRequestSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CContentManagerTest {

	@Test
	public void updatedContentIsSavedForTheAppAlone() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<root/>".getBytes("UTF-8");
			// The exact length is sent, so the client knows where the body ends.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			CHTTPRequestSettings settings = new CHTTPRequestSettings();
			settings.setOption(CHTTPRequestSettings.CONTENT_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			settings.setOption(CHTTPRequestSettings.APP_ID, "app");
			settings.setOption(CHTTPRequestSettings.REQUEST_TIMEOUT, 5000);

			assertTrue(new CContentManager(activity, activity, "content.xml", settings, "none").updateContent(false));
			// getFileStreamPath points into the app's private files directory, where the manager
			// must have saved the content.
			File file = activity.getFileStreamPath("content.xml");
			// trim lets surrounding whitespace added on save pass.
			assertEquals("<root/>", new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());
		} finally {
			server.stop(0);
		}
	}
}
