/*
 * Streams the file named directly by the "path" request parameter as video. It follows the same
 * flow as playmusic but skips the MediaStore lookup. With no path, input stays null and the
 * response is 404 with an HTML message.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.GFile.FileFactory;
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

public class playvideo extends RequestHandler {
	private BufferedInputStream input;
	private String filePath;

	@Override
	public void onComplete() throws IOException {
		super.onComplete();

		// Used as given; a missing parameter leaves input null, and a path to a missing file makes
		// FileInputStream throw out of onComplete.
		filePath = getParam("path");

		StatsReporter.addCount(Action_id.ACTION_ID_PLAY_VIDEO, 1L);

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
			return "video/*";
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
			w.write("video not found");
			w.write("</h1></body></html>");
			w.flush();
		} else {
			// 1024-byte copy loop; the file stream is closed in finally, and out is flushed but
			// not closed.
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
