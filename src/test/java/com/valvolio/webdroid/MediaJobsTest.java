/*
 * Tests the media and contacts endpoints against rows that the Host's providers hold. Each test
 * writes files on the external storage and enters them through host.addMedia, or adds contacts
 * with host.addContact. It then asks the explorer servlet for sizes and lists and fetches the
 * streams with the helpers imported from TransferJobsTest. The NATIVE graphics mode lets Bitmap
 * encode and decode real pixels, which the thumbnail check needs.
 */
package com.valvolio.webdroid;

import static com.valvolio.webdroid.TransferJobsTest.body;
import static com.valvolio.webdroid.TransferJobsTest.explorer;
import static com.valvolio.webdroid.TransferJobsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Media and contacts, with rows in the host's MediaStore and contacts provider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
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
	 * The bytes need not be valid media: addMedia picks the table from the file's extension alone.
	 */
	private File media(String name, byte[] bytes) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void mediaListsStreamsThumbnailsDownloadsAndSizes() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A real 120×80 PNG, so that the server can decode it and shrink it to a thumbnail.
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File song = media("song.mp3", "ID3 song".getBytes("UTF-8"));
		File clip = media("clip.mp4", "mp4 clip bytes".getBytes("UTF-8"));
		// The row id at the end of the inserted URI is the id the servlets take.
		long image = ContentUris.parseId(host.addMedia(pic));
		long music = ContentUris.parseId(host.addMedia(song));
		// The video row is entered, but the test reaches it by its path, not its id.
		host.addMedia(clip);

		JSONObject sizes = explorer("{\"action\":\"desktop\"}");
		// With one file of each kind, each total is that file's length.
		assertEquals(pic.length() + " " + song.length() + " " + clip.length(),
				sizes.getLong("image") + " " + sizes.getLong("music") + " " + sizes.getLong("video"));
		JSONArray images = explorer("{\"action\":\"gallery\"}").getJSONArray("images");
		assertEquals(1, images.length());
		assertEquals(image + " pic.png", images.getJSONObject(0).getLong("id") + " " + images.getJSONObject(0).getString("name"));
		JSONObject track = explorer("{\"action\":\"media\",\"type\":\"music\"}").getJSONArray("items").getJSONObject(0);
		assertEquals(music + " song.mp3", track.getLong("id") + " " + track.getString("name"));
		String video = explorer("{\"action\":\"media\",\"type\":\"video\"}").getJSONArray("items").getJSONObject(0).getString("path");

		// The full image comes back byte for byte as stored.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), body(open("/webapps/webgalleryimages?type=image&id=" + image)));
		byte[] thumb = body(open("/webapps/webgalleryimages?type=thumbnail&id=" + image));
		Bitmap small = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// For this 120×80 picture, the thumbnail must be 60 pixels wide.
		assertEquals(60, small.getWidth());
		HttpURLConnection play = open("/webapps/playmusic?id=" + music);
		assertArrayEquals(Files.readAllBytes(song.toPath()), body(play));
		// The content type follows the mp3's MIME type in its MediaStore row.
		assertEquals("audio/mpeg", play.getContentType());
		assertArrayEquals(Files.readAllBytes(clip.toPath()), body(open("/webapps/playvideo?path=" + video)));
		HttpURLConnection down = open("/webapps/downmedia?type=music&id=" + music);
		assertArrayEquals(Files.readAllBytes(song.toPath()), body(down));
		// A download names the file by its display name in an attachment header.
		assertEquals("attachment; filename=\"song.mp3\"", down.getHeaderField("Content-Disposition"));
	}

	@Test
	public void contactsListThePhonesContacts() throws Exception {
		host.addContact("Alice", "5551234");
		host.addContact("Bob", "5559876");
		// Both contacts come back in the order they were inserted.
		JSONArray data = new JSONObject(new String(body(open("/webapps/contact")), "UTF-8")).getJSONArray("data");
		assertEquals(2, data.length());
		// Digits-only numbers still read as longs.
		assertEquals("Alice 5551234", data.getJSONObject(0).getString("name") + " " + data.getJSONObject(0).getLong("number"));
		assertEquals("Bob 5559876", data.getJSONObject(1).getString("name") + " " + data.getJSONObject(1).getLong("number"));
		// a number as the phone keeps it, with its plus sign, spaces and dashes (was parsed as an int: 1)
		host.addContact("Carol", "+1 555-0100");
		data = new JSONObject(new String(body(open("/webapps/contact")), "UTF-8")).getJSONArray("data");
		// The third row's number must come back as the exact string stored.
		assertEquals("+1 555-0100", data.getJSONObject(2).getString("number"));
	}
}
