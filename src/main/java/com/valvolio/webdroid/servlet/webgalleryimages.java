/*
 * Serves a gallery image by MediaStore id. A type of "image" streams the original file, and any
 * other type builds a thumbnail bitmap. The thumbnail comes from BitmapLoader first, then from a
 * 60x60 decode as a fallback, and writeTo compresses it to PNG. The two are exclusive: input is
 * set for originals, bitmap for thumbnails, and when neither exists the status is 404 with an HTML
 * message.
 */
package com.valvolio.webdroid.servlet;

import android.graphics.Bitmap;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.BitmapLoader;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.MediaUtils;
import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class webgalleryimages extends RequestHandler {

	private BufferedInputStream input = null;
	private Bitmap bitmap = null;
	private String originalPath = null;

	@Override
	public void onComplete() throws IOException {
		super.onComplete();

		final String id = getParam("id");
		final String type = getParam("type");

		if ((type != null) && (id != null)) {

			// parseInt throws NumberFormatException for a non-numeric id; nothing happens when
			// either parameter is missing.
			int fileId = Integer.parseInt(id);
			final String imagePath = MediaUtils.getImagePath(MainActivity.getInstance(), fileId);
			originalPath = imagePath;
			if (type.equals("image")) {

				// Only full-size requests are counted.
				StatsReporter.addCount(Action_id.ACTION_ID_GETGALLERY, 1L);

				// Open failures are swallowed, leaving input null, which gives 404 since bitmap is
				// null here.
				try {
					File image = FileFactory.create(imagePath);
					FileInputStream in = new FileInputStream(image);
					input = new BufferedInputStream(in);
					bitmap = null;
				} catch (Exception e) {
				}

			} else {
				bitmap = BitmapLoader.loadThumbnail(MainActivity.getInstance(), imagePath);

				if (bitmap == null) {
					// Fallback decode with a 60x60 target size.
					bitmap = MediaUtils.decodeThumbnail(imagePath, 60, 60);
				}

				if (bitmap != null) {
					input = null;
				}

			}

		}
	}

	@Override
	public boolean matches() {
		return true;
	}

	@Override
	public String getContentType() {

		try {
			return input == null ? DeviceHelper.getMimeTypeByExtension("png") : DeviceHelper.getMimeTypeByExtension(DeviceHelper.getExtensionFromName(originalPath));
		} catch (Exception e) {
			return "image/*";
		}
	}

	@Override
	public int getStatusCode() {
		if (input == null && bitmap == null) {
			return 404;
		}
		return super.getStatusCode();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (input != null) {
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
		} else {
			if (bitmap != null) {
				// PNG is lossless, so Android ignores the quality value 75. Unlike the stream
				// branch, this branch closes out after flushing.
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
				out.flush();
				out.close();
			} else {
				OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
				w.write("<html><body><h1>");
				w.write("image not found");
				w.write("</h1></body></html>");
				w.flush();
			}
		}
	}
}
