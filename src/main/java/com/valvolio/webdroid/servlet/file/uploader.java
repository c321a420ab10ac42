/*
 * Handles an HTTP file upload. onComplete maps the path parameter to a storage directory, creating
 * it if needed, and passes POST bodies to saveUpload. saveUpload takes the boundary from
 * Content-Type and the file name from the first part's Content-Disposition, then streams that part
 * to disk and records a JSON description. writeTo later sends that JSON, or a not-found page, so
 * its results depend on onComplete having run first.
 */
package com.valvolio.webdroid.servlet.file;

import android.os.Environment;

import com.valvolio.GFile.FileFactory;
import com.valvolio.GFile.FileSink;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.ApkUtils;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.MediaUtils;
import com.valvolio.webdroid.util.MultipartParser;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class uploader extends RequestHandler {
	/**
	 * JSON description of the saved file; it stays null when no usable file name was found, and
	 * writeTo then sends the not-found page.
	 */
	private String infoJson;

	// Resolves the target directory and handles POST uploads.
	@Override
	public void onComplete() throws java.io.IOException {
		super.onComplete();
		String method = getMethod();
		final HttpRequest request = getRequest();
		getDecodedUri();

		final String requestedPath = getParam("path");
		final String saveTo;

		StatsReporter.addCount(Action_id.ACTION_ID_UPLOAD, 1L);
		if (requestedPath == null) {
			// With no path parameter, files go to the root directory.
			saveTo = "/";
		}else {
			String tmpPath = "";
			// Only the prefix is checked, so "music/albums" still resolves to the music folder
			// under external storage, with the rest of the path ignored.
			if (requestedPath.startsWith("music")) {
				tmpPath = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
				.append(File.separator).append("music").toString();
			}else if (requestedPath.startsWith("video")) {
				tmpPath = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
				.append(File.separator).append("video").toString();
			}else {
				tmpPath = StoragePaths.getFile(requestedPath).getPath();
			}
			
			// The directory is created before the body is read so that FileSink has somewhere to
			// write.
			File targetDir = FileFactory.create(tmpPath);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			saveTo = tmpPath;
		} 
		if (method.equals("POST")) {
			setNotFound(false);
			// The cast assumes that a POST request carries an entity.
			saveUpload(request, ((HttpEntityEnclosingRequest) request).getEntity(), saveTo);
			
		} else {
			setNotFound(true);
		}
	}
	
	//多部分上传
	public void saveUpload(HttpRequest request, HttpEntity entity, String to) {
		final Header contentType = request.getFirstHeader("Content-Type");
		String contentTypeValue = contentType.getValue();
		// The boundary is everything after "boundary=", so "multipart/form-data; boundary=XyZ"
		// gives "XyZ".
		final String boundary = contentTypeValue.substring(contentTypeValue.indexOf("boundary=")
						+ "boundary=".length());
		
		try {
			final InputStream in = entity.getContent();
			final MultipartParser multipartParser = new MultipartParser(in, boundary.getBytes());
			// Only the first part's Content-Disposition is read, so a request saves at most one
			// file.
			String disposition = multipartParser.readContentDisposition();
			StringTokenizer st = new StringTokenizer(disposition, ";", false);
			boolean valid = false;
			String fileName = null;
			while (!valid && st.hasMoreTokens()) {
				String param = st.nextToken().trim();
				if (param.startsWith("filename=")) {
					// Escaping every % as %25 makes the decode keep percent signs, so its only
					// visible effect is turning + into a space: "a+b%20c.txt" becomes "a
					// b%20c.txt".
					fileName = URLDecoder.decode(param.substring("filename=\"".length(),
							param.lastIndexOf("\"")).replaceAll("%", "%25"), "UTF-8");
					valid = true;
				}
			}

			if (fileName != null) {
				// Keeps only the text after the last / or \, so "C:\dir\a.txt" becomes "a.txt";
				// "." and ".." are blanked and then skipped.
				fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'),
						fileName.lastIndexOf('\\')) + 1);
				if (fileName.equals(".") || fileName.equals("..")) {
					fileName = "";
				}
			}

			if (fileName != null && fileName.compareTo("") != 0) {
				final File targetFile = FileFactory.create(to, fileName);
				FileSink sink = null;
				try {
					sink = new FileSink(targetFile);
					multipartParser.writeBodyTo(sink);
				} catch (Exception e) {
					throw rethrow(e);
				} finally {
					// The sink is closed whether or not the copy failed.
					if (sink != null) {
						sink.close();
					}
				}
				// saved to disk -> HTTP response
				String mimeType = DeviceHelper.getFileMimeType(targetFile);
				infoJson = buildFileInfo(targetFile, mimeType).toString();
				StatsReporter.addUploadData(mimeType, targetFile.length());
				// Media files are scanned by name so that other apps can see them.
				if (ApkUtils.isImage(fileName) ||
						ApkUtils.isAudio(fileName) ||
						ApkUtils.isVideo(fileName)) {
					MediaUtils.scanFile(MainActivity.getInstance(), targetFile.getPath()); 
				}
			} 
		}catch (Throwable e) {
			// Checked exceptions are passed on unchanged through rethrow rather than wrapped.
			throw rethrow(e);
		}
	}

	/**
	 * putOpt skips null values, so "url", "thumbnail_url" and "delete_url" are left out of the
	 * output, giving {"name":"a.txt","size":12,"delete_type":"DELETE","type":…}.
	 */
	private JSONObject buildFileInfo(File file, String type) throws JSONException {
		final JSONObject fileInfo = new JSONObject();
		fileInfo.putOpt("name", file.getName());
		fileInfo.putOpt("size", file.length());
		fileInfo.putOpt("url", null);
		fileInfo.putOpt("thumbnail_url", null);
		fileInfo.putOpt("delete_url", null);
		fileInfo.putOpt("delete_type", "DELETE");
		fileInfo.putOpt("type", type);
		
		return fileInfo;
	}

	@Override
	public boolean matches() {
		return false;
	}

	public void writeTo(OutputStream out) {
		if (writeNotFound(out)) {
			return;
		}
		if (infoJson != null) {
			writeUtf8(out, infoJson);
		}else{
			writeNotFoundPage(out);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler asks for no throws
		// clause, and "throw rethrow(e)" satisfies flow analysis even though this method never
		// returns.
		throw (T) thrown;
	}

}
