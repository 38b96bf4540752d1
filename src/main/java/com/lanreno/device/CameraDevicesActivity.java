/*
 * Shows every stored camera device in a swipe list and lets the user pick, add, edit or delete
 * one. One CameraDeviceDao, opened when the content is inflated, serves all reads and deletes and
 * is closed in onDestroy. mDataList is handed to the adapter, so each change edits it in place and
 * then notifies the adapter. Additions append and announce only the new range, while edits reload
 * the whole list from the store. Picking an item stores its id and type in CameraPrefs and
 * finishes with RESULT_OK and a CamDevice copy in the result intent.
 */
package com.lanreno.device;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.device.dao.CameraDeviceDao;
import com.lanreno.device.dialog.CameraDeviceAdapter;
import com.lanreno.device.dialog.CameraDeviceDialog;
import com.lanreno.device.swipelist.SwipeListHelper;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.prefs.CameraPrefs;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CameraDevicesActivity extends CameraDeviceBaseActivity {

    /**
     * Key under which the chosen CamDevice is put in the result intent; callers read the result
     * with this name.
     */
    public static final String EXTRA_DATA = "camera";
    private SwipeRecyclerView mSwipeMenuRecyclerView = null;
    private SwipeListHelper<CameraDevice> mSuperRecycler = null;
    private List<CameraDevice> mDataList = null;
    private CameraDeviceDao mCameraDb = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_devices;
    }

    @Override
    protected void onContentInflated(View rootView) {
        setToolbarTitle(R.string.camera_list);
        mSwipeMenuRecyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.list);
        mCameraDb = new CameraDeviceDao(this);
        mDataList = new ArrayList<>();
        mDataList.addAll(mCameraDb.getAllDevices());
        mSuperRecycler = new CameraDeviceAdapter(this, mSwipeMenuRecyclerView, mDataList);
        mSuperRecycler.setIndexFilter(new int[]{0});
        mSuperRecycler.enableDelMenu();
        mSuperRecycler.enableEditMenu();
        mSuperRecycler.list();
        mSuperRecycler.setOnItemClickListener(new SwipeListHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes mDataList directly, so the list must stay in step with what the
                // adapter shows.
                returnSelectedDevice(mDataList.get(position));
            }
        });
        mSuperRecycler.setOnItemDelClickListener(new SwipeListHelper.OnItemDelClickListener() {
            // Removes the stored row through deleteDevice and returns true to SwipeListHelper.
            @Override
            public boolean onDeleteClick(int position) {
                CameraDevice device = mDataList.get(position);
                deleteDevice(device);
                return true;
            }
        });
        mSuperRecycler.setOnItemEditClickListener(new SwipeListHelper.OnItemEditClickListener() {
            @Override
            public void onEditClick(int position) {
                CameraDevice device = mDataList.get(position);
                showEditDialog(device);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no item falls through to the superclass handler.
        int id = item.getItemId();
        if (id == R.id.menu_add) {
            showAddDialog();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the shared DAO, opened in onContentInflated during onCreate, before the
        // superclass teardown.
        mCameraDb.close();
        super.onDestroy();
    }

    private void showAddDialog() {
        CameraDeviceDialog dialog = new CameraDeviceDialog(this);
        dialog.setOnCameraChangedListener(new CameraDeviceDialog.OnCameraChangedListener() {
            @Override
            public void onDeviceAdded(CameraDevice device) {
                // Only the appended range is announced: with three devices listed, start is 3 and
                // the count is 4 - 3 = 1.
                int start = mDataList.size();
                mDataList.add(device);
                mSuperRecycler.notifyItemRangeInserted(start, mDataList.size() - start);
                mSuperRecycler.notifyItemRangeChanged(start, mDataList.size() - start);
            }

            @Override
            public void onDeviceUpdated() {
            }
        });
        dialog.show();
    }


    private void showEditDialog(CameraDevice device) {
        CameraDeviceDialog dialog = new CameraDeviceDialog(this, device);
        dialog.setOnCameraChangedListener(new CameraDeviceDialog.OnCameraChangedListener() {
            @Override
            public void onDeviceAdded(CameraDevice device) {
            }

            @Override
            public void onDeviceUpdated() {
                // This callback gets no changed device, so the whole list is reloaded from the
                // store and fully redrawn.
                mDataList.clear();
                mDataList.addAll(mCameraDb.getAllDevices());
                mSuperRecycler.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void deleteDevice(CameraDevice device) {
        // Deleting the currently selected camera clears the stored selection, so it no longer
        // refers to a removed row.
        if (CameraPrefs.getCameraId() == device.getId()) {
            CameraPrefs.clear();
        }
        mCameraDb.deleteDevice(device);
    }

    private void returnSelectedDevice(CameraDevice device) {
        // These are the same preference writes as CameraDeviceApiImpl.setCameraDevice, so picking
        // an item here also makes it the current camera.
        CameraPrefs.setCameraId(device.getId());
        CameraPrefs.setCameraType(device.getType());
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATA, toCamDevice(device));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Mirrors the conversion in CameraDeviceApiImpl; both must change together when fields are
     * added.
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
}
