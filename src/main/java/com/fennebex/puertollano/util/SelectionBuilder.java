package com.fennebex.puertollano.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Builds the table, selection and arguments of one query or delete. The table may be a single
 * table or a JOIN clause; it is used as given. Each where() call is ANDed to the previous ones and
 * its arguments are kept in call order.
 */
public class SelectionBuilder {

    private String mTable = null;
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * A null or empty selection adds nothing, its arguments included.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Parentheses keep an OR inside its own clause: "a OR b" followed by "c" gives "(a OR b)
        // AND (c)".
        mSelection.append("(").append(selection).append(")");
        // Arguments bind to the "?" marks in the order they were added. A clause must carry
        // exactly as many arguments as it has marks, or every later clause binds wrongly.
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                mSelectionArgs.add(arg);
            }
        }
        return this;
    }

    private String getSelection() {
        // null means no WHERE clause, so query and delete then cover every row of the table.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // Never null: with no arguments this is an empty array.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
