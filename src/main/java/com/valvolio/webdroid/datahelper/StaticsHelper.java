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

/**
 * Stores one row of per-action counters per insert and reads them back as a JSON batch for upload.
 */
public class StaticsHelper {

	WpsSQLiteOpenHelper myHelper = null;

	public StaticsHelper(Context context) {
		myHelper = new WpsSQLiteOpenHelper(context);
	}

	/**
	 * A null entry is ignored; errors are printed and the row is lost rather than thrown.
	 */
	public void insert(StatisticsEntry.Action_Entry lists) {
		if (lists != null) {
			SQLiteDatabase db = null;
			try {
				db = myHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("upload", lists.action_id_upload);
				values.put("download", lists.action_id_download);

				values.put("play_music", lists.action_id_play_music);
				values.put("play_video", lists.action_id_play_video);
				values.put("copy", lists.action_id_copy);
				values.put("cut", lists.action_id_cut);
				values.put("create_dir", lists.action_id_new);
				values.put("installs", lists.action_id_install);
				values.put("delete_file", lists.action_id_delete);
				values.put("getgallery", lists.action_id_getgallery);
				values.put("rename", lists.action_id_rename);
				values.put("read", lists.action_id_read);

				// Only the day is stored, so several rows may share one date; rows are never
				// merged.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				values.put("cur_time", str);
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
	 * Returns an empty array on an empty table or on any error, so callers cannot tell the two
	 * apart.
	 */
	public JSONArray getData()
	{
		SQLiteDatabase db = null;
		Cursor curCursor = null;
		
		JSONArray now_eventArr = new JSONArray();
		try {
			db = myHelper.getWritableDatabase();
			curCursor = db.query(WpsSQLiteOpenHelper.TABLE_STATIS, null, null, null, null, null, null);
			if(curCursor != null && curCursor.moveToFirst()) {
		       do {
		    	   JSONObject ev = new JSONObject();
		    	   String time = curCursor.getString(curCursor.getColumnIndex("cur_time"));
		    	   int upload = curCursor.getInt(curCursor.getColumnIndex("upload"));
		    	   int download = curCursor.getInt(curCursor.getColumnIndex("download"));
		    	   
		    	   int play_music = curCursor.getInt(curCursor.getColumnIndex("play_music"));
		    	   int play_video = curCursor.getInt(curCursor.getColumnIndex("play_video"));
		    	   
		    	   int copy = curCursor.getInt(curCursor.getColumnIndex("copy"));
		    	   int cut = curCursor.getInt(curCursor.getColumnIndex("cut"));
		    	   int create_dir = curCursor.getInt(curCursor.getColumnIndex("create_dir"));
		    	   int install = curCursor.getInt(curCursor.getColumnIndex("installs"));
		    	   int delete_file = curCursor.getInt(curCursor.getColumnIndex("delete_file"));
		    	   int getgallery = curCursor.getInt(curCursor.getColumnIndex("getgallery"));
		    	   int rename = curCursor.getInt(curCursor.getColumnIndex("rename"));
		    	   int read = curCursor.getInt(curCursor.getColumnIndex("read"));
		    	   
		    	   // The field order forms the upload format and must match the receiver: upload,
		    	   // download, play_music, play_video, copy, cut, create_dir, installs,
		    	   // delete_file, getgallery, rename, read. A row with 3 uploads and the rest 0
		    	   // gives "3,0,0,0,0,0,0,0,0,0,0,0".
		    	   String data = upload+","+download+","+play_music+","+play_video+","+copy+","+cut+","+create_dir
		    			   +","+install+","+delete_file+","+getgallery+","+rename+","+read;
		    	   
		    	   ev.put("Dt", time);
		    	   ev.put("Data", data);
		    	   
		    	   now_eventArr.put(ev);
		       } while(curCursor.moveToNext());
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (curCursor != null) {
				curCursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		
		return now_eventArr;
	}
	
	/**
	 * Clears every row, including any inserted after getData ran, so calling it after an upload
	 * can drop unsent counts.
	 */
	public void deleteData(){
		SQLiteDatabase db = null;
		
		try {
			db = myHelper.getWritableDatabase();
			int res = db.delete(WpsSQLiteOpenHelper.TABLE_STATIS, null, null);
			Log.d("nizi", "deleteData count:"+res);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}


}
