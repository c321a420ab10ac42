/*
 * Click listener that closes the given TotalActivity by finishing it.
 */
package com.valvolio.webdroid;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final TotalActivity activity;
    FinishClickListener(TotalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
