/*
 * Stores and reads usage counter records in the database managed by StatsDbHelper. saveRecord
 * writes one row per TrafficRecord, stamped with today's date. queryRecords turns all rows into a
 * JSON array of dates and comma-joined counters, and clearRecords deletes every row. Each method
 * opens the database and closes it in finally, so calls never share an open handle. Errors are
 * printed and swallowed.
 */
package com.valvolio.webdroid.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valvolio.webdroid.traffic.TrafficRecord;

public class StatsManager {
    StatsDbHelper helper = null;
    public StatsManager(Context context) {
        helper = new StatsDbHelper(context);
    }

    /**
     * Returns an empty array when the table is empty or the query fails. Rows come back in the
     * database's own order, since no ordering is given.
     */
    public JSONArray queryRecords() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        JSONArray records = new JSONArray();
        try {
            // getWritableDatabase also runs any pending create or upgrade before the query.
            db = helper.getWritableDatabase();
            cursor = db.query(StatsDbHelper.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject record = new JSONObject();
                        String curTime = cursor.getString(cursor.getColumnIndex("cur_time"));
                        int upload = cursor.getInt(cursor.getColumnIndex("upload"));
                        int download = cursor.getInt(cursor.getColumnIndex("download"));
                        int play_music = cursor.getInt(cursor.getColumnIndex("play_music"));
                        int play_video = cursor.getInt(cursor.getColumnIndex("play_video"));
                        int copy = cursor.getInt(cursor.getColumnIndex("copy"));
                        int cut = cursor.getInt(cursor.getColumnIndex("cut"));
                        int create_dir = cursor.getInt(cursor.getColumnIndex("create_dir"));
                        int installs = cursor.getInt(cursor.getColumnIndex("installs"));
                        int delete_file = cursor.getInt(cursor.getColumnIndex("delete_file"));
                        int getgallery = cursor.getInt(cursor.getColumnIndex("getgallery"));
                        int rename = cursor.getInt(cursor.getColumnIndex("rename"));
                        int read = cursor.getInt(cursor.getColumnIndex("read"));
                        int openurl = cursor.getInt(cursor.getColumnIndex("openurl"));
                        int putclip = cursor.getInt(cursor.getColumnIndex("putclip"));
                        // The Data field order is fixed: upload, download, play_music, play_video,
                        // copy, cut, create_dir, installs, delete_file, getgallery, rename, read,
                        // openurl, putclip. For example, upload 3 and download 1 with all other
                        // counts 0 gives "3,1,0,0,0,0,0,0,0,0,0,0,0,0". Meaning depends on
                        // position, since the names are not included.
                        StringBuilder sb = new StringBuilder();
                        sb.append(upload).append(",");//u
                        sb.append(download).append(",");//d
                        sb.append(play_music).append(",");//m
                        sb.append(play_video).append(",");//v
                        sb.append(copy).append(",");//copy
                        sb.append(cut).append(",");//cut
                        sb.append(create_dir).append(",");//createdir
                        sb.append(installs).append(",");
                        sb.append(delete_file).append(",");
                        sb.append(getgallery).append(",");//g
                        sb.append(rename).append(",");//rename
                        sb.append(read).append(",");//read
                        sb.append(openurl).append(",");//openurl
                        sb.append(putclip);//putclip
                        record.put("Dt", curTime);
                        record.put("Data", sb.toString());
                        records.put(record);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return records;
    }

    /**
     * A null record is ignored. Each call inserts a new row rather than updating that day's row,
     * so one date can have several rows.
     */
    public void saveRecord(TrafficRecord rec) {
        SQLiteDatabase db = null;
        if (rec == null) {
            return;
        }
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("upload", rec.upload);
            values.put("download", rec.download);
            values.put("play_music", rec.playMusic);
            values.put("play_video", rec.playVideo);
            values.put("copy", rec.copy);
            values.put("cut", rec.cut);
            values.put("create_dir", rec.createDir);
            values.put("installs", rec.installs);
            values.put("delete_file", rec.deleteFile);
            values.put("getgallery", rec.getGallery);
            values.put("rename", rec.rename);
            values.put("read", rec.read);
            values.put("openurl", rec.openUrl);
            values.put("putclip", rec.putClip);

            Date d = new Date(System.currentTimeMillis());

            // Only the day is kept, in yyyy-MM-dd form, using the default locale and time zone.
            String curTime = new SimpleDateFormat("yyyy-MM-dd").format(d);

            values.put("cur_time", curTime);

            // A failed insert returns -1 instead of throwing, so it never reaches the catch block.
            db.insert(StatsDbHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Deleting with a null where clause removes every row; the deleted count is only logged.
     */
    public void clearRecords() {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            int deletes = db.delete(StatsDbHelper.TABLE_NAME, null, null);
            Log.d("trafficdb", "deleteData count:" + deletes);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
