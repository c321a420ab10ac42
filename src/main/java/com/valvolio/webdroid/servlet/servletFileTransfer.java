/*
 * Serves the file that the request maps to. The ranged flag selects the path. When false,
 * createEntity hands the HTTP layer a FileEntity typed by the file's extension, and writeTo can
 * stream the whole file. When true, the status is 206 and writeTo seeks to rangeStart and sends
 * rangeEnd - rangeStart bytes through a buffered stream. A missing file gives the not-found page
 * on both paths.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpStatus;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.FileEntity;

public class servletFileTransfer extends RequestHandler {

	private boolean ranged = false;

	@Override
	public void onComplete() {
		// Existence sets the not-found flag that the base handler uses.
		File f = getFile();

		if (f.exists()) {
			setNotFound(false);
		} else {
			setNotFound(true);
		}

	}

	@Override
	public boolean matches() {
		File myFile = getFile();
		return myFile.exists();
	}

	@Override
	public String getContentType() {
		File f = getFile();
		String extension;
		String mimeType;
		if (f.exists()) {
			extension = DeviceHelper.getFileExtension(f);
			mimeType = DeviceHelper.getMimeTypeByExtension(extension);
			return mimeType;
		} else {
			return super.getContentType();
		}

	}

	@Override
	public AbstractHttpEntity createEntity() {
		// The ranged path falls back to the base entity, so the bytes come from writeTo.
		if (ranged) {
			return super.createEntity();
		}

		File f = getFile();
		String mimeType;
		String extension;
		if (f.exists()) {
			extension = DeviceHelper.getFileExtension(f);
			mimeType = DeviceHelper.getMimeTypeByExtension(extension);
			return new FileEntity(f, mimeType);
		} else {
			return super.createEntity();
		}
	}

	@Override
	public int getStatusCode() {
		// Partial Content is returned only when ranged and the file exists.
		if (ranged) {
			File f = getFile();
			if (f.exists()) {
				return HttpStatus.SC_PARTIAL_CONTENT;
			} else {
				return super.getStatusCode();
			}
		}
		return super.getStatusCode();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (ranged) {
			File f = getFile();
			RandomAccessFile rafile;
			if (!f.exists()) {
				writeNotFoundPage(out);
			} else {
				rafile = new RandomAccessFile(f, "rw");

				rafile.seek(rangeStart);
				BufferedOutputStream bout = new BufferedOutputStream(out);

				// A difference of 0 sends one byte: with start and end both 10, only byte 10 is
				// written.
				long contentLength = rangeEnd - rangeStart;

				if (0 == contentLength) {
					byte b = rafile.readByte();
					bout.write(b);
				} else {
					// Above 4096 bytes the range is read in 4096-byte blocks, and the last read
					// shrinks to the remainder. For 5000 bytes, the first read is 4096, 904
					// remain, readLength becomes 904, and the second read matches totalSize and
					// ends the loop.
					if (4096 < contentLength) {
						byte[] buffer = new byte[4096];
						int readLength = 4096;
						int totalSize = (int) contentLength;
						int bytesRead = 0;
						while (true) {
							bytesRead = rafile.read(buffer, 0, readLength);
							if (bytesRead == totalSize) {
								bout.write(buffer, 0, bytesRead);
								break;
							}
							if ((totalSize - bytesRead) <= readLength) {
								readLength = totalSize - bytesRead;
							}
							totalSize -= bytesRead;
							bout.write(buffer);
						}
					} else {
						// Ranges of up to 4096 bytes are read into one exactly sized buffer with a
						// single read.
						byte[] buffer = new byte[(int) contentLength];
						rafile.read(buffer);
						bout.write(buffer);
					}
				}
				bout.flush();
				bout.close();

				rafile.close();
			}
		} else {
			FileInputStream in;

			File file = getFile();
			if (!file.exists()) {
				writeNotFoundPage(out);
			} else {
				in = new FileInputStream(file);
				// just copy all the bytes from the input stream to the output stream
				DeviceHelper.copyStream(new BufferedInputStream(in), new BufferedOutputStream(out), 4096);

			}
		}
	}

	private long rangeStart;
	private long rangeEnd;

}
