package com.bin.david.form.listener;

import com.bin.david.form.data.column.ColumnInfo;

/**
 * Stand-in for SmartTable's OnColumnClickListener (com.bin.david.form, not served): a click on a
 * column title.
 */
public interface OnColumnClickListener {
    void onClick(ColumnInfo columnInfo);
}
