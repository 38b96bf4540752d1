/*
 * Builds the menu shown from an anchor view and routes each tap to a screen, a dialog or a
 * file-transfer action. showAt inflates the menu layout and binds one shared click listener to its
 * entries. It then builds the object kept in mCustomPopWindow, and the listener calls zH on that
 * object before it handles any tap. The public static helpers need no instance. Switching user
 * runs LogoutTask, which can wipe cached media and stores in the background, logs out, reopens the
 * startup screen and finishes the current activity.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanreno.component.ComponentManager;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.CameraDeviceScannerActivity;
import com.lanreno.panthera.activity.MoreSettingsActivity;
import com.lanreno.panthera.activity.WifiSettingDialog;
import com.lanreno.panthera.config.CameraPropertiesStore;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.config.RulerStore;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;
import com.lanreno.panthera.helper.StoragePaths;

import java.lang.ref.WeakReference;

public class SettingsPopup {
    private Activity mActivity = null;
    private com.example.zhouwei.library.a_2 mCustomPopWindow = null;

    public SettingsPopup(Activity context) {
        this.mActivity = context;
    }

    public void showAt(View anchor) {
        View contentView = LayoutInflater.from(this.mActivity).inflate(R.layout.pop_menus, null);
        bindMenuListeners(contentView);
        mCustomPopWindow = new com.example.zhouwei.library.a_2.a_3(this.mActivity)
                .cH(contentView)
                .zI()
                .j(anchor, 0, -10);
    }

    private void bindMenuListeners(View contentView) {
        View.OnClickListener popMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.zH();
                }

                switch (v.getId()) {
                    case R.id.qrcode_scan:
                        // The scanner opens only when DeviceUtils.isNetworkAllowed returns true;
                        // otherwise the tap does nothing further.
                        if (DeviceUtils.isNetworkAllowed(mActivity)) {
                            openQrScanner();
                        }
                        break;
                    case R.id.switch_user:
                        showSwitchUser(mActivity);
                        break;
                    case R.id.upload_files:
                        showUploadFiles(mActivity);
                        break;
                    case R.id.open_files:
                        showOpenFiles(mActivity);
                        break;
                    case R.id.more:
                        showMoreMenu(mActivity);
                        break;
                    case R.id.wifiset:
                        openWifiSettings(mActivity);
                        break;
                }
            }
        };

        contentView.findViewById(R.id.qrcode_scan).setOnClickListener(popMenuListener);
        contentView.findViewById(R.id.switch_user).setOnClickListener(popMenuListener);

        // These three entries are made visible whatever their layout default is, and each gets the
        // shared listener.
        contentView.findViewById(R.id.upload_files).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.open_files).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.more).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.upload_files).setOnClickListener(popMenuListener);
        contentView.findViewById(R.id.open_files).setOnClickListener(popMenuListener);
        contentView.findViewById(R.id.more).setOnClickListener(popMenuListener);

        // When the wifi switch preference is off, the entry is hidden and gets no listener, so the
        // wifiset case above is reachable only while the switch is on.
        if (PreferenceSettings.isWifiSwitchOn(mActivity) == false) {
            contentView.findViewById(R.id.wifiset).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.wifiset).setOnClickListener(popMenuListener);
        }
    }

    private void openQrScanner() {
        DeviceUtils.startActivity(mActivity, CameraDeviceScannerActivity.class);
    }

    /**
     * The activity is finished when LogoutTask completes, provided it still exists and is not
     * already finishing.
     */
    public static void showSwitchUser(Activity context) {
        new LogoutTask(context).execute();
    }

    /** Clears the camera properties, objective list, ruler and chat stores. */
    public static void clearStores(Context context) {
        CameraPropertiesStore.clear();
        com.lanreno.calibration.storage.ObjectiveKV.clear();
        RulerStore.clear();
        // The chat API gets the student name and number as StudentWifiStore holds them at the
        // moment of this call.
        ComponentManager.getInstance().getChatApi().clear(context, StudentWifiStore.getName(), StudentWifiStore.getStudentNo());
    }

    public static void showUploadFiles(Context context) {
        ComponentManager.getInstance().getFileTransferApi().toUploadFiles();
    }

    public static void showOpenFiles(Context context) {
        ComponentManager.getInstance().getFileTransferApi().toFileList();
    }

    public static void showMoreMenu(Context context) {
        DeviceUtils.startActivity(context, MoreSettingsActivity.class);
    }

    public static void openWifiSettings(Context context) {
        WifiSettingDialog dialog = new WifiSettingDialog(context);
        dialog.show();
    }

    /**
     * Holds the activity weakly so a pending task does not keep it alive. Each phase re-checks
     * that the activity still exists and is not finishing.
     */
    private static class LogoutTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Activity> activityRef;
        private boolean isClear = false;
        ProgressDialog mLoadingDialog = null;

        LogoutTask(Activity context) {
            this.activityRef = new WeakReference<>(context);

            // The preference is read once, at construction. The loading dialog is created only
            // when clearing is requested, so mLoadingDialog is non-null exactly when isClear is
            // true.
            this.isClear = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_clear_cache_when_switch_user", false);
            if (this.isClear) {
                this.mLoadingDialog = new LoadingDialog(context);
                this.mLoadingDialog.setMessage(context.getString(R.string.loading));
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Activity context = this.activityRef.get();
            // isClear is tested before mLoadingDialog is touched, so with clearing off the null
            // dialog is never dereferenced.
            if (context != null && !context.isFinishing() && this.isClear && !this.mLoadingDialog.isShowing()) {
                this.mLoadingDialog.show();
            }

        }

        /**
         * Returns true only if clearing was requested and deleteMediaDirs reported true. Logout runs
         * whether or not clearing was requested.
         */
        protected Boolean doInBackground(Void... params) {
            // If the activity is gone or finishing, neither clearing nor logout runs and false is
            // returned.
            Activity context = this.activityRef.get();
            if (context != null && !context.isFinishing()) {
                boolean clearedOK = false;
                if (this.isClear) {
                    // deleteMediaDirs runs before the stores are cleared, and the stores are
                    // cleared whatever it returns.
                    clearedOK = StoragePaths.deleteMediaDirs(context);
                    clearStores(context);
                }

                ComponentManager.getInstance().getDigiLabApi().logout();
                return Boolean.valueOf(clearedOK);
            } else {
                return Boolean.valueOf(false);
            }
        }

        /**
         * isCleared is not read: the startup screen opens and the activity finishes whether or not
         * media deletion succeeded.
         */
        protected void onPostExecute(Boolean isCleared) {
            super.onPostExecute(isCleared);
            Activity context = this.activityRef.get();
            if (context != null && !context.isFinishing()) {
                if (this.isClear) {
                    // Dismisses only if onPreExecute's conditions let it show the dialog.
                    if (this.mLoadingDialog.isShowing()) {
                        this.mLoadingDialog.dismiss();
                    }
                }

                FeatureFlags.openStartupActivity(context);
                context.finish();
            }
        }
    }
}
