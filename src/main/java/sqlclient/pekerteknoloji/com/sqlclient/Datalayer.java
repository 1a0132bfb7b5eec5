/*
 * Opens connections to a SQL Server database through the jTDS JDBC driver and runs queries, stored
 * procedures, image inserts and transactional batch saves against it. Each public method opens its
 * own connection, from the connection string that Sabitler builds for the context. Read methods
 * leave that connection open in the field con so their ResultSet stays usable, and baglantiyiKapat
 * closes the latest one. The batch savers turn maps into parameterised INSERT, UPDATE or DELETE
 * statements and coerce values using the table's column metadata. They queue audit rows in the
 * static list ekSorgular and commit everything in one transaction on a separate connection.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one connection at a time in con; every connect-style method replaces it, so an instance
 * should not be shared across threads.
 */
public class Datalayer {
    Context context;
    /**
     * Most recent connection opened by isConnection, connect, saveImage or connectProcedure;
     * kolonBilgileri and the procedure overload of getResulset read it right after those calls
     * assign it.
     */
    private Connection con = null;
    private String conString = null;

    /**
     * Last statement text built by save or KaydetTalep, kept so the catch blocks can log which
     * statement was being run when the batch failed.
     */
    String SQL="";
    /**
     * Second captured key of the last committed save or KaydetTalep, copied from the local
     * FOREGEN_KEY2 only after commit, so it still holds the previous batch's value when a batch
     * fails.
     */
    public static Long foregenKey2=0L;
    Integer islemSayisi=0;
    /**
     * Static list of audit statements shared by every instance; the batch savers fill it while
     * building statements and clear it in all exit paths, so two batches running at once would mix
     * their entries.
     */
    public static ArrayList<String> ekSorgular=new ArrayList<String>();
    /**
     * Value read from the local settings table at construction and written into each audit row's
     * KOD_PC column; stays 0 when the read fails or finds no row.
     */
    private  long pcId=0;

