/*
 * Helper activity that turns the runtime-permission prompt into an activity result. The three
 * static starters all build the same Intent. onCreate asks for the passed permissions, and
 * onRequestPermissionsResult finishes with granted only when every one of them was granted.
 */
package com.lanreno.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the permissions it is started with and finishes with RESULT_GRANTED (0) or
 * RESULT_DENIED (1) for the caller's request code.
 */
public class PermissionActivity extends Activity {

    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "com.lanreno.common.permission.PERMISSIONS";
    /**
     * Internal code for the system request; the caller's own code is the one passed to
     * startActivityForResult.
     */
    private static final int REQUEST_CODE = 1;

    public static void startPermissionRequest(Activity activity, int requestCode, String[] permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        startPermissionRequest(activity, requestCode, permissions);
    }

    public static void start(Activity activity, int requestCode, String[] permissions) {
        startPermissionRequest(activity, requestCode, permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Having nothing to ask counts as granted, and the activity finishes at once.
        if (permissions == null || permissions.length == 0) {
            setResult(RESULT_GRANTED);
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as denied. For
        // example, CAMERA granted and RECORD_AUDIO denied give RESULT_DENIED.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        setResult(granted ? RESULT_GRANTED : RESULT_DENIED);
        finish();
    }
}
