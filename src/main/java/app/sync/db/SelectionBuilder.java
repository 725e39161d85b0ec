/*
 * Collects a WHERE clause and its arguments across where() calls, then applies them to one table
 * with query, update or delete. A table must be chosen first with setTable or
 * useFilesJoinElements; otherwise these calls throw IllegalStateException. With a join table set,
 * query writes raw SQL joining files to elements. Without one, it hands off to
 * SQLiteDatabase.query.
 */
package app.sync.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Helper for building selection clauses for {@link SQLiteDatabase}. Each
 * appended clause is combined using {@code AND}. This class is <em>not</em>
 * thread safe.
 */
public final class SelectionBuilder {
    /**
     * query replaces each requested column that has an entry here, changing the caller's array in
     * place.
     */
    private final HashMap projectionMap = new HashMap();
    private final StringBuilder selection = new StringBuilder();
    private final ArrayList selectionArgs = new ArrayList();
    private String table;
    private String joinCondition;
    private String joinTable;

    public final int delete(SQLiteDatabase db) {
        if (this.table == null) {
            throw new IllegalStateException("Table not specified");
        }
        // With no where() calls the selection is an empty string, so every row of the table is
        // deleted.
        return db.delete(this.table, this.selection.toString(), getSelectionArgs());
    }

    public final String[] getSelectionArgs() {
        return (String[]) this.selectionArgs.toArray(new String[this.selectionArgs.size()]);
    }

    public final Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        if (this.table == null) {
            throw new IllegalStateException("Table not specified");
        } else if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                // Lookups go by the exact column string. Columns without an entry pass through
                // unchanged.
                String target = (String) this.projectionMap.get(columns[i]);
                if (target != null) {
                    columns[i] = target;
                }
            }
        }
        if (this.joinTable != null) {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            if (columns != null) {
                boolean first = true;
                for (String column : columns) {
                    if (!first) {
                        query.append(", ");
                    }
                    first = false;
                    query.append(column);
                }
            } else {
                query.append("*");
            }
            query.append(" FROM ").append(this.table);
            query.append(" JOIN ").append(this.joinTable);
            // Both useFilesJoinElements and setJoinCondition are needed to build the join. The
            // condition compares server_filename with path_lowercase.
            query.append(this.joinCondition);
            query.append(" WHERE ").append(this.selection.toString());
            // TextUtils.isEmpty(null) is true, so none of the GROUP BY, HAVING or LIMIT branches
            // ever runs.
            if (!TextUtils.isEmpty(null)) {
                query.append(" GROUP BY null");
            }
            if (!TextUtils.isEmpty(null)) {
                query.append(" HAVING null");
            }
            if (!TextUtils.isEmpty(orderBy)) {
                query.append(" ORDER BY ").append(orderBy);
            }
            if (!TextUtils.isEmpty(null)) {
                query.append(" LIMIT null");
            }
            // Arguments bind to the ? placeholders in the order the where() calls added them.
            return db.rawQuery(query.toString(), getSelectionArgs());
        } else {
            return db.query(this.table, columns, this.selection.toString(), getSelectionArgs(), null, null, orderBy, null);
        }
    }

    public final void setJoinCondition() {
        this.joinCondition = " ON server_filename==path_lowercase";
    }

    public final void useFilesJoinElements() {
        this.table = "files";
        this.joinTable = "elements";
    }

    public final void setTable(String table) {
        this.table = table;
        // Clearing joinTable makes the next query a plain single-table query. joinCondition is
        // left as it was.
        this.joinTable = null;
    }

    public final int update(SQLiteDatabase db, ContentValues values) {
        if (this.table == null) {
            throw new IllegalStateException("Table not specified");
        }
        return db.update(this.table, values, this.selection.toString(), getSelectionArgs());
    }

    /**
     * Each clause is wrapped in parentheses so an OR inside stays grouped. For example,
     * where("a=?", "1") then where("b=? OR c=?", "2", "3") gives "(a=?) AND (b=? OR c=?)" with
     * args [1, 2, 3]. An empty clause with arguments throws; an empty clause without arguments is
     * ignored.
     */
    public final void where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments=");
            }
            return;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
    }

    @Override
    public final String toString() {
        return "SelectionBuilder[table=" + this.table + ", joinTable=" + this.joinTable + ", selection=" + this.selection.toString() + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }
}
