/*
 * Base for contact lookups built around a request handler; subclasses produce the result text in
 * query.
 */
package com.valvolio.webdroid.servlet.contactClass;

import com.valvolio.webdroid.webserver.RequestHandler;

public abstract class ContactQuery {
	private RequestHandler servlet;
	public ContactQuery(RequestHandler servlet) {
		this.servlet = servlet;
	}
	public abstract String query();
}
