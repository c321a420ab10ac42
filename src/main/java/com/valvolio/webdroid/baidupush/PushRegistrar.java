package com.valvolio.webdroid.baidupush;

import android.content.Context;

import com.valvolio.pushstub.PushService;
import com.valvolio.webdroid.util.NetworkUtils;

/**
 * Registers with the push service and reports the ids to the vendor service, off the UI thread.
 */
public class PushRegistrar {
    public static void register(final Context context) {
        new Thread() {
            public void run() {
                try {
                    String[] ids = PushService.register(context);
                    // The first two ids are reported under "baidu"; any failure, including an
                    // array shorter than two, is only logged.
                    NetworkUtils.registerPush("baidu", ids[0], ids[1], context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
