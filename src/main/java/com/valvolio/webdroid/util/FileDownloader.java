/*
 * Downloads a URL into a file with Apache HttpClient, optionally resuming from the bytes already
 * on disk with a Range request. The body is unzipped when the server sends it gzip-encoded and is
 * written chunk by chunk, while DownloadCallback receives a percent and then a completion call.
 * The result is the number of bytes written by this call, or -1 for a status other than 200 or
 * 206. Checked exceptions leave through rethrow unwrapped.
 */
package com.valvolio.webdroid.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.valvolio.GFile.FileSink;

public class FileDownloader {

    public static long download(String urlString, File file, boolean breakPoint, DownloadCallback callback) {
        try {
            long result = 0;
            long startPoint = 0;

            // Without breakPoint, an existing file is removed so the download starts from byte 0.
            if (!breakPoint && file.exists() && file.isFile()) {
                file.delete();
            }

            if (breakPoint && file.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    // For a file stream, available() gives the bytes left to read, which right
                    // after opening is the file's size; that size becomes the resume offset.
                    startPoint = inputStream.available();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }

            HttpGet get = new HttpGet(urlString);
            if (startPoint > 0) {
                // A file already holding 1500 bytes sends "bytes=1500-", asking only for the rest.
                get.addHeader("RANGE", "bytes=" + startPoint + "-");
            }

            BasicHttpParams httpParams = new BasicHttpParams();
            // Connecting may take up to 10 seconds, and each read may wait up to 40.
            HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT_EX);
            HttpClient client = new DefaultHttpClient(httpParams);
            InputStream inputStream = null;
            FileSink fileSink = null;

            try {
                HttpResponse response = client.execute(get);
                int status = response.getStatusLine().getStatusCode();
                // 206 is the answer to the Range of a resumed download; a 200 sends the whole file
                if (status == 200 || status == 206) {
                    inputStream = response.getEntity().getContent();

                    long length = response.getEntity().getContentLength();
                    Header header = response.getFirstHeader("Content-Encoding");

                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    fileSink = new FileSink(file, status == 206);

                    int read;
                    // counts the bytes written; nothing read yields 0
                    long len = 0;
                    byte[] temp = new byte[READ_BUF_SIZE];

                    while ((read = inputStream.read(temp)) > 0) {
                        fileSink.write(temp, 0, read);
                        fileSink.flush();
                        len += read;
                        // no percent without a length; a gzip length counts compressed bytes: capped at 100
                        if (callback != null && length > 0) {
                            // length is the size of this response body, so on a resume the percent
                            // counts only the remaining part: 500 of 2000 bytes gives 25.
                            callback.onProgress((int) Math.min(100, len * 100 / length));
                        }
                    }

                    if (len < 0) {
                        len = 0;
                    }

                    // The count excludes startPoint, so a resumed download returns just the bytes
                    // added.
                    result = len;
                } else {
                    result = -1;
                }
            } finally {
                if (fileSink != null) {
                    fileSink.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                // Each call builds its own client, so shutting down its connection manager here
                // releases the connection after success or failure.
                client.getConnectionManager().shutdown();
            }

            // onComplete also follows a -1 result, but not an exception.
            if (callback != null) {
                callback.onComplete();
            }

            return result;
        } catch (Throwable t) {
            // rethrow throws t itself; the unchecked generic cast lets a checked exception pass
            // without a throws clause, and the throw keyword here only satisfies the compiler.
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final int READ_BUF_SIZE = 8 * 1024;
    private static final int HTTP_TIMEOUT = 10 * 1000;
    private static final int HTTP_TIMEOUT_EX = 40 * 1000;

}
