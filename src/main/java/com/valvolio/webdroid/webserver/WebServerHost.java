package com.valvolio.webdroid.webserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

import com.valvolio.webdroid.settings.PreferenceStore;

public class WebServerHost{
	private HttpServer server;
	private boolean running = false;
	private int port;
	private PreferenceStore settings;
	boolean localOnly; 
	
	public WebServerHost(final String wwwhome, int port, PreferenceStore settings, boolean localOnly) throws IOException {
		this.settings = settings;
		this.localOnly = localOnly;
		start(wwwhome, port);
	}
	
	/**
	 * Returns null when the request has no Cookie header; otherwise it returns names mapped to
	 * lists of values.
	 */
	final Map<String, List<String>> parseCookies(HttpRequest request) {
		if (!request.containsHeader("Cookie")) {
			return null;
		} else {
			Header[] cookies = request.getHeaders("Cookie");
			HashMap<String, List<String>> cookieMap = new HashMap<String, List<String>>();
			for (Header cookie : cookies) {
				parseCookie(cookie.getValue(), cookieMap);
			}
			return cookieMap;
		}
	}   

	/**
	 * Shuts the server down at most once, and a second call does nothing.
	 */
	public void stop() throws IOException {
		if (running) {
			this.server.shutdown();
			running = false;
		}
	}
	
	public void start(String wwwhome, int port) throws IOException {
		this.port = port;
		server = new HttpServer(this, port, wwwhome, settings);
		// A non-daemon thread keeps the server thread alive on its own.
		server.setDaemon(false);
		server.start();
		running = true;
	}

	/**
	 * Parses a cookie header value and adds each cookie to the map, keyed by
	 * the cookie name, with its values collected in a List.
	 * @param str The string to parse, the format implies that Should receive
	 * the *value* of a cookie header present from the client browser.
	 * @param map The HashMap to add each cookie to
	 */
	public void parseCookie(final String str, final HashMap<String, List<String>> map){
		String[] cookies = str.trim().split(";");
		for (final String cookie : cookies) {
			String[] pair = cookie.trim().split("=", 2);
			// A repeated name adds its value to the existing list. An occurrence with no '='
			// is not stored at all.
			if (pair.length != 1 && map.containsKey(pair[0].trim())) {
				map.get(pair[0].trim()).add(pair[1].trim());
			} else {
				List<String> list = new ArrayList<String>();
				if(pair.length != 1) {
					list.add(pair[1].trim());
					map.put(pair[0].trim(), list);
				}
			}
		}
	}
}
