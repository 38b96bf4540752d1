/*
 * Creates the chat-message table and supplies the database file location and schema version, taken
 * from DefaultDbConfig when a config is set and from fixed fallbacks otherwise.
 */
package com.lanreno.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanreno.experiment.DbConfig;
import com.lanreno.experiment.DefaultDbConfig;

import java.io.File;

public class ChatDbHelper extends SQLiteOpenHelper {

  public static final String TABLE_CHAT_MSG = "tb_chat_msg";

  public ChatDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public ChatDbHelper(Context context, String name, int version) {
    this(context, name, null, version);
  }

  public ChatDbHelper(Context context) {
    this(context, getDatabasePath(), getDatabaseVersion());
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // These column names must match the strings ChatDao reads and writes; id is assigned by
    // AUTOINCREMENT.
    db.execSQL("CREATE TABLE " + TABLE_CHAT_MSG + "" +
        " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
        " content TEXT, file_path TEXT, msg_from INTEGER" +
        ", type INTEGER, timestamp LONG, username TEXT, userno TEXT);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  /**
   * With no config the result is "Chat.db". A config without a directory yields its file name as
   * is. A directory with an empty file name falls back to "Chat.db". Otherwise the path is
   * absolute; for example, directory d and name x.db give d/x.db.
   */
  private static String getDatabasePath()
  {
    DbConfig dbConfig = DefaultDbConfig.getDefaultConfig();
    if (dbConfig == null)
    {
      return "Chat.db";
    }
    File dir = dbConfig.getDirectory();
    if (dir == null)
    {
      return dbConfig.getFileName();
    }
    String fileName = dbConfig.getFileName();
    if (TextUtils.isEmpty(fileName))
    {
      return "Chat.db";
    }
    return new File(dir, fileName).getAbsolutePath();
  }

  /**
   * Defaults to version 1 when no config is set.
   */
  private static int getDatabaseVersion()
  {
    DbConfig dbConfig = DefaultDbConfig.getDefaultConfig();
    if (dbConfig == null)
    {
      return 1;
    }
    return dbConfig.getVersion();
  }

}
