/*
 * Builds a vertical pair of controls in code, a picture button and a record toggle, both reporting
 * to one ActionListener. The toggle's checked state is the recording state, and showRecording
 * hides the picture button while it is on. Code that changes the state goes through
 * setRecordingState, which mutes the listener so only user taps are reported.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * The capture buttons over the preview: take a picture, and a record toggle. While recording the
 * picture button is hidden; reset() returns both to rest without telling the listener.
 */
public class CameraButtons extends LinearLayout {
    private final Button mPictureButton;
    private final ToggleButton mRecordButton;
    private ActionListener mListener = null;
    private boolean mTakingPicture = false;
    /** Set while the toggle is changed from code, so the listener hears only the user's taps. */
    private boolean mSilent = false;

    public interface ActionListener {
        void onTakePicture();

        /**
         * Has an empty default, so a listener that only cares about pictures need not implement
         * it.
         */
        default void onRecordingChanged(boolean isRecording) {
        }
    }

    public CameraButtons(Context context) {
        this(context, null);
    }

    public CameraButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mPictureButton = new Button(context);
        mPictureButton.setText(com.lanreno.panthera.R.string.camera_take_picture);
        mPictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stays set until reset(); nothing else clears it.
                mTakingPicture = true;
                if (mListener != null) {
                    mListener.onTakePicture();
                }
            }
        });

        mRecordButton = new ToggleButton(context);
        mRecordButton.setTextOn(context.getString(com.lanreno.panthera.R.string.camera_stop_recording));
        mRecordButton.setTextOff(context.getString(com.lanreno.panthera.R.string.camera_record));
        mRecordButton.setChecked(false);
        mRecordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs both for user taps and for setRecordingState, so the picture button always
                // follows the toggle.
                showRecording(isChecked);
                if (!mSilent && mListener != null) {
                    mListener.onRecordingChanged(isChecked);
                }
            }
        });

        addView(mPictureButton);
        addView(mRecordButton);
    }

    /**
     * Takes an ActionListener, so it overloads rather than replaces View.setOnClickListener; each
     * call replaces the earlier listener.
     */
    public void setOnClickListener(ActionListener listener) {
        mListener = listener;
    }

    public void toggleVisibility() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isRecording() {
        return mRecordButton.isChecked();
    }

    public boolean isTakingPicture() {
        return mTakingPicture;
    }

    public void setRecordingState(boolean recording) {
        mSilent = true;
        // setChecked calls the change listener synchronously while mSilent is true, so the
        // listener is skipped.
        mRecordButton.setChecked(recording);
        mSilent = false;
        // Needed when the state does not change: setChecked then fires no callback, and the
        // picture button would otherwise not be updated.
        showRecording(recording);
    }

    public void reset() {
        mTakingPicture = false;
        setRecordingState(false);
    }

    private void showRecording(boolean recording) {
        mPictureButton.setVisibility(recording ? View.GONE : View.VISIBLE);
    }
}
