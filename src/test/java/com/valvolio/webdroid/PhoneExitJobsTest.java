/*
 * Drives the app's ways out and the counters kept across them. Back offers running in the
 * background or exiting; exit must stop the server, end kept-alive connections, save the session
 * to the stats database and the totals to settings, and send the install referrer to a local
 * HttpServer that the referrer URL is pointed at. Other tests cover going offline, where back
 * exits at once, the rate-or-share prompt on the fourth counted start, and an install-referrer
 * broadcast feeding the update channel. Each test writes hello.txt first but launches the Host
 * itself.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;
import com.valvolio.webdroid.stats.StatsManager;
import com.valvolio.webdroid.util.ServerUrls;
import com.valvolio.webdroid.webserver.WebServerService;

/** Traffic stats, exit, rate prompt, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneExitJobsTest {
	/**
	 * Every line the host says, in order; the overriding say in start fills it so tests can read
	 * the last intent it reported.
	 */
	private final List<String> said = new ArrayList<>();
	private Host host;
	private int port;

	@Before
	public void start() throws Exception {
		host = new Host(false) {
			@Override
			protected void say(String line) {
				said.add(line);
				super.say(line);
			}
		};
		// Read before any launch, so every request in the test uses the port the settings hold at
		// this point.
		port = MydroidApp.getSettings().getHttpPort();
		// Thirteen bytes; the "total 13 Bytes" text and the Cc of 13 for Id 14 below depend on
		// this size.
		Files.write(new File(Environment.getExternalStorageDirectory(), "hello.txt").toPath(), "hello phone2\n".getBytes());
	}

	@After
	public void stop() {
		host.close();
	}

	/**
	 * One full download of hello.txt through the download servlet, checked byte for byte.
	 */
	private void download() throws Exception {
		try (InputStream in = new URL("http://localhost:" + port + "/webapps/download?path=/sdcard/hello.txt&type=file").openStream()) {
			assertEquals("hello phone2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** How many answers come on the socket until it closes or stays silent for a second. */
	private static int answers(Socket socket) throws IOException {
		// The one-second read timeout ends transferTo on a connection the server keeps open; that
		// exception is swallowed and whatever arrived is still counted.
		socket.setSoTimeout(1000);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try {
			socket.getInputStream().transferTo(got);
		} catch (IOException closedOrSilent) {
		}
		// Counts status lines: splitting with limit -1 gives one more piece than there are
		// markers, so one response gives 2 pieces and a count of 1, while no bytes at all give 1
		// piece and 0.
		return got.toString("UTF-8").split("HTTP/1.1 ", -1).length - 1;
	}

	/**
	 * True when a TCP connect succeeds within a second; a refused or timed-out connect reads as
	 * not serving.
	 */
	private boolean serving() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void backShowsSessionCountsBackgroundKeepsServerExitStopsSavesAndReports() throws Exception {
		BlockingQueue<String> reports = new LinkedBlockingQueue<>();
		// Port 0 lets the system pick a free port; the handler records each request's path and
		// body and answers 200 with no body.
		HttpServer vendor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		vendor.createContext("/", exchange -> {
			reports.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		vendor.start();
		// The referrer URL lives in a private static field, so reflection points it at the local
		// server; finally restores the old value and stops the server even when an assertion
		// fails.
		Field referrerUrl = ServerUrls.class.getDeclaredField("userReferrerUrl");
		referrerUrl.setAccessible(true);
		Object oldUrl = referrerUrl.get(null);
		referrerUrl.set(null, "http://127.0.0.1:" + vendor.getAddress().getPort() + "/Service/UserReferrer");
		try {
			// Set before launch, so the report sent on exit carries abc as its Referrer.
			MydroidApp.getSettings().setUtmSource("abc");
			host.launch();
			host.tap("button1"); // change log of the first start
			host.back();
			host.tap("button3"); // Run in background
			// No screen is left, yet the port still accepts connections and the sharing
			// notification still shows.
			assertNull(host.top());
			assertTrue(serving());
			assertTrue(host.notifications(), host.notifications().contains("Web sharing is on"));

			host.launch();
			download();
			// A raw socket that stays open across exit, so the test can check that stopping the
			// server also ends connections it is keeping alive.
			Socket kept = new Socket("127.0.0.1", port);
			byte[] get = "GET /sdcard/hello.txt HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes();
			kept.getOutputStream().write(get);
			assertEquals(1, answers(kept)); // the connection is kept alive for a next request
			host.back();
			// On back, the screen shows this session's counts: one file of 13 bytes.
			assertTrue(host.texts(), host.texts().contains("Sent 1 files, total 13 Bytes"));
			host.tap("button2"); // Exit
			assertNull(host.top());
			assertTrue(host.services.isEmpty());
			assertFalse(serving());
			kept.getOutputStream().write(get);
			assertEquals("the stopped server answered on a kept-alive connection", 0, answers(kept));
			// Exit saved exactly one session record, and its Data list begins 0,1.
			JSONArray rows = new StatsManager(host.app).queryRecords();
			assertEquals(1, rows.length());
			assertTrue(rows.getJSONObject(0).getString("Data"), rows.getJSONObject(0).getString("Data").startsWith("0,1,"));
			// Totals are a JSON list of Id and Cc pairs: Id 2 counts 1, and Id 14 holds 13, the
			// file's size in bytes.
			assertEquals("[{\"Id\":2,\"Cc\":1},{\"Id\":14,\"Cc\":13}]", MydroidApp.getSettings().getHistoryUserdata());
			// Waits up to ten seconds for the report to reach the local server; a null after that
			// fails the assertion.
			String report = reports.poll(10, TimeUnit.SECONDS);
			assertTrue(report, report != null && report.startsWith("/Service/UserReferrer ") && report.contains("\"Referrer\":\"abc\""));
		} finally {
			referrerUrl.set(null, oldUrl);
			vendor.stop(0);
		}
	}

	@Test
	public void offlineBackExitsAtOnceAndTotalShowsSavedCountsUntilClear() throws Exception {
		host.launch();
		host.tap("button1");
		download();
		// Pumping lets the app see the lost network before back is pressed; offline, back closes
		// the app and the server with no choice screen.
		host.network(false);
		host.pump();
		host.back();
		assertNull(host.top());
		assertFalse(serving());

		host.network(true);
		host.launch();
		// Settings, then the Total screen, whose history row shows the totals the offline exit
		// saved.
		host.tap("set");
		host.tap("Total");
		assertTrue(host.top() instanceof TotalActivity);
		TextView history = (TextView) host.top().findViewById(R.id.history).findViewById(R.id.download_count);
		assertEquals("1", history.getText().toString());
		assertEquals("13 Bytes", ((TextView) host.top().findViewById(R.id.history).findViewById(R.id.download_size)).getText().toString());
		// Clearing removes the stored totals altogether, not just zeroes them, and the row then
		// reads 0.
		host.tap("clean");
		assertNull(MydroidApp.getSettings().getHistoryUserdata());
		assertEquals("0", ((TextView) host.top().findViewById(R.id.history).findViewById(R.id.download_count)).getText().toString());
		host.tap("btn_back");
		assertTrue(host.top() instanceof com.valvolio.webdroid.settings.HttpSetting);
	}

	@Test
	public void fourthCountedStartAsksToRateOrShareUntilMinusTwo() throws Exception {
		// Four starts: on the first, the tap closes the change log; on the fourth, the prompt
		// shows and its first button opens the store page.
		for (int i = 0; i < 4; i++) {
			host.launch();
			host.tap("button1"); // the change log on the first start; the rate button on the fourth
		}
		assertTrue(said.toString(), said.get(said.size() - 1).startsWith("intent: Intent { act=android.intent.action.VIEW dat=https://play.google.com/"));
		// Choosing to rate resets the counter to 0.
		assertEquals(0, MydroidApp.getSettings().getLastOpenCount());

		// With the counter at 3, the next start is the fourth again and shows the prompt; this
		// time Share is chosen.
		MydroidApp.getSettings().setLastOpenCount(3);
		MainActivity main = host.launch();
		host.tap("button3"); // Share
		assertTrue(said.toString(), said.get(said.size() - 1).startsWith("intent: Intent { act=android.intent.action.CHOOSER"));
		// The share's result is fed back by hand with request code 293 and RESULT_OK; after that
		// the counter is -2, and further starts show no dialog and leave it at -2.
		main.onActivityResult(293, Activity.RESULT_OK, null);
		assertEquals(-2, MydroidApp.getSettings().getLastOpenCount());
		for (int i = 0; i < 4; i++) {
			host.launch();
		}
		assertNull(host.dialog());
		assertEquals(-2, MydroidApp.getSettings().getLastOpenCount());
	}

	@Test
	public void installReferrerStoresUtmSourceThatBecomesTheChannel() {
		// The referrer extra is a query string, and only its utm_source value, abc, is expected in
		// the settings.
		host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(host.app.getPackageName())
				.putExtra("referrer", "utm_source=abc&utm_medium=x"));
		host.pump();
		assertEquals("abc", MydroidApp.getSettings().getUtmSource());
		UpdateChecker.initChannel(host.app); // as the next start does in MydroidApp.onCreate
		assertEquals("abc", UpdateChecker.channel);
	}
}
