/*
 * Bridges Java to the native camera libraries loaded in the static block, with each public wrapper
 * forwarding to a private native method. DoUpdateFrame, CaptureCallBack and EnumCallBack are the
 * entry points for frames and events. One instance is shared through getInstance. The preview
 * callback and both handlers are static, so the most recently set value serves every caller.
 * Capture only raises a flag; the next DoUpdateFrame turns that frame's RGB bytes into a Bitmap
 * for the stored callback.
 */
package com.lanreno.camera.touptek;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.VideoFormat;

import java.util.Timer;
import java.util.TimerTask;

public class TpLib {
    private static final int FLOAT_BYTE_LENGTH = 4;
    private static TpLib sInstance = null;
    private static Handler localHandler;
    private static Handler camHandler;
    private boolean mbLocked = false;
    private CameraDevice2.BitmapCallback mCaptureCallback = null;
    private boolean mCapture = false;

    /**
     * Creates the instance lazily under a lock on the class, so concurrent first calls still get a
     * single instance.
     */
    public static TpLib getInstance() {
        synchronized (TpLib.class) {
            if (sInstance == null) {
                sInstance = new TpLib();
            }
        }
        return sInstance;
    }

    //获取相机参数,对外接口

    public TpParam getParam(int iNum) {
        // Builds a fresh snapshot from separate native queries on every call, so the values can
        // differ from later reads.
        TpParam tmpPam = new TpParam();
        tmpPam.imax = getParamMax(iNum);
        tmpPam.imin = getParamMin(iNum);
        tmpPam.idefault = getParamDft(iNum);
        // A native result of 0 marks the parameter as usable; any other value disables it.
        tmpPam.bisAble = getParamIsAble(iNum) == 0;
        tmpPam.icurValue = GetValue(iNum);
        // Divides the range into 1000 slider steps; for example, min 0 and max 2000 give a step of
        // 2.0.
        tmpPam.fcoef = (tmpPam.imax - tmpPam.imin) / 1000.0f;
        // Must come after icurValue, imin and fcoef are set, because calPos reads all three. With
        // the numbers above, a value of 500 maps to position 250.
        tmpPam.icurPos = calPos(tmpPam);
        return tmpPam;
    }

    //设置参数,对外接口

    public int SetValue(int iNum, int iVal) {
        return setParamValue(iNum, iVal);
    }

    //获取参数,对外接口

    public int GetValue(int iNum) {
        return getParamValue(iNum);
    }

    public int GetFlag() {
        return getCamFlag();
    }

    public String GetCamName() {
        return getCamName();
    }

    public String GetCamID() {
        return getCamID();
    }

    public String GetCamName(int iNum) {
        return getCamNamebyIndex(iNum);
    }

    public String GetCamID(int iNum) {
        return getCamIDbyIndex(iNum);
    }

    public boolean ChangeActiveCamera(int iNum) {
        return changeActiveCamera(iNum);
    }

    //初始化Lib

    public void Init() {
        init();
    }

    public void Fini() {
        fini();
    }

    //枚举相机

    public int EnumCams() {
        return enumCams();
    }

    public void Refresh() {
        refresh();
    }

    public int InitCamera() {
        return initCamera();
    }

    public void PauseCamera() {
        pauseCamera();
    }

    public void RestartCamera() {
        restartCamera();
    }

    public void ReleaseCamera() {
        releaseCamera();
    }

    public boolean IsAlive() {
        return isAlive();
    }

    public void ClearData() {
        clearData();
    }

    public void TakeSnapShot(String bmp) {
        takeSnapShotLocal(bmp);
    }

    public boolean SupportStillCapture() {
        return supportStillCapture();
    }

    /**
     * 得到一位超過127的數據，轉成int会有负数
     * 先經過這個函數处理，到時變為0xFF ~ 0x80這些byte，再過convertByteToInt()，得到128 .... 255這些正確的值
     */
    public static int convertByteToInt(byte data) {
        // Masks both nibbles so that sign extension is dropped. Byte -1 gives 15*16+15 = 255, byte
        // -128 gives 8*16+0 = 128, and values 0 to 127 pass through unchanged.
        int heightBit = (int) ((data >> 4) & 0x0F);
        int lowBit = (int) (0x0F & data);
        return heightBit * 16 + lowBit;
    }

    public static Bitmap rgb2Bitmap(byte[] rgb, int w, int h) {
        // Returns null for empty input. Otherwise w and h go straight to createBitmap, which needs
        // at least w*h colours, with one colour per three input bytes.
        int[] colour = convertByteToColor(rgb);//取RGB值转换为int数组
        if (colour == null) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(colour, 0, w, w, h,
                Bitmap.Config.ARGB_8888);
        return bmp;
    }

    public static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 理論上data的長度應該是3的倍數，這邊做個保護
        boolean arrayExpanded = (size % 3) != 0;

