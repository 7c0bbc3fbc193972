/*
 * Builds one proposed special price for one client and saves it. The client id and warehouse come
 * in as extras, and the product comes back from TowarPickerActivity through the pickTowar
 * launcher. save() checks the product, price and date range before writing a KlientUpu through
 * DokDatabaseHelper. The picked product id is kept in idTow and carried across recreation by the
 * saved-state pair. Price and dates are read straight from the widgets at save time. Save and
 * cancel can be reached from the buttons and from the options menu, and both end through close().
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.entities.KlientUpu;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.conv.DatePickerHelper;
import pl.veltanex.mobile.tools.conv.NumberUtil;

/**
 * Nowy proponowany upust klienta (extra id_kli): towar, cena i okres od-do. Zapisany wiersz
 * klient_upu ma wyslano 0. Po zapisie ekran konczy sie z RESULT_OK.
 */
public class KlientUpuAddActivity extends AppCompatActivity {
    private EditText etTowar, etCena;
    private DatePicker dpOd, dpDo;
    /**
     * Becomes -1 when the id_kli extra is missing.
     */
    private long idKli;
    /**
     * Stays 0 until a product is picked, and save() rejects any value <= 0, so 0 means no product
     * chosen yet.
     */
    private long idTow;
    private DatabaseHelper dbh;
    /**
     * Used only to pass on to the product picker.
     */
    private String magazyn;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // idTow is not held by any view, so it has to be saved here. Without this, after
        // recreation save() would refuse with "Wybierz towar !" even though a product was picked.
        outState.putLong("idTow", idTow);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the restored id replaces the default 0.
        idTow = savedInstanceState.getLong("idTow");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klient_upu);
        dbh = DatabaseHelper.getInstance(this);
        idKli = getIntent().getLongExtra("id_kli", -1);
        magazyn = getIntent().getStringExtra("magazyn");

        TextView tvKlient = findViewById(R.id.klient_upu_id_nazwa_klienta);
        // Assumes idKli names an existing client, because the result of getKlient is used without
        // a check.
        tvKlient.setText(KlientSelectHelper.getKlient(dbh.getDB(), idKli).getNazwisko());

        etTowar = findViewById(R.id.klient_upu_id_nazwa_towaru);
        // Tylko do odczytu: nazwe wpisuje wybor towaru.
        etTowar.setKeyListener(null);

        ImageButton btnTow = findViewById(R.id.klient_upu_id_btnTow);
        btnTow.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(KlientUpuAddActivity.this, TowarPickerActivity.class);
            i.putExtra("magazyn", magazyn);
            // The result comes back in pickTowar, which sets idTow and the product text.
            pickTowar.launch(i);
        });

        etCena = findViewById(R.id.klient_upu_id_cena);
        dpOd = findViewById(R.id.klient_upu_id_datePicker_od);
        dpDo = findViewById(R.id.klient_upu_id_datePicker_do);

        Button btnZapisz = findViewById(R.id.klient_upu_id_buttonSave);
        btnZapisz.setOnClickListener(v -> save());

        Button btnAnuluj = findViewById(R.id.klient_upu_id_buttonCancel);
        btnAnuluj.setOnClickListener(v -> close());
    }

    protected void close() {
        finish();
    }

    protected void save() {
        if (idTow <= 0) {
            Toast.makeText(this, "Wybierz towar !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts at -1 so that text that cannot be parsed falls into the rejection below instead
        // of passing as 0 or as stale data.
        double cenaVal = -1;
        try {
            // A comma is accepted as the decimal separator: "12,5" becomes "12.5" and parses to
            // 12.5.
            cenaVal = Double.parseDouble(etCena.getText().toString().replace(",", "."));
        } catch (Exception e) {
        }
        // The price must be positive and must come back unchanged from NumberUtil.round(cenaVal,
        // 2). A parse failure leaves -1 and fails the first test.
        if (cenaVal <= 0 || NumberUtil.round(cenaVal, 2) != cenaVal) {
            Toast.makeText(this, "Popraw cenę !", Toast.LENGTH_SHORT).show();
            return;
        }
        int dataOd = DatePickerHelper.datepickerToIntDate(dpOd);
        int dataDo = DatePickerHelper.datepickerToIntDate(dpDo);
        // The dates are compared as the ints from DatePickerHelper. Equal from and to values pass,
        // so a one-day range is allowed.
        if (dataOd > dataDo) {
            Toast.makeText(this, "Popraw daty !", Toast.LENGTH_SHORT).show();
            return;
        }

        KlientUpu upu = new KlientUpu();
        upu.setIdKli(idKli);
        upu.setIdTow(idTow);
        upu.setCena(cenaVal);
        upu.setDod(dataOd);
        upu.setDdo(dataDo);
        // 0 marks the row as not yet sent.
        upu.setWyslano(0);

        // A helper is opened for this one write and released right after it.
        DokDatabaseHelper ddbh = new DokDatabaseHelper(this, true, false);
        ddbh.saveKliUpu(upu, false);
        ddbh.release();

        // The caller refreshes its list only on RESULT_OK; closing without saving leaves the
        // result unset.
        setResult(Activity.RESULT_OK);
        close();
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the shared DatabaseHelper instance; the instance itself is not
        // closed here.
        dbh = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kliupu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_klient_upu_close) {
            close();
            return true;
        } else if (itemId == R.id.menu_klient_upu_save) {
            save();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> pickTowar = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // On RESULT_OK the picker's result data is used without a null check, and the
                    // product is then looked up in the local database.
                    idTow = result.getData().getLongExtra("id_tow", -1);
                    Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), idTow);
                    etTowar.setText(towar.getTowar() + "  (" + towar.getJm() + ')');
                    // Moves the cursor to the price and selects its text, so typing replaces the
                    // old value.
                    etCena.selectAll();
                    etCena.requestFocus();
                }
            });
}
