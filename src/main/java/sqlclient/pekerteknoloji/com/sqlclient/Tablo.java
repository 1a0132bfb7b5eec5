/*
 * Checks for and creates tables in the app's SQLite database.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class Tablo {
    public boolean tabloVarmi(Context context, String tablo) {
        Sqlite sqlite = new Sqlite(context);
        sqlite.connect();
        Cursor c = sqlite.dtb.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tablo});
        boolean varmi = c.getCount() > 0;
        c.close();
        sqlite.disconnect();
        return varmi;
    }

    /**
     * Creates the table from the given columns; when silinsin is true an existing table of that
     * name is dropped first.
     */
    public void tabloOlustur(Context context, String tablo, ArrayList<TabloAlan> alanlar, boolean silinsin) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + tablo + " (");
        for (int i = 0; i < alanlar.size(); i++) {
            sql.append(i > 0 ? "," : "").append(alanlar.get(i).tanim());
        }
        if (silinsin)
            SqliteData.execSQL(context, "DROP TABLE IF EXISTS " + tablo);
        SqliteData.execSQL(context, sql.append(")").toString());
    }
}
