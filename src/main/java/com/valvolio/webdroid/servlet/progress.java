/*
 * Writes the json field as text, or a plain error string when it is null, and never matches a
 * request itself.
 */
package com.valvolio.webdroid.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import com.valvolio.webdroid.webserver.RequestHandler;

import org.json.JSONObject;

public class progress extends RequestHandler {

	/**
	 * Package-visible, so code in the same package can set it before writeTo runs.
	 */
	JSONObject json;

    @Override
	public boolean matches() {
		return false;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
		if (json != null) {
			w.write(json.toString());
		} else {
			w.write("Server internal error");
		}
		w.flush();
	}

}
