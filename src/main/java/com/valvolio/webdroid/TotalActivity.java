/*
 * Shows stored usage statistics. onCreate sets the layout, wires the back and clean buttons and
 * calls loadTrafficStats. That method binds the text fields three times: to the "cur" view, to the
 * same view through StatsReporter.statsView, and finally to the "history" view, so the fields end
 * up inside "history". It then parses the saved history JSON into an id-to-number map, and
 * showStats writes each known id's number into its field as a count or as a formatted size.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalActivity extends Activity {
    private Button cleanButton;
    /**
     * bindViews sets the count and size fields. showStats fills counts for twelve actions but
     * sizes only for upload and download, so the other size fields keep the layout's text.
     */
    private TextView copyCount;
    private TextView copySize;
    private TextView createCount;
    private TextView createSize;
    private TextView cutCount;
    /**
     * Bound to R.id.cut_files, the second field of the cut row.
     */
    private TextView cutFiles;
    private TextView deleteCount;
    private TextView deleteSize;
    private TextView downloadCount;
    private TextView downloadSize;
    private TextView imageCount;
    private TextView imageSize;
    private TextView installCount;
    private TextView installSize;
    private TextView musicCount;
    private TextView musicSize;
    private TextView readCount;
    private TextView readSize;
    private TextView uploadCount;
    private TextView uploadSize;
    private TextView videoCount;
    private TextView videoSize;
    private TextView renameCount;
    private TextView renameSize;
    /**
     * The back button, declared as a TextView; clicking it runs FinishClickListener.
     */
    private TextView btnBack;

    /**
     * Looks up every field inside v rather than the whole window, so calling it with another
     * parent rebinds all fields to that parent's views.
     */
    private void bindViews(View v) {
        this.uploadCount = (TextView) v.findViewById(R.id.upload_count);
        this.uploadSize = (TextView) v.findViewById(R.id.upload_size);
        this.downloadCount = (TextView) v.findViewById(R.id.download_count);
        this.downloadSize = (TextView) v.findViewById(R.id.download_size);
        this.deleteCount = (TextView) v.findViewById(R.id.delete_count);
        this.deleteSize = (TextView) v.findViewById(R.id.delete_size);
        this.copyCount = (TextView) v.findViewById(R.id.copy_counts);
        this.copySize = (TextView) v.findViewById(R.id.copy_size);
        this.cutCount = (TextView) v.findViewById(R.id.cut_counts);
        this.cutFiles = (TextView) v.findViewById(R.id.cut_files);
        this.renameCount = (TextView) v.findViewById(R.id.rename_counts);
        this.renameSize = (TextView) v.findViewById(R.id.rename_size);
        this.createCount = (TextView) v.findViewById(R.id.create_counts);
        this.createSize = (TextView) v.findViewById(R.id.create_size);
        this.readCount = (TextView) v.findViewById(R.id.read_counts);
        this.readSize = (TextView) v.findViewById(R.id.read_size);
        this.videoCount = (TextView) v.findViewById(R.id.video_counts);
        this.videoSize = (TextView) v.findViewById(R.id.video_size);
        this.musicCount = (TextView) v.findViewById(R.id.music_counts);
        this.musicSize = (TextView) v.findViewById(R.id.music_size);
        this.imageCount = (TextView) v.findViewById(R.id.image_counts);
        this.imageSize = (TextView) v.findViewById(R.id.image_size);
        this.installCount = (TextView) v.findViewById(R.id.install_counts);
        this.installSize = (TextView) v.findViewById(R.id.install_size);
    }

    /**
     * Ids without a case are skipped; a null or empty map leaves every field as it is.
     */
    private void showStats(Map<Integer, Long> methodCount) {
        if (methodCount != null && methodCount.size() > 0) {
            for (Integer method : methodCount.keySet()) {
                switch (method.intValue()) {
                    // Counts are shown as plain numbers; for example, 42 becomes "42".
                    case Action_id.ACTION_ID_UPLOAD:
                        this.uploadCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_DOWNLOAD:
                        this.downloadCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_PLAY_MUSIC:
                        this.musicCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_PLAY_VIDEO:
                        this.videoCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_GETGALLERY:
                        this.imageCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_COPY:
                        this.copyCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_CUT:
                        this.cutCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_RENAME:
                        this.renameCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_NEW:
                        this.createCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_DELETE:
                        this.deleteCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_INSTALL:
                        this.installCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_READTEXT:
                        this.readCount.setText(String.valueOf(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_UPLOAD_SIZE:
                        // Sizes go through DeviceHelper.formatFileSize rather than being printed
                        // raw.
                        this.uploadSize.setText(DeviceHelper.formatFileSize(methodCount.get(method).longValue()));
                        break;
                    case Action_id.ACTION_ID_DOWNLOAD_SIZE:
                        this.downloadSize.setText(DeviceHelper.formatFileSize(methodCount.get(method).longValue()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadTrafficStats() {
        bindViews(findViewById(R.id.cur));
        // Shared with StatsReporter, which receives the "cur" view.
        StatsReporter.statsView = findViewById(R.id.cur);
        bindViews(StatsReporter.statsView);
        // The last binding wins, so showStats fills the "history" fields.
        bindViews(findViewById(R.id.history));
        // Stays empty unless the saved data parses, and showStats then changes nothing.
        Map<Integer, Long> methodCount = new HashMap<>();
        // Null skips parsing, and every field keeps its layout text.
        String countJson = MydroidApp.getSettings().getHistoryUserdata();
        if (countJson != null) {
            try {
                JSONArray array;
                // An empty string is treated as an empty array, since new JSONArray("") would
                // throw.
                if (countJson.length() == 0) {
                    array = new JSONArray();
                } else {
                    array = new JSONArray(countJson);
                }
                int aryLen = array.length();
                for (int i = 0; i < aryLen; i++) {
                    // getJSONObject, getInt and getLong throw on a missing or wrong-typed field,
                    // which ends the loop in the catch below.
                    JSONObject entry = array.getJSONObject(i);
                    // Each element is an object like {"Id": <action id>, "Cc": 5}; a repeated Id
                    // keeps the last value.
                    methodCount.put(Integer.valueOf(entry.getInt("Id")), Long.valueOf(entry.getLong("Cc")));
                }
            } catch (Exception e) {
                // A parse error stops reading, but entries already put in the map are still shown.
                e.printStackTrace();
            }
        }
        showStats(methodCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.act_set_trafficstat);
        this.btnBack = (TextView) findViewById(R.id.btn_back);
        // FinishClickListener and ClearStatsClickListener each receive this activity.
        this.btnBack.setOnClickListener(new FinishClickListener(this));
        this.cleanButton = (Button) findViewById(R.id.clean);
        this.cleanButton.setOnClickListener(new ClearStatsClickListener(this));
        loadTrafficStats();
    }
}
