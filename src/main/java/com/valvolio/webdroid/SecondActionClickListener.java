/*
 * Switches MainActivity's camera mode on each click, the same call that ActionClickListener makes.
 */
package com.valvolio.webdroid;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {

    final MainActivity activity;

    SecondActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.switchCameraMode();
    }
}
