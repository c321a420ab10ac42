/*
 * Turns numeric messages into MainActivity actions on the handler's thread. Codes 3 and 1 set
 * share states 1 and 2, code 2 opens AcceptActivity for a session, and other codes are ignored.
 */
package com.valvolio.webdroid;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                activity.setShareState(1);
                break;
            case 2:
                Intent intent = new Intent(activity, AcceptActivity.class);
                // msg.obj must be non-null; its text is passed on as the session.
                intent.putExtra("server_session", msg.obj.toString());
                intent.putExtra("address", activity.serverUrl);
                activity.startActivityForResult(intent, 1);
                break;
            case 1:
                activity.setShareState(2);
                break;
        }
    }
}
