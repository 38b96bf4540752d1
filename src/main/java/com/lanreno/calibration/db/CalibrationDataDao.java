/*
 * Keeps per-image calibration results (a title and a float scale for X and Y) in the calibration
 * data table. insertFromBitmap derives those scales from a calibration record and the bitmap's
 * pixel size, then passes them to insert, which skips titles already present. findByTitle reads
 * one row back. Like CalibrationDao, it builds its own helper and opens the database in its
 * constructor.
 */
package com.lanreno.calibration.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.model.CalibrationData;
import com.lanreno.chat.db.BaseDao;

public class CalibrationDataDao extends BaseDao {

    private final String TABLE = CalibrationDbHelper.TABLE_CALIBRATION_DATA;
    private CalibrationDbHelper mDatabaseOpenHelper = null;

    public CalibrationDataDao(Context context) {
        mDatabaseOpenHelper = new CalibrationDbHelper(context);
        openDatabase();
    }

    @Override
    public SQLiteOpenHelper getHelper() {
        return mDatabaseOpenHelper;
    }

    /**
     * Returns the first row with this exact title, or null when there is none.
     */
    public CalibrationData findByTitle(String title) {
        CalibrationData calibrationData = null;
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(TABLE, null, "title = ?", new String[]{title}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);
                calibrationData = new CalibrationData();
                calibrationData.setId(cursor.getInt(cursor.getColumnIndex("id")));
                calibrationData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                calibrationData.setCaliX(cursor.getFloat(cursor.getColumnIndex("cali_x")));
                calibrationData.setCaliY(cursor.getFloat(cursor.getColumnIndex("cali_y")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calibrationData;
    }

    public long insertFromBitmap(String title, Bitmap bitmap, CaliBeen caliBeen) {
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // Parsing throws NumberFormatException if the stored text is not numeric.
        float scalePixX = Float.parseFloat(caliBeen.getPixX());
        float scalePixY = Float.parseFloat(caliBeen.getPixY());

        int cameraMaxWidth = Integer.parseInt(caliBeen.getWidth());
        int cameraMaxHeight = Integer.parseInt(caliBeen.getHeight());

        // When both image dimensions differ from the calibrated resolution,
        // rescale the pixel size to the size of the current image
        if (bitmapWidth != cameraMaxWidth
                && bitmapHeight != cameraMaxHeight
                && bitmapWidth != 0
                && bitmapHeight != 0) {
            // Example: a record calibrated at 2688 wide with 0.15385 per pixel, applied to a
            // 1344-wide bitmap, gives 2688*0.15385/1344 = 0.3077 per pixel. This applies only when
            // both width and height differ; if just one differs, the calibrated sizes are stored
            // unchanged. The zero checks keep the divisor nonzero.
            scalePixX = (cameraMaxWidth * scalePixX) / bitmapWidth;
            scalePixY = (cameraMaxHeight * scalePixY) / bitmapHeight;
        }

        final CalibrationData d = new CalibrationData();
        d.setTitle(title);
        d.setCaliX(scalePixX);
        d.setCaliY(scalePixY);

        return insert(d);
    }

    /**
     * Returns -1 and writes nothing when the title already exists; otherwise returns
     * BaseDao.insertRow's result.
     */
    public long insert(CalibrationData calibrationData) {
        // 不重复插入
        CalibrationData c = findByTitle(calibrationData.getTitle());
        if (c != null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("title", calibrationData.getTitle());
        values.put("cali_x", calibrationData.getCaliX());
        values.put("cali_y", calibrationData.getCaliY());
        return super.insertRow(TABLE, values);
    }

    public void close() {
        closeDatabase();
    }
}
