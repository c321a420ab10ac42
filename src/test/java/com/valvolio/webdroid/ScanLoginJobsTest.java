/*
 * Checks login by QR scan end to end. postLogin posts a session id to login2 on its own thread,
 * where the request waits, and returns once the id appears in MainActivity.sessionIds; the test
 * then opens the scanner and feeds it a frame made by image. A frame holding the posted id answers
 * the waiting request with success and returns to MainActivity with the disconnect button shown. A
 * frame with no code keeps the scanner open, and a code for an id that was never posted answers
 * fail.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvolio.webdroid.qrReader.CaptureActivity;

/** Scan to log in: the browser's login page waits while the phone scans its QR code with the host's camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginJobsTest {
	private Host host;
	private String url;

	@Before
	public void start() {
		host = new Host(true);
		host.launch();
		// The base address for every request; the port is read from settings after launch.
		url = "http://localhost:" + MydroidApp.getSettings().getHttpPort();
	}

	@After
	public void stop() {
		host.close();
	}

	@Test
	public void scanningThePagesCodeLogsItIn() throws Exception {
		try (InputStream in = new URL(url + "/").openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("new QRCode("));
		}
		// A dashless UUID as the session id, so every run uses a fresh one.
		String id = UUID.randomUUID().toString().replace("-", "");
		Future<String> reply = postLogin(id);
		host.tap("sccaner");
		assertTrue(host.frame(image(id)));
		// The waiting request returns only after the scan; ten seconds bound the wait.
		assertEquals("{\"status\":\"success\"}", reply.get(10, TimeUnit.SECONDS));
		host.pump();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(View.VISIBLE, host.find("disconnect").getVisibility());
	}

	@Test
	public void frameWithoutCodeKeepsScanningAndUnpostedIdFailsTheWaitingPage() throws Exception {
		Future<String> reply = postLogin(UUID.randomUUID().toString().replace("-", ""));
		host.tap("sccaner");
		// A grey frame holds no code: frame still reports it handled, and the scanner stays on
		// top.
		assertTrue(host.frame(image(null)));
		assertTrue(host.top() instanceof CaptureActivity);
		// A valid code, but for an id nobody posted; the waiting request gets fail and the scanner
		// closes.
		assertTrue(host.frame(image(UUID.randomUUID().toString().replace("-", ""))));
		assertEquals("{\"status\":\"fail\"}", reply.get(10, TimeUnit.SECONDS));
		assertTrue(host.top() instanceof MainActivity);
	}

	/** Posts the id as login.html does; returns once login2 holds it as pending. */
	private Future<String> postLogin(String id) throws Exception {
		// The request waits until a scan decides it, so it runs on its own thread and the Future
		// carries the JSON reply.
		Future<String> reply = Executors.newSingleThreadExecutor().submit(() -> {
			HttpURLConnection c = (HttpURLConnection) new URL(url + "/webapps/login2").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("Msg=" + URLEncoder.encode("{\"sessionid\":\"" + id + "\"}", "UTF-8")).getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
		});
		// Polls every 10 ms for up to 500 tries, about five seconds; if the id never appears, it
		// still returns and the later assertions fail.
		for (int i = 0; i < 500 && !MainActivity.sessionIds.contains(id); i++) {
			Thread.sleep(10);
		}
		return reply;
	}

	/** A PNG of the text as a QR code (zxing's writer), or a plain grey picture when text is null. */
	private static String image(String text) throws Exception {
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_BYTE_GRAY);
		// The writer returns a 240 by 240 matrix the size of the image, one cell per pixel.
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Black for set cells and white for the rest, or grey everywhere when there is no
				// text.
				image.setRGB(x, y, m == null ? 0x808080 : m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// Written to a temporary PNG because frame takes a path; the file is deleted when the JVM
		// exits.
		File file = File.createTempFile("frame", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}
}
