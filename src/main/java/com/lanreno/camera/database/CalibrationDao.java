/*
 * Reads and writes named calibration pairs in calibration_table on a database passed in by the
 * caller, binding values through ? placeholders. Every method closes that database when done, so
 * each call needs a freshly opened handle.
 */
package com.lanreno.camera.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CalibrationDao {

    private final static String TABLENAME = "calibration_table";
    private SQLiteDatabase db = null;
    private Object[] args;

    public CalibrationDao(SQLiteDatabase db) {
        this.db = db;
    }

    //存入数据
    public void insertCalibration(String name, float x, float y){

        // No uniqueness check: inserting an existing name adds a second row, and delete and rename
        // then affect every row with that name.
        args = new Object[] { name, x, y};
        db.execSQL("insert into " + TABLENAME + "(name ,cali_x,cali_y) values (?,?,?)", args);
        db.close();
    }

    //删除数据库中的标定数据
    public void delete(String name)
    {
        args = new Object[]{name};
        db.execSQL("delete from " + TABLENAME + " where name = ?",args);
        db.close();
    }

    //查询标定数据
    public float[] queryCalibration(String name)
    {
        // Returned unchanged when no row matches; only the first matching row is read, with
        // indexes 2 and 3 following the select column order.
        float[] result = {1.f, 1.f};
        Cursor cursor = null;
        String[] selectionArgs = {name};

        cursor = db.rawQuery("select id,name,cali_x,cali_y from " + TABLENAME + " where name = ?",selectionArgs);
        if(cursor.moveToFirst())
        {
            result[0] = cursor.getFloat(2);
            result[1] = cursor.getFloat(3);
        }
        cursor.close();
        db.close();
        return result;
    }

    //修改数据库中标定的名字
    public void renameCalibration(String oldName, String newName) {
        args = new Object[]{newName,oldName};
        db.execSQL("update " + TABLENAME + " set name =? where name = ? ",args);
        db.close();

    }
}
