/*
 * Shows a live microscope preview from a network camera, with photo capture, video recording and,
 * in portrait, a gallery of saved pictures. onResume resolves the stored camera record and starts
 * a CameraFinder search. A found camera is posted to FrameHandler, which starts the preview on the
 * main thread. H.264 frames feed an AvcDecoder that renders into the texture view's surface, and
 * RGB frames are decoded to bitmaps and drawn directly. onPause tears down the camera, decoder,
 * pending messages, any recording and the search, in that order.
 */
package com.lanreno.panthera.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraFinder;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.common.toast.ToastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.media.codec.AvcDecoder;
import com.lanreno.media.codec.TimedFrame;
import com.lanreno.media.recording.TextureVideoRecorder;
import com.lanreno.media.store.MediaScanner;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.config.RulerStore;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;
import com.lanreno.panthera.widget.CameraButtons;
import com.lanreno.panthera.widget.DisappearingDoodleView;
import com.lanreno.panthera.widget.ImageListHelper;
import com.lanreno.panthera.widget.ZoomImageView;
import com.lanreno.recyclerview.IgnoreGridLayoutManager;
import com.lanreno.recyclerview.SpaceItemDecoration;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WifiImageFragment extends ImageFragment {

    /**
     * Codes read by FrameHandler.handleMessage; a code with no case there falls to the default
     * branch and is ignored.
     */
    private static final int MSG_RGB_FRAME_ARRIVED   = 12;
    private static final int MSG_CAMERA_FOUND        = 13;
    private static final int MSG_INSERT_CALI_TO_DB   = 14;
    private static final int MSG_VIDEO_FRAME_ARRIVED = 11;

    /**
     * Fixed size for the decoder, the recorder and the texture view's aspect ratio (16:9),
     * whatever size the camera sends.
     */
    private static final int    PREVIEW_WIDTH  = 1280;
    private static final int    PREVIEW_HEIGHT = 720;

    /**
     * Set by startCameraPreview on the main thread and cleared in onPause; feedAvcFrame only
     * creates a decoder while this is non-null and running.
     */
    private CameraDevice2       mWifiCamera       = null;
    /**
     * Created lazily in feedAvcFrame; released in onPause and whenever an RGB frame is shown.
     */
    private AvcDecoder          mAvcDecoder       = null;
    /**
     * Format of the first frame this instance receives; it is not reset in onPause, so it persists
     * across pause and resume of the same instance.
     */
    private VideoFormat         mFrameFormat      = null;
    /**
     * Non-null only while recording; stopRecording checks it, so calling stopRecording when idle
     * does nothing.
     */
    private TextureVideoRecorder mVideoRecorder   = null;
    // ImagePreview..
    private ZoomImageView mZoomImageView = null;
    /**
     * Both list fields are created only in portrait and stay null in landscape; mDataList is the
     * same list the adapter reads, so it is updated in place.
     */
    private SwipeMenuListHelper<String>  mSuperRecycler  = null;
    private List<String> mDataList        = null;
    /**
     * Created in onActivityCreated, before onResume, so the search and preview callbacks always
     * have a handler to post to.
     */
    private Handler             mHandler          = null;

    public static WifiImageFragment newInstance() {
        return new WifiImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_micro_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        // The gallery and zoom view are wired only in portrait; in landscape the list fields and
        // mZoomImageView stay null.
        if (activity != null && com.lanreno.panthera.helper.DeviceUtils.isPortrait(activity)) {
            SwipeRecyclerView swipeMenuRecyclerView = view.findViewById(R.id.list);
            mDataList = new ArrayList<>();

            mSuperRecycler = new ImageListHelper(activity, swipeMenuRecyclerView, mDataList);
            // Four grid columns on tablets and two elsewhere, with spacing of 5 between items.
            mSuperRecycler.setUp(new IgnoreGridLayoutManager(activity, ActivityUtils.isTablet(activity) ? 4 : 2), new SpaceItemDecoration(5));

            mSuperRecycler.setOnItemClickListener(new SwipeMenuListHelper.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is used only when the list has items. The chosen path loads
                    // into the zoom view, which then replaces the grid. A single tap swaps them
                    // back.
                    if (!mDataList.isEmpty()){
                        String path = mDataList.get(position);
                        Glide.with(activity).load(path).into(mZoomImageView);

                        swipeMenuRecyclerView.setVisibility(View.GONE);
                        mZoomImageView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // mZoomImageView is read by the click listener only when an item is tapped, after this
            // assignment has run.
            mZoomImageView = view.findViewById(R.id.ziv);
            mZoomImageView.setonSingleTapListener(new ZoomImageView.OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    mZoomImageView.setVisibility(View.GONE);
                    swipeMenuRecyclerView.setVisibility(View.VISIBLE);
                }
            });

            // The gallery scans the video directory; ImageListLoader keeps only its .jpg files,
            // newest first.
            String newPath = com.lanreno.panthera.helper.StoragePaths.getVideoDir(activity).getPath();
            new ImageListLoader(this).execute(newPath);

            mTextureView.setIsCanTouch(true);
        }

        /**
         * 镭射笔教学
         */
        if (PreferenceSettings.isLaserPointerTeachingSwitchOn(getActivity())) {
            DisappearingDoodleView disappearingDoodleView = (DisappearingDoodleView) view.findViewById(R.id.doodle_view);
            disappearingDoodleView.setVisibility(View.VISIBLE);
        }

        /**
         * 连接实体显微镜，则十字线一直显示
         */
        if (PreferenceSettings.isPhysicalSwitchOn(getActivity())) {
            RulerStore.setCrossLineVisible(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // FrameHandler is bound to the thread running this callback, the main thread, so every
        // message it handles touches views safely.
        mHandler = new FrameHandler(this);

        // mCameraButtons comes from the base fragment; when it is null, no capture or record
        // action is wired.
        if (mCameraButtons != null) {

            mCameraButtons.setOnClickListener(new CameraButtons.ActionListener() {
                @Override
                public void onTakePicture() {
                    // handleCameraEvent is inherited; the bitmap it returns is passed to
                    // savePhoto.
                    handleCameraEvent(new CameraDevice2.BitmapCallback() {
                        @Override
                        public void onBitmap(Bitmap bitmap) {
                            savePhoto(bitmap);
                        }
                    });
                }

                @Override
                public void onRecordingChanged(boolean isRecording) {
                    // isRecording is the new state reported by the buttons: true starts a
                    // recorder, false finalizes the current one.
                    if (isRecording) {
                        startRecording();
                    } else {
                        stopRecording();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Type 1 is the type getOrCreateCameraDevice gives a new record; any other type shows the
        // lost-camera message, and no search starts.
        CamDevice camDevice = getOrCreateCameraDevice(requireContext());
        if (camDevice.getType() != 1) {
            ToastHelper.showMessageRes(requireContext(), R.string.camera_is_lost);
        } else {
            // The listener never touches views itself. Found cameras go through mHandler, and loss
            // goes through onCameraLost.
            CameraFinder.getInstance().startSearch(camDevice.getIp(), camDevice.getPort(), new CameraFinder.SearchListener() {
                @Override
                public void onSearchAttempt(int i) {
                    LogUtils.debug(WifiImageFragment.this, "trying to find camera : %d", i);
                    // Attempts are counted by CameraFinder; once the reported count exceeds 10
                    // (the 11th attempt onward), the search is stopped and an error is sent.
                    if (i > 10) {
                        onCameraLost();
                    }
                }

                @Override
                public void onCameraFound(CameraDevice2 camera2) {
                    // A found camera is posted to the main thread, because preview setup touches
                    // views. 800 ms later, also on the main thread and only while this screen is
                    // still resumed, onPause() clears the first session and the pending messages,
                    // and the preview starts over on the same camera.
                    DeviceUtils.sendMessage(mHandler, MSG_CAMERA_FOUND, (Object)camera2);
                    try {
                        // The sleep blocks whichever thread delivers onCameraFound for the full
                        // 800 ms.
                        Thread.sleep(800);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed()) {
                                    onPause();
                                    DeviceUtils.sendMessage(mHandler, MSG_CAMERA_FOUND, (Object)camera2);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The preview callback is detached before the camera stops, so no new frame reaches the
        // handler or decoder during teardown. Clearing the handler then drops queued frames,
        // pending camera-found messages and the delayed restart.
        if (mWifiCamera != null) {
            mWifiCamera.setPreviewCallBack(null);
            mWifiCamera.stopPreview();
            mWifiCamera = null;
        }

        if (mAvcDecoder != null) {
            mAvcDecoder.stop();
            mAvcDecoder = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Leaving the screen while recording finalizes the file and resets the buttons through the
        // normal stop path.
        stopRecording();
        // Stopping the search keeps later attempt callbacks from reporting a lost camera after
        // pause.
        CameraFinder.getInstance().stopSearch();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the current camera record, creating and storing one when its id is 0 or less. When
     * the default-IP flag is off, the IP is resolved from the student number through
     * getLocalizedString. When the flag is on, a new record gets the value resolved for the key
     * "51".
     */
    private CamDevice getOrCreateCameraDevice(Context context) {
        CamDevice camDevice = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
        if (camDevice.getId() <= 0) {
            camDevice = new CamDevice();
            camDevice.setName("Wi-Fi Camera");
            camDevice.setType(1);
            camDevice.setPort(8080);

            if (FeatureFlags.isDefaultIpEnabled(context)) {
                camDevice.setIp(com.lanreno.panthera.helper.DeviceUtils.getLocalizedString(context, "51"));
            } else {
                camDevice.setIp(com.lanreno.panthera.helper.DeviceUtils.getLocalizedString(context, StudentWifiStore.getStudentNo()));
            }
            // The stored record is read back after setCameraDevice, so the caller gets the
            // instance held by the API rather than the local template.
            CamDevice camera = ComponentManager.getInstance().getCameraDeviceApi()
                    .newCameraDevice(camDevice.getName(), camDevice.getIp(), camDevice.getPort(), camDevice.getType());
            ComponentManager.getInstance().getCameraDeviceApi().setCameraDevice(camera);

            return ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
        } else {
            //通过studentNo拿到IP地址
            //如果是固定IP 则不执行这儿
            CamDevice camDeviceStudent;
            if (!FeatureFlags.isDefaultIpEnabled(context)) {
                String studentIP = com.lanreno.panthera.helper.DeviceUtils.getLocalizedString(context, StudentWifiStore.getStudentNo());
                camDeviceStudent = ComponentManager.getInstance().getCameraDeviceApi().queryCameraDevice("Wi-Fi Camera");

                // The record is returned unchanged when no IP resolves, when no record named
                // "Wi-Fi Camera" exists, or when that record already holds the resolved IP.
                if (null == studentIP || null == camDeviceStudent || studentIP.equals(camDeviceStudent.getIp())) {
                    return camDevice;
                }
                // If the current device is itself named "Wi-Fi Camera", its IP is rewritten and
                // saved. Otherwise the named record is updated, but the current device is returned
                // with its old IP.
                if (camDevice.getName().equals("Wi-Fi Camera")) {
                    camDevice.setIp(studentIP);
                    ComponentManager.getInstance().getCameraDeviceApi().updateCameraDevice(camDevice);
                } else {
                    camDeviceStudent.setIp(studentIP);
                    ComponentManager.getInstance().getCameraDeviceApi().updateCameraDevice(camDeviceStudent);
                }
            } else {
                // With the default-IP flag on, a current device named "Wi-Fi Camera" has a fixed
                // IP written and saved; a device with any other name is returned as is.
                if (FeatureFlags.isDefaultIpEnabled(context)) {
                    camDeviceStudent = ComponentManager.getInstance().getCameraDeviceApi().queryCameraDevice("Wi-Fi Camera");
                    if (camDevice.getName().equals("Wi-Fi Camera")) {
                        camDevice.setIp("192.168.1.151");
                        ComponentManager.getInstance().getCameraDeviceApi().updateCameraDevice(camDevice);
                    }
                }
            }
        }
        return camDevice;
    }

    /**
     * Runs on the main thread from FrameHandler; the preview callback installed here runs on the
     * camera's delivery thread.
     */
    private void startCameraPreview(CameraDevice2 camera) {
        this.mWifiCamera = camera;

        this.mWifiCamera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] frame, int n, VideoFormat videoFormat) {
                // Formats are compared by identity. For example, if the first frame is H264 and a
                // later one is RBG, the activity swaps in a fresh instance of this fragment and
                // that frame is dropped.
                if (mFrameFormat == null) {
                    mFrameFormat = videoFormat;
                } else if (mFrameFormat != videoFormat) {
                    MicroImageActivity microImageActivity = (MicroImageActivity) getActivity();
                    if (microImageActivity != null && !microImageActivity.isDestroyed()) {
                        microImageActivity.setCurrentFragment(newInstance());
                    }
                    return;
                }

                if (videoFormat == VideoFormat.H264) {
                    // Until a decoder exists, H.264 frames go through the handler, so that
                    // feedAvcFrame can create the decoder on the main thread. After that, frames
                    // are queued straight from the callback thread, to the decoder read once, as
                    // the main thread may release it meanwhile.
                    AvcDecoder decoder = mAvcDecoder;
                    if (decoder == null) {
                        // Several frames can queue this way before a decoder exists; feedAvcFrame
                        // either creates the decoder from the first usable one or drops each
                        // frame.
                        DeviceUtils.sendMessage(mHandler, MSG_VIDEO_FRAME_ARRIVED, (Object)new TimedFrame(frame));
                    } else {
                        onLoadingFinished();
                        decoder.queueFrame(frame);
                    }
                } else if (videoFormat == VideoFormat.RBG) {
                    // A null or empty frame is skipped. Decoding uses only the first n bytes, off
                    // the main thread. A frame BitmapFactory cannot decode yields null, which
                    // showBitmapFrame ignores.
                    if (frame != null && n > 0) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, n);
                        DeviceUtils.sendMessage(mHandler, MSG_RGB_FRAME_ARRIVED, (Object)bmp);
                    }
                }
            }

            @Override
            public void onError() {
                // A preview error is handled like a failed search: the search stops and the error
                // message is sent.
                onCameraLost();
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }
        });

        // The camera is passed to the inherited setCameraDevice before the preview starts.
        setCameraDevice(mWifiCamera);

        // The callback is attached before startPreview so frames from the start reach it.
        mWifiCamera.startPreview();

        if (mWifiCamera instanceof MicroscopeCamera) {
            ((MicroscopeCamera) mWifiCamera).setContext(getActivity());
        }
    }

    private void feedAvcFrame(TimedFrame frame) {
        // A message handled after the fragment has left its activity is dropped, because
        // getResources and the texture view need an attached fragment.
        if (!isAdded() || isRemoving() || isDetached()) {
            return;
        }

        // 解码器不存在时重新创建
        if (mAvcDecoder == null && mWifiCamera != null && mWifiCamera.isRunning()) {
            int orientation = getResources().getConfiguration().orientation;

            mTextureView.setAspectRatio(PREVIEW_WIDTH, PREVIEW_HEIGHT);

            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            // If the texture view has no surface yet, no decoder is made and this frame is lost;
            // the next queued frame tries again.
            if (surfaceTexture != null) {
                try {
                    mAvcDecoder = new AvcDecoder(new Surface(surfaceTexture), PREVIEW_WIDTH, PREVIEW_HEIGHT);
                } catch (IOException | MediaCodec.CodecException | IllegalArgumentException e) {
                    e.printStackTrace();
                    mAvcDecoder = null;
                    return;
                }

                mAvcDecoder.start();
                // applyObjectiveScale is inherited and applied once for each newly created
                // decoder.
                applyObjectiveScale();
            }
        }

        if (mAvcDecoder != null) {
            // Frames arriving through the handler use enqueueFrame with the TimedFrame, while the
            // direct path in the preview callback uses queueFrame with raw bytes.
            mAvcDecoder.enqueueFrame(frame);
            onLoadingFinished();
        }
    }

    private void showBitmapFrame(Bitmap bitmap) {
        if (bitmap != null) {
            // Showing an RGB frame releases any decoder first, so the texture view is no longer
            // fed by decoded H.264 output.
            if (mAvcDecoder != null) {
                mAvcDecoder.stop();
                mAvcDecoder = null;
            }
            onLoadingFinished();
            mTextureView.showBitmap(bitmap);
        }
    }

    /**
     * Reached from the search listener after too many attempts and from the preview callback's
     * onError; sendErrorMessage is inherited.
     */
    private void onCameraLost() {
        CameraFinder.getInstance().stopSearch();
        sendErrorMessage();
    }

    @Override
    public void captureBitmap(CameraDevice2.BitmapCallback callback) {
        // Without a current camera the callback is never invoked.
        if (mWifiCamera != null) {
            mWifiCamera.captureBitmap(callback);
        }
    }

    private void startRecording() {
        // A new recorder is made for each recording, capturing the texture view at the fixed
        // preview size. The file goes to the video directory with a name built from the "VID"
        // prefix and "mp4" extension, at the fps chosen in preferences.
        mVideoRecorder = new TextureVideoRecorder(mTextureView, PREVIEW_WIDTH, PREVIEW_HEIGHT);

        mVideoRecorder.setDirectory((com.lanreno.panthera.helper.StoragePaths.getVideoDir(getContext()).getAbsolutePath()));
        String fileName = com.lanreno.panthera.helper.DeviceUtils.createFileName("VID", "mp4");
        int videoFps = PreferenceSettings.getRecordVideoFps(getContext());

        mVideoRecorder.startRecording(fileName, 2, videoFps);
        mChronometer.start();
        // Settings are disabled for the length of the recording; stopRecording re-enables them.
        sendDisabledSetting();
    }

    private void stopRecording() {
        if (mVideoRecorder != null) {
            final String filePath = mVideoRecorder.stopRecording();
            mChronometer.stop();
            // The media scan runs only when the recorder returned a path. onImageSaved is called
            // once the scan completes.
            if (!TextUtils.isEmpty(filePath)) {
                new MediaScanner(getActivity(), filePath,
                        new MediaScanner.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                                onImageSaved(filePath);
                            }
                        });
            }

            // The buttons are reset even when the stop came from onPause rather than from the
            // buttons themselves.
            if (mCameraButtons != null) {
                mCameraButtons.reset();
            }

            sendEnabledSetting();
            mVideoRecorder = null;
        }
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive.
     * Messages that arrive after it is collected are dropped. The cast expects the owner to be a
     * WifiImageFragment.
     */
    private static class FrameHandler extends Handler {
        private WeakReference<Fragment> mOwnerRef = null;

        private FrameHandler(Fragment activity) {
            mOwnerRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiImageFragment fragment = (WifiImageFragment)mOwnerRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_RGB_FRAME_ARRIVED:
                        fragment.showBitmapFrame((Bitmap)msg.obj);
                        break;
                    case MSG_VIDEO_FRAME_ARRIVED:
                        fragment.feedAvcFrame((TimedFrame)msg.obj);
                        break;
                    case MSG_CAMERA_FOUND:
                        fragment.startCameraPreview((CameraDevice2)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Lists a directory's pictures on a background thread and hands the result to the owner's list
     * on the main thread; it holds the fragment weakly.
     */
    private static class ImageListLoader extends AsyncTask<String, Void, Void> {
        private final WeakReference<WifiImageFragment> fragmentRef;
        private final List<String> mPaths = new ArrayList<>();

        ImageListLoader(WifiImageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WifiImageFragment owner = fragmentRef.get();
        }

        @Override
        protected Void doInBackground(String... dirs) {
            // Only the first argument is read; an empty path or a path that is not a directory
            // leaves mPaths empty.
            String folderStr = dirs[0];
            WifiImageFragment owner = this.fragmentRef.get();
            if (null != owner) {
                if (!TextUtils.isEmpty(folderStr)) {
                    // The paths are gathered here on the background thread; the list shared
                    // with the adapter takes them only in onPostExecute, on the main thread.
                    File fileOrFolder = new File(folderStr);
                    if (fileOrFolder.isDirectory()) {
                        File[] listOfFiles = fileOrFolder.listFiles();
                        if (null != listOfFiles) {
                            if (listOfFiles.length > 0) {
                                // Arrays.asList wraps the array, and the sort orders it by
                                // lastModified, newest first. Files modified at 200 and 100 come
                                // out 200 then 100; equal times keep their listing order because
                                // Collections.sort is stable.
                                List<File> toBeSorted = Arrays.asList(listOfFiles);
                                Collections.sort(toBeSorted, new Comparator<File>() {
                                    @Override
                                    public int compare(final File object1, final File object2) {
                                        return compareByLastModified(object1, object2);
                                    }

                                    public int compareByLastModified(final File object1, final File object2) {
                                        return object1.lastModified() > object2.lastModified() ? -1 : (object1.lastModified() < object2.lastModified() ? 1 : 0);
                                    }
                                });

                                Iterator i = toBeSorted.iterator();
                                while (i.hasNext()) {
                                    File file = (File) i.next();
                                    // Only regular files whose path ends with lowercase ".jpg" are
                                    // kept, since endsWith is case-sensitive; ".JPG" and ".jpeg"
                                    // files are skipped.
                                    if (file.isFile()) {
                                        String path = file.getPath();
                                        if (!TextUtils.isEmpty(path))
                                            if (path.endsWith(".jpg")) {
                                                mPaths.add(path);
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void list) {
            updateImageList(list);
        }

        /**
         * The loader is started only in portrait, where mDataList and mSuperRecycler exist. The
         * list is cleared and refilled in place, and the adapter is notified only when the new
         * list is non-empty.
         */
        protected void updateImageList(Void v) {
            super.onPostExecute(v);
            WifiImageFragment owner = fragmentRef.get();
            if (null != owner) {
                owner.mDataList.clear();
                owner.mDataList.addAll(mPaths);
                if (!owner.mDataList.isEmpty()) {
                    //notifyDataSetChanged
                    owner.mSuperRecycler.notifyDataSetChanged();
                }
            }
        }
    }
}
