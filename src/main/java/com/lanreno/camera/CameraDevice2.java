/*
 * Abstract base of a network camera known by name, ip and port. Subclasses supply parameter
 * setting and bitmap capture, while the base keeps a running flag and the callbacks. Streaming
 * goes through the CameraHubManager singleton, so stream state is shared by all cameras rather
 * than held per instance. Equality and the hash use only name, ip and port.
 */
package com.lanreno.camera;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanreno.camera.hub.CameraHubManager;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent; subclass fields must be serializable too.
 */
public abstract class CameraDevice2 implements Serializable {
    private String mName = null;
    protected String mIp = null;
    /**
     * 8080 is replaced by the constructor, so it only shows before construction.
     */
    protected int mPort = 8080;
    /**
     * volatile so that a flag set on one thread is seen by preview threads without locking.
     */
    private volatile boolean mIsRunning = false;
    protected PreviewCallback mPreviewCallBack = null;

    protected LensChangeListener mLensChangedListener = null;

    public CameraDevice2(String name, String ip, int port) {
        mName = name;
        mIp = ip;
        mPort = port;
    }

    /**
     * Two devices are equal when name, ip and port match, with null matching null; callbacks and
     * running state are ignored. name and ip have setters, so changing them changes the equality
     * and hash of a device already held in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CameraDevice2) {
            CameraDevice2 other = (CameraDevice2) o;
            return TextUtils.equals(other.mName, this.mName)
                    && TextUtils.equals(other.mIp, this.mIp)
                    && other.mPort == this.mPort;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual multiplier of 31. For example, a
        // null name and null ip with port 80 give 80.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mIp != null ? mIp.hashCode() : 0);
        result = 31 * result + mPort;
        return result;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getIp() {
        return this.mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public int getPort() {
        return mPort;
    }

    public void setPreviewCallBack(PreviewCallback cb) {
        mPreviewCallBack = cb;
    }

    /**
     * Only sets the flag; subclasses start the actual stream.
     */
    public void startPreview() {
        mIsRunning = true;
    }

    public void stopPreview() {
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public interface LensChangeListener {
        void onLensChanged(int id);
    }

    public interface PreviewCallback {
        void onFrame(byte[] data, int length, VideoFormat format);

        void onSizeChanged(int width, int height);

        void onError(); //错误回调
    }

    public abstract void setParameter(float value, CameraParam param);

    public abstract void captureBitmap(BitmapCallback cb);

    protected void startRgbStream(int width, int height) {
        // The hub is a singleton, so attaching another camera affects the shared stream.
        CameraHubManager.getInstance().attachCamera(this, VideoFormat.RBG, width, height);
    }

    protected void stopStream() {
        // Releases the shared hub, not just this camera's stream.
        CameraHubManager.getInstance().release();
    }

    /**
     * True whenever the shared hub is enabled, even when another camera's startCapture enabled it.
     */
    public boolean isStreaming() {
        return CameraHubManager.getInstance().isHubEnabled();
    }

    /**
     * Enabling or disabling the hub leaves the attached camera in place, unlike stopStream, which
     * releases the hub.
     */
    public void startCapture() {
        CameraHubManager.getInstance().enableHub();
    }

    public void stopCapture() {
        CameraHubManager.getInstance().disableHub();
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
}
