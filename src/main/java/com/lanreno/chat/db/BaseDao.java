/*
 * Holds one SQLiteDatabase opened from the subclass's helper and offers insert, update and delete
 * keyed by id. openDatabase must run before any write, because the writers use the field directly.
 */
package com.lanreno.chat.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The base of the app's DAOs: opens the helper's database and writes rows by id. Subclasses name
 * their helper as getOpenHelper or getHelper (one job); the row writers go by several names too.
 */
public abstract class BaseDao {

  protected SQLiteDatabase mSQLiteDatabase;

  public SQLiteOpenHelper getOpenHelper() {
    return getHelper();
  }

  public SQLiteOpenHelper getHelper() {
    return getOpenHelper();
  }

  protected void openDatabase() {
    // A closed database is reopened too, so openDatabase may follow closeDatabase.
    // getWritableDatabase may create or upgrade the file.
    if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
      mSQLiteDatabase = getOpenHelper().getWritableDatabase();
    }
  }

  protected void closeDatabase() {
    if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
      mSQLiteDatabase.close();
    }
  }

  protected long insert(String table, ContentValues values) {
    // Returns the new row id, or -1 when SQLite rejects the row.
    return mSQLiteDatabase.insert(table, null, values);
  }

  protected long insertRow(String table, ContentValues values) {
    return insert(table, values);
  }

  protected int update(String table, ContentValues values, String id) {
    // Matches a column named id, bound as a string argument. Returns how many rows changed, which
    // is 0 when no row has that id; delete below returns its count the same way.
    return mSQLiteDatabase.update(table, values, "id = ?", new String[] {id});
  }

  protected int updateById(String table, ContentValues values, String id) {
    return update(table, values, id);
  }

  protected int delete(String table, String id) {
    return mSQLiteDatabase.delete(table, "id = ?", new String[] {id});
  }

  protected int deleteById(String table, String id) {
    return delete(table, id);
  }
}
