/*
 * Runs the app under Robolectric against a separate vendor HTTP server process, checking feedback,
 * updates, crash log upload, usage stats, install referrer and push. Each test calls start, which
 * launches the server with its version, force and submit flags, resets the web server singleton,
 * builds a Host that records what it says, waits for the update check and then launches. The
 * helpers poll by pumping the host and read the JSON bodies that the server stored under the store
 * folder. After each test, stop closes the host and ends the server process.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import com.valvolio.pushstub.PushService;
import com.valvolio.webdroid.codec.CodeUtil;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.task.ProgressDialog;
import com.valvolio.webdroid.task.UpdateProgressTask;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.FileDownloader;
import com.valvolio.webdroid.webserver.WebServerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback, exit, update, crash report, push and install referrer against the stand-in stubs/vendor/VendorServer.java, run as README starts it on 127.0.0.1
 * port 80 (the tests run as root, as CI does; no other stand-in may hold the port); stubs/hosts (surefire argLine)
 * resolves the service's host names to it.
 * The app is created lazily, after its stand-in runs, so that its update check at start reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VendorJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every line the Host says, used by installerStarted; a CopyOnWriteArrayList lets that stream
	 * run while lines are added without a ConcurrentModificationException.
	 */
	private final List<String> said = new CopyOnWriteArrayList<>();
	private Process vendor;
	private File store;
	private Host host;

	/**
	 * The server offers an update only when the app's posted Version is below version, so 1 offers
	 * none and 2 offers one; force and submit are copied into the Contact answer, and the fixed
	 * "1" is UseApk.
	 */
	private void start(int version, int force, int submit) throws Exception {
		store = tmp.newFolder("store");
		File apk = new File(tmp.getRoot(), "WebDroid.apk");
		// The server gets its own copy of the packaged resources, served as /WebDroid.apk; the
		// optional update test compares its length with a second download.
		Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
		vendor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/vendor/VendorServer.java", store.getPath(),
				"" + version, apk.getPath(), "" + force, "1", "" + submit).redirectErrorStream(true).start();
		// This blocks until the server prints its first line; with stderr merged, a failed start
		// shows its error as that line in the assert message.
		String first = new BufferedReader(new InputStreamReader(vendor.getInputStream())).readLine();
		assertTrue(first, first != null && first.startsWith("listening"));
		// Robolectric keeps the app's statics from test to test: an earlier test's destroyed service would get the
		// installer intent that PackageUtils.installApk hands to WebServerService.getInstance().
		Field instance = WebServerService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The Host is built before waiting because waitFor pumps it; say still prints each line
		// and also records it.
		host = new Host(false) {
			@Override
			protected void say(String line) {
				super.say(line);
				said.add(line);
			}
		};
		waitFor(() -> MydroidApp.getUpdateChecker().isFinished());
		host.launch();
	}

	@After
	public void stop() throws Exception {
		// Each field is checked because start may fail before assigning it.
		if (host != null) {
			host.close();
		}
		if (vendor != null) {
			vendor.destroy();
			// Waiting for the process to end lets its port close before the next test launches
			// another server.
			vendor.waitFor();
		}
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// There are at most 300 rounds of 50 ms, about 15 s, and the condition is checked before
		// each pump.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			host.pump();
			Thread.sleep(50);
		}
		// This fails the test if time ran out while the condition was still false.
		assertTrue(done.getAsBoolean());
	}

	/** The first message that the stand-in stored under that path. */
	private JSONObject received(String path) throws Exception {
		JSONObject[] got = new JSONObject[1];
		waitFor(() -> {
			try {
				// A missing folder makes listFiles return null and an empty one has no element 0;
				// both throw and are caught, so polling goes on.
				File file = new File(store, path).listFiles()[0];
				// A file that is only partly written fails to parse and is retried on the next
				// round.
				got[0] = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return got[0];
	}

	private boolean toasted(int id) {
		// Only the latest toast counts, so an earlier toast with this text does not match.
		return host.app.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private boolean installerStarted() {
		// The match relies on the text form of the logged Intent.
		return said.stream().anyMatch(l -> l.startsWith("intent: Intent { act=android.intent.action.VIEW")
				&& l.contains("typ=application/vnd.android.package-archive"));
	}

	@Test
	public void feedbackIsPostedWithCodesAndItsResultToasted() throws Exception {
		start(1, 0, 0);
		host.tap("button1");
		host.tap("set");
		host.tap("feedback");
		// With an empty message, OK only toasts feedback_content and leaves the form open for the
		// text typed next.
		host.tap("btnOK");
		assertTrue(toasted(R.string.feedback_content));
		host.type("fb_msg", "The file list does not refresh");
		host.type("fb_user_mail", "user@mail.example");
		host.tap("btnOK");
		waitFor(() -> toasted(R.string.feedback_alert));
		JSONObject sent = received("FeedBack");
		assertEquals("The file list does not refresh", sent.getString("Content"));
		assertEquals("user@mail.example", sent.getString("Email"));
		assertEquals(DeviceHelper.getDeviceId(host.app), sent.getString("MCode"));
		// Code must be CodeUtil.encode applied to the posted MCode.
		assertEquals(CodeUtil.encode(sent.getString("MCode")), sent.getString("Code"));
		// With the server gone, a second feedback must end in the net_error toast.
		vendor.destroy();
		vendor.waitFor();
		host.tap("feedback");
		host.type("fb_msg", "Again");
		host.tap("btnOK");
		waitFor(() -> toasted(R.string.net_error));
	}

	@Test
	public void optionalUpdateIsDownloadedWithProgressNotificationThenInstalled() throws Exception {
		start(2, 0, 0);
		assertEquals(host.app.getString(R.string.dialog_update), ((TextView) host.find("message")).getText().toString());
		host.tap("button3");
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download shows its progress as notification id 100.
		waitFor(() -> shadowOf(manager).getNotification(100) != null);
		assertEquals(host.app.getString(R.string.updating), shadowOf(manager).getNotification(100).tickerText);
		waitFor(this::installerStarted);
		assertTrue(toasted(R.string.download_success));
		long size = new File(tmp.getRoot(), "WebDroid.apk").length();
		// The APK is fetched straight through FileDownloader, and the count it returns must equal
		// the APK's length in bytes.
		assertEquals(size, FileDownloader.download("http://staging.example/WebDroid.apk", tmp.newFile("again.apk"), false, null));
	}

	@Test
	public void forcedUpdateDownloadsUnderProgressDialogThenInstalls() throws Exception {
		// With force 1 there is no dialog to answer, and the download starts under a
		// ProgressDialog.
		start(2, 1, 0);
		waitFor(this::installerStarted);
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertFalse(shadowOf(progress).isCancelable());
		// The dialog cannot be cancelled, and it is closed once the installer is started.
		assertFalse(progress.isShowing());
	}

	@Test
	public void updateFileAnsweredNotFoundIsNotInstalled() throws Exception {
		start(1, 0, 0);
		// The server answers 404 for none.apk because no such file is in the store.
		UpdateProgressTask task = new UpdateProgressTask((MainActivity) host.top(), "http://service.example/none.apk");
		task.execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		host.pump();
		assertFalse(installerStarted());
	}

	@Test
	public void sameVersionOffersNoUpdateAndSubmit0KeepsStatsButSendsUtmSource() throws Exception {
		start(1, 0, 0);
		// With no update offered, forceUpdate is left at -1.
		assertEquals(-1, MydroidApp.getUpdateChecker().forceUpdate);
		assertFalse(host.texts().contains(host.app.getString(R.string.dialog_update)));
		MydroidApp.getSettings().setUtmSource("partner1");
		// A count is stored here, but with Submit 0 the exit below must not create the UserUpDown
		// folder.
		StatsReporter.addCount(2, 1);
		// Tapping button1, going back and tapping button2 is the exit path, which sends the stored
		// stats and the referrer.
		host.tap("button1");
		host.back();
		host.tap("button2");
		assertEquals("partner1", received("UserReferrer").getString("Referrer"));
		assertFalse(new File(store, "UserUpDown").exists());
	}

	@Test
	public void exitSendsSavedStatsAndUtmSource() throws Exception {
		start(1, 0, 1);
		host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(host.app.getPackageName())
				.putExtra("referrer", "utm_source=partner1&utm_medium=banner"));
		// Downloading this 5-byte file through the app's own web server records one download of 5
		// bytes, checked in Data below.
		Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(), "hello".getBytes());
		try (InputStream in = new URL("http://localhost:" + MydroidApp.getSettings().getHttpPort()
				+ "/webapps/download?path=/sdcard/note.txt&type=file").openStream()) {
			assertEquals("hello", new String(in.readAllBytes()));
		}
		host.tap("button1");
		host.back();
		host.tap("button2");
		JSONObject stats = received("UserUpDown");
		assertEquals(DeviceHelper.getDeviceId(host.app), stats.getString("MCode"));
		assertEquals(1, stats.getJSONArray("Data").getJSONObject(0).getInt("Down"));
		assertEquals(5, stats.getJSONArray("Data").getJSONObject(0).getLong("DownSize"));
		// Only the first event's data is checked, by its prefix "0,1,".
		assertTrue(stats.getJSONArray("Events").getJSONObject(0).getString("Data").startsWith("0,1,"));
		assertEquals("partner1", received("UserReferrer").getString("Referrer"));
	}

	/** handleException is uncaughtException without its end (the process is killed 3 s later, which would end the test JVM). */
	@Test
	public void crashLogIsZippedUploadedAndRemoved() throws Exception {
		start(1, 0, 0);
		assertTrue(CrashHandler.getInstance().handleException(new IllegalStateException("boom")));
		File crash = new File(Environment.getExternalStorageDirectory(), "crash");
		File uploads = new File(store, "ExceptionLog");
		// The upload is complete when the store holds one file and the crash folder on the device
		// is empty again.
		waitFor(() -> uploads.list() != null && uploads.list().length == 1 && crash.list() != null && crash.list().length == 0);
		File zip = uploads.listFiles()[0];
		assertTrue(zip.getName(), zip.getName().matches("crash-[-0-9]+\\.log\\.zip"));
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// The single zip entry is named like the zip without ".zip".
			assertEquals(zip.getName().replace(".zip", ""), in.getNextEntry().getName());
			assertTrue(new String(in.readAllBytes()).contains("java.lang.IllegalStateException: boom"));
		}
	}

	@Test
	public void pushRegistrationIsReportedAndPushedMessageOpensItsLink() throws Exception {
		start(1, 0, 0);
		// This waits for the registration that the app sends when it starts, before the test
		// registers again.
		received("PushReg");
		// The first id is the client id and the second is the channel id.
		String[] ids = PushService.register(host.app);
		// an earlier test's app may still register with this stand-in: find this app's registration
		JSONObject[] registered = new JSONObject[1];
		waitFor(() -> {
			for (File file : new File(store, "PushReg").listFiles()) {
				try {
					JSONObject one = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
					if (ids[0].equals(one.optString("ClientID"))) {
						registered[0] = one;
					}
				} catch (Exception e) {
					// not yet written whole
				}
			}
			return registered[0] != null;
		});
		assertEquals("baidu", registered[0].getString("ClientType"));
		assertEquals(ids[1], registered[0].getString("ChannelID"));
		// The icon is copied into the store so the server can answer GET /icon.png for the pushed
		// message.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(store, "icon.png").toPath());
		PushService.push(host.app, "http://staging.example/news", "WebDroid 2", "http://staging.example/icon.png", "What is new");
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] shown = new Notification[1];
		// The notification is picked out by its ticker text, and the assignment inside the lambda
		// keeps it for the checks below.
		waitFor(() -> (shown[0] = shadowOf(manager).getAllNotifications().stream()
				.filter(n -> "WebDroid 2".equals(String.valueOf(n.tickerText))).findFirst().orElse(null)) != null);
		Intent open = shadowOf(shown[0].contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://staging.example/news", open.getDataString());
		// a mail link has no host: it is opened as it is
		PushService.push(host.app, "mailto:news@vendor.example", "Mail", "", "Write to us");
		waitFor(() -> (shown[0] = shadowOf(manager).getAllNotifications().stream()
				.filter(n -> "Mail".equals(String.valueOf(n.tickerText))).findFirst().orElse(null)) != null);
		assertEquals("mailto:news@vendor.example", shadowOf(shown[0].contentIntent).getSavedIntent().getDataString());
	}
}
