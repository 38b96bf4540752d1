/*
 * The base screen that inflates a toolbar, a content slot and a bottom bar, installs the toolbar
 * as the action bar, and fills the slot with the subclass's fragment. Subclasses choose the layout
 * through getDisplayMode and react through two hooks: onContentViewCreated runs once per onCreate,
 * and onBottomBarLayout runs on every layout pass. toggleBars hides or shows both bars together
 * and reports the new state to one listener.
 */
package com.lanreno.panthera.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanreno.panthera.R;

/**
 * A screen of a content fragment with a toolbar above it and a bottom bar below it. Display mode
 * 64 puts the content between the bars; a mode with bit 16 set (81) lays the bars over the
 * content, where a tap can hide and show them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Mode 64 has this bit clear (64 & 16 = 0), so the content sits between the bars; mode 81 has
     * it set (81 & 16 = 16), so the bars overlay the content.
     */
    private static final int MODE_OVERLAY_BARS = 16;

    public interface OnToolBarStateChangedListener {
        void onToolBarStateChanged(boolean visible);
    }

    private Toolbar mToolbar = null;
    private RelativeLayout mBottomBar = null;
    /**
     * Starts true, and toggleBars is the only method that changes it.
     */
    private boolean mBarsShown = true;
    private OnToolBarStateChangedListener mToolBarStateChangedListener = null;

    protected abstract Fragment getContentFragment();

    protected int getDisplayMode() {
        return 64;
    }

    protected void onContentViewCreated(View view) {
    }

    /**
     * Called on every global layout pass of the bottom bar, not only when its size changes, so it
     * can run many times with the same values.
     */
    protected void onBottomBarLayout(int w, int h) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        View root = findViewById(R.id.base_root);
        mToolbar = findViewById(R.id.base_toolbar);
        mBottomBar = findViewById(R.id.base_bottom_bar);
        setSupportActionBar(mToolbar);

        // Only non-overlay modes add the below and above rules; otherwise the content keeps its
        // layout parameters and the bars draw over it.
        if ((getDisplayMode() & MODE_OVERLAY_BARS) == 0) {
            View content = findViewById(R.id.base_content);
            // The cast requires base_content to sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.base_toolbar);
            lp.addRule(RelativeLayout.ABOVE, R.id.base_bottom_bar);
            content.setLayoutParams(lp);
        }

        // The listener is never removed, so the hook fires for as long as the view lives.
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onBottomBarLayout(mBottomBar.getWidth(), mBottomBar.getHeight());
                    }
                });

        // On a restore the fragment manager brings back the old fragment, so getContentFragment is
        // called only on a fresh start.
        if (savedInstanceState == null) {
            replaceFragment(getContentFragment());
        }
        // Runs on every onCreate, including after a restore, and after the fragment transaction
        // has been queued.
        onContentViewCreated(root);
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public boolean areBarsShown() {
        return mBarsShown;
    }

    public void toggleBars() {
        mBarsShown = !mBarsShown;
        // GONE, not INVISIBLE, so the hidden bars give up their space.
        int visibility = mBarsShown ? View.VISIBLE : View.GONE;
        mToolbar.setVisibility(visibility);
        mBottomBar.setVisibility(visibility);
        // The listener hears the state only after both bars have changed.
        if (mToolBarStateChangedListener != null) {
            mToolBarStateChangedListener.onToolBarStateChanged(mBarsShown);
        }
    }

    public void setOnToolBarStateChangedListener(OnToolBarStateChangedListener listener) {
        mToolBarStateChangedListener = listener;
    }

    public void addBottomBarView(View view, RelativeLayout.LayoutParams lp) {
        mBottomBar.addView(view, lp);
    }

    public void removeBottomBarView(View view) {
        mBottomBar.removeView(view);
    }

    public void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets this run even after state has been saved; the change is
        // then lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_content, fragment)
                .commitAllowingStateLoss();
    }
}
