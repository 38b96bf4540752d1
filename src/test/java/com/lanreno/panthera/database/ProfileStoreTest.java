/*
 * Exercises ProfileStore, which stores named CameraSettings presets. Data is written through one
 * store, the store is closed, and the data is read through a new one, so only persisted data is
 * checked. preset builds a settings object with a camera type, a brightness and white balance 1,
 * the fields the assertions read back. The tests cover refusing a duplicate name, listing names by
 * camera type, deleting, and the "default" preset, which getCurrent returns until
 * CameraPropertiesStore names another preset.
 */
package com.lanreno.panthera.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanreno.panthera.camera.CameraSettings;
import com.lanreno.panthera.config.CameraPropertiesStore;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preset store's rules: what is kept, listed per camera type, refused and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    private static CameraSettings preset(int type, int brightness) {
        CameraSettings settings = new CameraSettings();
        settings.setType(type);
        settings.setBrightness(brightness);
        settings.setBWhiteBalance(1);
        return settings;
    }

    @Test
    public void presetsRoundTripThroughANewStore() {
        ProfileStore store = new ProfileStore();
        // addIfAbsent returns true when the name was free and the preset was stored.
        assertTrue(store.addIfAbsent("bright", preset(CameraSettings.TYPE_USB_CAMERA, 40)));
        assertTrue(store.addIfAbsent("dim", preset(CameraSettings.TYPE_WIFI_CAMERA, 5)));
        // a taken name is refused and the stored preset kept
        assertFalse(store.addIfAbsent("bright", preset(CameraSettings.TYPE_USB_CAMERA, 99)));
        store.close();

        // A second store opened after close() sees what the first one wrote.
        ProfileStore reopened = new ProfileStore();
        CameraSettings bright = reopened.findByName("bright");
        assertEquals(40, bright.getBrightness());
        // Brightness 40 confirms the refused duplicate, with brightness 99, did not replace the
        // stored preset.
        assertEquals(1, bright.getBWhiteBalance());
        assertEquals(Collections.singletonList("bright"), reopened.getNamesByType(CameraSettings.TYPE_USB_CAMERA));
        assertEquals(Arrays.asList("dim"), reopened.getNamesByType(CameraSettings.TYPE_WIFI_CAMERA));
        // A camera type with no presets gives an empty list.
        assertTrue(reopened.getNamesByType(CameraSettings.TYPE_TOUPTEK_CAMERA).isEmpty());

        assertTrue(reopened.deleteByName("bright"));
        assertNull(reopened.findByName("bright"));
        // Deleting a name that no longer exists returns false.
        assertFalse(reopened.deleteByName("bright"));
        reopened.close();
    }

    @Test
    public void defaultIsAddedOnceKeptAndCurrentFollowsTheChosenName() {
        ProfileStore store = new ProfileStore();
        store.addDefault(preset(CameraSettings.TYPE_USB_CAMERA, 10));
        // The second addDefault has no effect: the default keeps brightness 10, not 20.
        store.addDefault(preset(CameraSettings.TYPE_USB_CAMERA, 20));
        assertEquals(10, store.findByName("default").getBrightness());
        // deleteByName refuses the default preset and returns false.
        assertFalse(store.deleteByName("default"));
        // nothing chosen yet: the current preset is the default one
        assertEquals(10, store.getCurrent().getBrightness());

        store.addIfAbsent("mine", preset(CameraSettings.TYPE_USB_CAMERA, 30));
        // getCurrent follows the name stored in CameraPropertiesStore, so choosing "mine" there
        // switches the current preset to brightness 30.
        CameraPropertiesStore.setCameraPropertiesName("mine");
        assertEquals(30, store.getCurrent().getBrightness());
        store.close();
    }
}
