/*
 * Writes one picture either into the MediaStore or as a plain JPEG file, and picks the way by
 * whether a ContentResolver is given. The three static folder strings start null and are shared by
 * every caller.
 */
package com.gardera.video.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import com.lanreno.media.store.ImageStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders for captured pictures and the editor's cache, and the call that stores one picture.
 * WelcomeActivity sets the folders at start.
 */
public class ImageManager {

    /** Folder of the editor's down-sampled copies and undo files. */
    public static String cachePath;
    /** Folder the camera pictures and videos go to. */
    public static String CAMERA_IMAGE_BUCKET_NAME;
    public static String CAMERA_IMAGE_FILE_NAME;

    /**
     * Writes the picture (the bitmap as JPEG, else the JPEG bytes) to directory/filename. With a
     * resolver the picture goes through ImageStore into the MediaStore and its Uri is returned;
     * without one only the file is written (the editor's cache copy) and its file Uri is returned.
     * sampled tells that the bitmap is a down-sampled copy; the file is written the same way.
     */
    public static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location,
                               String directory, String filename, Bitmap source, byte[] jpegData,
                               boolean sampled) {
        // The directory is created in both branches, so ImageStore also receives a file whose
        // parent exists. In the file branch, a folder that could not be made shows up as the
        // IOException below.
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, filename);
        // With a resolver the null check below is skipped, so a call with neither bitmap nor bytes
        // still reaches ImageStore.
        if (cr != null) {
            return ImageStore.saveImage(cr, title, dateTaken, location, file, source, jpegData, new int[1]);
        }
        if (source == null && jpegData == null) {
            return null;
        }
        // try-with-resources closes the stream on success and on failure. An IOException is
        // printed and gives null, though a partly written file may remain.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (source != null) {
                // Quality is 95 of 100. When both the bitmap and jpegData are given, the bitmap is
                // written.
                source.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                out.write(jpegData);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }
}
