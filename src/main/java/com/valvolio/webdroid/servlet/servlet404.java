/*
 * Serves a bundled asset when the request does not map to an existing file. For initial.js, the
 * asset's text has its placeholder keys replaced by localized strings in single quotes. Any other
 * name is opened straight from assets, using the request value without its first character as the
 * asset path. matches and getStatusCode follow whether an asset stream was opened, giving 200 or
 * 404. writeTo copies the stream and closes the output.
 */
package com.valvolio.webdroid.servlet;

import android.content.res.AssetManager;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.servlet.strings.StringTable;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpStatus;

public class servlet404 extends RequestHandler {

	private String fileName;

	/**
	 * Reads the whole asset into a string. It returns null on an IOException or on empty text.
	 * Otherwise each key in StringTable.getActions is replaced by the quoted string of its
	 * resource id; a key whose string is Copy becomes 'Copy'.
	 */
	private InputStream loadLocalizedAsset(final String name) {
		String text = null;
		try {
			AssetManager am = MainActivity.getInstance().getAssets();
			InputStream is = am.open(name);
			text = DeviceHelper.readText(is);
		} catch (IOException e) {
			return null;
		}

		if (0 != text.length()) {
			for (final Map.Entry<String, Integer> entry : StringTable.getActions().entrySet()) {
				text = text.replace(entry.getKey(), "'" + MainActivity.getInstance().getString(entry.getValue()) + "'");
			}
			// getBytes encodes with the platform default charset.
			return new ByteArrayInputStream(text.getBytes());
		} else {
			return null;
		}

	}

	private InputStream input = null;

	@Override
	public void onComplete() {
		File file = getFile();
		fileName = file.getName();
		if (file == null || !file.exists()) {
			try {
				if (fileName.equals("initial.js")) {
					input = loadLocalizedAsset(fileName);
				} else {
					// Drops the leading character: a value of "/css/a.css" opens the asset
					// "css/a.css", and that path also feeds the MIME lookup.
					fileName = getValue().substring(1);
					AssetManager am = MainActivity.getInstance().getAssets();
					input = am.open(fileName);
				}
				setNotFound(false);
			} catch (Exception e) {
				input = null;
				setNotFound(true);
				return;
			}
		}
		setNotFound(true);
	}

	@Override
	public boolean matches() {
		return input != null;
	}

	@Override
	public String getContentType() {
		// The MIME type comes from fileName's extension only when an asset was opened.
		return input != null ? DeviceHelper.getMimeTypeByExtension(DeviceHelper.getExtensionFromName(fileName)) : super.getContentType();
	}

	@Override
	public int getStatusCode() {
		return (input != null ? HttpStatus.SC_OK : HttpStatus.SC_NOT_FOUND);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (input == null) {
			writeNotFound(out);
		} else {
			try {
				// Copies in 4096-byte blocks; copy errors are swallowed, and out is closed in
				// finally either way.
				DeviceHelper.copyStream(input, out, 4096);
			} catch (Exception e) {
			} finally {
				out.close();
			}

		}
	}

}
