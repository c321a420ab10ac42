/*
 * Dialog button listener with an empty body, so a click only dismisses the dialog.
 */
package com.valvolio.webdroid.view;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
