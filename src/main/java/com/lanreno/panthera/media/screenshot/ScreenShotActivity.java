/*
 * Captures one frame of the screen through the media projection service and writes it out as a
 * PNG. onCreate asks the user for capture permission. If the user agrees, onActivityResult builds
 * a one-image ImageReader at the display's pixel size and mirrors the screen into it through a
 * virtual display. The reader's first frame is turned into a Bitmap and saved, then release()
 * frees the display, reader and projection before the activity finishes. onDestroy calls release()
 * again, which does nothing the second time because each field is nulled once it is freed.
 */
package com.lanreno.panthera.media.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**[ScreenShot]截屏
 * Started by the floating button: asks for screen capture, takes one frame of the screen and
 * saves it as a PNG in the pictures folder, then closes.
 */
public class ScreenShotActivity extends Activity {
    /**
     * Lets onActivityResult tell this activity's own capture request apart from any other result.
     */
    private static final int REQUEST_CODE = 12581;

    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;
    private ImageReader mImageReader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied or cancelled prompt returns a result other than RESULT_OK, and the activity
        // then closes without capturing anything.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = manager.getMediaProjection(resultCode, data);
        if (mMediaProjection == null) {
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // One buffer is enough because only the first frame is used. RGBA_8888 gives four bytes
        // per pixel, in the order toBitmap copies straight into an ARGB_8888 bitmap.
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                // acquireLatestImage can return null when no new frame is ready; the listener then
                // waits for a later call, and the first non-null frame ends the activity.
                if (image != null) {
                    save(toBitmap(image, width, height));
                    image.close();
                    // Releasing here stops further frames once the first one has been saved;
                    // finish() follows even if the save failed.
                    release();
                    finish();
                }
            }
        }, new Handler());
        // The platform requires a callback to be registered before createVirtualDisplay on recent
        // releases; this one takes no action of its own.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {}, new Handler());
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
    }

    private static Bitmap toBitmap(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rows may be wider than the pixels they hold. For example, with width 1080, pixel stride
        // 4 and row stride 4352, rowPadding is 4352 - 4320 = 32 bytes, so the bitmap is made 1088
        // pixels wide to match the buffer layout.
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Crops off the padding columns so the result is exactly the screen size.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    private void save(Bitmap bitmap) {
        File dir = StoragePaths.getPicturesDir(this);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
        // and the exception is printed below.
        dir.mkdirs();
        File file = new File(dir, DeviceUtils.createFileName("Screenshot", "png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write is only printed, and the caller still releases and finishes, so no
            // screenshot is left and nothing is reported.
            e.printStackTrace();
        }
    }

    /**
     * Frees the virtual display, which draws into the reader's surface, before the reader, then
     * stops the projection. Nulling each field makes a repeated call do nothing.
     */
    private void release() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed before any frame arrives, so the
        // projection does not keep running.
        release();
        super.onDestroy();
    }
}
