/*
 * Accumulates usage statistics for the running session, then persists and uploads them. Callers
 * report actions through addCount and transfers through addUploadData, addDownloadData or
 * addDownloadDir, which update sessionRecord, the per-id totals in userData and the per-MIME
 * totals in fileCounts. saveStats then adds the totals already held in the PreferenceStore to
 * those maps, writes the merged results back as JSON strings and, when the update checker allows
 * it, starts send, which posts the stored file counts and the StatsManager records and clears both
 * after a Status of 200. release empties the session state.
 */
package com.valvolio.webdroid.stats;

import android.util.Log;
import android.view.View;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.UpdateChecker;
import com.valvolio.webdroid.codec.CodeUtil;
import com.valvolio.webdroid.settings.PreferenceStore;
import com.valvolio.webdroid.statistics.StatisticsEntry;
import com.valvolio.webdroid.traffic.TrafficRecord;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.NetworkUtils;
import com.valvolio.webdroid.util.ServerUrls;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static in-memory statistics gathered during a session and merged into preferences by saveStats; the
 * maps are plain HashMaps, and addDownloadDir updates them from a background thread, so its methods
 * that change or save them are synchronized on this class.
 */
public class StatsReporter implements StatisticsEntry {
    /**
     * Per-MIME transfer totals keyed by MIME type string; records below is the same map object, so
     * changes through either name are seen by both.
     */
    public static Map<String, File_count> fileCounts = new HashMap<>();
    public static final Map<String, File_count> records = fileCounts;
    /**
     * Created on the first addCount call and reset to null by release; holds per-action counts for
     * this session.
     */
    public static TrafficRecord sessionRecord = null;
    /**
     * Totals keyed by Action_id value; ids 13 and 14 carry byte sums, the others counts.
     * transferStats is the same map.
     */
    public static Map<Integer, Long> userData = new HashMap<>();
    public static final Map<Integer, Long> transferStats = userData;
    /** The current-session panel of the stats screen, set by TotalActivity. */
    public static View statsView;

    /**
     * Clears the maps in place rather than replacing them, which keeps the final aliases records
     * and transferStats pointing at the live maps.
     */
    public static synchronized void release() {
        fileCounts.clear();
        sessionRecord = null;
        userData.clear();
    }

    /**
     * Merges stored event totals into userData and returns them as a JSON array ordered by id.
     * Each call adds the stored history again, so calling it twice without release() counts the
     * history twice.
     */
    private static JSONArray saveUserData(PreferenceStore settings) throws JSONException {
        JSONArray events = new JSONArray();

        // A null history skips merging; an empty string is treated as an empty array because the
        // JSONArray constructor rejects empty text.
        String userHistory = settings.getHistoryUserdata();
        if (userHistory != null) {
            JSONArray stored;
            if (userHistory.length() == 0)
                stored = new JSONArray();
            else
                stored = new JSONArray(userHistory);

            int length = stored.length();

            for (int i = 0; i < length; i++) {
                JSONObject entry = stored.getJSONObject(i);
                int id = entry.getInt(Jsn.req_eventId);
                long storedCount = entry.getLong(Jsn.req_eventCount);
                // Adds the stored count to the session count; for example, session id 1 at 3 plus
                // stored Cc 5 gives 8.
                if (userData.containsKey(id)) {
                    long cur = userData.get(id);
                    userData.put(id, cur + storedCount);
                } else
                    userData.put(id, storedCount);
            }
        }

        if (userData != null && userData.size() > 0) {

            // Writes ids in ascending order from 1 to 14; any other id, such as 0 or 15, stays in
            // userData but is left out of the array.
            for (int i = 1; i < Action_id.MAX_MENU_ID; i++) {
                if (userData.containsKey(i)) {
                    JSONObject event = new JSONObject();
                    event.put(Jsn.req_eventId, i);
                    event.put(Jsn.req_eventCount, userData.get(i));
                    events.put(event);
                }
            }
        }
        return events;
    }

    /**
     * Not synchronized itself; its only caller, addCount, holds the class lock.
     */
    private static void recordUserData(int id, long sum) {
        if (!userData.containsKey(id)) {
            userData.put(id, sum);
        } else {
            long total = userData.get(id) + sum;
            userData.put(id, total);
        }
        Log.d("devlog", "userData" + userData.toString());
    }

