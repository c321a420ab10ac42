/*
 * Streams an audio file for a MediaStore id. onComplete counts the request, looks up the file path
 * for the id in the MediaStore audio table and opens a buffered stream on it. getStatusCode,
 * getContentType and writeTo then read that state to send 404 with an HTML message, or the file
 * bytes with a MIME type taken from the extension. The static helpers query MediaStore by _id in
 * the audio, image or video table and return the DATA column. onComplete must run before the other
 * overrides, since they read the fields it sets.
 */
package com.valvolio.webdroid.servlet;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Servlet to return the music to the web page.
 */
public class playmusic extends RequestHandler {

	/**
	 * Null until onComplete opens the file; while null, getStatusCode gives 404 and writeTo writes
	 * the not-found page.
	 */
	private BufferedInputStream input;
	/**
	 * Path resolved from MediaStore; getContentType derives the MIME type from its extension.
	 */
	private String filePath;

	private static Cursor queryImageDataCursor(Context context, String[] mediaID) {
		String[] imageProjection = new String[] { MediaStore.Images.Media.DATA };

		// The "_id = ?" selection binds the single element of mediaID, so the cursor holds only
		// the DATA column of rows with that id.
		return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "_id = ?", mediaID, null);
	}

	public static String getMediaPath(Context context, String type, String mediaID) {
		return queryMediaPath(context, type, mediaID);
	}

	private static Cursor queryAudioDataCursor(Context context, String[] mediaID) {
		String[] audioProjection = new String[] { MediaStore.Audio.Media.DATA };

		return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, "_id = ?", mediaID, null);
	}

	/**
	 * Chooses the table by type: "music" uses audio, "gallery" uses images, and any other value,
	 * null included, uses video; equals on the literal keeps a null type from throwing. Returns
	 * null when no row has the id.
	 */
	private static String queryMediaPath(Context context, String type, String mediaID) {
		String mediaPath = null;

		Cursor mediaCursor;
		String[] mediaIDString = { mediaID };

		int columnIndex;
		if ("music".equals(type)) {
			mediaCursor = queryAudioDataCursor(context, mediaIDString);

			// moveToFirst is false for an empty cursor; close is called on both the found and the
			// empty branch.
			if (mediaCursor.moveToFirst()) {
				columnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				mediaPath = mediaCursor.getString(columnIndex);
				mediaCursor.close();
			}
            else {
                mediaCursor.close();
            }

		} else if ("gallery".equals(type)) {

			mediaCursor = queryImageDataCursor(context, mediaIDString);

			if (mediaCursor.moveToFirst()) {
				columnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				mediaPath = mediaCursor.getString(columnIndex);
				mediaCursor.close();
			}
            else {
                mediaCursor.close();
            }

		} else // any other type is looked up as video
		{
			mediaCursor = queryVideoDataCursor(context, mediaIDString);

			if (mediaCursor.moveToFirst()) {
				columnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				mediaPath = mediaCursor.getString(columnIndex);
				mediaCursor.close();
			}
            else {
                mediaCursor.close();
            }

		}

		return mediaPath;
	}

	private static Cursor queryVideoDataCursor(Context context, String[] mediaID) {

		String[] videoProjection = new String[] { MediaStore.Video.Media.DATA };

		return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, "_id = ?", mediaID, null);

	}

	@Override
	public void onComplete() throws IOException {
		super.onComplete();

		final String id = getParam("id");

		// Counted before the id is checked, so requests with a missing or unknown id are counted
		// too.
		StatsReporter.addCount(Action_id.ACTION_ID_PLAY_MUSIC, 1L);

		// Cleared so getContentType sees null when no id is given.
		filePath = null;

		if (id != null) {

			filePath = getMediaPath(MainActivity.getInstance(), "music", id);
		}
		// FileInputStream throws FileNotFoundException if the path no longer exists; it leaves
		// onComplete as an IOException.
		if (filePath != null) {
			File f = FileFactory.create(filePath);
			FileInputStream in = new FileInputStream(f);
			input = new BufferedInputStream(in);
		}
	}

	@Override
	public boolean matches() {
		return true;
	}

	@Override
	public String getContentType() {
		try {
			return DeviceHelper.getMimeTypeByExtension(DeviceHelper.getExtensionFromName(filePath));
		} catch (Exception e) {
			return "audio/*";
		}
	}

	@Override
	public int getStatusCode() {
		if (input == null) {
			return 404;
		}
		return super.getStatusCode();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (input == null) {
			OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
			w.write("<html><body><h1>");
			w.write("music not found");
			w.write("</h1></body></html>");
			w.flush();
		} else {
			// Copies in 1024-byte chunks until read returns -1; finally closes the file stream
			// even if writing to the client fails, while out is only flushed and left open.
			byte[] b = new byte[1024];
			int len;
			try {
				while ((len = input.read(b)) != -1) {
					out.write(b, 0, len);
				}
			} finally {
				input.close();
			}
			out.flush();

		}
	}

}
