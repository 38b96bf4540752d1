/*
 * Small-screen edit layouts and a shorter overlay, which applyScreenSize picks for diagonals under
 * 7 inches or SmallScreen devices.
 */
package com.gardera.video.display;

import android.graphics.Rect;

import com.gardera.video.R;

public class SmallUiLayout implements UiLayout {

    @Override
    public int getTopMenuLayout() {
    	// Unlike DefaultUiLayout, the status bucket is ignored here, so only the three named
    	// device classes get the moticamt top menu.
    	if(DeviceConfig.m_nDevice == DeviceConfig.Screen8 || DeviceConfig.m_nDevice == DeviceConfig.Screen10
    			|| DeviceConfig.m_nDevice == DeviceConfig.Screen7)
    		return R.layout.moticamt_edit_topmenu_small;
        return R.layout.apple_edit_topmenu_small;
    }

    @Override
    public int getSettingsLayout() {
        return R.layout.edit_menu_overlay_settings_small;
    }

    @Override
    public int getRightMenuLayout() {
        return R.layout.apple_edit_rightmenu_small;
    }

    @Override
    public Rect getOverlayBounds() {
        // E.g. density 2 gives a 600 by 480 pixel overlay.
        return new Rect(0, 0, (int) (300 * DeviceConfig.m_pixDensity),
                (int) (240 * DeviceConfig.m_pixDensity));
    }
}
