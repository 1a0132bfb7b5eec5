/*
 * Shows the server entries saved in the local SQLite table SERVER as a searchable list, creating
 * that table first if it does not exist. The search box, the add button and returns from the
 * Server screen all refill the list through listele, which opens its own Sqlite connection each
 * time. Tapping an entry opens a three-choice dialog: test the connection, edit, or delete. The
 * selected entry's connection details are handed to Datalayer and to Server through Sabitler's
 * static fields, which are set just before either is used.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    ListView lstSqlList;

    /**
     * Runs listele on every text change, so the list follows the search box; each keystroke opens
     * and closes a new Sqlite connection.
     */
    TextWatcher arama = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            listele(charSequence.toString());
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    EditText aramaTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An exception while inflating the layout or setting the toolbar is only printed, and
        // onCreate carries on.
        try {
            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }catch (Exception ex) {
            ex.printStackTrace();
        }


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening Server with no extras puts it in add mode; onActivityResult then reloads
                // the list whatever result comes back.
                startActivityForResult(new Intent(MainActivity.this, Server.class),0);
            }
        });

        // The table has to exist before listele queries it, and lstSqlList has to be assigned
        // before listele calls setAdapter on it, so this order matters.
        tabloKontrol();
        lstSqlList = findViewById(R.id.lstSqlList);
        lstSqlList.setOnItemClickListener(itemClick);
        listele("");

        // The watcher is attached after the first unfiltered listele call, so the first fill does
        // not go through it.
        aramaTxt = findViewById(R.id.aramaTxt);
        aramaTxt.addTextChangedListener(arama);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Creates SERVER only when tabloVarmi reports it missing: ID is an autoincrement key and the
     * other six columns, PORT included, are TEXT.
     */
    private void tabloKontrol() {
        Tablo tablo = new Tablo();
        if (!tablo.tabloVarmi(this,"SERVER")) {
            ArrayList<TabloAlan> tabloAlan = new ArrayList<>();
            tabloAlan.add(new TabloAlan("ID","INTEGER","PRIMARY KEY AUTOINCREMENT"));
            tabloAlan.add(new TabloAlan("AD","TEXT",""));
            tabloAlan.add(new TabloAlan("IP","TEXT",""));
            tabloAlan.add(new TabloAlan("PORT","TEXT",""));
            tabloAlan.add(new TabloAlan("USERNAME","TEXT",""));
            tabloAlan.add(new TabloAlan("PASS","TEXT",""));
            tabloAlan.add(new TabloAlan("DATABASE","TEXT",""));

            tablo.tabloOlustur(this,"SERVER",tabloAlan,false);
        }
    }

    /**
     * Builds the query, reads every row into Item objects and installs a new ItemAdapter,
     * replacing the list's contents rather than updating them.
     */
    private void listele(String aramaMetin) {
        String sql = "SELECT * FROM SERVER";
        String[] args = null;
        // Whitespace-only text counts as empty, but non-empty text is used untrimmed: "10" gives
        // args {"%10%","%10%"}, matching rows whose AD or IP contains 10.
        if (aramaMetin.trim().length() > 0) {
            sql += " WHERE AD LIKE ? OR IP LIKE ?";
            args = new String[]{"%"+aramaMetin+"%", "%"+aramaMetin+"%"};
        }

        ArrayList<Item> serverList = new ArrayList<>();
        Sqlite sqlite = new Sqlite(this);
        sqlite.connect();

        Cursor cListe = sqlite.dtb.rawQuery(sql,args);

        if (cListe.getCount() > 0) {
            while (cListe.moveToNext()) {
                serverList.add(new Item(cListe.getInt(cListe.getColumnIndex("ID")),
                                        cListe.getString(cListe.getColumnIndex("AD")),
                                        cListe.getString(cListe.getColumnIndex("IP")),
                                        cListe.getString(cListe.getColumnIndex("PORT")),
                                        cListe.getString(cListe.getColumnIndex("USERNAME")),
                                        cListe.getString(cListe.getColumnIndex("PASS")),
                                        cListe.getString(cListe.getColumnIndex("DATABASE"))));
            }
        }
        // The cursor is closed before the connection is dropped, and both are closed before the
        // adapter is built from the copied list.
        cListe.close();
        sqlite.disconnect();
        ItemAdapter adap = new ItemAdapter(this,serverList);
        lstSqlList.setAdapter(adap);
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
            // The adapter returns Item objects, and dialog indices 0, 1 and 2 map to test, edit
            // and delete.
            final Item item = (Item)adapterView.getItemAtPosition(i);

            AlertDialog.Builder builder  = new AlertDialog.Builder(MainActivity.this);
            final CharSequence[] items = {"Bağlantı Kontrol Et","Düzenle","Sil"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            // Puts the selected row's details into Sabitler before Datalayer is
                            // built, since Datalayer receives only the context; isConnection's
                            // result picks the Snackbar message.
                            Sabitler.USERNAME = item.getUsername();
                            Sabitler.SERVER = item.getServer();
                            Sabitler.PASSWORD = item.getSifre();
                            Sabitler.DBNAME = item.getDatabase();
                            Sabitler.PORT = item.getPort();
                            Datalayer dbl = new Datalayer(MainActivity.this);
                            if (dbl.isConnection())
                                Snackbar.make(view, "Bağlantı başarılı", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            else
                                Snackbar.make(view, "Bağlantı başarısız", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            break;
                        case 1:
                            // Sabitler carries the connection fields, while the intent carries
                            // only ID, as a string, and AD; Server enters update mode when AD is
                            // present.
                            Sabitler.USERNAME = item.getUsername();
                            Sabitler.SERVER = item.getServer();
                            Sabitler.PASSWORD = item.getSifre();
                            Sabitler.DBNAME = item.getDatabase();
                            Sabitler.PORT = item.getPort();
                            Intent intent = new Intent(MainActivity.this,Server.class);
                            intent.putExtra("ID",String.valueOf(item.getId()));
                            intent.putExtra("AD",item.getServerName());
                            startActivityForResult(intent,0);
                            break;
                        case 2:
                            // The ID comes from the row as an int, so it is concatenated straight
                            // into the statement; the list then reloads unfiltered even if the
                            // search box still holds text.
                            SqliteData.execSQL(MainActivity.this,"DELETE FROM SERVER WHERE ID="+item.getId());
                            listele("");
                            break;
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    };

    /**
     * Reloads after every return from Server, including a cancel, so adds and edits show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listele("");
    }
}
