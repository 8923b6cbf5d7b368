/*
 * Tests CToolbox's download and unzip helpers under Robolectric against an HttpServer that runs on
 * a loopback port for each test. "/open/" answers every request with the four bytes "data".
 * "/protected/" uses the same handler behind HTTP Basic authentication that accepts only user
 * "user" with password "secret". The tests check the returned error codes, and that a download
 * lands where the matching exists-check looks for it.
 */
package net.renveno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CToolboxTest {

	HttpServer server;
	String url;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; url is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpContext open = server.createContext("/open/", exchange -> {
			byte[] body = "data".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Reuses the open handler, so once the credentials pass, a protected download gets the
		// same body.
		server.createContext("/protected/", open.getHandler()).setAuthenticator(new BasicAuthenticator("files") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals("user") && password.equals("secret");
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, so the next test can bind a new one.
		server.stop(0);
	}

	@Test
	public void aDownloadIsCachedAndAFailedOneIsNot() throws Exception {
		assertEquals(CToolbox.ERROR_NONE, CToolbox.downloadHTTPFileToLocalApplication(context, url + "/open/a", null, null));
		assertTrue(CToolbox.fileExistsOnLocalApplication(context, url + "/open/a"));
		// The cached file sits in the app's private files under the decimal hashCode of the full
		// URL, so its name is Integer.toString(url.hashCode()).
		assertEquals("data", new String(Files.readAllBytes(context.getFileStreamPath(Integer.toString((url + "/open/a").hashCode())).toPath()), "UTF-8"));

		// "http//" lacks the colon, so the download fails, and the check after it shows that a
		// failed download leaves no cached file.
		assertEquals(CToolbox.ERROR_DOWNLOADING, CToolbox.downloadHTTPFileToLocalApplication(context, "http//127.0.0.1/a", null, null));
		assertFalse(CToolbox.fileExistsOnLocalApplication(context, "http//127.0.0.1/a"));
	}

	@Test
	public void protectedDownloadsUseTheGivenCredentials() throws Exception {
		assertEquals(CToolbox.ERROR_NONE, CToolbox.downloadHTTPFileToLocalApplication(context, url + "/protected/b", "user", "secret"));
		// The SD-card download takes a folder and a file name, and fileExistsOnSDCard is asked
		// about that same pair.
		assertEquals(CToolbox.ERROR_NONE, CToolbox.downloadHTTPFileToSDCard(url + "/protected/c", "user", "secret", "/dl", "c.bin"));
		assertTrue(CToolbox.fileExistsOnSDCard("/dl", "c.bin"));
	}

	@Test
	public void unzipReportsAMissingFolder() {
		// Confirms that external storage is writable, so the error below comes from the missing
		// folder and not from the storage.
		assertTrue(Environment.getExternalStorageDirectory().canWrite());
		assertEquals(CToolbox.ERROR_PATH_NOT_AVAILABLE, CToolbox.unzipFile("a.zip", "/missing"));
	}
}
