/*
 * Creates and versions the SQLite database that stores usage counters, one row per saved record,
 * each with a date string. A fresh install builds the full table in onCreate. Older databases are
 * brought forward by onUpgrade, which runs migrate once for each version step. A downgrade deletes
 * the database file and rebuilds the table.
 */
package com.valvolio.webdroid.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, with every
     * intermediate migrate step applied in order.
     */
    private static final int DB_VERSION = 2;
    public static final String TABLE_NAME = "table_statics";
    private static final String DB_NAME = "wps.db";
    Context context;

    public StatsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, upload INTEGER, download INTEGER, play_music INTEGER, play_video INTEGER, getgallery INTEGER, copy INTEGER, cut INTEGER, rename INTEGER, create_dir INTEGER, delete_file INTEGER, cur_time STRING, read INTEGER, installs INTEGER, openurl INTEGER, putclip INTEGER);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A target version of 0 only recreates the table if it is missing.
        if (newVersion == 0) {
            onCreate(db);
        } else if (oldVersion > newVersion) {
            context.deleteDatabase(DB_NAME);
            onCreate(db);
        } else {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies migrate once for each version after oldVersion up to newVersion.
        int version = oldVersion;
        while (version < newVersion) {
            migrate(db, version + 1);
            version++;
        }
    }

    /**
     * Version 1 creates the table. Version 2 also creates it if missing and then adds the openurl
     * and putclip columns. For example, upgrading from 1 to 2 runs only case 2.
     */
    private void migrate(SQLiteDatabase db, int version) {
        // Versions other than 1 and 2 change nothing.
        switch (version) {
            case 1:
                db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, upload INTEGER, download INTEGER, play_music INTEGER, play_video INTEGER, getgallery INTEGER, copy INTEGER, cut INTEGER, rename INTEGER, create_dir INTEGER, delete_file INTEGER, cur_time STRING, read INTEGER, installs INTEGER, openurl INTEGER, putclip INTEGER);");
                break;
            case 2:
                db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, upload INTEGER, download INTEGER, play_music INTEGER, play_video INTEGER, getgallery INTEGER, copy INTEGER, cut INTEGER, rename INTEGER, create_dir INTEGER, delete_file INTEGER, cur_time STRING, read INTEGER, installs INTEGER, openurl INTEGER, putclip INTEGER);");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN openurl INTEGER");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN putclip INTEGER");
                break;
        }
    }
}
