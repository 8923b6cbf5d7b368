/*
 * Runs a local HttpServer with four endpoints and checks that CHTTPClient and CHTTPAsyncClient
 * behave alike. A reply with no body gives null while its status is still kept, and a POST without
 * credentials delivers its form fields. Byte downloads send credentials and return an empty array
 * when the timeout passes. startServer runs before each test and stopServer after it, so every
 * test gets a fresh port and an empty m_posted.
 */
package net.renveno.android.httphandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CHTTPClientsTest {

	HttpServer m_server;
	String m_strURL;
	/**
	 * Holds each POST body in arrival order; the test reads it after both posts return.
	 */
	final List<String> m_posted = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets each request run on its own thread, so a 3 s /slow handler does not
		// hold up the others.
		m_server.setExecutor(Executors.newCachedThreadPool());
		// A length of -1 sends the 204 with no body at all.
		m_server.createContext("/empty", ex -> ex.sendResponseHeaders(204, -1));
		m_server.createContext("/post", ex -> {
			m_posted.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			ex.sendResponseHeaders(204, -1);
		});
		// Answers only to user "u" with password "p".
		m_server.createContext("/auth", ex -> {
			boolean bAuthorized = "Basic dTpw".equals(ex.getRequestHeaders().getFirst("Authorization"));
			ex.sendResponseHeaders(bAuthorized ? 200 : 401, 2);
			try (OutputStream os = ex.getResponseBody()) { os.write(bAuthorized ? "ok".getBytes() : "no".getBytes()); }
		});
		m_server.createContext("/slow", ex -> {
			try { Thread.sleep(3000); } catch (InterruptedException e) { }
			ex.sendResponseHeaders(200, 4);
			try (OutputStream os = ex.getResponseBody()) { os.write("late".getBytes()); }
		});
		m_server.start();
		// The base URL has no trailing slash; each endpoint path is appended to it.
		m_strURL = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		m_server.stop(0);
	}

	@Test
	public void getOfAnAnswerWithoutBodyGivesNullAndItsStatus() {
		CHTTPClient client = new CHTTPClient();
		// Null user and password send no credentials, and 2000 ms is the timeout.
		assertNull(client.sendGetHttpResponse(null, null, 2000, m_strURL + "/empty"));
		assertEquals(204, client.getStatusCode());
		CHTTPAsyncClient asyncClient = new CHTTPAsyncClient();
		assertNull(asyncClient.sendGetHttpResponse(null, null, 2000, m_strURL + "/empty"));
		assertEquals(204, asyncClient.getStatusCode());
	}

	@Test
	public void postWithoutCredentialsIsSent() {
		List<NameValuePair> fields = Arrays.<NameValuePair>asList(new BasicNameValuePair("score", "12"));
		assertTrue(new CHTTPClient().sendPOSTRequest(fields, m_strURL + "/post", null, null, 2000));
		assertTrue(new CHTTPAsyncClient().sendPOSTRequest(fields, m_strURL + "/post", null, null, 2000));
		// Both clients encode the single field as "score=12", and the order follows the calls
		// since each post returns before the next starts.
		assertEquals(Arrays.asList("score=12", "score=12"), m_posted);
	}

	@Test
	public void byteDownloadSendsCredentialsAndKeepsToTheTimeout() {
		// With user "u" and password "p" the server answers 200 with "ok"; any other header gets
		// "no".
		assertEquals("ok", new String(new CHTTPClient().sendGetHttpByteResponse("u", "p", 2000, m_strURL + "/auth")));
		assertEquals("ok", new String(new CHTTPAsyncClient().sendGetHttpByteResponse("u", "p", 2000, m_strURL + "/auth")));
		// The server answers after 3 s; a 300 ms timeout gives up with nothing read.
		assertEquals(0, new CHTTPClient().sendGetHttpByteResponse(null, null, 300, m_strURL + "/slow").length);
		assertEquals(0, new CHTTPAsyncClient().sendGetHttpByteResponse(null, null, 300, m_strURL + "/slow").length);
	}
}
