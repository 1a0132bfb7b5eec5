/*
 * Form for adding or editing one saved server entry. onCreate picks the mode: if the intent has an
 * "AD" extra, the fields are filled from that extra and Sabitler, and the row's ID is kept for an
 * update. Otherwise the form starts empty for an insert. Saving copies the form into Sabitler,
 * tests the connection through Datalayer, and writes to the SERVER table and closes only when the
 * test succeeds.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class Server extends AppCompatActivity {

    EditText server;
    EditText port;
    EditText username;
    EditText sifre;
    EditText database;
    EditText serverName;
    ImageView saveBtn;
    /**
     * When true, saving updates the row guncellemeId instead of inserting.
     */
    boolean guncelleme;
    int guncellemeId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        init();
        addListenner();
        guncelleme = false;
        // When the screen is opened with no extras, getExtras() returns null and the exception
        // lands in the catch, so the screen stays in add mode; a non-numeric ID also ends there.
        try {
            if (getIntent().getExtras().getString("AD") != null) {
                guncellemeId = Integer.valueOf(getIntent().getExtras().getString("ID"));
                serverName.setText(getIntent().getExtras().getString("AD"));
                server.setText(Sabitler.SERVER);
                port.setText(Sabitler.PORT);
                username.setText(Sabitler.USERNAME);
                sifre.setText(Sabitler.PASSWORD);
                database.setText(Sabitler.DBNAME);
                guncelleme = true;
            }
        }catch(Exception ex){
            guncelleme = false;
        }

    }

    private void init() {
        saveBtn = findViewById(R.id.saveBtn);
        serverName = findViewById(R.id.serverName);
        server = findViewById(R.id.server);
        port = findViewById(R.id.port);
        username = findViewById(R.id.username);
        sifre = findViewById(R.id.sifre);
        database = findViewById(R.id.database);
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String tirnak(String value) {
        // Doubling quotes keeps values inside the literal, for example O'Brien becomes O''Brien.
        return value.replace("'", "''");
    }

    private void addListenner() {

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Datalayer dbl = new Datalayer(Server.this);
                String sServer  = server.getText().toString();
                String sPort  = port.getText().toString();
                String sUserName  = username.getText().toString();
                String sSifre  = sifre.getText().toString();
                String sDatabase  = database.getText().toString();
                String sServerName  = serverName.getText().toString();
                // Sabitler is overwritten before the test, so it keeps the form values even if the
                // test fails.
                Sabitler.PORT = sPort;
                Sabitler.DBNAME = sDatabase;
                Sabitler.PASSWORD = sSifre;
                Sabitler.SERVER = sServer;
                Sabitler.USERNAME = sUserName;
                // Nothing is stored unless the connection test succeeds; on failure the form stays
                // open with a toast.
                if (dbl.isConnection()) {
                    Toast.makeText(Server.this,"Bağlantı başarılı",Toast.LENGTH_LONG).show();

                    if (!guncelleme) {
                        // Every value, port included, is written as a quoted text literal,
                        // matching the TEXT columns.
                        String sql = "INSERT INTO SERVER(AD,IP,PORT,USERNAME,PASS,DATABASE) VALUES('" + tirnak(sServerName) + "','" + tirnak(sServer) + "','" + tirnak(sPort) + "','" + tirnak(sUserName) + "','" + tirnak(sSifre) + "','" + tirnak(sDatabase) + "')";
                        SqliteData.execSQL(Server.this, sql);
                    }
                    else {
                        String sql =
                                "UPDATE SERVER SET " +
                                        "AD='"+tirnak(sServerName)+"'," +
                                        "IP='"+tirnak(sServer)+"'," +
                                        "PORT='"+tirnak(sPort)+"'," +
                                        "USERNAME='"+tirnak(sUserName)+"'," +
                                        "PASS='"+tirnak(sSifre)+"'," +
                                        "DATABASE='"+tirnak(sDatabase)+"' WHERE ID="+guncellemeId;
                        SqliteData.execSQL(Server.this, sql);
                    }
                    // Finishing returns to MainActivity, whose onActivityResult reloads the list.
                    finish();
                }
                else
                    Toast.makeText(Server.this,"Bağlantı başarısız",Toast.LENGTH_LONG).show();

            }
        });
    }

}
