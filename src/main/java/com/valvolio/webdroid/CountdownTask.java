/*
 * Counts AcceptActivity.countdown down once a second on its own thread. After each step it posts
 * an empty message so the handler redraws the label. At zero it reports result 0 for the session
 * and finishes the activity.
 */
package com.valvolio.webdroid;

import android.os.Message;

class CountdownTask implements Runnable {

    final AcceptActivity activity;

    CountdownTask(AcceptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            while (this.activity.countdown > 0) {
                Thread.sleep(1000L);
                this.activity.countdown = this.activity.countdown - 1;
                Message message = new Message();
                this.activity.handler.sendMessage(message);
            }
            // A button pressed after the last sleep has interrupted this thread and reported itself.
            if (this.activity.countdown <= 0 && !Thread.currentThread().isInterrupted()) {
                MainActivity.onLoginResult(0, this.activity.session);
                this.activity.finish();
            }
        } catch (InterruptedException e) {
            // An interrupt during sleep ends the loop here, and no result is reported.
            e.printStackTrace();
        }
    }
}
