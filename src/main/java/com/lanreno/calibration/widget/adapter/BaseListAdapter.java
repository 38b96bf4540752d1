/*
 * Generic RecyclerView adapter over a caller-supplied list, where subclasses choose a view type
 * for each item and fill an ItemViewHolder. RecyclerView asks getItemViewType, which defers to
 * resolveViewType. That same value is inflated as a layout in onCreateViewHolder. onBindViewHolder
 * then hands the holder, item, recomputed type and position to bindItem.
 */
package com.lanreno.calibration.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    private Context mCtx;
    /**
     * Held by reference, not copied, so outside changes to this list change what getItemCount and
     * getItem report.
     */
    private List<T> mValueList;

    public BaseListAdapter(Context ctx, List<T> valueList) {
        super();
        this.mCtx = ctx;
        this.mValueList = valueList;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(mCtx).inflate(layoutId, parent, false);
        return ItemViewHolder.create(mCtx, itemView);
    }

    public void bindHolder(ItemViewHolder itemHolder, int position) {
        bindItem(itemHolder, getItem(position), getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        return mValueList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(getItem(position), position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    // the view type is used as the layout resource id
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public abstract int resolveViewType(T value, int position);

    public abstract void bindItem(ItemViewHolder holder, T value, int viewType, int position);

    public List<T> getItems() {
        return mValueList;
    }

    public T getItem(int position) {
        return getItems().get(position);
    }
}
