/*
 * Checks Genel's static helpers for number formatting, discount chains, text and date conversion,
 * the cari balance read from SQLite, the feedback mail and the network check, along with
 * Enums.resultsetKapat. Tests that need tables create them in the app's SQLite database through
 * sqlite; the mail test also starts MainActivity.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GenelTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs each statement through SqliteData, so each one gets a connection of its own.
     */
    void sqlite(String... sql) {
        for (String s : sql)
            SqliteData.execSQL(app, s);
    }

    @Test
    public void formatlaRoundsAndNumberToStrigDropsGrouping() {
        // 1234.565 is expected as "1,234.57": grouping, two decimals, and the last 5 rounded up,
        // which half-even rounding would not do; numberToStrig then drops the grouping comma.
        assertEquals("1,234.57", Genel.Formatla(new BigDecimal("1234.565")));
        assertEquals("1234.57", Genel.numberToStrig(Genel.Formatla(new BigDecimal("1234.565"))));
        // A null amount formats as "0.0", while numberToStrig gives the text "null".
        assertEquals("0.0", Genel.Formatla(null));
        assertEquals("null", Genel.numberToStrig(null));
        // satirYuvarlamaHanesi is static and shared; with 0 digits 1234.5 becomes "1,235", and the
        // finally puts back the 2 that the lines above depend on.
        Genel.satirYuvarlamaHanesi = 0;
        try {
            assertEquals("1,235", Genel.Formatla(new BigDecimal("1234.5")));
        } finally {
            Genel.satirYuvarlamaHanesi = 2;
        }
    }

    @Test
    public void discountChainsAreCleanedAndCompounded() {
        // Commas become dots, letters drop out, a doubled dot collapses, a part that is empty,
        // zero or has two dots is left out, and nothing usable gives "0".
        assertEquals("10.5+20", Genel.iskontoDuzelt("10,5+x20"));
        assertEquals("5.5", Genel.iskontoDuzelt("5..5"));
        assertEquals("12", Genel.iskontoDuzelt("12..+"));
        assertEquals("5", Genel.iskontoDuzelt("0.0+5"));
        assertEquals("5", Genel.iskontoDuzelt("1.2.3+5"));
        assertEquals("0", Genel.iskontoDuzelt("abc"));
        assertEquals("0", Genel.iskontoDuzelt(""));
        assertEquals("0", Genel.iskontoDuzelt(null));
        // Rates compound: 10 then 20 leave 100 × 0.9 × 0.8 = 72, a 28 percent discount; text
        // without a number, or null, gives zero.
        assertTrue(Genel.indirimYuzdesi("10+20").ESIT_MIYIM(new Decimal(28)));
        assertTrue(Genel.indirimYuzdesi("x").ESIT_MIYIM_0_A());
        assertTrue(Genel.indirimYuzdesi(null).ESIT_MIYIM_0_A());
    }

    @Test
    public void textChecksAndConversions() {
        // A domain of four dot-separated parts is expected to fail, as is an address with no @.
        assertTrue(Genel.mailKontrol("ali@firma.com.tr"));
        assertFalse(Genel.mailKontrol("ali@a.firma.com.tr"));
        assertFalse(Genel.mailKontrol("ali.firma.com"));
        assertEquals("ŞİŞlİ ÇÖĞÜ I", Genel.turkceKarakterleriBuyut("şişli çöğü ı"));
        assertEquals("ışıK çöğü i", Genel.turkceKarakterleriKucult("IŞIK ÇÖĞÜ İ"));
        // yyyy-MM-dd becomes dd.MM.yyyy, and a text too short for that shape, like "2024-05",
        // throws StringIndexOutOfBoundsException instead of returning.
        assertEquals("06.05.2024", Genel.tarihDuzelt("2024-05-06"));
        assertEquals("06.05.2024 7:08:09", Genel.tarihDuzeltSaatli("2024-05-06 7:08:09"));
        try {
            Genel.tarihDuzelt("2024-05");
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        // Surrounding spaces and an exponent pass; an empty string or a trailing letter does not.
        assertTrue(Genel.isNumber(" 1e3 "));
        assertFalse(Genel.isNumber(""));
        assertFalse(Genel.isNumber("12a"));
        // The text "null" itself is stripped, so "nullX" gives "X"; a null reference gives "".
        assertEquals("X", Genel.nullToString("nullX"));
        assertEquals("", Genel.nullToString(null));
    }

    @Test
    public void dateStringsHaveTheirShapes() {
        LocalDate bugun = LocalDate.now();
        assertEquals(bugun.toString(), Genel.gununTarihi());
        assertEquals(bugun.minusDays(7).toString(), Genel.birHafta());
        assertEquals(String.valueOf(bugun.getYear()), Genel.gununTarihiYil());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), Genel.gununTarihiDuz());
        assertEquals("17-12-2026", Genel.tarihDuzelt(java.sql.Date.valueOf("2026-12-17")));
        // The hour may have one digit, so these patterns allow \d{1,2}.
        assertTrue(Genel.gununTarihiSaatli().matches(bugun + " \\d{1,2}:\\d\\d:\\d\\d"));
        assertTrue(Genel.gununTarihiDuzSaatli().matches("\\d\\d-\\d\\d-\\d{4} \\d{1,2}:\\d\\d:\\d\\d"));
        assertTrue(Genel.gununSaati().matches("\\d{1,2}:\\d\\d:\\d\\d"));
        assertTrue(Genel.SaatiVer().matches("\\d{1,2}:\\d\\d:\\d\\d"));
        // Seconds since the epoch, allowed to differ from the test's own reading by 2.
        assertEquals(System.currentTimeMillis() / 1000, Genel.unixTime(), 2);
        long id = Genel.yeniRasgeleIdVer();
        // The random id must lie in [1234567, 23456789).
        assertTrue(id >= 1234567 && id < 23456789);
    }

    @Test
    public void cariBakiyeNetsSentAndUnsentRows() {
        // Card 7 has 200 and 50 in unsent finance 1, and slips of 100 and 500; the 999 amounts sit
        // in sent finance 2, a slip with GONDERILDI=1 and card 8's slip, and the expected total is
        // 250.
        sqlite("CREATE TABLE FINANS(ID INTEGER, GONDERILDI INTEGER)",
                "CREATE TABLE FINANS_DETAY(FINANS INTEGER, TUTAR TEXT, KART_ALACAKLI INTEGER, KART_BORCLU INTEGER)",
                "CREATE TABLE FIS(CARI INTEGER, FIS_TURU INTEGER, GENELTOPLAM TEXT, GONDERILDI INTEGER)",
                "INSERT INTO FINANS VALUES(1,0),(2,1)",
                "INSERT INTO FINANS_DETAY VALUES(1,'200',7,0),(1,'50',0,7),(2,'999',7,0)",
                "INSERT INTO FIS VALUES(7,1,'100',2),(7,2,'500',0),(7,3,'999',1),(8,2,'999',0)");
        Sqlite sqlite = new Sqlite(app);
        sqlite.connect();
        // compareTo, so 250 matches whatever scale the balance carries.
        assertEquals(0, new BigDecimal("250").compareTo(Genel.CariBakiye(7L, sqlite)));
        sqlite.disconnect();
    }

    @Test
    public void sendLoagcatMailOpensAChooserWithTheMail() {
        // The firm name comes from FIRMASABITLERI and must show in the mail's subject and body.
        sqlite("CREATE TABLE FIRMASABITLERI(AD TEXT)", "INSERT INTO FIRMASABITLERI VALUES('Peker')");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Genel.SendLoagcatMail(a);
        // The mail is expected to go out wrapped in a chooser, the ACTION_SEND intent as its
        // EXTRA_INTENT, with a logcat.txt attachment.
        Intent secici = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        Intent mail = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Peker Geri Bildirim(" + Genel.gununTarihi() + ")", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Firma : Peker", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("logcat.txt"));
    }

    @Test
    public void internetFollowsTheActiveNetwork() {
        assertTrue(Genel.internetBaglantisiVarmi(app));
        // Robolectric starts with an active network; setting none must make the check false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Genel.internetBaglantisiVarmi(app));
    }

    @Test
    public void resultsetKapatClosesStatementAndResultSet() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:enums");
        ResultSet rs = c.createStatement().executeQuery("SELECT 1");
        Enums.resultsetKapat(rs);
        assertTrue(rs.isClosed());
        // A second close of the same result set, and a null, must not throw.
        Enums.resultsetKapat(rs);
        Enums.resultsetKapat(null);
        c.close();
    }
}
