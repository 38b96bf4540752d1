/*
 * Holds one chat entry for the list and the database: its kind (text, image or audio), its
 * direction (received or sent), its payload and the user it belongs to. Text and audio messages
 * get their type from the matching constructor. Image messages and rows read back from the
 * database are built empty and filled in through setters.
 */
package com.lanreno.chat;

import android.graphics.Bitmap;

public class ChatMessage {

    /**
     * Type codes stored in the type column; the adapter checks them to pick which views show the
     * message.
     */
    public static final int TYPE_TXT = 0;
    public static final int TYPE_IMG = 1;
    public static final int TYPE_AUDIO = 2;

    /**
     * Direction codes stored in the msg_from column; received messages are drawn on the left and
     * sent ones on the right.
     */
    public static final int FROM_RECEIVED = 0;
    public static final int FROM_SENT = 1;

    private String content;
    private String filePath;
    private Bitmap bitmap;
    private byte[] audioData;

    /**
     * Stays 0 until it is set from the database row's autoincrement id.
     */
    private int id = 0;
    private int type;
    private int from;
    private long timestamp;
    private String userName = null;
    private String userNo = null;

    public ChatMessage() {}

    public ChatMessage(String content, int from) {
        this.content = content;
        this.from = from;
        this.type = TYPE_TXT;
    }

    public ChatMessage(byte[] audioData, int from) {
        this.audioData = audioData;
        this.from = from;
        this.type = TYPE_AUDIO;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
