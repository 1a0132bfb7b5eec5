/*
 * Checks Decimal's arithmetic, comparisons and percentage helpers through toString and its own
 * comparisons, with values built from strings so that no binary rounding enters.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import static org.junit.Assert.*;

import org.junit.Test;

public class DecimalTest {
    static Decimal d(String s) {
        return new Decimal(s);
    }

    @Test
    public void arithmeticReturnsNewValues() {
        Decimal a = d("6");
        assertEquals("8.5", a.TOPLA(d("2.5")).toString());
        assertEquals("3.5", a.CIKAR(d("2.5")).toString());
        assertEquals("15.0", a.CARP(d("2.5")).toString());
        assertEquals("1.5", a.BOL(d("4")).toString());
        // Dividing by zero, even written 0.00, is expected to give the dividend back rather than
        // throw.
        assertEquals("6", a.BOL(d("0.00")).toString());
        assertEquals("6", a.toString());
        assertEquals("6", a.clone().toString());
        // The double constructor is expected not to give exactly "0.1", unlike the string one.
        assertNotEquals("0.1", new Decimal(0.1).toString());
        // A quotient that never ends, such as 1/3, is expected to stop at a fixed number of digits
        // instead of throwing.
        assertEquals("0.3333333333333333333333333333333333", d("1").BOL(d("3")).toString());
    }

    @Test
    public void comparisonsIgnoreScale() {
        Decimal iki = d("2.0");
        assertTrue(iki.ESIT_MIYIM(d("2.00")));
        assertFalse(iki.FARKLI_MIYIM(d("2.00")));
        assertTrue(iki.FARKLI_MIYIM(d("2.01")));
        assertTrue(iki.BUYUK_MUYUM(d("1.99")));
        assertFalse(iki.BUYUK_MUYUM(d("2")));
        assertTrue(iki.BUYUK_ESIT_MIYIM(d("2")));
        assertFalse(iki.BUYUK_ESIT_MIYIM(d("2.01")));
        assertTrue(iki.KUCUK_MUYUM(d("2.01")));
        assertFalse(iki.KUCUK_MUYUM(d("2")));
        assertTrue(iki.KUCUK_ESIT_MIYIM(d("2")));
        assertFalse(iki.KUCUK_ESIT_MIYIM(d("1.99")));
        assertTrue(iki.BUYUKMUYUM_0_DAN());
        assertTrue(d("-0.1").KUCUKMUYUM_0_DAN());
        assertTrue(d("0.000").ESIT_MIYIM_0_A());
        assertTrue(iki.compareTo(d("3")) < 0);
    }

    @Test
    public void percentagesAddAndRemoveRates() {
        // With 18 on 200: YUZDEM gives 36, YUZDE_ARTIR and BEN_HARICIM_DAHIL_VER 236, YUZDE_CIKAR
        // 164; BEN_DAHILIM_HARIC_VER divides by 1.18, so 236 gives 200 and 100 gives 84.7457….
        assertTrue(d("200").YUZDEM(d("18")).ESIT_MIYIM(d("36")));
        assertTrue(d("200").YUZDE_ARTIR(d("18")).ESIT_MIYIM(d("236")));
        assertTrue(d("200").BEN_HARICIM_DAHIL_VER(d("18")).ESIT_MIYIM(d("236")));
        assertTrue(d("200").YUZDE_CIKAR(d("18")).ESIT_MIYIM(d("164")));
        assertTrue(d("236").BEN_DAHILIM_HARIC_VER(d("18")).ESIT_MIYIM(d("200")));
        assertTrue(d("100").BEN_DAHILIM_HARIC_VER(d("18")).ESIT_MIYIM(d("84.74576271186440677966101694915254")));
    }
}
