/*
 * SQLiteOpenHelper for the report table: onCreate builds the table, and onUpgrade drops it and
 * builds it again, so stored reports are lost whenever the on-disk version is older than
 * DATABASE_VERSION. The database name is whatever the static dbPath holds at the moment each
 * helper is constructed.
 */
package com.lanreno.generatepdf.report2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class ReportDatabaseHelper extends SQLiteOpenHelper {

    public static final String REPORT_TABLENAME = "report_table";
    private static final String REPORT_DATABASE = Environment.getExternalStorageDirectory().toString() + "/Panthera/database/report_database.db";
    public static String dbPath = "";
    private static final int DATABASE_VERSION = 2;

    public ReportDatabaseHelper(Context context) {

        super(context, dbPath, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that leave it out receive a
        // fresh value.
        db.execSQL("CREATE TABLE " + REPORT_TABLENAME + "(id INTEGER PRIMARY KEY ,"

                + "file_name TEXT NOT NULL ,"

                + "student TEXT NULL ,"

                + "school TEXT NULL ,"

                + "country TEXT NULL ,"

                + "image_caption TEXT NULL ,"

                + "image_logo BLOB NULL ,"

                + "image_data BLOB NULL ,"

                + "image_see TEXT NULL ,"

                + "image_learn TEXT NULL ,"

                + "type int NULL" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + REPORT_TABLENAME);

        onCreate(db);
    }
}
