/*
 * Connects the public camera device interface to the local device store and to preferences. Each
 * store operation opens a fresh CameraDeviceDao on the held Context, runs its query or save, and
 * then closes it. Stored CameraDevice rows are copied field by field into new CamDevice objects
 * before they are returned. The current camera is kept only as an id and type in CameraPrefs;
 * setCameraDevice writes them and getCameraDevice reads them back. configDatabase sets the
 * database name and location, and two entry points open the device list screen.
 */
package com.lanreno.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.device.dao.CameraDeviceDao;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.prefs.CameraPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraDeviceApiImpl implements CameraDeviceApi {

    /**
     * Context used to build each DAO and, in the no-argument toCameraDevices, to start the list
     * activity; CameraDevicesComponent supplies the Application here.
     */
    private Context mContext = null;

    public CameraDeviceApiImpl(Context context) {
        mContext = context;
    }

    /**
     * Upserts by name: an existing row with this name is reused and its ip, port and type are
     * overwritten, otherwise a new row is made. The row is read back by name after saving, so the
     * returned CamDevice carries the id the store holds.
     */
    @Override
    public CamDevice newCameraDevice(String name, String ip, int port, int type) {
        CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
        CameraDevice device = deviceDao.getDeviceByName(name);
        if (device == null) {
            device = new CameraDevice();
        }
        device.setIp(ip);
        device.setPort(port);
        device.setName(name);
        device.setType(type);
        deviceDao.saveDevice(device);
        CameraDevice dev = deviceDao.getDeviceByName(name);
        deviceDao.close();
        return toCamDevice(dev);
    }

    /**
     * Copies all five fields, including the id, into a fresh row and hands it to saveDevice;
     * nothing is read back or returned.
     */
    @Override
    public void updateCameraDevice(CamDevice camDevice) {
        CameraDevice device = new CameraDevice();
        device.setId(camDevice.getId());
        device.setIp(camDevice.getIp());
        device.setPort(camDevice.getPort());
        device.setName(camDevice.getName());
        device.setType(camDevice.getType());
        CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
        deviceDao.saveDevice(device);
        deviceDao.close();
    }

    /**
     * The DAO is closed before conversion, since toCamDevice only reads the row already loaded.
     */
    @Override
    public CamDevice queryCameraDevice(String name) {
        CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
        CameraDevice device = deviceDao.getDeviceByName(name);
        deviceDao.close();
        // no device stored under this name
        if (device == null) {
            return null;
        }
        return toCamDevice(device);
    }

    /**
     * Each stored row becomes a new CamDevice, in the order getAllDevices returns them.
     */
    @Override
    public List<CamDevice> queryCameraDevices() {
        CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
        List<CameraDevice> devices = deviceDao.getAllDevices();
        deviceDao.close();
        return  toCamDevices(devices);
    }

    /**
     * Only id and type are remembered; name, ip and port are fetched from the store again by
     * getCameraDevice.
     */
    @Override
    public void setCameraDevice(CamDevice camDevice) {
        CameraPrefs.setCameraId(camDevice.getId());
        CameraPrefs.setCameraType(camDevice.getType());
    }

    /**
     * Looks up the stored row whose id matches the saved preference. When no row matches, a new
     * CameraDevice named Demo with type 1 is returned instead, with its other fields as a fresh
     * CameraDevice has them.
     */
    @Override
    public CamDevice getCameraDevice() {
        CameraDeviceDao deviceDao = new CameraDeviceDao(mContext);
        CameraDevice device = deviceDao.getDeviceById(CameraPrefs.getCameraId());
        deviceDao.close();
        if (device == null) {
            device = new CameraDevice();
            device.setName("Demo");
            device.setType(1);
        }
        return toCamDevice(device);
    }

    /**
     * A null path leaves the builder's directory unset.
     */
    @Override
    public void configDatabase(String dbName) {
        configDatabase(dbName, null);
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as empty, so either one skips the
     * directory call. The built config replaces the process-wide default held in
     * DatabaseConfigHolder.
     */
    @Override
    public void configDatabase(String dbName, String dbFilePath) {
        DatabaseConfig.DatabaseConfigurationBuilder builder = new DatabaseConfig.DatabaseConfigurationBuilder();
        builder.name(dbName);
        if (!TextUtils.isEmpty(dbFilePath)) {
            builder.directory(new File(dbFilePath));
        }
        DatabaseConfigHolder.setDefaultConfig(builder.build());
    }

    /**
     * NEW_TASK is set because mContext may be the Application rather than an activity, and Android
     * requires that flag to start an activity from such a context. No result comes back on this
     * path.
     */
    @Override
    public void toCameraDevices() {
        Intent intent = new Intent(mContext, CameraDevicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * The chosen CamDevice comes back to fromActivity's onActivityResult with this requestCode,
     * stored under CameraDevicesActivity.EXTRA_DATA.
     */
    @Override
    public void toCameraDevices(Activity fromActivity, int requestCode) {
        Intent intent = new Intent(fromActivity, CameraDevicesActivity.class);
        fromActivity.startActivityForResult(intent, requestCode);
    }


    /**
     * Copies id, ip, name, port and type into a new CamDevice; device must be non-null.
     */
    private CamDevice toCamDevice(CameraDevice device) {
        CamDevice camDevice = new CamDevice();
        camDevice.setId(device.getId());
        camDevice.setIp(device.getIp());
        camDevice.setName(device.getName());
        camDevice.setPort(device.getPort());
        camDevice.setType(device.getType());
        return camDevice;
    }

    /**
     * Keeps the input order; devices must be non-null.
     */
    private List<CamDevice> toCamDevices(List<CameraDevice> devices) {
        List<CamDevice> camDevices = new ArrayList<>();
        for (CameraDevice device : devices) {
            camDevices.add(toCamDevice(device));
        }
        return camDevices;
    }
}