        // A trailing partial pixel gets its own slot; for example, 7 bytes give 2 full pixels plus
        // 1, so 3 entries.
        int color[] = new int[size / 3 + (arrayExpanded ? 1 : 0)];
        int red, green, blue;
        int colorLen = color.length;
        if (arrayExpanded) {
            // Stops one slot short so that the incomplete last pixel is never read past the end of
            // the array; that slot is set to opaque black instead.
            for (int i = 0; i < colorLen - 1; ++i) {
                red = convertByteToInt(data[i * 3]);
                green = convertByteToInt(data[i * 3 + 1]);
                blue = convertByteToInt(data[i * 3 + 2]);

                // 0XFF000000      ===>  8位广的透明度（不透明）
                // red << 16       ===>  8位广的红色
                // green << 8      ===>  8位广的绿色
                // blue << 0       ===>  8位广的蓝色
                color[i] = (red << 16) | (green << 8) | blue | 0XFF000000;

            }
            // 最後一個顏色
            color[colorLen - 1] = 0XFF000000;
        } else {
            for (int i = 0; i < colorLen; ++i) {
                red = convertByteToInt(data[i * 3]);
                green = convertByteToInt(data[i * 3 + 1]);
                blue = convertByteToInt(data[i * 3 + 2]);
                // 0XFF000000      ===>  8位广的透明度（不透明）
                // red << 16       ===>  8位广的红色
                // green << 8      ===>  8位广的绿色
                // blue << 0       ===>  8位广的蓝色
                color[i] = (red << 16) | (green << 8) | blue | 0XFF000000;

            }
        }

        return color;
    }

    public void Capture(CameraDevice2.BitmapCallback callback) {
        // Stores the callback and sets the flag that DoUpdateFrame checks. A second call before
        // the next frame replaces the first callback.
        mCaptureCallback = callback;
        mCapture = true;
    }

    public Point GetLiveSize() {
        int[] liveSize = getLiveSize();
        // The native array holds the width at index 0 and the height at index 1.
        return new Point(liveSize[0], liveSize[1]);
    }


    static {
        // Runs once when the class loads, before any native method can run. If a library is
        // missing, loading throws and the class can't be used.
        System.loadLibrary("jnilib");
        System.loadLibrary("toupnam");
        System.loadLibrary("jpeg");
    }

    private static CameraDevice2.PreviewCallback previewCallBack;

    public void DoUpdateFrame(int width, int height, byte[] frame) {
        // Does nothing while no preview callback is set, so a pending capture waits until one is.
        // The size is reported before each frame is delivered.
        if (previewCallBack != null) {
            previewCallBack.onSizeChanged(width, height);
            previewCallBack.onFrame(frame, frame.length, VideoFormat.RBG);

            if (mCapture) {
                // Converts the same frame the preview just received; the flag is cleared only
                // after onBitmap returns.
                Bitmap bitmap = rgb2Bitmap(frame, width, height);
                mCaptureCallback.onBitmap(bitmap);
                mCapture = false;
            }
        }
    }

    public void CaptureCallBack(int type) {
        if (localHandler != null) {
            Message msg = localHandler.obtainMessage();
            // Type 0 maps to message 1425, and any other type maps to 1426.
            msg.what = type == 0 ? 1425 : 1426;
            localHandler.sendMessage(msg);
        }
    }

    public void setLocalHandler(Handler handler) {
        localHandler = handler;
    }

    public void setPreviewCallBack(CameraDevice2.PreviewCallback callback) {
        previewCallBack = callback;
    }

    public void setCamCallback(Handler handler) {
        camHandler = handler;
    }

    public void EnumCallBack() {
        // Debounces the call. The first call schedules a 2-second timer, and later calls are
        // ignored until that timer sends 1411 to camHandler and clears mbLocked. Each accepted
        // call creates a new Timer.
        if (!mbLocked) {
            mbLocked = true;
            new Timer().schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            if (camHandler != null) {
                                Message msg = camHandler.obtainMessage();
                                msg.what = 1411;
                                camHandler.sendMessage(msg);
                            }
                            mbLocked = false;

                        }
                    }, 2000);
        }
    }

    private int calPos(TpParam p) {
        // Divides the offset from the minimum by the step and truncates the result; for example,
        // value 500, min 0 and fcoef 2.0 give 250.
        return (int) ((p.icurValue - p.imin) / p.fcoef);
    }

    public void ParamCallBack(int iCode, int value) {
    }

    public void PreviewCallBack(String bmp, byte[] bytes)
    {

    }

    /**
     * The native methods are private and are reached through the public wrappers above.
     */
    native private void init();

    native private int enumCams();

    native private void fini();

    native private void refresh();

    native private void clearData();

    native private boolean changeActiveCamera(int iNum);

    native private int getCamFlag();

    native private int getParamMax(int iNum);

    native private int getParamMin(int iNum);

    native private int getParamDft(int iNum);

    native private int getParamIsAble(int iNum);

    native private int getParamValue(int iNum);

    native private int setParamValue(int iNum, int iVal);

    native private int initCamera();

    native private void pauseCamera();

    native private void restartCamera();

    native private void releaseCamera();

    native private void takeSnapShotLocal(String bmp);

    native private boolean supportStillCapture();

    native private int[] getLiveSize();

    native private int[] getCaptureSize();

    native private boolean isAlive();

    native private String getCamName();

    native private String getCamID();

    native private String getCamNamebyIndex(int iNum);

    native private String getCamIDbyIndex(int iNum);


}
