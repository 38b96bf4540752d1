/*
 * Writes a chat message's raw audio bytes to that message's file path on a background thread,
 * returning whether the write succeeded.
 */
package com.lanreno.chat;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveAudioTask extends AsyncTask<ChatMessage, Integer, Boolean> {

  @Override
  protected Boolean doInBackground(ChatMessage... params) {
    return saveToFile(params);
  }

  /**
   * Only the first message is used, and its file path must already be set. Any exception while
   * opening or writing makes the result false; a failure on close is only logged.
   */
  protected Boolean saveToFile(ChatMessage... params) {
    Boolean result = true;
    ChatMessage msg = params[0];
    String filePath = msg.getFilePath();
    byte[] audioData = msg.getAudioData();

    File file = new File(filePath);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      fos.write(audioData);
      fos.flush();
    } catch (FileNotFoundException e) {
      result = false;
      e.printStackTrace();
    } catch (Exception e) {
      result = false;
      e.printStackTrace();
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
