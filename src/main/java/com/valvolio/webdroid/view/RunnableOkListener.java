/*
 * Dialog OK listener that runs the callback given at construction. When the callback is null, the
 * click only dismisses the dialog.
 */
package com.valvolio.webdroid.view;

import android.content.DialogInterface;

class RunnableOkListener implements DialogInterface.OnClickListener {
    private final Runnable callback;

    RunnableOkListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.run();
        }
    }
}
