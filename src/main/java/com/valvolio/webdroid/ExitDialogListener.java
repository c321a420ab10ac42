/*
 * On any dialog button, shows the sharing notification when a notification helper exists, then
 * finishes MainActivity; the which argument is never checked.
 */
package com.valvolio.webdroid;

import android.content.DialogInterface;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (MydroidApp.getNotificationHelper() != null) {
            MydroidApp.getNotificationHelper().showSharingNotification(activity, true);
        }
        activity.finish();
    }
}
