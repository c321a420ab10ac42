/*
 * On click, moves MainActivity to share state 1, closes the web server's last socket, then resets
 * the server session and clears MainActivity.sessionIds. A failure while closing the socket is
 * printed, and the reset still runs.
 */
package com.valvolio.webdroid;

import android.view.View;

import com.valvolio.webdroid.webserver.ServerSession;
import com.valvolio.webdroid.webserver.WebServerService;

class StopServerListener implements View.OnClickListener {

    final MainActivity activity;

    StopServerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setShareState(1);
        try {
            WebServerService.server.closeLastSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerSession.reset();
        MainActivity.sessionIds.clear();
    }
}
