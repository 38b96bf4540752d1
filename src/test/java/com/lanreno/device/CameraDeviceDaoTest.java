package com.lanreno.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanreno.device.dao.CameraDeviceDao;
import com.lanreno.device.model.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera device store: a save inserts a new id and updates a stored one; query and delete by id. */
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
        dao.saveDevice(cam);
        cam.setName("Bench 2");
        dao.saveDevice(cam); // id 0 is not stored: a second row

        CameraDevice stored = dao.getDeviceByName("Bench 1");
        stored.setIp("127.0.0.2");
        dao.saveDevice(stored); // a stored id: that row is updated
        assertEquals(2, dao.getAllDevices().size());
        assertEquals("127.0.0.2", dao.getDeviceById(stored.getId()).getIp());
        assertNull(dao.getDeviceByName("Bench 3"));

        CameraDevice other = new CameraDevice();
        other.setId(stored.getId()); // delete goes by id only
        dao.deleteDevice(other);
        assertNull(dao.getDeviceByName("Bench 1"));
        assertEquals("Bench 2", dao.getAllDevices().get(0).getName());
        dao.close();
    }
}
