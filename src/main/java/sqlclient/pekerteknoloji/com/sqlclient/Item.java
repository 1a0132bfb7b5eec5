/*
 * One saved server entry, as read from a row of the SQLite table SERVER.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

/**
 * Holds only what its constructor was given; there are getters but no setters.
 */
public class Item {
    /**
     * The row id, the only numeric field.
     */
    private int id;
    private String serverName;
    private String server;
    /**
     * Kept as text, with no range or format checked.
     */
    private String port;
    private String username;
    /**
     * The password, kept as given.
     */
    private String sifre;
    private String database;

    public Item(int id, String serverName, String server, String port, String username, String sifre,
                String database) {
        this.id = id;
        this.serverName = serverName;
        this.server = server;
        this.port = port;
        this.username = username;
        this.sifre = sifre;
        this.database = database;
    }

    public int getId() {
        return id;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServer() {
        return server;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getSifre() {
        return sifre;
    }

    public String getDatabase() {
        return database;
    }
}
