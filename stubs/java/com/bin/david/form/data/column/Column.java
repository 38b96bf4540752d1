package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.listener.OnColumnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartTable's Column (com.bin.david.form, not served): a titled column whose values
 * are read from the row objects' field of the given name. Called under its obfuscated names
 * (ty = the column's values, aO = fixed).
 */
public class Column<T> {

    private final String columnName;
    private final String fieldName;
    private final IDrawFormat<T> drawFormat;
    private final List<T> datas = new ArrayList<>();
    private OnColumnItemClickListener<T> onColumnItemClickListener;
    private boolean fixed;

    public Column(String columnName, String fieldName) {
        this(columnName, fieldName, null);
    }

    public Column(String columnName, String fieldName, IDrawFormat<T> drawFormat) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.drawFormat = drawFormat;
    }

    public String getColumnName() {
        return columnName;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public OnColumnItemClickListener<T> getOnColumnItemClickListener() {
        return onColumnItemClickListener;
    }

    public void setOnColumnItemClickListener(OnColumnItemClickListener<T> listener) {
        this.onColumnItemClickListener = listener;
    }

    /** The values of this column, one per row. */
    public List<T> ty() {
        return datas;
    }

    /** Keeps the column in place while the table scrolls sideways. */
    public void aO(boolean fixed) {
        // The flag is only stored and nothing in this class reads it, so the column is not held in
        // place; in SmartTable a fixed column stays still while the table scrolls sideways.
        this.fixed = fixed;
    }

    public String getDataString(int position) {
        T value = datas.get(position);
        return value == null ? "" : String.valueOf(value);
    }

    /** Reads this column's field from each row object. */
    @SuppressWarnings("unchecked")
    public void fillData(List<?> rows) {
        datas.clear();
        for (Object row : rows) {
            datas.add((T) readField(row));
        }
    }

    private Object readField(Object row) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
