/*
 * Runs a small HTTP server. The thread's run loop accepts sockets and serves each on its own
 * thread, where HttpCore's HttpService reads requests one after another and passes every one to
 * handle. handle decodes the path, picks a RequestHandler, gives it the request, file, path and
 * cookies, and turns its result into the response; failures become plain 404 or 500 replies. Open
 * sockets are tracked so shutdown can close them all.
 */
package com.valvolio.webdroid.webserver;

import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.servlet.servlet404;
import com.valvolio.webdroid.servlet.servletFileTransfer;
import com.valvolio.webdroid.servlet.welcomeServlet;
import com.valvolio.webdroid.settings.PreferenceStore;
import com.valvolio.webdroid.util.DeviceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Accepts connections on the port and serves each one on its own thread, mapping every request to
 * a RequestHandler.
 */
public class HttpServer extends Thread implements HttpRequestHandler {
	private final WebServerHost host;
	private final String wwwhome;
	private final ServerSocket serverSocket;
	private final HttpService service;
	/**
	 * Sockets of connections being served. Serve threads add and remove entries while shutdown
	 * iterates, so iteration holds the set's own lock.
	 */
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

	public HttpServer(WebServerHost host, int port, String wwwhome, PreferenceStore settings) throws IOException {
		this.host = host;
		this.wwwhome = wwwhome;
		// Uses a backlog of 50; in local-only mode the socket binds to loopback only, otherwise to
		// all addresses.
		serverSocket = new ServerSocket(port, 50, host.localOnly ? InetAddress.getLoopbackAddress() : null);
		UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
		mapper.register("*", this);
		service = new HttpService(new ImmutableHttpProcessor(new ResponseDate(), new ResponseContent(true), new ResponseConnControl()), mapper);
	}

	/** Closes the port and the open connections, so that no kept-alive client is served any more. */
	public void shutdown() throws IOException {
		// Closing the server socket makes accept throw so the run loop ends, and serve loops check
		// isClosed to stop after their current request.
		serverSocket.close();
		synchronized (sockets) {
			for (Socket socket : sockets) {
				socket.close();
			}
		}
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				// The socket is registered before its thread starts, so shutdown can see it; serve
				// removes it on exit.
				sockets.add(socket);
				new Thread() {
					@Override
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
			}
		}
	}

	private void serve(Socket socket) {
		DefaultBHttpServerConnection conn = new DefaultBHttpServerConnection(8192);
		try {
			// A kept-alive connection that sends nothing for 60 seconds gets a timeout exception,
			// which ends its serve loop.
			socket.setSoTimeout(60000);
			conn.bind(socket);
			while (conn.isOpen() && !serverSocket.isClosed()) {
				service.handleRequest(conn, new BasicHttpContext());
			}
		} catch (Exception e) {
		} finally {
			sockets.remove(socket);
			try {
				conn.shutdown();
			} catch (IOException e) {
			}
		}
	}

	private static String firstCookie(Map<String, List<String>> cookies, String name) {
		List<String> values = cookies == null ? null : cookies.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * "/" is the welcome page, "/webapps/a/b" the handler class a.b of the servlet package, and any
	 * other path a virtual or web-root file, or an asset through servlet404.
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
		String raw = request.getRequestLine().getUri();
		int q = raw.indexOf('?');
		try {
			// The query is cut off before decoding, and + is escaped first so URLDecoder keeps it
			// as a plus instead of a space. For example, /a+b.txt stays /a+b.txt.
			String dpath = URLDecoder.decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B"), "UTF-8");
			// A virtual storage path takes precedence; otherwise the path is taken under the web
			// root.
			File f = StoragePaths.getFile(dpath);
			if (f == null) {
				f = new File(wwwhome, dpath);
			}
			RequestHandler handler;
			if (dpath.equals("/")) {
				handler = new welcomeServlet();
			} else if (dpath.startsWith("/webapps/")) {
				// The rest after /webapps/ becomes a class name in the servlet package, e.g.
				// /webapps/login2 gives login2. The class is loaded without initializing, so it is
				// only initialized when it passes the check below and is instantiated.
				Class<?> c = Class.forName(DeviceHelper.getServletPackagePrefix() + dpath.substring(9).replace('/', '.'), false, getClass().getClassLoader());
				if (!RequestHandler.class.isAssignableFrom(c)) {
					throw new ClassNotFoundException(dpath);
				}
				handler = (RequestHandler) c.newInstance();
			} else {
				handler = f.isFile() ? new servletFileTransfer() : new servlet404();
			}
			handler.setExchange(request, response);
			handler.setQuery(raw);
			handler.setFile(f);
			handler.setKeyValue("path", dpath);
			Map<String, List<String>> cookies = host.parseCookies(request);
			handler.setPrefix(firstCookie(cookies, "SessionID"));
			handler.setSuffix(firstCookie(cookies, "Socketclose"));
			handler.onComplete();
			response.setStatusCode(handler.getStatusCode());
			AbstractHttpEntity entity = handler.createEntity();
			// A handler that matches supplies its own content type; otherwise HTML is assumed
			// unless the response already has a Content-Type.
			if (handler.matches()) {
				entity.setContentType(handler.getContentType());
			} else if (!response.containsHeader("Content-Type")) {
				entity.setContentType("text/html; charset=UTF-8");
			}
			response.setEntity(entity);
		} catch (Throwable e) {
			// Missing files or classes, including a class that is not a RequestHandler, give 404,
			// and anything else gives 500; headers set by the handler are cleared first.
			boolean missing = e instanceof FileNotFoundException || e instanceof ReflectiveOperationException;
			response.setHeaders(new Header[0]);
			response.setStatusCode(missing ? 404 : 500);
			response.setEntity(new StringEntity(missing ? "File not found" : "Server error", ContentType.TEXT_PLAIN));
		}
	}
}
