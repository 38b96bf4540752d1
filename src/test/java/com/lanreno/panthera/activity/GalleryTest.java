/*
 * Opens Gallery with ACTION_VIEW on the newest media that ImageStore finds: first a saved picture,
 * then a video row with a later date. The activity's content view holds one child, an ImageView
 * for a picture or a VideoView for a video. The test therefore reads child 0 and checks either its
 * bitmap or the URI handed to the video view.
 */
package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.lanreno.gallery3d.app.Gallery;
import com.lanreno.media.store.ImageStore;
import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/** The viewer opened with ACTION_VIEW on the newest media shows the picture or plays the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

  private Gallery open(Context context, Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // The explicit component makes the intent open Gallery itself.
    intent.setComponent(new ComponentName(context, Gallery.class));
    return Robolectric.buildActivity(Gallery.class, intent).setup().get();
  }

  @Test
  public void newestPictureIsShownAndNewestVideoPlays() {
    // Registering the provider lets saveImage insert its row and lets getLatestMedia query it.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    Context context = RuntimeEnvironment.getApplication();
    File dir = StoragePaths.getVideoDir(context);
    Bitmap b = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.GREEN);
    ImageStore.saveImage(context.getContentResolver(), "shot", new File(dir, "shot.jpg"), b);

    Uri uri = ImageStore.getLatestMedia(context, dir.getAbsolutePath()).uri;
    ViewGroup content = open(context, uri).findViewById(android.R.id.content);
    // The picture is shown at its full 12 px width; green is checked within a margin because JPEG
    // is lossy.
    Bitmap shown = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
    assertEquals(12, shown.getWidth());
    assertTrue(Color.green(shown.getPixel(5, 5)) > 200 && Color.red(shown.getPixel(5, 5)) < 50);

    ContentValues video = new ContentValues();
    video.put(MediaStore.MediaColumns.DATA, new File(dir, "VID1.mp4").getPath());
    // A date one second ahead of the current time, so that this video is the one picked as newest.
    video.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() + 1000);
    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    Uri newest = ImageStore.getLatestMedia(context, dir.getAbsolutePath()).uri;
    Gallery player = open(context, newest);
    VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(newest.toString(), shadowOf(videoView).getVideoURIString());
    // START shows that playback was started, not only that the URI was set.
    assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
  }
}
