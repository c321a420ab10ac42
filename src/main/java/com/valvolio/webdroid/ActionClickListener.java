/*
 * Switches MainActivity's camera mode on every click of the view this listener is attached to.
 */
package com.valvolio.webdroid;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final MainActivity activity;

    ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.switchCameraMode();
    }
}
