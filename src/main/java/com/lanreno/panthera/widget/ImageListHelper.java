/*
 * Binds each URL string in the list to an image row through the SwipeMenuListHelper base, loading
 * the picture with Glide. Taps are passed to the base's item click listener, if one is set.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanreno.panthera.R;
import com.lanreno.recyclerview.CommonViewHolder;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

/**
 * Shows images loaded from URL strings. Tapping an image reports its position.
 */
public class ImageListHelper extends SwipeMenuListHelper<String> {
    public ImageListHelper(Context context, SwipeRecyclerView recyclerView, List<String> list) {
        super(context, recyclerView, list);
    }

    @Override
    protected void convert(CommonViewHolder holder, String url, int vType, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_item);
        // A new click listener is set on every bind, replacing the one left from the row's
        // previous item.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // position is the index captured when the row was bound.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        // Loading into the same view replaces its earlier request, so a recycled row does not end
        // up showing the previous item's image.
        Glide.with(mContext).load(url).into(imageView);
    }

    @Override
    protected int resolveViewType(String url, int vType) {
        // Every item uses the same row layout, whatever its URL or view type.
        return R.layout.layout_image_item;
    }
}
