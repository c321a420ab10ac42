/*
 * Walks setup from a fresh launch: starting the server on a port chosen in settings, the
 * no-network screen, each settings row, and the about rows. start builds a Host whose say only
 * records lines, launches it, and closes the change log, so last() returns the most recent intent
 * or screen the app reported. Every test calls start first, and stop closes the host after it.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvolio.webdroid.settings.HttpSetting;
import com.valvolio.webdroid.settings.PreferenceStore;

/** Start and share, network state, settings, about; each from the app's launch. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSetupJobsTest {
	private final List<String> said = new ArrayList<>();
	private Host host;

	/**
	 * The flag is passed to Host as it is; only the settings test passes true.
	 */
	private void start(boolean camera) {
		host = new Host(camera) {
			@Override
			protected void say(String line) {
				said.add(line);
			}
		};
		host.launch();
		host.tap("button1");
	}

	@After
	public void stop() {
		host.close();
	}

	private String last() {
		return said.get(said.size() - 1);
	}

	@Test
	public void startServesOnThePortSetInSettingsAfterRestart() throws Exception {
		start(false);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance());
		assertTrue(host.app.getDatabasePath("wps.db").exists());
		// Ten above the current port, so after the restart the address and the served page prove
		// that the new value was used.
		int port = MydroidApp.getSettings().getHttpPort() + 10;
		host.tap("set");
		host.tap("HttpPort");
		host.type("EditText", "" + port);
		host.tap("button1");
		host.back();
		host.back();
		// Exit empties both the screen stack and the services, so the next launch starts the
		// server afresh from the stored port.
		host.tap("button2");
		assertTrue(host.stack.isEmpty() && host.services.isEmpty());
		host.launch();
		assertEquals("http://127.0.0.1:" + port, ((TextView) host.find("edit_step1_info")).getText().toString());
		try (InputStream in = new URL("http://localhost:" + port + "/").openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"/webapps/login2\""));
		}
	}

	@Test
	public void networkLossShowsNoNetworkScreenAndWifiButtonOpensSettings() {
		start(false);
		// Pumping delivers the change; offline, the no-network button shows and the sharing
		// notification is gone.
		host.network(false);
		host.pump();
		assertEquals(View.VISIBLE, host.find("btn_not_connect").getVisibility());
		assertEquals("", host.notifications());
		host.tap("btn_not_connect");
		assertTrue(last(), last().contains("act=android.settings.WIFI_SETTINGS"));
		host.network(true);
		host.pump();
		assertEquals(View.GONE, host.find("btn_not_connect").getVisibility());
		assertTrue(host.notifications().contains("Web sharing is on"));
	}

	/**
	 * Opens the port dialog, types the text into its field, and confirms; a valid value is stored
	 * at once.
	 */
	private void typePort(String text) {
		host.tap("HttpPort");
		host.type("EditText", text);
		host.tap("button1");
	}

	@Test
	public void settingsStoreChoicesAndOpenTargets() {
		start(true);
		host.tap("set");
		PreferenceStore store = HttpSetting.store;
		typePort("9000");
		assertEquals(9000, store.getHttpPort());
		// 80 is below 1024, so a warning is shown; confirming it leaves 8080 stored, neither 9000
		// nor 80.
		typePort("80");
		assertTrue(host.texts().contains("Ports below 1024 need root"));
		host.tap("button1");
		assertEquals(8080, store.getHttpPort());
		typePort("9000");
		// Text that is not a number brings an error too, and confirming it also leaves 8080.
		typePort("abc");
		assertTrue(host.texts().contains("Enter a number from 1024 to 65535"));
		host.tap("button1");
		assertEquals(8080, store.getHttpPort());
		host.tap("Wakelock");
		host.tap("ShowHiddenDirs");
		// Each tap flips its switch: the wakelock goes off and hidden folders are shown.
		assertTrue(!store.isWakelock() && store.isShowHiddenDirs());
		host.tap("VisitSetting");
		host.tap("text1#2");
		assertEquals(1, store.getCurVisitType());
		host.tap("score");
		assertTrue(last(), last().contains("act=android.intent.action.VIEW dat=https://play.google.com/"));
		host.tap("Share_wps");
		assertTrue(last(), last().contains("webdroid&referrer=utm_source%3Dwps"));
		// Each row opens its screen, reported as "screen: " plus the class name; back returns to
		// settings before the next tap.
		for (String[] target : new String[][] {{"Total", "TotalActivity"}, {"feedback", "FeedbackActivity"}, {"About_info", "AboutActivity"}}) {
			host.tap(target[0]);
			assertEquals("screen: " + target[1], last());
			host.back();
		}
	}

	@Test
	public void aboutRowsOpenTheirIntentsOrTheChangeLog() {
		start(false);
		host.tap("set");
		host.tap("About_info");
		host.tap("log");
		assertTrue(host.texts().contains("Version 1.0"));
		host.tap("button1");
		// Each about row must send an intent whose text contains the given action or data.
		String[][] rows = {{"help", "dat=http://service.example/"}, {"bug", "act=android.intent.action.SENDTO dat=mailto:"},
				{"web", "dat=http://www.vendor.example/"}, {"blog", "dat=http://blog.vendor.example/"}};
		for (String[] row : rows) {
			host.tap(row[0]);
			assertTrue(last(), last().contains(row[1]));
		}
		host.tap("btn_back");
		assertTrue(host.top() instanceof HttpSetting);
	}
}
