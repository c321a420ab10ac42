/*
 * Checks what the app's local web server serves: icons by type or resource id, image thumbnails,
 * plain files from external storage, bundled scripts with their labels filled in, a 404 for a
 * missing path, and the donation page. Each test gets a freshly launched Host before it runs and a
 * closed one after. Requests go through the open and body helpers shared from TransferJobsTest,
 * which read the port from settings, so the server must already be running when a test starts.
 */
package com.valvolio.webdroid;

import static com.valvolio.webdroid.TransferJobsTest.body;
import static com.valvolio.webdroid.TransferJobsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Icons and thumbnails, files and assets, the donate page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesJobsTest {
	/**
	 * Created and launched anew for every test, so no server state carries over from one test to
	 * the next.
	 */
	private Host host;

	@Before
	public void start() {
		host = new Host(false);
		host.launch();
	}

	@After
	public void stop() {
		host.close();
	}

	/**
	 * The whole response is read as UTF-8; body switches to the error stream for codes of 400 and
	 * up, so an error page comes back as text instead of an exception.
	 */
	private static String text(String path) throws Exception {
		return new String(body(open(path)), "UTF-8");
	}

	@Test
	public void iconsAndThumbnailsArePngs() throws Exception {
		// The expected icon is the raw drawable's bytes, so the server must send the resource
		// unchanged rather than re-encode it.
		byte[] pdf = host.app.getResources().openRawResource(R.drawable.img_type_pdf_icon).readAllBytes();
		HttpURLConnection icon = open("/webapps/resources?type=pdf");
		assertArrayEquals(pdf, body(icon));
		assertEquals("image/png", icon.getContentType());
		assertArrayEquals(pdf, body(open("/webapps/resources?id=" + R.drawable.img_type_pdf_icon)));
		byte[] folder = host.app.getResources().openRawResource(R.drawable.img_folder_icon).readAllBytes();
		assertArrayEquals(folder, body(open("/webapps/resources?type=_folder_")));
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "pic.png"))) {
			// A blank 120 by 80 picture; the thumbnail is expected to be 60 pixels wide, half the
			// source width.
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] thumb = body(open("/webapps/webthumbnail?path=/sdcard/pic.png&type=img"));
		assertEquals(60, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		// the thumbnail's decode leaves no file open on the picture (was one per request)
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().endsWith("/pic.png"));
		}
	}

	@Test
	public void filesAssetsAndMissingPaths() throws Exception {
		Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(), "a note".getBytes("UTF-8"));
		assertEquals("a note", text("/sdcard/note.txt"));
		assertTrue(text("/lang/lang.js").contains("XWindows"));
		String page = text("/initial.js");
		// The script is a template: the ##upload## marker must be gone, replaced by the app's
		// web_send string.
		assertFalse(page, page.contains("##upload##"));
		assertTrue(page, page.contains("upload: '" + host.app.getString(R.string.web_send) + "'"));
		// folder icons: the page has its own
		assertTrue(page.contains("'/img/ui/folder.png'"));
		assertEquals("image/png", open("/img/ui/folder.png").getContentType());
		// A path under storage that does not exist answers 404 rather than an empty body.
		assertEquals(404, open("/sdcard/no/such.txt").getResponseCode());
	}

	@Test
	public void donatePageHoldsTheDonationForm() throws Exception {
		String page = text("/webapps/donate");
		assertTrue(page, page.contains("<form action='https://www.paypal.com/cgi-bin/webscr' method='post'"));
		assertTrue(page, page.contains("name='cmd' value='_donations'"));
	}
}
