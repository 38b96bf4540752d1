/*
 * Binds a list of CameraDevice objects to rows of a swipe-enabled RecyclerView through the
 * SwipeListHelper base. convert and getViewType cast each raw item to CameraDevice, so the list
 * passed in must hold only that type. Every item uses the same row layout.
 */
package com.lanreno.device.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanreno.device.R;
import com.lanreno.device.swipelist.ItemViewHolder;
import com.lanreno.device.swipelist.SwipeListHelper;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.prefs.CameraPrefs;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class CameraDeviceAdapter extends SwipeListHelper {


    public CameraDeviceAdapter(Context context, SwipeRecyclerView recyclerView, List datas) {
        super(context, recyclerView, datas);
    }


    @Override
    protected void convert(ItemViewHolder holder, Object t, int itemViewType, int position) {
        bindDevice(holder, (CameraDevice) t, position, itemViewType);
    }

    @Override
    protected int getViewType(Object o, int viewType) {
        return getItemLayout((CameraDevice) o, viewType);
    }


    protected void bindDevice(ItemViewHolder holder, CameraDevice device, int position, int viewType) {

        String name = device.getName();
        if (!TextUtils.isEmpty(name)) {
            // Only named devices get the click handler, which forwards the row position to the
            // listener held by the base class when one is set.
            holder.setText(R.id.device_name, name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });

            // The check mark shows on the device whose id equals the id stored in CameraPrefs,
            // which falls back to the default camera id.
            if (device.getId() == CameraPrefs.getCameraId()) {
                holder.setVisible(R.id.device_selected, true);
            } else {
                holder.setVisible(R.id.device_selected, false);
            }
        }

        if (!TextUtils.isEmpty(device.getIp()) && device.getPort() != 0) {
            String deviceIpDesc = String.format("http://%s:%d", device.getIp(), device.getPort());
            holder.setText(R.id.device_desc, deviceIpDesc).setVisible(R.id.device_desc, true);
        } else {
            holder.setVisible(R.id.device_desc, false);
        }


    }

    protected int getItemLayout(CameraDevice device, int viewType) {
        return R.layout.layout_camera_device_item;
    }

}
