/*
 * Stores named calibration records (objective, pixel size per axis, image height and width, flag,
 * unit) as text columns in the calibration table, through the database BaseDao keeps in
 * mSQLiteDatabase. The constructor builds a helper and calls openDatabase at once, so queries can
 * run right after construction, and close releases the database. Names serve as the key: insert
 * checks findByName first and refuses duplicates. getOrCreateCurrent and getAll both read the
 * active name from CalibrationKV, the first to fetch or seed that record and the second to flag it
 * as selected.
 */
package com.lanreno.calibration.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.storage.CalibrationKV;
import com.lanreno.chat.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class CalibrationDao extends BaseDao {
    /**
     * Table name shared with the schema that CalibrationDbHelper.onCreate creates.
     */
    private final String TABLE = CalibrationDbHelper.TABLE_CALIBRATION;
    private CalibrationDbHelper mDatabaseOpenHelper = null;

    public CalibrationDao(Context context) {
        // getHelper returns this field, so it is assigned before openDatabase is called.
        mDatabaseOpenHelper = new CalibrationDbHelper(context);
        openDatabase();
    }

    @Override
    public SQLiteOpenHelper getHelper() {
        return mDatabaseOpenHelper;
    }

    /**
     * Returns the row named by the current CalibrationKV name; if there is none, it writes a
     * default record and returns that instead.
     */
    public CaliBeen getOrCreateCurrent() {
        CaliBeen ans = findByName(CalibrationKV.getCalibrationName());
        if (null == ans) {
            ans = new CaliBeen();
            ans.setName(CalibrationKV.getCalibrationName());
            // Default seed is 40X with 0.15385 per pixel on both axes over a 2688x1520 image in
            // micrometres; every value is text because the table columns are TEXT.
            ans.setObject("40X");
            // Pixel sizes and dimensions must stay numeric text, since
            // CalibrationDataDao.insertFromBitmap parses them with Float.parseFloat and
            // Integer.parseInt.
            ans.setPixX("0.15385");
            ans.setPixY("0.15385");
            ans.setHeight("1520");
            ans.setWidth("2688");
            ans.setIsCalibration("true");
            ans.setUnit("\u00b5m");
            // The name was just found absent, so insert takes the write path and the returned row
            // id, narrowed to int, becomes the record's id.
            ans.setId((int) insert(ans));
        }
        return ans;
    }

    /**
     * Returns -1 without writing when a row with the same name already exists; otherwise returns
     * BaseDao.insertRow's result. The id is not written, so the table's AUTOINCREMENT assigns it.
     */
    public long insert(CaliBeen caliBeen) {
        // 不重复插入
        CaliBeen c = findByName(caliBeen.getName());
        if (c != null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("name", caliBeen.getName());
        values.put("object", caliBeen.getObject());
        values.put("pixX", caliBeen.getPixX());
        values.put("pixY", caliBeen.getPixY());
        values.put("height", caliBeen.getHeight());
        values.put("width", caliBeen.getWidth());
        values.put("isCalibration", caliBeen.getIsCalibration());
        values.put("unit", caliBeen.getUnit());
        return super.insertRow(TABLE, values);
    }

    public int delete(CaliBeen caliBeen) {
        // Matches on row id alone; the name and other fields of the argument play no part.
        return super.deleteById(TABLE, String.valueOf(caliBeen.getId()));
    }

    /**
     * Reads every row into a new list in cursor order; an empty table gives an empty list, never
     * null.
     */
    public List<CaliBeen> getAll() {
        List<CaliBeen> ans = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(TABLE, null, null, null, null, null, null);
            // moveToFirst is false on an empty cursor, so the loop is skipped.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    CaliBeen caliBeen = new CaliBeen();
                    caliBeen.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    caliBeen.setName(cursor.getString(cursor.getColumnIndex("name")));
                    caliBeen.setObject(cursor.getString(cursor.getColumnIndex("object")));
                    caliBeen.setPixX(cursor.getString(cursor.getColumnIndex("pixX")));
                    caliBeen.setPixY(cursor.getString(cursor.getColumnIndex("pixY")));
                    caliBeen.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                    caliBeen.setWidth(cursor.getString(cursor.getColumnIndex("width")));
                    caliBeen.setIsCalibration(cursor.getString(cursor.getColumnIndex("isCalibration")));
                    caliBeen.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // Only the row whose name equals the stored active name gets
                    // setSelected(true); the rest keep CaliBeen's default.
                    if (caliBeen.getName().equals(CalibrationKV.getCalibrationName())) {
                        caliBeen.setSelected(true);
                    }
                    ans.add(caliBeen);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ans;
    }

    /**
     * Returns the first row whose name matches exactly, or null when none does.
     */
    public CaliBeen findByName(String name) {
        CaliBeen caliBeen = null;
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(TABLE, null, "name = ?", new String[]{name}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);
                caliBeen = new CaliBeen();
                caliBeen.setId(cursor.getInt(cursor.getColumnIndex("id")));
                caliBeen.setName(cursor.getString(cursor.getColumnIndex("name")));
                caliBeen.setObject(cursor.getString(cursor.getColumnIndex("object")));
                caliBeen.setPixX(cursor.getString(cursor.getColumnIndex("pixX")));
                caliBeen.setPixY(cursor.getString(cursor.getColumnIndex("pixY")));
                caliBeen.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                caliBeen.setWidth(cursor.getString(cursor.getColumnIndex("width")));
                caliBeen.setIsCalibration(cursor.getString(cursor.getColumnIndex("isCalibration")));
                caliBeen.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return caliBeen;
    }

    /**
     * Closes the database opened in the constructor through BaseDao.
     */
    public void close() {
        closeDatabase();
    }
}
