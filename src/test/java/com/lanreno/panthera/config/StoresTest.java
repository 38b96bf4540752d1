/*
 * Checks the rules of three static preference stores. ImageTransferStore combines and resets
 * transfer modes, MacroSwitchStore keeps at most one projection channel on and judges the screen
 * size, and a flag set through UsbPictureStore is read back through PictureStore. Each test first
 * asserts the default state and then changes it.
 */
package com.lanreno.panthera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void imageTransferModesMergeAndPersist() {
        assertEquals(ImageTransferStore.MODE_NORMAL, ImageTransferStore.getMode());
        // updateTransferMode returns the combined mode: mirror then flip gives MODE_MIRROR_FLIP,
        // and each reset removes only its own part, so the flip reset leaves MODE_MIRROR.
        assertEquals(ImageTransferStore.MODE_MIRROR, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_MIRROR));
        assertEquals(ImageTransferStore.MODE_MIRROR_FLIP, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_FLIP));
        assertEquals(ImageTransferStore.MODE_MIRROR, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_FLIP_RESET));
        assertEquals(ImageTransferStore.MODE_NORMAL, ImageTransferStore.updateTransferMode(ImageTransferStore.MODE_MIRROR_RESET));
        // getMode returns what the last update stored, here back to normal.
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
        // Turning the screen channel on leaves the macro channel off, so the two are not on at the
        // same time here.
        MacroSwitchStore.setChannelScreenOn();
        assertTrue(MacroSwitchStore.isScreenChannel());
        assertFalse(MacroSwitchStore.isMacroChannel());
        MacroSwitchStore.setChannelOff();
        assertFalse(MacroSwitchStore.isScreenChannel());
        // A size of 1280 by 720 is expected to count as a big screen.
        MacroSwitchStore.updateBigScreen(1280, 720);
        assertTrue(MacroSwitchStore.isBigScreen());
    }

    /** The USB image size dialog's max-resolution choice is the flag the photo capture reads. */
    @Test
    public void usbMaxResolutionChoiceIsTheFlagPhotoCaptureReads() {
        assertFalse(PictureStore.isMaxResolutionCaptureSupported());
        UsbPictureStore.enableMaxResolutionCapture();
        // Setting the flag through UsbPictureStore is what makes PictureStore report
        // max-resolution capture as supported.
        assertTrue(PictureStore.isMaxResolutionCaptureSupported());
    }
}
