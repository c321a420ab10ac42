/*
 * An IOException for server errors that also keeps the MultipartParser involved, readable within
 * the package.
 */
package com.valvolio.webdroid.util;

import java.io.IOException;

public class ServerException extends IOException {
	final MultipartParser parser;

	public ServerException(MultipartParser parser, String message) {
		super(message);
		this.parser = parser;
	}
}
