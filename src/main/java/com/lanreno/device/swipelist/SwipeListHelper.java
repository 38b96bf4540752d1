/*
 * Wires a SwipeRecyclerView to a list with optional right-side Edit and Delete swipe buttons,
 * leaving row binding and view types to subclasses. The caller enables menus and sets the index
 * filter, then calls list or initLayout, which installs the menu creator and click handler and
 * builds the adapter through setupRecyclerView. The menu creator reads the flags each time a row's
 * menu is built. The click handler maps a button index back to edit or delete, and removeItem
 * edits the shared data list and notifies the adapter.
 */
package com.lanreno.device.swipelist;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanreno.device.R;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.List;

public abstract class SwipeListHelper<T> {
    protected Context mContext = null;

    private SwipeRecyclerView mSwipeMenuRecyclerView = null;
    private List<T> mDataList = null;
    private ItemListAdapter<T> mAdapter;
    private boolean mDelMenuAdded = false;
    private boolean mEditMenuAdded = false;
    /**
     * Adapter positions that get no swipe menu; null means every row gets one.
     */
    private int mIndexFilter[] = null;

    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenuViewGroup, SwipeMenu rightMenuViewGroup, int position) {
            if(mIndexFilter != null) {
                for (int index : mIndexFilter) {
                    if(position == index)
                        return;
                }
            }
            // Both buttons share one width taken from the dp80 dimension resource.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.dp80);

            // Edit is added before Delete, so when both are enabled Edit has menu index 0 and
            // Delete index 1; the click handler depends on this order.
            if(mEditMenuAdded) {
                // A height of -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
                SwipeMenuItem editItem = new SwipeMenuItem(mContext)
                        .setBackground(android.R.color.darker_gray)
                        .setText(R.string.edit)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(-1);
                rightMenuViewGroup.addMenuItem(editItem);
            }
            if(mDelMenuAdded) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                        .setBackground(R.color.holo_red_light)
                        .setText(R.string.delete)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(-1);
                rightMenuViewGroup.addMenuItem(deleteItem);
            }
        }
    };

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public SwipeListHelper(Context context, SwipeRecyclerView recyclerView, List<T> itemList) {
        mContext = context;
        mDataList = itemList;
        mSwipeMenuRecyclerView = recyclerView;
    }

    public void enableDelMenu() {
        mDelMenuAdded = true;
    }

    public void enableEditMenu() {
        mEditMenuAdded = true;
    }

    public void setIndexFilter(int[] indexList) {
        mIndexFilter = indexList;
    }

    /**
     * Vertical with the default divider, so swipe menus are active.
     */
    public void list() {
        initLayout(VERTICAL, true);
    }

    public void initLayout(int orientation, boolean needItemDecoration) {
        // Only vertical lists get the menu creator and click handler; in a horizontal list the
        // menu flags and index filter have no effect.
        if (orientation == VERTICAL) {
            mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
            mSwipeMenuRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        }

        // Default layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // HORIZONTAL and VERTICAL are 0 and 1, the same values LinearLayoutManager.setOrientation
        // takes.
        linearLayoutManager.setOrientation(orientation);

        setupRecyclerView(linearLayoutManager, needItemDecoration, null);
    }

    /**
     * Must run before removeItem can be reached, since mAdapter is created here; the notify
     * wrappers skip silently while it is still null.
     */
    public void setupRecyclerView(RecyclerView.LayoutManager layoutManager, boolean needDivider,
                                  RecyclerView.ItemDecoration itemDecoration) {
        // Layout manager
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);

        // Adapter
        mAdapter = new ItemListAdapter<T>(mContext, mDataList) {
            @Override
            public void convert(ItemViewHolder holder, T value, int type, int position) {
                SwipeListHelper.this.convert(holder, value, type, position);
            }

            @Override
            public int getViewType(T value, int position) {
                return SwipeListHelper.this.getViewType(value, position);
            }
        };
        mSwipeMenuRecyclerView.setAdapter(mAdapter);

        if(needDivider) {

            RecyclerView.ItemDecoration divider;
            // With no decoration supplied, a DefaultItemDecoration in the list_item_light color is
            // used; when needDivider is false, itemDecoration is ignored.
            if(itemDecoration == null) {
                divider = new DefaultItemDecoration(ContextCompat.getColor(mContext, R.color.list_item_light));
            }
            else
                divider = itemDecoration;
            // Divider
            mSwipeMenuRecyclerView.addItemDecoration(divider);
        }
    }

    public void notifyDataSetChanged() {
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

    private void removeItem(int position) {
        boolean shouldRemove = true;
        // The delete listener is asked only when the delete menu is enabled, and returning false
        // keeps the item; with no listener the item is removed.
        if (mOnItemDelClickListener != null && mDelMenuAdded) {
            shouldRemove = mOnItemDelClickListener.onDeleteClick(position);
        }

        if(shouldRemove) {
            // Item is removed from list
            mDataList.remove(position);
            mAdapter.notifyItemRemoved(position);
            // Rebinds rows from the removed position onward, so rows that shifted up by one
            // receive their new positions in convert.
            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
        }
    }

    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge meenuBridge, int position) {
            meenuBridge.closeMenu(); // (Close a menu, both left and right can close)
            int direction = meenuBridge.getDirection();
            int menuPosition = meenuBridge.getPosition(); // Index of the clicked button within the menu
            // Only the right menu is ever filled by the creator. With both buttons, index 0 calls
            // the edit listener and index 1 removes the row; with Delete alone, index 0 removes it
            // and index 1 never occurs.
            if (direction == -1) { // Right menu
                if(menuPosition == 0) { // Edit button, or delete button when there is no edit button
                    if (mEditMenuAdded) {
                        // With no edit listener set, an Edit tap only closes the menu.
                        if (mOnItemEditClickListener != null) mOnItemEditClickListener.onEditClick(position);
                    }
                    else if(mDelMenuAdded) {
                        removeItem(position);
                    }
                } else if(menuPosition == 1) { // Delete button
                    removeItem(position);
                }

            }
        }
    };

    protected OnItemClickListener mOnItemClickListener = null;
    protected OnItemDelClickListener mOnItemDelClickListener = null;
    protected OnItemEditClickListener mOnItemEditClickListener = null;

    public interface OnItemClickListener {
        /**
         * Item click event
         */
        void onItemClick(int position);
    }

    public interface OnItemDelClickListener {
        /**
         * Return true to let the helper remove the item from the list, or false to keep it.
         */
        boolean onDeleteClick(int position);
    }

    public interface OnItemEditClickListener {
        void onEditClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemDelClickListener(OnItemDelClickListener listener) {
        mOnItemDelClickListener = listener;
    }

    public void setOnItemEditClickListener(OnItemEditClickListener listener) {
        mOnItemEditClickListener = listener;
    }

    /**
     * convert is called for each bind with the row's holder, element, view type and position;
     * getViewType's result is inflated as a layout resource.
     */
    protected abstract void convert(ItemViewHolder holder, T value, int type, int position);
    protected abstract int getViewType(T value, int position);
}
