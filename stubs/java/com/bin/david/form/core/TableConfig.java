package com.bin.david.form.core;

/**
 * Stand-in for SmartTable's TableConfig (com.bin.david.form, not served): which extra parts the
 * table draws. Called under its obfuscated setter names.
 */
public class TableConfig {

    boolean showXSequence = true;
    boolean showYSequence = true;
    boolean showTableTitle = true;

    /** Shows the column letters row above the column titles. */
    public TableConfig aM(boolean show) {
        showXSequence = show;
        return this;
    }

    /** Shows the row numbers column left of the table. */
    public TableConfig aK(boolean show) {
        showYSequence = show;
        return this;
    }

    /** Shows the table's name above it. */
    public TableConfig aL(boolean show) {
        showTableTitle = show;
        return this;
    }
}
