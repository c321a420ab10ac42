package com.valvolio.webdroid.feedback;

import java.io.File;
import java.io.IOException;

import com.valvolio.webdroid.util.NetworkUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a file to the vendor service as the "file" part of a multipart/form-data body.
 */
public class FeedbackUploader {
	public void upload(File file, String url) throws IOException {
		HttpPost post = new HttpPost(url);
		// The file is read when the request is sent, not here, so it must still exist when execute
		// runs.
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file).build());
		try (CloseableHttpClient client = NetworkUtils.createHttpClient()) {
			// The response body is discarded; consuming it releases the connection before the
			// client closes.
			EntityUtils.consume(client.execute(post).getEntity());
		}
	}
}
