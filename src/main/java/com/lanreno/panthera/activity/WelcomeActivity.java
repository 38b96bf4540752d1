/*
 * Serves as the launch screen: it starts the app service, makes sure a student name and number are
 * stored, and sets the storage paths used by the camera, report and image modules. It then either
 * shows the login form or, when not launched from the app, shows a progress bar and moves on by
 * itself. The automatic path runs from onResume through a timer whose timeout calls
 * connectAndEnter, and onPause stops that timer. The manual path runs from the login button
 * through attemptLogin and login. Both paths open MicroImageActivity and finish this screen, but
 * only the button always performs the DigiLab login.
 */
package com.lanreno.panthera.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanreno.camera.database.CalibrationDbHelper;
import com.lanreno.common.timer.AutoHideTimer;
import com.lanreno.common.permission.PermissionActivity;
import com.lanreno.common.permission.PermissionChecker;
import com.lanreno.component.ComponentManager;
import com.lanreno.generatepdf.report2.ReportDatabaseHelper;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.widget.SettingsPopup;
import com.gardera.video.thumbnail.ImageManager;

/**
 * 进入APP的第一个Activity
 */
public class WelcomeActivity extends FromActivity {
    /**
     * Checked on every resume; if any one of these is denied, the user is sent to
     * PermissionActivity.
     */
    private static final String[] REQUEST_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    private ProgressBar progressBar = null;
    private LinearLayout loginLayout = null;
    private EditText nameEdt = null, noEdt = null;
    private Button loginBtn = null;

    private AutoHideTimer mNiceTimer = null;
    private PermissionChecker mCheckPermission = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final AppContext appContext = (AppContext) getApplication();
        appContext.startService();
        initViews();

        String studentName = StudentWifiStore.getName();
        String studentNo = StudentWifiStore.getStudentNo();

        // If either value is missing, both are replaced, so a stored name with an empty number
        // still becomes Stu01 and 1; the defaults are also written back to the store.
        if (TextUtils.isEmpty(studentName) || TextUtils.isEmpty(studentNo)) {
            final String sampleName = "Stu01";
            final String sampleNo = "1";
            studentName = sampleName;
            studentNo = sampleNo;
            StudentWifiStore.setName(sampleName);
            StudentWifiStore.setStudentNo(sampleNo);
        }


        final boolean launchedFromApp = isLaunchedFromApp(getIntent());
        if (!launchedFromApp) { //仅在从自启动进入的时候才自动跳过
            progressBar.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP, false)) {
                SettingsPopup.clearStores(this);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            nameEdt.setText(studentName);
            noEdt.setText(studentNo);
        }

        // These static paths sit under the app's document or video directories and are set on each
        // creation, before onResume or the button can start the next screen.
        CalibrationDbHelper.dbPath = StoragePaths.getDocDir(this).getAbsolutePath() + "/database/calibration.db";//数据库路径

        ReportDatabaseHelper.dbPath = StoragePaths.getDocDir(this).getAbsolutePath() + "/database/report_database.db";
        ImageManager.cachePath = StoragePaths.getDocDir(this).getAbsolutePath() + "/lanreno_tmp_file";//用来定义拍照和录像的缓存地址
        ImageManager.CAMERA_IMAGE_BUCKET_NAME = StoragePaths.getVideoDir(this).getAbsolutePath();
        ImageManager.CAMERA_IMAGE_FILE_NAME = StoragePaths.getVideoDir(this).getAbsolutePath() + "/lanreno_tmp_file";

        mCheckPermission = new PermissionChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a launch that shows no login form moves on by itself, with the stored identity.
        if (!isLaunchedFromApp(getIntent())) {
            startDelayedLogin(StudentWifiStore.getName(), StudentWifiStore.getStudentNo());
        }

        // The request starts again on each resume for as long as any permission stays denied.
        if (mCheckPermission != null && mCheckPermission.isAnyDenied(REQUEST_PERMISSION)) {
            PermissionActivity.startPermissionRequest(this, 3, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer keeps a paused screen from going on to the next activity.
        if (mNiceTimer != null) {
            mNiceTimer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, then the app's own process is killed, so pressing
        // back here exits the app entirely.
        Process.killProcess(Process.myPid());
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress);
        loginLayout = findViewById(R.id.login_layout);
        nameEdt = findViewById(R.id.student_name_edt);
        noEdt = findViewById(R.id.student_no_edt);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when validation passed and login has started the next
                // screen; on failure the form stays open with an error on the field.
                if (attemptLogin()) {
                    WelcomeActivity.this.finish();//退出页面
                }
            }
        });

    }

    private void connectAndEnter(String name, String no) {
        // Either branch finishes this screen. The DigiLab login is skipped, and MicroImageActivity
        // is opened directly, when the API is not connected, the activity is already finishing or
        // the DigiLab feature flag is off.
        final boolean isConnected = ComponentManager.getInstance().getDigiLabApi().isConnected();

        if (isConnected && !isFinishing() && FeatureFlags.isDigilabEnabled(this)) {
            login(name, no);
            finish();

        } else {
            DeviceUtils.startActivity(this, MicroImageActivity.class);
            finish();
        }
    }

    /**
     * Logs in with the given identity, then opens the main image screen; callers finish this
     * activity afterwards.
     */
    private void login(String name, String no) {
        ComponentManager.getInstance().getDigiLabApi().login(name, no);
        DeviceUtils.startActivity(this, MicroImageActivity.class);
    }

    private void startDelayedLogin(final String name, final String no) {
        // Each call creates a fresh timer that replaces any earlier one, and the reference kept in
        // mNiceTimer is the one onPause stops.
        mNiceTimer = new AutoHideTimer();
        mNiceTimer.setDelay(2_000);
        mNiceTimer.setRepeat(2);
        mNiceTimer.setCallback(new AutoHideTimer.TimerCallback() {
            @Override
            public void onTimeout() {
                connectAndEnter(name, no);
            }
        });
        mNiceTimer.start();
    }

    /**
     * The name is checked before the number, so when both are empty only the name field shows the
     * error. On success the values are saved for later launches before logging in.
     */
    private boolean attemptLogin() {
        final String name = nameEdt.getText().toString();
        final String no = noEdt.getText().toString();

        if (TextUtils.isEmpty(name)) {
            nameEdt.setError(getString(R.string.required_field));
            return false;
        }

        if (TextUtils.isEmpty(no)) {
            noEdt.setError(getString(R.string.required_field));
            return false;
        }


        StudentWifiStore.setName(name);
        StudentWifiStore.setStudentNo(no);

        login(name, no);
        return true;
    }
}
