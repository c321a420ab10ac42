/*
 * Dialog button listener that keeps a reference to the main activity but takes no action when
 * clicked.
 */
package com.valvolio.webdroid;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Empty body: clicking has no effect beyond whatever the dialog itself does.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
