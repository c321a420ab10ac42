package com.valvolio.webdroid.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Reads the first part of a multipart/form-data body through commons-fileupload's MultipartStream.
 */
public class MultipartParser {
	private final MultipartStream stream;

	public MultipartParser(InputStream in, byte[] boundary) {
		// 4096 is MultipartStream's buffer size. The null means no progress notifier.
		stream = new MultipartStream(in, boundary, 4096, null);
		stream.setHeaderEncoding("UTF-8");
	}

	/** Returns the value of the first part's Content-Disposition header. */
	public String readContentDisposition() throws IOException {
		// False when no part follows the preamble, so an empty body fails here.
		if (!stream.skipPreamble()) {
			throw new ServerException(this, "no multipart part");
		}
		for (String line : stream.readHeaders().split("\r\n")) {
			// 20 is the length of "Content-Disposition:". Case is ignored, so a lower-case header
			// name also matches.
			if (line.regionMatches(true, 0, "Content-Disposition:", 0, 20)) {
				return line.substring(20).trim();
			}
		}
		throw new ServerException(this, "no Content-Disposition");
	}

	/** Copies the current part's body to out. */
	public void writeBodyTo(OutputStream out) throws IOException {
		stream.readBodyData(out);
	}
}