    /**
     * Reads the local setting row with ID 9 through the Sqlite helper; every exception is
     * swallowed, so construction never fails and pcId keeps 0 in that case.
     */
    public Datalayer(android.content.Context cntx){
        context = cntx;
        try{
            Sqlite dtb= new Sqlite(context);
            dtb.connect();
            Cursor cursor= dtb.dtb.rawQuery("SELECT DEGER FROM MOBIL_AYARLAR WHERE ID=9",null);
            // getLong is only called when the cursor has a row, so an empty settings table leaves
            // pcId at 0 instead of throwing.
            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                pcId =cursor.getLong(0);
            }
            cursor.close();
            dtb.disconnect();
        }catch (Exception e){

        }

    }

    /**
     * Accepts an optional minus sign, digits and an optional fraction, e.g. "-12.5" and "7" match,
     * while "1e3", "12." and "" do not.
     */
    private boolean isNumeric(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Reports whether a database connection can be opened: it returns false when the driver can't
     * be loaded or getConnection throws an SQLException, and otherwise true after closing the
     * connection again.
     */
    @SuppressLint("NewApi")
    public boolean isConnection() {
        boolean ping= true;
        if(ping== false){
            return false;
        }
        // permitAll stops StrictMode from flagging network access on the calling thread, so the
        // blocking JDBC calls below don't raise NetworkOnMainThreadException when run from the UI
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            conString = new Sabitler().conString(context).toString();
            try {
                // Loading the jTDS class registers it with DriverManager, which getConnection
                // needs to resolve the connection string.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (InstantiationException e) {
                return false;
            } catch (IllegalAccessException e) {
                return false;
            }
        } catch (ClassNotFoundException e) {
            error(e.getMessage().toString(), "3:"
                    + R.string.sql_hata_3);
            return false;
        }

        try {
            java.sql.Statement command = null;
            // Genel.timeout is applied globally through DriverManager, so it also bounds the
            // logins of the other connect methods.
            DriverManager.setLoginTimeout(Genel.timeout);
            con = DriverManager.getConnection(conString);

            try {
                command = con.createStatement();
                command = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
            } catch (Exception e) {
                error("HATA YERI 92", e.getMessage().toString());
            } finally {
                command.close();
            }
        } catch (SQLException e) {
            error(e.getMessage().toString(), "4:"
                    + R.string.sql_hata_4);
            return false;
        } finally {
            // Runs even after a failed getConnection; baglantiyiKapat then closes whatever
            // connection con held from an earlier call.
            baglantiyiKapat();
        }
        return true;
    }

    /**
     * Closes only the connection currently held in con; close failures are printed and not
     * rethrown.
     */
    private void baglantiyiKapat() {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs at error level, using the second argument as the log tag and the first as the message.
     */
    private void error(String hataMesaji, String hataYeri) {
        Log.e(hataYeri, hataMesaji);
    }
    /**
     * Opens a fresh connection into con and returns a scrollable statement on it, or null when the
     * driver can't be loaded; okuma_yazma "O" selects read-only concurrency and anything else
     * updatable. The connection is not closed here because results from the statement depend on
     * it.
     */
    @SuppressLint("NewApi")
    private Statement connect(String okuma_yazma) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        java.sql.Statement command = null;
        try {
            conString = new Sabitler().conString(context).toString();
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (InstantiationException e) {
                error(e.getMessage().toString(), "1:"
                        + R.string.sql_hata_1);
                return command;
            } catch (IllegalAccessException e) {
                error(e.getMessage().toString(), "2:"
                        + R.string.sql_hata_2);
                return command;
            }
        } catch (ClassNotFoundException e) {
            error(e.getMessage().toString(), "3:"
                    + R.string.sql_hata_3);
            return command;
        }

        try {
            DriverManager.setLoginTimeout(Genel.timeout);
            con = DriverManager.getConnection(conString);

            // Replaced by one of the scrollable statements below; scrollable results are what let
            // callers such as kolonBilgileri's user call beforeFirst.
            command = con.createStatement();
            if (okuma_yazma == "O") {

                command = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
            } else {

                command = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
            }

        } catch (SQLException e) {
            return command;
        }
        return command;
    }

    /**
     * Runs a plain query on a new read-only statement and hands back its ResultSet with the
     * connection still open; the caller must close the result, and null means either no statement
     * or a failed query.
     */
    public ResultSet getResulset(String SQL) {
        try {
            Statement command = connect("O");
            if (command != null) {
                return command.executeQuery(SQL);
            }
            return null;
        } catch (Exception e) {
            error(e.getMessage().toString(),
                    "10:2131558441");
            Log.e("SequenceGuncelle2", e.getMessage().toString());
            Log.e("SequenceGuncellesql", SQL);
            // On failure the connection opened by connect is closed here, since no ResultSet will
            // be returned to keep it alive.
            baglantiyiKapat();
            return null;
        }
    }

    /**
     * Executes one write statement on its own connection with auto-commit left on; true means
     * execute returned without throwing, whatever row count it produced.
     */
    public Boolean saveRow(android.content.Context context, String SQL) {
        Statement command=null;
        try {
            command=connect("Y");
            if (command != null) {
                command.execute(SQL); // Satır kaydetme işlemi yapıyoruz
                if(command!=null)
                    command.close();
                return true;
            } else {
                error(context.getString(R.string.sql_hata_9), "13:");
                return false;
            }

        } catch (Exception e) {
            error(e.getMessage().toString(),
                    "14:2131558441");
            return false;
        }
        finally {
            // The connection is closed only when a statement was obtained, because connect leaves
            // con set from earlier calls when it returns null.
            try {
                if(command!=null) {
                    command.close();
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * Fotorafın kaydedilmesi için
     */
    public Boolean saveImage(android.content.Context context, String img, long idx,
                             long id, int sira) {
        // Inserts the image file at path img as binary data into RESIM together with idx, id, sira
        // and today's date from Genel.gununTarihi, on a connection it opens and closes itself.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FileInputStream fis = null;
        try {
            try {
                conString = new Sabitler().conString(context).toString();
                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                } catch (InstantiationException e) {
                    error(e.getMessage().toString(), "1:"
                            + R.string.sql_hata_1);
                    // Driver loading failures return null rather than false, so callers unboxing
                    // the Boolean must allow for that case.
                    return null;
                } catch (IllegalAccessException e) {
                    error(e.getMessage().toString(), "2:"
                            + R.string.sql_hata_2);
                    return null;
                }
            } catch (ClassNotFoundException e) {
                error(e.getMessage().toString(), "3:"
                        + R.string.sql_hata_3);
                return null;
            }
            DriverManager.setLoginTimeout(Genel.timeout);
            con = DriverManager.getConnection(conString);

            File fichieer = new File(img);
            fis = new FileInputStream(fichieer);
            // The file length is read before the insert and passed with the stream, so the driver
            // knows how many bytes to send for the RESIM column.
            int len = (int) fichieer.length();

            String query = "insert into RESIM(IDX,ID,RESIM,SIRA,TARIH) VALUES(?,?,?,?,?)";
            PreparedStatement command = this.con.prepareStatement(query);

            command.setLong(1, idx);
            command.setLong(2, id);
            command.setBinaryStream(3, fis, len);
            command.setInt(4, sira);
            command.setString(5, Genel.gununTarihi());
            if (command != null) {
                command.executeUpdate();
                command.close();
                return true;
            } else {
                error(context.getString(R.string.sql_hata_9), "13:");
                return false;
            }
        } catch (Exception e) {
            error(e.getMessage().toString(),
                    "14:2131558441");
            return false;
        } finally {
            // The stream and the connection are closed in every outcome, including a failed
            // insert.
            try {
                if (fis != null)
                    fis.close();
                if (con != null)
                    con.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls stored procedure procerureAdi with each map entry as a named string parameter and
     * returns its result set with the connection left open. connectProcedure opens the connection,
     * and its statement only serves as the non-null check. Returns null on any failure after
     * closing the connection.
     */
    public ResultSet getResulset(String procerureAdi, Map<String, String> PRMT) {
        try {
            CallableStatement command = connectProcedure(procerureAdi);
            if (command != null) {
                int topDeger=0;
                String PRMT_STR = "";
                // Builds the argument list in the map's iteration order, e.g. keys TABLO and
                // KOD_PC give "SEQUENS_VER(?TABLO,?KOD_PC)" or the reverse, depending on HashMap
                // order.
                for (Map.Entry<String, String> prm : PRMT.entrySet()) {
                    if (topDeger == 0) {
                        PRMT_STR = PRMT_STR + "?" + prm.getKey();
                    } else {
                        PRMT_STR = PRMT_STR + "," + "?" + prm.getKey();
                    }
                    topDeger++;
                }
                PRMT_STR = procerureAdi + "(" + PRMT_STR + ")";
                topDeger=0;
                // The call is prepared on con, which connectProcedure has just set, so both
                // statements share one connection.
                java.sql.CallableStatement proc_stmt = con.prepareCall("{ call " + PRMT_STR + "}");

                for (Map.Entry<String, String> prm : PRMT.entrySet()) {
                    topDeger++;
                    // Values are bound by parameter name, so their order here need not match the
                    // order in the call text.
                    proc_stmt.setString(prm.getKey(), prm.getValue());
                }

                if (command != null) {
                    return proc_stmt.executeQuery();
                } else {
                    error(context.getString(R.string.sql_hata_11), "17:");
                    return null;
                }
            } else {
                error("18.1:" + context.getString(R.string.sql_hata_12), "");
                return null;
            }
        } catch (Exception e) {
            error(e.getMessage().toString(),
                    "18.2:2131558441");
            Log.e("PROCURE HATA", e.getMessage().toString());
            baglantiyiKapat();
            return null;
        }
    }

    /**
     * Opens a new connection into con and prepares "{ call name}" on it; returns null when the
     * driver can't be loaded and the unprepared null statement when connecting or preparing
     * throws.
     */
    @SuppressLint("NewApi")
    private CallableStatement connectProcedure(String procerureAdi) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        CallableStatement command = null;
        try {
            conString = new Sabitler().conString(context).toString();
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (InstantiationException e) {
                error(e.getMessage().toString(), "5:"
                        + R.string.sql_hata_5);
                return command;
            } catch (IllegalAccessException e) {
                error(e.getMessage().toString(), "6:"
                        + R.string.sql_hata_2);
                return command;
            }
        } catch (ClassNotFoundException e) {
            error(e.getMessage().toString(), "7:"
                    + R.string.sql_hata_3);
            return command;
        }
        try {
            DriverManager.setLoginTimeout(Genel.timeout);
            con = DriverManager.getConnection(conString);
            command = con.prepareCall("{ call " + procerureAdi + "}");
        } catch (SQLException e) {
            error(e.getMessage().toString(), "8:"+R.string.sql_hata_6);
            Log.e("PROCEDURE HATA 2", e.getMessage().toString());
            return command;
        }
        return command;
    }

    /**
     * Asks procedure SEQUENS_VER for the next ID of table TABLO with KOD_PC fixed to "0", and
     * returns that ID as text or "" on any exception.
     */
    public String getSequences( String TABLO) {
        ResultSet rs = null;
        String str = "";

        try {
            Map<String, String> prmt = new HashMap<String, String>();
            prmt.put("TABLO", TABLO);
            prmt.put("KOD_PC", "0");
            rs = getResulset("SEQUENS_VER", prmt); // PROCERURE CAGRILDI

            if (!rs.equals(null)) {
                // Every row is read and only the last row's ID is kept.
                while (rs.next()) {
                    str = rs.getString("ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            Enums.resultsetKapat(rs);
        }
        return str;
    }
    /**
     * Saves a batch of row maps in one transaction and returns the first captured key as text, or
     * "E" on failure. Each map gives IS ("S" for insert or update, otherwise delete), TABLO, ALAN
     * for deletes, ID and column values. Inserts get their IDs from getSequences. Values are
     * checked against INFORMATION_SCHEMA column metadata. The audit statements queued in
     * ekSorgular run last, and the caller's list is cleared in every case.
     */
    public String save(ArrayList<Map<String, String>> sqlDizisi) {
        Connection Con_K=null;
        try {
            Con_K=connectSave();
            int topDeger = 0;
            int keySayisi=0;
            Map<String, String> map = new HashMap<String, String>();
            if(Con_K!=null)
            {
                // Auto-commit is turned off so that every statement, including the audit inserts,
                // is committed or rolled back together.
                Con_K.setAutoCommit(false);
                Long  FOREGEN_KEY=0L;
                Long  FOREGEN_KEY2=0L;
                boolean islemTamamlandi = true;
                for (Map<String, String> hstbl : sqlDizisi) { // HASHTABLE Değişkenine sqlDizisi ici tum kayıtları eşitliyoruz

                    islemSayisi++;
                    islemTamamlandi=true;
                    List<String> parametreler = new ArrayList<String>();
                    // Any IS other than "S" deletes rows whose ALAN column equals the entry's ID,
                    // and queues an audit row with ISLEM 3.
                    if (!hstbl.get("IS").toString().equals("S")) {
                        SQL = "DELETE FROM " + nesneAdi(hstbl.get("TABLO").toString())
                                + " WHERE " + nesneAdi(hstbl.get("ALAN").toString())
                                + "=?";
                        parametreler.add("ID");
                        ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK (SEQUNCES,ISLEM,KULLANICI,KOD_PC)VALUES("+Long.valueOf(hstbl.get("ID").toString())+",3,"+Genel.kullanici.toString()+","+pcId+")");
                    } else {
                         // A non-empty, non-zero ID means update; "0", "" or a value that parses
                         // to zero falls through to insert.
                         if (!hstbl.get("ID").toString().equals("0") && !hstbl.get("ID").toString().equals("")&&(Long.valueOf(hstbl.get("ID").toString())!=0) ) {//GÜNCELLEME ISE GÜNCELLEME YAPIYORUZ
                             // GÜNCELLEME ISE GELEN  KAYDIN KEY DEĞERİNİ ALIYRUZ
                             if(topDeger==0)
                             FOREGEN_KEY =  Long.valueOf(hstbl.get("ID").toString());

                             // Every key except IS and TABLO becomes a SET item, ID included, e.g.
                             // {IS=S,TABLO=T,ID=5,AD=x} gives "UPDATE [T] SET [ID]=?,[AD]=? WHERE
                             // ID=?" in map order, with ID bound again for the WHERE.
                             SQL = "UPDATE " + nesneAdi(hstbl.get("TABLO").toString())+ " SET ";
                              for (Map.Entry<String, String> entry : hstbl.entrySet()) {
                                    if(entry.getKey().toString() != "IS" && entry.getKey().toString() != "TABLO")
                                    {
                                     SQL += nesneAdi(entry.getKey())+"=?,";
                                     parametreler.add(entry.getKey().toString());
                                    }
                                }
                             // The substring drops the trailing comma left by the loop.
                             SQL= SQL.toString().substring(0,SQL.length()-1)+ " WHERE ID=?";
                             parametreler.add("ID");

                             ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK (SEQUNCES,ISLEM,KULLANICI,KOD_PC)VALUES("+Long.valueOf(FOREGEN_KEY)+",2,"+Genel.kullanici.toString()+","+pcId+")");

                           } else {/// EKLEME ISE EKLEME YAPIYORUZ
                            // Any incoming ID is discarded for inserts and replaced by a fresh
                            // sequence value from the server.
                            hstbl.remove("ID");
                            String gelensquence = getSequences(hstbl.get("TABLO").toString());
                            // An empty sequence stops the loop and marks the batch incomplete,
                            // which leads to the rollback branch below.
                            if(!gelensquence.equals("") )
                            {
                                hstbl.put("ID", gelensquence);
                                // Only the first two new rows are considered for keys. The first
                                // fills FOREGEN_KEY when it is the batch's first entry. The next
                                // fills FOREGEN_KEY2 only when the map already holds a table, that
                                // is, only when the first entry was itself a new row.
                                if(keySayisi<2){
                                    if(map.size()==0)
                                        {
                                        if(topDeger==0)
                                          {
                                              FOREGEN_KEY=Long.valueOf(hstbl.get("ID").toString());
                                              map.put(hstbl.get("TABLO").toString(),hstbl.get("TABLO").toString());
                                          }
                                        } else {

                                              FOREGEN_KEY2=Long.valueOf(hstbl.get("ID").toString());
                                              map.put(hstbl.get("TABLO").toString(),hstbl.get("TABLO").toString());
                                         }
                                         keySayisi++;
                                }
                                // Builds "INSERT INTO [T]([ID],[AD])VALUES (?,?)" from
                                // {TABLO=T,ID=..,AD=..}: columns and placeholders follow map
                                // order, and the substrings cut the trailing commas and the
                                // leading space of " VALUES (".
                                SQL = "INSERT INTO " + nesneAdi(hstbl.get("TABLO").toString()) + "(";
                                String DegerAdi = " VALUES (";
                                for (Map.Entry<String, String> entry : hstbl.entrySet()) {
                                    if(entry.getKey().toString() != "IS" && entry.getKey().toString() != "TABLO")
                                     {
                                        SQL += nesneAdi(entry.getKey().toString())+",";
                                        DegerAdi += "?,";
                                        parametreler.add(entry.getKey().toString());
                                    }
                                }
                                SQL = SQL.toString().substring(0, SQL.length() - 1) + ")"+ DegerAdi.substring(1, DegerAdi.length()-1) + ")";
                                // Insert audit rows also record the table name, with single quotes
                                // doubled so the name stays inside the SQL literal.
                                ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK(SEQUNCES,ISLEM,KULLANICI,KOD_PC,TABLO)VALUES("+Long.valueOf(gelensquence)+",1,"+Genel.kullanici.toString()+","+pcId+",'"+hstbl.get("TABLO").toString().replace("'", "''") +"')");
                            } else {
                                islemTamamlandi=false;
                                break;
                            }
                        }
                    }
                    topDeger++;
                    // Column metadata comes from a separate read connection opened by
                    // kolonBilgileri, while the statement itself runs on Con_K inside the
                    // transaction.
                    ResultSet DT=null;
                    Map<String, String> degerler = new HashMap<String, String>();
                    try {
                    DT= kolonBilgileri(hstbl.get("TABLO").toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (!DT.equals(null) ) {

                        // Rewinds the result set, which works because kolonBilgileri asks for a
                        // scroll-insensitive one.
                        DT.beforeFirst();
                        while (DT.next()) {
                            try {
                                String COLUM_NAME = DT.getString("COLUMN_NAME").toString();
                                final Integer COLUM_SIZE = DT.getInt("COLUM_SIZE");
                                final String COLUM_TYPE = DT.getString("DATA_TYPE").toString();
                                // Only map keys that name a column of the table get a value; keys
                                // missing from the table leave their placeholder without a value,
                                // which triggers the SQLException below.
                                if(hstbl.containsKey(COLUM_NAME)){
                                    String DEGER="";
                                   if(!hstbl.get(COLUM_NAME).equals(null)){
                                       DEGER=hstbl.get(COLUM_NAME).toString();
                                   }
                                   // A value equal to the literal text FOREGEN_KEY or FOREGEN_KEY2
                                   // is replaced by the key captured earlier in this batch, so
                                   // child rows can point at a parent inserted in the same call.
                                   if(DEGER.equals("FOREGEN_KEY")) //EĞER SABİT KELİME İSE GELEN
                                       DEGER=FOREGEN_KEY.toString();
                                   else
                                   if(DEGER.equals("FOREGEN_KEY2")) //EĞER SABİT KELİME İSE GELEN
                                      DEGER=FOREGEN_KEY2.toString();

                                   // Non-numeric bit values become "1" only for exactly "True";
                                   // "true", "yes" or "" all become "0".
                                   if (COLUM_TYPE.equals("bit") && !isNumeric(DEGER)) {
                                       if (DEGER.equals("True"))
                                           DEGER = "1";
                                       else
                                           DEGER = "0";
                                   }
                                   // Numeric columns get "0" for any text isNumeric rejects, e.g.
                                   // "" or "1,5".
                                   if (isFieldNumber(COLUM_TYPE))
                                   {
                                       if(!isNumeric(DEGER.toString()))
                                           DEGER="0";
                                       degerler.put(COLUM_NAME, DEGER);
                                   }
                                   else
                                   {
                                       // Text is cut to the column length when that length is
                                       // positive, e.g. size 10 and a 15-character value keep the
                                       // first 10 characters; size 0 from ISNULL or -1 for
                                       // max-length types leaves it whole.
                                       if (!COLUM_TYPE.equals("date") && !COLUM_TYPE.equals("datetime") && isNumeric(COLUM_SIZE.toString())) {
                                            if (DEGER.length() > COLUM_SIZE
                                                    && COLUM_SIZE > 0)
                                                DEGER = DEGER.toString().substring(0, COLUM_SIZE);
                                           degerler.put(COLUM_NAME, DEGER);

                                        } else {
                                            degerler.put(COLUM_NAME, DEGER);
                                        }
                                   }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Enums.resultsetKapat(DT);
                        // Değerleri yerleştirilen sorgu aynı bağlantı üzerinden çalıştırılıyor
                        Statement ayar = Con_K.createStatement();
                        // Makes the server read date strings bound as text in year-month-day order
                        // for the statements that follow on this connection.
                        ayar.execute("SET DATEFORMAT ymd");
                        ayar.close();
                        PreparedStatement command = Con_K.prepareStatement(SQL);
                        // Placeholders are bound in the order parametreler was filled, which
                        // matches their order in the SQL text.
                        for (int i = 0; i < parametreler.size(); i++) {
                            String parametre = parametreler.get(i);
                            // A placeholder with no matching column value aborts the batch, and
                            // the outer catch rolls back everything done so far.
                            if (!degerler.containsKey(parametre))
                                throw new SQLException(parametre);
                            // Every value is bound as a string after "&" becomes "+" and the text
                            // "0E-8" becomes "0", e.g. "A&B" is sent as "A+B".
                            command.setString(i + 1, degerler.get(parametre).replace("&", "+").replace("0E-8", "0"));
                        }
                        command.execute();
                        if (command != null)
                            command.close();
                    }
                }

                // Audit rows run only when the whole loop completed; an empty queue or a missing
                // sequence goes to the else branch, which rolls back and returns "E".
                if(ekSorgular.size()>0 && islemTamamlandi){
                    for (String deger : ekSorgular) {
                        Statement command=null;
                        try {
                            command =Con_K.createStatement();
                            if (deger.trim().length()>0){
                                // FOREGEN_KEY2 is substituted before FOREGEN_KEY because the
                                // latter is a prefix of the former; the other order would turn
                                // "FOREGEN_KEY2" into the first key followed by "2".
                                deger = deger.replace ("FOREGEN_KEY2",FOREGEN_KEY2.toString());
                                deger =  deger.replace ("FOREGEN_KEY",FOREGEN_KEY.toString());
                                command.execute(deger); // Satır kaydetme işlemi yapıyoruz
                            }
                        }catch (Exception se) {
                            Log.e("SQL_HATA EkSorgular", se.getMessage().toString());
                            // A failing audit statement rolls back the data rows as well and ends
                            // the save with "E".
                            ekSorgular.clear();
                            error(se.toString(),
                                    "23.02:"+ R.string.sql_hata_6);
                            try {
                                Con_K.rollback();
                            } catch (SQLException sqlException) {
                                sqlException.printStackTrace();
                            }
                            if(command!=null)
                                command.close();
                            return "E";
                        }
                        finally {
                            if(command!=null)
                                command.close();
                        }
                    }
                }else{
                    ekSorgular.clear();
                    try {
                        Con_K.rollback();
                    } catch (SQLException se) {
                        se.printStackTrace();
                    }
                    return "E";
                }

                // Commit happens only after all data and audit statements succeeded; the returned
                // key is "0" when no key was captured.
                Con_K.commit();
                foregenKey2=FOREGEN_KEY2;
                return FOREGEN_KEY.toString();

            } else {
                error("SQL_HAT Connetion alinamadi","");
                ekSorgular.clear();
                return "E";
            }

        } catch (Exception e) {
            // Logs the statement text that was being built or run when the failure happened.
            Log.e("SQL_HATA save", SQL);
            ekSorgular.clear();
            error(e.toString(),
                    "23.2:"+ R.string.sql_hata_6);
            try {
                Con_K.rollback();
            } catch (SQLException se) {
                se.printStackTrace();
            }
            return "E";
        }finally {
            // Clearing the caller's list here means the batch is gone after the call even when it
            // failed, so a retry must rebuild it.
            sqlDizisi.clear();
            ekSorgular.clear();
            if(Con_K!=null) {
                try {
                    Con_K.close();
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like save but treats every "S" entry as an insert that uses the ID supplied in the map
     * instead of fetching a sequence. Its audit rows omit the table name, and it returns the first
     * captured key or "E".
     */
    public String KaydetTalep(ArrayList<Map<String, String>> sql_dizisi) {
        int topDeger = 0;
        int keySayisi=0;
        Map<String, String> map = new HashMap<String, String>();
        Connection Con_K=null;
        try {
            Con_K=connectSave();
            if(Con_K!=null)
            {
                Con_K.setAutoCommit(false);
                Long  FOREGEN_KEY=0L;
                Long  FOREGEN_KEY2=0L;
                for (Map<String, String> hstbl : sql_dizisi) { // HASHTABLE Değişkenine sqlDizisi ici tum kayıtları eşitliyoruz
                        islemSayisi++;
                        List<String> parametreler = new ArrayList<String>();

                        // Non-"S" entries delete by ALAN, as in save, and queue an ISLEM 3 audit
                        // row.
                        if (!hstbl.get("IS").toString().equals("S")) {
                            SQL = "DELETE FROM " + nesneAdi(hstbl.get("TABLO").toString())
                                    + " WHERE " + nesneAdi(hstbl.get("ALAN").toString())
                                    + "=?";
                            parametreler.add("ID");
                            ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK (SEQUNCES,ISLEM,KULLANICI,KOD_PC)VALUES("+Long.valueOf(hstbl.get("ID").toString())+",3,"+Genel.kullanici.toString()+","+pcId+")");
                        } else {
                            // The supplied ID must parse as a Long, or Long.valueOf throws and the
                            // batch is rolled back.
                            String gelensquence = hstbl.get("ID").toString();
                            if(keySayisi<2){
                                if (map.size()==0) {
                                    if(topDeger==0)
                                    {
                                        FOREGEN_KEY=Long.valueOf(hstbl.get("ID").toString());
                                        map.put(hstbl.get("TABLO").toString(),hstbl.get("TABLO").toString());
                                    }
                                } else {
                                    FOREGEN_KEY2=Long.valueOf(hstbl.get("ID").toString());
                                    map.put(hstbl.get("TABLO").toString(),hstbl.get("TABLO").toString());
                                }
                                keySayisi++;
                            }

                            SQL = "INSERT INTO " + nesneAdi(hstbl.get("TABLO").toString()) + "(";
                            String DegerAdi = " VALUES (";
                            for (Map.Entry<String, String> entry : hstbl.entrySet()) {
                                if(entry.getKey().toString() != "IS" && entry.getKey().toString() != "TABLO")
                                {
                                    SQL += nesneAdi(entry.getKey().toString())+",";
                                    DegerAdi += "?,";
                                    parametreler.add(entry.getKey().toString());
                                }
                            }
                            // Same column and placeholder building as in save, e.g. "INSERT INTO
                            // [T]([ID],[AD])VALUES (?,?)".
                            SQL = SQL.toString().substring(0, SQL.length() - 1) + ")"+ DegerAdi.substring(1, DegerAdi.length()-1) + ")";
                            ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK(SEQUNCES,ISLEM,KULLANICI,KOD_PC)VALUES("+Long.valueOf(gelensquence)+",1,"+Genel.kullanici.toString()+","+pcId+")");
                        }
                        topDeger++;
                        ResultSet DT=null;
                        Map<String, String> degerler = new HashMap<String, String>();
                        try {
                            DT=kolonBilgileri(hstbl.get("TABLO").toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (!(DT.equals(null))) {

                            DT.beforeFirst();
                            while (DT.next()) {
                                try {
                                    final String COLUM_NAME = DT.getString("COLUMN_NAME").toString();
                                    final Integer COLUM_SIZE = DT.getInt("COLUM_SIZE");
                                    final String COLUM_TYPE = DT.getString("DATA_TYPE").toString();
                                    if(hstbl.containsKey(COLUM_NAME)){
                                        String DEGER="";
                                        if(!hstbl.get(COLUM_NAME).equals(null)){
                                            DEGER=hstbl.get(COLUM_NAME).toString();
                                        }
                                        if(DEGER.equals("FOREGEN_KEY")) //EĞER SABİT KELİME İSE GELEN
                                            DEGER=FOREGEN_KEY.toString();
                                        else
                                        if(DEGER.equals("FOREGEN_KEY2")) //EĞER SABİT KELİME İSE GELEN
                                            DEGER=FOREGEN_KEY2.toString();

                                       if (COLUM_TYPE.equals("bit") && !isNumeric(DEGER)) {
                                            if (DEGER.equals("True"))
                                                DEGER = "1";
                                            else
                                                DEGER = "0";
                                        }
                                        if (isFieldNumber(COLUM_TYPE))
                                        {
                                            if(!isNumeric(DEGER.toString()))
                                                DEGER="0";
                                            degerler.put(COLUM_NAME, DEGER);
                                        }
                                        else
                                        {
                                            if (!COLUM_TYPE.equals("date") && !COLUM_TYPE.equals("datetime") && isNumeric(COLUM_SIZE.toString())) {
                                                if (DEGER.length() > COLUM_SIZE
                                                        && COLUM_SIZE > 0)
                                                    DEGER = DEGER.toString().substring(0, COLUM_SIZE);
                                                degerler.put(COLUM_NAME, DEGER);

                                            } else {
                                                degerler.put(COLUM_NAME, DEGER);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Enums.resultsetKapat(DT);
                            // Değerleri yerleştirilen sorgu aynı bağlantı üzerinden çalıştırılıyor
                            Statement ayar = Con_K.createStatement();
                            ayar.execute("SET DATEFORMAT ymd");
                            ayar.close();
                            PreparedStatement command = Con_K.prepareStatement(SQL);
                            for (int i = 0; i < parametreler.size(); i++) {
                                String parametre = parametreler.get(i);
                                if (!degerler.containsKey(parametre))
                                    throw new SQLException(parametre);
                                // Unlike save, only "&" is replaced here; "0E-8" is passed through
                                // unchanged.
                                command.setString(i + 1, degerler.get(parametre).replace("&", "+"));
                            }
                            command.execute();
                            if (command != null)
                                command.close();
                        }
                }

                // With no queued audit rows the loop is skipped and the data rows are still
                // committed.
                if(ekSorgular.size()>0){
                    for (String deger : ekSorgular) {
                        Statement command = null;
                        try {
                            command=Con_K.createStatement();
                            if (deger.trim().length()>0){
                                deger = deger.replace ("FOREGEN_KEY2",FOREGEN_KEY2.toString());
                                deger =  deger.replace ("FOREGEN_KEY",FOREGEN_KEY.toString());
                                command.execute(deger); // Satır kaydetme işlemi yapıyoruz
                            }
                        }catch (Exception e) {
                            Log.e("Kayıt Hatası 589", e.getMessage().toString());
                            // Rethrowing sends control to the outer catch, which rolls back the
                            // whole transaction and returns "E".
                            throw e;
                        } finally {
                            if(command!=null)
                                command.close();
                        }
                    }
                    ekSorgular.clear();
                }
                // Commits the data and audit statements together, then publishes FOREGEN_KEY2
                // through the static field.
                Con_K.commit();
                foregenKey2=FOREGEN_KEY2;
                return FOREGEN_KEY.toString();
            } else {
                ekSorgular.clear();
                return "E";
            }

        } catch (Exception e) {
            Log.e("SQL_HATA", SQL);
            ekSorgular.clear();
            error(e.toString(),
                    "23.2:"
                            + R.string.sql_hata_6);
            try {
                Con_K.rollback();
            } catch (SQLException se) {
                se.printStackTrace();
            }
            return "E";
        }
        finally {
            sql_dizisi.clear();
            ekSorgular.clear();
            if(Con_K!=null) {
                try {
                    Con_K.close();
                } catch (SQLException se) {
                    se.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns a new connection owned by the caller, who must close it, or null when the driver
     * can't be loaded or the login fails; con is left untouched.
     */
    @SuppressLint("NewApi")
    private Connection connectSave() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            conString = new Sabitler().conString(context).toString();
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (InstantiationException e) {
                error(e.getMessage().toString(), "19:"
                        + R.string.sql_hata_1);
                return null;
            } catch (IllegalAccessException e) {
                error(e.getMessage().toString(), "20:"
                        + R.string.sql_hata_2);
                return null;
            }
        } catch (ClassNotFoundException e) {
            error(e.getMessage().toString(), "21:"
                    + R.string.sql_hata_3);
            return null;
        }

        try {
            DriverManager.setLoginTimeout(Genel.timeout);
            return DriverManager.getConnection(conString);
        } catch (SQLException e) {
            error(e.getMessage().toString(),
                    "22:"
                            + R.string.sql_hata_6);
            return null;
        }
    }
    /**
     * Wraps a name in square brackets and doubles any "]", e.g. "a]b" becomes "[a]]b]", so it is
     * read as one identifier.
     */
    private String nesneAdi(String ad) {
        return "[" + ad.replace("]", "]]") + "]";
    }

    /**
     * Returns each column's name, declared character length (0 when not a character type) and type
     * name for table tablo, using a new read connection stored in con; null when no statement
     * could be opened.
     */
    private ResultSet kolonBilgileri(String tablo) throws SQLException {
        if (connect("O") == null)
            return null;
        // The scroll-insensitive type is needed because the batch savers call beforeFirst on this
        // result.
        PreparedStatement command = con.prepareStatement(
                "SELECT COLUMN_NAME,ISNULL(CHARACTER_MAXIMUM_LENGTH,0) AS COLUM_SIZE ,DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS  WHERE TABLE_NAME = ?",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        command.setString(1, tablo);
        return command.executeQuery();
    }

    /**
     * True for the numeric type names listed, which makes the batch savers turn non-numeric values
     * for those columns into "0"; any other type name, and any different letter case, gives false.
     */
    private boolean isFieldNumber(String  gelen){
        switch(gelen){
            case "bigint":
                return true;
            case "decimal":
                return true;
            case "BigDecimal":
                return true;
            case "int":
                return true;
            case "money":
                return true;
            case "real":
                return true;
            case "smallint":
                return true;
            case "tinyint":
                return true;
            case "bit":
                return true;
        }
        return  false;
    }

    /**
     * True when the query returns at least one row; query failures and a null result both give
     * false.
     */
    public boolean isFind(String Sql) {
        ResultSet rs = null;
        try {
            boolean varmi = false;
            rs = getResulset(Sql);
            if (!(rs == null)) {
                if (rs.next()) {
                    varmi = true;
                }
            }

            return varmi;
        } catch (Exception e) {
            Log.e("DataLayerVarmi", e.getMessage().toString());
        } finally {
            Enums.resultsetKapat(rs);
        }
        return false;
    }

    /**
     * Runs SQL and returns the ID column of its first row, or "" when there is no row, no
     * statement or any exception; the connection is closed in the finally block.
     */
    public String getString(android.content.Context context, String SQL) {
        ResultSet results =null;
        try {
            Statement command = connect("O");
            if (command != null) {
                String donecekDeger = "";
                results = command.executeQuery(SQL);
                if (!results.equals(null)) {

                    if (results.next()) {
                        // The query must return a column named ID, otherwise getString throws and
                        // the method returns "".
                        donecekDeger = results.getString("ID");
                    }
                    results.close();
                }
                command.close();
                return donecekDeger;
            }
            else {
                error(context.getString(R.string.sql_hata_9), "15:");
                return "";
            }

        } catch (Exception e) {
            error(e.getMessage().toString(),
                    "16:2131558449");
            return "";
        }
        finally {
            Enums.resultsetKapat(results);
            baglantiyiKapat();
        }
    }
    /**
     * Returns the next value of the server sequence SATIR_NO as text, or "" on any failure.
     */
    public String getSatirNo(android.content.Context context) {
        ResultSet results =null;
        try {

            Statement command = connect("O");
            if (command != null) {
                String donecekDeger = "";
                // Each call advances the sequence, so values are consumed even when the caller
                // does not use them.
                results = command.executeQuery("SELECT NEXT VALUE FOR SATIR_NO AS ID"); // Kayıt Noyu veri tabanından
                if (!results.equals(null)) {

                    if (results.next()) {
                        donecekDeger = results.getString("ID");
                    }
                    results.close();
                }
                command.close();

                return donecekDeger;
            } else {
                return "";
            }

        } catch (Exception e) {
            return "";
        }
        finally {

            Enums.resultsetKapat(results);
            baglantiyiKapat();
        }
    }

}
