/*
 * Row holder that wraps an item view and offers chainable setters, which find child views by id
 * through a per-holder cache so that repeated binds of a recycled row skip findViewById.
 */
package com.lanreno.device.swipelist;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private Context mCtx;
    private SparseArray<View> mViewArray = new SparseArray<>();

    private ItemViewHolder(Context context, View view) {
        super(view);
        mCtx = context;
    }

    public static ItemViewHolder create(Context context, View view) {
        return new ItemViewHolder(context, view);
    }

    public View getItemView() {
        return itemView;
    }

    public ItemViewHolder setOnClickListener(View.OnClickListener l) {
        getItemView().setOnClickListener(l);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean visible) {
        View view = findViewCached(viewId);
        // Hidden views use GONE, so they take no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setText(int id, String text) {
        return setTextOrDefault(id, text, "");
    }

    public ItemViewHolder setTextOrDefault(int id, String text,
                                           String defaultText) {
        // The cached view is cast to TextView; an id that names another widget type fails here
        // with ClassCastException.
        TextView view = findViewCached(id);
        // Null and empty text both show the default text; setText passes an empty default.
        view.setText(TextUtils.isEmpty(text) ? defaultText : text);
        return this;
    }

    private <T extends View> T findViewCached(int viewId) {
        T view = (T) mViewArray.get(viewId);
        // A failed lookup stores null, and because get then returns null again, the search repeats
        // on every later call.
        if (view == null) {
            view = getItemView().findViewById(viewId);
            mViewArray.put(viewId, view);
        }
        return view;
    }
}
