/*
 * Drives Datalayer over jTDS against a TdsServer on the loopback port, whose SQL lands in an
 * in-memory H2 database named afresh for every test, so no rows carry over between tests. sunucu
 * builds that schema and writes the address and login into the static Sabitler fields, which
 * Datalayer reads for its connection; @Before and @After start and close one server per test.
 * Checks read H2 straight through the server's own connection with tek, not through Datalayer, and
 * baglantilarKapandi confirms that Datalayer let go of every connection it opened.
 * MainActivityTest reuses sunucu.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sqlserver.TdsServer;

@RunWith(RobolectricTestRunner.class)
public class DatalayerTest {
    /**
     * Replaced by basla before each test and closed by bitir after it.
     */
    TdsServer server;
    Context context = RuntimeEnvironment.getApplication();

    /** Starts the stand-in with the tables that Datalayer's calls expect, and points Sabitler at it. */
    static TdsServer sunucu() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort; the nanoTime suffix
        // gives each call its own in-memory database, which lives as long as the server's own H2
        // connection stays open.
        TdsServer s = new TdsServer(0, "sa", "gizli", "STOK", "mem:stok" + System.nanoTime());
        // AD is NVARCHAR(10), which the save test relies on when it expects a longer name cut to
        // 10 characters; STOK_DETAY.STOK references STOK(ID), so a detail row pointing at a
        // missing stock fails; the SEQUENS_VER alias makes that procedure name resolve to
        // sequensVer below.
        s.h2().createStatement().execute("CREATE SEQUENCE SATIR_NO;"
                + "CREATE TABLE STOK(ID BIGINT PRIMARY KEY, AD NVARCHAR(10), FIYAT DECIMAL(18,2), AKTIF BIT, TARIH DATETIME);"
                + "CREATE TABLE STOK_DETAY(ID BIGINT PRIMARY KEY, STOK BIGINT REFERENCES STOK(ID), ACIKLAMA NVARCHAR(50));"
                + "CREATE TABLE SEQUNCES_DEGISIKLIK(SEQUNCES BIGINT, ISLEM INT, KULLANICI BIGINT, KOD_PC BIGINT, TABLO NVARCHAR(50));"
                + "CREATE TABLE RESIM(IDX BIGINT, ID BIGINT, RESIM VARBINARY(100000), SIRA INT, TARIH DATETIME);"
                + "CREATE ALIAS SEQUENS_VER FOR '" + DatalayerTest.class.getName() + ".sequensVer'");
        // These statics outlive a test: connectsAndRefusesAWrongPassword changes PASSWORD and
        // DBNAME, and only the next call of sunucu puts them back.
        Sabitler.SERVER = "127.0.0.1";
        Sabitler.PORT = String.valueOf(s.getPort());
        Sabitler.DBNAME = "STOK";
        Sabitler.USERNAME = "sa";
        Sabitler.PASSWORD = "gizli";
        return s;
    }

    /** The server's SEQUENS_VER procedure: the next id for a table. */
    public static ResultSet sequensVer(Connection c, String tablo, String kodPc) throws SQLException {
        return c.createStatement().executeQuery("SELECT NEXT VALUE FOR SATIR_NO AS ID");
    }

    @Before
    public void basla() throws Exception {
        server = sunucu();
    }

    @After
    public void bitir() throws Exception {
        server.close();
    }

    /**
     * The first column of the first row as text, or null when the query yields no rows; it runs on
     * the server's own H2 connection, outside any client session.
     */
    String tek(String sql) throws SQLException {
        ResultSet rs = server.h2().createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    /** Waits until the stand-in has closed every client's session, leaving only its own H2 one. */
    void baglantilarKapandi() throws Exception {
        // The server's own H2 connection is one session, and each client session opens another at
        // login and closes it when its socket ends, so a count of 1 means all are gone; the poll
        // allows 100 tries of 50 ms, about five seconds, because sessions close on their own
        // threads.
        String sayi = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
        for (int i = 0; i < 100 && !"1".equals(tek(sayi)); i++)
            Thread.sleep(50);
        assertEquals("1", tek(sayi));
    }

    /**
     * Takes keys and values in turn: satir("ID","0","AD","x") maps ID to 0 and AD to x; an odd
     * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static Map<String, String> satir(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Keeps the rows in the order given; the save tests put the parent row first and expect a
     * child's FOREGEN_KEY value to become the parent's new id.
     */
    static ArrayList<Map<String, String>> liste(Map<String, String>... satirlar) {
        ArrayList<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> s : satirlar)
            l.add(s);
        return l;
    }

    @Test
    public void connectsAndRefusesAWrongPassword() {
        // A right login connects; a wrong password takes the server's failed-login path, an
        // unknown database with the right password the cannot-open-database path, and both must
        // give false rather than throw.
        assertTrue(new Datalayer(context).isConnection());
        Sabitler.PASSWORD = "yanlis";
        assertFalse(new Datalayer(context).isConnection());
        Sabitler.PASSWORD = "gizli";
        Sabitler.DBNAME = "YOK";
        assertFalse(new Datalayer(context).isConnection());
    }

    @Test
    public void readsRowsValuesAndLineNumbers() throws Exception {
        // FIYAT is DECIMAL(18,2), so -1.5 is expected back as -1.50 with the column's scale, and
        // the NULL date must come back as a null Timestamp.
        server.h2().createStatement().execute("INSERT INTO STOK VALUES(1,'Kalem',3.75,TRUE,'2024-05-06 07:08:09'),(2,'Silgi',-1.5,FALSE,NULL)");
        Datalayer dl = new Datalayer(context);
        ResultSet rs = dl.getResulset("SELECT * FROM STOK ORDER BY ID");
        assertTrue(rs.next());
        assertEquals("Kalem", rs.getString("AD"));
        assertEquals("3.75", rs.getBigDecimal("FIYAT").toString());
        assertTrue(rs.getBoolean("AKTIF"));
        assertEquals("2024-05-06 07:08:09.0", rs.getTimestamp("TARIH").toString());
        assertTrue(rs.next());
        assertEquals("-1.50", rs.getBigDecimal("FIYAT").toString());
        assertNull(rs.getTimestamp("TARIH"));
        assertFalse(rs.next());
        Enums.resultsetKapat(rs);
        // A missing table must give null, not an exception.
        assertNull(dl.getResulset("SELECT * FROM YOK"));
        assertTrue(dl.isFind("SELECT * FROM STOK WHERE AD='Silgi'"));
        assertFalse(dl.isFind("SELECT * FROM STOK WHERE AD='Kagit'"));
        // getString is expected to give a single value as text: ID 2 comes back as "2".
        assertEquals("2", dl.getString(context, "SELECT ID FROM STOK WHERE AD='Silgi'"));
        // Two calls in a row must give consecutive numbers, n and then n+1.
        long no = Long.parseLong(dl.getSatirNo(context));
        assertEquals(String.valueOf(no + 1), dl.getSatirNo(context));
        // This query yields two rows, and the expected result is an empty string, not the first
        // name.
        assertEquals("", dl.getString(context, "SELECT AD FROM STOK"));
        baglantilarKapandi();
    }

    @Test
    public void savesRowsAndImages() throws Exception {
        Datalayer dl = new Datalayer(context);
        // Saving the same key 7 twice: the first insert must give true, the duplicate primary key
        // false.
        assertTrue(dl.saveRow(context, "INSERT INTO STOK(ID,AD) VALUES(7,'Defter')"));
        assertFalse(dl.saveRow(context, "INSERT INTO STOK(ID,AD) VALUES(7,'Defter')"));
        File img = File.createTempFile("resim", ".jpg");
        // 9000 bytes, more than 8000, in a repeating pattern of byte i modulo 256, so any cut or
        // shifted byte shows in assertArrayEquals.
        byte[] veri = new byte[9000];
        for (int i = 0; i < veri.length; i++)
            veri[i] = (byte) i;
        Files.write(img.toPath(), veri);
        // Only IDX is checked among the numbers passed; the stored TARIH is expected to be today's
        // date at midnight.
        assertTrue(dl.saveImage(context, img.getPath(), 7, 8, 1));
        ResultSet rs = server.h2().createStatement().executeQuery("SELECT * FROM RESIM");
        assertTrue(rs.next());
        assertEquals(7, rs.getLong("IDX"));
        assertArrayEquals(veri, rs.getBytes("RESIM"));
        assertEquals(Genel.gununTarihi() + " 00:00:00.0", rs.getTimestamp("TARIH").toString());
        // A path to a file that does not exist must give false.
        assertFalse(dl.saveImage(context, img.getPath() + ".yok", 7, 9, 2));
        baglantilarKapandi();
    }

    @Test
    public void callsAProcedureForSequences() throws Exception {
        Datalayer dl = new Datalayer(context);
        // A HashMap, so the order in which TABLO and KOD_PC reach the server is not fixed;
        // sequensVer ignores both, so either order gives the same result.
        Map<String, String> p = new HashMap<>();
        p.put("TABLO", "STOK");
        p.put("KOD_PC", "0");
        ResultSet rs = dl.getResulset("SEQUENS_VER", p);
        assertTrue(rs.next());
        long id = rs.getLong("ID");
        // getSequences is expected to give a number larger than the ID just drawn.
        assertTrue(Long.parseLong(dl.getSequences("STOK")) > id);
    }

    @Test
    public void saveInsertsWithSequencesAndLinksThenUpdates() throws Exception {
        Datalayer dl = new Datalayer(context);
        // ID "0" in the first row and an empty ID in the second must both be inserted; the
        // 12-character name must land as its first 10 characters, AKTIF "1" as TRUE, and the
        // one-digit hour in TARIH must be accepted.
        String id = dl.save(liste(
                satir("IS", "S", "TABLO", "STOK", "ID", "0", "AD", "Kurşun kalem", "FIYAT", "3.75", "AKTIF", "1", "TARIH", "2024-05-06 7:08:09"),
                // an empty id as a form gives it, not the shared "" literal
                satir("IS", "S", "TABLO", "STOK_DETAY", "ID", new String(), "STOK", "FOREGEN_KEY", "ACIKLAMA", "mavi")));
        assertEquals("Kurşun kal", tek("SELECT AD FROM STOK WHERE ID=" + id));
        assertEquals("TRUE", tek("SELECT AKTIF FROM STOK WHERE ID=" + id));
        assertEquals("3.75", tek("SELECT FIYAT FROM STOK WHERE ID=" + id));
        assertEquals(id, tek("SELECT STOK FROM STOK_DETAY"));
        // Each of the two inserts is expected to log one SEQUNCES_DEGISIKLIK row with ISLEM=1, the
        // STOK one carrying the new id.
        assertEquals("2", tek("SELECT COUNT(*) FROM SEQUNCES_DEGISIKLIK WHERE ISLEM=1"));
        assertEquals(id, tek("SELECT SEQUNCES FROM SEQUNCES_DEGISIKLIK WHERE TABLO='STOK'"));

        // The same id again makes this an update that returns the id; a FIYAT of "x" is expected
        // to be stored as 0.00, AKTIF "True" as TRUE, and the change logged with ISLEM=2.
        assertEquals(id, dl.save(liste(satir("IS", "S", "TABLO", "STOK", "ID", id, "AD", "Silgi", "FIYAT", "x", "AKTIF", "True"))));
        assertEquals("Silgi", tek("SELECT AD FROM STOK WHERE ID=" + id));
        assertEquals("0.00", tek("SELECT FIYAT FROM STOK WHERE ID=" + id));
        assertEquals(id, tek("SELECT SEQUNCES FROM SEQUNCES_DEGISIKLIK WHERE ISLEM=2"));
        assertEquals("TRUE", tek("SELECT AKTIF FROM STOK WHERE ID=" + id));
        baglantilarKapandi();
    }

    @Test
    public void saveRollsBackWhenAStatementFails() throws Exception {
        // The detail row points at STOK 999, which does not exist, so its insert breaks the
        // foreign key.
        String sonuc = new Datalayer(context).save(liste(
                satir("IS", "S", "TABLO", "STOK", "ID", "0", "AD", "Kalem"),
                satir("IS", "S", "TABLO", "STOK_DETAY", "ID", "0", "STOK", "999")));
        // The result must be "E", and the save must leave neither the STOK row nor any log row
        // behind.
        assertEquals("E", sonuc);
        assertEquals("0", tek("SELECT COUNT(*) FROM STOK"));
        assertEquals("0", tek("SELECT COUNT(*) FROM SEQUNCES_DEGISIKLIK"));
    }

    @Test
    public void kaydetTalepInsertsWithGivenIds() throws Exception {
        // Unlike save, KaydetTalep is expected to keep the ids given, 41 and 42, and still turn
        // the detail's FOREGEN_KEY into 41.
        String id = new Datalayer(context).KaydetTalep(liste(
                satir("IS", "S", "TABLO", "STOK", "ID", "41", "AD", "Kalem", "AKTIF", "True"),
                satir("IS", "S", "TABLO", "STOK_DETAY", "ID", "42", "STOK", "FOREGEN_KEY", "ACIKLAMA", "mavi")));
        assertEquals("41", id);
        assertEquals("41", tek("SELECT STOK FROM STOK_DETAY WHERE ID=42"));
        assertEquals("2", tek("SELECT COUNT(*) FROM SEQUNCES_DEGISIKLIK WHERE ISLEM=1"));
        assertEquals("TRUE", tek("SELECT AKTIF FROM STOK WHERE ID=41"));
        baglantilarKapandi();
    }
}
