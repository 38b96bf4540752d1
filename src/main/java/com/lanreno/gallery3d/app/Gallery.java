/*
 * Opens the media uri from the launching intent and picks a player. A VideoView plays video, and
 * an ImageView shows a decoded bitmap that closes the screen on tap. The MIME type comes from the
 * intent or, failing that, from the content resolver. The video is paused in onPause.
 */
package com.lanreno.gallery3d.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.InputStream;

/**
 * The in-app viewer that the live screen's thumbnail opens with ACTION_VIEW: shows the picture or
 * plays the video of the given media uri.
 */
public class Gallery extends Activity {

    private ImageView mImageView = null;
    private VideoView mVideoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getIntent().getData();
        String type = getIntent().getType();
        if (type == null && uri != null) {
            // Falls back to the resolver's MIME type only when the intent carries none.
            type = getContentResolver().getType(uri);
        }
        if ((type != null && type.startsWith("video/"))
                || (type == null && uri != null && uri.getPathSegments().contains("video"))) {
            mVideoView = new VideoView(this);
            setContentView(mVideoView);
            mVideoView.setVideoURI(uri);
            mVideoView.start();
        } else {
            mImageView = new ImageView(this);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setContentView(mImageView);
            // loadBitmap returns null on any failure, which leaves the image view empty instead of
            // closing the screen.
            mImageView.setImageBitmap(loadBitmap(uri));
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the video branch sets mVideoView, so the image screen skips this.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream. Any exception, such as a missing file or a denied
        // permission, is printed and turned into null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
