/*
 * Supplies the standard edit-screen layouts and overlay size from the static fields set by
 * DeviceConfig.applyScreenSize; LargeUiLayout reuses it.
 */
package com.gardera.video.display;

import android.graphics.Rect;

import com.gardera.video.R;

public class DefaultUiLayout implements UiLayout {

    @Override
    public int getTopMenuLayout() {
    	// applyScreenSize sets m_curStatus to 1 or 2 whenever it creates this class, so this
    	// moticamt branch is then taken.
    	if(DeviceConfig.m_nDevice == DeviceConfig.Screen8 || DeviceConfig.m_nDevice == DeviceConfig.Screen10
    			|| DeviceConfig.m_nDevice == DeviceConfig.Screen7 || DeviceConfig.m_curStatus != 0)
    		return R.layout.moticamt_edit_topmenu;
        return R.layout.apple_edit_topmenu;
    }

    @Override
    public int getSettingsLayout() {
        return R.layout.edit_menu_overlay_settings;
    }

    @Override
    public int getRightMenuLayout() {
        return R.layout.apple_edit_rightmenu;
    }

    @Override
    public Rect getOverlayBounds() {
        return new Rect(0, 0, (int) (300 * DeviceConfig.m_pixDensity),
                (int) (310 * DeviceConfig.m_pixDensity));
    }
}
