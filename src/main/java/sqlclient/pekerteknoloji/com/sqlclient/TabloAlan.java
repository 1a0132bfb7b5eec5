/*
 * One column of a table that Tablo creates: its name, its SQLite type and any further column
 * constraint, such as "PRIMARY KEY AUTOINCREMENT".
 */
package sqlclient.pekerteknoloji.com.sqlclient;

public class TabloAlan {
    private String ad;
    private String tip;
    private String ozellik;

    public TabloAlan(String ad, String tip, String ozellik) {
        this.ad = ad;
        this.tip = tip;
        this.ozellik = ozellik;
    }

    public String tanim() {
        return (ad + " " + tip + " " + ozellik).trim();
    }
}
