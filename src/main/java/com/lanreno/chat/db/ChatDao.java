/*
 * Reads, writes and deletes chat messages in the tb_chat_msg table through a ChatDbHelper, using
 * the database handle the base class opens. Rows are mapped column by column to ChatMessage
 * objects and back. Audio bytes and bitmaps have no column, so only the file path survives a round
 * trip. Constructing the DAO opens the database at once, and close should be called when the
 * caller is done with it.
 */
package com.lanreno.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanreno.chat.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatDao extends BaseDao {

  private final String TABLE = "tb_chat_msg";//chat_msg表

  private ChatDbHelper mDatabaseOpenHelper = null;

  @Override
  public SQLiteOpenHelper getOpenHelper() {
    return mDatabaseOpenHelper;
  }

  /**
   * The helper is assigned before openDatabase is called; getOpenHelper hands out this field,
   * which is null until then.
   */
  public ChatDao(Context context) {
    mDatabaseOpenHelper = new ChatDbHelper(context);
    openDatabase();
  }

  /**
   * 查询全部 chat message
   *
   * @return 返回全部的 message
   */
  public List<ChatMessage> getAllMessages() {
    List<ChatMessage> list = new ArrayList<ChatMessage>();
    ChatMessage msg;
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = null;
    String having = null;
    String orderBy = null;
    // There is no filter, grouping or ordering, so rows come back in whatever order SQLite returns
    // them. Try-with-resources closes the cursor even if a getter throws.
    try (Cursor cursor = mSQLiteDatabase.query(TABLE, null,
        selection, selectionArgs, groupBy, having, orderBy)) {
      // An empty result skips the loop and returns an empty list.
      if (cursor.moveToFirst()) {
        for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);

          msg = new ChatMessage();
          msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
          msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
          msg.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
          msg.setFrom(cursor.getInt(cursor.getColumnIndex("msg_from")));
          msg.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
          msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
          msg.setUserName(cursor.getString(cursor.getColumnIndex("username")));
          msg.setUserNo(cursor.getString(cursor.getColumnIndex("userno")));
          list.add(msg);
        }
      }
    }
    return list;
  }

  /**
   * 查询特定用户的聊天记录
   *
   * @param username 用户名
   * @param userno 用户编号
   * @return 返回该用户的聊天记录
   */
  public List<ChatMessage> getMessagesByUser(String username, String userno) {
    List<ChatMessage> list = new ArrayList<ChatMessage>();
    ChatMessage msg;
    // Both columns must match; a row whose username or userno is NULL never satisfies '= ?'.
    String selection = "username = ? AND userno = ?";
    String[] selectionArgs = new String[]{username, userno};
    String groupBy = null;
    String having = null;
    String orderBy = null;
    try (Cursor cursor = mSQLiteDatabase.query(TABLE, null,
        selection, selectionArgs, groupBy, having, orderBy)) {
      if (cursor.moveToFirst()) {
        for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);

          msg = new ChatMessage();
          msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
          msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
          msg.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
          msg.setFrom(cursor.getInt(cursor.getColumnIndex("msg_from")));
          msg.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
          msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
          msg.setUserName(cursor.getString(cursor.getColumnIndex("username")));
          msg.setUserNo(cursor.getString(cursor.getColumnIndex("userno")));
          list.add(msg);
        }
      }
    }
    return list;
  }

  /**
   * 插入聊天记录到数据库
   *
   * @param message 一条聊天记录
   */
  public long insertMessage(ChatMessage message) {
    // The id is left out so the AUTOINCREMENT primary key assigns it; the id on the passed message
    // itself is not updated.
    ContentValues values = new ContentValues();
    values.put("content", message.getContent());
    values.put("file_path", message.getFilePath());
    values.put("msg_from", message.getFrom());
    values.put("timestamp", message.getTimestamp());
    values.put("type", message.getType());
    values.put("username", message.getUserName());
    values.put("userno", message.getUserNo());

    return super.insert(TABLE, values);
  }

  /**
   * 删除特定用户的聊天记录
   *
   * @param username 用户名
   * @param userno 用户编号
   */
  public void deleteMessagesByUser(String username, String userno) {
    // Selects the matching rows first, then deletes each one by id, one delete call per row; if
    // nothing matches, nothing is deleted.
    List<ChatMessage> list = getMessagesByUser(username, userno);
    for (ChatMessage msg : list) {
      super.deleteById(TABLE, String.valueOf(msg.getId()));
    }
  }

  /**
   * Closes the database through the base class; call this once the DAO is no longer needed.
   */
  public void close() {
    super.closeDatabase();
  }

}
