package com.bin.david.form.listener;

import com.bin.david.form.data.column.Column;

/**
 * Stand-in for SmartTable's OnColumnItemClickListener (com.bin.david.form, not served): a click on
 * one cell of a column.
 */
public interface OnColumnItemClickListener<T> {
    void onClick(Column<T> column, String value, T t, int position);
}
