/*
 * Drives the login flow end to end against a running host. A single-thread executor plays the PC
 * browser and posts to login2, while the test thread pumps the phone's UI until AcceptActivity
 * appears and then taps accept or reject. The tests check the login2 reply, which screen
 * MainActivity shows, what the welcome page serves for the session cookie, and how the WebSocket
 * control link on port 1234 closes from either side or passes to a newer page.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Log in by confirming on the phone, and the control link on ws://host:1234/. */
@RunWith(RobolectricTestRunner.class)
public class BrowserLoginJobsTest {
	/**
	 * Stands in for the PC browser. The login post blocks until the phone answers, so it has to
	 * run off the thread that pumps the UI.
	 */
	private final ExecutorService pc = Executors.newSingleThreadExecutor();
	private Host host;

	@Before
	public void start() {
		host = new Host(false);
		host.launch();
	}

	@After
	public void stop() {
		pc.shutdownNow();
		host.close();
	}

	private String page(String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + MydroidApp.getSettings().getHttpPort() + "/").openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Loads the login page and posts its session id to login2 from the PC's thread; pumps until the phone asks. */
	private Future<String> login(String[] id) throws Exception {
		String page = page(null);
		// The session id sits in the page's script between _session=' and ';var _lang; 10 is the
		// length of _session=' .
		id[0] = page.substring(page.indexOf("_session='") + 10, page.indexOf("';var _lang"));
		Future<String> reply = pc.submit((Callable<String>) () -> ExplorerJobsTest.post("/webapps/login2", "{\"sessionid\":\"" + id[0] + "\"}", null));
		// Waits at most 500 pumps of 10 ms each, about 5 seconds, for the phone to ask.
		for (int i = 0; i < 500 && !(host.top() instanceof AcceptActivity); i++) {
			host.pump();
			Thread.sleep(10);
		}
		assertTrue(host.top() instanceof AcceptActivity);
		return reply;
	}

	/** Pumps until MainActivity is on top and shows the connected screen (Disconnect) or the sharing screen. */
	private boolean screen(boolean connected) throws Exception {
		int want = connected ? View.VISIBLE : View.GONE;
		// Both conditions must hold: MainActivity on top, and the disconnect view visible when
		// connected or gone on the sharing screen.
		for (int i = 0; i < 500 && !(host.top() instanceof MainActivity && host.find("disconnect").getVisibility() == want); i++) {
			Thread.sleep(20);
			host.pump();
		}
		return host.top() instanceof MainActivity && host.find("disconnect").getVisibility() == want;
	}

	@Test
	public void acceptGivesSuccessXplorerAndTheConnectedScreen() throws Exception {
		String[] id = new String[1];
		Future<String> reply = login(id);
		host.tap("btn_accept");
		assertEquals("{\"status\":\"success\"}", reply.get(10, TimeUnit.SECONDS));
		assertTrue(screen(true));
		assertTrue(page("SessionID=" + id[0]).contains("initial.js"));
		// the session id grants file access: the system log never shows it
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(id[0]));
		}
	}

	@Test
	public void rejectAndNoTapFail() throws Exception {
		String[] id = new String[1];
		Future<String> reply = login(id);
		host.tap("btn_dis");
		assertEquals("{\"status\":\"fail\"}", reply.get(10, TimeUnit.SECONDS));
		reply = login(id);
		((AcceptActivity) host.top()).countdown = 1; // the real CountdownTask thread, 1 s instead of 25 s
		assertEquals("{\"status\":\"fail\"}", reply.get(10, TimeUnit.SECONDS));
		assertTrue(screen(false));
		// Without an accepted login, the welcome page still offers the login form that posts to
		// login2.
		assertTrue(page("SessionID=" + id[0]).contains("/webapps/login2"));
	}

	@Test
	public void controlLinkClosesThePageOnDisconnectAndThePhoneOnPageClose() throws Exception {
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		String[] id = new String[1];
		// Runs two rounds so that a second login after a disconnect is also covered. Round 0
		// disconnects from the phone and expects CLOSE, and round 1 closes from the page and
		// expects the sharing screen.
		for (int round = 0; round < 2; round++) {
			Future<String> reply = login(id);
			host.tap("btn_accept");
			reply.get(10, TimeUnit.SECONDS);
			assertTrue(screen(true));
			WebSocketClient ws = new WebSocketClient(new URI("ws://localhost:1234/")) {
				public void onOpen(ServerHandshake h) {
				}

				public void onMessage(String m) {
					got.add(m);
				}

				public void onClose(int code, String reason, boolean remote) {
					got.add("closed");
				}

				public void onError(Exception e) {
				}
			};
			// Connects from the PC's thread and fails if the handshake does not complete within 10
			// seconds.
			assertTrue(pc.submit(ws::connectBlocking).get(10, TimeUnit.SECONDS));
			if (round == 0) {
				host.tap("disconnect");
				assertEquals("CLOSE", got.poll(5, TimeUnit.SECONDS));
				assertTrue(page("SessionID=" + id[0]).contains("/webapps/login2"));
			} else {
				ws.closeBlocking();
				assertTrue(screen(false));
			}
			// Either way, the client must then see its socket closed.
			assertEquals("closed", got.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void aNewerPageTakesTheControlLinkAndThePhoneStaysConnected() throws Exception {
		Future<String> reply = login(new String[1]);
		host.tap("btn_accept");
		reply.get(10, TimeUnit.SECONDS);
		assertTrue(screen(true));
		WebSocketClient[] pages = new WebSocketClient[2];
		for (int i = 0; i < 2; i++) {
			pages[i] = new WebSocketClient(new URI("ws://localhost:1234/")) {
				public void onOpen(ServerHandshake h) {
				}

				public void onMessage(String m) {
				}

				public void onClose(int code, String reason, boolean remote) {
				}

				public void onError(Exception e) {
				}
			};
			assertTrue(pc.submit(pages[i]::connectBlocking).get(10, TimeUnit.SECONDS));
		}
		assertFalse(screen(false)); // the older page's close leaves the phone connected
		assertTrue(pages[0].getConnection().isClosed() && pages[1].getConnection().isOpen());
	}
}
