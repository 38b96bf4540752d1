/*
 * Home screen that shows a menu grid of feature screens, shows the login state and reacts to
 * broadcasts about the teacher server and teacher calls. Both broadcast receivers turn intents
 * into integer message codes and send them to MainHandler, which updates the adapter, the status
 * button or the call dialog on the main thread. While the activity is resumed, a runnable reposts
 * itself every two seconds and logs the DigiLab component in or out, depending on whether the
 * network is allowed. A configuration change sets a retained flag. onDestroy then skips the
 * shutdown work, and onResume skips asking again for the screenshot overlay.
 */
package com.lanreno.panthera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.experiment.ExperimentActivity;
import com.lanreno.experiment.dialog.CallDialog;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.adapter.MenuAdapter;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.media.recorder.ScreenRecordManager;
import com.lanreno.panthera.media.screenshot.ScreenshotService;
import com.lanreno.panthera.widget.ReportDialog;
import com.lanreno.panthera.widget.SettingsPopup;
import com.lanreno.teaching.TeachingActivity;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {
    /**
     * Passed to ScreenshotService.startFromActivity; when this request comes back with RESULT_OK,
     * onActivityResult starts the screenshot service.
     */
    private static final int REQUEST_CODE_MANAGE_OVERLAY = 21;

    /**
     * These codes share one message space with the connectivity states, the teaching modes and the
     * raw value 3 in MainHandler's switch, so a new code must not equal any other case label
     * there.
     */
    private static final int MSG_REFRESH_UI = 234;
    private static final int MSG_SHOW_CALLS = 235;
    private static final int MSG_SHOW_CALLC = 236;

    private ImageButton mStatusBtn = null;
    private GridView mGridView = null;
    private MenuAdapter mAdapter = null;
    /**
     * Each instance owns its receiver; it is registered in
     * onResume and unregistered only in onDestroy, so calls can still be received while the
     * activity is paused.
     */
    private CallServerReceiver mCallServerReceiver;
    /**
     * Set to true only in onRetainCustomNonConfigurationInstance; onDestroy reads it to tell a
     * configuration change from a real exit.
     */
    private boolean mSwitchScreen = false;
    /**
     * A MainHandler that holds this activity weakly; both receivers send their message codes to
     * it.
     */
    private Handler mHandler = null;
    /**
     * Created with no looper argument in onCreate, so it runs the login runnable on the main
     * thread.
     */
    private Handler mhandlerDeal = null;
    Runnable runnable = null;

    /**
     * Registered in onResume and unregistered in onPause, so teacher-server commands are only
     * handled while the activity is in front.
     */
    private TeacherServerReceiver mTeacherServerReceiver = null;


    /**
     * On API 29 and later, asks for coarse and background location together; on older versions,
     * asks only for coarse location. Both branches use request code 101.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+：前台和后台一起请求
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    101);
        } else {
            // Android 9 及以下：只请求前台
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestLocationPermission();
        // The phone layout is used only in landscape on a device that is not a pad. Both layouts
        // must contain status, menuGV, device_report and settings, because the findViewById
        // results are used without null checks.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !ActivityUtils.isPad(this)) {
            setContentView(R.layout.activity_main_phone);
        } else {
            setContentView(R.layout.activity_main);
        }
        mStatusBtn = (ImageButton) findViewById(R.id.status);

        mGridView = (GridView) findViewById(R.id.menuGV);
        mAdapter = new MenuAdapter(this);
        mGridView.setAdapter(mAdapter);

        findViewById(R.id.device_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDialog dialog = new ReportDialog(MainActivity.this);
                dialog.setDescription(getString(R.string.hint_device_report_desc));
                dialog.show();
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SettingsPopup(MainActivity.this).showAt(view);
            }
        });

        // Each grid position from 1 to 5 maps to one activity, and any other position does
        // nothing. For example, position 2 opens the class returned by the experiment component,
        // and position 4 opens the class returned by the chat component.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Class model = null;
                switch (position) {
                    case 5:
                        model = MacroImageActivity.class;
                        break;
                    case 4:
                        model = ComponentManager.getInstance().getChatApi().getChatActivityClass();
                        break;
                    case 3:
                        model = MicroImageActivity.class;
                        break;
                    case 2:
                        model = ComponentManager.getInstance().getExperimentApi().getExperimentActivityClass();
                        break;
                    case 1:
                        model = TeachingActivity.class;
                        break;
                    default:
                        break;
                }
                if (model != null) {
                    DeviceUtils.startActivityByClass(MainActivity.this, model);
                }
            }
        });
        // The receivers read mHandler only when a broadcast arrives, so it is enough that it is
        // assigned below, before onResume registers them.
        mTeacherServerReceiver = new TeacherServerReceiver();
        // Each instance creates its own receiver, so its mHandler is the one from this instance.
        if (null == mCallServerReceiver) {
            mCallServerReceiver = new CallServerReceiver();
        }

        mHandler = new MainHandler(this);

        mhandlerDeal = new Handler();
        // Every run reschedules itself 2000 ms later, so it keeps going until onPause removes it.
        // For example, while the network is not allowed, logout is called every two seconds;
        // otherwise, login is repeated with the stored name and student number.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!DeviceUtils.isNetworkAllowed(getApplicationContext())) {
                    ComponentManager.getInstance().getDigiLabApi().logout();
                } else {
                    ComponentManager.getInstance().getDigiLabApi().login(StudentWifiStore.getName(), StudentWifiStore.getStudentNo());
                }
                mhandlerDeal.postDelayed(this, 2000);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In non-mandatory teaching mode, the teaching entry is shown and position 1 is selected;
        // otherwise the entry is hidden and the last grid item is selected.
        if (ComponentManager.getInstance().getTeachingApi().isNonMandatoryTeachingMode()) {
            mAdapter.setTeachingShow(true);
            mGridView.setSelection(1);
        } else {
            mAdapter.setTeachingShow(false);
            mGridView.setSelection(mAdapter.getCount() - 1);
        }

        DeviceUtils.registerReceiver(this, mTeacherServerReceiver, DigilabBroadcaster.createDigilabFilter());
        DeviceUtils.registerReceiver(this, mCallServerReceiver, DigilabBroadcaster.createTeacherCallFilter());

        // The counters refresh one second after every resume, through the handler, and MainHandler
        // calls refreshCounters again on MSG_REFRESH_UI.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCounters();
            }
        }, 1000);
        // Screen capture is requested only when the projection switch is on and recording is not
        // already running; the result comes back through onActivityResult.
        if (PreferenceSettings.isProjectionScreenSwitchOn(this) && !ScreenRecordManager.getInstance().isRunning(this)) {
            ScreenRecordManager.getInstance().requestCapture(this);
        }
        if (PreferenceSettings.isScreenshotShortcutOn(this) && !ScreenshotService.isRunning(this)) {
            // After a configuration change this holds the true returned by
            // onRetainCustomNonConfigurationInstance, so the overlay request is skipped; on a
            // fresh start it is null and the request is made. mSwitchScreen is reset only inside
            // this branch.
            Boolean res = (Boolean) getLastCustomNonConfigurationInstance();
            if (res == null || !res) {
                ScreenshotService.startFromActivity(this, REQUEST_CODE_MANAGE_OVERLAY);
            }
            mSwitchScreen = false;
        }
        if (PreferenceSettings.isWifiSwitchOn(this)) {
            String wifi_ssid = StudentWifiStore.getWifiName();
            String wifi_passwd = StudentWifiStore.getWifiPass();

            if (!wifi_ssid.isEmpty() && !wifi_passwd.isEmpty()) {
                // The dialog is used only for connectWifi and getCurrentSsid and is cancelled
                // without being shown. It connects only when the stored SSID and password are both
                // non-empty and the current SSID differs.
                WifiSettingDialog mWifiSettingDialog = new WifiSettingDialog(this);
                if(!(WifiSettingDialog.getCurrentSsid(this).equals(wifi_ssid))){
                    mWifiSettingDialog.connectWifi(wifi_ssid, wifi_passwd);
                }
                mWifiSettingDialog.cancel();
            }
        }

        // One post per resume; removeCallbacks in onPause drops the pending run, so the two-second
        // loop never runs twice at once.
        mhandlerDeal.postDelayed(runnable, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceUtils.unregisterReceiver(this, mTeacherServerReceiver);
        // Clearing the shared static dialog makes the next teacher call create a CallDialog bound
        // to whichever activity is current.
        ExperimentActivity.dialog = null;

        mhandlerDeal.removeCallbacks(runnable);

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The flag and the returned true mark this destruction as a configuration change;
        // onDestroy reads the flag and onResume reads the returned value.
        mSwitchScreen = true;
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only on a real exit is the screenshot service stopped. If the projection switch is also
        // off, the component logs out and the app service and screen recording stop; with the
        // switch on, login and recording outlive the activity.
        if (!mSwitchScreen) {
            ScreenshotService.stop(this);
            if(!PreferenceSettings.isProjectionScreenSwitchOn(this)){
                ComponentManager.getInstance().getDigiLabApi().logout();
                ((AppContext)getApplication()).stopService();
                ScreenRecordManager.getInstance().stop(this);
            }
        }
        DeviceUtils.unregisterReceiver(this, mCallServerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1 for request code 3 finishes this activity. Every result is then still
        // passed to ScreenRecordManager, so it can handle its own capture request.
        if (requestCode == 3 && resultCode == 1) {
            finish();
        } else if (requestCode == REQUEST_CODE_MANAGE_OVERLAY && resultCode == RESULT_OK) {
            ScreenshotService.start(this);
        }
        ScreenRecordManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateLoginStatus(int status) {
        // The button is enabled the first time any login status arrives.
        if (!mStatusBtn.isEnabled()) {
            mStatusBtn.setEnabled(true);
        }
        // Any status but CONNECTED counts as logged out, which clears teaching mode and hides the
        // teaching entry.
        if (ConnectivityState.CONNECTED == status) {
            mStatusBtn.setImageResource(R.mipmap.ic_login);
        } else {
            mStatusBtn.setImageResource(R.mipmap.ic_logout);
            ComponentManager.getInstance().getTeachingApi().clearTeachingMode();
            mAdapter.setTeachingShow(false);
        }
    }

    private void refreshCounters() {
        // Guards handler posts that may run when no adapter is set; otherwise the experiment step
        // count and the unread chat count are pushed into the adapter's badges.
        if (null == mAdapter) {
            return;
        }
        int count = ComponentManager.getInstance().getExperimentApi().remainingSteps();
        mAdapter.setExperimentTips(count);
        count = ComponentManager.getInstance().getChatApi().numberOfUnreadMsg();
        mAdapter.setUnreadMsgCount(count);
    }

    /**
     * Holding the activity weakly keeps queued messages from keeping a destroyed activity alive; a
     * message is dropped once the reference is cleared.
     */
    private static class MainHandler extends Handler {
        private WeakReference<Activity> mOwnerRef = null;

        private MainHandler(Activity a) {
            mOwnerRef = new WeakReference<Activity>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity a = (MainActivity) mOwnerRef.get();
            if (null == a) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_CALLS: {
                    // An existing static dialog is reused; otherwise one is created for this
                    // activity. Either way it ignores touches outside, is given the student number
                    // and is shown.
                    if (null == ExperimentActivity.dialog)
                        ExperimentActivity.dialog = new CallDialog(a);
                    ExperimentActivity.dialog.setCanceledOnTouchOutside(false);
                    ExperimentActivity.dialog.setStrNo(StudentWifiStore.getStudentNo());
                    ExperimentActivity.dialog.show();
                }
                break;
                case MSG_SHOW_CALLC: {
                    ExperimentActivity.dialog.cancel();
                }
                break;
                // Teaching modes come from a teach command's wParam and hide or show the teaching
                // entry.
                case ProtocolCodec.TEACHING_MODE_NONE: {
                    a.mAdapter.setTeachingShow(false);
                }
                break;
                case ProtocolCodec.TEACHING_MODE_NOT_MANDATORY:
                    a.mAdapter.setTeachingShow(true);
                    break;
                case MSG_REFRESH_UI:
                    a.refreshCounters();
                    break;
                // CONNECTED, DISCONNECTED and ERROR_READ come from TeacherServerReceiver through
                // connectivity_state_id; only CONNECTED shows the logged-in icon.
                case ConnectivityState.CONNECTED:
                case ConnectivityState.DISCONNECTED:
                case ConnectivityState.ERROR_READ:
                    a.updateLoginStatus(msg.what);
                    break;
                // Receives the value 3 forwarded by TeacherServerReceiver for packets with cmdType
                // 3, and handles it like a confirmed connection followed by a counter refresh.
                case 3: {
                    a.updateLoginStatus(ConnectivityState.CONNECTED);
                    a.refreshCounters();
                }
                break;
            }
        }
    }

    private class TeacherServerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null == intent) {
                return;
            }

            // Missing extras read as 0. Command packets of type DATA_TYPE_CMD are parsed, and only
            // teach commands forward their wParam as the message code. Type 2 becomes
            // MSG_REFRESH_UI, type 3 is forwarded as 3, and client-state broadcasts forward
            // connectivity_state_id unchanged.
            final int flag = intent.getIntExtra("connectivity_Flags", 0);
            if (ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED == flag) {
                final DataPacket packet = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");
                LogUtils.log(this, null, "cmdType:%d", packet.cmdType);
                if (ProtocolCodec.DATA_TYPE_CMD == packet.cmdType) {
                    CommandPacket cmd = new CommandPacket();
                    cmd.parse(packet.data);
                    if (null != cmd.item && cmd.isTeach()) {
                        LogUtils.log(this, null, "teach mode :%d", cmd.item.wParam);
                        DeviceUtils.sendMessage(mHandler, cmd.item.wParam);
                    }
                } else if (2 == packet.cmdType) {
                    DeviceUtils.sendMessage(mHandler, MSG_REFRESH_UI);
                }else if(3 == packet.cmdType){
                    DeviceUtils.sendMessage(mHandler, packet.cmdType);
                }
            } else if (ConnectivityState.FLAGS_TEACHER_SERVER_CLIENT_STATE == flag) {
                final int state = intent.getIntExtra("connectivity_state_id", 0);
                DeviceUtils.sendMessage(mHandler, state);
            }
        }
    }

    private class CallServerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            final int flag = intent.getIntExtra("connectivity_Flags", 0);
            // Only call commands whose connectivity_state_id is 0 open the call dialog; any other
            // value is only logged.
            if (flag == ConnectivityState.FLAGS_TEACHER_CALL_COMMAND_ARRIVED) {
                final int action = intent.getIntExtra("connectivity_state_id", 0);
                LogUtils.log(this, null, "state:%d", action);
                if (0 == action) {
                    DeviceUtils.sendMessage(mHandler, MSG_SHOW_CALLS);
                }
            }
        }
    }
}
