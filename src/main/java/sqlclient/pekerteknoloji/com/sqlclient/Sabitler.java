/*
 * Holds the connection details of the SQL Server that Datalayer talks to. Screens set the static
 * fields just before they build a Datalayer, which reads them back through conString.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.content.Context;

public class Sabitler {
    public static String SERVER = "";
    public static String PORT = "";
    public static String DBNAME = "";
    public static String USERNAME = "";
    public static String PASSWORD = "";

    /**
     * The jTDS URL for the current fields, built by Genel.conString.
     */
    public String conString(Context context) {
        return Genel.conString(SERVER, DBNAME, USERNAME, PASSWORD, PORT);
    }
}
