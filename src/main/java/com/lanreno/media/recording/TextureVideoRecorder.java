/*
 * Captures frames from a TextureView on its own thread and feeds them to a BitmapVideoRecorder,
 * capped per wall-clock second by the inner limiter. setDirectory must be called before
 * startRecording, which otherwise does nothing. startRecording starts the recorder first and then
 * this thread. The run loop keeps going while the volatile running flag is set, and stopRecording
 * clears that flag, stops the recorder and returns the file path.
 */
package com.lanreno.media.recording;

import android.graphics.Bitmap;
import android.view.TextureView;

import java.io.File;
import java.util.Calendar;

public class TextureVideoRecorder extends Thread {

    private final FrameRateLimiter frameRateLine = new FrameRateLimiter();

    public static final int BITMAP_FORMAT_ARGB = 1;
    public static final int BITMAP_FORMAT_ABRG = 2;
    
    /**
     * The calling thread writes this flag and the capture loop reads it, which is why it is
     * volatile.
     */
    private volatile boolean isRunning;
    private TextureView mTextureView;
    private BitmapVideoRecorder mBitmapVideoRecorder;
    private File mDirectory;
    private int mWidth;
    private int mHeight;

    public TextureVideoRecorder(TextureView textureView, int width, int height) {

        isRunning = false;
        mTextureView = null;
        mBitmapVideoRecorder = null;
        mWidth = 1280;
        mHeight = 720;

        mTextureView = textureView;
        mDirectory = null;

        mWidth = width;
        mHeight = height;
    }

    public void setDirectory(String dir) {
        mDirectory = new File(dir);
    }
    
    @Override
    public void run() {
        super.run();

        while (isRunning) {
            if(frameRateLine.isFrameDue() == false) continue;
            
            if (mBitmapVideoRecorder != null) {
                // The view is asked for a bitmap of the configured size, so the frame already
                // matches the size the recorder scales to.
                Bitmap bitmap = mTextureView.getBitmap(mWidth, mHeight);
                BitmapVideoRecorder recorder = mBitmapVideoRecorder;
                if (recorder != null) {
                    recorder.writeFrame(bitmap);
                }
            }
        }
    }

    public void startRecording(String filename, int bitmapType, int frameRate) {

        if (mDirectory == null)
            return;

        isRunning = true;

        File mFile = new File(mDirectory, filename);

        if (mBitmapVideoRecorder == null) {
            mBitmapVideoRecorder = new BitmapVideoRecorder(bitmapType, frameRate);
        }

        mBitmapVideoRecorder.startRecording(mWidth, mHeight, mFile.getAbsolutePath());

        start();
    }

    public String stopRecording() {
        String resultPath = "";
        if (isRunning) {
            isRunning = false;
            if (mBitmapVideoRecorder != null) {
                // The path is read before the recorder is stopped; when no recording is running,
                // the method returns an empty string.
                resultPath = mBitmapVideoRecorder.getFilePath();
                mBitmapVideoRecorder.stop();
                mBitmapVideoRecorder = null;
            }

            interrupt();
        }
        return resultPath;
    }
    
    // Limits captured frames to the recorder's frame rate within each wall-clock second.
    private class FrameRateLimiter {
        private int second = 0;
        private int count = 0;

        /**
         * Counts every call within the current second-of-minute and restarts at 1 when that second
         * changes. With a frame rate of 30, calls 1 to 30 return true and later calls return false
         * until the second ticks over.
         */
        private boolean isFrameDue() {
            int _second = getCurrentSecond();
            if(second != _second){
                second = _second;
                count = 1;
            } else {
                count ++;
            }
            // stopRecording sets mBitmapVideoRecorder to null while the loop may still be running.
            BitmapVideoRecorder recorder = mBitmapVideoRecorder;
            if(recorder == null || count > recorder.getFrameRate()){
                return false;
            }
            return true;
        }
        private int getCurrentSecond() {
            return Calendar.getInstance().get(Calendar.SECOND);
        }
    }
}