    /**
     * Ids 13 and 14 and unknown ids match no case, so they reach only userData; for example,
     * addUploadData of 2048 bytes adds 2048 to userData[13] and leaves the sessionRecord fields
     * unchanged.
     */
    public static synchronized void addCount(int id, long sum) {
        if (sessionRecord == null) {
            sessionRecord = new TrafficRecord();
        }
        switch (id) {
            case Action_id.ACTION_ID_UPLOAD:
                sessionRecord.upload += sum;
                break;
            case Action_id.ACTION_ID_DOWNLOAD:
                sessionRecord.download += sum;
                break;
            case Action_id.ACTION_ID_PLAY_MUSIC:
                sessionRecord.playMusic += sum;
                break;
            case Action_id.ACTION_ID_PLAY_VIDEO:
                sessionRecord.playVideo += sum;
                break;
            case Action_id.ACTION_ID_GETGALLERY:
                sessionRecord.getGallery += sum;
                break;
            case Action_id.ACTION_ID_COPY:
                sessionRecord.copy += sum;
                break;
            case Action_id.ACTION_ID_CUT:
                sessionRecord.cut += sum;
                break;
            case Action_id.ACTION_ID_RENAME:
                sessionRecord.rename += sum;
                break;
            case Action_id.ACTION_ID_NEW:
                sessionRecord.createDir += sum;
                break;
            case Action_id.ACTION_ID_DELETE:
                sessionRecord.deleteFile += sum;
                break;
            case Action_id.ACTION_ID_INSTALL:
                sessionRecord.installs += sum;
                break;
            case Action_id.ACTION_ID_READTEXT:
                sessionRecord.read += sum;
                break;
            default:
                break;
        }
        recordUserData(id, sum);
        Log.d("devlog", "serverData " + id + "  sum " + sum);
    }

    /**
     * Walks the directory tree on a new thread and returns at once; each regular file counts as
     * one download of its length, and each addDownloadData call takes the class lock separately.
     */
    public static void addDownloadDir(final File dir) {
        new Thread() {
            private void addFiles(File dir) {
                File[] files = dir.listFiles();
                // listFiles returns null for a non-directory or unreadable path, which ends this
                // branch quietly.
                if (files == null)
                    return;
                for (int i = 0; i < files.length; i++) {
                    File cur = files[i];
                    if (cur.isDirectory())
                        addFiles(cur);
                    else {
                        addDownloadData(DeviceHelper.getFileMimeType(cur), cur.length());
                    }
                }
            }

            @Override
            public void run() {
                addFiles(dir);
            }
        }.start();
    }

    /**
     * Also calls the synchronized addCount; the class lock is reentrant, so the nested call does
     * not block.
     */
    public static synchronized void addUploadData(String mimeType, long size) {
        Log.d("devlog", "upload " + mimeType);

        addCount(Action_id.ACTION_ID_UPLOAD_SIZE, size);
        // A new MIME type starts at one upload of the given size; an existing one gains one count
        // and the size.
        if (fileCounts.containsKey(mimeType)) {
            fileCounts.get(mimeType).up_count += 1;
            fileCounts.get(mimeType).up_size += size;

        } else {
            fileCounts.put(mimeType, new File_count(mimeType, 1, 0, size, 0));
        }
    }

    /**
     * Mirrors addUploadData, updating the download fields and id 14 instead.
     */
    public static synchronized void addDownloadData(String mimeType, long size) {
        Log.d("devlog", "Download " + mimeType);

        addCount(Action_id.ACTION_ID_DOWNLOAD_SIZE, size);
        if (fileCounts.containsKey(mimeType)) {
            fileCounts.get(mimeType).dl_count += 1;
            fileCounts.get(mimeType).down_size += size;

        } else {
            fileCounts.put(mimeType, new File_count(mimeType, 0, 1, 0, size));
        }
    }

