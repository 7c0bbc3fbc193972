/*
 * Lists the special prices in klient_upu for one client, joined with towar for the product name,
 * and lets the user add, copy and paste them. fillList() runs the query and gives the cursor to
 * KlientUpuListCursorAdapter. It runs on create, after KlientUpuAddActivity returns RESULT_OK, and
 * after a paste. Row clicks set the selection in the adapter. kopiuj() walks the current cursor
 * and puts the selected rows into the static schowek. wklej() writes each schowek entry as a new
 * unsent row for the client on screen. Because schowek is static, a copy made at one client can be
 * pasted at another in a later instance of this screen.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.KlientUpuListCursorAdapter;
import pl.veltanex.mobile.db.entities.KlientUpu;

/**
 * Proponowane upusty (ceny specjalne) klienta z extra id_kli. Klikniecie zaznacza pozycje;
 * zaznaczone mozna skopiowac i wkleic u innego klienta. Nowe pozycje maja wyslano 0 i ida do
 * centrali przy synchronizacji (send_ku).
 */
public class KlientUpuListaActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Skopiowane upusty, do wklejenia u kolejnego klienta.
     */
    private static final ArrayList<KlientUpu> schowek = new ArrayList<KlientUpu>();

    private KlientUpuListCursorAdapter adapter;
    private ListView listView;
    private DatabaseHelper dbh;
    /**
     * Holds the latest query result, which kopiuj walks and onDestroy closes.
     */
    private Cursor cursor = null;
    private long idKli;
    private String magazyn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_upu);
        dbh = DatabaseHelper.getInstance(this);
        // Becomes -1 when the extra is missing; the value is bound into the query and copied onto
        // pasted rows.
        idKli = getIntent().getLongExtra("id_kli", -1);
        magazyn = getIntent().getStringExtra("magazyn");

        getSupportActionBar().setTitle("Upusty");
        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);

        fillList();
    }

    private void fillList() {
        // Adapter czyta kolumny 0-5; id_tow (6) sluzy do kopiowania.
        Cursor c = dbh.getDB().rawQuery("select k._id, t.towar, k.cena, k.dataod, k.datado, k.wyslano, k.id_tow " +
                        "from klient_upu k, towar t where k.id_tow = t._id and k.id_kli = ? order by t.towar, k.dataod",
                new String[]{Long.toString(idKli)});
        // Keeping this reference lets kopiuj read the column with id_tow, which the adapter does
        // not show.
        cursor = c;
        // changeCursor zamyka poprzedni kursor
        if (adapter == null) {
            adapter = new KlientUpuListCursorAdapter(KlientUpuListaActivity.this, cursor);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(cursor);
        }
        // Redraws the rows after a new adapter is made or the cursor is swapped.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the row's _id, which is column 0 of the query. kopiuj matches the selection
        // against that same column.
        adapter.setSelectedItem(id);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kliupu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_klient_upu_dodaj) {
            Intent i = new Intent();
            i.setClass(KlientUpuListaActivity.this, KlientUpuAddActivity.class);
            i.putExtra("id_kli", idKli);
            i.putExtra("magazyn", magazyn);
            dodaj.launch(i);
            return true;
        } else if (itemId == R.id.menu_klient_upu_copy) {
            kopiuj();
            return true;
        } else if (itemId == R.id.menu_klient_upu_paste) {
            wklej();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void kopiuj() {
        // With nothing selected, the method returns before clearing, so the existing schowek is
        // kept.
        if (adapter.getSelectedIds().isEmpty()) {
            Toast.makeText(this, "Zaznacz upusty do skopiowania.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new copy replaces the clipboard instead of adding to it.
        schowek.clear();
        // Rewinds to before the first row, because moveToNext then starts at row 0 and visits
        // every row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (adapter.getSelectedIds().contains(cursor.getLong(0))) {
                KlientUpu upu = new KlientUpu();
                // Only the product, price and date range are copied. The client id is left out,
                // and wklej fills it with the target client.
                upu.setIdTow(cursor.getLong(6));
                upu.setCena(cursor.getDouble(2));
                // The dates are read as long from columns 3 and 4, as listed in the select.
                upu.setDod(cursor.getLong(3));
                upu.setDdo(cursor.getLong(4));
                schowek.add(upu);
            }
        }
        // Clears the selection after the copy, so a second copy needs new clicks.
        adapter.getSelectedIds().clear();
        adapter.notifyDataSetChanged();
        Toast.makeText(this, "Skopiowano upustów: " + schowek.size(), Toast.LENGTH_SHORT).show();
    }

    protected void wklej() {
        // An empty clipboard returns before a database helper is opened.
        if (schowek.isEmpty()) {
            Toast.makeText(this, "Brak skopiowanych upustów.", Toast.LENGTH_SHORT).show();
            return;
        }
        // One helper is used for the whole paste loop and released after the last row.
        DokDatabaseHelper ddbh = new DokDatabaseHelper(this, true, false);
        for (KlientUpu s : schowek) {
            KlientUpu upu = new KlientUpu();
            upu.setIdKli(idKli);
            upu.setIdTow(s.getIdTow());
            upu.setCena(s.getCena());
            upu.setDod(s.getDod());
            upu.setDdo(s.getDdo());
            // Each clipboard entry becomes a new unsent row. The clipboard is not cleared, so the
            // same set can be pasted again, here or at other clients.
            upu.setWyslano(0);
            ddbh.saveKliUpu(upu, false);
        }
        ddbh.release();
        // Reloads the list so the pasted rows appear.
        fillList();
        Toast.makeText(this, "Wklejono upustów: " + schowek.size(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads only when the add screen returned RESULT_OK, which it sets only after a save.
     */
    private final ActivityResultLauncher<Intent> dodaj = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    fillList();
                }
            });

    @Override
    protected void onDestroy() {
        // The cursor from the last fillList stays open until here.
        if (cursor != null) {
            cursor.close();
        }
        dbh = null;
        super.onDestroy();
    }
}
