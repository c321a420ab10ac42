/*
 * Starts the QR CaptureActivity from MainActivity on each click; startActivity is used, so no scan
 * result returns through onActivityResult.
 */
package com.valvolio.webdroid;

import android.content.Intent;
import android.view.View;

import com.valvolio.webdroid.qrReader.CaptureActivity;

class ScanQrListener implements View.OnClickListener {

    final MainActivity activity;

    ScanQrListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent qrIntent = new Intent(activity, CaptureActivity.class);
        activity.startActivity(qrIntent);
    }
}
