package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.List;

/**
 * Stand-in for SmartTable's TableData (com.bin.david.form, not served): the table's name, its row
 * objects and its columns.
 */
public class TableData<T> {

    private final String tableName;
    private final List<T> t;
    private final List<Column> columns;

    public TableData(String tableName, List<T> t, List<Column> columns) {
        this.tableName = tableName;
        this.t = t;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getT() {
        return t;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
