package com.valvolio.webdroid;

import a.a.e.b;

import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;

/**
 * Socket server that keeps at most one client connection and tells MainActivity when it closes.
 */
public class ControlSocketServer extends b {

    private volatile a.a.b_2 connection = null;

    public ControlSocketServer( int port) {
        super(new InetSocketAddress(port));
    }

    public void closeConnection() {
        // Sends "CLOSE" before closing, and only when the connection reports it is not already
        // closed. It is no longer kept before it closes, so its close callback sends no message.
        a.a.b_2 last = connection;
        connection = null;
        if (last != null && !last.c()) {
            last.a("CLOSE");
            last.a();
        }
    }

    @Override
    public void a(a.a.b_2 conn, int code, String reason, boolean remote) {
        Log.d("WebDroid","socket close "+conn.c());
        // Only the close of the kept connection sends message 3, which MainHandler maps to
        // share state 1.
        if (conn == connection) {
            connection.a();
            connection = null;
            Message msg = Message.obtain();
            msg.what = 3;
            MainActivity.getInstance().getHandler().sendMessage(msg);
        }
    }
    @Override
    public void a(a.a.b_2 conn, a.a.d.a_2 handshake) {
        // Only one client is kept; an open previous one is closed first
        if (this.connection != null && !this.connection.c()) {
            closeConnection();
        }
        this.connection = conn;
    }

    @Override
    public void a(a.a.b_2 conn, String message) {
    }

    @Override
    public void a(a.a.b_2 conn, Exception ex) {

    }
}
