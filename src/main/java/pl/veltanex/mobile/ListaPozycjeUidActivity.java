/*
 * Shows the document items passed in the poz extra and lets the user scan T&T / S/N identifiers
 * for each item. A click sends that item, plus every UID already on the other items, to
 * ListaPozycjeUidScanActivity. The item it returns is merged into the adapter, and the adapter's
 * whole array is set as this screen's result. The caller therefore gets the updated list after
 * every successful scan, not only at the end. If no scan returns RESULT_OK, no result is set.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaPozUidArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.GenericPozycja.TatUid;

/**
 * Pozycje dokumentu z T&T / S/N (extra poz). Klikniecie pozycji otwiera skanowanie jej UID,
 * a wynikiem ekranu jest zaktualizowana lista pozycji w extra pozycja.
 */
public class ListaPozycjeUidActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the working copy of the items; updateTatUid changes it, and getArray returns it as the
     * result.
     */
    private ListaPozUidArrayAdapter listaPozycjaArrayAdaper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_poz_uid);
        getSupportActionBar().setTitle("T&T / S/N");

        DatabaseHelper dbh = DatabaseHelper.getInstance(this);
        String secondLineFormat = Params.getParamValue(dbh.getDB(), Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");

        ArrayList<GenericPozycja> poz = (ArrayList<GenericPozycja>) getIntent().getSerializableExtra("poz");
        listaPozycjaArrayAdaper = new ListaPozUidArrayAdapter(this, secondLineFormat, poz);

        ListView listaPoz = findViewById(android.R.id.list);
        listaPoz.setEmptyView(findViewById(android.R.id.empty));
        listaPoz.setAdapter(listaPozycjaArrayAdaper);
        listaPoz.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is sent to the scan screen as "poz".
        GenericPozycja poz = listaPozycjaArrayAdaper.getItem(position);

        // UID zeskanowane na pozostalych pozycjach dokumentu
        ArrayList<String> allOtherUids = new ArrayList<String>();
        for (int i = 0; i < listaPozycjaArrayAdaper.getCount(); i++) {
            // Skips the clicked position, so that item's own UIDs are left out of allOtherUids.
            if (i == position) continue;
            for (TatUid t : listaPozycjaArrayAdaper.getItem(i).getTatUid()) {
                allOtherUids.add(t.getTatUid());
            }
        }

        Intent i = new Intent();
        i.setClass(ListaPozycjeUidActivity.this, ListaPozycjeUidScanActivity.class);
        i.putExtra("poz", poz);
        i.putExtra("allOtherUids", allOtherUids);
        // The reply is handled in scanUid.
        scanUid.launch(i);
    }

    private final ActivityResultLauncher<Intent> scanUid = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    GenericPozycja pozycja = (GenericPozycja) result.getData().getSerializableExtra("pozycja");
                    // Puts the item returned under "pozycja" into the adapter's list, then redraws
                    // the rows.
                    listaPozycjaArrayAdaper.updateTatUid(pozycja);
                    listaPozycjaArrayAdaper.notifyDataSetChanged();

                    Intent i = new Intent();
                    // The result is replaced after each successful scan, so the last one set
                    // carries every change made on this screen.
                    i.putExtra("pozycja", listaPozycjaArrayAdaper.getArray());
                    setResult(Activity.RESULT_OK, i);
                }
            });
}
