/*
 * ViewHolder with chainable helpers that look up child views by id once and reuse them, so
 * repeated binds of a recycled holder skip findViewById.
 */
package com.lanreno.calibration.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private Context mCtx;
    /**
     * Keyed by view id; an id not found in the item view is stored as null, so it is searched
     * again on the next lookup.
     */
    private SparseArray<View> mViewArray = new SparseArray<View>();

    private ItemViewHolder(Context ctx, View itemView) {
        super(itemView);
        this.mCtx = ctx;
    }

    public static ItemViewHolder create(Context ctx, View itemView) {
        return new ItemViewHolder(ctx, itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public ItemViewHolder setItemClickListener(View.OnClickListener listener) {
        getItemView().setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setText(int textViewId, String text) {
        return setTextOrDefault(textViewId, text, "");
    }

    public ItemViewHolder setTextOrDefault(int textViewId, String value, String defaultText) {
        TextView textView = findView(textViewId);
        // A null or empty value shows defaultText; setText passes an empty default.
        textView.setText(TextUtils.isEmpty(value) ? defaultText : value);
        return this;
    }

    // caches looked-up child views by id
    private <T extends View> T findView(int viewId) {
        View view = mViewArray.get(viewId);
        if (view == null) {
            view = getItemView().findViewById(viewId);
            mViewArray.put(viewId, view);
        }
        // Unchecked cast: the caller's declared type must match the real view, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) view;
    }

}
