/*
 * Shows each camera resolution as a "widthxheight" row and marks the row equal to the selected
 * size. The selected size comes from setCameraSize and is checked each time convert fills a row. A
 * row tap sends that row's position to the inherited mOnItemClickListener, which the owner must
 * set to react.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;

import com.lanreno.panthera.R;
import com.lanreno.recyclerview.CommonViewHolder;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class CameraListAdapter extends SwipeMenuListHelper<Camera.Size> {
    /**
     * The selected size; while it is null, no row is marked.
     */
    private Camera.Size cameraSize = null;

    public CameraListAdapter(Context context, SwipeRecyclerView recyclerView, List<Camera.Size> list) {
        super(context, recyclerView, list);
    }

    /**
     * Only stores the size and refreshes no rows, so call it before the rows are filled.
     */
    public void setCameraSize(Camera.Size size) {
        this.cameraSize = size;
    }

    @Override
    protected void convert(CommonViewHolder holder, Camera.Size cameraSize, int vType, final int position) {
        // The parameter hides the field: the bare name is this row's item, and this.cameraSize is
        // the selected one.
        String mCameraName = cameraSize.width + "x" + cameraSize.height;
        if (!TextUtils.isEmpty(mCameraName)) {
            holder
                    .setText(R.id.camera_name, mCameraName)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(position);
                            }
                        }
                    });

            // mark the entry that matches the current resolution
            if (this.cameraSize != null && cameraSize.width == this.cameraSize.width && cameraSize.height == this.cameraSize.height) {
                holder.setVisible(R.id.camera_selected, true);
            } else {
                // The mark is cleared here as well, so a row never keeps a mark set for some other
                // size.
                holder.setVisible(R.id.camera_selected, false);
            }
        }
    }

    @Override
    protected int resolveViewType(Camera.Size size, int vType) {
        // Every item uses this one layout whatever vType is.
        return R.layout.layout_camera_item;
    }
}
