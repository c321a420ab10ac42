package com.valvolio.webdroid;

import a.a.e.b;

import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;

/**
 * Socket server that keeps at most one client connection and tells MainActivity when it closes.
 */
public class ControlSocketServer extends b {

    private a.a.b_2 connection = null;

    public ControlSocketServer( int port) {
        super(new InetSocketAddress(port));
    }

    public void closeConnection() {
        // Sends "CLOSE" before closing, and only when the connection reports it is not already
        // closed.
        if (connection != null && !connection.c()) {
            connection.a("CLOSE");
            connection.a();
        }
        connection = null;
    }

    @Override
    public void a(a.a.b_2 conn, int code, String reason, boolean remote) {
        Log.d("WebDroid","socket close "+conn.c());
        // Only a close seen while a connection is kept sends message 3, which MainHandler maps to
        // share state 1.
        if (connection != null) {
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
