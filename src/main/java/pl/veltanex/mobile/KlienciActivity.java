/*
 * Shows a searchable list of clients and their kliento rows (each carrying an id_mio) and turns
 * taps on that list into orders, documents, visits, surveys and other client screens. Typing in
 * the search box or picking a group in the spinner posts zadanieOdswiezenieListy on a Handler with
 * a delay. When it runs, fillList starts a KlientFillListTask, whose background SQL query returns
 * a cursor that onPostExecute swaps into the RecyclerView adapter. A short tap stores
 * currentSelectedId and currentSelectedIdMio before showing the QuickAction popup, because the
 * popup's listener reads only those fields. Screens started for a result report back through
 * onActivityResult, matched by request code.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import org.acra.ACRA;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.SurveyDatabaseHelper;
import pl.veltanex.mobile.db.adapters.KlientListCursorAdapter;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Wizyta;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientPnSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.gui.CustomSpinner;
import pl.veltanex.mobile.gui.VanSyncDialog;
import pl.veltanex.mobile.maps.KlienciMapaActivity;
import pl.veltanex.mobile.survey.SurveyOrchestration;
import pl.veltanex.mobile.tasks.SyncTask;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.LastSyncHelper;
import pl.veltanex.mobile.tools.MyDividerItemDecoration;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;
import pl.veltanex.mobile.tools.notification.NotificationHelper;
import pl.veltanex.mobile.tools.pojo.KeyValuePair;
import pl.veltanex.mobile.tools.threads.TaskRunner;

/**
 * Receives the adapter's row callbacks: onItemClick opens the quick-action popup and
 * onLongItemClick runs the default action directly.
 */
public class KlienciActivity extends AppCompatActivity implements KlientListCursorAdapter.OnKlientClickListener {
	/**
	 * Extra key under which the map screen returns a client name; onActivityResult puts that name
	 * into the search box.
	 */
	public static final String MAP_REQUEST_INTENT_NAZWISKO = "kli_nazwisko";
	/**
	 * Request codes that let onActivityResult tell the returning screens apart; the online client
	 * search uses the literal 449 instead of a constant.
	 */
	protected static final int MAP_REQUEST_CODE = 978;
	protected final static int ZAM_REQUEST_CODE = 3969;
	protected final static int DOK_REQUEST_CODE = 3970;
	protected final static int MIO_ANKIETA_SELECT_REQUEST_CODE = 823;
	protected final static int MIO_GPS_SELECT_REQUEST_CODE = 824;
	/**
	 * QuickAction ids dispatched in the popup listener; changeTitleAndIcon addresses the first two
	 * items by position, so ID_WIZ must stay at index 0 and ID_ZAMOW at index 1.
	 */
	private final static int ID_ZAMOW = 1000;
	private final static int ID_INFO = 1001;
	private final static int ID_ANKIETA = 1002;
	private final static int ID_GPS = 1003;
	private final static int ID_CENY = 1004;
	private final static int ID_MSG = 1005;
    private final static int ID_UPU = 1006;
    private final static int ID_WIZ = 1007;

	/**
	 * Debounces list refreshes: every filter change removes the pending zadanieOdswiezenieListy
	 * and posts it again, so only the last change within the delay runs a query.
	 */
	Handler watekOdswiezaniaListy = new Handler();

    /**
     * Its state travels through onSaveInstanceState; the callback only turns the survey outcome
     * code into a toast.
     */
    private final SurveyOrchestration surveyOrchestration = new SurveyOrchestration(this,
            new SurveyOrchestration.SurveyResultCallback() {

                @Override
                public void surveyResult(int result) {
                    if (result == SurveyOrchestration.SurveyResultCallback.RESULT_OK)
                        Toast.makeText(
                                KlienciActivity.this,
                                "Zapisano wynik ankiety",
                                Toast.LENGTH_SHORT).show();
                    if (result == SurveyOrchestration.SurveyResultCallback.RESULT_CANCEL)
                        Toast.makeText(KlienciActivity.this, "Anulowano ankietę",
                                Toast.LENGTH_SHORT).show();
                    if (result == SurveyOrchestration.SurveyResultCallback.RESULT_ERROR)
                        Toast.makeText(
                                KlienciActivity.this,
                                "Wystąpił błąd podczas wypełniania ankiety",
                                Toast.LENGTH_SHORT).show();
                }
            });

	private DatabaseHelper dbh;
	private KlientFillListTask klientFillListTask;
	/**
	 * Cursor currently shown by the adapter; onPostExecute closes it before installing the next
	 * one, so it is never read directly elsewhere.
	 */
	private Cursor cursor = null;
	private QuickAction mQuickAction;
	/**
	 * Latest search text, written by filterTextWatcher and read when the refresh runnable fires;
	 * it stays null until the first edit, and doInBackground turns null into "%".
	 */
	private String filtr;
    /**
     * Text of the selected spinner group, saved across recreation so the spinner-loading callback
     * can select the same entry again.
     */
    private String filtrRozwijany = "";
    private EditText filterText;
    private RecyclerView recyclerView;
    private KlientListCursorAdapter adapter;
    private TextView emptyView;
    private FrameLayout detailsFragment;

	/**
	 * Duration of the previous list load in ms; it starts at 201, above LONG_PROCESSING_TIME, so
	 * the very first load always shows the progress dialog.
	 */
	private long processingTime = 201; // Pomiar wydajności
	private long currentProcessingTime;
	/**
	 * Gate for the refresh runnable; while false, queued refreshes do nothing.
	 */
	private boolean filterEnabled = false;
	/**
	 * Typing debounce in ms. It is 0 until the first load finishes, then comes from preferences,
	 * or is 600 if reading them throws.
	 */
	private int filterDelay = 0;
	private final static int LONG_PROCESSING_TIME = 200; // Przyjmijmy 200ms
	private String magazyn;

    private ArrayList<String> spinnerContent;

    private CustomSpinner spinner;
	/**
	 * True for role 2 unless KIEROWCA_ZAMOWIENIA is set; wprowadzZamowienie then only shows a
	 * toast.
	 */
	private boolean blokadaZamowien;
    /**
     * Document mode: role 1 working in a van warehouse. Every client except vanIdKli then gets a
     * document (purchase) instead of an order.
     */
    private boolean magazynDokumentow;
    /**
     * Client ids read from parameters with -1 as default, so no real row matches when a parameter
     * is missing; onItemClick hides the visit action for both.
     */
    private long vanIdKli;
    private long vanIdKliMM;

