/*
 * Shows a read-only list of the document items passed in the poz extra, through
 * ListaZamPozArrayAdapter with its last flag set to true. The second line of each row uses the
 * TOWAR_FORMAT_DRUGIEJ_LINII parameter, with "{0} / {1} / {2}" passed as the default.
 */
package pl.veltanex.mobile;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.adapters.ListaZamPozArrayAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;

/**
 * Pozycje jednej grupy kontroli marzy (extra poz) z marza procentowa zamiast ilosci. Tylko podglad.
 */
public class ListaPozycjeKontrolaMarzyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_poz_marza);
        getSupportActionBar().setTitle("Kontrola marży");

        DatabaseHelper dbh = DatabaseHelper.getInstance(this);
        String secondLineFormat = Params.getParamValue(dbh.getDB(), Params.TOWAR_FORMAT_DRUGIEJ_LINII, "{0} / {1} / {2}");

        // This is an unchecked cast, so the caller must put a Serializable List of GenericPozycja
        // under "poz".
        List<GenericPozycja> poz = (List<GenericPozycja>) getIntent().getSerializableExtra("poz");

        ListView listaPoz = findViewById(android.R.id.list);
        listaPoz.setEmptyView(findViewById(android.R.id.empty));
        // No click listener is set, so rows cannot be acted on.
        listaPoz.setAdapter(new ListaZamPozArrayAdapter(this, secondLineFormat, poz, true));
    }
}
