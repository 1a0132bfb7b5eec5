/*
 * Runs MainActivity and Server under Robolectric against the SQLite table SERVER and a TdsServer
 * from DatalayerTest.sunucu. canli holds the values of an entry that reaches that server, olu
 * those of one on a port where nothing listens. Entries are written straight into SQLite and the
 * activity started again to list them; a list click opens the dialog of an entry, whose choices 0,
 * 1 and 2 test, edit and delete it.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import sqlserver.TdsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    TdsServer server;
    /**
     * Values for IP, PORT, USERNAME, PASS and DATABASE, in the column order baslat inserts,
     * without AD.
     */
    String canli;
    String olu;

    @Before
    public void basla() throws Exception {
        server = DatalayerTest.sunucu();
        canli = "'127.0.0.1','" + server.getPort() + "','sa','gizli','STOK'";
        // The try closes the socket at once, so the port was free a moment ago and nothing listens
        // on it: connecting there is refused.
        try (ServerSocket bos = new ServerSocket(0)) {
            olu = "'127.0.0.1','" + bos.getLocalPort() + "','sa','gizli','STOK'";
        }
    }

    @After
    public void bitir() throws Exception {
        server.close();
    }

    /** Starts the app; with entries, saves them and starts it again. */
    MainActivity baslat(String... kayitlar) {
        // The first start must create the SERVER table, since the inserts below write into it; the
        // second start reads the entries just saved.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String k : kayitlar)
            SqliteData.execSQL(a, "INSERT INTO SERVER(AD,IP,PORT,USERNAME,PASS,DATABASE) VALUES(" + k + ")");
        // Without entries the first activity is returned as is.
        return kayitlar.length == 0 ? a : Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView liste(MainActivity a) {
        // Runs queued work on the main looper so the list shows what the activity loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.lstSqlList);
    }

    static String metin(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps an entry and picks a choice of its dialog. */
    static void sec(MainActivity a, int satir, int secim) {
        ListView l = liste(a);
        // Clicks the row's view as shown; the dialog it opens is then the latest one Robolectric
        // has seen.
        l.performItemClick(l.getChildAt(satir), satir, l.getAdapter().getItemId(satir));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView secenekler = d.getListView();
        // Passes a view built by the adapter for the choice, then idles so the choice's work has
        // run when sec returns.
        secenekler.performItemClick(secenekler.getAdapter().getView(secim, null, secenekler), secim, secim);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the Server form from an entry's values and saves it. */
    static Server kaydet(Intent intent, String ad, String kayit) {
        Server s = Robolectric.buildActivity(Server.class, intent).setup().get();
        // Quotes are dropped and the text split on commas, so values must hold no comma; v[0] to
        // v[4] fill the five fields in alanlar order, matching canli and olu.
        String[] v = kayit.replace("'", "").split(",");
        int[] alanlar = {R.id.server, R.id.port, R.id.username, R.id.sifre, R.id.database};
        ((EditText) s.findViewById(R.id.serverName)).setText(ad);
        for (int i = 0; i < alanlar.length; i++)
            ((EditText) s.findViewById(alanlar[i])).setText(v[i]);
        s.findViewById(R.id.saveBtn).performClick();
        return s;
    }

    /**
     * Counts SERVER rows directly in SQLite, apart from what the list shows.
     */
    int kayitSayisi(MainActivity a) {
        Sqlite sqlite = new Sqlite(a);
        sqlite.connect();
        Cursor c = sqlite.dtb.rawQuery("SELECT * FROM SERVER", null);
        int n = c.getCount();
        c.close();
        sqlite.disconnect();
        return n;
    }

    @Test
    public void startCreatesTableAndListsEntries() {
        assertEquals(0, liste(baslat()).getAdapter().getCount());
        ListView l = liste(baslat("'Merkez','10.0.0.5','1433','sa','x','STOK'"));
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("Merkez", metin(l.getChildAt(0), R.id.ad));
        // A row's second line is expected as IP:PORT.
        assertEquals("10.0.0.5:1433", metin(l.getChildAt(0), R.id.server));
    }

    @Test
    public void searchFiltersByNameOrAddress() {
        MainActivity a = baslat("'Merkez','10.0.0.5','1433','sa','x','STOK'", "'Depo','192.168.1.20','1433','sa','x','STOK'");
        EditText arama = a.findViewById(R.id.aramaTxt);
        // "epo" matches Depo by name, "10.0" Merkez by address, and a lone space is expected to
        // show both entries.
        arama.setText("epo");
        assertEquals("Depo", metin(liste(a).getChildAt(0), R.id.ad));
        assertEquals(1, liste(a).getAdapter().getCount());
        arama.setText("10.0");
        assertEquals("Merkez", metin(liste(a).getChildAt(0), R.id.ad));
        assertEquals(1, liste(a).getAdapter().getCount());
        arama.setText(" ");
        assertEquals(2, liste(a).getAdapter().getCount());
    }

    @Test
    public void addSavesOnlyAfterASuccessfulTest() {
        MainActivity a = baslat();
        a.findViewById(R.id.fab).performClick();
        // The add button must start Server for a result.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Server.class.getName(), intent.getComponent().getClassName());

        // A failed connection test must show the failure toast, keep the form open and save
        // nothing.
        Server s = kaydet(intent, "Yok", olu);
        assertEquals("Bağlantı başarısız", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals(0, kayitSayisi(a));

        // With working values the form saves, shows the success toast and finishes.
        s = kaydet(intent, "Merkez", canli);
        assertEquals("Bağlantı başarılı", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        // Hands back result code 0, Android's RESULT_CANCELED, with no data; the list is still
        // expected to reload with the new entry.
        shadowOf(a).receiveResult(intent, 0, null);
        ListView l = liste(a);
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("127.0.0.1:" + server.getPort(), metin(l.getChildAt(0), R.id.server));
    }

    @Test
    public void editFillsTheFormAndUpdatesTheEntry() {
        MainActivity a = baslat("'Merkez'," + canli);
        // Choice 1 of the first row opens Server for a result; the form built from that intent
        // must show the entry's name, port and password.
        sec(a, 0, 1);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        Server s = Robolectric.buildActivity(Server.class, intent).setup().get();
        assertEquals("Merkez", metin(s.getWindow().getDecorView(), R.id.serverName));
        assertEquals(String.valueOf(server.getPort()), metin(s.getWindow().getDecorView(), R.id.port));
        assertEquals("gizli", metin(s.getWindow().getDecorView(), R.id.sifre));

        // Saving under a new name must change the entry, not add one: one row, now named Şube.
        assertTrue(kaydet(intent, "Şube", canli).isFinishing());
        shadowOf(a).receiveResult(intent, 0, null);
        assertEquals(1, liste(a).getAdapter().getCount());
        assertEquals("Şube", metin(liste(a).getChildAt(0), R.id.ad));
    }

    @Test
    public void deleteRemovesTheEntry() {
        MainActivity a = baslat("'Merkez','10.0.0.5','1433','sa','x','STOK'", "'Depo','10.0.0.6','1433','sa','x','STOK'");
        // Choice 2 must delete the first entry at once, with no further confirmation, leaving
        // Depo.
        sec(a, 0, 2);
        assertEquals(1, kayitSayisi(a));
        assertEquals("Depo", metin(liste(a).getChildAt(0), R.id.ad));
    }

    @Test
    public void testConnectionShowsTheResult() {
        MainActivity a = baslat("'Merkez'," + canli, "'Yok'," + olu);
        // Choice 0 tests the entry and reports in a Snackbar: success for canli, failure for olu.
        sec(a, 0, 0);
        assertEquals("Bağlantı başarılı", metin(a.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        sec(a, 1, 0);
        assertEquals("Bağlantı başarısız", metin(a.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }

    @Test
    public void optionsMenuInflates() {
        MainActivity a = baslat();
        // A bare MenuBuilder serves as the menu; inflating into it must succeed.
        assertTrue(a.onCreateOptionsMenu(new MenuBuilder(a)));
    }
}
