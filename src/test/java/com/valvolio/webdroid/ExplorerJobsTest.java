/*
 * Drives the explorer servlet as the web page does, with form posts that carry a JSON Msg field,
 * against an app that a fresh Host has launched. It then checks the results on the shadow external
 * storage, in StatsReporter's counters, on the clipboard and in the lines the Host printed. start
 * lays out the same storage for every test: three folders and three files, each file holding its
 * own name. Each test builds its own Host, and stop closes it so the next test can bind the ports
 * again.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.DeviceHelper;

/** Browsing and file operations: the page's posts to /webapps/explorer against the started app. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerJobsTest {
	/**
	 * Every line the Host says, in order; a test searches its toString for the description of an
	 * intent that the app sent out.
	 */
	private final List<String> said = new ArrayList<>();
	private Host host;
	private File sd;

	@Before
	public void start() throws Exception {
		// The subclass records each line before printing it, using the protected say hook that
		// Host calls for all its output.
		host = new Host(false) {
			@Override
			protected void say(String line) {
				said.add(line);
				super.say(line);
			}
		};
		// The app is launched first; the fixture is then written under the storage that the Host
		// constructor mounted.
		host.launch();
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "Music").mkdir();
		new File(sd, "Docs").mkdir();
		new File(sd, ".hidden").mkdir();
		// Each file's content is its own name in UTF-8, so zeta.txt's first token reads "zeta.txt"
		// and a.txt is 5 bytes long.
		for (String name : new String[] { "a.txt", "zeta.txt", "app.apk" }) {
			try (OutputStream out = new FileOutputStream(new File(sd, name))) {
				out.write(name.getBytes("UTF-8"));
			}
		}
	}

	@After
	public void stop() {
		host.close();
	}

	/** Posts Msg=<json> as the page's $.severHandler does; optionally with the page's cookie. */
	static String post(String path, String msg, String cookie) throws Exception {
		// The port comes from the app's settings, which Host sets from the webdroid.port property
		// when that property is given.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + MydroidApp.getSettings().getHttpPort() + path).openConnection();
		c.setDoOutput(true);
		// A server that never answers makes the read fail after 40 s, instead of blocking the test
		// run.
		c.setReadTimeout(40000);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// Writing a body with doOutput set makes HttpURLConnection send a POST; the body is
		// form-encoded, with the JSON URL-encoded as the value of Msg.
		c.getOutputStream().write(("Msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			// The "\\A" delimiter makes the whole body one token; an empty body makes next()
			// throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private JSONObject ex(String msg) throws Exception {
		return new JSONObject(post("/webapps/explorer", msg, null));
	}

	private String names(String path) throws Exception {
		// Turns each file object into its bare name, e.g. [{"name":"Docs","dir":true}] becomes
		// [Docs]; the pattern needs the name first and no '}' inside an object.
		return ex("{\"action\":\"list\",\"path\":\"" + path + "\"}").getJSONArray("files").toString().replaceAll("\\{\"name\":\"([^\"]*)\"[^}]*\\}", "$1");
	}

	@Test
	public void browseListsMountsThenFoldersFirstAndHiddenOnlyWithTheSetting() throws Exception {
		// The root path lists mounts, and the first one must be the sdcard, with a space text of
		// the form "used / total".
		JSONObject root = ex("{\"action\":\"list\",\"path\":\"/\"}").getJSONArray("files").getJSONObject(0);
		assertEquals("sdcard", root.getString("name"));
		assertTrue(root.getString("space"), root.getString("space").contains(" / "));
		// Folders come before files, each group sorted by name, and .hidden is left out while the
		// setting is off.
		assertEquals("[Docs,Download,Music,a.txt,app.apk,zeta.txt]", names("/sdcard"));
		// find looks in a showing dialog first, so the dialog must be gone before the main screen
		// can be tapped.
		host.back(); // the change log of the first start
		host.tap("set");
		// Here tap finds no view with that name and falls back to the preference key on the
		// settings screen; it returns false if no such preference is listed.
		assertTrue(host.tap("ShowHiddenDirs"));
		// The dirs action lists folders only, and with the setting on the dot folder is listed
		// first.
		assertEquals("[.hidden,Docs,Download,Music]", ex("{\"action\":\"dirs\",\"path\":\"/sdcard\"}").getJSONArray("dirs").toString().replace("\"", ""));
	}

	@Test
	public void fileOperationsChangeTheFilesAndAreCounted() throws Exception {
		// Indexed directly by stats id, so only ids 6 to 11 are used; the counts are read first so
		// that the test checks a rise of one each.
		long[] before = new long[12];
		for (int id = 6; id <= 11; id++) {
			before[id] = StatsReporter.transferStats.containsKey(id) ? StatsReporter.transferStats.get(id) : 0;
		}
		// The order matters: b.txt exists only after the rename, and Box must exist before it can
		// be cut into Music.
		assertEquals("success", ex("{\"action\":\"new\",\"path\":\"/sdcard\",\"name\":\"Box\"}").getString("status"));
		assertEquals("success", ex("{\"action\":\"rename\",\"path\":\"/sdcard\",\"old\":\"a.txt\",\"name\":\"b.txt\"}").getString("status"));
		assertEquals("success", ex("{\"action\":\"copy\",\"path\":\"/sdcard\",\"names\":[\"b.txt\"],\"to\":\"/sdcard/Docs\"}").getString("status"));
		assertEquals("success", ex("{\"action\":\"cut\",\"path\":\"/sdcard\",\"names\":[\"Box\"],\"to\":\"/sdcard/Music\"}").getString("status"));
		assertEquals("success", ex("{\"action\":\"delete\",\"path\":\"/sdcard\",\"names\":[\"zeta.txt\"]}").getString("status"));
		assertEquals("success", ex("{\"action\":\"install\",\"path\":\"/sdcard/app.apk\"}").getString("status"));
		assertEquals("success", ex("{\"action\":\"putclip\",\"text\":\"from the PC\"}").getString("status"));
		// Runs the main looper, so that the install intent is logged and queued work runs before
		// the checks.
		host.pump();
		// a.txt was renamed, zeta.txt was deleted and Box was moved away; app.apk stays after
		// install.
		assertEquals("[Docs,Download,Music,app.apk,b.txt]", names("/sdcard"));
		assertEquals("[b.txt]", names("/sdcard/Docs"));
		assertEquals("[Box]", names("/sdcard/Music"));
		// The install intent names no activity of the app, so Host only logs it through describe,
		// and the log must show a VIEW of the package archive type.
		assertTrue(said.toString(), said.toString().contains("act=android.intent.action.VIEW dat=file:///... typ=application/vnd.android.package-archive"));
		ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Waits at most 50 × 20 ms, about one second, for the clip to appear.
		for (int i = 0; i < 50 && !clip.hasPrimaryClip(); i++) {
			Thread.sleep(20);
		}
		assertEquals("from the PC", clip.getPrimaryClip().getItemAt(0).getText().toString());
		for (int id = 6; id <= 11; id++) {
			// Seven posts were made, but each of the six counted ids must have risen by exactly
			// one.
			assertEquals("stats id " + id, before[id] + 1, (long) StatsReporter.transferStats.get(id));
		}
		// The first Back closes the change log shown at this start; the second, on the main
		// screen, must bring up the exit prompt.
		host.back();
		host.back();
		assertTrue(host.texts(), host.texts().contains(host.app.getString(R.string.exit_content)));
	}

	@Test
	public void emptyNameAndRenameOntoAnExistingNameFailAndChangeNothing() throws Exception {
		// An empty folder name fails.
		assertEquals("fail", ex("{\"action\":\"new\",\"path\":\"/sdcard\",\"name\":\"\"}").getString("status"));
		// A rename onto a name that is already used fails too.
		assertEquals("fail", ex("{\"action\":\"rename\",\"path\":\"/sdcard\",\"old\":\"a.txt\",\"name\":\"zeta.txt\"}").getString("status"));
		// After both failures the listing matches the fixture exactly.
		assertEquals("[Docs,Download,Music,a.txt,app.apk,zeta.txt]", names("/sdcard"));
		// zeta.txt still holds its own text, so the rename did not overwrite it with a.txt.
		assertEquals("zeta.txt", new Scanner(new File(sd, "zeta.txt")).next());
		// a copy whose last buffered write fails (disk full) is no success
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Every single-byte write throws; OutputStream's array write goes through
				// write(int), so the first byte already fails.
				throw new IOException("No space left on device");
			}
		};
		try {
			// a.txt's 5 bytes fit in one 4096-byte buffer, so this fails on the copy's only write.
			DeviceHelper.copyStreamWithProgress(new FileInputStream(new File(sd, "a.txt")), full, 4096, 5);
			// fail throws an AssertionError, which is no Exception, so the catch below cannot
			// swallow it.
			fail("the lost bytes counted as copied");
		} catch (Exception e) {
			// The device's message must come through unchanged.
			assertEquals("No space left on device", e.getMessage());
		}
	}
}
