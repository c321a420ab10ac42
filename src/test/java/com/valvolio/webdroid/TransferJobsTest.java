/*
 * Exercises the download and upload servlets over HTTP against a freshly launched Host, with
 * docs/a.txt and docs/b.txt written under external storage before each test. open, body and
 * explorer are package-level helpers that other tests reuse; open reads the port from settings on
 * every call, so it only reaches a server while a Host is launched. Downloads are checked as
 * single files, zipped folders, zipped file lists, and inline text; uploads are checked as
 * multipart posts, through the saved bytes, the JSON reply and the media scan.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Download and upload, against the app's server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
	private Host host;
	private File docs;

	@Before
	public void start() throws IOException {
		host = new Host(false);
		host.launch();
		docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "hello\n".getBytes("UTF-8"));
		Files.write(new File(docs, "b.txt").toPath(), "second\n".getBytes("UTF-8"));
	}

	@After
	public void stop() {
		host.close();
	}

	/**
	 * Only builds the connection; nothing is sent until a call needs the response, so callers can
	 * still set output and headers first.
	 */
	static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL("http://localhost:" + MydroidApp.getSettings().getHttpPort() + path).openConnection();
	}

	/**
	 * Codes of 400 and up come on the error stream, since getInputStream throws for them, so an
	 * error body can still be read.
	 */
	static byte[] body(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Names go into a sorted set, so the order of entries in the zip doesn't matter when compared
	 * with Set.of.
	 */
	private static Set<String> zipNames(String path) throws IOException {
		Set<String> names = new TreeSet<>();
		try (ZipInputStream zip = new ZipInputStream(open(path).getInputStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	public void downloadGivesFileFolderZipFilesZipAndTextInline() throws Exception {
		HttpURLConnection file = open("/webapps/download?type=file&path=/sdcard/docs/a.txt");
		assertEquals("hello\n", new String(body(file), "UTF-8"));
		assertEquals("attachment; filename=\"a.txt\"", file.getHeaderField("Content-Disposition"));
		// A folder zip prefixes each entry with the folder's name and includes the folder entry
		// itself; a list of files stores bare names.
		assertEquals(Set.of("docs/", "docs/a.txt", "docs/b.txt"), zipNames("/webapps/download?type=zip&path=/sdcard/docs"));
		assertEquals(Set.of("a.txt", "b.txt"), zipNames("/webapps/downloadzip?p0=%2Fsdcard%2Fdocs%2Fa.txt&p1=%2Fsdcard%2Fdocs%2Fb.txt"));
		// a non-ASCII name keeps its name in the zip (was double-encoded)
		Files.write(new File(docs, "\u00fc.txt").toPath(), "u\n".getBytes("UTF-8"));
		// The percent-encoded paths name the file written just above, and its entry must keep that
		// exact name.
		assertEquals(Set.of("\u00fc.txt", "a.txt"), zipNames("/webapps/downloadzip?p0=%2Fsdcard%2Fdocs%2F%C3%BC.txt&p1=%2Fsdcard%2Fdocs%2Fa.txt"));
		assertEquals(Set.of("\u00fc.txt"), zipNames("/webapps/download?type=zip&path=/sdcard/docs/%C3%BC.txt"));
		// type=txt with an encoder sends the file inline as text in that charset, not as an
		// attachment.
		HttpURLConnection text = open("/webapps/download?type=txt&encoder=UTF-8&path=/sdcard/docs/b.txt");
		assertEquals("second\n", new String(body(text), "UTF-8"));
		assertEquals("text/plain;charset=UTF-8", text.getContentType());
		// no type: the servlet's default, a file download (was a NullPointerException, 500)
		HttpURLConnection plain = open("/webapps/download?path=/sdcard/docs/a.txt");
		assertEquals(200, plain.getResponseCode());
		assertEquals("hello\n", new String(body(plain), "UTF-8"));
	}

	@Test
	public void uploadSavesFileRepliesItsInfoAndScansMedia() throws Exception {
		// The bytes of a bundled one-pixel PNG serve as the payload.
		byte[] png = host.app.getAssets().open("img/ui/onepx.png").readAllBytes();
		HttpURLConnection c = open("/webapps/file/uploader?path=/sdcard/docs");
		c.setDoOutput(true);
		// The body is built by hand: one part header, the bytes, then the closing boundary, which
		// must match this boundary value.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(png);
			out.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
		}
		JSONObject info = new JSONObject(new String(body(c), "UTF-8"));
		assertEquals("up.png", info.getString("name"));
		assertEquals(png.length, info.getLong("size"));
		assertEquals("image/png", info.getString("type"));
		assertArrayEquals(png, Files.readAllBytes(new File(docs, "up.png").toPath()));
		// Pumping lets the app handle the media scan before the gallery listing is asked for.
		host.pump();
		assertEquals("up.png", explorer("{\"action\":\"gallery\"}").getJSONArray("images").getJSONObject(0).getString("name"));
		// a file that can't be written (its name is a folder's there) is no success
		c = open("/webapps/file/uploader?path=/sdcard");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream out = c.getOutputStream()) {
			out.write("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"docs\"\r\n\r\nx\r\n--b0undary--\r\n".getBytes("UTF-8"));
		}
		assertEquals(404, c.getResponseCode());
	}

	/**
	 * Posts the JSON message as the URL-encoded Msg form field and parses the JSON reply.
	 */
	static JSONObject explorer(String msg) throws Exception {
		HttpURLConnection c = open("/webapps/explorer");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("Msg=" + URLEncoder.encode(msg, "UTF-8")).getBytes("UTF-8"));
		}
		return new JSONObject(new String(body(c), "UTF-8"));
	}
}
