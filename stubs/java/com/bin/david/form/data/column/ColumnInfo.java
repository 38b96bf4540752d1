package com.bin.david.form.data.column;

/**
 * Stand-in for SmartTable's ColumnInfo (com.bin.david.form, not served): the column whose title
 * was clicked.
 */
public class ColumnInfo {

    public final Column column;

    public ColumnInfo(Column column) {
        this.column = column;
    }
}
