/*
 * Runs a QR scan loop on the back camera. onResume starts a decode thread and opens the camera,
 * and the preview starts once both the camera and the surface exist. The camera hands over one
 * preview frame at a time through a one-shot callback. onPreviewFrame posts that frame to the
 * decode thread, and decode posts back to the main thread, which either passes the text to the
 * subclass or asks for the next frame, so frames never pile up. onPause stops the camera and the
 * thread, and onResume builds both anew.
 */
package com.lanreno.scann;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanreno.scann.view.ViewfinderResultCallback;
import com.lanreno.scann.view.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The QR capture screen: the back camera's preview under a viewfinder. Preview frames (NV21) are
 * decoded with ZXing on a decode thread, one frame at a time, until a QR code is read; its text goes
 * to {@link #onScanResult(String)} on the main thread.
 */
public abstract class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    /**
     * Null before onResume, after onPause, and when opening fails; every use checks it first.
     */
    Camera camera = null;
    /**
     * The preview size read in openCamera; decode reads the frame bytes with it.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can start the preview at once
     * when the surface outlived the pause.
     */
    private boolean hasSurface = false;
    private SurfaceHolder surfaceHolder = null;
    private ViewfinderView viewfinderView = null;
    /**
     * Made in each onResume and quit in onPause; decodeHandler posts to its looper.
     */
    private HandlerThread decodeThread = null;
    private Handler decodeHandler = null;
    /**
     * Carries decode results back to the main thread, where the camera and the subclass are used.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper());
    /**
     * Reused for every frame: its hints are set once in onCreate, and it is reset after each
     * decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /** The text of the QR code read from the preview. */
    protected abstract void onScanResult(String resultStr);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();

        // Limits decoding to QR codes, and gives ZXing a callback built on the viewfinder, which
        // ZXing calls with candidate points while it decodes.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The thread must exist before the camera is opened, because openCamera arms the frame
        // callback whose frames are posted to this thread.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        openCamera();
        // A surface that already exists is not reported as created again, so hasSurface decides
        // here whether the preview can start now or must wait for surfaceCreated.
        surfaceHolder.addCallback(this);
        if (hasSurface)
        {
            startPreview();
        }
    }

    @Override
    protected void onPause()
    {
        // Surface callbacks stop first. The frame callback is then cleared before the camera is
        // stopped and released, so no frame arrives for a released camera.
        surfaceHolder.removeCallback(this);
        if (camera != null)
        {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // quit drops decode tasks still queued. A decode that is already running still finishes
        // and posts its result to the main thread.
        decodeThread.quit();
        super.onPause();
    }

    private void openCamera()
    {
        try
        {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, hence the null check after the catch.
            camera = Camera.open();
        }
        catch (RuntimeException e)
        {
            // no camera, or another app holds it: the screen stays without a preview
            camera = null;
        }
        if (camera == null)
        {
            return;
        }
        // This is the camera's current preview size, not one chosen here; frames arrive in this
        // size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The same angle turns the on-screen preview and the viewfinder's mapping of points, so
        // the dots line up with the picture.
        camera.setDisplayOrientation(LanrenoDeviceScannerActivity.angle);
        viewfinderView.setFrame(previewWidth, previewHeight, LanrenoDeviceScannerActivity.angle);
        // Asks for the first frame. Each later frame is asked for by decode's result handler.
        camera.setOneShotPreviewCallback(this);
    }

    private void startPreview()
    {
        // Called from onResume and from surfaceCreated, and it needs both the camera and the
        // surface. onResume checks the surface and this check covers the camera.
        if (camera == null)
        {
            return;
        }
        try
        {
            // If the surface can't be attached, the error is only printed and the screen stays
            // without a preview.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam)
    {
        // The size is copied now, since the decode runs later on the other thread.
        final int width = previewWidth;
        final int height = previewHeight;
        // decodeHandler exists from onResume on, and frames only come while the camera opened
        // there is running.
        decodeHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                decode(data, width, height);
            }
        });
    }

    /** Runs on the decode thread; a frame without a QR code asks the camera for the next one. */
    private void decode(byte[] data, int width, int height)
    {
        Result result = null;
        try
        {
            // Reads the whole frame as luminance. NV21 starts with the width × height Y plane, so
            // a 640×480 frame gives 307200 luma bytes. The last flag keeps the image unmirrored.
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch (ReaderException e)
        {
            // no QR code in this frame
        }
        finally
        {
            // Clears the reader's state after every attempt, whether or not a code was found, so
            // the next frame starts fresh.
            reader.reset();
        }
        // A frame with no code gives null, which the main thread turns into a request for another
        // frame.
        final String text = result != null ? result.getText() : null;
        resultHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // After a result no new frame is asked for, so scanning stops until onResume opens
                // the camera again.
                if (text != null)
                {
                    onScanResult(text);
                }
                else if (camera != null)
                {
                    // Checked on the main thread, where onPause clears camera, so a frame decoded
                    // after the pause makes no call on a released camera.
                    camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
                }
            }
        });
    }
}
