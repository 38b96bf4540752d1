/*
 * Screen that lists the objective labels kept in ObjectiveKV, with a toolbar action to add one and
 * a swipe-out delete button on each row. Adding goes through an EditDialog that appends "X" to the
 * entered text and writes the longer list back to storage; when the dialog closes, the list and
 * adapter are rebuilt from storage. Deleting removes the row from the list behind the adapter and
 * writes that same list back, so the screen and storage stay in step.
 */
package com.lanreno.calibration;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.calibration.widget.EditDialog;
import com.lanreno.calibration.widget.adapter.BaseListAdapter;
import com.lanreno.calibration.widget.adapter.ItemViewHolder;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveXCustomizeActivity extends CalibrationBaseActivity {

    private SwipeRecyclerView mSwipeMenuRecyclerView = null;
    /**
     * This is the list handed to the adapter, so removals made here are what the RecyclerView
     * displays.
     */
    private List<String> mList = null;
    private BaseListAdapter<String> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_objective_x_customize;
    }

    @Override

    protected void initViews(View root) {

        setToolbarTitle(R.string.objective_x_list);

        mSwipeMenuRecyclerView = root.findViewById(R.id.recycler_view);
        mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mSwipeMenuRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);

        loadObjectives();

        DefaultItemDecoration divider = new DefaultItemDecoration(ContextCompat.getColor(this, R.color.list_item_light));
        mSwipeMenuRecyclerView.addItemDecoration(divider);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_add) {
            showAddDialog();
        }

        return true;
    }

    private void loadObjectives() {
        mList = ObjectiveKV.getObjectiveList();
        // Each call builds a new adapter over a freshly read list and replaces the old one.
        mAdapter = new BaseListAdapter<String>(this, mList) {

            @Override
            public int resolveViewType(String item, int position) {
                // Rows use the platform's single-text layout, which is why bindItem writes to
                // android.R.id.text1.
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void bindItem(ItemViewHolder holder, final String item, final int position, final int type) {
                holder.setText(android.R.id.text1, item).setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });
            }
        };

        mSwipeMenuRecyclerView.setAdapter(mAdapter);
    }

    private void showAddDialog() {

        EditDialog dialog = new EditDialog(this, new EditDialog.InputCallback() {
            @Override
            public boolean onConfirm(String value) {
                if (!TextUtils.isEmpty(value)) {
                    // Works on a copy of the stored list; entering "40" stores "40X" at the end.
                    // Duplicates are not checked.
                    List<String> strings = new ArrayList<>(ObjectiveKV.getObjectiveList());
                    strings.add(value + "X");
                    ObjectiveKV.setObjectiveList(strings);

                    return true;
                }
                // Empty input is refused, and nothing is stored.
                return false;
            }
        });

        // The reload runs whether or not a value was confirmed, so the view always shows the
        // stored list.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadObjectives(); // reload after dismiss
            }
        });

        dialog.show();
    }

    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // One red delete item, as wide as the dp80 resource and as tall as the row, is added
            // only to the right-side menu.
            int width = getResources().getDimensionPixelSize(R.dimen.dp80);
            SwipeMenuItem deleteItem = new SwipeMenuItem(ObjectiveXCustomizeActivity.this).setBackground(R.color.holo_red_light).setText(R.string.delete).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // The menu is closed first so the row is not left swiped open after the deletion.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getPosition();

            // -1 is the direction the library reports for the right-side menu, the only side given
            // an item.
            if (direction == -1) {
                deleteObjective(position);
            }
        }
    };

    private void deleteObjective(int position) {
        // delete the objective
        mList.remove(position);
        mAdapter.notifyItemRemoved(position);
        // Rebinding the rows from the removed position onward keeps the position values captured
        // in bindItem current.
        mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
        // Writes the in-memory list back so that storage matches what is displayed.
        ObjectiveKV.setObjectiveList(mList);
    }
}
