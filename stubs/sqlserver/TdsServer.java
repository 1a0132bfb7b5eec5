/*
 * Stand-in for Microsoft SQL Server, for tests and tries only: no SQL Server can run on these
 * machines. It listens on 127.0.0.1 and speaks the part of TDS 7.1 that the jTDS driver uses for
 * Datalayer's calls: the login, SQL batches, server cursors (open, fetch next, close), sp_prepare
 * and sp_execute with the sp_executesql fallback, stored procedures called by name, and
 * transactions. The SQL itself goes to an embedded H2 database in MSSQLServer mode; the session
 * commands that jTDS sends and H2 lacks (SET ..., IF @@TRANCOUNT ... COMMIT/ROLLBACK,
 * @@MAX_PRECISION) are answered here, and INFORMATION_SCHEMA.COLUMNS gives SQL Server's type names.
 * Settings: port, user, password, database name and where H2 keeps its data (an H2 database name
 * such as ./target/stok or mem:stok).
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdsServer implements Closeable {
    private static final LocalDateTime SIFIR_GUN = LocalDateTime.of(1900, 1, 1, 0, 0);
    /** String literals are skipped; @Pn markers, @@MAX_PRECISION and INFORMATION_SCHEMA.COLUMNS are rewritten. */
    private static final Pattern SQL_PARCASI = Pattern.compile(
            "'(?:[^']|'')*'|@P(\\d+)|(@@MAX_PRECISION)|(?i:INFORMATION_SCHEMA\\.COLUMNS)");
    private static final String KOLONLAR = "(SELECT TABLE_NAME, COLUMN_NAME, CHARACTER_MAXIMUM_LENGTH, "
            + "CASE DATA_TYPE WHEN 'CHARACTER VARYING' THEN 'nvarchar' WHEN 'CHARACTER' THEN 'nchar' "
            + "WHEN 'CHARACTER LARGE OBJECT' THEN 'ntext' WHEN 'INTEGER' THEN 'int' "
            + "WHEN 'NUMERIC' THEN 'decimal' WHEN 'BOOLEAN' THEN 'bit' WHEN 'TIMESTAMP' THEN 'datetime' "
            + "WHEN 'DOUBLE PRECISION' THEN 'float' WHEN 'BINARY VARYING' THEN 'varbinary' "
            + "WHEN 'BINARY LARGE OBJECT' THEN 'image' ELSE LOWER(DATA_TYPE) END AS DATA_TYPE "
            + "FROM INFORMATION_SCHEMA.COLUMNS) COLUMNS";
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

    private final String user;
    private final String password;
    private final String database;
    private final String h2Url;
    private final Connection h2;
    private final ServerSocket listener;

    public TdsServer(int port, String user, String password, String database, String data)
            throws IOException, SQLException {
        this.user = user;
        this.password = password;
        this.database = database;
        h2Url = "jdbc:h2:" + data + ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        h2 = DriverManager.getConnection(h2Url, "sa", "");
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::kabulEt, "tds-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Start: port user password database data, for example 1433 sa secret STOK ./target/stok */
    public static void main(String[] a) throws Exception {
        TdsServer server = new TdsServer(Integer.parseInt(a[0]), a[1], a[2], a[3], a[4]);
        System.out.println("SQL Server stand-in on 127.0.0.1:" + server.getPort() + ", database " + a[3]);
        Thread.sleep(Long.MAX_VALUE);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** A connection of the server's own to its H2 database, which keeps an in-memory one alive. */
    public Connection h2() {
        return h2;
    }

    @Override
    public void close() throws IOException {
        listener.close();
        try {
            h2.close();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private void kabulEt() {
        try {
            while (true) {
                Thread t = new Thread(new Oturum(listener.accept()), "tds-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the listener was closed
        }
    }

    /** A TDS value of a column or output parameter: its type byte and length or precision. */
    private static final class Kolon {
        int tip;
        int boy;
        int hassasiyet;
        int olcek;
        String ad;
    }

    /** A result set read whole from H2, and where a server cursor over it stands. */
    private static final class Sonuc {
        final Kolon[] kolonlar;
        final List<Object[]> satirlar = new ArrayList<>();
        int ilk;      // first row of the last fetch, 1-based; 0 before the first, -1 after the last
        int adet;     // rows in the last fetch

        Sonuc(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            kolonlar = new Kolon[md.getColumnCount()];
            for (int c = 0; c < kolonlar.length; c++) {
                Kolon k = kolonlar[c] = new Kolon();
                k.ad = md.getColumnLabel(c + 1);
                switch (md.getColumnType(c + 1)) {
                    case Types.TINYINT: k.tip = 0x26; k.boy = 1; break;
                    case Types.SMALLINT: k.tip = 0x26; k.boy = 2; break;
                    case Types.INTEGER: k.tip = 0x26; k.boy = 4; break;
                    case Types.BIGINT: k.tip = 0x26; k.boy = 8; break;
                    case Types.BOOLEAN: case Types.BIT: k.tip = 0x68; k.boy = 1; break;
                    case Types.REAL: case Types.FLOAT: case Types.DOUBLE: k.tip = 0x6D; k.boy = 8; break;
                    case Types.DATE: case Types.TIMESTAMP: k.tip = 0x6F; k.boy = 8; break;
                    case Types.DECIMAL: case Types.NUMERIC:
                        k.tip = 0x6A;
                        k.boy = 17;
                        k.hassasiyet = Math.max(1, Math.min(38, md.getPrecision(c + 1)));
                        k.olcek = Math.max(0, Math.min(k.hassasiyet, md.getScale(c + 1)));
                        break;
                    case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                        k.tip = 0xA5; k.boy = 8000; break;
                    default: k.tip = 0xE7; k.boy = 8000;
                }
            }
            while (rs.next()) {
                Object[] satir = new Object[kolonlar.length];
                for (int c = 0; c < kolonlar.length; c++) {
                    Kolon k = kolonlar[c];
                    satir[c] = k.tip == 0xE7 ? rs.getString(c + 1) : k.tip == 0xA5 ? rs.getBytes(c + 1)
                            : k.tip == 0x6F ? rs.getTimestamp(c + 1) : rs.getObject(c + 1);
                    // values too long for nvarchar(4000) or varbinary(8000) make the column ntext or image
                    if (satir[c] instanceof String && ((String) satir[c]).length() > 4000) k.tip = 0x63;
                    if (satir[c] instanceof byte[] && ((byte[]) satir[c]).length > 8000) k.tip = 0x22;
                }
                satirlar.add(satir);
            }
        }
    }

    /** One client connection, with its own H2 connection, cursors and prepared statements. */
    private final class Oturum implements Runnable {
        private final Socket socket;
        private Connection h2;
        private final Map<Integer, Sonuc> imlecler = new HashMap<>();
        private final Map<Integer, String> hazirlananlar = new HashMap<>();
        private int sonKimlik;
        private int mesajTipi;
        private ByteArrayOutputStream r = new ByteArrayOutputStream();

        Oturum(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                byte[] m = oku(in);
                boolean girdi = m != null && mesajTipi == 0x10 && giris(m);
                gonder(out);
                while (girdi && (m = oku(in)) != null) {
                    if (mesajTipi == 0x01)
                        toplu(new String(m, StandardCharsets.UTF_16LE));
                    else if (mesajTipi == 0x03)
                        rpc(ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN));
                    else if (mesajTipi == 0x06)
                        bitti(0xFD, 0x20, 0);
                    gonder(out);
                }
            } catch (IOException | SQLException e) {
                // the client went away
            } finally {
                try {
                    if (h2 != null) {
                        h2.rollback();
                        h2.close();
                    }
                } catch (SQLException ignored) {
                    // the database is already closed
                }
            }
        }

        /** Reads one message, packet by packet, up to the end-of-message bit; null at the end. */
        private byte[] oku(DataInputStream in) throws IOException {
            ByteArrayOutputStream mesaj = new ByteArrayOutputStream();
            byte[] baslik = new byte[8];
            do {
                try {
                    in.readFully(baslik);
                } catch (IOException e) {
                    return null;
                }
                mesajTipi = baslik[0];
                byte[] govde = new byte[(((baslik[2] & 0xff) << 8) | (baslik[3] & 0xff)) - 8];
                in.readFully(govde);
                mesaj.write(govde, 0, govde.length);
            } while ((baslik[1] & 1) == 0);
            return mesaj.toByteArray();
        }

        /** Sends the reply built so far in packets of at most 4096 bytes. */
        private void gonder(OutputStream out) throws IOException {
            byte[] v = r.toByteArray();
            r.reset();
            int no = 1;
            for (int i = 0; i < v.length || i == 0; i += 4088, no++) {
                int n = Math.min(4088, v.length - i);
                boolean son = i + n >= v.length;
                out.write(new byte[]{4, (byte) (son ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0,
                        (byte) no, 0});
                out.write(v, i, n);
            }
            out.flush();
        }

        private boolean giris(byte[] m) throws SQLException {
            ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
            String kullanici = alan(b, 40);
            String sifre = alan(b, 44);
            String veritabani = alan(b, 68);
            boolean kullaniciDogru = kullanici.equals(user) && sifre.equals(password);
            boolean veritabaniVar = veritabani.isEmpty() || veritabani.equalsIgnoreCase(database);
            if (!kullaniciDogru || !veritabaniVar) {
                if (kullaniciDogru)
                    hata(4060, 11, "Cannot open database \"" + veritabani + "\" requested by the login. The login failed.");
                hata(18456, 14, "Login failed for user '" + kullanici + "'.");
                bitti(0xFD, 2, 0);
                return false;
            }
            h2 = DriverManager.getConnection(h2Url, "sa", "");
            belirtec(0xE3, () -> {
                b(1);
                bv(database);
                bv("master");
            });
            belirtec(0xE3, () -> {
                b(7);
                b(5);
                r.write(COLLATION, 0, 5);
                b(0);
            });
            belirtec(0xAD, () -> {
                b(1);
                r.write(new byte[]{0x71, 0, 0, 1}, 0, 4);
                bv("SQL Server stand-in");
                r.write(new byte[]{8, 0, 7, (byte) 0xF7}, 0, 4);
            });
            bitti(0xFD, 0, 0);
            return true;
        }

        /** A LOGIN7 string: offset and length in characters; the password's bytes are scrambled. */
        private String alan(ByteBuffer b, int yer) {
            int bas = b.getShort(yer) & 0xffff;
            byte[] v = new byte[(b.getShort(yer + 2) & 0xffff) * 2];
            for (int i = 0; i < v.length; i++) {
                int x = (b.get(bas + i) & 0xff) ^ 0xA5;
                v[i] = (byte) (yer == 44 ? ((x & 0x0F) << 4) | (x >> 4) : b.get(bas + i));
            }
            return new String(v, StandardCharsets.UTF_16LE);
        }

        /** A batch: one statement a line, as jTDS joins its own with CR LF. */
        private void toplu(String metin) {
            // Splits the batch on CR LF and runs each non-blank line as a statement of its own,
            // each with its own DONE; SQL Server parses a batch as one T-SQL text, so a statement
            // spread over several lines runs there but fails here.
            List<String> komutlar = new ArrayList<>();
            for (String k : metin.split("\r\n"))
                if (!k.trim().isEmpty())
                    komutlar.add(k);
            if (komutlar.isEmpty())
                bitti(0xFD, 0, 0);
            for (int i = 0; i < komutlar.size(); i++) {
                int devam = i < komutlar.size() - 1 ? 1 : 0;
                try {
                    calistir(komutlar.get(i), new ArrayList<>(), 0xFD, devam);
                } catch (SQLException e) {
                    // Any H2 error is reported as number 50000 with H2's own message; SQL Server
                    // sends its own error number and text for each failure.
                    hata(50000, 16, e.getMessage());
                    bitti(0xFD, 2 | devam, 0);
                }
            }
        }

        /** Runs one statement on H2, or answers a session command itself, ending with the given done token. */
        private void calistir(String sql, List<Object> degerler, int bitis, int devam) throws SQLException {
            String ust = sql.trim().toUpperCase(Locale.ROOT);
            // Every SET option but IMPLICIT_TRANSACTIONS is ignored, and that one only switches
            // H2's autocommit; SQL Server applies each SET option to the session.
            if (ust.startsWith("SET ")) {
                if (ust.startsWith("SET IMPLICIT_TRANSACTIONS"))
                    h2.setAutoCommit(ust.endsWith("OFF"));
                bitti(bitis, devam, 0);
                return;
            }
            // Commits or rolls back without testing the @@TRANCOUNT condition; SQL Server
            // evaluates the IF first and acts only when it holds.
            if (ust.startsWith("IF @@TRANCOUNT")) {
                if (ust.contains("COMMIT"))
                    h2.commit();
                else
                    h2.rollback();
                bitti(bitis, devam, 0);
                return;
            }
            try (PreparedStatement st = hazirla(sql, degerler)) {
                if (st.execute()) {
                    Sonuc s = new Sonuc(st.getResultSet());
                    kolonBilgisi(s, false);
                    satirlar(s, 0, s.satirlar.size(), false);
                    bitti(bitis, 0x10 | devam, s.satirlar.size());
                } else {
                    bitti(bitis, 0x10 | devam, st.getUpdateCount());
                }
            }
        }

        /** Prepares the statement on H2, each @Pn marker bound to the n-th value. */
        private PreparedStatement hazirla(String sql, List<Object> degerler) throws SQLException {
            List<Integer> sira = new ArrayList<>();
            Matcher m = SQL_PARCASI.matcher(sql);
            StringBuffer h = new StringBuffer();
            while (m.find()) {
                String yerine = m.group();
                if (m.group(1) != null) {
                    sira.add(Integer.valueOf(m.group(1)));
                    yerine = "?";
                } else if (m.group(2) != null) {
                    yerine = "CAST(38 AS TINYINT)";
                } else if (!yerine.startsWith("'")) {
                    yerine = KOLONLAR;
                }
                m.appendReplacement(h, Matcher.quoteReplacement(yerine));
            }
            PreparedStatement st = h2.prepareStatement(m.appendTail(h).toString());
            for (int i = 0; i < sira.size(); i++)
                st.setObject(i + 1, degerler.get(sira.get(i)));
            return st;
        }

        /** RPC requests, separated by 0x80; each ends with its return status, output values and DONEPROC. */
        private void rpc(ByteBuffer b) {
            while (b.hasRemaining()) {
                int adBoy = b.getShort() & 0xffff;
                int no = adBoy == 0xffff ? b.getShort() : 0;
                String ad = adBoy == 0xffff ? "" : (String) yazi(b, adBoy * 2, true);
                b.getShort();
                List<String> adlar = new ArrayList<>();
                List<Boolean> ciktilar = new ArrayList<>();
                List<Object> p = new ArrayList<>();
                while (b.hasRemaining() && (b.get(b.position()) & 0xff) != 0x80) {
                    adlar.add((String) yazi(b, (b.get() & 0xff) * 2, true));
                    ciktilar.add((b.get() & 1) != 0);
                    p.add(deger(b));
                }
                if (b.hasRemaining())
                    b.get();
                int devam = b.hasRemaining() ? 1 : 0;
                try {
                    Map<Integer, Object> donen = cagir(no, ad, p);
                    belirtec(0x79, null);
                    i(0);
                    // Output parameters always go back as 4-byte integers, the value sent being
                    // echoed when cagir sets none; SQL Server returns each in its declared type
                    // with the value the procedure left.
                    for (int k = 0; k < p.size(); k++) {
                        if (ciktilar.get(k))
                            donenDeger(k, adlar.get(k), (Integer) (donen.containsKey(k) ? donen.get(k) : p.get(k)));
                    }
                    bitti(0xFE, devam, 0);
                } catch (SQLException | RuntimeException e) {
                    hata(e instanceof SQLException ? 50000 : 2812, 16, String.valueOf(e.getMessage()));
                    bitti(0xFE, 2 | devam, 0);
                }
            }
        }

        /** Runs one RPC; returns the values of output parameters by their index. */
        private Map<Integer, Object> cagir(int no, String ad, List<Object> p) throws SQLException {
            Map<Integer, Object> donen = new HashMap<>();
            switch (no) {
                case 2: { // sp_cursoropen(cursor OUT, stmt, scrollopt, ccopt, rowcount [, defs, values])
                    Sonuc s;
                    try (PreparedStatement st = hazirla((String) p.get(1), p.subList(Math.min(6, p.size()), p.size()))) {
                        s = new Sonuc(st.executeQuery());
                    }
                    imlecler.put(++sonKimlik, s);
                    kolonBilgisi(s, true);
                    belirtec(0xA5, () -> {
                        for (int c = 0; c <= s.kolonlar.length; c++) {
                            b(c + 1);
                            b(0);
                            b(c == s.kolonlar.length ? 0x10 : 0);
                        }
                    });
                    bitti(0xFF, 1, 0);
                    donen.put(0, sonKimlik);
                    donen.put(4, s.satirlar.size());
                    break;
                }
                case 7: { // sp_cursorfetch(cursor, fetchtype, rownum, nrows)
                    Sonuc s = imlecler.get(p.get(0));
                    int tip = (Integer) p.get(1);
                    // Only a fetch of the next rows and the position query are served, and any
                    // other fetch type throws; SQL Server also fetches first, previous, last and
                    // absolute rows.
                    if (tip == 2) {
                        int bas = s.ilk == 0 ? 1 : s.ilk < 0 ? s.satirlar.size() + 1 : s.ilk + s.adet;
                        s.adet = Math.max(0, Math.min((Integer) p.get(3), s.satirlar.size() - bas + 1));
                        s.ilk = s.adet > 0 ? bas : -1;
                        b(0x81);
                        s(0xFFFF);
                        satirlar(s, bas - 1, s.adet, true);
                        bitti(0xFF, 0x11, s.adet);
                    } else if (tip == 0x100) {
                        donen.put(2, s.ilk);
                        donen.put(3, s.satirlar.size());
                    } else {
                        throw new IllegalArgumentException("fetch type " + tip + " is not served");
                    }
                    break;
                }
                case 9: // sp_cursorclose(cursor)
                    imlecler.remove(p.get(0));
                    break;
                case 11: // sp_prepare(handle OUT, defs, stmt, options)
                    hazirlananlar.put(++sonKimlik, (String) p.get(2));
                    donen.put(0, sonKimlik);
                    break;
                case 12: // sp_execute(handle, values)
                    calistir(hazirlananlar.get(p.get(0)), p.subList(1, p.size()), 0xFF, 1);
                    break;
                case 10: // sp_executesql(stmt, defs, values)
                    calistir((String) p.get(0), p.subList(2, p.size()), 0xFF, 1);
                    break;
                case 15: // sp_unprepare(handle)
                    hazirlananlar.remove(p.get(0));
                    break;
                // Parameters are passed by position and their names ignored; SQL Server binds
                // named RPC parameters by name.
                case 0: { // a stored procedure by name, its parameters in the order sent
                    StringBuilder sql = new StringBuilder("CALL " + ad + "(");
                    for (int i = 0; i < p.size(); i++)
                        sql.append(i > 0 ? "," : "").append("@P").append(i);
                    calistir(sql.append(")").toString(), p, 0xFF, 1);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Could not find stored procedure " + no + ".");
            }
            return donen;
        }

        /** An RPC parameter's value, by its TDS type. */
        private Object deger(ByteBuffer b) {
            int tip = b.get() & 0xff;
            switch (tip) {
                case 0x26: case 0x68: case 0x6D: case 0x6F: {
                    b.get();
                    int boy = b.get() & 0xff;
                    if (boy == 0) return null;
                    if (tip == 0x68) return b.get() != 0;
                    if (tip == 0x6D) return boy == 4 ? (Object) b.getFloat() : (Object) b.getDouble();
                    if (tip == 0x6F) {
                        int gun = b.getInt();
                        return Timestamp.valueOf(SIFIR_GUN.plusDays(gun).plusNanos(Math.round(b.getInt() * 1e9 / 300)));
                    }
                    return boy == 1 ? (Object) (b.get() & 0xff) : boy == 2 ? (Object) (int) b.getShort()
                            : boy == 4 ? (Object) b.getInt() : (Object) b.getLong();
                }
                case 0x6A: case 0x6C: {
                    b.get();
                    b.get();
                    int olcek = b.get();
                    int boy = b.get() & 0xff;
                    if (boy == 0) return null;
                    int isaret = b.get() == 1 ? 1 : -1;
                    byte[] v = new byte[boy - 1];
                    for (int i = v.length - 1; i >= 0; i--)
                        v[i] = b.get();
                    return new BigDecimal(new BigInteger(isaret, v), olcek);
                }
                case 0xE7: case 0xA5: {
                    b.getShort();
                    if (tip == 0xE7) b.position(b.position() + 5);
                    int boy = b.getShort() & 0xffff;
                    return boy == 0xffff ? null : yazi(b, boy, tip == 0xE7);
                }
                case 0x63: case 0x22: {
                    b.getInt();
                    if (tip == 0x63) b.position(b.position() + 5);
                    int boy = b.getInt();
                    return yazi(b, boy, tip == 0x63);
                }
                default:
                    throw new IllegalArgumentException("TDS type 0x" + Integer.toHexString(tip) + " is not served");
            }
        }

        /** Reads n bytes: UTF-16LE text, or the bytes themselves. */
        private Object yazi(ByteBuffer b, int n, boolean metin) {
            byte[] v = new byte[n];
            b.get(v);
            return metin ? new String(v, StandardCharsets.UTF_16LE) : v;
        }

        private void kolonBilgisi(Sonuc s, boolean satirDurumu) {
            b(0x81);
            s(s.kolonlar.length + (satirDurumu ? 1 : 0));
            for (Kolon k : s.kolonlar) {
                s(0);
                s(1);
                tipBilgisi(k);
                bv(k.ad);
            }
            if (satirDurumu) {
                s(0);
                s(0);
                b(0x26);
                b(4);
                bv("ROWSTAT");
            }
        }

        private void tipBilgisi(Kolon k) {
            b(k.tip);
            if (k.tip == 0x6A) {
                b(17);
                b(k.hassasiyet);
                b(k.olcek);
            } else if (k.tip == 0xE7 || k.tip == 0xA5) {
                s(8000);
            } else if (k.tip == 0x63 || k.tip == 0x22) {
                i(Integer.MAX_VALUE);
            } else {
                b(k.boy);
            }
            if (k.tip == 0xE7 || k.tip == 0x63)
                r.write(COLLATION, 0, 5);
            if (k.tip == 0x63 || k.tip == 0x22)
                s(0);
        }

        private void satirlar(Sonuc s, int bas, int adet, boolean satirDurumu) {
            for (int n = bas; n < bas + adet; n++) {
                b(0xD1);
                for (int c = 0; c < s.kolonlar.length; c++)
                    yaz(s.kolonlar[c], s.satirlar.get(n)[c]);
                if (satirDurumu) {
                    b(4);
                    i(1);
                }
            }
        }

        private void yaz(Kolon k, Object v) {
            if (v == null) {
                if (k.tip == 0xE7 || k.tip == 0xA5) s(0xFFFF);
                else b(0);
                return;
            }
            switch (k.tip) {
                case 0x26:
                    b(k.boy);
                    for (int i = 0; i < k.boy; i++)
                        b((int) (((Number) v).longValue() >> (8 * i)));
                    break;
                case 0x68:
                    b(1);
                    b(Boolean.TRUE.equals(v) ? 1 : 0);
                    break;
                case 0x6D:
                    b(8);
                    l(Double.doubleToLongBits(((Number) v).doubleValue()));
                    break;
                case 0x6F: {
                    LocalDateTime t = ((Timestamp) v).toLocalDateTime();
                    b(8);
                    i((int) ChronoUnit.DAYS.between(SIFIR_GUN, t));
                    i((int) Math.round(t.toLocalTime().toNanoOfDay() * 300 / 1e9));
                    break;
                }
                case 0x6A: {
                    BigDecimal d = ((BigDecimal) v).setScale(k.olcek, RoundingMode.HALF_UP);
                    byte[] buyuk = d.unscaledValue().abs().toByteArray();
                    b(17);
                    b(d.signum() < 0 ? 0 : 1);
                    for (int i = 0; i < 16; i++)
                        b(i < buyuk.length ? buyuk[buyuk.length - 1 - i] : 0);
                    break;
                }
                default: {
                    byte[] veri = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_16LE) : (byte[]) v;
                    if (k.tip == 0x63 || k.tip == 0x22) {
                        b(16);
                        r.write(new byte[24], 0, 24);
                        i(veri.length);
                    } else {
                        s(veri.length);
                    }
                    r.write(veri, 0, veri.length);
                }
            }
        }

        private void donenDeger(int sira, String ad, Integer v) {
            b(0xAC);
            s(sira);
            bv(ad);
            b(1);
            i(0);
            b(0x26);
            b(4);
            if (v == null) {
                b(0);
            } else {
                b(4);
                i(v);
            }
        }

        private void hata(int no, int sinif, String mesaj) {
            belirtec(0xAA, () -> {
                i(no);
                b(1);
                b(sinif);
                s(mesaj.length());
                yazi(mesaj);
                bv("");
                bv("");
                s(0);
            });
        }

        private void bitti(int belirtec, int durum, int sayi) {
            b(belirtec);
            s(durum);
            s(0);
            i(sayi);
        }

        /** A token whose body follows a 2-byte length; a null body writes the token byte alone. */
        private void belirtec(int tip, Runnable govde) {
            b(tip);
            if (govde == null)
                return;
            ByteArrayOutputStream dis = r;
            r = new ByteArrayOutputStream();
            govde.run();
            byte[] v = r.toByteArray();
            r = dis;
            s(v.length);
            r.write(v, 0, v.length);
        }

        private void b(int v) {
            r.write(v);
        }

        private void s(int v) {
            b(v);
            b(v >> 8);
        }

        private void i(int v) {
            s(v);
            s(v >> 16);
        }

        private void l(long v) {
            i((int) v);
            i((int) (v >> 32));
        }

        private void yazi(String v) {
            byte[] x = v.getBytes(StandardCharsets.UTF_16LE);
            r.write(x, 0, x.length);
        }

        private void bv(String v) {
            b(v.length());
            yazi(v);
        }
    }
}
