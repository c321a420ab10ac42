/*
 * Click handler that closes the roll table screen, then asks the MainActivity returned by
 * getInstance() to show its notice.
 */
package com.valvolio.webdroid;

import android.view.View;

class CloseRollTableListener implements View.OnClickListener {

    final RollTableActivity activity;

    CloseRollTableListener(RollTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        MainActivity.getInstance().showNotice();
    }
}
