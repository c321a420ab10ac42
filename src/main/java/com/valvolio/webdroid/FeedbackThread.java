package com.valvolio.webdroid;

import com.valvolio.webdroid.util.DeviceHelper;

class FeedbackThread extends Thread {

    final FeedbackActivity activity;

    private final String title;
    private final String content;

    FeedbackThread(FeedbackActivity activity, String title, String content) {
        this.activity = activity;
    	this.title = title;
    	this.content = content;
    }

    @Override
    public void run() {
        try {
        	// The result is shown as a toast; the activity closes either way unless sendFeedback
        	// throws, in which case the network error is toasted and the screen stays open.
        	if (this.activity.sendFeedback(title, content)) {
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
