/*
 * Serves as a process-wide static toolbox with no instances. It holds mutable state that screens
 * set and read across the app. It also provides date and number formatting, parsing and
 * compounding of discount strings, and a balance computed from local SQLite tables. A few Android
 * helpers cover connectivity, log sharing and email checks. Formatla reads satirYuvarlamaHanesi
 * and numberToStrig undoes its grouping commas, so the two are meant to be used as a pair.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public final class Genel {
    private Genel() {
    }

    /**
     * Static, so a value set on one screen is seen everywhere else for the life of the process
     * until overwritten.
     */
    public static boolean caridenMi=false;
    public static long cariID=0l;
    public static Integer islemTuru=0;
    public static boolean gonderildi=false;
    public static Integer siparisTuru=0;
    public static boolean siparisMi=false;
    public static boolean iptal =false;
    public static boolean guncellemeMi=false;
    public static boolean birlikteSatilanUrunMu =false;
    public static boolean buyukEkran=false;
    //region SİPARİS
    public static String kolibarkodu;
    //endregion
    //region TERAZİ
    public static Integer TERAZITARTIMBAYRAGI1=27;
    public static Integer TERAZITARTIMBAYRAGI2=28;
    public static Integer TERAZITARTIMBAYRAGI3=29;
    public static Integer TERAZITUTARBAYRAGI=24;
    public static Integer TERAZIADETBAYRAGI=26;
    //endregion
    public static  Long kullanici=0l;
    public static boolean yeniSayimMi=false;
    public static long tempOnayId=0l;
    public static long talepId=0;
    public static Boolean kayityapildimi=false;
    public static boolean otomatikEkle=false;
    public static Integer sonY=0;
    /**
     * Public and non-final, so an assignment to one of these would change it for every caller.
     */
    public static BigDecimal BIR=new BigDecimal("1");
    public static BigDecimal EKSIBIR=new BigDecimal("-1");
    public static BigDecimal SIFIR=new BigDecimal("0");
    public static BigDecimal SEKIZ=new BigDecimal("8");
    public static BigDecimal ONSEKIZ=new BigDecimal("18");
    public static BigDecimal YUZ=new BigDecimal("100");
    public static BigDecimal BIN=new BigDecimal("1000");
    public static BigDecimal gonderilenFiyat = Genel.SIFIR;
    public static boolean baglantiVarmi=false;
    public static String Sayimaciklama="";
    public static int mr;
    public static int a;

    public static String firmaAdi="";
    /**
     * Builds a jTDS SQL Server JDBC URL with host, port, database and credentials inlined as URL
     * properties, concatenated as given without escaping.
     */
    public static String conString(String SERVER, String DBNAME,String USERNAME,String PASSWORD,String PORT){
        return "jdbc:jtds:sqlserver://" + SERVER + ":"+PORT+";databaseName=" + DBNAME + ";user=" + USERNAME + ";password=" + PASSWORD;
    }

    /**
     * Seconds since the epoch, narrowed to int by intValue, which keeps only the low 32 bits.
     */
    public static int unixTime() {
        Date now = new Date();
        Long longTime = new Long(now.getTime() / 1000);
        return longTime.intValue();
    }
    @SuppressLint("SimpleDateFormat")
    public static String gununTarihiSaatli() {
        Calendar cal = Calendar.getInstance();
        // The three-letter year pattern prints the full year, since SimpleDateFormat shortens only
        // a two-letter one; H prints the 0-23 hour without padding.
        SimpleDateFormat Tarih = new SimpleDateFormat("yyy-MM-dd H:mm:ss");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String gununSaati() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Tarih = new SimpleDateFormat("H:mm:ss");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String gununTarihi(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Tarih = new SimpleDateFormat("yyy-MM-dd");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String birHafta()
    {Calendar cal = Calendar.getInstance();
        // Moves the calendar back seven days before formatting, giving the date one week before
        // today.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat Tarih = new SimpleDateFormat("yyy-MM-dd");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String gununTarihiYil(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Tarih = new SimpleDateFormat("yyy");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String gununTarihiDuz(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Tarih = new SimpleDateFormat("dd-MM-yyy");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String gununTarihiDuzSaatli() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Tarih = new SimpleDateFormat("dd-MM-yyy H:mm:ss");
        return Tarih.format(cal.getTime());
    }
    @SuppressLint("SimpleDateFormat")
    public static String tarihDuzelt(Date gelenTarih){
        SimpleDateFormat Tarih = new SimpleDateFormat("dd-MM-yyyy");
        return Tarih.format(gelenTarih);
    }
    @SuppressLint("SimpleDateFormat")
    public static String SaatiVer() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Tarih = new SimpleDateFormat("H:mm:ss");
        return Tarih.format(cal.getTime());
    }

    /**
     * Formats with satirYuvarlamaHanesi fraction digits, HALF_UP rounding and English symbols, so
     * with 2 digits 1234.565 becomes "1,234.57". A null or unformattable input yields "0.0", which
     * has one fraction digit whatever the setting.
     */
    @SuppressLint("NewApi")
    public static String Formatla(final BigDecimal gelen) {
        NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(satirYuvarlamaHanesi);
        format.setMaximumFractionDigits(satirYuvarlamaHanesi);
        String sonuc="0.0";
        try {
            sonuc= format.format(gelen);
        }catch (Exception ex){
            sonuc="0.0";
        }
        return sonuc;
    }
    public static Long kasaAd;

    /**
     * Drops the grouping commas that Formatla inserts, so "1,234.57" becomes "1234.57";
     * String.valueOf turns null into "null".
     */
    public static String numberToStrig(Object gelen){
        return String.valueOf(gelen).replace(",","");
    }


    /**
     * Read by Formatla on every call, so changing it alters all later formatting.
     */
    public static int satirYuvarlamaHanesi=2;
    /**
     * True only when an active network exists and reports connected; it checks the local link, not
     * whether the database server answers.
     */
    public static boolean internetBaglantisiVarmi(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netwokInfo = conMgr.getActiveNetworkInfo();
        return netwokInfo != null && netwokInfo.isConnected();

    }
    public final static String appVer="1.39.2";
    public final static String appVerLong="1.39.1.2";

    public final static int timeout=5;

    public static BluetoothSocket mmSocket;

    public static String guncellenecekCariler="";
    /**
     * Expects a string starting yyyy-MM-dd and reorders it to dd.MM.yyyy by fixed offsets;
     * anything shorter than ten characters throws StringIndexOutOfBoundsException. The Saatli
     * variant appends everything from offset 11 onward.
     */
    public static String tarihDuzelt(String gelen){
        String gun=gelen.substring(8,10);
        String ay=gelen.substring(5,7);
        String yil=gelen.substring(0,4);
        return gun+"."+ay+"."+yil;
    }
    public static String tarihDuzeltSaatli(String gelen){
        String gun=gelen.substring(8,10);
        String ay=gelen.substring(5,7);
        String yil=gelen.substring(0,4);
        return gun+"."+ay+"."+yil+" "+gelen.substring(11);
    }
    /**
     * Has logcat dump the log to logcat.txt on external storage and waits for it to end, so the
     * file is complete when attached. It reads the first AD of FIRMASABITLERI for the
     * subject and body, then opens a chooser for an ACTION_SEND intent carrying the file.
     */
    public static void SendLoagcatMail(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(),"logcat.txt");
        try {
            Runtime.getRuntime().exec("logcat -d -f "+file.getAbsolutePath()).waitFor();
        } catch (IOException | InterruptedException e) {

            e.printStackTrace();
        }
        Sqlite sqlite=new Sqlite(context);
        String firmaAdi="";
        sqlite.connect();
        Cursor cFirmaSabitleri=sqlite.dtb.rawQuery("SELECT AD FROM FIRMASABITLERI",null);
        if(cFirmaSabitleri.getCount()>0){
            cFirmaSabitleri.moveToFirst();
            firmaAdi=cFirmaSabitleri.getString(0);
        }
        cFirmaSabitleri.close();
        sqlite.disconnect();
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL,new String[] {"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, firmaAdi+" Geri Bildirim("+gununTarihi()+")");
        intent.putExtra(Intent.EXTRA_TEXT, "Firma : "+firmaAdi);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        context.startActivity(Intent.createChooser(intent, "Geri Bildirim"));
    }
    /**
     * Normalises a free-text discount chain into positive numbers joined by '+'. Commas become
     * dots, letters and other symbols are dropped, only the first dot of a run is kept, and each
     * element loses its trailing dots. For example "10,5+x20" becomes "10.5+20" and "5..5" becomes
     * "5.5". Null, empty, or input with no positive element gives "0".
     */
    public static String iskontoDuzelt(String gelen){
        if(gelen==null || gelen.equals(""))return "0";
        String iskonto=null;
        String oncekiEleman=null;
        String eleman="";

        for(Character i: gelen.replace(",",".").toCharArray()){
            if(Character.isDigit(i)){
                eleman=eleman+i;
                oncekiEleman=null;
            }
            else{
                // oncekiEleman marks that the last dot-or-digit seen was a dot, so repeated dots
                // collapse into one; a digit clears the mark.
                if(i=='.'){
                    if(oncekiEleman==null){
                        eleman=eleman+i;
                    }
                    oncekiEleman=".";
                }
                else if(i=='+') {
                    eleman=sondakiNoktayiKaldir(eleman);
                    oncekiEleman=null;
                    if(isNumber(eleman)){
                        if(new Decimal(eleman).BUYUK_MUYUM(new Decimal(0))){
                            if(iskonto!=null){
                                iskonto=iskonto+"+"+eleman;
                                eleman="";
                            }else{
                                iskonto=eleman;
                                eleman="";
                            }
                        }
                    }
                    eleman="";
                }
            }
        }
        // The last element has no closing '+', so it gets the same trim, number and positivity
        // checks here.
        eleman=sondakiNoktayiKaldir(eleman);
        if(isNumber(eleman)) {
            if(new Decimal(eleman).BUYUK_MUYUM(new Decimal(0))){
                if (iskonto != null) {
                    iskonto = iskonto + "+" + eleman;
                } else {
                    iskonto = eleman;
                }
            }
        }
        if(iskonto==null)return "0";
        return iskonto;
    }
    /**
     * Removes every trailing dot, so "12.." becomes "12" and "..." becomes empty; an empty input
     * is returned unchanged.
     */
    public static String sondakiNoktayiKaldir(String eleman){
        if(eleman.length()>0) {
            do {
                if (eleman.substring(eleman.length() - 1, eleman.length()).equals(".")) {
                    eleman = eleman.substring(0, eleman.length() - 1);
                } else {
                    break;
                }
            } while (eleman.length() != 0);
        }
        return eleman;
    }
    /**
     * Combines chained discounts multiplicatively: starting from 100, each element takes its
     * percentage off what remains, and the result is 100 minus the remainder. For "10+20", 100
     * becomes 90, then 90 - 0.9*20 = 72, giving 28. Any exception in the loop resets the remainder
     * to 100, so the result is 0.
     */
    public static Decimal indirimYuzdesi(String iskonto){
        if(iskonto==null || iskonto.equals(""))return new Decimal(0);
        Decimal yuz=new Decimal(100);
        iskonto=iskontoDuzelt(iskonto);
        try {
            if(iskonto.trim().length()>0){
                String[] iskontoArray = iskonto.split(Pattern.quote("+"));
                for (String i : iskontoArray) {
                    yuz=yuz.CIKAR(yuz.BOL(new Decimal(100)).CARP(new Decimal(i)));
                }
            }

        } catch (Exception ex) {
            yuz=new Decimal(100);
        }
        return new Decimal(100).CIKAR(yuz);
    }
    public static  Integer Foregen_Key;
    public static Integer Foregen_KeyTemp;
    /**
     * Returns a random long in [1234567, 23456789) from a fresh Random on each call; uniqueness is
     * not checked here.
     */
    public static Long yeniRasgeleIdVer() {
        long x = 1234567;
        long y = 23456789;
        Random r = new Random();
        return x + (long) (r.nextDouble() * (y - x));
    }
    /**
     * Replaces only Turkish-specific pairs, mapping 'i' to dotted 'İ' and 'ı' to 'I'; other
     * letters keep their case.
     */
    public static String turkceKarakterleriBuyut(String gelen) {
        return gelen.replace("i", "İ").replace("ı", "I")
                .replace("ş", "Ş").replace("ö", "Ö").replace("ü", "Ü").replace("ç", "Ç").replace("ğ","Ğ");
    }

    public static String turkceKarakterleriKucult(String gelen) {

        return gelen.replace("İ", "i").replace("I", "ı")
                .replace("Ş", "ş").replace("Ö", "ö").replace("Ü", "ü").replace("Ç", "ç").replace("Ğ", "ğ");
    }
    public static  long dovizKurSecimi=2l;
    public static ArrayList<String> cariAnlasma=new ArrayList<>();

    public static long calisilanRoot=0l;
    public static Integer carpan;
    public  static  String personelKod="";
    public static TextView sayiGir;
   public static ListView asortiListview;
   public static Long personelStokFiyatAd;
   public static Long siparisLokasyon;
   public static Long faturaLokasyon;
    public static String ad;
   public static String tarih;
    public static String barkod;
    public static Integer oncekiPos=0;
    public static Long CARI_STOK_FIYAT_AD;
    public static Long STOK_FIYAT_AD;
    public static AlertDialog acikDialog;
    /**
     * After the platform email pattern matches, rejects a domain with more than three
     * dot-separated labels, so four labels fail and three pass.
     */
    public static boolean mailKontrol(String mail){
        if(!Patterns.EMAIL_ADDRESS.matcher(mail).matches())return false;
        String mailAdres=mail.split("@")[1];
        String[] noktaKontrol=mailAdres.split(Pattern.quote("."));

        return noktaKontrol.length > 3 ? false : true;
    }
    public static String cariAd;
    public static Integer varsayilanDoviz=1;
    /**
     * Removes the text "null" wherever it occurs, not only as the whole value, so "nullX" becomes
     * "X"; a null reference gives an empty string.
     */
    public static String nullToString(String gelen) {
        if(gelen!=null) {
            gelen=gelen.replace("null", "");
            return gelen;
        }else{
            return "";
        }
    }
    public static String cariKod;
    public static Long stokId;

    /**
     * Accepts anything Double.parseDouble accepts, including exponents and surrounding whitespace.
     * An empty string returns false, while null throws a NullPointerException that is not caught.
     */
    public static boolean isNumber(String gelen) {
        try {
            Double.parseDouble(gelen);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }


    public static Long stokBirim;
    public static String siparisISkonto;
    public static Long lokasyon;
    public static Long merkezLokasyon;
    public static Long varsayilanCari;
    public static Long varsayilanProje;
    public static boolean yaziciAc=false;
    public static boolean aktarServisTimerDevam=true;
    public static boolean servisServisTimerDevam=true;
    public static int t1Saat;
    public static int t2Saat;
    public static int t1Dakika;
    public static int t2Dakika;
    /**
     * Uses only rows whose GONDERILDI is 0 or 2. FINANS_DETAY amounts where the account is
     * KART_ALACAKLI are added and those where it is KART_BORCLU subtracted. FIS totals of types 1,
     * 4, 19, 22 and of types 2, 3, 20, 21 are summed separately. The result is the second sum
     * minus the finance net plus the first sum, so 500, 150 and 100 give 250. It reads sqlite.dtb
     * directly, so the caller must already be connected.
     */
    public static BigDecimal CariBakiye(Long cariId, Sqlite sqlite) {

        Cursor cFinans=sqlite.dtb.rawQuery("SELECT FINANS_DETAY.TUTAR FROM FINANS_DETAY INNER JOIN FINANS ON FINANS.ID=FINANS_DETAY.FINANS WHERE FINANS_DETAY.KART_ALACAKLI="+cariId+" AND (FINANS.GONDERILDI=2 OR FINANS.GONDERILDI=0)",null);
        BigDecimal toplamFinans=Genel.SIFIR;
        if(cFinans.getCount()>0){
            while (cFinans.moveToNext()){
                toplamFinans=toplamFinans.add(new BigDecimal(cFinans.getString(0)));
            }
        }
        cFinans.close();
        cFinans=sqlite.dtb.rawQuery("SELECT FINANS_DETAY.TUTAR FROM FINANS_DETAY INNER JOIN FINANS ON FINANS.ID=FINANS_DETAY.FINANS WHERE FINANS_DETAY.KART_BORCLU="+cariId+" AND (FINANS.GONDERILDI=2 OR FINANS.GONDERILDI=0)",null);
        if(cFinans.getCount()>0){
            while (cFinans.moveToNext()){
                toplamFinans=toplamFinans.subtract(new BigDecimal(cFinans.getString(0)));
            }
        }
        cFinans.close();
        Cursor cAlisFisFaturaToplam=sqlite.dtb.rawQuery("SELECT GENELTOPLAM FROM FIS WHERE CARI="+cariId+" AND FIS.FIS_TURU IN (1,4,19,22) AND (GONDERILDI=2 OR GONDERILDI=0)",null);
        Cursor cSatisFisFaturaToplam=sqlite.dtb.rawQuery("SELECT GENELTOPLAM FROM FIS WHERE CARI="+cariId+" AND FIS.FIS_TURU IN (2,3,20,21) AND (GONDERILDI=2 OR GONDERILDI=0)",null);
        BigDecimal toplamAlis=Genel.SIFIR;
        if(cAlisFisFaturaToplam.getCount()>0){
            while(cAlisFisFaturaToplam.moveToNext()){
                toplamAlis=toplamAlis.add(new BigDecimal(cAlisFisFaturaToplam.getString(0)));
            }
        }
        cAlisFisFaturaToplam.close();
        BigDecimal toplamSatis=Genel.SIFIR;
        if(cSatisFisFaturaToplam.getCount()>0){
            while(cSatisFisFaturaToplam.moveToNext()){
                toplamSatis=toplamSatis.add(new BigDecimal(cSatisFisFaturaToplam.getString(0)));
            }
        }
        cSatisFisFaturaToplam.close();
        return toplamSatis.subtract(toplamFinans.add(toplamAlis));

    }
}
