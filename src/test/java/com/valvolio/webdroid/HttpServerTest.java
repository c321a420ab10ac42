package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpServer's dispatch, through the server that the started app runs. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
	private Host host;

	@Before
	public void start() {
		host = new Host(false);
		host.launch();
	}

	@After
	public void stop() {
		host.close();
	}

	private HttpURLConnection get(String path) throws Exception {
		// The port is read per request, so it follows whatever the launched app's settings hold.
		return (HttpURLConnection) new URL("http://localhost:" + MydroidApp.getSettings().getHttpPort() + path).openConnection();
	}

	@Test
	public void webappsNameIsAServletClassInItsSubpackage() throws Exception {
		HttpURLConnection conn = get("/webapps/donate");
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			// The \A delimiter makes Scanner return the whole body as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<iframe"));
		}
		// An unknown servlet name is a 404, not a server error.
		assertEquals(404, get("/webapps/noSuchServlet").getResponseCode());
		// a class of the servlet package that is no RequestHandler
		assertEquals(404, get("/webapps/FileComparator").getResponseCode());
		// the uploader (servlet.file.uploader) fails on a path under no mount: the server answers 500
		assertEquals(500, get("/webapps/file/uploader?path=/nomount").getResponseCode());
	}
}
