package com.lanreno.panthera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void imageTransferModesMergeAndPersist() {
        assertEquals(ImageTransferStore.MODE_NORMAL, ImageTransferStore.getMode());
        assertEquals(ImageTransferStore.MODE_MIRROR, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_MIRROR));
        assertEquals(ImageTransferStore.MODE_MIRROR_FLIP, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_FLIP));
        assertEquals(ImageTransferStore.MODE_MIRROR, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_FLIP_RESET));
        assertEquals(ImageTransferStore.MODE_NORMAL, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_MIRROR_RESET));
        assertEquals(ImageTransferStore.MODE_NORMAL, ImageTransferStore.getMode());
    }

    @Test
    public void projectionChannelTurnsOffTheOneThatIsOn() {
        assertFalse(MacroSwitchStore.isMacroChannel());
        assertFalse(MacroSwitchStore.isScreenChannel());
        MacroSwitchStore.setChannelMacroOn();
        assertTrue(MacroSwitchStore.isMacroChannel());
        MacroSwitchStore.setChannelOff();
        assertFalse(MacroSwitchStore.isMacroChannel());
        MacroSwitchStore.setChannelScreenOn();
        assertTrue(MacroSwitchStore.isScreenChannel());
        assertFalse(MacroSwitchStore.isMacroChannel());
        MacroSwitchStore.setChannelOff();
        assertFalse(MacroSwitchStore.isScreenChannel());
        MacroSwitchStore.updateBigScreen(1280, 720);
        assertTrue(MacroSwitchStore.isBigScreen());
    }

    @Test
    public void storesStartFromTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(HubStore.isHubEnabled());
        assertEquals("default", CameraPropertiesStore.getCameraPropertiesName());
        assertEquals("", StudentWifiStore.getName());
        assertEquals("", StudentWifiStore.getWifiPass());
        assertEquals(1280, UsbPictureStore.getPreviewWidth());
        assertEquals(720, UsbPictureStore.getPreviewHeight());
        assertTrue(UsbPictureStore.isCameraDataFormatDefault());
        assertEquals(0xFFFF6347, RulerStore.getCrossLineColor(context));
        assertEquals(20, RulerStore.getScaleBarFontSize());
        // the USB image size dialog switches the flag the photo capture reads
        assertFalse(PictureStore.isMaxResolutionCaptureSupported());
        UsbPictureStore.enableMaxResolutionCapture();
        assertTrue(PictureStore.isMaxResolutionCaptureSupported());
        CameraPropertiesStore.setCameraPropertiesName("slides");
        CameraPropertiesStore.clear();
        assertEquals("default", CameraPropertiesStore.getCameraPropertiesName());
    }
}
