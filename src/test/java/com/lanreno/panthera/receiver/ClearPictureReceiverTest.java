/*
 * Checks that a broadcast sent by class name to ClearPictureReceiver deletes a file under the
 * StoragePaths pictures directory and leaves a file in the video directory. The main looper is run
 * before the files are checked, so the receiver has handled the broadcast.
 */
package com.lanreno.panthera.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clear-pictures receiver, declared in the manifest, empties the pictures folder. */
@RunWith(RobolectricTestRunner.class)
public class ClearPictureReceiverTest {

  @Test
  public void broadcastClearsThePictures() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File pictures = StoragePaths.getPicturesDir(app);
    // The picture sits in a subfolder, so the check covers files below the top level of the
    // pictures directory and not only its direct children.
    File shot = new File(pictures, "shots/Screenshot_1.png");
    shot.getParentFile().mkdirs();
    assertTrue(shot.createNewFile());
    // The video file must survive, which shows the receiver does not also empty the video
    // directory.
    File video = new File(StoragePaths.getVideoDir(app), "VID_1.mp4");
    video.getParentFile().mkdirs();
    assertTrue(video.createNewFile());

    app.sendBroadcast(new Intent().setClassName(app, ClearPictureReceiver.class.getName()));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(shot.exists());
    assertTrue(video.exists());
  }
}
