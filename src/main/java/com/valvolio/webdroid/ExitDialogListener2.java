/*
 * Dialog button listener that stops the main activity's service, exits, and then finishes the
 * activity.
 */
package com.valvolio.webdroid;

import android.content.DialogInterface;

class ExitDialogListener2 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.stopServiceAndExit();
        activity.finish();
    }
}
