/*
 * A smoke test of launch: after a fresh Host launches, the first screen shows the loopback address
 * with the settings' port, the web server service is running, and the root page it serves refers
 * to /webapps/login2.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvolio.webdroid.webserver.WebServerService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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

	@Test
	public void startShowsAddressAndServesLoginPage() throws Exception {
		int port = MydroidApp.getSettings().getHttpPort();
		assertEquals("http://127.0.0.1:" + port, ((TextView) host.find("edit_step1_info")).getText().toString());
		assertTrue(host.services.containsKey(WebServerService.class));
		try (InputStream in = new URL("http://localhost:" + port + "/").openStream()) {
			// The \A delimiter makes next() return the whole stream as one token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page, page.contains("\"/webapps/login2\""));
		}
	}
}