    /**
     * Selection captured by onItemClick and consumed later by the quick-action listener; long
     * clicks do not update it.
     */
    private long currentSelectedId;
	private long currentSelectedIdMio;
    /**
     * Whether visit handling is active; computed at the end of onCreate.
     */
    private boolean wizyty = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves survey progress and the spinner group so both survive recreation.
        outState.putSerializable("surveyOrchestration", surveyOrchestration.getData());
        outState.putString("filtrRozwijany", filtrRozwijany);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the same two values; the spinner-loading callback compares filtrRozwijany with
        // its entries when it completes.
        surveyOrchestration.setData((SurveyOrchestration.Data) savedInstanceState.getSerializable("surveyOrchestration"));
        filtrRozwijany = savedInstanceState.getString("filtrRozwijany");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.klienci);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), 8));
        // The empty-state view starts hidden; initEmptyView toggles it once the adapter reports
        // its item count.
        TextView e = (TextView)findViewById(android.R.id.empty);
        e.setVisibility(View.GONE);

        emptyView = (TextView)findViewById(android.R.id.empty);
        detailsFragment = (FrameLayout) findViewById(R.id.detailsFragment);

		magazyn = getIntent().getStringExtra("magazyn");
		dbh = DatabaseHelper.getInstance(this);
        vanIdKli = Params.getParamValue(dbh.getDB(), Params.VAN_ID_KLI_ZMM, -1);
        vanIdKliMM = Params.getParamValue(dbh.getDB(), Params.VAN_ID_KLI_MM, -1);

        // Document mode needs both conditions, e.g. role 1 with a non-van warehouse still takes
        // the order path.
        magazynDokumentow = (Params.getRola(dbh.getDB()) == 1 && MagazSelectHelper.isMagazVan(dbh.getDB(), magazyn));

		blokadaZamowien = false;
		// Only role 2 (driver) can be blocked from ordering, and only when the KIEROWCA_ZAMOWIENIA
		// parameter is off (its default).
		if (Params.getRola(dbh.getDB()) == 2) {
			if (!Params.isParamValue(dbh.getDB(), Params.KIEROWCA_ZAMOWIENIA, false)) {
				blokadaZamowien = true;
			}
		}

        spinner = (CustomSpinner) findViewById(R.id.spinnerFiltr);
        spinner.setPrompt("Wybierz filtr");
        if(spinner != null) {
            spinner.setVisibility(View.VISIBLE);

            // Loads the group list via getGrupy inside the Callable; the callback builds the
            // spinner adapter from spinnerContent and reselects the saved group, and failures are
            // only reported silently to ACRA.
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.executeAsync(new Callable<ArrayList<String>>() {

                @Override
                public ArrayList<String> call() throws Exception {
                    spinnerContent = getGrupy();

                    return spinnerContent;
                }
            }, new TaskRunner.Callback<ArrayList<String>>() {

                @Override
                public void onComplete(ArrayList<String> result) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(KlienciActivity.this, R.layout.spinner_sl_row, R.id.spinner_row_id_text, spinnerContent);
                    spinner.setAdapter(adapter);

                    // Linear search by text, e.g. a saved "[Wszyscy]" is the last entry, so
                    // setSelection(count - 1) is called; if nothing matches, the default selection
                    // stays.
                    if (filtrRozwijany != null) {
                        int count = spinner.getCount();
                        for (int i = 0; i < count; i++) {
                            String stringItem = (String) spinner.getItemAtPosition(i);
                            if (filtrRozwijany.equals(stringItem)) {
                                spinner.setSelection(i);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    ACRA.getErrorReporter().handleSilentException(e);
                }
            });
        }

        // A group change triggers a reload through the same Handler as typing, which also cancels
        // any pending text-triggered refresh.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filtrRozwijany = spinnerContent.get(position);

                watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
                // A set debounce is replaced by a fixed 100 ms for spinner changes, e.g. 600
                // becomes 100; while filterDelay is still 0 the refresh is posted with no delay.
                if (filterDelay > 0) {
                    watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, 100);
                } else {
                    watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		super.onCreate(savedInstanceState);

        filterText = (EditText) findViewById(R.id.search_box);
        // Every text edit, including the clear done by a long click, schedules a reload through
        // filterTextWatcher.
        filterText.addTextChangedListener(filterTextWatcher);
        filterText.setLongClickable(true);
        filterText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        filterText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                filterText.setText("");
                return true;
            }
        });

		// With a spinner present, the first load is expected to come from the spinner's selection
		// posting the refresh, so only the gate is opened here; after recreation the gate is
		// opened as well.
		if (savedInstanceState == null) {
		    if(spinner == null) {
                fillList("");
            } else {
                filterEnabled = true;
            }
		} else {
			filterEnabled = true;

		}


        // Items are added in a fixed order: visit first, order second; onItemClick relabels them
        // by these positions.
        ActionItem wizInfo = new ActionItem(ID_WIZ, "Wizyta", R.drawable.salesman);
		ActionItem zamInfo = new ActionItem(ID_ZAMOW, "Zamów", R.drawable.truck);
		// In document mode the same ID_ZAMOW item is labelled as a purchase with a basket icon.
		if (magazynDokumentow) {
			zamInfo.setIcon(R.drawable.shopping_basket);
			zamInfo.setTitle("Zakup");
		}
		ActionItem klInfo = new ActionItem(ID_INFO, "Info", R.drawable.id);
		ActionItem msgInfo = new ActionItem(ID_MSG, "Notatki",
				R.drawable.envelope2);
        ActionItem upuInfo = new ActionItem(ID_UPU, "Upusty", R.drawable.salesman);
		ActionItem gpsInfo = new ActionItem(ID_GPS, "GPS", R.drawable.satellite);
		ActionItem cenyInfo = new ActionItem(ID_CENY, "Ceny", R.drawable.coin_euro);

		mQuickAction = new QuickAction(this);
        mQuickAction.addActionItem(wizInfo);
		mQuickAction.addActionItem(zamInfo);

		mQuickAction.addActionItem(klInfo);

		// Notes, discounts and surveys appear only when their parameters enable them; prices, info
		// and GPS are always added.
		if (Params.isParamValue(dbh.getDB(), Params.NOTATKI_NA_KLI, false)) {
			mQuickAction.addActionItem(msgInfo);
		}
        if (Params.isParamValue(dbh.getDB(), Params.NEGOCJOWANIE_UPU, false)) {
            mQuickAction.addActionItem(upuInfo);
        }
		mQuickAction.addActionItem(cenyInfo);
		mQuickAction.addActionItem(gpsInfo);

		if (Params.czyAnkietyNaLiscieKlientow(dbh.getDB())) {
			ActionItem ankInfo = new ActionItem(ID_ANKIETA, "Ankiety",
					R.drawable.notepad);
			mQuickAction.addActionItem(ankInfo);
		}
		// Dispatches each action on the client stored by the last onItemClick, not on the clicked
		// view.
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(ActionItem item) {
						onItemClick(item.getActionId());
					}

					@SuppressWarnings("deprecation")
					public void onItemClick(int actionId) {
						switch (actionId) {
                            case ID_WIZ:
                                // Closes today's open visit if one exists; otherwise starts an
                                // unplanned visit, which is allowed only on a kliento row (idMio >
                                // 0).
                                Wizyta w = czyOtwWizyta(currentSelectedId, currentSelectedIdMio);
                                if(w == null) {
                                    if (currentSelectedIdMio > 0) {
                                        WizytyActivity.nieplanowanaWizyta(KlienciActivity.this, currentSelectedId, currentSelectedIdMio, magazyn, dbh, -1);
                                    } else {
                                        Toast.makeText(KlienciActivity.this, "Wizytę można rozpocząć tylko na MO !", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    WizytyActivity.zakonczWizyte(KlienciActivity.this, dbh, w);
                                }
                                break;
							case ID_ZAMOW:
                                // Stores the client in surveyOrchestration first, so a survey
                                // offered after the order saves (askSurvey in onActivityResult)
                                // refers to this client.
                                surveyOrchestration.setKli(currentSelectedId);
								// The van-sync check runs before the action; the chosen screen
								// opens only in afterDialog.
								VanSyncDialog.sprawdzSyncVan(KlienciActivity.this, new VanSyncDialog.AfterDialog() {
									@Override
									public void afterDialog() {
										// Clients other than the van client get a document in
										// document mode; the van client still gets an order.
										if(magazynDokumentow && vanIdKli != currentSelectedId) {
											wprowadzDokument(currentSelectedId, currentSelectedIdMio);
										} else {
                                            wprowadzZamowienie(currentSelectedId, currentSelectedIdMio);
										}
									}
								});
								break;
							case ID_INFO:
                                VanSyncDialog.sprawdzSyncVan(KlienciActivity.this, new VanSyncDialog.AfterDialog() {
                                    @Override
                                    public void afterDialog() {
                                        pokazInfo(currentSelectedId, currentSelectedIdMio);
                                    }
                                });
								break;
							case ID_ANKIETA:
								surveyCheckMio(currentSelectedId, currentSelectedIdMio);
								break;
							case ID_CENY:
                                sprawdzCeny(currentSelectedId);
								break;
							case ID_GPS:
								lokalizacjaGps(currentSelectedId, currentSelectedIdMio);
								break;
							case ID_MSG:
                                pokazMsg(currentSelectedId);
								break;
                            case ID_UPU:
                                pokazUpu(currentSelectedId);
                                break;
						}
					}
				});

        // Starts the helper task that reports the time of the last sync.
        LastSyncHelper.LastSyncInfo task = new LastSyncHelper.LastSyncInfo(this);
        task.execute();

        // Visits are active only if the WIZYTY parameter (default true) is set and the first row
        // read from wizyta has _id > 0; an empty table leaves wizyty false.
        if(Params.isParamValue(dbh.getDB(), Params.WIZYTY, true)) {
            Cursor c = dbh.getDB().query("wizyta", new String[]{"_id"}, null, null, null, null, null);
            if(c.moveToNext()) {
                wizyty = c.getLong(0) > 0;
            }
            c.close();
        } else {
            wizyty = false;

        }

        // Same van-sync check with no follow-up action.
        VanSyncDialog.sprawdzSyncVan(this, null);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Role 2 gets no options menu, so map and new-client entries are unreachable for it.
		if (Params.getRola(dbh.getDB()) != 2) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.klienci, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;

		// c_xp, read from parameter 55 with default true, chooses between the online client search
		// (van warehouses only) and the local new-client form.
		boolean c_xp = Params
				.isParamValue(dbh.getDB(), 55, true);
		boolean c_mag_vanowy = MagazSelectHelper.isMagazVan(dbh.getDB(),
				magazyn);
		switch (item.getItemId()) {
            case R.id.menu_klienci_mapa:
                i = new Intent();
                i.setClass(this, KlienciMapaActivity.class);
                i.putExtra("magazyn", magazyn);
                startActivityForResult(i, MAP_REQUEST_CODE);
                return true;
            case R.id.menu_klienci_nowy:
                if (c_xp) {
                    if (c_mag_vanowy) {
                        i = new Intent();
                        i.putExtra("magazyn", magazyn);
                        i.setClass(this, KlientOnlineSearchActivity.class);
                        // Result code 449 is handled in onActivityResult by putting the returned
                        // name into the search box.
                        startActivityForResult(i, 449);
                    } else {
                        Toast.makeText(
                                this,
                                "Funkcja niedostępna.\nZakładanie klientów tylko w magazynie VAN.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    i = new Intent();
                    i.setClass(this, KlientNowyActivity.class);
                    startActivity(i);
                }
                return true;
            case R.id.menu_lista_nowych:
                if (c_xp) {
                    Toast.makeText(
                            this,
                            "Funkcja niedostępna.\nKlienci założeni online pojawiają się na głównej liście.",
                            Toast.LENGTH_LONG).show();
                } else {
                    i = new Intent();
                    i.setClass(this, KlienciNowiActivity.class);
                    i.putExtra("magazyn", magazyn);
                    startActivity(i);
                }
                return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public boolean onLongItemClick(int position, View view) {
        // Column 0 is _id and column 1 is id_mio in every list query, and client rows use 0 as
        // id_mio.
        Cursor c = adapter.getItem(position);

        long id = c.getLong(0);
        long idMio = c.getLong(1);
        surveyOrchestration.setKli(id);

        // Long click runs the main action directly: the visit toggle when visits are active,
        // otherwise a document or an order like ID_ZAMOW, without the van-sync check.
        if(wizyty) {
            Wizyta w = czyOtwWizyta(id, idMio);
            if(w == null) {
                if(idMio > 0) {
                    WizytyActivity.nieplanowanaWizyta(this, id, idMio, magazyn, dbh, -1);
                } else {
                    Toast.makeText(this, "Wizytę można rozpocząć tylko na MO !", Toast.LENGTH_SHORT).show();
                }
            } else {
                WizytyActivity.zakonczWizyte(this, dbh, w);
            }
        } else if(magazynDokumentow && vanIdKli != id) {
            wprowadzDokument(id, idMio);
        } else {
            wprowadzZamowienie(id, idMio);
        }

        return true;
    }


    /**
     * A client for which KlientSelectHelper.isModbior is true, tapped on its own row (idMio <= 0),
     * goes to the selection screen first; a kliento row opens the order with its id_mio. Both
     * paths return with ZAM_REQUEST_CODE.
     */
    private void wprowadzZamowienie(long id, long idMio) {
        if (blokadaZamowien) {
            Toast.makeText(
                    KlienciActivity.this,
                    "Administrator zablokował możliwość składania zamówień.",
                    Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent();

            if (KlientSelectHelper.isModbior(dbh.getDB(),
                    id) && idMio <= 0) {
                i.setClass(
                        KlienciActivity.this,
                        KlientMiejscaOdbioruSelectActivity.class);
                i.putExtra("magazyn", magazyn);
                i.putExtra("id_kli", id);
            } else {
                i.setClass(KlienciActivity.this, ZamowienieActivity.class);
                i.putExtra("magazyn", magazyn);
                i.putExtra("id_kli", id);
                if (idMio > 0) {
                    i.putExtra("id_mio", idMio);
                }
            }
            startActivityForResult(i, ZAM_REQUEST_CODE);
        }
    }

    /**
     * Same routing as wprowadzZamowienie but toward DokumentActivity; the selection screen also
     * receives the dokument flag, and both paths return with DOK_REQUEST_CODE.
     */
    private void wprowadzDokument(long id, long idMio) {
        Intent i = new Intent();
        if(KlientSelectHelper.isModbior(dbh.getDB(), id) && idMio <= 0) {
            i.setClass(
                    KlienciActivity.this,
                    KlientMiejscaOdbioruSelectActivity.class);
            i.putExtra("magazyn", magazyn);
            i.putExtra("id_kli", id);
            i.putExtra("dokument", true);
        } else {
            i.setClass(KlienciActivity.this, DokumentActivity.class);
            i.putExtra("magazyn", magazyn);
            i.putExtra("id_kli", id);
            if (idMio > 0) {
                i.putExtra("id_mio", idMio);
            }
        }
        startActivityForResult(i, DOK_REQUEST_CODE);
    }

    /**
     * Records the selection, adapts the popup items, then either opens client info (role 2) or
     * shows the popup; in a layout with a details pane it also loads the client there.
     */
    @Override
    public void onItemClick(int position, View view) {
		Cursor c = adapter.getItem(position);

		long id = c.getLong(0);
		this.currentSelectedId = id;
		this.currentSelectedIdMio = c.getLong(1);

        // For a visit-capable client, ordering is offered only while today's visit is open, and
        // item 0 reads "Zamknij" to close it; van clients and the non-visit mode always show
        // ordering.
        if(wizyty && currentSelectedId != vanIdKli && currentSelectedId != vanIdKliMM) {
            mQuickAction.setVisible(ID_WIZ, true);

            Wizyta w = czyOtwWizyta(currentSelectedId, currentSelectedIdMio);

            mQuickAction.setVisible(ID_ZAMOW, w!=null);

            if(w == null) {
                mQuickAction.changeTitleAndIcon(0, "Wizyta", getResources().getDrawable(R.drawable.salesman));
            } else {
                mQuickAction.changeTitleAndIcon(0, "Zamknij", getResources().getDrawable(R.drawable.salesman));
            }
        } else {
            mQuickAction.setVisible(ID_WIZ, false);
            mQuickAction.setVisible(ID_ZAMOW, true);
        }


		// Role 2 goes straight to the client info screen on its "nal" tab and returns, so neither
		// the popup nor the details pane is used.
		if (Params.getRola(dbh.getDB()) == 2) {
			Intent i = new Intent();
			i.setClass(KlienciActivity.this, KlientInfoActivity.class);
			i.putExtra("magazyn", magazyn);
			i.putExtra("id_kli", currentSelectedId);
			if (currentSelectedIdMio > 0) {
				i.putExtra("id_mio", currentSelectedIdMio);
			}
			i.putExtra("tab", "nal");
			startActivity(i);
			return;
		} else {
		    // Item 1 is relabelled per client in document mode: purchase for ordinary clients,
		    // order for the van client.
		    if(magazynDokumentow && vanIdKli != currentSelectedId) {
                mQuickAction.changeTitleAndIcon(1, "Zakup", getResources().getDrawable(R.drawable.shopping_basket));
            } else if(magazynDokumentow && vanIdKli == currentSelectedId) {
                mQuickAction.changeTitleAndIcon(1, "Zamów", getResources().getDrawable(R.drawable.truck));
            }

			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
            mQuickAction.show(view);
        }

        // The details pane exists only in layouts that define detailsFragment; each tap replaces
        // the fragment with one for the tapped row.
        if(detailsFragment != null) {
            KlientInfoFragment newFragment = new KlientInfoFragment();
            Bundle args = new Bundle();
            args.putLong("id_kli", id);

            if (currentSelectedIdMio > 0) {
                args.putLong("id_mio", currentSelectedIdMio);
            }
            newFragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.detailsFragment, newFragment).commit();
        }
	}

    /**
     * Returns today's visit for this client/id_mio pair that has started (dt_start <> 0) and not
     * ended (dt_koniec = 0), or null. Today is compared as the int from FormatUtil.dateToInt; a
     * client row passes idMio 0, so it only matches visits stored with id_mio 0.
     */
    private Wizyta czyOtwWizyta(long idKli, long idMio) {
        int akt_data = FormatUtil.dateToInt(new Date());
        SQLiteDatabase db = dbh.getDB();

        Cursor c = db.rawQuery("select _id, data, id_kli, id_mio, typ, lp from wizyta w " +
                "where id_kli=? and id_mio=? and data=? " +
                "and exists (select * from wizyta_realizacja tr where tr._id=w._id and tr.dt_start<>0 and tr.dt_koniec=0) ", new String[]{String.valueOf(idKli), String.valueOf(idMio), akt_data + ""});
        try {
            Wizyta w = new Wizyta();
            // Returns on the first matching row; the finally block closes the cursor on every
            // path.
            while(c.moveToNext()) {
                w.setId(c.getLong(0));
                w.setData(c.getLong(1));
                w.setIdKli(c.getLong(2));
                w.setIdMio(c.getLong(3));
                w.setTyp(c.getString(4));
                w.setLp(c.getLong(5));
                return w;
            }
            return null;
        } finally {
            c.close();
        }
    }

	/**
	 * Keeps the empty-state view in step with the adapter; it is registered once, when the adapter
	 * is created.
	 */
	final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			initEmptyView();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			initEmptyView();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			initEmptyView();
		}
	};

	protected void sprawdzCeny(long idKli) {
		Intent i = new Intent();
		i.setClass(this, TowaryCenyActivity.class);
		i.putExtra("magazyn", magazyn);
		i.putExtra("id_kli", idKli);
		startActivity(i);
	}

	protected void pokazInfo(long idKli, long idMio) {
		Intent i = new Intent();
		i.setClass(this, KlientInfoActivity.class);
		i.putExtra("magazyn", magazyn);
		i.putExtra("id_kli", idKli);
		if (idMio > 0) {
			i.putExtra("id_mio", idMio);
		}
		startActivity(i);
	}

	/**
	 * Client of the last GPS, notes or discounts action; the MIO_GPS_SELECT result supplies only
	 * id_mio, so the GPS screen takes the client from here.
	 */
	private long idKli;

	/**
	 * The isModbior check uses a separate SurveyDatabaseHelper, released right after; a client row
	 * of such a client needs a selection first, otherwise the GPS screen opens at once.
	 */
	protected void lokalizacjaGps(long idKli, long idMio) {
		this.idKli = idKli;
		SurveyDatabaseHelper db = new SurveyDatabaseHelper(this, false);
		boolean czyModBior = KlientSelectHelper.isModbior(db.getDB(), idKli);
		db.release();
		if (czyModBior && idMio <= 0) {
			Intent i = new Intent();
			i.putExtra("magazyn", magazyn);
			i.putExtra("id_kli", idKli);
			i.setClass(this, KlientMiejscaOdbioruSelectSurveyActivity.class);
			startActivityForResult(i, MIO_GPS_SELECT_REQUEST_CODE);
		} else {
			Intent i = new Intent();
			i.setClass(this, GpsLokalizacjaActivity.class);
			i.putExtra("id_kli", idKli);
			if (idMio > 0) {
				i.putExtra("id_mio", idMio);
			}
			startActivity(i);
		}
	}

    protected void pokazMsg(long idKli) {
        this.idKli = idKli;
        Intent i = new Intent();
        i.setClass(this, KlientNotatkiActivity.class);
        i.putExtra("id_kli", idKli);
        startActivity(i);
    }

    protected void pokazUpu(long idKli) {
        this.idKli = idKli;
        Intent i = new Intent();
        i.setClass(this, KlientUpuListaActivity.class);
        i.putExtra("id_kli", idKli);
        i.putExtra("magazyn", magazyn);
        startActivity(i);
    }

	/**
	 * Stores the client in surveyOrchestration before branching, because chooseSurvey and the
	 * later result handlers read the client from there.
	 */
	protected void surveyCheckMio(long idKli, long idMio) {
		boolean czyModBior = KlientSelectHelper.isModbior(dbh.getDB(), idKli);
        surveyOrchestration.setKli(idKli);
		if (czyModBior && idMio <= 0) {
			Intent i = new Intent();
			i.putExtra("magazyn", magazyn);
			i.putExtra("id_kli", idKli);
			i.setClass(this, KlientMiejscaOdbioruSelectSurveyActivity.class);
			startActivityForResult(i, MIO_ANKIETA_SELECT_REQUEST_CODE);
		} else {
			chooseSurvey(idMio);
		}
	}

	// Wybór ankiety.
	protected void chooseSurvey(long idMio) {
		SurveyDatabaseHelper db = new SurveyDatabaseHelper(this, false);
		final List<KeyValuePair<Long, String>> ankiety = db.getAnkiety();
		if (ankiety.size() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("W tej chwili nie ma ankiet do wypełnienia.")
					.setTitle("Ankiety")
					.setCancelable(false)
					.setPositiveButton("Zamknij",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		}

		String[] ankList = new String[ankiety.size()];
		// Entries already filled for this client and id_mio get a "√ " prefix; the label array
		// keeps the index order of ankiety, which the click handler relies on.
		for (int i = 0; i < ankList.length; i++) {
			if (db.isAnkietaWypelniona(ankiety.get(i).getKey(),
                    surveyOrchestration.getIdKli(), idMio)) {
				ankList[i] = "\u221A " + ankiety.get(i).getValue();
			} else {
				ankList[i] = ankiety.get(i).getValue();
			}
		}
		final long idMioFinal = idMio;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Wybierz ankietę:");
		dialogBuilder.setItems(ankList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichSurvey) {
                surveyOrchestration.setSurvey(ankiety.get(whichSurvey).getKey());
				if (idMioFinal > 0) {
                    surveyOrchestration.fillSurveyMio(idMioFinal);
				} else {
                    surveyOrchestration.fillSurveyKli();
				}
			}

		});
		dialogBuilder.create().show();
		// The labels are built before this release; the click handler uses only the ankiety list
		// and surveyOrchestration.
		db.release();
	}

	/**
	 * Called after an order is saved: opens the chooser only if at least one survey is still
	 * unfilled, e.g. 3 surveys with 2 filled still shows it.
	 */
	protected void askSurvey(long idMio) {
		SurveyDatabaseHelper db = new SurveyDatabaseHelper(this, false);
		List<KeyValuePair<Long, String>> ankiety = db.getAnkiety();
		if (ankiety.size() != 0) {
			boolean czyPokazacAnkiete = false;
			for (int i = 0; i < ankiety.size(); i++) {
				if (db.isAnkietaWypelniona(ankiety.get(i).getKey(),
                        surveyOrchestration.getIdKli(), idMio) == false) {
					czyPokazacAnkiete = true;
				}
			}
			db.release();

			if (czyPokazacAnkiete) {
				chooseSurvey(idMio);
			}
		}
	}

	/**
	 * Runs the client-list query off the UI thread and hands the cursor plus
	 * KlientPnSelectHelper's id list to onPostExecute; a new instance is created for every
	 * refresh.
	 */
	private class KlientFillListTask extends
            AsyncTask<String, Integer, CursorArrayPair> {
		private long t1;
		private String prefix = null;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			try {
				// The progress dialog appears only if the previous load took more than 200 ms.
				if (processingTime > LONG_PROCESSING_TIME) {
					progressDialog = new ProgressDialog(KlienciActivity.this);
					progressDialog.setMessage("Pobieranie listy klientów");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// With the preference filtr_procent_z_przodu the pattern gets a leading "%", so
				// text matches anywhere in the concatenated fields instead of only at the start.
				if (prefix == null) {
					if (PreferencesHelper
							.getPreference(KlienciActivity.this,
									"filtr_procent_z_przodu",
									false)) {
						prefix = "%";
					} else {
						prefix = "";
					}
				}
			} catch (Exception e) {
				prefix = "";
			}
			super.onPreExecute();
		}

		@Override
		protected CursorArrayPair doInBackground(String... s) {
			// Normalizes the search text before it becomes a LIKE pattern. No argument gives "",
			// and a null or "null" argument gives "%".
			String arg;
			if (s.length != 1) {
				arg = "";
			} else {
				arg = s[0];
				if (arg == null || arg.equals("null")) {
					arg = "%";
				}
			}

			// A leading space switches to word search by turning every space into a wildcard, e.g.
			// " ab c" becomes "%ab%c".
			if (arg.startsWith(" ")) {
				arg = arg.replace(" ", "%");
			}
			try {
				// Text with 2–3 digits followed by a hyphen loses its hyphens, e.g. "00-950"
				// becomes "00950", matching the queries that strip '-' from pna and nip.
				if (arg.matches(".*\\d{2,3}-.*")) {
					arg = arg.replace("-", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String filtrPh = null;
			if (spinner != null) {
				filtrPh = (String) spinner.getSelectedItem();
			    System.out.println("filtrPh: " + filtrPh);
            }

			t1 = System.currentTimeMillis();
			Cursor cursor = null;
			Log.i("filtr", "s:" + s[0]);
			// Returning null makes onPostExecute skip all updates.
			if (isCancelled() || dbh == null)
				return null;
			List<Long> pos = null;

			// Farm warehouses list every client and kliento row with no warehouse or group filter.
			// Kliento rows show "client -> kliento" as their name, and the union is sorted by
			// column 3, the displayed name.
			if (MagazSelectHelper.isMagFarm(dbh.getDB(), magazyn)) {
				cursor = dbh.getDB().rawQuery(
						"select * from ("
								+ "select k._id, 0 as id_mio, k.nazwisko, k.ulica, k.miasto, k.pna, k.nip, k.k_new_msg, k.neg_nowy, k.kolor as kolor1, '' as kolor2, '' as kolor3 from klient k where k.nazwisko||k.ulica||replace(k.pna,'-','')||k.miasto||replace(k.nip,'-','') like ?"
								+ " union all "
								+ "select k._id, ko.id_mio, k.nazwisko ||' -> ' || ko.nazwisko, ko.ulica, ko.miasto, ko.pna, ' ' as nip, k.k_new_msg, ko.neg_nowy, ko.kolor as kolor1, k.kolor as kolor2, '' as kolor3 from kliento ko, klient k where ko.id_kli = k._id and k.nazwisko||ko.nazwisko||ko.ulica||replace(ko.pna,'-','')||ko.miasto like ?"
								+ ") order by 3"
								, new String[] {
										prefix + SQLitePLSearchFix.fixSearch(arg) + "%",
                                        prefix + SQLitePLSearchFix.fixSearch(arg) + "%" });
			} else {
				// Warehouse code used to join klimag, which limits the list to clients assigned to
				// this warehouse.
				String magKlimag = MagazSelectHelper.getMagaz(dbh.getDB(),
						magazyn).getMagKlimag();
				// A real group was chosen (neither "%", "[Moi]" nor null). Except for role 2, rows
				// are then limited by k_grupa3.
				if (filtrPh != null && !"%".equals(filtrPh) && !"[Moi]".equals(filtrPh)) {

					if (Params.getRola(dbh.getDB()) != 2 &&
							filtrPh != null && !"[Moi]".equals(filtrPh)) {
						// "[Wszyscy]" becomes "%", so the k_grupa3 LIKE matches every client with
						// a non-null group.
						if ("[Wszyscy]".equals(filtrPh)) {
							filtrPh = "%";
						}
						cursor = dbh.getDB().rawQuery(
								"select * from ("
										+ "select k._id, 0 as id_mio, k.nazwisko, k.ulica, k.miasto, k.pna, k.nip, k.k_new_msg, k.neg_nowy, k.kolor as kolor1, k.kolor as kolor2, '' as kolor3 from klient k where k.nazwisko||k.ulica||replace(k.pna,'-','')||k.miasto||replace(k.nip,'-','') like ? and k.k_grupa3 like ?"
										+ " union all "
                                        + "select k._id, ko.id_mio, k.nazwisko ||' -> ' || ko.nazwisko, ko.ulica, ko.miasto, ko.pna, ' ' as nip, k.k_new_msg, ko.neg_nowy, ko.kolor as kolor1, k.kolor as  kolor2, k.kolor as kolor3 from kliento ko, klient k where ko.id_kli = k._id and k.nazwisko||ko.nazwisko||ko.ulica||replace(ko.pna,'-','')||ko.miasto like ? and k.k_grupa3 like ?"
										+ ") order by 3", new String[] {
										prefix + SQLitePLSearchFix.fixSearch(arg) + "%", filtrPh,
                                        prefix + SQLitePLSearchFix.fixSearch(arg) + "%", filtrPh});
					} else {
						// Role 2 instead matches the chosen value against klimag.akwi1 or akwi2
						// for this warehouse.
						cursor = dbh.getDB().rawQuery(
								"select * from ("
										+ "select k._id, 0 as id_mio, k.nazwisko, k.ulica, k.miasto, k.pna, k.nip, k.k_new_msg, k.neg_nowy, km.kolor as kolor1, k.kolor as kolor2, '' as kolor3 from klient k, klimag km where k._id = km.id_kli and km.magazyn = ? and (km.akwi1 = ? or km.akwi2 = ?) and k.nazwisko||k.ulica||replace(k.pna,'-','')||k.miasto||replace(k.nip,'-','') like ?"
										+ " union all "
										+ "select k._id, ko.id_mio, k.nazwisko ||' -> ' || ko.nazwisko, ko.ulica, ko.miasto, ko.pna, ' ' as nip, k.k_new_msg, ko.neg_nowy, ko.kolor as kolor1, km.kolor as  kolor2, k.kolor as kolor3 from kliento ko, klient k, klimag km where ko.id_kli = k._id and k._id = km.id_kli and km.magazyn = ? and (km.akwi1 = ? or km.akwi2 = ?) and k.nazwisko||ko.nazwisko||ko.ulica||replace(ko.pna,'-','')||ko.miasto like ?"
										+ ") order by 3", new String[] {
                                            magKlimag, filtrPh, filtrPh,
                                            prefix + SQLitePLSearchFix.fixSearch(arg) + "%",
                                            magKlimag, filtrPh, filtrPh,
                                            prefix + SQLitePLSearchFix.fixSearch(arg) + "%"});
					}
				} else {
					// "[Moi]", "%" or no selection: every client linked to this warehouse through
					// klimag, with no group filter.
					cursor = dbh.getDB().rawQuery(
							"select * from ("
									+ "select k._id, 0 as id_mio, k.nazwisko, k.ulica, k.miasto, k.pna, k.nip, k.k_new_msg, k.neg_nowy, km.kolor as kolor1, k.kolor as kolor2, '' as kolor3 from klient k, klimag km where k._id = km.id_kli and km.magazyn = ? and k.nazwisko||k.ulica||replace(k.pna,'-','')||k.miasto||replace(k.nip,'-','') like ?"
									+ " union all "
									+ "select k._id, ko.id_mio, k.nazwisko ||' -> ' || ko.nazwisko, ko.ulica, ko.miasto, ko.pna, ' ' as nip, k.k_new_msg, ko.neg_nowy, ko.kolor as kolor1, km.kolor as  kolor2, k.kolor as kolor3 from kliento ko, klient k, klimag km where ko.id_kli = k._id and k._id = km.id_kli and km.magazyn = ? and k.nazwisko||ko.nazwisko||ko.ulica||replace(ko.pna,'-','')||ko.miasto like ?"
									+ ") order by 3", new String[] {
                                    magKlimag, prefix + SQLitePLSearchFix.fixSearch(arg) + "%",
                                    magKlimag, prefix + SQLitePLSearchFix.fixSearch(arg) + "%"});
				}

			}
			pos = KlientPnSelectHelper.getAllKlientPn(dbh.getDB());
			CursorArrayPair pair = new CursorArrayPair(cursor, pos);
			return pair;
		}

		@Override
		protected void onPostExecute(final CursorArrayPair cursorPair) {
			// Inside this inner class, cursor is the activity's field, i.e. the previously shown
			// cursor, which is released before the new one takes its place.
			if (cursorPair != null) {
				Log.d("sql-time", "Czas k: " + (System.currentTimeMillis() - t1));
				currentProcessingTime = System.currentTimeMillis() - t1;


				if (cursor != null) {
					stopManagingCursor(cursor);
					cursor.close();
				}
				cursor = cursorPair.cursor;

                startManagingCursor(cursor);

				// The first load creates the adapter with the id list and registers the empty-view
				// observer; later loads only swap the cursor.
				if (adapter == null) {
					adapter = new KlientListCursorAdapter(KlienciActivity.this, cursor, cursorPair.array, KlienciActivity.this);
                    adapter.registerAdapterDataObserver(observer);
					recyclerView.setAdapter(adapter);
                } else {
                    adapter.swapCursor(cursor);
				}
				adapter.notifyDataSetChanged();

                super.onPostExecute(cursorPair);

				// After the first completed load, typing refreshes are allowed and use the
				// debounce from preferences.
				filterEnabled = true;
				try {
					filterDelay = PreferencesHelper
							.getFiltrDelay(KlienciActivity.this);
				} catch (Exception e) {
					filterDelay = 600; // W przypadku błędu wstawiamy 600ms
					// jako optymalny czas.
				}

				try {
					// The dialog is dismissed whenever this task showed one in onPreExecute, since
					// another task may have changed processingTime in the meantime.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stored after the dismissal, so the next load decides about its dialog from this
				// duration.
				processingTime = currentProcessingTime;
				// An empty result also posts a notification through NotificationHelper.
				if(adapter.getItemCount() == 0) {
					NotificationHelper.notifyEmptyList(KlienciActivity.this);
				}
			}
		}

		@Override
		protected void onCancelled() {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onCancelled();
		}

	}

	/**
	 * Carries the cursor and the KlientPnSelectHelper id list from doInBackground to onPostExecute
	 * as one return value.
	 */
	class CursorArrayPair {
		Cursor cursor;
		List<Long> array;

		public CursorArrayPair(Cursor cursor, List<Long> array) {
			this.cursor = cursor;
			this.array = array;
		}

	}

	/**
	 * Debounces typing, e.g. with filterDelay 600, typing "abc" quickly runs a single query for
	 * "abc" 600 ms after the last key.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            filtr = s.toString();

            watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
            watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy,
                    filterDelay);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
    };

    /**
     * Runs on the Handler's thread and starts a load for the latest filtr only when filterEnabled
     * is set.
     */
    private Runnable zadanieOdswiezenieListy = new Runnable() {

        @Override
        public void run() {
            if (filterEnabled) {
                fillList(filtr);
            }
        }
    };

    /**
     * Detaches the watcher, drops any pending refresh and cancels the running load so no result
     * reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        filterText.removeTextChangedListener(filterTextWatcher);
        watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
        if (klientFillListTask != null) {
            klientFillListTask.cancel(true);
            klientFillListTask = null;
        }
        super.onDestroy();
    }

    /**
     * Starts a new load and keeps the reference so onDestroy can cancel it.
     */
    private void fillList(String s) {
        klientFillListTask = new KlientFillListTask();
        klientFillListTask.execute(s);
    }

    /**
     * Checks run in order and most matches return early; anything not handled is passed to
     * surveyOrchestration and then to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // With the ekr_gl_po_zam preference, a save in an order, document or map flow sends
        // RESULT_ZAPISANO with the data to this screen's caller and closes this screen.
        if (PreferencesHelper.getPreference(this,
                "ekr_gl_po_zam", false)
                && (requestCode == ZAM_REQUEST_CODE
                || requestCode == DOK_REQUEST_CODE
                || requestCode == MAP_REQUEST_CODE)) {
            if (resultCode == ZamowienieActivity.RESULT_ZAPISANO) {
                setResult(ZamowienieActivity.RESULT_ZAPISANO, data);
                finish();
                return;
            }
        }

        // A saved document is loaded by docId. When SYNC_PO_DOK is set and its type is "F", a sync
        // runs first and printing is offered whether it succeeds or fails; otherwise printing is
        // offered at once.
        if (requestCode == DOK_REQUEST_CODE) {
            if (resultCode == DokumentActivity.RESULT_ZAPISANO) {
                if (data != null) {
                    final long docId = data.getLongExtra("docId", 0);

                    Dokument d = DokumentSelectHelper.getDokument(dbh.getDB(), docId);

                    if(Params.isParamValue(dbh.getDB(), Params.SYNC_PO_DOK, false) && "F".equals(d.getDok())) {

                        DeviceUuidFactory fac = new DeviceUuidFactory(this);

                        SyncTask st = new SyncTask(this, false, true, fac.getDeviceUuid().toString());

                        st.setSyncCallback(new SyncTask.SyncCallback() {
                            @Override
                            public void syncSucceeded() {
                                if(docId > 0) {
                                    ListaDokumentowFragment.proponujWydrukDok(KlienciActivity.this, docId);
                                }
                            }

                            @Override
                            public void syncFailed() {
                                if(docId > 0) {
                                    ListaDokumentowFragment.proponujWydrukDok(KlienciActivity.this, docId);
                                }
                            }
                        });

                        st.execute();
                    } else if (docId > 0) {
                        ListaDokumentowFragment.proponujWydrukDok(this, docId);
                    }
                }
                // Any saved-document result ends here, even without data.
                return;
            }
        }

        if (requestCode == ZAM_REQUEST_CODE) {
            if (resultCode == ZamowienieActivity.RESULT_ZAPISANO) {
                // askSurvey(0) asks about client-level surveys for the client stored in
                // surveyOrchestration before the order started.
                if (Params.isParamValue(dbh.getDB(), Params.ANKIETY_PO_ZAM, false)) {
                    askSurvey(0);
                    return;
                }
            }
        }

        if (requestCode == 449) {
            if (resultCode == RESULT_OK) {

                // Putting the returned name into the search box fires filterTextWatcher, which
                // narrows the list to that client.
                filterText.setText(data.getStringExtra("nazwisko"));
                return;
            }
        }
        if (requestCode == MAP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                filterText.setText(data
                        .getStringExtra(MAP_REQUEST_INTENT_NAZWISKO));
                return;
            }
        }
        if (requestCode == MIO_ANKIETA_SELECT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                long idMio = data.getLongExtra("id_mio", 0);
                // The client was stored by surveyCheckMio; the chosen id_mio now selects the
                // surveys to show.
                chooseSurvey(idMio);
                return;
            }

        }

        if (requestCode == MIO_GPS_SELECT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                long idMio = data.getLongExtra("id_mio", 0);
                Intent i = new Intent();
                i.setClass(this, GpsLokalizacjaActivity.class);
                // The client comes from the idKli field set by lokalizacjaGps, since the result
                // carries only id_mio.
                i.putExtra("id_kli", idKli);
                i.putExtra("id_mio", idMio);
                startActivity(i);
                return;
            }
        }

        surveyOrchestration.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the distinct non-null akwi1 and akwi2 values from klimag without duplicates, with "
     * " removed, sorted, and "%" first; later calls return the list stored in the shared Cache
     * under this key.
     */
    protected ArrayList<String> getPH() {
        Cache cache = Cache.getCache();
        if (cache.containsKey("KlienciActivity-getPH()")) {
            return (ArrayList<String>) cache.get("KlienciActivity-getPH()");
        } else {
            SQLiteDatabase db = dbh.getDB();
            String sql = "select distinct akwi1, akwi2 from klimag";
            Cursor c = db.rawQuery(sql, new String[] {});
            ArrayList<String> ph = new ArrayList<String>();
            try {
                while (c.moveToNext()) {
                    String s = c.getString(0);
                    String s1 = c.getString(1);
                    if (s != null && ph.contains(s) == false) {
                        ph.add(s);
                    }
                    if (s1 != null && ph.contains(s1) == false) {
                        ph.add(s1);
                    }
                }
            } finally {
                c.close();
            }

            cache.put("KlienciActivity-getPH()", ph);
            ph.remove(" ");
            Collections.sort(ph);
            ph.add(0, "%");
            for (String s : ph) {
                System.out.println(s);
            }

            return ph;
        }
    }

    /**
     * Returns the spinner entries: distinct non-null k_grupa3 values with " " removed, sorted,
     * between "[Moi]" first and "[Wszyscy]" last. For example {"B", "A", " "} gives ["[Moi]", "A",
     * "B", "[Wszyscy]"]. Later calls return the list stored in the shared Cache under this key.
     */
    protected ArrayList<String> getGrupy() {
        Cache cache = Cache.getCache();
        if (cache.containsKey("KlienciActivity-getGrupy()")) {
            return (ArrayList<String>) cache.get("KlienciActivity-getGrupy()");
        } else {
            SQLiteDatabase db = dbh.getDB();
            String sql = "select distinct k_grupa3 from klient";
            Cursor c = db.rawQuery(sql, new String[] {});
            ArrayList<String> ph = new ArrayList<String>();
            try {
                while (c.moveToNext()) {
                    String s = c.getString(0);
                    if (s != null) {
                        ph.add(s);
                    }
                }
            } finally {
                c.close();
            }

            cache.put("KlienciActivity-getGrupy()", ph);
            ph.remove(" ");
            Collections.sort(ph);
            ph.add(0, "[Moi]");
            ph.add("[Wszyscy]");
            for (String s : ph) {
                System.out.println(s);
            }

            return ph;
        }
    }

    /**
     * Shows exactly one of the empty view and the list; no adapter yet counts as empty. Nothing
     * changes in layouts without an empty view.
     */
    private void initEmptyView() {
        if(emptyView != null) {
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
