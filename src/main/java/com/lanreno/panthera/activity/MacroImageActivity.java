/*
 * A BaseActivity screen whose content is a CameraFragment, with the default display mode 64.
 */
package com.lanreno.panthera.activity;

import androidx.fragment.app.Fragment;

import com.lanreno.panthera.fragment.CameraFragment;

/**
 * The macro image screen, item 5 of the home grid (MainActivity opens it by its class): the live
 * camera of the macro channel.
 */
public class MacroImageActivity extends BaseActivity {

    @Override
    protected Fragment getContentFragment() {
        // A new fragment instance is created each time the base asks for content.
        return CameraFragment.newInstance();
    }
}
