/*
 * Hosts the teaching fragment on a screen kept awake, and blocks the back key while the stored
 * teaching mode is mandatory. On every resume it checks the camera permission and, if it is
 * denied, starts the permission request with request code 3. A result of 1 for that code closes
 * the activity.
 */
package com.lanreno.teaching;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lanreno.common.permission.PermissionActivity;
import com.lanreno.common.permission.PermissionChecker;
import com.lanreno.digilab.protocol.ProtocolCodec;

public class TeachingActivity extends AppCompatActivity {

    private static final String[] REQUEST_PERMISSION = new String[]{Manifest.permission.CAMERA};

    private PermissionChecker mCheckPermission = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCheckPermission = new PermissionChecker(this);
        setContentView(R.layout.activity_teaching);
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // old one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TeachingFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back is blocked while the forced teaching mode is active
        if (keyCode == KeyEvent.KEYCODE_BACK && TeachingModeStore.getMode() == ProtocolCodec.TEACHING_MODE_MANDATORY) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checking permissions.
        if (mCheckPermission != null && mCheckPermission.isAnyDenied(REQUEST_PERMISSION)) {
            PermissionActivity.requestPermissions(this, 3, REQUEST_PERMISSION);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, including other result codes for request 3, go to the default handling.
        if (requestCode == 3 && resultCode == 1) {
           finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
