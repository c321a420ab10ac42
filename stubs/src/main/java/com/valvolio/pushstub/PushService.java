// Stand-in for the vendor (Baidu) push service, which can't be had: local ids, local delivery.
package com.valvolio.pushstub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushService {
    public static final String ACTION_MESSAGE = "com.valvolio.webdroid.PUSH_MESSAGE";

    /** Registers the app and returns its client id and channel id, the same on every call. */
    public static String[] register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stub", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).commit();
        }
        return new String[] {clientId, String.valueOf(clientId.hashCode() & 0x7fffffff)};
    }

    /** Delivers a pushed message to the app as the broadcast its push receiver listens for. */
    public static void push(Context context, String link, String title, String icon, String content) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("Link", link).putExtra("Title", title)
                .putExtra("Icon", icon).putExtra("Content", content));
    }
}
