/*
 * Media rows live in an in-memory SQLite database created in onCreate. Rows and ids therefore last
 * only as long as this provider instance, unlike the device's provider, which keeps them on disk
 * across restarts.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric does not have.
 * It keeps the image and video rows of the external volume in an SQLite table and their files under
 * Environment.getExternalStorageDirectory(): RELATIVE_PATH/DISPLAY_NAME when no DATA is given;
 * BUCKET_ID and BUCKET_DISPLAY_NAME come from the file's folder as on a device (the hash of the
 * lower-cased folder path). The images and video thumbnails URIs are answered from thumbnails tables
 * (image_id / video_id, _data, kind, width, height), empty as no thumbnails are made here, so a
 * reader falls back to the file itself. call "scan_file" (MediaStore.scanFile, which
 * MediaScannerConnection uses) makes the file at arg an image or video row by its extension's MIME
 * type, with its size and its modification time as date taken.
 * Install it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {

    private static final String[] COLUMNS = {"_id INTEGER PRIMARY KEY AUTOINCREMENT", "kind TEXT",
            "_display_name TEXT", "title TEXT", "mime_type TEXT", "datetaken INTEGER",
            "orientation INTEGER", "_data TEXT", "_size INTEGER", "relative_path TEXT",
            "bucket_id TEXT", "bucket_display_name TEXT", "is_pending INTEGER", "width INTEGER",
            "height INTEGER", "latitude REAL", "longitude REAL"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + String.join(", ", COLUMNS) + ")");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** "images" or "video", from content://media/<volume>/<kind>/media[/id]. */
    private static String kind(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
    }

    private static boolean isThumbnails(Uri uri) {
        return uri.getPathSegments().size() > 2 && uri.getPathSegments().get(2).equals("thumbnails");
    }

    /** files, or the thumbnails table of content://media/<volume>/<kind>/thumbnails. */
    private static String table(Uri uri) {
        return !isThumbnails(uri) ? "files" : kind(uri).equals("video") ? "videothumbnails" : "thumbnails";
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    /** The rows the uri names, as a WHERE clause with its arguments. */
    private static String where(Uri uri, String selection, String[] args, java.util.List<String> out) {
        // a thumbnails table's own kind column is the thumbnail size, not images/video
        StringBuilder sb = new StringBuilder(isThumbnails(uri) ? "1" : "kind = ?");
        if (!isThumbnails(uri)) {
            out.add(kind(uri));
        }
        if (hasId(uri)) {
            sb.append(" AND _id = ?");
            out.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.isEmpty()) {
            sb.append(" AND (").append(selection).append(")");
            if (args != null) {
                java.util.Collections.addAll(out, args);
            }
        }
        return sb.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        java.util.List<String> args = new java.util.ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        return db.query(table(uri), projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // A collection URI with no id gives null here, while the device provider answers it
            // with the collection's directory MIME type.
            return hasId(uri) && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("kind", kind(uri));
        String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (v.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String rel = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File dir = new File(Environment.getExternalStorageDirectory(), rel == null ? "" : rel);
            v.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        File file = new File(v.getAsString(MediaStore.MediaColumns.DATA));
        File parent = file.getParentFile();
        v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        v.put("bucket_display_name", parent.getName());
        if (name == null) {
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (v.getAsString(MediaStore.MediaColumns.TITLE) == null) {
            String n = file.getName();
            v.put(MediaStore.MediaColumns.TITLE, n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n);
        }
        // Only the COLUMNS listed above exist. A value for any other column, such as date_added,
        // which the device provider accepts, makes db.insert fail, and then insert returns null.
        long id = db.insert("files", null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        java.util.List<String> args = new java.util.ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        return db.update(table(uri), values, w, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        java.util.List<String> args = new java.util.ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        return db.delete(table(uri), w, args.toArray(new String[0]));
    }

    /** "scan_file": the file at arg becomes an image or video row; its uri comes back as EXTRA_STREAM. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        Bundle out = new Bundle();
        // Only path, MIME type, size and modification time are recorded. Width, height and
        // orientation, which the device scanner reads from the file, stay null.
        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            v.put(MediaStore.MediaColumns.SIZE, file.length());
            v.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
            out.putParcelable(android.content.Intent.EXTRA_STREAM, insert(mime.startsWith("image/")
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
        }
        return out;
    }

    /** The row's file, created with its folder when opened for writing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (hasId(uri) && c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("no media row for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
