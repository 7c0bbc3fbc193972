/*
 * Records one competitor price. The user picks a competitor and a product through two launched
 * picker screens, may upload a photo chosen in the system photo picker, and types a price. The
 * picker and upload callbacks fill idKonkurenta, idTow, towar and fileId. save() reads those
 * fields, validates them and writes an MckCena row through DokDatabaseHelper, so it refuses to
 * store anything until both ids are positive. These fields are carried across activity recreation
 * by onSaveInstanceState and onRestoreInstanceState. The price is checked while typing by
 * cenaWatcher and checked again in save().
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import pl.veltanex.mobile.communication.UploadFile;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.MckCena;
import pl.veltanex.mobile.db.entities.MckZrodlo;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.MckSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.fiscal.NumberUtil;
import pl.veltanex.mobile.tools.FormatUtil;

public class MckAddActivity extends AppCompatActivity {
    private EditText etZalacznik, etKonkurent, etTowar, etCena, etUwagi;
    private Spinner spinnerZrodlo;
    /**
     * Competitor id returned by the competitor picker. It is 0 until a pick arrives, -1 if the
     * result lacked the extra, and 9999 for a hand-typed competitor.
     */
    private long idKonkurenta;
    /**
     * Product id from the product picker. save() requires it to be positive.
     */
    private long idTow;
    private DatabaseHelper dbh;
    private String magazyn;
    private File photoFile;
    private Towar towar;
    /**
     * Server id of the uploaded photo, kept as a string. It stays null until an upload callback
     * reports status 200, and save() turns it into a long with Long.parseLong.
     */
    protected String fileId;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("photoFile", photoFile);
        // towar must survive recreation because save() reads its promotion fields, and it is only
        // loaded again when a new product is picked.
        outState.putSerializable("towar", towar);
        outState.putString("fileId", fileId);
        outState.putLong("idTow", idTow);
        outState.putLong("idKonkurenta", idKonkurenta);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
        towar = (Towar) savedInstanceState.getSerializable("towar");
        fileId = savedInstanceState.getString("fileId");
        idTow = savedInstanceState.getLong("idTow");
        idKonkurenta = savedInstanceState.getLong("idKonkurenta");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mck_add);
        dbh = DatabaseHelper.getInstance(this);
        // The warehouse code from the launching intent is passed on to both pickers and stored on
        // the saved price.
        magazyn = getIntent().getStringExtra("magazyn");
        super.onCreate(savedInstanceState);

        etZalacznik = findViewById(R.id.mck_add_id_nazwa_pliku);
        // With no key listener the field cannot be typed into, so only the upload callback fills
        // it with the file name.
        etZalacznik.setKeyListener(null);

        etUwagi = findViewById(R.id.mck_add_id_editText_uwagi);

        ImageButton btnPlik = findViewById(R.id.mck_add_id_btnZal);
        btnPlik.setOnClickListener(v -> pickImage.launch(new PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
            .build()));

        etKonkurent = findViewById(R.id.mck_add_id_nazwa_konkurenta);
        // The field stays read-only unless the competitor picker returns 9999, which makes it
        // editable.
        etKonkurent.setKeyListener(null);

        spinnerZrodlo = findViewById(R.id.mck_add_id_zrodlo);
        // The source list comes from the database. save() casts the selected spinner item to
        // MckZrodlo to get the source id stored with the price.
        ArrayList<MckZrodlo> zrodla = MckSelectHelper.getMckZrodla(dbh.getDB());
        ArrayAdapter<MckZrodlo> dataAdapter = new ArrayAdapter<MckZrodlo>(MckAddActivity.this, R.layout.spinner_row, R.id.spinner_row_id_text, zrodla);
        spinnerZrodlo.setAdapter(dataAdapter);

        ImageButton btnKli = findViewById(R.id.mck_add_id_btnKli);
        btnKli.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(MckAddActivity.this, KonkurenciActivity.class);
            i.putExtra("magazyn", magazyn);
            pickKli.launch(i);
        });

        ImageButton btnTow = findViewById(R.id.mck_add_id_btnTow);
        btnTow.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setClass(MckAddActivity.this, TowarPickerActivity.class);
            i.putExtra("magazyn", magazyn);
            pickTowar.launch(i);
        });

        etTowar = findViewById(R.id.mck_add_id_nazwa_towaru);
        etTowar.setKeyListener(null);

        etCena = findViewById(R.id.mck_add_id_cena);
        // Decimal places are re-checked on every keystroke, and the field is marked with an error
        // when there are more than two.
        etCena.addTextChangedListener(cenaWatcher);

        Button btnZapisz = findViewById(R.id.mck_add_id_buttonSave);
        btnZapisz.setOnClickListener(v -> save());

        Button btnAnuluj = findViewById(R.id.mck_add_id_buttonCancel);
        btnAnuluj.setOnClickListener(v -> close());

    }

    protected void close() {
        finish();
    }

    protected void save() {
        // Both a positive id and non-blank text are needed. For a hand-typed competitor the text
        // is whatever the user entered.
        if (idKonkurenta <= 0 || etKonkurent.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Wybierz konkurenta !", Toast.LENGTH_SHORT).show();
            return;
        }
        if (idTow <= 0) {
            Toast.makeText(this, "Wybierz towar !", Toast.LENGTH_SHORT).show();
            return;
        }
        // The -1 sentinel survives when parsing fails, so input that cannot be parsed is rejected
        // by the next check. Commas are turned into dots, so "12,50" parses as 12.5.
        double cenaVal = -1;
        try {
            cenaVal = Double.parseDouble(etCena.getText().toString().replace(",", "."));
        } catch (Exception e) {
        }
        // Zero, negative prices and prices with more than two decimals are refused. For example,
        // 12.345 differs from its two-place rounding, while 12.5 is unchanged by it.
        if (cenaVal <= 0 || NumberUtil.round(cenaVal, 2) != cenaVal) {
            Toast.makeText(this, "Popraw cenę !", Toast.LENGTH_SHORT).show();
            return;
        }

        // A photo is demanded only when Params.isParamValue for MCK_ZALACZNIK returns true. Any
        // other case clears an earlier error on the attachment field.
        if (fileId == null && Params.isParamValue(dbh.getDB(), Params.MCK_ZALACZNIK, true)) {
            Toast.makeText(this, Html.fromHtml("<big>Zdjęcia jest wymagane.</big>"), Toast.LENGTH_SHORT).show();
            etZalacznik.setError("Prześlij plik !");
            return;
        } else
            etZalacznik.setError(null);

        MckCena cena = new MckCena();
        cena.setTowId(idTow);
        cena.setKonkurentId(idKonkurenta);
        cena.setKonkrentText(etKonkurent.getText().toString());
        cena.setMagazyn(magazyn);
        cena.setUwagi(etUwagi.getText().toString());
        if (fileId != null) cena.setPlikId(Long.parseLong(fileId));
        cena.setPromId(0);
        // The product's promotion key is stored only when it is positive, today's dateToInt value
        // lies within promOd..promDo inclusive, and isFolder finds the key in its parameter list.
        // Otherwise promId stays 0.
        if (towar.getPromKey() > 0 && towar.getPromOd() <= FormatUtil.dateToInt(new Date()) && towar.getPromDo() >= FormatUtil.dateToInt(new Date())
                && isFolder(towar.getPromKey()))
            cena.setPromId(towar.getPromKey());
        cena.setZrodloId(((MckZrodlo) spinnerZrodlo.getSelectedItem()).getId());
        // wyslano 0 marks the price as not yet sent. The list screen deletes only rows with
        // wyslano=0.
        cena.setCzas(System.currentTimeMillis());
        cena.setCena(cenaVal);
        cena.setWyslano(0);

        // A DokDatabaseHelper is created for this single write and released right after it.
        DokDatabaseHelper ddbh = new DokDatabaseHelper(this, true, false);
        ddbh.saveMckCena(cena);
        ddbh.release();

        close();
    }

    /**
     * Parses the price without replacing the comma. As a result "12,5" throws here, gets only a
     * logged stack trace, and leaves the current error unchanged, while save() accepts the same
     * text.
     */
    protected void sprCeZak() {
        double ilZak = -1;
        try {
            ilZak = Double.parseDouble(etCena.getText().toString());
            if (NumberUtil.round(ilZak, 2) != ilZak) {
                etCena.setError("Cena może mieć tylko 2MPP.");
            } else {
                etCena.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        dbh = null;
        super.onDestroy();
    }

    protected void usun(long id) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu's close and save items are routed in onOptionsItemSelected to the same
        // close() and save() used by the buttons.
        getMenuInflater().inflate(R.menu.kliupu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private final TextWatcher cenaWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            sprCeZak();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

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
     * Splits parameter 48 on "_" and returns true when any piece parses to i. The first piece that
     * is not numeric throws, ends the loop and gives false. For example, "5_x_7" with i=7 returns
     * false because "x" stops the loop before 7 is reached.
     */
    private boolean isFolder(int i) {
        String opt = Params.getParamValue(DatabaseHelper.getInstance(MckAddActivity.this).getDB(), 48, "");
        String[] opts = opt.split("_");
        if (opts == null) return false;
        try {

            for (String o : opts) {
                if (i == Integer.parseInt(o))
                    return true;
            }
        } catch (Exception ignore) {
            Log.e("", "", ignore);
        }
        return false;
    }

    /**
     * The picker is limited to images. The callback gets a null uri when the picker is closed
     * without a choice, and in that case nothing is uploaded.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickImage = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            uri -> {
                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (uri != null) {
                    uploadFile(uri, uri.getPath());
                }
            });

    /**
     * Reads the display name and size of the content, opens a stream to it, and hands all three to
     * UploadFile with the media type "image". A 200 result stores the returned file id and shows
     * the name in the attachment field. Any other code shows a toast and keeps the previous
     * fileId. A stream that cannot be opened is rethrown as RuntimeException.
     */
    private void uploadFile(Uri uri, String uriPathHelper) {
        Log.i("Uri-photo-upload", uriPathHelper);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        String name = queryName(resolver, uri);
        int size = querySize(resolver, uri);
        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        Log.i("qName", queryName(resolver, uri));
        new UploadFile(this, inputStream, name, size, "image", (res, fileId_) -> {
            if (res == 200) {
                String filename = name;
                fileId = fileId_;
                etZalacznik.setText(filename);
                Toast.makeText(this, "Plik wyslany z powodzeniem!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Blad podczas wysylki pliku: " + res, Toast.LENGTH_LONG).show();
            }
        }).execute();
    }

    /**
     * Returns the DISPLAY_NAME column of the first row the content resolver reports for the uri.
     */
    private String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    /**
     * Returns the SIZE column of the first row as an int.
     */
    private int querySize(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        int size = returnCursor.getInt(sizeIndex);
        returnCursor.close();
        return size;
    }

    /**
     * A successful pick loads the Towar for id_tow and shows it as "name  (unit)". The price text
     * is then selected and focused, so typing replaces it.
     */
    private final ActivityResultLauncher<Intent> pickTowar = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    idTow = data.getLongExtra("id_tow", -1);
                    towar = TowarSelectHelper.getTowar(dbh.getDB(), idTow);
                    etTowar.setText(towar.getTowar() + "  (" + towar.getJm() + ')');
                    etCena.selectAll();
                    etCena.requestFocus();

                }
            });

    private final ActivityResultLauncher<Intent> pickKli = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    idKonkurenta = data.getLongExtra("id_konkurenta", -1);
                    // 9999 marks a competitor typed in by hand
                    if (idKonkurenta == 9999L) {
                        etKonkurent.setText("");
                        KeyListener listener = new TextKeyListener(TextKeyListener.Capitalize.NONE, false);
                        etKonkurent.setKeyListener(listener);
                    } else {
                        String konkurent = "";
                        // Looks up the competitor description by id. If no row matches, the field
                        // is left empty, and save() then rejects the entry.
                        SQLiteDatabase db = dbh.getDB();
                        Cursor k = db.query("mck_konkurent", new String[]{"opis"}, "_id=?", new String[]{String.valueOf(idKonkurenta)}, null, null, null);
                        if (k.moveToNext()) konkurent = k.getString(0);
                        k.close();
                        etKonkurent.setText(konkurent);
                        etKonkurent.setKeyListener(null);
                    }
                }
            });
}
