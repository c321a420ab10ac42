/*
 * Creates and versions wps.db, which holds the statistics table that StaticsHelper writes.
 * onCreate runs the create statement. Upgrades step one version at a time through upgrade1by1, and
 * a downgrade deletes the database file and creates the table again.
 */
package com.valvolio.webdroid.datahelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WpsSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "wps.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_STATIS = "table_statics";

	/**
	 * Kept so that onDowngrade can delete the database file.
	 */
	Context context;

	public WpsSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_STATICS);

	}

	/**
	 * Any case where oldVersion is above newVersion deletes the file and recreates the table.
	 * Other cases fall back to onUpgrade.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion == 0) {

			onCreate(db);

		} else {

			if (oldVersion > newVersion) {
				context.deleteDatabase(DB_NAME);
				onCreate(db);
			} else {
				onUpgrade(db, oldVersion, newVersion);
			}

		}

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going from 1 to 3, for example, runs upgrade1by1 for 1 and then for 2.
		for (int version = oldVersion; version < newVersion; version++) {
			upgrade1by1(db, version); // upgrade from :: version to
										// 'version+1'
		}

	}

	private void upgrade1by1(SQLiteDatabase db, int fromVer) {
		switch (fromVer) {

		// Rerunning the create statement does no harm because of its IF NOT EXISTS.
		case 1:
			db.execSQL(CREATE_TABLE_STATICS);
			break;
		default:
			break;
		}
	}

	/**
	 * cur_time holds yyyy-MM-dd text written by StaticsHelper.
	 */
	private static final String CREATE_TABLE_STATICS = "CREATE TABLE if not exists table_statics (_id INTEGER PRIMARY KEY AUTOINCREMENT, upload INTEGER, download INTEGER, play_music INTEGER, play_video INTEGER, getgallery INTEGER, copy INTEGER, cut INTEGER, rename INTEGER, create_dir INTEGER, delete_file INTEGER, cur_time STRING, read INTEGER, installs INTEGER);";

}
