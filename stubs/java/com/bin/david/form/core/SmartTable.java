/*
 * sm() measures each column to its widest title or cell. The whole table is then drawn at that
 * natural size, with no scrolling or zooming, unlike the SmartTable library, which scrolls and
 * zooms large tables inside the view.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;
import com.bin.david.form.listener.OnColumnItemClickListener;

import java.util.List;

/**
 * Stand-in for SmartTable (com.bin.david.form, not served): draws a TableData as a grid (optional
 * name, column letters and row numbers, then the column titles and one line per row object), and
 * hands clicks on a title or a cell to the listeners. sm() is its obfuscated notifyDataChanged.
 */
public class SmartTable<T> extends View {

    private final TableConfig config = new TableConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int padding;
    private final int rowHeight;
    private TableData<T> tableData;
    private OnColumnClickListener onColumnClickListener;
    private int[] columnWidths = new int[0];
    private int sequenceWidth;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        padding = (int) (8 * density);
        rowHeight = (int) (32 * density);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setOnColumnClickListener(OnColumnClickListener listener) {
        this.onColumnClickListener = listener;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        sm();
    }

    /** Reads the rows again and redraws. */
    public void sm() {
        if (tableData == null) {
            return;
        }
        List<Column> columns = tableData.getColumns();
        columnWidths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            column.fillData(tableData.getT());
            int width = (int) paint.measureText(column.getColumnName());
            for (int row = 0; row < column.ty().size(); row++) {
                IDrawFormat format = column.getDrawFormat();
                String text = column.getDataString(row);
                int w = format != null ? format.measureWidth(column.ty().get(row), text, paint)
                        : (int) paint.measureText(text);
                width = Math.max(width, w);
            }
            columnWidths[i] = width + 2 * padding;
        }
        sequenceWidth = config.showYSequence
                ? (int) paint.measureText(String.valueOf(tableData.getT().size())) + 2 * padding : 0;
        requestLayout();
        invalidate();
    }

    private int headerLines() {
        return (config.showTableTitle ? 1 : 0) + (config.showXSequence ? 1 : 0) + 1;
    }

    private int rowCount() {
        return tableData == null ? 0 : tableData.getT().size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = sequenceWidth;
        for (int w : columnWidths) {
            width += w;
        }
        int height = tableData == null ? 0 : (headerLines() + rowCount()) * rowHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tableData == null) {
            return;
        }
        List<Column> columns = tableData.getColumns();
        int y = 0;
        if (config.showTableTitle) {
            drawText(canvas, tableData.getTableName(), new Rect(0, y, getWidth(), y + rowHeight));
            y += rowHeight;
        }
        int x = sequenceWidth;
        if (config.showXSequence) {
            for (int i = 0; i < columns.size(); i++) {
                drawText(canvas, String.valueOf((char) ('A' + i)), new Rect(x, y, x + columnWidths[i], y + rowHeight));
                x += columnWidths[i];
            }
            y += rowHeight;
        }
        x = sequenceWidth;
        for (int i = 0; i < columns.size(); i++) {
            drawText(canvas, columns.get(i).getColumnName(), new Rect(x, y, x + columnWidths[i], y + rowHeight));
            x += columnWidths[i];
        }
        y += rowHeight;
        for (int row = 0; row < rowCount(); row++) {
            canvas.drawLine(0, y, getWidth(), y, linePaint);
            if (config.showYSequence) {
                drawText(canvas, String.valueOf(row + 1), new Rect(0, y, sequenceWidth, y + rowHeight));
            }
            x = sequenceWidth;
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.get(i);
                Rect rect = new Rect(x, y, x + columnWidths[i], y + rowHeight);
                IDrawFormat format = column.getDrawFormat();
                if (format != null) {
                    format.draw(canvas, rect, column.ty().get(row), column.getDataString(row), row, paint);
                } else {
                    drawText(canvas, column.getDataString(row), rect);
                }
                x += columnWidths[i];
            }
            y += rowHeight;
        }
    }

    private void drawText(Canvas canvas, String text, Rect rect) {
        canvas.drawText(text, rect.left + padding, rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        if (tableData == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = -1;
        int x = sequenceWidth;
        for (int i = 0; i < columnWidths.length; i++) {
            if (event.getX() >= x && event.getX() < x + columnWidths[i]) {
                col = i;
            }
            x += columnWidths[i];
        }
        int line = (int) (event.getY() / rowHeight) - headerLines() + 1;
        if (col < 0 || line < 0 || line > rowCount()) {
            return true;
        }
        Column column = tableData.getColumns().get(col);
        if (line == 0) {
            if (onColumnClickListener != null) {
                onColumnClickListener.onClick(new ColumnInfo(column));
            }
        } else {
            OnColumnItemClickListener listener = column.getOnColumnItemClickListener();
            if (listener != null) {
                listener.onClick(column, column.getDataString(line - 1), column.ty().get(line - 1), line - 1);
            }
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