    /**
     * Order matters: event history is merged and written first, then file counts are merged and
     * written, and only after that optionally sent, so send reads the freshly stored counts.
     */
    public static synchronized void saveStats(PreferenceStore settings, StatsManager statsManager) {
        // Any failure, such as malformed stored JSON, is printed and ends the save; steps already
        // finished, like the event history write, stay stored.
        try {
            JSONArray events = saveUserData(settings);
            Log.d("devlog", "exit userdata " + events.toString());
            settings.setHistoryUserdata(events.toString());

            String history = settings.getFileCounts();
            // Same null and empty-string handling as the event history; each stored entry adds to
            // the in-memory File_count of its MIME type or creates one.
            if (history != null) {
                JSONArray stored;
                if (history.length() == 0)
                    stored = new JSONArray();
                else
                    stored = new JSONArray(history);

                int length = stored.length();

                for (int i = 0; i < length; i++) {
                    JSONObject entry = stored.getJSONObject(i);
                    String mime = entry.getString(Jsn.req_mime);
                    int down_counts = entry.getInt(Jsn.req_down);
                    int upload_counts = entry.getInt(Jsn.req_up);
                    long up_size = entry.getLong(Jsn.req_up_size);
                    long down_size = entry.getLong(Jsn.req_down_size);
                    if (fileCounts.containsKey(mime)) {
                        File_count cur = fileCounts.get(mime);
                        cur.dl_count += down_counts;
                        cur.up_count += upload_counts;
                        cur.down_size += down_size;
                        cur.up_size += up_size;
                    } else {

                        File_count cur = new File_count(mime,
                                upload_counts, down_counts, up_size, down_size);

                        fileCounts.put(mime, cur);
                    }
                }
            }
            // Serializes the merged map, replacing the stored counts with the combined totals.
            JSONArray json = createData(settings);
            settings.setFileCounts(json.toString());
            UpdateChecker updater = MydroidApp.getUpdateChecker();
            // Sends only when the updater reports submitFlag equal to 1.
            if (updater != null && updater.submitFlag == 1)
                send(settings,statsManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does its work on a new thread, so the declared exceptions do not reach the caller; failures
     * inside the thread are printed.
     */
    private static void send(final PreferenceStore settings,final StatsManager statsManager)
            throws JSONException, ClientProtocolException, IOException {

        new Thread() {
            public void run() {
                try {
                    JSONObject msg = new JSONObject();
                    String deviceCode = DeviceHelper
                            .getDeviceId(MainActivity.getInstance());
                    // Code holds the encoded device id; MCode holds the raw id only when it is not
                    // null.
                    msg.put(Jsn.req_code, CodeUtil.encode(deviceCode));
                    if (deviceCode != null) {
                        msg.put(Jsn.req_Mcode, deviceCode);
                    }
                    int data_length = 0;
                    int events_length = 0;
                    // Reads back the counts that saveStats just stored, not the in-memory map.
                    String history = settings.getFileCounts();
                    if (history != null) {
                        JSONArray array;
                        if (history.length() == 0)
                            array = new JSONArray();
                        else
                            array = new JSONArray(history);
                        msg.put(Jsn.req_data, array);
                        data_length = array.length();

                    }
                    JSONArray events = statsManager.queryRecords();
                    if (events != null) {
                        msg.put(Jsn.req_events, events);
                        events_length = events.length();

                    }
                    // Posts only when at least one array is present and non-empty; for example,
                    // empty stored counts and zero records send nothing.
                    if (history != null || events != null) {
                        if (data_length != 0 || events_length != 0) {
                            Log.d("devlog", "exit send server msg " + msg);
                            JSONObject reply = NetworkUtils
                                    .postJson(
                                            ServerUrls.getUserUpDownUrl(),
                                            null, msg, false);
                            // reply is dereferenced here before the null check below, so a null
                            // reply throws and is caught and logged.
                            Log.d("devlog", "exit send server res " + reply.toString());
                            if (reply != null && reply.has("Status")
                                    && reply.getInt("Status") == 200) {
                                // Clearing after a 200 status stops the same totals from being
                                // merged and sent again; on any other reply they stay for the next
                                // save.
                                settings.setFileCounts(null);
                                statsManager.clearRecords();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds one JSON object per MIME type with keys Mime, Down, Up, DownSize and UpSize; entry
     * order follows HashMap iteration, not insertion.
     */
    private static JSONArray createData(PreferenceStore settings) throws JSONException {
        JSONArray data = new JSONArray();
        Iterator<File_count> iterator = fileCounts.values().iterator();
        while (iterator.hasNext()) {
            JSONObject entry = new JSONObject();
            File_count cur = iterator.next();
            entry.put(Jsn.req_mime, cur.mimeType);
            entry.put(Jsn.req_down, cur.dl_count);
            entry.put(Jsn.req_up, cur.up_count);
            entry.put(Jsn.req_down_size, cur.down_size);
            entry.put(Jsn.req_up_size, cur.up_size);

            data.put(entry);
        }

        return data;
    }

    /**
     * Posts the referrer source with the device codes on a new thread; the reply is ignored and
     * errors are printed.
     */
    public static void reportUtmSource(final String source) {
        new Thread() {
            public void run() {
                try {

                    JSONObject msg = new JSONObject();
                    String deviceCode = DeviceHelper
                            .getDeviceId(MainActivity.getInstance());
                    msg.put(Jsn.req_code, CodeUtil.encode(deviceCode));
                    if (deviceCode != null) {
                        msg.put(Jsn.req_Mcode, deviceCode);
                    }
                    {
                        msg.put(Jsn.req_refere, source);
                        NetworkUtils.postJson(
                                ServerUrls.getUserReferrerUrl(), null, msg,
                                false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
