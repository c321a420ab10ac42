package com.valvolio.webdroid.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvolio.webdroid.util.NetworkUtils;

/**
 * Shows a pushed message as a notification. Link, Title and Content are required, Icon is
 * optional; the icon is fetched off the UI thread.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String link = intent.getStringExtra("Link"), title = intent.getStringExtra("Title");
        final String icon = intent.getStringExtra("Icon"), content = intent.getStringExtra("Content");
        // A push missing link, title or content is dropped; a missing icon is passed on as null.
        if (link == null || title == null || content == null) {
            return;
        }
        // onReceive runs on the main thread, so the notification, with its icon fetch, is built on
        // a new thread.
        new Thread() {
            public void run() {
                NetworkUtils.notifyPush(link, title, icon, context, content);
            }
        }.start();
    }
}
