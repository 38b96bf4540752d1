/*
 * Static helpers for moving between the calibration screens and handing them data. The start
 * methods add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because otherwise
 * Android refuses to start an activity from such a context. pickPhoto and getPhotoPath work as a
 * pair: the first starts the picker for a result, and the second turns the Intent returned to
 * onActivityResult into a file path.
 */
package com.lanreno.calibration.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the calibration screens, picks a photo, posts handler messages and shows toasts.
 */
public class ActivityNavigator {

    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * The target reads the extra under the same key. A null value still puts the key into the
     * Intent.
     */
    public static void startWithString(Context context, Class<?> cls, String key, String value) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithParcelable(Context context, Class<?> cls, String key, Parcelable value) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result comes back to this activity's onActivityResult with this requestCode.
     */
    public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of a picked photo: a file uri gives its path, a content uri the media store's
     * data column.
     */
    public static String getPhotoPath(Activity activity, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file uri already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query can give null, an empty cursor or no such column; each of these leaves the
        // path null.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            // Message.obtain takes a message from the shared pool and aims it at this handler. A
            // null handler drops the message silently.
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    public static void sendEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A name made of the prefix and the current date and time, e.g. "Sign20240131120000".
     */
    public static String generateName(String prefix) {
        // The time has second resolution, so two calls in the same second give the same name.
        // Locale.US keeps the digits ASCII whatever the device's language.
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
