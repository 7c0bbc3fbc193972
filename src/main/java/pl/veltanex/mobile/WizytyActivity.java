/*
 * Activity that lists the wizyta rows of one selected day and takes each one through start, work
 * and close. onCreate wires the day buttons, the all-rows checkbox and the search box, and each of
 * them ends in fillList, whose WizytyFillListTask queries wizyta joined with klient, kliento and
 * wizyta_realizacja and swaps the cursor into WizytyListCursorAdapter. A tap goes through
 * onItemClick either to rozpoczecieWizyty or to otwartaWizyta. rozpoczecieWizyty runs a GPS check
 * or a phone start, then startWizyty writes wizyta_realizacja and startZamDok opens the next
 * screen. otwartaWizyta leads to startZamDok or to zakonczWizyte and koniecWizyty. The static
 * helpers accept any Activity and refill it only when it implements IRefreshCallback. Older wizyta
 * rows that are still open and have unsent zamowienia pin the day range and prompt the user before
 * work continues.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.adapters.WizytyListCursorAdapter;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.Wizyta;
import pl.veltanex.mobile.db.entities.WizytaRealizacja;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.SlownikSelectHelper;
import pl.veltanex.mobile.db.helpers.TrasaHelper;
import pl.veltanex.mobile.tasks.SyncTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.IRefreshCallback;
import pl.veltanex.mobile.tools.LastSyncHelper;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;
import pl.veltanex.mobile.tools.location.MyLocation;
import pl.veltanex.mobile.tools.notification.NotificationHelper;
import pl.veltanex.mobile.tools.threads.TaskRunner;

/**
 * Implements IRefreshCallback so the static start and close helpers can refill this list after
 * they write; onItemLongClick is implemented only to consume long presses.
 */
public class WizytyActivity extends AppCompatActivity implements OnItemLongClickListener, OnItemClickListener, IRefreshCallback {
	/**
	 * Request code for DokumentActivity; onActivityResult matches it to offer printing, optionally
	 * after a sync, of the saved document.
	 */
	protected static final int DOK_REQUEST_CODE = 3970;
	private WizytyListCursorAdapter adapter;
	private CheckBox chkWszystkie;
	private Button btnNext;
	private Button btnPrev;
	private ListView listView;
	/**
	 * Selected day as the int date from FormatUtil, compared directly with wizyta.data in queries;
	 * it changes only through dzien(int) or when pinned to an old open wizyta.
	 */
	private int dzien;
	private TextView dzienText;
	private DatabaseHelper dbh;
	/**
	 * Read from the launching intent and passed as the magazyn extra to every screen started from
	 * here.
	 */
	private String magazyn;
	/**
	 * Ids from otwarteWizytyZzam(dbh), read once in onCreate; a non-empty list pins the day range
	 * and is handed to the adapter when it is created.
	 */
	private List<Long> otwarteWizytyZzam;
	private WizytyFillListTask wizytyFillListTask;
	private EditText filterText;
	/**
	 * Main-thread handler used to debounce filter refills: each keystroke replaces the pending
	 * zadanieOdswiezenieListy.
	 */
	Handler watekOdswiezaniaListy = new Handler();
	
