/*
 * Holds integer and boolean codes grouped by use (request kinds, alignment, text weight, report
 * row kinds, document kinds, currency report rows) as mutable statics, plus a helper that closes a
 * JDBC query's Statement and ResultSet.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import java.sql.ResultSet;
import java.sql.Statement;

public class Enums {
    public static int riskIstek=0;
    public static int fiyatIstek=1;

    public static int left=2;
    public static int center=0;
    public static int right=1;

    public static boolean Bold=true;
    public static boolean Normal=false;

    public static boolean title=true;

    public static int siparisRaporuBaslik=0;
    public static int siparisRaporuSatirBaslik=1;
    public static int siparisRaporuSatir=2;

    public static int fis=0;
    public static int fatura=1;

    public static int dovizBaslik=0;
    public static int hareket=1;
    public static int toplam=2;
    public static int genelToplam=3;
    public static int integer=0;
    private static int text=1;
    private static int real=2;



    private static int primary=4;
    /**
     * Closes only when the ResultSet still reports a Statement. The Statement's connection, which
     * Datalayer opens for each query, is closed first, which under JDBC also closes the Statement
     * and its ResultSet. Any exception is printed, not rethrown.
     */
    public static void resultsetKapat(ResultSet rs) {
        try{
            if(rs!=null){
                Statement st = rs.getStatement();
                if(rs!=null && st!=null)
                {
                    st.getConnection().close();
                    st.close();
                    rs.close();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
