/*
 * Holds a single shared MediaPlayer. play and release are synchronized, so calls from different
 * threads do not race on the current player.
 */
package com.lanreno.chat;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time: a new play stops the one playing and tells its stop listener.
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer mPlayer;
    private OnStopListener mOnStopListener;

    public interface OnStopListener {
        void onStop();
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void play(String path, MediaPlayer.OnCompletionListener onCompletion, OnStopListener onStop) {
        if (mPlayer != null) {
            // The listener is taken before release, which clears it, and called after, so it sees
            // playback already stopped. A message that finished by itself still holds its player
            // unless the completion listener released it, so the next play calls that message's
            // stop listener too.
            OnStopListener stopped = mOnStopListener;
            release();
            if (stopped != null) {
                stopped.onStop();
            }
        }
        mPlayer = new MediaPlayer();
        mOnStopListener = onStop;
        mPlayer.setOnCompletionListener(onCompletion);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    public synchronized void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mOnStopListener = null;
    }
}
