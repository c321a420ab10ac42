package com.valvolio.webdroid;

import com.valvolio.webdroid.util.DeviceHelper;

class FeedbackThread extends Thread {

    final FeedbackActivity activity;

    private final String message;
    private final String mail;

    FeedbackThread(FeedbackActivity activity, String message, String mail) {
        this.activity = activity;
    	this.message = message;
    	this.mail = mail;
    }

    @Override
    public void run() {
        try {
        	// The result is shown as a toast; the activity closes either way unless sendFeedback
        	// throws, in which case the network error is toasted and the screen stays open.
        	if (this.activity.sendFeedback(message, mail)) {
                DeviceHelper.toastOnUiThread(R.string.feedback_alert);
            } else {
                DeviceHelper.toastOnUiThread(R.string.net_error);
            }
            this.activity.finish();
        } catch (Exception e) {
            DeviceHelper.toastOnUiThread(R.string.net_error);
        }
    }
}
