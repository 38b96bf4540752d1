/*
 * Shows a list of strings in a swipeable list. Tapping a row reports it to the
 * OnItemActionListener and closes the dialog, and swiping a row open reveals a right-side delete
 * button. zL inflates the layout and finds the toolbar and list, and zM then installs the title,
 * swipe menu creator, menu click listener, vertical layout manager, adapter and divider, so zM
 * needs the views zL found. mTitle is read only in zM, while mSelectedItem is read each time a row
 * binds.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanreno.panthera.R;
import com.lanreno.recyclerview.BaseRecyclerAdapter;
import com.lanreno.recyclerview.CommonViewHolder;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class ListDialog extends com.flyco.dialog.d.a.a_2<ListDialog> {
    private Toolbar mToolbar = null;
    private SwipeRecyclerView mSwipeMenuRecyclerView = null;
    private BaseRecyclerAdapter<String> mAdapter;
    /**
     * Held by reference, not copied. A delete that onDeleteItem confirms removes the entry from
     * this same list, so the caller's list changes too.
     */
    private List<String> mItems = null;
    private String mTitle = null;
    private String mSelectedItem = null;
    private OnItemActionListener mCallback = null;

    /**
     * onItemClick fires on a row tap, before the dialog is dismissed. onDeleteItem decides by its
     * return value whether the swiped row is removed: true removes it, and false leaves both list
     * and view untouched.
     */
    public interface OnItemActionListener {
        public void onItemClick(int i, String item);
        public boolean onDeleteItem(int i, String item);
    }

    public ListDialog(Context context, List<String> items) {
        super(context);
        this.mItems = items;
    }

    public void setCallback(OnItemActionListener callback) {
        this.mCallback = callback;
    }

    @Override
    public View zL() {
        H(0.5f);
        View view = View.inflate(mContext, R.layout.dialog_select_list, null);
        view.setBackground(com.flyco.dialog.c.a_2.e(Color.parseColor("#ffffff"), I(5.0f)));
        mToolbar = view.findViewById(R.id.toolbar);
        mSwipeMenuRecyclerView = view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void zM() {
        // A null or empty title leaves the toolbar with whatever title the layout gave it.
        if (!TextUtils.isEmpty(mTitle)) {
            mToolbar.setTitle(mTitle);
        }

        mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mSwipeMenuRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        LinearLayoutManager layoutManager =new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        setupAdapter();
        com.yanzhenjie.recyclerview.widget.DefaultItemDecoration itemDecoration = new com.yanzhenjie.recyclerview.widget.DefaultItemDecoration(
                ContextCompat.getColor(mContext, R.color.list_item_light));
        mSwipeMenuRecyclerView.addItemDecoration(itemDecoration);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
    public void setSelectedItem(String item) {
        mSelectedItem = item;
    }

    /**
     * Each bind sets the row text and a click listener that captures the row's position at bind
     * time. A row matching mSelectedItem also gets a red, size 18 highlight.
     */
    private void setupAdapter() {
        mAdapter = new BaseRecyclerAdapter<String>(this.mContext, mItems) {
            @Override
            public void convert(CommonViewHolder holder, final String s, int viewType, final int position) {
                holder.setText(android.R.id.text1, s).setTextColor(android.R.id.text1, R.color.font_secondary_text)
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onItemClick(position, s);
                        }
                        ListDialog.this.dismiss();
                    }
                });

                // A null or empty mSelectedItem highlights nothing. Otherwise every row whose text
                // equals it is highlighted, so duplicate strings are all marked.
                if (!TextUtils.isEmpty(mSelectedItem) && s.equals(mSelectedItem)) {
                    holder.setTextColor(android.R.id.text1, R.color.holo_red_dark).setTextSize(android.R.id.text1, 18.0f);
                }
            }

            @Override
            public int resolveViewType(String s, int position) {
                // Every row uses the same platform layout, whose text view is the
                // android.R.id.text1 that convert writes to.
                return android.R.layout.simple_selectable_list_item;
            }
        };
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
    }

    // 侧滑编辑菜单创建器。
    com.yanzhenjie.recyclerview.SwipeMenuCreator mSwipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu leftMenu, com.yanzhenjie.recyclerview.SwipeMenu rightMenu, int viewType) {
            // The delete button's width comes from the dp80 dimension resource, already converted
            // to pixels.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.dp80);

            // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
            // 2. 指定具体的高，比如80;
            // 3. WRAP_CONTENT，自身高度，不推荐;
            com.yanzhenjie.recyclerview.SwipeMenuItem deleteItem = new com.yanzhenjie.recyclerview.SwipeMenuItem(mContext)
                    .setBackground(R.color.holo_red_light)
                    .setText(R.string.delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    ;
            rightMenu.addMenuItem(deleteItem);// 添加删除菜单项。
        }
    };

    // 菜单点击监听。
    private com.yanzhenjie.recyclerview.OnItemMenuClickListener mMenuItemClickListener = new com.yanzhenjie.recyclerview.OnItemMenuClickListener() {
        @Override
        public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge menuBridge, int adapterPosition) {
            menuBridge.closeMenu(); // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。

            int menuPosition = menuBridge.getPosition(); // 菜单的序号。
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。

            // mSwipeMenuCreator builds only a right menu, so any other direction is ignored. With
            // no callback, result stays false and nothing is removed.
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                boolean result = false;
                if (mCallback != null) {
                    result = mCallback.onDeleteItem(adapterPosition, mItems.get(adapterPosition));
                }

                if (result) {
                    // The entry leaves the list before the adapter is notified, so the item count
                    // already reflects the removal. The range refresh then rebinds the later rows
                    // so their click listeners capture new positions; deleting position 2 of 5,
                    // for example, moves the old row 3 to position 2.
                    mItems.remove(adapterPosition);
                    mAdapter.notifyItemRemoved(adapterPosition);
                    // 只更新被移除item后面的所有item的位置。
                    mAdapter.notifyItemRangeChanged(adapterPosition, mAdapter.getItemCount());
                }
            }
        }
    };
}
