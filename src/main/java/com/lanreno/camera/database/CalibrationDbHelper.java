/*
 * Opens the calibration database under the name in dbPath and creates the single table that
 * CalibrationDao uses. Raising the version drops that table and recreates it, discarding stored
 * calibrations.
 */
package com.lanreno.camera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class CalibrationDbHelper extends SQLiteOpenHelper {

    private final static String TABLENAME = "calibration_table";
    private final static int DATABASERVERSION = 2;
    private final static String DATABASENAME = Environment.getExternalStorageDirectory().toString() + "/" + DatabaseConfig.name + "/database/calibration.db";

    /**
     * Read in the constructor, so it must be set before the helper is built.
     */
    public static String dbPath = "";


    public CalibrationDbHelper(Context context) {
        super(context, dbPath, null, DATABASERVERSION);
    }


    @Override
    public void onCreate( SQLiteDatabase db  ) {
        db.execSQL("CREATE TABLE "+ TABLENAME + "("
                +"id\t\tINTEGER\t\t\tPRIMARY KEY ,"
                +"name \tVARCHAR(50) \tNOT NULL ,"
                +"cali_x  \tfloat\t\t\tNOT NULL ,"
                +"cali_y   float\t\t\tNOT NULL"
                +")"
        );
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Rows from the old schema are not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME );
        onCreate(db);
    }

}
