/*
 * Sets up a SwipeRecyclerView over a caller-owned list and adds right-side swipe menus for edit
 * and delete. A setup call (list, initLinearLayout, setUp or setUpWithDecoration) installs a
 * layout manager, an inner BaseRecyclerAdapter that forwards convert and resolveViewType to this
 * class's abstract methods, and an optional divider. initLinearLayout also registers the menu
 * creator and click listener for vertical lists. Menu taps route to an edit callback or to
 * deleteItem, which the delete listener may veto. Setup must run before clear or a delete, since
 * both use the adapter without a null check.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public abstract class SwipeMenuListHelper<T> {
    protected Context mContext = null;
    private SwipeRecyclerView mSwipeMenuRecyclerView = null;
    private List<T> mDataList = null;
    private BaseRecyclerAdapter<T> mAdapter;

    /**
     * Mirror RecyclerView's orientation constants for callers of initLinearLayout.
     */
    public static final int HORIZONTAL = androidx.recyclerview.widget.RecyclerView.HORIZONTAL;
    public static final int VERTICAL = androidx.recyclerview.widget.RecyclerView.VERTICAL;

    public SwipeMenuListHelper(Context ctx, SwipeRecyclerView rv, List<T> dataList) {
        mContext = ctx;
        mDataList = dataList;
        mSwipeMenuRecyclerView = rv;
    }

    /**默認不加刪除菜單*/
    private boolean mDelMenuAdded = false;
    /**默認不加編輯菜單*/
    private boolean mEditMenuAdded = false;
    /**不需要處理滑動的項目*/
    private int[] mIndexFilter = null;

    /**
     * Affects menus built after this call, since the creator reads the flag each time it builds a
     * row's menu.
     */
    public void enableDelMenu() {
        mDelMenuAdded = true;
    }

    public void list() {
        // Vertical with a divider, so the swipe menu creator and listener are registered.
        initLinearLayout(SwipeMenuListHelper.VERTICAL, true);
    }

    public void initLinearLayout(int orientation, boolean divider) {
        // Only vertical lists get the swipe menu creator and menu click listener; a horizontal
        // list is laid out without them.
        if (VERTICAL == orientation) {
            mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
            mSwipeMenuRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(orientation);

        setUpWithDecoration(layoutManager, divider, null);
    }

    public void setUp(@NonNull RecyclerView.LayoutManager layoutManager, @Nullable RecyclerView.ItemDecoration itemDecoration) {
        // Always draws a divider: the given decoration, or the default one when it is null.
        setUpWithDecoration(layoutManager, true, itemDecoration);
    }

    public void setUpWithDecoration(@NonNull RecyclerView.LayoutManager layoutManager, boolean divider,
                                    @Nullable RecyclerView.ItemDecoration decoration) {
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        // Each call builds a new adapter over the same list and, when divider is true, adds one
        // more decoration, so repeated calls stack dividers.
        mAdapter = new BaseRecyclerAdapter<T>(mContext, mDataList) {
            @Override
            public void convert(CommonViewHolder holder, T item, int viewType, int position) {
                SwipeMenuListHelper.this.convert(holder, item, viewType, position);
            }

            @Override
            public int resolveViewType(T item, int position) {
                return SwipeMenuListHelper.this.resolveViewType(item, position);
            }
        };
        mSwipeMenuRecyclerView.setAdapter(mAdapter);

        if (divider) {
            RecyclerView.ItemDecoration itemDecoration =
                    decoration != null ? decoration : new com.yanzhenjie.recyclerview.widget.DefaultItemDecoration(
                            androidx.core.content.ContextCompat.getColor(mContext, R.color.list_item_light));
            mSwipeMenuRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    protected abstract void convert(CommonViewHolder holder, T item, int viewType, int
            position);

    protected abstract int resolveViewType(T item, int position);

    public void notifyDataSetChanged() {
        // Before setup there is no adapter, so these notify calls do nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void clear() {
        // The size is read before clearing, since it is 0 afterwards and the removal notice needs
        // the old count.
        int size = mDataList.size();
        mDataList.clear();
        mAdapter.notifyItemRangeRemoved(0, size);
    }

    private void deleteItem(int pos) {
        boolean b = true;
        // The delete listener is asked only when the delete menu is enabled; a false return keeps
        // the item, and with no listener the item is removed.
        if (mOnItemDelClickListener != null && mDelMenuAdded) {
            b = mOnItemDelClickListener.onItemDelete(pos);
        }
        if (b) {
            mDataList.remove(pos);
            mAdapter.notifyItemRemoved(pos);
            // Rows after pos shift up by one, so they are rebound from pos onward to give convert
            // their new positions; for example, deleting pos 2 of 5 leaves 4 items and rebinds
            // from 2 with count 4.
            mAdapter.notifyItemRangeChanged(pos, mAdapter.getItemCount());
        }
    }

    /**
     * 菜单创建器，在Item要创建菜单的时候调用。
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            // A position in mIndexFilter returns before any item is added, leaving that row with
            // an empty menu.
            if (mIndexFilter != null) {
                int len = mIndexFilter.length;
                for (int i = 0; i < len; ++i) {
                    if (position == mIndexFilter[i]) {
                        return;
                    }
                }
            }

            // Both buttons share one width, the dp80 dimension in pixels, and fill the row's
            // height.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.dp80);

            // Edit is added before delete, so when both are on, edit is menu index 0 and delete is
            // index 1; with only delete on, delete is index 0.
            if (mEditMenuAdded) {
                SwipeMenuItem editItem = new SwipeMenuItem(mContext)
                        .setBackground(android.R.color.darker_gray)
                        .setText(R.string.edit)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(editItem);
            }

            if (mDelMenuAdded) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                        .setBackground(R.color.holo_red_light)
                        .setText(R.string.delete)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * RecyclerView菜单项点击监听。
     */
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {

            // 先关闭菜单。
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition();

            // Only right-side menus are handled; the creator never adds left items.
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                // Index 0 calls the edit listener when one is set and the edit menu is on;
                // otherwise it deletes if the delete menu is on, which matches a menu holding
                // delete alone.
                if (menuPosition == 0) {
                    if (mOnItemEditClickListener != null && mEditMenuAdded) {
                        mOnItemEditClickListener.onEditClick(adapterPosition);
                    } else {
                        if (mDelMenuAdded) deleteItem(adapterPosition);
                    }
                } else if (menuPosition == 1) {
                    // Index 1 exists only when both buttons were added, and it is then the delete
                    // button.
                    deleteItem(adapterPosition); // 删除。
                }
            }
        }
    };

    protected SwipeMenuListHelper.OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(SwipeMenuListHelper.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    protected SwipeMenuListHelper.OnItemDelClickListener mOnItemDelClickListener = null;

    public void setOnItemDelClickListener(SwipeMenuListHelper.OnItemDelClickListener listener) {
        mOnItemDelClickListener = listener;
    }

    public interface OnItemDelClickListener {
        /**
         * Return false to keep the item; true lets deleteItem remove it and notify the adapter.
         */
        public boolean onItemDelete(int pos);
    }

    protected SwipeMenuListHelper.OnItemEditClickListener mOnItemEditClickListener = null;

    public interface OnItemEditClickListener {
        public void onEditClick(int pos);
    }
}
