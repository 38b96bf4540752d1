/*
 * Reads and writes camera device rows through the helper above, on top of the shared BaseDao. The
 * constructor builds the helper and opens the database at once, and getOpenHelper hands that
 * helper to the base class. The query methods use the inherited mSQLiteDatabase, so each instance
 * must be closed with close() when the caller is done. saveDevice chooses between insert and
 * update by first looking the device up by id.
 */
package com.lanreno.device.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanreno.chat.db.BaseDao;
import com.lanreno.device.model.CameraDevice;

import java.util.ArrayList;
import java.util.List;

public class CameraDeviceDao extends BaseDao {

    private final String TABLE = CameraDatabaseHelper.TABLE_CAMERA_DEVICES;

    private static final String WIFI_CAMERA_NAME = "Wi-Fi Camera";
    private static final String USB_CAMERA_NAME = "USB Camera";
    private CameraDatabaseHelper mDatabaseOpenHelper = null;

    public CameraDeviceDao(Context ctx) {
        super();
        mDatabaseOpenHelper = new CameraDatabaseHelper(ctx);
        openDatabase();
    }

    @Override
    public SQLiteOpenHelper getOpenHelper() {
        return mDatabaseOpenHelper;
    }


    /**
     * 保存
     */
    public long saveDevice(CameraDevice cameraDevice) {
        ContentValues values = new ContentValues();
        values.put("name", cameraDevice.getName());
        values.put("ip", cameraDevice.getIp());
        values.put("port", cameraDevice.getPort());
        values.put("type", cameraDevice.getType());
        // An id with no matching row, such as a device never saved, takes the insert path; the row
        // then gets a new AUTOINCREMENT id because values carries no id, so callers must re-read
        // the row to learn it.
        if (getDeviceById(cameraDevice.getId()) == null) {
            return super.insert(TABLE, values);
        } else {
            // The update path passes the id as a string to BaseDao.update and returns its result;
            // the dialog stops without dismissing when that result is zero or less.
            return super.update(TABLE, values, String.valueOf(cameraDevice.getId()));
        }
    }

    /**
     * 删除
     */
    public int deleteDevice(CameraDevice cameraDevice) {
        // Only the id of the given device is used to pick the row to remove.
        return super.delete(TABLE, String.valueOf(cameraDevice.getId()));
    }

    public List<CameraDevice> getAllDevices() {
        List<CameraDevice> deviceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query(TABLE, null, null, null, null, null, null);
            // moveToFirst is false on an empty table, so the result is then an empty list rather
            // than null; otherwise every position from 0 to count-1 is read.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    CameraDevice device = new CameraDevice();
                    // Column indexes are looked up by the names declared in the CREATE statement
                    // of CameraDatabaseHelper.
                    device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    device.setName(cursor.getString(cursor.getColumnIndex("name")));
                    device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                    device.setPort(cursor.getInt(cursor.getColumnIndex("port")));
                    device.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    deviceList.add(device);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceList;
    }

    public CameraDevice getDeviceById(int id) {
        CameraDevice device = null;
        Cursor cursor = null;
        try {
            // Returns null when no row has this id; saveDevice relies on that to choose insert.
            cursor = mSQLiteDatabase.query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);
                device = new CameraDevice();
                device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                device.setName(cursor.getString(cursor.getColumnIndex("name")));
                device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                device.setPort(cursor.getInt(cursor.getColumnIndex("port")));
                device.setType(cursor.getInt(cursor.getColumnIndex("type")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return device;
    }

    public CameraDevice getDeviceByName(String name) {
        CameraDevice device = null;
        Cursor cursor = null;
        try {
            // The schema puts no unique constraint on name, so if several rows share it the first
            // one the cursor returns is used; the dialog runs this lookup before inserting to keep
            // names distinct.
            cursor = mSQLiteDatabase.query(TABLE, null, "name = ?", new String[]{name}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);
                device = new CameraDevice();
                device.setId(cursor.getInt(cursor.getColumnIndex("id")));
                device.setName(cursor.getString(cursor.getColumnIndex("name")));
                device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                device.setPort(cursor.getInt(cursor.getColumnIndex("port")));
                device.setType(cursor.getInt(cursor.getColumnIndex("type")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return device;
    }

    public void close() {
        closeDatabase();
    }
}
