/*
 * Refreshes AcceptActivity's countdown label on every message, ignoring the message itself. The
 * language string resource picks traditional Chinese, simplified Chinese or English text; for
 * example, countdown 5 in English gives "Reject in 5 seconds".
 */
package com.valvolio.webdroid;

import android.os.Handler;
import android.os.Message;

class AcceptCountdownHandler extends Handler {

    final AcceptActivity activity;

    AcceptCountdownHandler(AcceptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.getString(R.string.language).equals("TradChinese")) {
            activity.timerText.setText(activity.countdown+"秒後自動關閉");
        } else if (activity.getString(R.string.language).equals("SimpChinese")) {
            activity.timerText.setText(activity.countdown+"秒后自动关闭");
        } else {
            activity.timerText.setText("Reject in " + activity.countdown + " seconds");
        }
    }
}
