/*
 * Screen that loads an image, lets the user invert it or run the native Calibration routine on it,
 * and turns the result into a micrometres-per-pixel calibration. Images are decoded subsampled to
 * roughly screen size, and the sample factor is kept in m_scale so that sizes measured on the
 * small bitmap can be scaled back to the full image. Inversion and calibration run on worker
 * threads and post their bitmaps to ResultHandler on the main thread. A successful calibration
 * opens CalibrationSettingsActivity, and its CaliBeen result is completed in applyCalibration and
 * passed on to SaveCalibrationActivity.
 */
package com.lanreno.calibration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.util.ActivityNavigator;
import com.lanreno.calibration.util.ScreenUtil;
import com.lanreno.calibration.widget.ZoomImageView;

import java.lang.ref.WeakReference;

public class CreateCalibrationActivity extends CalibrationBaseActivity {

    /**
     * Extra key for the image path, written by start and read in initViews.
     */
    private static final String IMAGE_PATH = "com.lanreno.digilab.activity.CreateCalibrationActivity";

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 0x42;
    private static final int REQUEST_CODE_CALIBRATION = 0x43;

    private static final int MSG_CALIBRATION_SUCCESS = 0x16;
    private static final int MSG_CALIBRATION_FAILED = 0x17;
    private static final int MSG_INVERSE_SUCCESS = 0x18;

    private ZoomImageView mZoomImageView = null;
    private Bitmap mBitmap = null;
    private int m_scale = 0;
    /**
     * The native call in calibrateImage fills this with two pixel sizes on the subsampled bitmap,
     * index 0 for x and index 1 for y; applyCalibration divides the known length by them.
     */
    private int[] m_outSize = null;
    private Handler mHandler = null;
    /**
     * Ratios of the screen size to the full image size, written by loadScaledBitmap; because they
     * are static, they hold the values for the last image loaded by any instance.
     */
    public static float m_scale_x = 1.0f;
    public static float m_scale_y = 1.0f;


    public static void start(Context context, String imagePath) {
        ActivityNavigator.startWithString(context, CreateCalibrationActivity.class, IMAGE_PATH, imagePath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_calibration;
    }

    @Override
    protected void initViews(View root) {
        setToolbarTitle(R.string.create_calibration);
        mZoomImageView = root.findViewById(R.id.calibration_image);

        final Intent intent = getIntent();
        if (intent != null) {
            mBitmap = loadScaledBitmap(intent.getStringExtra(IMAGE_PATH));
            mZoomImageView.setImageBitmap(mBitmap);
        }

        // Created on the main thread with the default constructor, so messages from the worker
        // threads are handled on the main looper.
        mHandler = new ResultHandler(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calibrations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.menu_inverse) {
            invertImage();
        } else if (id == R.id.menu_import) {
            ActivityNavigator.pickPhoto(this, REQUEST_CODE_CHOOSE_PHOTO);
        } else if (id == R.id.menu_calibration) {
            calibrateImage();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                // Imported photos are subsampled like the first one, so m_scale matches them in
                // applyCalibration.
                final String file = ActivityNavigator.getPhotoPath(this, data);
                mBitmap = loadScaledBitmap(file);
                mZoomImageView.setImageBitmap(mBitmap);
            }

            // The settings screen returns the CaliBeen under its own class-named extra key; a
            // missing extra ends at the null check in applyCalibration.
            if (requestCode == REQUEST_CODE_CALIBRATION && data != null) {
                CaliBeen caliBeen = data.getParcelableExtra("com.lanreno.digilab.activity.CalibrationSettingsActivity");
                applyCalibration(caliBeen);
            }
        }
    }

    private Bitmap loadScaledBitmap(String filename) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixel memory.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filename, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        options.inDither = false;
        options.inSampleSize = 1;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealMetrics(displayMetrics);

        if (imageWidth != 0 && imageHeight != 0) {

            m_scale_x = (float) ScreenUtil.getScreenWidth(this) / imageWidth;
            m_scale_y = (float) ScreenUtil.getScreenHeight(this) / imageHeight;

            // average of the width and height ratios between image and screen
            int sampleSize = (Math.round((float) imageWidth / ScreenUtil.getScreenWidth(this)) + Math.round((float) imageHeight / ScreenUtil.getScreenHeight(this))) / 2;

            // Example: a 4000x3000 image on a 1080x1920 screen gives round(3.70)=4 and
            // round(1.56)=2, which average to 3; highestOneBit turns that into 2, so the image
            // decodes at 2000x1500 and m_scale is 2. An average of 0 or 1 keeps full resolution.
            if (sampleSize > 1) {
                // Rounding down to a power of two fixes the factor the decoder will actually
                // apply, so m_scale records the real reduction.
                options.inSampleSize = Integer.highestOneBit(sampleSize);
                m_scale = options.inSampleSize;
            }
        }

        // m_scale follows inSampleSize in every case, and is 1 when no subsampling was applied.
        m_scale = options.inSampleSize;
        options.inJustDecodeBounds = false;

