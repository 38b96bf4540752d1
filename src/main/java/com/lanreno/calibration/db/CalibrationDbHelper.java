/*
 * Opens the SQLite file holding both calibration tables. The file location and schema version come
 * from the default CalibrationConfig in DatabaseConfigHolder when one is set. onCreate builds both
 * tables on first open. onUpgrade has an empty body, so raising the version leaves existing tables
 * as they are.
 */
package com.lanreno.calibration.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanreno.calibration.CalibrationConfig;
import com.lanreno.calibration.DatabaseConfigHolder;

import java.io.File;

public class CalibrationDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_CALIBRATION = "tb_calibration";
    public static final String TABLE_CALIBRATION_DATA = "tb_calibration_data";

    public CalibrationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CalibrationDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public CalibrationDbHelper(Context context) {
        // Path and version are read from the config each time a helper is constructed, so a config
        // set later affects only helpers built afterwards.
        this(context, getDatabasePath(), getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Calibration fields are TEXT; CalibrationDao and CalibrationDataDao restore numeric
        // meaning by parsing.
        final String createTableCaliSQL = "CREATE TABLE " + TABLE_CALIBRATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, object TEXT, pixX TEXT, pixY TEXT, height TEXT, width TEXT, isCalibration TEXT, unit TEXT);";
        db.execSQL(createTableCaliSQL);

        // Scales are stored as FLOAT columns, read back with getFloat.
        final String createTableCaliDataSQL = "CREATE TABLE " + TABLE_CALIBRATION_DATA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, cali_x FLOAT, cali_y FLOAT);";
        db.execSQL(createTableCaliDataSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Get the full physical path including directory and name of the database
     */
    private static String getDatabasePath() {
        CalibrationConfig calibrationConfig = DatabaseConfigHolder.getDefaultConfig();
        if (null == calibrationConfig) {
            // With no config, a bare file name is returned.
            return "MotiCalibration.db";
        }
        final File directory = calibrationConfig.getDirectory();
        if (null == directory) {
            // Without a directory, the configured file name is returned unchecked; only the branch
            // below falls back to the default when the name is empty.
            return calibrationConfig.getFileName();
        }
        final String databaseName = calibrationConfig.getFileName();
        if (TextUtils.isEmpty(databaseName)) {
            return "MotiCalibration.db";
        }
        // Example: directory /data/x with name cal.db gives the absolute path /data/x/cal.db.
        return new File(directory, databaseName).getAbsolutePath();
    }

    /**
     * Get the version of the database, default is 1
     */
    private static int getDatabaseVersion() {
        CalibrationConfig calibrationConfig = DatabaseConfigHolder.getDefaultConfig();
        if (null == calibrationConfig) {
            return 1;
        }
        // SQLiteOpenHelper rejects versions below 1 with IllegalArgumentException, so the
        // configured version must be at least 1.
        return calibrationConfig.getVersion();
    }
}
