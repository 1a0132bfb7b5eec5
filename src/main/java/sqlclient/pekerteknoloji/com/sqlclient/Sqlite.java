/*
 * Opens the app's own SQLite database file. Callers connect, use the public dtb field directly and
 * disconnect when done.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Sqlite {
    public static final String VERITABANI = "sqlclient.db";
    private Context context;
    public SQLiteDatabase dtb;

    public Sqlite(Context context) {
        this.context = context;
    }

    public void connect() {
        dtb = context.openOrCreateDatabase(VERITABANI, Context.MODE_PRIVATE, null);
    }

    public void disconnect() {
        if (dtb != null)
            dtb.close();
    }
}
