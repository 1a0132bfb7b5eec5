/*
 * Runs one statement that returns no rows on the app's SQLite database, on a connection of its
 * own.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.content.Context;

public class SqliteData {
    public static void execSQL(Context context, String sql) {
        Sqlite sqlite = new Sqlite(context);
        sqlite.connect();
        try {
            sqlite.dtb.execSQL(sql);
        } finally {
            sqlite.disconnect();
        }
    }
}
