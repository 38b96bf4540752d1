/*
 * Creates and locates the SQLite database that stores camera devices. The no-argument constructor
 * reads the path and schema version from the default DatabaseConfig. When no config is set, it
 * falls back to the name CameraDevices.db and version 1. onCreate builds the single device table
 * the DAO queries.
 */
package com.lanreno.device.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanreno.device.DatabaseConfig;
import com.lanreno.device.DatabaseConfigHolder;

import java.io.File;

public class CameraDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_CAMERA_DEVICES = "tb_camera_devices";

    /**
     * Column names here must match the literal keys CameraDeviceDao uses in ContentValues and
     * getColumnIndex; id is generated by AUTOINCREMENT, so inserts leave it out.
     */
    private static final String CREATE_DEVICE_TABLE_SQL = "CREATE TABLE " + TABLE_CAMERA_DEVICES + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "ip TEXT, "
            + "port INTEGER, "
            + "type INTEGER"
            + ");";

    public CameraDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CameraDatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public CameraDatabaseHelper(Context context) {
        this(context, getDatabasePath(), getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A directory and file name are joined into an absolute path, e.g. directory d and name
     * cams.db give d/cams.db; when a directory is set, an empty name falls back to the default
     * name.
     */
    private static String getDatabasePath() {
        DatabaseConfig config = DatabaseConfigHolder.getDefaultConfig();
        if( config == null ) {
            return "CameraDevices.db";
        }

        File directory = config.getDirectory();
        if( directory == null ) {
            return config.getFileName();
        }

        String dbname = config.getFileName();
        if( TextUtils.isEmpty(dbname) ) {
            return "CameraDevices.db";
        }

        File dbfile = new File(directory, dbname);
        return dbfile.getAbsolutePath();
    }

    private static int getDatabaseVersion() {
        DatabaseConfig config = DatabaseConfigHolder.getDefaultConfig();
        if( config == null ) {
            return 1;
        }

        return config.getVersion();
    }
}
