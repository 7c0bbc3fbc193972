/*
 * Looks up a client on the server by NIP and branches on the response "status". Status 0 opens
 * KlientOnlineNowyActivity to create the client. Status 1 fills the form with the server data and
 * enables Save, unless the client is already on the device. Status 2 lists the client's places
 * from "mios"; picking one assigns it through KliAddTask and may store it locally. The last search
 * response is held in json and read by Save, and the create screen's result (request 448) is
 * passed on to this screen's caller.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.tasks.KliAddTask;
import pl.veltanex.mobile.tasks.KliHelper;
import pl.veltanex.mobile.tasks.KliSearchTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormValidatorHelper;
import pl.veltanex.mobile.tools.KeyboardOpener;
import pl.veltanex.mobile.tools.NIP;

public class KlientOnlineSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText nazwa, nip, ulica, pna, miasto;

    private Button btnSave, btnSearch, btnCancel;

    protected String locationStringForEdit;

    /**
     * Latest search response; cleared when each search starts and read by Save. Save is enabled
     * only after a status-1 response, so json is set whenever Save can be pressed.
     */
    protected JSONObject json;

    private String magazyn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.klient_online_search);

        // Passed on to the create screen and used on save to pick the warehouse for the Klimag
        // record.
        magazyn = getIntent().getStringExtra("magazyn");

        nazwa = (EditText) findViewById(R.id.klient_online_search_id_nazwa_klienta);
        ulica = (EditText) findViewById(R.id.klient_online_search_id_ulica);
        pna = (EditText) findViewById(R.id.klient_online_search_id_pna);
        miasto = (EditText) findViewById(R.id.klient_online_search_id_miasto);
        nip = (EditText) findViewById(R.id.klient_online_search_id_nip);

        btnSearch = (Button) findViewById(R.id.klient_online_search_id_buttonSearch);
        btnSave = (Button) findViewById(R.id.klient_online_search_id_buttonSave);
        btnCancel = (Button) findViewById(R.id.klient_online_search_id_buttonCancel);

        btnSave.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // Save stays disabled until a status-1 search finds a client that is not yet on the
        // device.
        btnSave.setEnabled(false);

        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v == btnSearch) {// uzytkownik zatwierdzil formularz

            // No request is sent until the NIP passes isNipValid; the error is shown on the field,
            // and a valid NIP clears it.
            if (isNipValid()) {
                nip.setError(null);
            } else {
                nip.setError("Błędny NIP");
                return;
            }

            // Disabling Save and clearing json before the request means a failed search, or one
            // with a different status, can't save data left from an earlier result.
            btnSave.setEnabled(false);

            json = null;

            String urzadzenie = new DeviceUuidFactory(KlientOnlineSearchActivity.this).getDeviceUuid().toString();

            new KliSearchTask(KlientOnlineSearchActivity.this, urzadzenie, getFieldText(nip)) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Any sync result other than 1 ends the search with nothing shown.
                    if (this.getSyncResult() == 1) {// ok

                        try {

                            json = new JSONObject(getJsonResponse());

                            // A missing "status" throws JSONException, which is caught at the end
                            // and only printed.
                            long status = json.getLong("status");

                            if (status == 0) {
                                Toast
                                        .makeText(
                                                KlientOnlineSearchActivity.this,
                                                "Klient nie istnieje w systemie.\nWprowadź dane żeby założyć kontrahenta.",
                                                Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.putExtra("magazyn", magazyn);
                                intent.putExtra("nip", getFieldText(nip));
                                intent.setClass(KlientOnlineSearchActivity.this, KlientOnlineNowyActivity.class);
                                // Request code 448 ties the create screen's result to
                                // onActivityResult below.
                                startActivityForResult(intent, 448);


                            } else if (status == 1) {

                                // The server id "id_kli_10" is looked up in the local database;
                                // null means the client is not on the device yet.
                                Klient k = KlientSelectHelper.getKlient(
                                        DatabaseHelper.getInstance(KlientOnlineSearchActivity.this).getDB(),
                                        json.getLong("id_kli_10"));
                                if (k == null) {
                                nazwa.setText(json.getString("nazwisko"));
                                ulica.setText(json.getString("ulica"));
                                pna.setText(json.getString("pna"));
                                miasto.setText(json.getString("miasto"));
                                // The NIP field is overwritten with the server's form of the NIP.
                                nip.setText(json.getString("nip"));

                                btnSave.setEnabled(true);
                                KeyboardOpener.closeKeyboard(KlientOnlineSearchActivity.this);
                                } else {
                                    Toast
                                            .makeText(
                                                    KlientOnlineSearchActivity.this,
                                                    "KLIENT JUŻ ISTNIEJE w bazie danych Twojego urządzenia.",
                                                    Toast.LENGTH_LONG)
                                            .show();
                                }

                            } else if (status == 2) {

                                JSONArray mios = null;
                                // A missing or non-array "mios" is swallowed so the empty-list
                                // message below covers it.
                                try {
                                    mios = json.getJSONArray("mios");

                                } catch (Exception e) {
                                }

                                // sprawdz czy tablica json mos nie jest pusta
                                if (mios == null || mios.length() <= 0) {
                                    Toast
                                            .makeText(
                                                    KlientOnlineSearchActivity.this,
                                                    "Błąd:\n"
                                                            + json.getString("status_info")
                                                            + "\nBrak dostępnych MO do pobrania.",
                                                    Toast.LENGTH_LONG).show();
                                } else {

                                    int len = mios.length();

                                    List<Kliento> mos = new ArrayList<Kliento>(0);

                                    // Each element becomes a Kliento. Any missing key throws
                                    // JSONException, which aborts the whole list and shows no
                                    // dialog. Kolor and Fid are set to a single space.
                                    for (int i = 0; i < len; i++) {

                                        JSONObject o = mios.getJSONObject(i);

                                        Kliento klient = new Kliento();

                                        klient.setBazaD4G(o
                                                .getDouble("baza_d4g"));
                                        klient.setCdPmp(o.getLong("cdpmp"));
                                        klient.setId(o.getLong("id"));
                                        klient.setIdKli(o.getLong("id_kli_10"));
                                        klient.setIdMio(o.getLong("id_mio_10"));
                                        klient.setNazwisko(o
                                                .getString("nazwisko"));
                                        klient.setKolor(" ");

                                        klient.setLokalizacja(o
                                                .getString("lokalizacja"));
                                        klient.setMiasto(o.getString("miasto"));

                                        klient.setNegCmi(o.getDouble("neg_cmi"));
                                        klient.setNegMn(o.getDouble("neg_mn"));
                                        klient.setNegNowy(o
                                                .getString("neg_nowy"));
                                        klient.setPna(o.getString("pna"));

                                        klient.setSiec(o.getString("k_siec"));

                                        klient.setTelefon(
                                                o.getString("k_telefon"));

                                        klient.setUlica(o.getString("ulica"));
                                        klient.setFid(" ");



                                        mos.add(klient);
                                    }

                                    if (mos.size() == 0) {
                                        Toast
                                                .makeText(
                                                        KlientOnlineSearchActivity.this,
                                                        "Błąd:\n",
                                                        Toast.LENGTH_LONG).show();
                                    } else {

                                        final Kliento[] mosArr = mos.toArray(new Kliento[0]);

                                        String[] mosArr2 = new String[mosArr.length];

                                        // Each list label spans three lines, e.g. "\nName\n12-345
                                        // City, Street\n"; its index matches mosArr, so the
                                        // click's "which" picks the same place.
                                        for (int y = 0; y < mosArr.length; y++) {
                                            mosArr2[y] = "\n" + mosArr[y].getNazwisko() + "\n" + mosArr[y].getPna() + " " +
                                                    mosArr[y].getMiasto() + ", " + mosArr[y].getUlica() + "\n";
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(KlientOnlineSearchActivity.this);


                                        // The title shows the payer from the top-level response.
                                        // The row is added at index 1, after the header's first
                                        // child, so the header layout must already hold at least
                                        // one child.
                                        final LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.kli_imp_header, null);

                                        View item = getLayoutInflater().inflate(R.layout.klient_row, null);

                                        // This local nip hides the field of the same name for the
                                        // rest of this block.
                                        TextView nzsko, nip, adres;
                                        nzsko = (TextView) item.findViewById(R.id.klient_row_id_nazwa_klienta);
                                        nip = (TextView) item.findViewById(R.id.klient_row_id_nip);
                                        adres = (TextView) item.findViewById(R.id.klient_row_id_adres);


                                        nzsko.setText(json.getString("nazwisko"));
                                        nip.setText(json.getString("nip"));
                                        adres.setText(json.getString("pna") + " " + json.getString("miasto") + ", " + json.getString("ulica"));

                                        header.addView(item, 1);

                                        builder.setCustomTitle(header);

                                        builder.setItems(mosArr2, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final Kliento ko = mosArr[which];
                                                final Klient k = KlientSelectHelper.getKlient(
                                                        DatabaseHelper.getInstance(KlientOnlineSearchActivity.this).getDB(),
                                                        ko.getIdKli());

                                                // If the payer is not on the device, the place is
                                                // assigned with "Y" and the screen closes without
                                                // setResult, so the caller gets RESULT_CANCELED; the
                                                // data comes with a later sync.
                                                if (k == null) {
                                                    System.out.println("Nie ma klienta na urządzeniu");
                                                    asignMO("" + ko.getIdKli(), "" + ko.getIdMio(), "Y", new IOK() {
                                                        @Override
                                                        public void ok() {
                                                            Toast
                                                                    .makeText(
                                                                            KlientOnlineSearchActivity.this,
                                                                            "Wybrane miejsce zostało do Ciebie przypisane.\nWykonaj za 5min synchroniacje aby pobrać na urządzenie aktualne dane płatnika i miejsca.",
                                                                            Toast.LENGTH_LONG)
                                                                    .show();
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    System.out.println("JEST klient na urządzeniu");
                                                    // If the payer is already local, the place is
                                                    // assigned with "N", only the Kliento is inserted,
                                                    // and the local client's name is returned with
                                                    // RESULT_OK.
                                                    asignMO("" + ko.getIdKli(), "" + ko.getIdMio(), "N", new IOK() {
                                                        @Override
                                                        public void ok() {
                                                            SyncDatabaseHelper db = new SyncDatabaseHelper(KlientOnlineSearchActivity.this, true);
                                                            db.beginTransaction();
                                                            db.klientoInsert(ko);
                                                            db.setToCommit();
                                                            db.endTransaction();
                                                            Intent intent = new Intent();
                                                            intent.putExtra("nazwisko", k.getNazwisko());
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });
                                                }
                                            }
                                        }).setNegativeButton("Anuluj",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                    }
                                                });

                                        builder.create().show();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }
            }.execute();

        } else if (v == btnSave) {
            try {
                // Builds all three records from the status-1 response kept in json, the same way
                // the create screen does with its response.
                Klient klient = KliHelper.jsonToKlient(json);
                Klimag klimag = KliHelper.jsonToKlimag(json);
                Kliento kliento = KliHelper.jsonToKliento(json);

                SyncDatabaseHelper db = new SyncDatabaseHelper(KlientOnlineSearchActivity.this, true);
                klimag.setMagazyn(MagazSelectHelper.getMagaz(db.getDB(),magazyn).getMagKlimag());
                db.beginTransaction();
                db.klientInsert(klient);
                db.klimagInsert(klimag);
                db.klientoInsert(kliento);
                db.setToCommit();
                db.endTransaction();

                Intent intent = new Intent();
                intent.putExtra("nazwisko", klient.getNazwisko());
                setResult(RESULT_OK, intent);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == btnCancel) {
            finish();
        }

    }

    /**
     * Only NIPs of 10 or 13 characters go on to NIP.checkNIP, e.g. "1234567890" or
     * "123-456-78-90". Any other length fails at once.
     */
    private boolean isNipValid() {
        String s = getFieldText(nip);
        if (s.length() == 10 || s.length() == 13) {
            return NIP.checkNIP(s);
        }

        return false;
    }

    private boolean isFormValid() {
        return !FormValidatorHelper.isEmpty(nazwa, true)
                &
                !FormValidatorHelper.isEmpty(ulica, true) &
                !FormValidatorHelper.isEmpty(pna, true) &
                !FormValidatorHelper.isEmpty(miasto, true) &
                FormValidatorHelper.isValidRegExp(nip, "(\\d{2,3}-??){3,3}\\d{2,3}");
    }

    private String getFieldText(EditText editText) {
        return editText != null && editText.getText() != null ? editText.getText().toString() : "";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A RESULT_OK from the create screen is passed on with its "nazwisko" extra. Any other
        // result for request 448 closes this screen as well, and the caller gets RESULT_CANCELED.
        // Other request codes only reach super.
        if (requestCode == 448 && resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent);
                finish();
        } else if (requestCode == 448) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Sends the payer id, place id and the "Y"/"N" parameter with the device UUID. iok.ok runs
     * only when the task reports sync result 1; any other result does nothing.
     */
    public void asignMO(final String idKli, final String idMio, final String wstawKliencieParam, final IOK iok) {
        String urzadzenie = new DeviceUuidFactory(KlientOnlineSearchActivity.this).getDeviceUuid().toString();

        new KliAddTask(KlientOnlineSearchActivity.this, urzadzenie,
                idKli,
                idMio,
                wstawKliencieParam) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (this.getSyncResult() == 1) { //ok
                    iok.ok();
                }
            }
        }.execute();
    }

    /**
     * Callback run by asignMO after the server confirms the assignment.
     */
    interface IOK {
        void ok();
    }

}
