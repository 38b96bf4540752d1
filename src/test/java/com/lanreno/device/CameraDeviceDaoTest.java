/*
 * Checks CameraDeviceDao's rules for save, lookup and delete by id, and the name-based upsert that
 * CameraDeviceApi.newCameraDevice performs on stored cameras.
 */
package com.lanreno.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.device.dao.CameraDeviceDao;
import com.lanreno.device.model.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera device store: a save inserts a new id and updates a stored one; query and delete by id;
 * the API's newCameraDevice upserts by name.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDeviceDaoTest {

    @Test
    public void savesQueriesAndDeletesById() {
        CameraDeviceDao dao = new CameraDeviceDao(RuntimeEnvironment.getApplication());
        CameraDevice cam = new CameraDevice();
        cam.setName("Bench 1");
        cam.setIp("127.0.0.1");
        cam.setPort(8080);
        cam.setType(1);
        // cam still has id 0 here, so this save inserts a row.
        dao.saveDevice(cam);
        cam.setName("Bench 2");
        dao.saveDevice(cam); // id 0 is not stored: a second row

        // A device read back carries its stored id, so saving it updates that row: the count stays
        // at 2 and the new IP is read back by id.
        CameraDevice stored = dao.getDeviceByName("Bench 1");
        stored.setIp("127.0.0.2");
        dao.saveDevice(stored); // a stored id: that row is updated
        assertEquals(2, dao.getAllDevices().size());
        assertEquals("127.0.0.2", dao.getDeviceById(stored.getId()).getIp());
        // An unknown name returns null.
        assertNull(dao.getDeviceByName("Bench 3"));

        CameraDevice other = new CameraDevice();
        other.setId(stored.getId()); // delete goes by id only
        // Only the id is set on other, yet Bench 1 is removed and Bench 2 becomes the first row.
        dao.deleteDevice(other);
        assertNull(dao.getDeviceByName("Bench 1"));
        assertEquals("Bench 2", dao.getAllDevices().get(0).getName());
        dao.close();
    }

    @Test
    public void newCameraDeviceUpsertsByName() {
        CameraDeviceApi api = ComponentManager.getInstance().getCameraDeviceApi();
        // Both calls use the same name, so the second keeps the first one's id and replaces the IP
        // and port, leaving a single stored device.
        CamDevice first = api.newCameraDevice("Wi-Fi Camera", "0.0.0.0", 0, 1);
        CamDevice second = api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        assertEquals(first.getId(), second.getId());
        assertEquals(1, api.queryCameraDevices().size());
        assertEquals("127.0.0.1", api.queryCameraDevice("Wi-Fi Camera").getIp());
        // A name that was never added returns null.
        assertNull(api.queryCameraDevice("USB Camera"));
    }
}
