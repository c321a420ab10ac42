/*
 * Contact lookup with no result: query always returns null, which is also contact20's failure
 * value.
 */
package com.valvolio.webdroid.servlet.contactClass;

import com.valvolio.webdroid.webserver.RequestHandler;

public class contact16 extends ContactQuery {
	public contact16(RequestHandler servlet) {
		super(servlet);
	}

	@Override
	public String query() {
		return null;
	}
}
