package com.valvolio.webdroid;

import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Socket server that keeps at most one client connection and tells MainActivity when it closes.
 */
public class ControlSocketServer extends WebSocketServer {

    private volatile WebSocket connection = null;

    public ControlSocketServer( int port) {
        super(new InetSocketAddress(port));
    }

    public void closeConnection() {
        // Sends "CLOSE" before closing, and only when the connection reports it is not already
        // closed. It is no longer kept before it closes, so its close callback sends no message.
        WebSocket last = connection;
        connection = null;
        if (last != null && !last.isClosed()) {
            last.send("CLOSE");
            last.close();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.d("WebDroid","socket close "+conn.isClosed());
        // Only the close of the kept connection sends message 3, which MainHandler maps to
        // share state 1.
        if (conn == connection) {
            connection.close();
            connection = null;
            Message msg = Message.obtain();
            msg.what = 3;
            MainActivity.getInstance().getHandler().sendMessage(msg);
        }
    }
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Only one client is kept; an open previous one is closed first
        if (this.connection != null && !this.connection.isClosed()) {
            closeConnection();
        }
        this.connection = conn;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {

    }
}