        // BitmapFactory returns null if this decode fails; invertImage and calibrateImage then
        // treat the screen as having no image.
        return BitmapFactory.decodeFile(filename, options);
    }

    private void showBitmap(Bitmap bitmap) {
        if (mZoomImageView != null && bitmap != null) {
            mZoomImageView.setImageBitmap(bitmap);
            mBitmap = bitmap;
        }
    }

    private void invertImage() {
        if (mBitmap == null) {
            return;
        }

        // The pixel work runs off the main thread, and the result is posted as MSG_INVERSE_SUCCESS
        // with the new bitmap as the message object.
        new Thread() {
            @Override
            public void run() {

                final int width = mBitmap.getWidth();
                final int height = mBitmap.getHeight();

                int[] pixels = new int[width * height];
                mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                if (invertPixels(pixels, width, height)) {

                    // A new ARGB_8888 bitmap is built instead of writing into mBitmap, so the
                    // displayed image changes only when the handler runs showBitmap.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    ActivityNavigator.sendMessage(mHandler, MSG_INVERSE_SUCCESS, bitmap);
                }
            }
        }.start();
    }

    // inverts the RGB channels in place and makes every pixel opaque
    private boolean invertPixels(int[] pixels, int width, int height) {

        for (int i = 0; i < (width * height); i++) {

            int a = 255;
            // Example: 0x80102030 becomes 0xFFEFDFCF. Each channel is 255 minus its value, so it
            // stays within 0..255, and the blue term needs no mask to keep it from spilling into
            // green.
            int r = (255 - ((pixels[i] >> 16) & 0xFF)) << 16 & 0x00FF0000;
            int g = (255 - ((pixels[i] >> 8) & 0xFF)) << 8 & 0x0000FF00;
            int b = 255 - (pixels[i] & 0xFF);

            pixels[i] = a << 24 | r | g | b;
        }
        return true;
    }

    private void calibrateImage() {
        if (mBitmap == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                final int width = mBitmap.getWidth();
                final int height = mBitmap.getHeight();

                int[] pixels = new int[width * height];
                mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // A fresh two-element array is made on each run, so applyCalibration sees the
                // sizes from the latest call.
                m_outSize = new int[2];
                // The same pixels array is copied into the bitmap shown afterwards, so whatever
                // the native routine leaves in it becomes the preview.
                if (libCalibrationCircle.Calibration(pixels, width, height, m_outSize)) {

                    // A true return with a zero size still counts as a failure, since
                    // applyCalibration divides by both values.
                    if (m_outSize[0] == 0 || m_outSize[1] == 0) {
                        ActivityNavigator.sendEmptyMessage(mHandler, MSG_CALIBRATION_FAILED);
                        return;
                    }

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    ActivityNavigator.sendMessage(mHandler, MSG_CALIBRATION_SUCCESS, bitmap);
                } else {
                    ActivityNavigator.sendEmptyMessage(mHandler, MSG_CALIBRATION_FAILED);
                }
            }
        }.start();
    }

    private static class ResultHandler extends Handler {

        /**
         * The weak reference lets a message that arrives after the activity is gone be dropped,
         * instead of keeping the activity alive.
         */
        private WeakReference<Activity> mOwnerRef = null;

        public ResultHandler(Activity activity) {
            mOwnerRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CreateCalibrationActivity activity = (CreateCalibrationActivity) mOwnerRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CALIBRATION_SUCCESS:
                    // Success opens the settings screen for a result, then falls through so the
                    // calibrated bitmap is shown as well.
                    ActivityNavigator.startForResult(activity, CalibrationSettingsActivity.class, REQUEST_CODE_CALIBRATION);
                    // fall through
                case MSG_INVERSE_SUCCESS:
                    activity.showBitmap((Bitmap) msg.obj);
                    break;
                case MSG_CALIBRATION_FAILED:
                    ActivityNavigator.showToast(activity, R.string.calibrate_failed);
                    break;
                default:
                    break;
            }
        }
    }


    private void applyCalibration(CaliBeen caliBeen) {

        // Nothing happens unless an image is loaded and a calibration has run in this instance.
        if (caliBeen == null || mBitmap == null || m_outSize == null) {
            return;
        }
        // The stored dimensions are the bitmap size times m_scale, which approximates the full
        // image size: a 2000x1500 bitmap with m_scale 2 records 4000 and 3000.
        caliBeen.setWidth(String.valueOf(mBitmap.getWidth() * m_scale));
        caliBeen.setHeight(String.valueOf(mBitmap.getHeight() * m_scale));

        float umPerPixelX;
        float umPerPixelY;
        float lengthUmX = 1;
        float lengthUmY = 1;
        int unitvalue = 1;

        // unitvalue converts the entered length to micrometres; any other unit string keeps 1 and
        // is treated as micrometres.
        if (caliBeen.getUnit().equals("\u00b5m")) {
            unitvalue = 1;
        } else if (caliBeen.getUnit().equals("mm")) {
            unitvalue = 1000;
        } else if (caliBeen.getUnit().equals("cm")) {
            unitvalue = 10000;
        } else if (caliBeen.getUnit().equals("inch")) {
            unitvalue = 25400;
        }

        // Float.parseFloat throws NumberFormatException when the length is not numeric. Both axes
        // use the same length.
        lengthUmX = Float.parseFloat(caliBeen.getLength()) * unitvalue;
        lengthUmY = Float.parseFloat(caliBeen.getLength()) * unitvalue;
        // Example: a length of 1 mm gives 1000 µm; with m_outSize[0] = 250 on a bitmap subsampled
        // by 2, the span on the full image is 500 pixels, so umPerPixelX is 2.0.
        umPerPixelX = (lengthUmX) / ((float) m_outSize[0] * m_scale);
        umPerPixelY = (lengthUmY) / ((float) m_outSize[1] * m_scale);

        // String.format uses the default locale, so the value may contain a comma as its decimal
        // separator; SaveCalibrationActivity replaces it with a dot before inserting.
        caliBeen.setPixX(String.format("%.5f", umPerPixelX));
        caliBeen.setPixY(String.format("%.5f", umPerPixelY));

        SaveCalibrationActivity.start(this, caliBeen);
    }
}
