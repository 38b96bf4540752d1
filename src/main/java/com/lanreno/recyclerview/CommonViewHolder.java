/*
 * Row holder that caches child views by ID and offers chained setters, so each view is looked up
 * once per holder. Every setter goes through findView, which checks a SparseArray before calling
 * findViewById, so repeated binds of a recycled row reuse earlier lookups. Each setter returns
 * this so calls can be chained in convert.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViewArray = new SparseArray<View>();
    /**
     * Context used to resolve color resources in setTextColor.
     */
    private Context mCtx;

    private CommonViewHolder(Context ctx, View item) {
        super(item);
        this.mCtx = ctx;
    }

    public static CommonViewHolder create(Context ctx, View item) {
        return new CommonViewHolder(ctx, item);
    }

    public Context getContext() {
        return mCtx;
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int viewId) {
        return (View)findView(viewId);
    }

    public CommonViewHolder setOnClickListener(@Nullable View.OnClickListener listener) {
        getItemView().setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean v) {
        // Hidden views use GONE, so they give up their layout space instead of keeping it.
        findView(viewId).setVisibility(v ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setText(int viewId, @Nullable String str) {
        // Null and empty strings both become "" through setTextOrDefault.
        return setTextOrDefault(viewId, str, "");
    }

    public CommonViewHolder setTextOrDefault(int viewId, @Nullable String str, @Nullable String defVal) {
        TextView tv = (TextView) findView(viewId);
        // TextUtils.isEmpty is true for null and for "", so either falls back to defVal; for
        // example str "" with defVal "-" shows "-".
        tv.setText(TextUtils.isEmpty(str) ? defVal : str);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int colorId) {
        TextView tv = (TextView) findView(viewId);
        // colorId is a color resource ID resolved through the holder's context, not a raw ARGB
        // value.
        tv.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public CommonViewHolder setTextSize(int viewId, float size) {
        TextView tv = (TextView) findView(viewId);
        tv.setTextSize(size);
        return this;
    }

    private <T extends View> T findView(int viewId) {
        View convertView = mViewArray.get(viewId);
        // A miss stores whatever findViewById returned; a stored null reads back as a miss, so
        // that lookup repeats on the next call.
        if (convertView == null) {
            convertView = getItemView().findViewById(viewId);
            mViewArray.put(viewId, convertView);
        }
        // Unchecked cast: the expected view type is not verified here, so an ID of the wrong view
        // type fails with ClassCastException at the caller's cast.
        return (T) convertView;
    }
}
