/*
 * Runs a raw SQL query and returns each result row as a HashMap from column name to the column's
 * value read as a string. SQL NULL values are kept as null.
 */
package app.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads rows of the ops table (or any SELECT) as maps of column name to text.
 */
public final class OperationQuery
{
    public final ArrayList query(SQLiteDatabase db, String sql, String[] args) {
        ArrayList rows = new ArrayList();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                HashMap row = new HashMap(names.length);
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], cursor.isNull(i) ? null : cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // The cursor is closed even when reading a row throws, so the query never leaves it
            // open.
            cursor.close();
        }
        return rows;
    }
}
