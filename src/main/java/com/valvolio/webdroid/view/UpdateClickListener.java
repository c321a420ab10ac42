/*
 * Dialog button listener that puts the stored URL in the "downloadUrl" extra and starts
 * UpdateService. The update work therefore runs in that service rather than in the dialog's
 * activity. Both the activity and the URL are fixed at construction.
 */
package com.valvolio.webdroid.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valvolio.webdroid.UpdateService;

class UpdateClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final String url;

    UpdateClickListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtra("downloadUrl", url);
        activity.startService(intent);
    }
}
