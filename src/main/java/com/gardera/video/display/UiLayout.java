package com.gardera.video.display;

import android.graphics.Rect;

/**
 * Device-specific layout resource selection and geometry for the edit activity UI.
 */
public interface UiLayout {

    /**
     * Each getter returns an Android layout resource id; implementations are chosen by
     * DeviceConfig.applyScreenSize.
     */
    int getTopMenuLayout();

    int getSettingsLayout();

    int getRightMenuLayout();

    Rect getOverlayBounds();
}
