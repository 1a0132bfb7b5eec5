/*
 * Wraps an immutable BigDecimal and offers arithmetic, comparison and percentage helpers that each
 * return a new Decimal, leaving both operands untouched. Each result is rebuilt by passing the
 * BigDecimal's string form to the String constructor. All comparisons go through
 * BigDecimal.compareTo, which ignores scale, so 2.0 and 2.00 compare equal.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.MathContext;

public final class Decimal implements Comparable<Decimal>, Cloneable {
    @Override
    public String toString() {
        return deger.toString();

    }

    public final BigDecimal deger;
    public Decimal(String deger) {
        this.deger = new BigDecimal(deger);
    }

    public Decimal(int deger) {
        this.deger = new BigDecimal(deger);
    }

    /**
     * Keeps the exact binary value of the double, so 0.1 becomes a long expansion; the String
     * constructor keeps "0.1" exactly.
     */
    public Decimal(double deger) {
        this.deger = new BigDecimal(deger);
    }

    public Decimal(float deger) {
        this.deger = new BigDecimal(deger);
    }

    public final Decimal TOPLA(Decimal bununla) {
        return new Decimal(deger.add(bununla.deger) + "");
    }

    public final Decimal CIKAR(Decimal bunu) {
        return new Decimal(deger.subtract(bunu.deger) + "");
    }

    /**
     * A zero divisor returns a copy of this value instead of throwing. Otherwise the quotient is
     * rounded to 34 significant digits (DECIMAL128), so 1 divided by 3 gives 0.333...3.
     */
    public final Decimal BOL(Decimal bolen) {
        if (bolen.deger.compareTo(new BigDecimal("0")) != 0)
            return new Decimal(deger.divide(bolen.deger, MathContext.DECIMAL128) + "");
        else
            return new Decimal(this.deger.toString());
    }

    public final Decimal CARP(Decimal bununla) {
        return new Decimal(deger.multiply(bununla.deger) + "");
    }

    public final boolean BUYUK_MUYUM(Decimal bundan) {
        // compareTo yields only -1, 0 or 1, so equality with 1 means strictly greater; the other
        // comparisons rely on the same three values.
        return deger.compareTo(bundan.deger) == 1;
    }
    public final boolean BUYUK_ESIT_MIYIM(Decimal bundan){return  deger.compareTo(bundan.deger)!=-1;}
    public final boolean BUYUKMUYUM_0_DAN(){return  deger.compareTo(new BigDecimal("0"))==1;}
    public final boolean KUCUK_MUYUM(Decimal bundan) {
        return deger.compareTo(bundan.deger) == -1;
    }
    public final boolean KUCUK_ESIT_MIYIM(Decimal bundan) {
        return deger.compareTo(bundan.deger) != 1;
    }
    public final boolean KUCUKMUYUM_0_DAN(){return  deger.compareTo(new BigDecimal("0"))==-1;}

    public final boolean ESIT_MIYIM(Decimal bundan) {
        return deger.compareTo(bundan.deger) == 0;
    }

    public final boolean ESIT_MIYIM_0_A() {
        return deger.compareTo(new BigDecimal("0")) == 0;
    }

    public final boolean FARKLI_MIYIM(Decimal bundan) {
        return !(deger.compareTo(bundan.deger) == 0);
    }
    /**
     * Returns yuzde percent of this value: 200 with 18 gives 200/100*18 = 36. Dividing by 100
     * always terminates.
     */
    public final Decimal YUZDEM(Decimal yuzde) {
        BigDecimal YUZ=new BigDecimal("100");
        return new Decimal((deger.divide(YUZ)).multiply(yuzde.deger) + "");
    }
    /**
     * Multiplies this/100 by 100+yuzde, so 200 raised by 18 gives 2*118 = 236; YUZDE_CIKAR uses
     * 100-yuzde instead and gives 164.
     */
    public final Decimal YUZDE_ARTIR(Decimal yuzde) {
        BigDecimal YUZ=new BigDecimal("100");
        return new Decimal((deger.divide(YUZ)).multiply(YUZ.add(yuzde.deger)) + "");
    }

    public final Decimal YUZDE_CIKAR(Decimal yuzde) {
        BigDecimal YUZ=new BigDecimal("100");
        return new Decimal((deger.divide(YUZ)).multiply(YUZ.subtract(yuzde.deger)) + "");
    }

    /**
     * Removes an included rate: 236 with 18 gives 236/118*100 = 200. The quotient is rounded to 34
     * significant digits, so 100 with 18 gives 84.745762711864...
     */
    public final Decimal BEN_DAHILIM_HARIC_VER(Decimal kdvVEYAyuzde) {
        BigDecimal YUZ=new BigDecimal("100");
        return new Decimal((deger.divide(YUZ.add(kdvVEYAyuzde.deger), MathContext.DECIMAL128).multiply(YUZ)) + "");
    }
    public final Decimal BEN_HARICIM_DAHIL_VER(Decimal kdvVEYAyuzde){
        return YUZDE_ARTIR(kdvVEYAyuzde);
    }

    @Override
    public int compareTo(@NonNull Decimal ikinciDeger) {
        return deger.compareTo(ikinciDeger.deger);
    }

    @Override
    public Decimal clone() {
        try {
            return new Decimal(deger.toString());
        } catch (ClassCastException e) {
            return null;
        }

    }
}
