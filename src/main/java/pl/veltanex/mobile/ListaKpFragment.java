/*
 * Lists KP (cash-in) and KW (cash-out) documents from the local database in one view, filtered by
 * a date range and optionally by one client, with a bold footer showing the net total. A
 * background task queries both tables together and hands the cursor to the adapter. Tapping a row
 * loads that document, its client, the van warehouse and the printer settings off the UI thread,
 * then opens a dialog with print and, for KP, cancel actions. Cancelling rewrites the KP as a
 * negated reversing document under a new number. For clients flagged for AML it first passes an
 * online limit check, then it is saved and the list reloads. The date range and the client filter
 * are fields shared by the range dialog and the reload path, and the range is kept across
 * recreation through the saved-state bundle.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaKpCursorAdapter;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KpSelectHelper;
import pl.veltanex.mobile.db.helpers.KwSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.gui.ZakresDatDialog;
import pl.veltanex.mobile.gui.ZakresDatDialogCloseCallback;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tasks.AmlCheckTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class ListaKpFragment extends ListFragment implements ZakresDatDialogCloseCallback {
	private ListaKpCursorAdapter adapter;
	private DokDatabaseHelper dbh;
	private Cursor cursor = null;
	/**
	 * Starts above LONG_PROCESSING_TIME so the first load always shows the progress dialog; after
	 * that each finished load stores its own query time here, and that time decides whether the
	 * next load shows one.
	 */
	private long processingTime = 201;
	private static final int LONG_PROCESSING_TIME = 200;

	private View listFooterView;
	private TextView textLacznie;
	private TextView textWartosc;
	private TextView textViewOkres;
	private ImageButton btnOkres;
	/**
	 * Dates are yyyyMMdd integers, so a numeric comparison in SQL orders them the same way as
	 * calendar dates.
	 */
	private int filtrDataOd;
	private int filtrDataDo;

	private KpFillListTask kpFillListTask;
	/**
	 * Bound to a LIKE clause, so "%" matches every client; a client id passed in the arguments
	 * replaces it and matches that id exactly.
	 */
	private String idKliFilter = "%";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// po odtworzeniu fragmentu przywracamy zapisany zakres dat
		if (savedInstanceState != null) {
			// -1 marks a missing key; the stored range is restored only when both bounds are
			// present, otherwise onCreateView falls back to today.
			int zalFiltrDataOd = savedInstanceState.getInt("filtrDataOd", -1);
			int zalFiltrDataDo = savedInstanceState.getInt("filtrDataDo", -1);
			if (zalFiltrDataOd != -1 && zalFiltrDataDo != -1) {
				filtrDataOd = zalFiltrDataOd;
				filtrDataDo = zalFiltrDataDo;
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_zamowien, null);
		textViewOkres = (TextView) view.findViewById(R.id.lista_zamowien_id_textview_okres);
		btnOkres = (ImageButton) view.findViewById(R.id.lista_zamowien_id_button_okres);
		btnOkres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZakresDatDialog zakresDatDialog =  new ZakresDatDialog(getActivity(), ListaKpFragment.this, filtrDataOd, filtrDataDo);
				zakresDatDialog.getDialog().show();
			}
		});

		// The footer reuses a plan row layout with its description hidden, showing the "Łącznie:"
		// label and the net sum filled in by KpFillListTask.
		listFooterView = inflater.inflate(R.layout.plan_row, null);
		listFooterView.setPadding(10, 7, 10, 7);
		textLacznie = (TextView) listFooterView.findViewById(R.id.plan_row_id_nazwa_planu);
		textWartosc = (TextView) listFooterView.findViewById(R.id.plan_row_id_wartosc);
		listFooterView.findViewById(R.id.plan_row_id_opis).setVisibility(View.GONE);

		textLacznie.setText("Łącznie:");
		textLacznie.setTypeface(Typeface.DEFAULT_BOLD);
		textWartosc.setTypeface(Typeface.DEFAULT_BOLD);

		// On recreation the range restored in onCreate is kept, so today's date is applied only on
		// a fresh start.
		if (savedInstanceState == null) {
			// ustawianie domyślnego filtra na dzień dzisiejszy
			filtrDataOd = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			filtrDataDo = filtrDataOd;
		}
		Bundle args = getArguments();
		if (args != null) {
			long idKli = args.getLong("id_kli", -1);
			if (idKli != -1) {
				// dla wybranego kontrahenta rozszerzamy okres o rok wstecz
				if (savedInstanceState == null)
					filtrDataOd -= 10000;
				idKliFilter = Long.toString(idKli);
			}
		}

		// Runs before the footer is attached in onViewCreated; the task's result is delivered on
		// the UI thread later, after the view exists.
		fillList(filtrDataOd, filtrDataDo);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Attaching the footer makes the list adapter report id -1 for that row, which
		// onListItemClick uses to ignore taps on the totals line.
		getListView().addFooterView(listFooterView);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("filtrDataOd", filtrDataOd);
		outState.putInt("filtrDataDo", filtrDataDo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, final long id) {
		if (id==-1) return;

		// Column order follows the query in KpFillListTask: 2 numer, 3 rok, 6 document type ('KP'
		// or 'KW').
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		final long numer = cursor.getLong(2);
		final long rok = cursor.getLong(3);
		final String dokType = cursor.getString(6);

		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
			private Magaz m;
			private Klient k;
			private String user;
			private String imieNazwisko;
			private String btAddress;
			private int printerWpw;
			private String printerTyp;

			@Override
			protected Object doInBackground(Void... params) {
				// Runs off the UI thread and fills the task fields that the dialogs and their
				// print buttons read later in onPostExecute.
				SharedPreferences sh = getActivity().getSharedPreferences("jfoxmobile-props", 0);

				try {
					user = SimpleTextCipher.decrypt(sh.getString("jfm.login", ""));
				} catch (Exception e) {
					// A login that cannot be decrypted ends the task with this exception, so no
					// dialog is shown.
					throw new IllegalStateException();
				}

				long klientId = -1;

				Object o = null;

				// dokType comes from the query literal, so only these two branches occur; klientId
				// stays -1 otherwise.
				if (dokType.equals("KP")) {
					Kp kp = KpSelectHelper.getKp(dbh.getDB(), numer, rok);
					klientId = kp.getIdKli();
					o = kp;
				} else if (dokType.equals("KW")) {
					Kw kw = KwSelectHelper.getKw(dbh.getDB(), numer, rok);
					klientId = kw.getIdKli();
					o = kw;
				}

				m = MagazSelectHelper.getMagazVan(dbh.getDB());
				k = KlientSelectHelper.getKlient(dbh.getDB(), klientId);

				imieNazwisko = UserSelectHelper.getImieNazwisko(dbh.getDB());
				btAddress = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_BT, null);

				// A stored address shorter than 15 characters after trimming is shorter than the
				// 17-character colon-separated Bluetooth form, so the app preference is used
				// instead.
				if (btAddress == null || btAddress.trim().length() < 15)
					btAddress = PreferencesHelper.getPreference(getActivity(), "drukarka_fv_bt", null);

				printerWpw = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_WPW, 0);
				printerTyp = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);
				return o;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Kp) {
					showKp((Kp) result);
				}
				if (result instanceof Kw) {
					showKw((Kw) result);
				}
			}

			private void showKp(final Kp kp) {
				// The middle part takes the first four digits of the yyyyMMdd date, i.e. the year.
				String label = kp.getNumer() + " / " + String.valueOf(kp.getData()).subSequence(0, 4) + " / " + user;
				String data = FormatUtil.intToDateString(kp.getData());
				StringBuilder sb = new StringBuilder();
				sb.append("Data: ").append(data);
				sb.append("\nKlient: ").append(kp.getKlientLabel());
				sb.append("\n\n");
				for (KpPozycja kpPozycja : kp.getPozycje()) {
					sb.append(kpPozycja.getTytul()).append(" = ").append(FormatUtil.doubleToCash(kpPozycja.getWplata())).append(" zł").append("\n");
				}
				sb.append("\nRazem: ").append(FormatUtil.doubleToCash(kp.getWartosc()) + " zł");

				// The receipt-book line is added only when both the book id and the number within
				// the book are positive.
				if (kp.getBlokId() > 0 && kp.getNrZblok() > 0) {
					sb.append("\n\nBloczek: ").append(" ").append(kp.getNrBlok()).append(" ").append(" nr: ").append(" ").append(kp.getNrZblok());
				}

				AlertDialog.Builder kpInfoBuilder = new AlertDialog.Builder(getActivity());
				kpInfoBuilder.setTitle("Dok. KP: " + label);
				kpInfoBuilder.setMessage(sb.toString());
				kpInfoBuilder.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				// Rola 2 may cancel only KPs dated today; any other role may cancel on any date. A
				// negative value marks a reversing document, and the wartosc >= 0 check keeps it
				// from being cancelled again.
				int data_dzisiaj = FormatUtil.dateToInt(new Date());
				int rola = pl.veltanex.mobile.db.Params.getRola(dbh.getDB());
				// anulowanie dostępne przy włączonym parametrze 42
				if (pl.veltanex.mobile.db.Params.isParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.ANULOWANIE_KP, false) && kp.getWartosc() >= 0
						&& (rola != 2L || kp.getData() == data_dzisiaj)) {
					kpInfoBuilder.setPositiveButton("Anuluj KP", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
							alert.setTitle("Anulowanie KP");
							alert.setMessage("Wprowadź przyczynę anulowania dokumentu.");
							final EditText input = new EditText(getActivity());
							input.setLines(3);
							alert.setView(input);
							input.setText("");
							input.setSelectAllOnFocus(true);
							input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

							alert.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The entered reason is written into the KP itself before
									// anulujKp rewrites it, so it is saved with the reversing
									// document.
									kp.setKomentarz(input.getText().toString());
									anulujKp(kp);
								}
							});

							alert.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Canceled.
								}
							});
							AlertDialog alertDialog = alert.create();
							// Forces the keyboard open so the reason can be typed right away.
							alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							alertDialog.show();
						}
					});
				}

				// Printing needs the van warehouse record, so without one the Drukuj button is not
				// added.
				if (m != null) {
					kpInfoBuilder.setNeutralButton("Drukuj", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Print.PrintParams printParams = new Print.PrintParams();
							printParams.setAdresBt(btAddress);
							printParams.setTypDrukarki(printerTyp);
							printParams.setWierszyPoWydruku(printerWpw);
							Print.drukujKP(getActivity(), printParams, m, k, kp, user, imieNazwisko);
						}
					});
				}

				kpInfoBuilder.show();
			}

			private void showKw(final Kw kw) {
				String label = kw.getNumer() + " / " + String.valueOf(kw.getData()).subSequence(0, 4) + " / " + user;
				String data = FormatUtil.intToDateString(kw.getData());
				StringBuilder sb = new StringBuilder();
				sb.append("Data: ").append(data);
				sb.append("\nKlient: ").append(kw.getKlientLabel());
				sb.append("\n\n").append("Wypłata: ").append(FormatUtil.doubleToCash(kw.getWartosc()) + " zł");

					// KW documents have no positions and no cancel action; the dialog shows only
					// the single payout amount.
					AlertDialog.Builder kwInfoBuilder = new AlertDialog.Builder(getActivity());
					kwInfoBuilder.setTitle("Dok. KW: " + label);
					kwInfoBuilder.setMessage(sb.toString());
					kwInfoBuilder.setNegativeButton("Zamknij", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});

				if (m != null) {
					kwInfoBuilder.setNeutralButton("Drukuj", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Print.PrintParams printParams = new Print.PrintParams();
							printParams.setAdresBt(btAddress);
							printParams.setTypDrukarki(printerTyp);
							printParams.setWierszyPoWydruku(printerWpw);
							Print.drukujKW(getActivity(), printParams, m, k, kw, user, imieNazwisko);
						}
					});
				}

				kwInfoBuilder.show();
			}

		};
		task.execute();
		// The task is only started here, so the dialog appears after the database reads finish.
		super.onListItemClick(l, v, position, id);
	}

	protected void anulujKp(final Kp kp) {
		Cursor cursorAnulowane = null;
		try {
			// Checks whether another KP already references this one as cancelled, using the same
			// "KP numer/rok" text that is stored in anulowane below.
			cursorAnulowane = dbh.getDB().query("kp", new String[] { "count(*)" }, "anulowane = ?", new String[] { "KP " + kp.getNumer() + "/" + kp.getRok() }, null, null, null);

			// count(*) returns one row: zero breaks out and continues, and any other count shows
			// the toast and stops without creating a second reversal.
			while (cursorAnulowane.moveToNext()) {
				System.out.println(cursorAnulowane.getInt(0));
				if (cursorAnulowane.getInt(0) == 0)
					break;
				Toast.makeText(ListaKpFragment.this.getActivity(), "To KP już zostało anulowane !", Toast.LENGTH_LONG).show();
				return;
			}
		} finally {
			if (cursorAnulowane != null)
				cursorAnulowane.close();
		}

		final Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), kp.getIdKli());

		// The reversing document is dated today and numbered from the current year's sequence,
		// whatever the date and year of the original.
		int data = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		long rok = Long.parseLong(new SimpleDateFormat("yyyy").format(new Date()));
		long numerKp = dbh.getKpNumer(rok);
		// The same Kp object is mutated, so the original's reference must be built before setNumer
		// and setRok overwrite numer and rok.
		kp.setAnulowane("KP " + kp.getNumer() + "/" + kp.getRok());
		kp.setData(data);
		kp.setCzas(System.currentTimeMillis());
		kp.setNumer(numerKp);
		kp.setRok(rok);
		// Negation makes the reversal cancel out in list sums, e.g. a 150.00 KP becomes a -150.00
		// entry, and together they add up to 0.
		kp.setWartosc(kp.getWartosc() * -1);
		kp.setWyslane(false);

		for (KpPozycja pozycja : kp.getPozycje()) {
			// Positions are moved to the new numer and rok with negated payments so they belong to
			// the reversing document.
			pozycja.setTytulem("Anulowanie wpłaty do: " + pozycja.getTytul());
			pozycja.setNumer(numerKp);
			pozycja.setRok(rok);
			pozycja.setWplata(pozycja.getWplata() * -1);
			pozycja.setId(-1);
		}

		// Only clients whose AML flag is "Y" go through the online check; for others the reversal
		// is saved immediately.
		if ("Y".equals(klient.getkAml())) {
			String uuidTablet = new DeviceUuidFactory(getActivity()).getDeviceUuid().toString();
			final List<Pair<Long, Double>> nalIdKwotaPairsKp = new ArrayList<>();
			for (KpPozycja pozycja : kp.getPozycje()) {
				// Built after the loop above, so each pair carries the already negated payment.
				nalIdKwotaPairsKp.add(new Pair<>(pozycja.getNalId(), pozycja.getWplata()));
			}
			// The NIP is sent without dashes; the device UUID identifies the tablet to the
			// service.
			new AmlCheckTask(getActivity(), uuidTablet, klient.getNip().replace("-", ""), nalIdKwotaPairsKp) {
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// A result of 1 means a response was received; any other result saves nothing
					// and only logs type-2 events.
					if (getSyncResult() == 1) {
						JSONObject response = new JSONObject();
						double limit = -1d;
						double zostalo = -1d;
						boolean status = false;
						try {
							// If parsing fails, status stays false and limit and zostalo stay -1,
							// so the blocking branch runs with those values.
							response = new JSONObject(getJsonResponse());
							status = response.getBoolean("status");
							limit = response.getDouble("limit");
							zostalo = response.getDouble("zostalo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status) {
							ListaKpFragment.this.saveKp(kp);
						} else {
							for (Pair<Long, Double> diag : nalIdKwotaPairsKp) {
								// For example, nal id 7, payment -100.0, limit 1000 and zostalo
								// 400 log "7|-100.0|600.0|1|" followed by the current millis.
								DokDatabaseHelper.saveEvent(ListaKpFragment.this.getActivity(), "aml_lock", diag.first + "|" + diag.second + "|" + (limit - zostalo) + "|1|" + System.currentTimeMillis());
							}


							String msgLimitExceeded;
							// The message depends on whether this document alone exceeds the limit
							// or the client's daily total does.
							if(kp.getWartosc()>limit) {
								msgLimitExceeded = "Przekroczono wartość maksymalnej wpłaty w kwocie: " +
										FormatUtil.doubleToCash(limit) + " zł\n\n";
							}
							else {
								msgLimitExceeded = "Dla tego NIP: "+klient.getNip() +
										" przekroczono wartość maksymalnych wpłat w danym dniu roboczym.\n\n";
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(ListaKpFragment.this.getActivity());
							builder.setMessage(msgLimitExceeded +
											"Wykorzystano: " + FormatUtil.doubleToCash(limit - zostalo) + " zł\n" +
											"Pozostało: " + FormatUtil.doubleToCash(zostalo) + " zł\n")
								.setTitle("Blokada wpłaty !")
								.setCancelable(false)
								.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} else {
						for (Pair<Long, Double> diag : nalIdKwotaPairsKp) {
							// format zdarzenia: nal_id|wpłata|wykorzystany limit|typ sprawdzenia|czas
							DokDatabaseHelper.saveEvent(ListaKpFragment.this.getActivity(), "aml_lock", diag.first + "|" + diag.second + "|" + 0 + "|2|" + System.currentTimeMillis());
						}
					}
				}
			}.execute();

		} else {
			/* klient bez kontroli AML */
			saveKp(kp);
		}
	}

	private void saveKp(final Kp kp) {
		// Uses its own helper instance for the write and releases it afterwards, separate from
		// dbh, which the list loader replaces on each reload.
		DokDatabaseHelper dokDbh = new DokDatabaseHelper(getActivity(), true, false);
		dokDbh.saveKp(kp, false);
		Toast.makeText(getActivity(), "Zapisano KP-: " + kp.getNumer(), Toast.LENGTH_SHORT).show();
		dokDbh.release();

		// Refreshes the current cursor at once, then starts a full reload that replaces it.
		cursor.requery();
		fillList(filtrDataOd, filtrDataDo);
	}

	@Override
	public void onDestroy() {
		if (kpFillListTask != null) {
			// Cancelling with interrupt lets doInBackground return null early at its isCancelled
			// check and routes the end of the task to onCancelled, which closes the progress
			// dialog.
			kpFillListTask.cancel(true);
			kpFillListTask = null;
		}
		super.onDestroy();
	}

	private void fillList(final int dataOd, final int dataDo) {
		// Shows the field values, which every caller passes as the same range.
		textViewOkres.setText("Zakres dat:\n" + FormatUtil.intToDateString(filtrDataOd) + " - " + FormatUtil.intToDateString(filtrDataDo));
		kpFillListTask = new KpFillListTask();
		kpFillListTask.execute(dataOd, dataDo);
	}

	@Override
	public void onZakresDatDialogClosed(int dataOd, int dataDo) {
		// The new range is stored before reloading so onSaveInstanceState and later reloads use
		// it.
		this.filtrDataOd = dataOd;
		this.filtrDataDo = dataDo;
		fillList(filtrDataOd, filtrDataDo);
	}

	private class KpFillListTask extends AsyncTask<Integer, Integer, Cursor> {
		private ProgressDialog pd;
		private long localProcessingTime;

		@Override
		protected void onPreExecute() {
			if (processingTime > LONG_PROCESSING_TIME) {
				try {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("Pobieranie listy...");
					pd.setIndeterminate(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Integer... params) {
			int dataOd = params[0];
			int dataDo = params[1];
			long start2 = System.currentTimeMillis();
			// Replaces the fragment's shared helper on every reload; the item-click task and
			// anulujKp read whichever instance is current.
			dbh = new DokDatabaseHelper(getActivity(), true, false);
			if (isCancelled())
				return null;
			// The _id column is rok*1000000+numer, e.g. numer 15 becomes rok followed by 000015,
			// unique per table while numer stays below one million. UNION ALL keeps both document
			// types, newest czas first.
			Cursor cursor = dbh.getDB().rawQuery("select " +
							"rok*1000000+numer as _id, label_kli, " +
							"numer, rok, data, wartosc, 'KP' as dok, czas from kp where data >= ? and data <= ? and id_kli like ? " +
							"union all " +
							"select rok*1000000+numer as _id, label_kli, " +
							"numer, rok, data, wartosc, 'KW' as dok, czas from kw where data >= ? and data <= ? and id_kli like ? " +
							"order by czas desc",
					new String[]{Integer.toString(dataOd), Integer.toString(dataDo), idKliFilter,
							Integer.toString(dataOd), Integer.toString(dataDo), idKliFilter});
			Log.d("sql-time", "Czas zam: " + (System.currentTimeMillis() - start2));
			localProcessingTime = System.currentTimeMillis() - start2;
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			double suma = 0.0;
			// KP amounts are added and KW amounts subtracted, e.g. KP 100.00 and 50.50 with KW
			// 30.00 give 120.50, rounded to two decimals.
			while (cursor.moveToNext()) {
				if (cursor.getString(6).equals("KP")) {
					suma += cursor.getDouble(5);
				} else {
					suma -= cursor.getDouble(5);
				}
			}
			suma = NumberUtil.round(suma, 2);

			textWartosc.setText(FormatUtil.doubleToCash(suma) + " zł");
			// The loop leaves the cursor past the last row, so it is moved back to the start
			// before being handed to the adapter.
			cursor.moveToFirst();

			try {
				// The dialog is dismissed whenever this task showed one in onPreExecute, since
				// another task may have changed processingTime in the meantime.
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stores this run's duration so the next load can decide whether to show a progress
			// dialog.
			processingTime = localProcessingTime;

			// The previous cursor is released from activity management and closed before the new
			// one takes its place.
			if (ListaKpFragment.this.cursor != null) {
				if (getActivity() != null)
					ListaKpFragment.this.getActivity().stopManagingCursor(ListaKpFragment.this.cursor);
				ListaKpFragment.this.cursor.close();
			}
			ListaKpFragment.this.cursor = cursor;

			// jeśli fragment nie ma już aktywności, nie wykonuj kolejnych akcji
			if (getActivity() == null)
				return;

			// The activity takes over the new cursor's lifecycle, and the adapter is created once
			// and only has its cursor swapped on later loads.
			ListaKpFragment.this.getActivity().startManagingCursor(ListaKpFragment.this.cursor);

			if (adapter == null) {
				adapter = new ListaKpCursorAdapter(ListaKpFragment.this.getActivity(), ListaKpFragment.this.cursor);
				setListAdapter(adapter);
			} else {
				adapter.changeCursor(ListaKpFragment.this.cursor);
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(cursor);
		}

		@Override
		protected void onCancelled() {
			// Without this, a cancelled load would leave its progress dialog on screen, because
			// onPostExecute does not run after a cancel.
			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onCancelled();
		}
	}
}
