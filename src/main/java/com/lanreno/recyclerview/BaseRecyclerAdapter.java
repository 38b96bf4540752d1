/*
 * Generic RecyclerView adapter over a caller-owned list that treats each item's view type as a
 * layout resource ID. Subclasses supply resolveViewType, which getItemViewType calls to pick the
 * layout that onCreateViewHolder inflates into a CommonViewHolder. They also supply convert, which
 * bindViewHolder calls with the item, its type and its position.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends androidx.recyclerview.widget.RecyclerView.Adapter {
    private Context mCtx;
    /**
     * Holds the caller's list reference, not a copy, so any change the owner makes must be
     * followed by a notify call on this adapter.
     */
    private List<T> mValueList;

    public BaseRecyclerAdapter(Context ctx, List<T> list) {
        mCtx = ctx;
        mValueList = list;
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what inflateViewHolder builds,
        // which is a CommonViewHolder.
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * create holder
     */
    public CommonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the layout ID returned by resolveViewType; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mCtx).inflate(viewType, parent, false);
        return CommonViewHolder.create(mCtx, v);
    }

    /**
     * Bind data
     */
    public void bindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, getItem(position), getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mValueList == null ? 0 : mValueList.size();
    }

    /**
     * Get resId via viewType
     */
    public abstract int resolveViewType(T item, int position);

    /**
     * Bind value to views.
     */
    public abstract void convert(CommonViewHolder holder, T item, int type, int position);

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(getItem(position), position);
    }

    public List<T> getValueList() {
        return mValueList;
    }

    public T getItem(int pos) {
        return getValueList().get(pos);
    }
}
