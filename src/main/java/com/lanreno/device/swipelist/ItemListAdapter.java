/*
 * Generic RecyclerView adapter over a caller-owned list, where subclasses bind rows through
 * convert and choose each row's type through getViewType. RecyclerView's create and bind callbacks
 * build and cast to ItemViewHolder, so subclasses only ever work with that holder.
 */
package com.lanreno.device.swipelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter {
    private Context mCtx;
    private List<T> mValueList;

    /**
     * The list is kept by reference, so callers that change it must call the adapter's notify
     * methods themselves.
     */
    public ItemListAdapter(Context context, List<T> valueList) {
        mCtx = context;
        mValueList = valueList;
    }

    public abstract void convert(ItemViewHolder holder, T element, int type, int position);

    public abstract int getViewType(T element, int position);

    /**
     * The view type is passed straight to inflate as a layout resource id, so getViewType must
     * return layout ids, not small type counters.
     */
    public ItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mCtx).inflate(viewType, parent, false);
        return ItemViewHolder.create(mCtx, itemView);
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        T element = getItem(position);
        int type = getItemViewType(position);
        convert(holder, element, type, position);
    }

    @Override
    public int getItemCount() {
        return mValueList.size();
    }

    @Override
    public int getItemViewType(int position) {
        T element = getItem(position);
        return getViewType(element, position);
    }

    public List<T> getValueList() {
        return mValueList;
    }

    public T getItem(int position) {
        return getValueList().get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }
}
