/*
 * Answers with 301 Moved Permanently and an empty body, and never matches a request by itself.
 */
package com.valvolio.webdroid.servlet;

import java.io.OutputStream;

import com.valvolio.webdroid.webserver.RequestHandler;

import org.apache.http.HttpStatus;

public class servletRedirection extends RequestHandler {

	@Override
	public boolean matches() {
		return false;
	}

	@Override
	public void writeTo(OutputStream out) {
	}

	@Override
	public int getStatusCode() {
		return HttpStatus.SC_MOVED_PERMANENTLY;
	}

}
