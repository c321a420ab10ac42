/*
 * Dialog button listener that runs an optional callback on click. A null callback makes the click
 * only dismiss the dialog.
 */
package com.valvolio.webdroid.view;

import android.content.DialogInterface;

class PositiveRunnableClickListener implements DialogInterface.OnClickListener {
    private final Runnable callback;

    PositiveRunnableClickListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(callback != null) {
            callback.run();
        }
    }
}
