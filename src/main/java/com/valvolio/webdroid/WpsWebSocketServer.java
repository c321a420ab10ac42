package com.valvolio.webdroid;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Keeps at most one live client: a new connection closes the previous one.
 */
public class WpsWebSocketServer extends WebSocketServer{

	// Read by the close callback on the server's own thread.
	private volatile WebSocket lastWebSocket = null;
	public WpsWebSocketServer(int port){
		super(new InetSocketAddress(port));
	}
	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		// The old client is told CLOSE before being dropped, so it can tell a takeover from a
		// network loss.
		if (null != lastWebSocket && !lastWebSocket.isClosed())
		{
			closeLastSocket();
		}
		lastWebSocket = conn;
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Log.d("nizi", "socket close "+conn.isClosed());
		// Only the close of the tracked socket signals the UI (what=3 to MainActivity's handler); a
		// superseded or phone-closed socket is no longer the tracked one.
		if (conn == lastWebSocket)
		{
			lastWebSocket.close();
			lastWebSocket = null;
			Message msg = Message.obtain(); 
			msg.what = 3;
			// Assumes MainActivity is running; a null instance throws here on the server thread.
			MainActivity.getInstance().getHandler().sendMessage(msg); 
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {

	}

	@Override
	public void onError(WebSocket conn, Exception ex) {

	}
	/**
	 * Java-WebSocket 1.3.0 never closes its selector, so the closed server channel stays registered
	 * and the port stays bound: a server started later in the process could not bind it.
	 */
	@Override
	public void stop(int timeout) throws IOException, InterruptedException {
		super.stop(timeout);
		try {
			Field selector = WebSocketServer.class.getDeclaredField("selector");
			selector.setAccessible(true);
			((Selector) selector.get(this)).close();
		} catch (Exception e) {
		}
	}

	public void closeLastSocket(){
		// No longer tracked before it closes, so its close callback does not signal the UI.
		WebSocket last = lastWebSocket;
		lastWebSocket = null;
		if (null != last && !last.isClosed()) {
			last.send("CLOSE");
			last.close();
		}
	}
}
