/*
 * Shows stored calibrations in a SmartTable with a checkbox column, so the user can pick one as
 * the current calibration or delete several. Rows come from CalibrationDao, and onResume reloads
 * them into mDataList and rebuilds the table each time the activity is shown. Each row's selection
 * is the CaliBeen's own selected flag: clicks on the first column toggle it, and getSelectedItems
 * reads it for both the confirm and delete buttons. Confirming writes the chosen name and
 * objective to CalibrationKV and ObjectiveKV and closes the activity.
 */
package com.lanreno.calibration;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.draw.ImageResDrawFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.listener.OnColumnItemClickListener;
import com.bin.david.form.utils.DensityUtils;
import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.storage.CalibrationKV;
import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 标定值列表
 */
public class CalibrationListActivity extends CalibrationBaseActivity {
    private SmartTable mSmartTable = null;
    private TextView mTv = null;
    private List<CaliBeen> mDataList = null;
    private CalibrationDao mCalibrationDb = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calibration_list;
    }

    @Override
    protected void initViews(View view) {
        setToolbarTitle(R.string.use_calibration_list);

        mTv = (TextView) view.findViewById(R.id.signName);
        mSmartTable = (SmartTable) view.findViewById(R.id.table);
        mSmartTable.getConfig().aM(false);
        mSmartTable.getConfig().aK(false);
        mSmartTable.getConfig().aL(false);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });

        view.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The table call runs only when deleteSelected reports at least one row actually
                // deleted.
                if (deleteSelected()) {
                    mSmartTable.sm();
                }
            }
        });

        mSmartTable.setOnColumnClickListener(new OnColumnClickListener(){
            @Override
            public void onClick(ColumnInfo columnInfo) {

            }


        });

        // The header shows the current calibration name, formatted through the sign_name_format
        // string.
        String s = String.format(getString(R.string.sign_name_format), CalibrationKV.getCalibrationName());
        mTv.setText(s);

        // The DAO opened here is closed in onDestroy; onResume can use it because initViews runs
        // during onCreate, before onResume.
        mCalibrationDb = new CalibrationDao(this);
        //设置屏幕宽度出现的对话框
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window takes 70% of the screen width, for example 756 px on a 1080 px wide screen,
        // and its height wraps the content.
        lp.width = (int)(0.7f * screenWidth);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new list replaces the old one on every resume, so the table shows the database
        // contents as they are at that moment.
        mDataList = new ArrayList<>();
        mDataList.addAll(mCalibrationDb.getAll());
        loadTableData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCalibrationDb.close();
    }
    @SuppressWarnings("rawtypes")
    private void loadTableData() {

        String[] columnNames = this.getResources().getStringArray(R.array.table_calibration_column_names);
        // Property names pair with column titles by index, so the string array must list the
        // columns in this order and have at most eight entries.
        String[] columnPropertyNames = new String[] { "isSelected", "name", "pixX", "pixY", "object", "width", "height", "isCalibration" };

        List<Column> columnInfoList = new ArrayList<>();
        for (int i = 0; i < columnNames.length; i++) {
            Column columnInfo = null;
            // Column 0 draws an 18 dp square icon that is checked or unchecked according to the
            // row's Boolean isSelected property.
            if (i == 0) {
                final int size = DensityUtils.dp2px(this, 18f);
                columnInfo = new Column<Boolean>(columnNames[i], columnPropertyNames[i],
                        new ImageResDrawFormat(size, size) {

                    @Override
                    protected int getResourceID(Object value, String tableValue,
                                             int position) {
                        return checkIcon((Boolean) value, tableValue, position);
                    }

                    @Override
                    protected Context getContext() {
                        return CalibrationListActivity.this;
                    }

                    protected int checkIcon(Boolean checked, String value, int position) {
                        if (checked) {
                            return R.mipmap.ic_select_check;
                        } else {
                            return R.mipmap.ic_unselect_check;
                        }
                    }
                });
                columnInfo.setOnColumnItemClickListener(new OnColumnItemClickListener<Boolean>() {
                    @Override
                    public void onClick(Column<Boolean> column, String value,
                                                Boolean aBoolean, int position) {
                        // The toggled value is written at this position through the column and
                        // also into the matching CaliBeen, so the drawn icon and getSelectedItems
                        // agree; position indexes mDataList directly.
                        column.ty().set(position, !aBoolean);
                        mSmartTable.invalidate();
                        CaliBeen item = mDataList.get(position);
                        item.setSelected(!aBoolean);
                    }
                });
            }

            if (columnInfo == null) {
                columnInfo = new Column<String>(columnNames[i], columnPropertyNames[i]);
            }

            if (i == 1) {
                columnInfo.aO(true);
            }

            columnInfoList.add(columnInfo);
        }

        TableData<CaliBeen> tableData = new TableData<CaliBeen>(getString(R.string.use_calibration_list), mDataList, columnInfoList);

        mSmartTable.setTableData(tableData);
    }

    /**
     * Deletes the selected calibrations from the database and returns whether any were deleted;
     * names are compared ignoring case. Deleting the current calibration also resets the stored
     * objective and calibration name. Example: with A, then the default, then B selected, A is
     * deleted and the toast shows. Only A is removed from mDataList, the method returns true, and
     * B stays in the database.
     */
    private boolean deleteSelected() {
        List<CaliBeen> list = getSelectedItems();
        if (list.isEmpty()) {
            return false;
        }
        String defName = CalibrationKV.getDefaultCalibrationName();
        String currentName = CalibrationKV.getCalibrationName();

        int deleted = 0;
        for (CaliBeen item : list) {
            // The default calibration cannot be deleted. Checking stops at the first one found, so
            // items before it in the list are already deleted and are removed from mDataList.
            if (defName.equalsIgnoreCase(item.getName())) {
                Toast.makeText(this, R.string.default_config_not_deleted, Toast.LENGTH_SHORT).show();
                mDataList.removeAll(list.subList(0, deleted));
                return deleted > 0;
            }
            mCalibrationDb.delete(item);
            deleted++;
            if (currentName.equalsIgnoreCase(item.getName())) {
                ObjectiveKV.resetObjective();
                CalibrationKV.resetCalibrationName();
            }
        }

        // Every selected row was deleted on this path, so the whole selection is removed from the
        // displayed data.
        mDataList.removeAll(list);
        return true;
    }

    private List<CaliBeen> getSelectedItems() {
        List<CaliBeen> list = new ArrayList<CaliBeen>();
        for (CaliBeen item : mDataList) {
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Exactly one row must be selected; with zero or several, a toast is shown and the activity
     * stays open.
     */
    private void confirmSelection() {

        List<CaliBeen> items = getSelectedItems();

        if (items.isEmpty()) {
            ActivityNavigator.showToast(this, R.string.select_a_calibration);
            return;
        }

        if (items.size() != 1) {
            ActivityNavigator.showToast(this, R.string.select_only_one_calibration);
            return;
        }

        CaliBeen item = items.get(0);
        CalibrationKV.setCalibrationName(item.getName());
        ObjectiveKV.setObjective(item.getObject());
        finish();
    }
}
