/*
 * Exercises ImageStore.saveImage and getLatestMedia against a MediaProvider registered under the
 * media authority. Saving writes a JPEG into the app's video folder and inserts a row for it.
 * getLatestMedia picks the image or video with the largest date taken among those whose path lies
 * in the given folder. Some rows are inserted straight through the ContentResolver, to place media
 * in other folders or with chosen dates.
 */
package com.lanreno.media.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Saving media and the newest-media lookup, over the stand-in media provider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageStoreTest {

  private Context context;
  private ContentResolver resolver;
  private File videoDir;

  @Before
  public void setUp() {
    // The provider is registered first so that the MediaStore URIs used below resolve to it for
    // every insert and query.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    context = RuntimeEnvironment.getApplication();
    resolver = context.getContentResolver();
    videoDir = StoragePaths.getVideoDir(context);
  }

  /**
   * Uses the long overload of saveImage because it takes a date taken; it saves an 8x6 red bitmap
   * as name.jpg in the video folder.
   */
  private Uri save(String name, long dateTaken) {
    Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.RED);
    return ImageStore.saveImage(resolver, name, dateTaken, null, new File(videoDir, name + ".jpg"), b,
        null, new int[1]);
  }

  @Test
  public void savedPictureIsAJpegInTheAppFolderAndIsTheNewestMedia() {
    // With nothing saved in the folder yet, the lookup returns null.
    assertNull(ImageStore.getLatestMedia(context, videoDir.getAbsolutePath()));
    Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.RED);
    Uri uri = ImageStore.saveImage(resolver, "shot", new File(videoDir, "shot.jpg"), b);

    // Decoding the file back shows real JPEG bytes were written at the given path; JPEG is lossy,
    // so the colour is only checked within a margin.
    Bitmap back = BitmapFactory.decodeFile(new File(videoDir, "shot.jpg").getPath());
    assertEquals(8, back.getWidth());
    assertTrue(Color.red(back.getPixel(4, 3)) > 240 && Color.green(back.getPixel(4, 3)) < 16);
    MediaInfo newest = ImageStore.getLatestMedia(context, videoDir.getAbsolutePath());
    assertEquals(uri, newest.uri);
    // The display name is the file name with its extension, not the name "shot" passed to
    // saveImage.
    assertEquals("shot.jpg", newest.displayName);
  }

  @Test
  public void jpegBytesWithoutABitmapAreSaved() {
    Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.RED);
    java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    File file = new File(videoDir, "bytes.jpg");
    // With a null bitmap, the given JPEG bytes are what gets stored, and decoding them still gives
    // the 8-pixel width.
    Uri uri = ImageStore.saveImage(resolver, "bytes", 1000, null, file, null, jpeg.toByteArray(), new int[1]);

    assertEquals(uri, ImageStore.getLatestMedia(context, videoDir.getAbsolutePath()).uri);
    assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
  }

  @Test
  public void newestIsByDateTakenAcrossPicturesAndVideosOfTheFolderOnly() {
    Uri newer = save("newer", 2000);
    // Insertion order does not decide: older is inserted last but has date 1000, so newer with
    // 2000 remains the newest.
    save("older", 1000);  // stored last, taken first
    assertEquals(newer, ImageStore.getLatestMedia(context, videoDir.getAbsolutePath()).uri);

    // A sibling of the video folder; its row has a much later date, 9000, yet it must be ignored
    // because its path lies outside the folder.
    File elsewhere = new File(videoDir.getParentFile(), "Other");
    ContentValues other = new ContentValues();
    other.put(MediaStore.MediaColumns.DATA, new File(elsewhere, "x.jpg").getPath());
    other.put(MediaStore.MediaColumns.DATE_TAKEN, 9000L);
    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other);
    assertEquals(newer, ImageStore.getLatestMedia(context, videoDir.getAbsolutePath()).uri);

    ContentValues video = new ContentValues();
    video.put(MediaStore.MediaColumns.DATA, new File(videoDir, "VID1.mp4").getPath());
    video.put(MediaStore.MediaColumns.DATE_TAKEN, 3000L);
    // Videos are searched as well: this row's 3000 beats the pictures' 2000, so it becomes the
    // newest and its date is reported.
    Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    MediaInfo newest = ImageStore.getLatestMedia(context, videoDir.getAbsolutePath());
    assertEquals(videoUri, newest.uri);
    assertEquals(3000L, newest.dateTaken);
  }
}
