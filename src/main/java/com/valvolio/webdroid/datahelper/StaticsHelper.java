/*
 * Keeps counts of file actions in the statistics table and turns them into upload records. insert
 * adds one row per entry stamped with today's date. getData reads every row into a JSON array of
 * Dt/Data objects, and deleteData empties the table. Each call opens and closes its own database
 * handle, so the methods can be called in any order.
 */
package com.valvolio.webdroid.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valvolio.webdroid.statistics.StatisticsEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticsHelper {

	WpsSQLiteOpenHelper helper = null;

	public StaticsHelper(Context context) {
		helper = new WpsSQLiteOpenHelper(context);
	}

	/**
	 * A null entry is ignored. On an error, the stack trace is printed and no row is written.
	 */
	public void insert(StatisticsEntry.Action_Entry entry) {
		if (entry != null) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("upload", entry.action_id_upload);
				values.put("download", entry.action_id_download);

				values.put("play_music", entry.action_id_play_music);
				values.put("play_video", entry.action_id_play_video);
				values.put("copy", entry.action_id_copy);
				values.put("cut", entry.action_id_cut);
				// Entry fields and columns are named differently: action_id_new goes to
				// create_dir, action_id_install to installs and action_id_delete to delete_file.
				values.put("create_dir", entry.action_id_new);
				values.put("installs", entry.action_id_install);
				values.put("delete_file", entry.action_id_delete);
				values.put("getgallery", entry.action_id_getgallery);
				values.put("rename", entry.action_id_rename);
				values.put("read", entry.action_id_read);

				// The date is local, to day precision. Several inserts on one day add separate
				// rows with the same cur_time; they are not summed.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				String curTime = formatter.format(curDate);
				values.put("cur_time", curTime);
				db.insert(WpsSQLiteOpenHelper.TABLE_STATIS, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Returns an empty array when the table is empty or the read fails. Rows come in query order,
	 * with no sorting.
	 */
	public JSONArray getData()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		JSONArray events = new JSONArray();
		try {
			db = helper.getWritableDatabase();
			cursor = db.query(WpsSQLiteOpenHelper.TABLE_STATIS, null, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
		       do {
		    	   JSONObject event = new JSONObject();
		    	   String time = cursor.getString(cursor.getColumnIndex("cur_time"));
		    	   int upload = cursor.getInt(cursor.getColumnIndex("upload"));
		    	   int download = cursor.getInt(cursor.getColumnIndex("download"));
		    	   
		    	   int play_music = cursor.getInt(cursor.getColumnIndex("play_music"));
		    	   int play_video = cursor.getInt(cursor.getColumnIndex("play_video"));
		    	   
		    	   int copy = cursor.getInt(cursor.getColumnIndex("copy"));
		    	   int cut = cursor.getInt(cursor.getColumnIndex("cut"));
		    	   int create_dir = cursor.getInt(cursor.getColumnIndex("create_dir"));
		    	   int install = cursor.getInt(cursor.getColumnIndex("installs"));
		    	   int delete_file = cursor.getInt(cursor.getColumnIndex("delete_file"));
		    	   int getgallery = cursor.getInt(cursor.getColumnIndex("getgallery"));
		    	   int rename = cursor.getInt(cursor.getColumnIndex("rename"));
		    	   int read = cursor.getInt(cursor.getColumnIndex("read"));
		    	   
		    	   // Data joins the twelve counts in a fixed order that differs from the table's
		    	   // column order. For example, one upload and two copies give
		    	   // 1,0,0,0,2,0,0,0,0,0,0,0.
		    	   String data = upload+","+download+","+play_music+","+play_video+","+copy+","+cut+","+create_dir
		    			   +","+install+","+delete_file+","+getgallery+","+rename+","+read;
		    	   
		    	   event.put("Dt", time);
		    	   event.put("Data", data);
		    	   
		    	   events.put(event);
		       } while(cursor.moveToNext());
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The cursor is closed before its database.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		
		return events;
	}
	
	public void deleteData(){
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			// A null where-clause deletes every row. The count is only logged.
			int deletes = db.delete(WpsSQLiteOpenHelper.TABLE_STATIS, null, null);
			Log.d("nizi", "deleteData count:"+deletes);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}


}
