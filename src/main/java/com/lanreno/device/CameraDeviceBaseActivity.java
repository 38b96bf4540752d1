/*
 * Gives subclasses a shared screen frame: a toolbar whose navigation button finishes the activity,
 * and a center container that holds the subclass layout. onCreate runs in a fixed order: toolbar
 * setup, container lookup, inflation of getLayoutId(), then onContentInflated with the inflated
 * view. Subclasses supply the layout id and wire their own views in that callback.
 */
package com.lanreno.device;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class CameraDeviceBaseActivity extends AppCompatActivity {

    /**
     * Root of the subclass layout; it stays null when the container is missing or getLayoutId()
     * returns 0, and that null is still passed to onContentInflated.
     */
    private View thisView = null;
    private LinearLayout contentLayout = null;
    private Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_device_base);
        initToolbar();
        contentLayout = (LinearLayout) findViewById(R.id.base_container_center);
        inflateContent(getLayoutId());
        onContentInflated(thisView);
    }

    private void initToolbar() {
        toolbar =  (Toolbar) findViewById(R.id.base_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
            setupActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void inflateContent(int layoutId) {
        // A layout id of 0 means there is no content to add.
        if (contentLayout == null || layoutId == 0) {
            return;
        }
        // The layout is inflated with no parent, so its root's layout attributes are dropped, and
        // addView gives it the container's default params.
        thisView = getLayoutInflater().inflate(layoutId, null, false);
        contentLayout.addView(thisView);
    }

    /**
     * Does nothing when the base layout has no toolbar view.
     */
    protected void setToolbarTitle(int resId) {
        if (toolbar != null) {
            toolbar.setTitle(resId);
        }
    }

    private void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    abstract protected int getLayoutId();

    abstract protected void onContentInflated(View rootView);
}
