/*
 * Base activity that places a subclass layout inside a shared frame with a toolbar and a loading
 * dialog. onCreate sets the frame layout, creates the dialog, and makes the toolbar the action bar
 * with a navigation button that finishes the activity. It then inflates the layout from
 * getLayoutId into the center container and passes that view to initViews. Because initToolbar
 * runs before initViews, subclasses can call setToolbarTitle from initViews.
 */
package com.lanreno.calibration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanreno.calibration.widget.LoadingDialog;

/**
 * Activity基类
 */
public abstract class CalibrationBaseActivity extends AppCompatActivity {
    protected ProgressDialog mLoadingDialog = null;
    private View thisView = null;
    private LinearLayout contentLayout = null;
    private Toolbar toolbar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration_base);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setMessage(getString(R.string.loading));
        initToolbar();
        contentLayout = (LinearLayout) findViewById(R.id.base_container_center);
        addContentView(getLayoutId());
        // When getLayoutId returns 0, nothing is inflated and initViews receives null.
        initViews(thisView);
        setFinishOnTouchOutside(false);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setupActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void addContentView(int resID) {
        if (contentLayout == null || resID == 0) {
            return;
        }
        // Inflating with a null root means the root element's layout params are not applied by the
        // inflater; addView gives the child default params.
        thisView = getLayoutInflater().inflate(resID, null, false);
        contentLayout.addView(thisView);
    }

    protected void setToolbarTitle(int resID)
    {
        // Valid only after initToolbar has run in onCreate; before that, toolbar is null.
        toolbar.setTitle(resID);
    }

    private void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View parentView);
}
