/*
 * Wraps a single MediaMuxer that writes an MPEG-4 file, behind a lazily created singleton. On
 * first use with a path, toggleRecording creates the muxer and adds its one track, then alternates
 * between start and stop. writeSampleData drops samples unless the muxer has started. close
 * releases the muxer and clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.lanreno.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerManager {
    /**
     * start() starts the muxer only when exactly this many tracks have been added.
     */
    private final static int NUMBER_OF_TRACKS = 1;
    private static MuxerManager instance;
    private MediaMuxer mediaMuxer;
    private String filepath = null;
    private volatile boolean isStart = false;
    private int trackCount = 0;
    private boolean isStopped = false;

    private MuxerManager() {
    }

    public static MuxerManager getInstance() {
        if (instance == null) {
            synchronized (MuxerManager.class) {
                if (instance == null) {
                    instance = new MuxerManager();
                }
            }
        }
        return instance;
    }

    /**
     * An IOException leaves mediaMuxer null, and toggleRecording reports that by returning false.
     */
    public void createMuxer(String filepath) {
        this.filepath = filepath;
        try {
            mediaMuxer = new MediaMuxer(filepath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int addTrack(MediaFormat format) {
        // Locks on this manager, so these synchronized blocks keep working after close() clears
        // instance.
        synchronized (this) {
            trackCount++;
            // Returns the muxer's index for the new track; toggleRecording discards it.
            return mediaMuxer.addTrack(format);
        }
    }

    public void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        synchronized (this) {
            // Samples that arrive before start() or after stop() are silently dropped.
            if (isStart) {
                mediaMuxer.writeSampleData(trackIndex, buffer, bufferInfo);
            }
        }
    }

    /**
     * Returns whether the muxer is running after the toggle. With no muxer and an empty path,
     * nothing is created, start() sees zero tracks and the result is false. Once a muxer exists,
     * later path and format arguments are ignored.
     */
    public boolean toggleRecording(String filepath, MediaFormat format) {
        if (mediaMuxer == null && !TextUtils.isEmpty(filepath)) {
            createMuxer(filepath);
            if (mediaMuxer == null) {
                return false;
            }
            addTrack(format);
        }

        if (isStart) {
            stop();
        } else {
            start();
        }
        return isStart;
    }

    private void start() {
        synchronized (this) {
            // isStopped blocks any restart after stop().
            if (!isStart && !isStopped && trackCount == NUMBER_OF_TRACKS) {
                mediaMuxer.start();
                isStart = true;
            }
        }
    }

    private synchronized void stop() {
        // MediaMuxer cannot be restarted once stopped, so a further toggle after stop() does not
        // start it again.
        if (isStart) {
            isStart = false;
            isStopped = true;
            mediaMuxer.stop();
        }
    }

    public synchronized void close() {
        if (mediaMuxer != null) {
            isStart = false;
            mediaMuxer.release();
            mediaMuxer = null;
            instance = null;
        }
        filepath = null;
    }

    public String getFilepath() {
        return filepath;
    }

    public boolean hasFilepath() {
        return !TextUtils.isEmpty(filepath);
    }

    public boolean isReady() {
        return trackCount == NUMBER_OF_TRACKS;
    }
}