	/**
	 * Cursor currently shown by the adapter; each completed fill closes this one before replacing
	 * it.
	 */
	private Cursor cursor = null;
	/**
	 * Bounds checked by dzien(int). They keep these wide defaults until the min/max query in
	 * onCreate finishes, or saOtwarteZalegleWizytyZzam sets both to a single day.
	 */
	private int dzienMin=0;
	private int dzienMax=99999999;
	private long currentSelectedId;

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wizyty);
		listView = (ListView) findViewById(android.R.id.list);
		// The android.R.id.empty view is shown whenever the adapter has no rows.
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		// Starts on today; the label and the first query both read this value.
		this.dzien = FormatUtil.dateToInt(new Date());
		this.magazyn = getIntent().getStringExtra("magazyn");
		dbh=DatabaseHelper.getInstance(this); 
		super.onCreate(savedInstanceState);

		chkWszystkie = (CheckBox)findViewById(R.id.checkbox);
		chkWszystkie.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A zero step keeps the same day but re-runs the query, so toggling the checkbox
				// only changes whether closed wizyta rows are listed.
				dzien(0);
			}
		});

		btnNext = (Button)findViewById(R.id.btnNext);
		btnPrev = (Button)findViewById(R.id.btnPrev);

		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dzien(1);
			}
		});
		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dzien(-1);
			}
		});

		dzienText=(TextView) findViewById(R.id.textViewDzien);
		setDzienLabel();

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setLongClickable(true);
		filterText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		// A long press clears the search box, and the watcher then refills the list with empty
		// text.
		filterText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				filterText.setText("");
				return true;
			}
		});

		// Must run before the first fill, because saOtwarteZalegleWizytyZzam moves dzien to the
		// old open day and the adapter later receives this list.
		otwarteWizytyZzam = otwarteWizytyZzam(dbh);
		if (otwarteWizytyZzam.size()>0) {
			saOtwarteZalegleWizytyZzam();
		}

		// After recreation no fill is started here; filterEnabled is set so that filter text
		// changes can refill straight away.
		if (savedInstanceState==null) {
			fillList("");
		} else this.filterEnabled= true;
		getListView().setOnItemLongClickListener(this);
				
		(new LastSyncHelper.LastSyncInfo(this)).execute(new Void[]{});
		
		TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeAsync(
            () -> {
                // Reads the date range of all wizyta rows. It is applied only when no old open
                // wizyta exists, so a pinned single-day range is never widened.
                Cursor rawQuery = dbh.getDB().rawQuery("select min(data), max(data) from wizyta", null);
                if (rawQuery.moveToNext()) {
                	if (otwarteWizytyZzam.size()==0) {
                        dzienMin = rawQuery.getInt(0);
                        dzienMax = rawQuery.getInt(1);
                	}
                }
                rawQuery.close();
                return null;
            },
            new TaskRunner.Callback<Object>() {
                @Override
                public void onError(Exception e) {
                    // Query errors are reported through ACRA without stopping the activity, and
                    // the default bounds stay in place.
                    ACRA.getErrorReporter().handleSilentException(e);
                }

				@Override
                public void onComplete(Object result) {
                }
            }
		);
	}

	/**
	 * Pins the list to the day of the open wizyta with the smallest _id and asks the user to
	 * cancel the unsent zamowienia or keep them. Example: with ids [42, 17, 30], the data of row
	 * 17 becomes dzien, dzienMin and dzienMax, so the prev and next buttons no longer move.
	 */
	private void saOtwarteZalegleWizytyZzam() {
		long minOtw = Collections.min(this.otwarteWizytyZzam);
		Cursor cursor = dbh.getDB().rawQuery("select _id, data, id_kli, id_mio, typ, lp from wizyta where _id=?", 
				new String[] {String.valueOf(minOtw)});
		cursor.moveToNext();
		this.dzienMin= this.dzienMax= this.dzien = (int) cursor.getLong(1);
		// dzien(0) passes the range check because d equals both bounds, then refreshes the label
		// and the list for the pinned day.
		this.dzien(0);
		cursor.close();
		
		Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Niezakończone wizyty");
		ab.setMessage("Masz niezakończonych "+otwarteWizytyZzam.size()+" wizyt (niewysłane zamówienia). Anuluj lub wyślij zamówienia przed rozpoczęciem pracy w nowym dniu.");
		ab.setPositiveButton("Anuluj wszystkie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes every zamowienia row dated before today with wyslane=0 through
				// removeZam, then closes this activity.
				String dzisiajInt=""+FormatUtil.dateToInt(new Date());
				DokDatabaseHelper dokDatabaseHelper = new DokDatabaseHelper(WizytyActivity.this, true, false);
				Cursor c = dokDatabaseHelper.getDB().rawQuery("select _id from zamowienia where data < ? and wyslane=0", new String[] {dzisiajInt});
				while(c.moveToNext()) {
					dokDatabaseHelper.removeZam(c.getLong(0));
				}
				WizytyActivity.this.finish();
				Toast.makeText(WizytyActivity.this, "Zamówienia anulowane.", Toast.LENGTH_LONG).show();
			}
		});
		// Only closes the dialog, leaving the list pinned on the old day so those wizyty can be
		// opened.
		ab.setNeutralButton("Pokaż wizyty", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.show();
	}

	/**
	 * Moves the selected day by dzienTemp days and refills with the current filter. A step that
	 * lands outside [dzienMin, dzienMax] is ignored with no message. Example: when dzienMax equals
	 * dzien, dzien(1) computes the next day, finds it greater than dzienMax and returns, leaving
	 * the label and the list unchanged.
	 */
	protected void dzien(int dzienTemp) {
		int d = FormatUtil.dateToInt(FormatUtil.addToDate(FormatUtil.intToDate(this.dzien), dzienTemp));
		if (d < this.dzienMin || d > this.dzienMax) {
			return ;
		}
		this.dzien = d;
		setDzienLabel();
		fillList(filtr);
	}

	/**
	 * Label shows the weekday name in the default locale, a newline, then the date as yyyy-MM-dd.
	 */
	private void setDzienLabel() {
		Date date = FormatUtil.intToDate(dzien);
		SimpleDateFormat dFormat = new SimpleDateFormat("EEEE");
		SimpleDateFormat rokFormat = new SimpleDateFormat("yyyy-MM-dd");
		dzienText.setText(dFormat.format(date)+"\n"+rokFormat.format(date));
	}



	/**
	 * Chooses the action from the wizyta_realizacja row with the same _id. No row means the wizyta
	 * is not started, dt_koniec above zero means it is closed, and any other value means it is
	 * open. An id with no wizyta row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentSelectedId = id;

		Wizyta wizyta = new Wizyta();

		Cursor c = this.dbh.getDB().rawQuery("select _id, data, id_kli, id_mio, typ, lp from wizyta where _id=?", new String[] {String.valueOf(currentSelectedId)});
		if (c.moveToNext()) {
			wizyta.setId(c.getLong(0));
			wizyta.setData(c.getLong(1));
			wizyta.setIdKli(c.getLong(2));
			wizyta.setIdMio(c.getLong(3));
			wizyta.setTyp(c.getString(4));
			wizyta.setLp(c.getLong(5));
			c.close();

			Cursor cwizyta = this.dbh.getDB().rawQuery("select dt_start, dt_koniec from wizyta_realizacja where _id=?", new String[] {String.valueOf(currentSelectedId)});
			if (cwizyta.moveToNext()) {
				if (cwizyta.getLong(1)>0) {
					Toast.makeText(this, "Wizyta ZAMKNIĘTA !", Toast.LENGTH_LONG).show();
				} else {
					otwartaWizyta(this, magazyn, dbh, wizyta);
				}
			} else rozpoczecieWizyty(this, magazyn, dbh, wizyta, -1L);
			cwizyta.close();
		}
	}

	/**
	 * Creates a wizyta dated today outside the planned list and starts it at once, optionally
	 * cloning zamowienia cloneZamId. Because its data is today, the date check in
	 * rozpoczecieWizyty always passes for it.
	 */
	public static void nieplanowanaWizyta(Activity ctx, long idKli, long idMio, String magazyn, DatabaseHelper dbh, long cloneZamId) {
		SyncDatabaseHelper dbhSync= new SyncDatabaseHelper(ctx,true);
		Wizyta wizyta;
		try {
			wizyta = new Wizyta();
			wizyta.setData(FormatUtil.dateToInt(new Date()));
			wizyta.setTyp("O");
			wizyta.setIdKli(idKli);
			wizyta.setIdMio(idMio);
			wizyta.setLp(99999); // na koniec listy
			wizyta.setNieplanowanaId();
			
			// setToCommit runs only after wizytaUpdate returns, so an exception leaves it unset
			// before endTransaction and release run in finally.
			dbhSync.beginTransaction();
			dbhSync.wizytaUpdate(wizyta);
			dbhSync.setToCommit();
		} finally {
			dbhSync.endTransaction();
			dbhSync.release();
		}

		WizytyActivity.rozpoczecieWizyty(ctx, magazyn, dbh, wizyta, cloneZamId);
	}

	/**
	 * Offers an open wizyta two actions: startZamDok with no clone, or zakonczWizyte. Dismissing
	 * the dialog does nothing.
	 */
	public static void otwartaWizyta(final Activity ctx, final String magazyn, final DatabaseHelper dbh, final Wizyta wizyta) {
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Otwarta wizyta");
		builder.setMessage("Czy chcesz zrobić ?");
		builder.setPositiveButton("Zamówienie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startZamDok(ctx, magazyn, wizyta, -1L);
			}

		});
		builder.setNeutralButton("Zamknij wizytę", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				zakonczWizyte(ctx, dbh, wizyta);
			}
		});
		builder.show();
	}

	/**
	 * Closes a wizyta by linking today's record for the same id_kli and id_mio, searching
	 * dokumenty first and then zamowienia. Only when neither table has such a row is the user
	 * asked for a reason, and zamId then stays 0.
	 */
	public static void zakonczWizyte(final Activity ctx, final DatabaseHelper dbh, final Wizyta wizyta) {
		String dzisiajInt=""+FormatUtil.dateToInt(new Date());
		Cursor c = dbh.getDB().rawQuery("select _id from dokumenty where id_kli = ? and id_mio = ? and data=?", 
				new String[] {String.valueOf(wizyta.getIdKli()), String.valueOf(wizyta.getIdMio()), dzisiajInt});
		long zamId=0;
		if (c.moveToNext()) {
			zamId = c.getLong(0);
		}
		c.close();
		
		if (zamId==0) {
			c = dbh.getDB().rawQuery("select _id from zamowienia where id_kli = ? and id_mio = ? and data=?", 
					new String[] {String.valueOf(wizyta.getIdKli()), String.valueOf(wizyta.getIdMio()), dzisiajInt});
			if (c.moveToNext()) {
				zamId = c.getLong(0);
			}
			c.close();			
		}
		
		if (zamId==0) {

			Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("Brak zamówienia.\nWskaż powód:");
			// Reasons come from Slownik entries of type w. When none are stored, seven built-in
			// entries with codes 1 to 7 are used; for example, choosing the third built-in reason
			// passes kod 3 to koniecWizyty.
			final List<Slownik> powody = SlownikSelectHelper.getSlownik(dbh.getDB(), "w");
			if (powody.isEmpty()) {
				powody.add(slownik(1, "Klient niezainteresowany"));
				powody.add(slownik(2, "Klient kupił u konkurencji"));
				powody.add(slownik(3, "Za wysokie ceny"));
				powody.add(slownik(4, "Brak osoby decyzyjnej"));
				powody.add(slownik(5, "Brak koncesji"));
				powody.add(slownik(6, "Przeterminowane należności"));
				powody.add(slownik(7, "Zakończenie działalności"));
			}

			List<String> listPowody=new ArrayList<>();
			for (Slownik s : powody) {
				listPowody.add(s.getOpis());
			}
			// Only dismisses the dialog; the wizyta stays open.
			builder.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setItems(listPowody.toArray(new String[0]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// getKod must hold a decimal integer for Integer.parseInt; the position in the
					// list maps straight back to the powody entry.
					int kod = Integer.parseInt(powody.get(item).getKod());
					koniecWizyty(ctx, wizyta, 0, kod);
				}
			});
			builder.show();

		} else {
			koniecWizyty(ctx, wizyta, zamId, 0);
		}

	}

	/**
	 * Builds an in-memory fallback entry of type w; nothing is written to the database.
	 */
	private static Slownik slownik(int kod, String opis) {
		Slownik s = new Slownik(); 
		s.setKod(""+kod); s.setOpis(opis); s.setSlownik("w");
		return s;
	}

	/**
	 * Starts a wizyta only when its data equals today's int date; otherwise only a toast is shown.
	 * The user then picks Osobista, which checks the GPS position against the client, or Telefon,
	 * which starts at once with typ T and blank coordinates.
	 */
	private static void rozpoczecieWizyty(final Activity ctx, final String magazyn, final DatabaseHelper dbh, final Wizyta wizyta, final long cloneZamId) {
		if (FormatUtil.dateToInt(new Date()) != wizyta.getData()) {
			Toast.makeText(ctx, "Operacja są dozwolone tylko na dzisiejszych wizytach!", Toast.LENGTH_LONG).show();
			return ;
		}
		Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Rozpoczęcie wizyty");
		builder.setMessage("Czy chcesz rozpocząć wizytę ?\n\nWybierz typ wizyty:");
		builder.setPositiveButton("Osobista", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Waits for a GPS fix behind a cancellable spinner; the outcome decides typ,
				// distance and verification flag passed to startWizyty.
				new AsyncTask<Void, Void, Void>() {
					private ProgressDialog dialog;
					private boolean ready = false;
					private Location location;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(ctx);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								ready = false;
								location = null;
								cancel(true);
							}
						});
						dialog.setMessage("Ustalam pozycję GPS...");
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setProgress(1);
						dialog.show();

						// Only callbacks flagged gps set location and ready, and network fixes are
						// disabled, so a network position never ends the wait.
						MyLocation locationResult = new MyLocation(30 * 1000);
						locationResult.setNetworkEnabled(false);
						locationResult.getLocation(ctx, new MyLocation.LocationResult() {
							@Override
							public void updateLocation(Location loc, boolean gps) {
								if (gps) {
									location = loc;
									ready = true;
								}
							}
						});
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Polls every 100 ms. Cancelling the dialog calls cancel(true), which
						// makes isCancelled true and, per AsyncTask, routes completion to
						// onCancelled instead of onPostExecute.
						while (!ready) {
							if (isCancelled()) {
								ready = false;
								location = null;
								break;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
						}
						return null;
					}

					@Override
					protected void onCancelled() {
						if (dialog!=null) {
							dialog.dismiss();
						}
						Toast.makeText(ctx, "Anulowano ustalanie pozycji GPS.", Toast.LENGTH_LONG).show();
					}

					protected void onPostExecute(Void result) {
						try { 
							if (dialog!=null) {
								dialog.dismiss();
							}
						} catch (Exception e) {}
						// The threshold is WIZYTY_DYSTANS, default 500.0, compared with
						// Location.distanceTo in metres. Example: a client 320 m away with the
						// default starts typ O with doWer 0; a client 800 m away triggers the
						// confirmation dialog; a client with no stored location starts typ O with
						// dystans 0 and doWer 1.
						if (location != null) {

							Kliento klientoIdMio = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), wizyta.getIdMio());
							boolean klientoHasLocation=false;
							double dystans = 0;
							// The client location is stored as "lat;lon". A value of 8 characters
							// or fewer, or one that does not read "lat;lon", counts as no location.
							if (klientoIdMio.getLokalizacja()!=null && klientoIdMio.getLokalizacja().length()>8) {
								String koordynaty = klientoIdMio.getLokalizacja();
								String[] splitKoord = koordynaty.split(";");
								Location locklient=new Location("db");
								try {
									locklient.setLatitude(Double.parseDouble(splitKoord[0]));
									locklient.setLongitude(Double.parseDouble(splitKoord[1]));
									klientoHasLocation=true;
							
									dystans = locklient.distanceTo(location);
								} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {}
							}

							// Stored as lat;lon;accuracy;provider of the user's own fix, not of
							// the client.
							String locString = ""+location.getLatitude()+";"+location.getLongitude()+";"+location.getAccuracy()+";"+location.getProvider();
							
							if (!klientoHasLocation || dystans <= Params.getParamValue(dbh.getDB(), Params.WIZYTY_DYSTANS, 500.0)) {
								startWizyty(ctx, magazyn, wizyta, locString, "O" , dystans, 
										(klientoHasLocation && dystans <= Params.getParamValue(dbh.getDB(), Params.WIZYTY_DYSTANS, 500.0) ? 0:1) ,
										 cloneZamId);
								
							} else {
								final double fDist = dystans;

								AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
								dialog.setTitle("Rozpoczęcie wizyty");
								dialog.setMessage("Czy na pewno znajdujesz się pod adresem Klienta ?");
								dialog.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Reached only while beyond the threshold, so the
										// verification flag here is 1 with the measured distance.
										startWizyty(ctx, magazyn, wizyta, locString, "O", fDist, (fDist > Params.getParamValue(dbh.getDB(), Params.WIZYTY_DYSTANS, 500.0)? 1:0), cloneZamId);
									}
								});
								dialog.setNeutralButton("Nie", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Records a phone wizyta with distance 0 and no
										// verification flag, while still keeping the captured
										// position.
										startWizyty(ctx, magazyn, wizyta, locString, "T", 0, 0, cloneZamId);
									}
								});
								dialog.show();
							}
						} else {
							Toast.makeText(ctx, "Błąd: Nie ustalono pozycji GPS.", Toast.LENGTH_LONG).show();
							// Without a fix the wizyta still starts as typ O, with the fixed error
							// coordinate string and no verification flag.
							startWizyty(ctx, magazyn, wizyta, "0.0;0.0;0.0;error", "O", 0, 0, cloneZamId);
						}
					}
				}.execute();
			}
		});
		builder.setNeutralButton("Telefon", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startWizyty(ctx, magazyn, wizyta, " ", "T", 0, 0, cloneZamId);

			}
		});
		builder.show();

	}

	/**
	 * Writes the wizyta and a new wizyta_realizacja in one transaction, with start time now, typ,
	 * coordinates, distance, doWer and sent=0. It then refreshes the calling list and opens the
	 * follow-up screen. typ is set on both objects so the wizyta row and its realization agree.
	 */
	public static void startWizyty(Activity ctx, String magazyn, Wizyta wizyta, String koordynaty, String typ, double dystans, int doWer, long cloneZamId) {
		WizytaRealizacja wr = new WizytaRealizacja(wizyta);
		wr.setTyp(typ);
		wizyta.setTyp(typ);
		wr.setDtStart(System.currentTimeMillis());
		wr.setKoordynaty(koordynaty);
		wr.setDystans(dystans);
		wr.setDoWeryfikacji(doWer);
		wr.setSent(0);

		SyncDatabaseHelper dbhSync= new SyncDatabaseHelper(ctx,true);
		try {
			dbhSync.beginTransaction();
			dbhSync.wizytaUpdate(wizyta);
			dbhSync.wizytaRealUpsert(wr);
			dbhSync.setToCommit();
		} finally {
			dbhSync.endTransaction();
			dbhSync.release();
		}

		// Refreshing before launching the next screen makes the list show the wizyta as open on
		// return.
		if (ctx instanceof IRefreshCallback) {
			((IRefreshCallback)ctx).refreshList();
		}
		startZamDok(ctx, magazyn, wizyta, cloneZamId);
	}

	/**
	 * Reads the existing realization, stamps dt_koniec with the current millis and stores either
	 * the linked zamId or the reason code. A non-zero dt_koniec is what onItemClick and the list
	 * query treat as closed.
	 */
	public static void koniecWizyty(Activity ctx, Wizyta wizyta, long zamId, int powodId) {
		SyncDatabaseHelper dbhSync= new SyncDatabaseHelper(ctx,true);
		WizytaRealizacja wizytaRealizacja = TrasaHelper.getWizytaRealizacja(dbhSync.getDB(), wizyta.getId());
		wizytaRealizacja.setDtKoniec(System.currentTimeMillis());
		wizytaRealizacja.setPowodId(powodId);
		wizytaRealizacja.setZamId(zamId);
		wizytaRealizacja.setSent(0);

		try {
			dbhSync.beginTransaction();
			dbhSync.wizytaRealUpsert(wizytaRealizacja);
			dbhSync.setToCommit();
		} finally {
			dbhSync.endTransaction();
			dbhSync.release();
		}


		if (ctx instanceof IRefreshCallback) {
			((IRefreshCallback)ctx).refreshList();
		}

		Toast.makeText(ctx, "Wizyta została zamknięta", Toast.LENGTH_LONG).show();
	}

	/**
	 * Picks the next screen. A trasa_punkt on a trasa valid today for this id_kli and id_mio takes
	 * priority. Otherwise rola 1 with a van magazyn opens DokumentActivity, unless the client
	 * equals VAN_ID_KLI_ZMM. Every other case opens ZamowienieActivity.
	 */
	private static void startZamDok(Activity ctx, final String magazyn, Wizyta wizyta, long cloneZamId) {
		SyncDatabaseHelper dbhSync= new SyncDatabaseHelper(ctx,true);
		long magKooperacyjny = Params.getParamValue(dbhSync.getDB(), Params.VAN_ID_KLI_ZMM, -1L);
		boolean isROLA_VAN = (Params.getRola(dbhSync.getDB())==1L); 
		boolean magazynotocenieVAN = isROLA_VAN && (MagazSelectHelper.isMagazVan(dbhSync.getDB(), magazyn));
		// Klient i MO wizyty na punkcie trasy waznej dzis: wizyte prowadza czynnosci tego punktu.
		long idPunkt = 0;
		Cursor c = dbhSync.getDB().rawQuery("select tp._id from trasa_punkt tp, trasa t where t._id = tp.id_trasa and ? between t.data_od and t.data_do and tp.id_kli = ? and tp.id_mio = ?",
				new String[] {String.valueOf(FormatUtil.dateToInt(new Date())), String.valueOf(wizyta.getIdKli()), String.valueOf(wizyta.getIdMio())});
		if (c.moveToNext()) idPunkt = c.getLong(0);
		c.close();
		// The helper is released before an activity is launched. Only the four values read above
		// are used.
		dbhSync.release();

		if (idPunkt > 0) {
			ctx.startActivity(new Intent(ctx, WizytaInfoActivity.class).putExtra("id_punkt", idPunkt).putExtra("magazyn", magazyn));
			return;
		}
		// Example: rola 1, a van magazyn, VAN_ID_KLI_ZMM 55 and id_kli 55 gives
		// ZamowienieActivity, while id_kli 56 gives DokumentActivity; with the default -1 no
		// client matches.
		if (isROLA_VAN && magazynotocenieVAN && magKooperacyjny != wizyta.getIdKli()) {
			wprowadzDokument(ctx, magazyn, wizyta.getIdKli(), wizyta.getIdMio());
		} else {
			wprowadzZamowienie(ctx, magazyn, wizyta.getIdKli(), wizyta.getIdMio(), cloneZamId);
		}		
	}

	private static void wprowadzZamowienie(Activity ctx, String magazyn, long idKli, long idMio, long cloneZamId) {
		Intent intent = new Intent();
		intent.setClass(ctx, ZamowienieActivity.class);
		intent.putExtra("magazyn", magazyn);
		intent.putExtra("id_kli", idKli);
		intent.putExtra("id_mio", idMio);
		if (cloneZamId>0) {
			intent.putExtra("zam_id_to_clone", cloneZamId);
		}
		// Request code 2 has no branch in onActivityResult here and falls through to super.
		ctx.startActivityForResult(intent, 2);
	}

	/**
	 * Returns ids of wizyta rows dated before today that have an open realization (dt_koniec=0)
	 * and an unsent zamowienia (wyslane=0) for the same id_kli, id_mio and data. The joins serve
	 * only the ordering by lp and names; an empty list means nothing is pinned.
	 */
	public static List<Long> otwarteWizytyZzam(DatabaseHelper dbh) {
		List<Long> list=new ArrayList<Long>();

		String dzisiajInt=""+FormatUtil.dateToInt(new Date());
		Cursor c = dbh.getDB().rawQuery(
				"select tp._id " +
						" from wizyta tp " +
						"     left join klient k on (tp.id_kli = k._id) " +
						"     left outer join kliento ko on (tp.id_mio = ko.id_mio)" +
						" where tp.data < ? "+
						"and exists (select * from wizyta_realizacja tr where tr._id=tp._id and tr.dt_koniec=0) "+
						" and exists (select _id from zamowienia z where z.id_kli = tp.id_kli and z.id_mio = tp.id_mio and z.data=tp.data and z.wyslane=0) "+
						"order by tp.lp, k.nazwisko, ko.nazwisko"
				, new String[] {String.valueOf(dzisiajInt)});
		while (c.moveToNext()) {
			list.add(c.getLong(0));
		}
		c.close();

		return list;
	}


	private static void wprowadzDokument(Activity ctx, String magazyn, long idKli, long idMio) {
		Intent intent = new Intent();
		intent.setClass(ctx, DokumentActivity.class);
		intent.putExtra("magazyn", magazyn);
		intent.putExtra("id_kli", idKli);
		intent.putExtra("id_mio", idMio);
		ctx.startActivityForResult(intent, DOK_REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		filterText.removeTextChangedListener(filterTextWatcher);
		watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
		if (wizytyFillListTask != null) {
			wizytyFillListTask.cancel(true);
			wizytyFillListTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Last filter text; it is null until the user types, and the fill task treats null as %.
	 */
	private String filtr;
	/**
	 * 0 until the first fill completes, then the preference value, or 600 ms if reading it fails.
	 */
	private int filterDelay=0;
	/**
	 * False until the first fill completes or the activity is recreated; until then debounced
	 * refills are skipped.
	 */
	private boolean filterEnabled=false;

	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence stext, int arg1, int arg2, int arg3) {
			// Each change cancels the pending refill and posts a new one, so only the last text
			// within filterDelay ms is queried.
			filtr = stext.toString();
			watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
			watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
		}
		@Override
		public void afterTextChanged(Editable arg0) {
		}
		@Override
		public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
		}
	};

	private Runnable zadanieOdswiezenieListy = new Runnable() {
		public void run() {
			if (filterEnabled) fillList(filtr);
		}
	};


	/**
	 * Result holder of one fill: array is always passed null here, and array2 carries
	 * otwarteWizytyZzam to the adapter.
	 */
	class CursorArrayPair {
		Cursor cursor;
		List<Long> array2;
		ArrayList<Long> array;
		
		public CursorArrayPair(Cursor cursor, ArrayList<Long> array, List<Long> array2) {
			this.cursor = cursor;
			this.array = array;
			this.array2 = array2;
		}
	}

	/**
	 * Runs the day query in doInBackground and swaps the cursor in onPostExecute; fillList creates
	 * a fresh instance each time because an AsyncTask executes only once.
	 */
	private class WizytyFillListTask extends AsyncTask<String, Integer, CursorArrayPair> {

		private long start;
		private String prefix=null;

		@Override
		protected void onPreExecute() {
			try {
				// The preference decides the leading wildcard: % matches anywhere, and an empty
				// prefix matches only from the start of the concatenated text, which begins with
				// ko.nazwisko. Any error falls back to the empty prefix.
				if (prefix==null) {
					boolean filtrZPrzodu = PreferencesHelper.getPreference(WizytyActivity.this, "filtr_procent_z_przodu", false);
					if (filtrZPrzodu) prefix = "%";
					else prefix = "";
				}
			} catch (Exception e) {prefix="";}
			super.onPreExecute();
		}

		protected CursorArrayPair doInBackground(String... s) {
			String s_s = "";
			// Normalises the text: null or the string null becomes %, and no argument gives empty
			// text. A leading space turns every space into %, so " ab c" becomes "%ab%c". Text
			// with two or three digits before a dash loses all dashes, so "12-345" becomes
			// "12345", matching the dashless nip.
			if (s.length == 1) {
				s_s = s[0];
				if (s_s == null || s_s.equals("null")) s_s = "%";
			}

			if (s_s.startsWith(" ")) s_s = s_s.replace(" ", "%");

			try {
				if (s_s.matches(".*\\d{2,3}-.*")) {
					s_s = s_s.replace("-", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			start = System.currentTimeMillis();
			Log.i("filtr", "s:" + s[0]);

			// Columns 14 and 15 count open and closed realizations for the adapter. With the
			// checkbox unchecked, rows with a closed realization are excluded. The like parameter
			// is prefix, the processed text, then a trailing %.
			if (!isCancelled() && dbh!=null) {

				Cursor cursor = dbh.getDB().rawQuery(new StringBuilder().append(
										"select tp._id, " +
											"k._id as kli_id, k.nazwisko, k.ulica, k.miasto, k.pna, k.nip, k.k_new_msg, k.neg_nowy, " + 
											" ko._id as klio_id, ko.nazwisko, ko.ulica, ko.miasto, ko.pna, "+
											" (select count(*) from wizyta_realizacja tr where tr._id=tp._id and tr.dt_koniec=0), "+
											" (select count(*) from wizyta_realizacja tr where tr._id=tp._id and tr.dt_koniec<>0), "+
											" tp.typ "+
										" from wizyta tp " +
											"     left join klient k on (tp.id_kli = k._id) " +
											"     left outer join kliento ko on (tp.id_mio = ko.id_mio)" +
											" where tp.data = ?")
											.append(!chkWszystkie.isChecked()?" and not exists (select * from wizyta_realizacja tr where tr._id=tp._id and tr.dt_koniec<>0) ":"")
											.append(" and ko.nazwisko||ko.ulica||ko.pna||ko.miasto||replace(k.nip,'-','') like ?")
											.append("order by tp.lp, k.nazwisko, ko.nazwisko")
										.toString()

										, new String[] {String.valueOf(dzien), prefix+SQLitePLSearchFix.fixSearch(s_s)+"%", });
				
								
				return new CursorArrayPair(cursor, null, otwarteWizytyZzam);
			}
			// Returned when cancelled or without dbh; onPostExecute then leaves the list
			// unchanged.
			return null;  
		}

		@Override
		protected void onPostExecute(CursorArrayPair result) {
			if (result != null) {
				Log.d("sql-time", "Czas k: " + (System.currentTimeMillis() - start));
				// The previous cursor is closed before the new one is installed so only one stays
				// managed.
				if (cursor != null) {
					stopManagingCursor(cursor);
					cursor.close();
				}
				cursor = result.cursor;
				startManagingCursor(cursor);

				// The adapter is built once, so array2 is fixed at creation and later fills only
				// swap the cursor.
				if (adapter == null) {
					adapter = new WizytyListCursorAdapter(WizytyActivity.this, cursor, result.array2);
					setListAdapter(adapter);
				} else {
					adapter.changeCursor(cursor);
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
				// The first completed fill enables filtering and loads the debounce delay.
				filterEnabled=true;
				try {
					filterDelay = PreferencesHelper.getFiltrDelay(WizytyActivity.this);
				} catch (Exception e) {
					filterDelay=600;
				}
				try {
					getListView().setSelectionAfterHeaderView();
				} catch(Exception e) {
					e.printStackTrace();
				}
				// An empty result also raises a notice through NotificationHelper, besides the
				// empty view.
				if (adapter.getCount() == 0) {
					NotificationHelper.notifyEmptyList(WizytyActivity.this);
				}
			}
		}
	}

	private ListView getListView() {
		return this.listView;
    }
	
	private void fillList(String stext) {
		// The task is stored so onDestroy can cancel it.
		wizytyFillListTask = new WizytyFillListTask();
		wizytyFillListTask.execute(stext);
	}

	public void setListAdapter(WizytyListCursorAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode==1324) {
			fillList(filtr);
		} else if (requestCode == DOK_REQUEST_CODE && resultCode==DokumentActivity.RESULT_ZAPISANO) {
			if (data!=null) {
				final long docId = data.getLongExtra("docId", 0);
				
				boolean wysylkaNatychmiast = Params.isParamValue(dbh.getDB(), Params.SYNC_PO_DOK, false);
				if (wysylkaNatychmiast) {
					DeviceUuidFactory dev=new DeviceUuidFactory(this);
					
					SyncTask task=new SyncTask(this, false, true, dev.getDeviceUuid().toString());
					task.setSyncCallback(new SyncTask.SyncCallback() {
						@Override
						public void syncSucceeded() {
							if (docId>0) ListaDokumentowFragment.proponujWydrukDok(WizytyActivity.this, docId);
						}
						@Override
						public void syncFailed() {
							if (docId>0) ListaDokumentowFragment.proponujWydrukDok(WizytyActivity.this, docId);
						}
					});
					task.execute();							
				} else {
					if (docId>0) ListaDokumentowFragment.proponujWydrukDok(this, docId);
				}
				
				
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public void refreshList() {
		fillList(filtr);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return true;
	}

}
