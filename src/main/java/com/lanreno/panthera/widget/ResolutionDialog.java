/*
 * Shows the camera sizes in a CameraListAdapter list with the current size marked. It returns the
 * tapped size through OnCameraChangedListener and then closes. The constructor keeps the list and
 * the current size. zL builds the adapter over that list, and zM passes it the current size and
 * the click handler. zM needs the adapter that zL creates.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanreno.panthera.R;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class ResolutionDialog extends com.flyco.dialog.d.a.a_2<ResolutionDialog> {
    private CameraListAdapter mSuperRecycler = null;
    private List<Camera.Size> mDataList = null;
    private Camera.Size mCameraSize = null;

    private OnCameraChangedListener mOnCameraChangedListener = null;

    public interface OnCameraChangedListener {
        public void onCameraSelected(Camera.Size camera);
    }

    public ResolutionDialog(Context context, List<Camera.Size> dataList, Camera.Size size) {
        super(context);

        // Stored by reference; the same list feeds the adapter and the click lookup.
        this.mDataList = dataList;
        this.mCameraSize = size;
    }

    @Override
    public View zL() {
        H(0.4f);
        View inflate = View.inflate(this.mContext, R.layout.activity_cameras, null);
        // white background with rounded corners
        inflate.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, android.R.color.white), I(5)));
        SwipeRecyclerView recyclerView = (SwipeRecyclerView) inflate.findViewById(R.id.list);
        // Built over mDataList, so a row position also indexes mDataList.
        mSuperRecycler = new CameraListAdapter(getContext(), recyclerView, mDataList);
        return inflate;
    }

    @Override
    public void zM() {
        mSuperRecycler.setCameraSize(mCameraSize);
        mSuperRecycler.list();
        mSuperRecycler.setOnItemClickListener(new SwipeMenuListHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mOnCameraChangedListener != null) {
                    // The listener is optional; the dialog closes on a tap whether or not one is
                    // set.
                    mOnCameraChangedListener.onCameraSelected(mDataList.get(position));
                }
                dismiss();
            }
        });

    }

    /**
     * Read on each tap, so setting it any time before a tap works.
     */
    public void setOnCameraChangedListener(OnCameraChangedListener listener) {
        this.mOnCameraChangedListener = listener;
    }
}
