/*
 * Feeds the home grid from a fixed table of six title resources. Visibility rules and two badge
 * counters decide what each cell shows. Hidden cells stay in place but are drawn INVISIBLE and are
 * disabled, so a grid position always maps to the same item. Every setter calls
 * notifyDataSetChanged, so the grid refreshes at once.
 */
package com.lanreno.panthera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanreno.panthera.R;

/**
 * Items of the home grid, in the positions MainActivity opens: 1 teaching, 2 experiment, 3 micro
 * image, 4 chat, 5 macro; position 0 is an empty cell. Teaching shows only while setTeachingShow
 * is on, experiment and chat only when their R.bool flags are on; a hidden item keeps its cell.
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * The array index is the grid position; 0 at position 0 marks the empty cell, which has no
     * string.
     */
    private static final int[] TITLES = {0, R.string.home_menu_teaching, R.string.home_menu_experiment,
            R.string.home_menu_micro_image, R.string.home_menu_chat, R.string.home_menu_macro};

    private final Context mContext;
    private final boolean mExperimentEnabled;
    private final boolean mChatEnabled;
    private boolean mTeachingShow = false;
    private int mExperimentTips = 0;
    private int mUnreadMsgCount = 0;

    public MenuAdapter(Context context) {
        mContext = context;
        // Both flags are read once at construction, so a resource change needs a new adapter.
        mExperimentEnabled = context.getResources().getBoolean(R.bool.experiment_enabled);
        mChatEnabled = context.getResources().getBoolean(R.bool.chat_enabled);
    }

    public void setTeachingShow(boolean show) {
        mTeachingShow = show;
        notifyDataSetChanged();
    }

    public void setExperimentTips(int count) {
        mExperimentTips = count;
        notifyDataSetChanged();
    }

    public void setUnreadMsgCount(int count) {
        mUnreadMsgCount = count;
        notifyDataSetChanged();
    }

    private boolean isShown(int position) {
        switch (position) {
            case 0:
                return false;
            case 1:
                return mTeachingShow;
            case 2:
                return mExperimentEnabled;
            case 4:
                return mChatEnabled;
            default:
                return true;
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the grid that some items may be disabled, so it asks isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A hidden cell cannot be clicked, so MainActivity never opens a feature that is switched
        // off.
        return isShown(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given; every field is set again below, so no old
        // state carries over.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.layout_menu_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.menu_title);
        TextView badge = (TextView) view.findViewById(R.id.menu_badge);
        // A resource id of 0 gives blank text instead of a lookup.
        title.setText(TITLES[position] != 0 ? mContext.getString(TITLES[position]) : "");
        // Only position 2 shows experiment tips and only position 4 shows unread messages. For
        // example, an unread count of 3 shows "3" on the chat cell, while a count of 0 or less
        // hides the badge.
        int count = position == 2 ? mExperimentTips : position == 4 ? mUnreadMsgCount : 0;
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the cell's space, so hiding an item never shifts the others.
        view.setVisibility(isShown(position) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
