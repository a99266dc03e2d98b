package com.galtenor.kxqp.ui.provider;

import android.database.MatrixCursor;

import java.util.Map;

/**
 * Cursor of the app list provider: rows are added as maps from column name to value, and a
 * column the map lacks is left null.
 */
public class AppListCursor extends MatrixCursor {

    private final String[] columnNames;

    public AppListCursor(String[] columnNames) {
        super(columnNames);
        this.columnNames = columnNames;
    }

    /** Adds one row, taking each column's value from {@code row} by the column's name. */
    public void addRow(Map<String, ?> row) {
        Object[] values = new Object[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            values[i] = row.get(columnNames[i]);
        }
        addRow(values);
    }
}
