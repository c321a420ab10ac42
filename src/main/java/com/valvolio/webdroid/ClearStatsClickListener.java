package com.valvolio.webdroid;

import android.view.View;

import com.valvolio.webdroid.stats.StatsReporter;

/**
 * 清空流量统计
 * 
 *
 */

class ClearStatsClickListener implements View.OnClickListener {
    final TotalActivity activity;
    ClearStatsClickListener(TotalActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears both the saved stats and the in-memory records, then recreates the screen, so it shows
     * the empty state with its buttons bound again.
     */
    @Override
    public void onClick(View view) {
        MydroidApp.getSettings().setHistoryUserdata(null);
        StatsReporter.records.clear();
        activity.recreate();
    }
}
