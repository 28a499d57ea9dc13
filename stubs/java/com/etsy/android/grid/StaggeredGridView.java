/*
 * Lays the adapter's items out row by row, left to right, through a Rows adapter that gives the
 * underlying ListView one LinearLayout per row; the Etsy widget instead keeps each item at its own
 * height and stacks it into the currently shortest column.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Space;

import com.torvenia.mobiletv.R;

/**
 * Stand-in for the Etsy StaggeredGridView widget (not served): a list that shows the adapter's items
 * side by side in columns (attribute column_count, 2 by default), each row as tall as its tallest
 * item, below its header views.
 */
public class StaggeredGridView extends ListView {
    private final int columns;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
        columns = Math.max(1, a.getInt(R.styleable.StaggeredGridView_column_count, 2));
        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new Rows(adapter));
    }

    /** The items in rows of {@code columns} cells; empty cells at the end are blank. */
    private final class Rows extends BaseAdapter {
        final ListAdapter items;

        Rows(ListAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return (items.getCount() + columns - 1) / columns;
        }

        @Override
        public Object getItem(int row) {
            return null;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout line = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
            for (int i = 0; i < columns; i++) {
                int position = row * columns + i;
                View old = line.getChildAt(i);
                View reuse = old instanceof Space || items.getViewTypeCount() > 1 ? null : old;
                View cell = position < items.getCount() ? items.getView(position, reuse, line) : new Space(getContext());
                if (cell != old) {
                    if (old != null) line.removeViewAt(i);
                    line.addView(cell, i, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
            return line;
        }
    }
}
