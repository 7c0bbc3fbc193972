/*
 * Shows the TrasaCzynnosc entries of one trasa_punkt row as a list. A tap runs a step chosen by
 * the entry's type: a confirmation dialog, a GPS fix, a form dialog, another activity, or a
 * survey. Each step ends by saving a TrasaRealizacja record built by getTR and reloading the list.
 * onCreateView reads idPunkt and magazyn, opens the database and looks up the idKli and idMio that
 * every record and intent carries, and fillList loads the list in CzynnosciFillListTask. The
 * tapped entry is kept in currentCzynnosc so that results arriving later in onActivityResult or
 * the survey callback are saved against it; across recreation only its id is kept and
 * getCurrentCzynnosc reloads it.
 */
package pl.veltanex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Date;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.WizytyCzynnosciListArrayAdapter;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.TrasaCzynnosc;
import pl.veltanex.mobile.db.entities.TrasaRealizacja;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.TrasaHelper;
import pl.veltanex.mobile.survey.SurveyOrchestration;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.location.MyLocation;

public class WizytyCzynnosciFragment extends ListFragment {
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
	 * what goes into the saved record.
	 */
	protected static final int GET_GPS_POS_REQUEST_CODE = 4824;
	protected static final int ZAM_REQUEST_CODE = 3969;
	protected static final int DOK_REQUEST_CODE = 3970; 
	private static final int REQUEST_NAL = 5487; 
	/**
	 * Threshold in milliseconds: a list load that took longer than this makes the next load show a
	 * progress dialog.
	 */
	private static final int LONG_PROCESSING_TIME = 200;
	/**
	 * Duration of the last completed list load; it starts one above the threshold so the first
	 * load shows the dialog.
	 */
	private long processingTime = LONG_PROCESSING_TIME+1;
	/**
	 * Entry whose step is in progress, set on each tap before the type switch; results arriving
	 * later are saved against it.
	 */
	private TrasaCzynnosc currentCzynnosc;
	/**
	 * Id of currentCzynnosc restored from the state bundle, -1 when none was saved;
	 * getCurrentCzynnosc uses it to reload the entry after recreation.
	 */
	private long savedCzynnoscId = -1;
	/**
	 * Row of trasa_punkt whose entries are listed; idKli and idMio are read from that row and
	 * copied into every record and intent.
	 */
	private long idPunkt;
	private long idMio;
	private long idKli;
	/**
	 * Created in onCreateView, before the point lookup and the first fillList, which both use it.
	 */
	private DokDatabaseHelper dbh;

	private WizytyCzynnosciListArrayAdapter adapter;
	/**
	 * Most recently started load; earlier loads are no longer referenced once fillList replaces
	 * this.
	 */
	private CzynnosciFillListTask czynnosciFillListTask;
	private String magazyn;
	protected String[] fileId = new String[3];
	private EditText[] et = new EditText[3];
    /**
     * Created in onCreate; its state goes into the bundle in onSaveInstanceState and comes back in
     * onCreate.
     */
    private SurveyOrchestration surveyOrchestration;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the survey state and the id of the current entry are saved; the entry itself is
        // reloaded lazily by getCurrentCzynnosc.
        outState.putSerializable("surveyOrchestration", surveyOrchestration.getData());
        // Skipped when no step has been started, so after restore savedCzynnoscId falls back to
        // the -1 default.
        if(currentCzynnosc != null) {
            outState.putLong("currentCzynnoscId", currentCzynnosc.getId());
        }
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

        surveyOrchestration = new SurveyOrchestration(this, new SurveyOrchestration.SurveyResultCallback() {
            @Override
            public void surveyResult(int result) {
                // Called first because after recreation currentCzynnosc is null until it is
                // reloaded from savedCzynnoscId; the branches below read the field directly.
                getCurrentCzynnosc();
                // Both RESULT_ALREADY_FILLED and RESULT_OK save a record. Its A1 holds "AF" or
                // "OK" in place of the timestamp set by getTR. Its N1 copies the entry's N1, which
                // case 6 also passed on as the survey id.
                if(result == SurveyOrchestration.SurveyResultCallback.RESULT_ALREADY_FILLED) {
                    TrasaRealizacja tr = getTR(currentCzynnosc);
                    tr.setA1("AF");
                    tr.setN1(currentCzynnosc.getN1());
                    dbh.saveTrasaRealizacja(tr);
                    fillList();
                }
                if(result == SurveyOrchestration.SurveyResultCallback.RESULT_OK) {
                    TrasaRealizacja tr = getTR(currentCzynnosc);
                    tr.setA1("OK");
                    tr.setN1(currentCzynnosc.getN1());
                    dbh.saveTrasaRealizacja(tr);
                    fillList();
                    Toast.makeText(getActivity(), "Zapisano wynik ankiety", Toast.LENGTH_SHORT).show();
                }
                // Error and cancel only show a toast and save nothing, so the entry can be tapped
                // again.
                if(result == SurveyOrchestration.SurveyResultCallback.RESULT_ERROR) {
                    Toast.makeText(getActivity(), "Wystąpił błąd podczas wypełniania ankiety", Toast.LENGTH_SHORT).show();
                }
                if(result == SurveyOrchestration.SurveyResultCallback.RESULT_CANCEL) {
                    Toast.makeText(getActivity(), "Anulowano ankietę", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Restores the survey state and the saved entry id; the -1 default keeps
        // getCurrentCzynnosc from searching when no id was stored.
        if(savedInstanceState != null) {
            surveyOrchestration.setData((SurveyOrchestration.Data) savedInstanceState.getSerializable("surveyOrchestration"));
            savedCzynnoscId = savedInstanceState.getLong("currentCzynnoscId", -1);
        }
        super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wizyty_czynnosc, null);

		Bundle b = getArguments();

		// Without arguments idPunkt keeps its field default of 0 and magazyn stays null; with
		// arguments but no id_punkt key idPunkt becomes -1.
		if(b != null) {
			idPunkt = b.getLong("id_punkt", -1);
			magazyn = b.getString("magazyn");
		}
		
		dbh = new DokDatabaseHelper(getActivity(), true,false);
		
		// If no row matches, idKli and idMio keep their current values (0 on first creation), and
		// later idMio > 0 checks treat 0 as no object.
		Cursor cur = dbh.getDB().query("trasa_punkt", new String[] { "id_kli", "id_mio" },"_id=?", 
				new String[] { Long.toString(idPunkt) }, null, null, null);
		if(cur.moveToNext()) {
			idKli = cur.getLong(0);
			idMio = cur.getLong(1);
		}
		
		cur.close();
		
		// The list appears only when the background load finishes; until then the adapter is null.
		fillList();
		return v;
	}

	@Override
	public void onListItemClick(ListView lv, View item, final int position,
			final long id) {
		if(id != -1) {
			// The entry is taken by position from the adapter set by the last finished
			// CzynnosciFillListTask.
			final TrasaCzynnosc czynnosc = adapter.getItem(position);
			// The checks run in this order, so an entry that is both realized and inactive reports
			// as already realized.
			if(czynnosc.isAktywna() && !czynnosc.isZrealizowana()) {
				wykonajCzynnosc(czynnosc);
			} else if(czynnosc.isZrealizowana()) {
				Toast.makeText(getActivity(), "Już zrealizowano tę czynność.", Toast.LENGTH_SHORT).show();
			} else if(!czynnosc.isAktywna()) {
				Toast.makeText(getActivity(), "Czynność nieaktywna.\nZrealizuj wcześniejsze obowiązkowe kroki wizyty.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Sets currentCzynnosc before dispatching on the entry's integer type. Types 0, 2, 7, 9 and 99
	 * save only after the user confirms a dialog. Types 3 to 5 hand off to an activity and save in
	 * onActivityResult, and type 6 saves through the survey callback. A type with no case, such as
	 * 8, does nothing beyond becoming currentCzynnosc.
	 */
	private void wykonajCzynnosc(final TrasaCzynnosc czynnosc) {
		/*Czynnosc do wykonania*/
		currentCzynnosc = czynnosc;
		switch((int)czynnosc.getTyp()) {
		// On confirmation saves the plain getTR record: A1 is the timestamp, and A2 and A3 are
		// single spaces.
		case 0: //Rozpocznij wizyte
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Rozpoczęcie wizyty");
			builder.setMessage("Czy chcesz rozpocząć wizytę ?");
			builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							TrasaRealizacja tr = getTR(czynnosc);
							dbh.saveTrasaRealizacja(tr);
							fillList();
						}
			});
			builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
			break;
		case 1: //Rozpocznij wizyte z pozycja GPS lub telefonicznie
			builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Rozpoczęcie wizyty");
			builder.setMessage("Czy chcesz rozpocząć wizytę ?");
			builder.setPositiveButton("Wizyta",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Shows a cancelable spinner and starts a location request,
									// then polls in the background every 100 ms until the callback
									// sets ready or the task is cancelled; there is no timeout.
									final AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
										ProgressDialog progressDialog;
										// Written by the location callback and the cancel
										// listener, read by the polling loop in doInBackground.
										private boolean ready = false;
										private Location location;
										@Override
										protected void onPreExecute() {
											progressDialog = new ProgressDialog(getActivity());
											progressDialog.setCancelable(true);
											progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface arg0) {
													ready = false;
													location = null;
													// Cancelling the dialog cancels the task, so
													// onCancelled runs instead of onPostExecute and
													// nothing is saved.
													cancel(true);
												}
											});
											progressDialog.setMessage("Ustalam pozycję GPS...");
											progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											progressDialog.setProgress(1);
											progressDialog.show();
											MyLocation loc = new MyLocation();
											loc.setNetworkEnabled(false);
											loc.getLocation(getActivity(), new MyLocation.LocationResult() {
												@Override
												public void updateLocation(Location argLocation, boolean success) {
													// A failed update is ignored, so the loop keeps
													// waiting for a later success or a cancel.
													if(success) {
														location = argLocation;
														ready = true;
													}
												}
											});
										}
										@Override
										protected Void doInBackground(Void... params) {
											while(!ready) {
												try {
													// cancel(true) may interrupt the sleep; the
													// swallowed InterruptedException returns to this
													// check, which then ends the loop.
													if(this.isCancelled()) {
														ready = false;
														location = null;
														break;
													}
													Thread.sleep(100);
												} catch (InterruptedException e) {
												}
											}
											return null;
										}
										@Override
										protected void onCancelled() {
											if(progressDialog != null) {
												progressDialog.dismiss();
											}
											Toast.makeText(getActivity(), "Anulowano ustalanie pozycji GPS.", Toast.LENGTH_LONG).show();
										}
										@Override
										protected void onPostExecute(Void result) {
											if(progressDialog != null) {
												progressDialog.dismiss();
											}
											// N1 = 0 marks the GPS start, and A3 stores
											// latitude;longitude;accuracy;provider, e.g.
											// "52.1;21.0;8.0;gps".
											if(location != null) {
												TrasaRealizacja tr = getTR(czynnosc);
												tr.setN1(0);
												tr.setA3(location.getLatitude()+";"+location.getLongitude()+";"+location.getAccuracy()+";"+location.getProvider());
												dbh.saveTrasaRealizacja(tr);
												fillList(); 
											} else {
												Toast.makeText(getActivity(), "Błąd: Nie ustalono pozycji GPS.", Toast.LENGTH_LONG).show();
											}
										}
										
									};
									task.execute();
								
								}
								});
			builder.setNeutralButton("Telefon",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Phone start takes no location: N1 = 1 and A3 is a single
									// space.
									TrasaRealizacja tr = getTR(czynnosc);
									tr.setN1(1);
									tr.setA3(" ");
									dbh.saveTrasaRealizacja(tr);
									fillList();
								}
							});
			builder.setNegativeButton("Anuluj",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
			builder.show();
			break;
		case 2: //Komunikat
			builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Komunikat");
			builder.setMessage("Czy potwierdzasz zapoznanie się z komunikatem ?");
			// On confirmation saves the plain getTR record, as in case 0.
			builder.setPositiveButton("Tak",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									TrasaRealizacja tr = getTR(czynnosc);
									dbh.saveTrasaRealizacja(tr);
									fillList();
								}
							});
			builder.setNegativeButton("Nie",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
			builder.show();
			break;
		case 3: //Naleznosci klienta
			// Nothing is saved here; onActivityResult saves the record for REQUEST_NAL whatever
			// result code comes back.
			Intent intent = new Intent();
			intent.setClass(getActivity(), KlientInfoActivity.class);
			intent.putExtra("id_kli", idKli);
			intent.putExtra("tab", "nal");
			startActivityForResult(intent, REQUEST_NAL);
			break;
		case 4: //Zamawianie
			// Saved only if the activity returns ZamowienieActivity.RESULT_ZAPISANO; then A2
			// becomes "ZAM" and A3 the returned zam_id.
			intent = new Intent();
			intent.setClass(getActivity(), ZamowienieActivity.class);
			intent.putExtra("magazyn", magazyn);
			intent.putExtra("id_kli", idKli);
			intent.putExtra("id_mio", idMio);
			startActivityForResult(intent, ZAM_REQUEST_CODE);
			break;
		case 5: //Lokalizacja
			// Saved only when GpsLokalizacjaActivity returns RESULT_FOUND_LOCATION.
			intent = new Intent();
			intent.putExtra("id_kli", idKli);
			intent.putExtra("id_mio", idMio);
			intent.setClass(getActivity(), GpsLokalizacjaActivity.class);
			startActivityForResult(intent, GET_GPS_POS_REQUEST_CODE);
			break;
		case 6: //Ankieta orchestration
            // The entry's N1 is used as the survey id. A positive idMio selects fillSurveyMio,
            // otherwise fillSurveyKli runs. The outcome arrives through the callback set up in
            // onCreate.
            surveyOrchestration.setKli(idKli);
            surveyOrchestration.setSurvey((long) czynnosc.getN1());
            if(idMio > 0) {
                surveyOrchestration.fillSurveyMio(idMio);
            } else {
                surveyOrchestration.fillSurveyKli();
            }
			break;
		case 7: //Licznik
			builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Stan licznika");
			LayoutInflater inflater = getLayoutInflater(null);
			View form = inflater.inflate(R.layout.trasa_czynnosc_licznik,
					null);
			final EditText etRej = (EditText) form
					.findViewById(R.id.trasa_czynnosc_licznik_id_editTextRej);
			final EditText etStan = (EditText) form
					.findViewById(R.id.trasa_czynnosc_licznik_id_editTextStan);
			// Prefills the first field with A1 of the newest trasa_realizacja row whose
			// id_czynnosc is 7, ordered by czas with no client or point filter.
			Cursor cur = dbh.getDB().query("trasa_realizacja",new String[] { "a1" }, 
					"id_czynnosc=7", null, null,null, "czas desc");
			if(cur.moveToNext()) {
				etRej.setText(cur.getString(0));
			}
			cur.close();
			builder.setView(form);
			builder.setPositiveButton("Zatwierdź",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									TrasaRealizacja tr = getTR(czynnosc);
									// A blank first field saves A1 as a single space, and a blank
									// second field leaves N1 unset. The second field is trimmed
									// before parsing, e.g. " 1234.5 " saves 1234.5, while
									// non-numeric text makes parseDouble throw
									// NumberFormatException.
									if (etRej.getText() != null
											&& etRej.getText().toString()
													.trim().length() > 0) {
										tr.setA1(etRej.getText()
												.toString());
									} else {
										tr.setA1(" ");
									}
									if (etStan.getText() != null
											&& etStan.getText()
													.toString().trim()
													.length() > 0) {
										tr.setN1(Double.parseDouble(etStan
												.getText().toString().trim()));
									}
									dbh.saveTrasaRealizacja(tr);
									fillList();
								}
							});
			builder.setNegativeButton("Zrezygnuj",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			AlertDialog d = builder.create();
			// The window exists once create() has run, so the keyboard can be forced visible
			// before show().
			d.getWindow().setSoftInputMode(
					android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			d.show();

			break;
		case 9: //Notatka
			builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Notatka");
			inflater = getLayoutInflater(null);
			form = inflater.inflate(R.layout.trasa_czynnosc_notatka,
					null);
			final EditText et = (EditText) form
					.findViewById(R.id.trasa_czynnosc_notatka_id_editText);
			builder.setView(form);
			builder.setPositiveButton("Zatwierdź",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									TrasaRealizacja tr = getTR(czynnosc);
									if (et.getText() != null
											&& et.getText().toString().trim()
													.length() > 0) {
										// A blank note is saved with the fixed text below in A1
										// instead of the timestamp.
										tr.setA1(et.getText().toString());
									} else {
										tr.setA1("Brak treści notatki");
									}
									dbh.saveTrasaRealizacja(tr);
									fillList();
								}
							});
			builder.setNegativeButton("Zrezygnuj",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			d = builder.create();
			d.getWindow().setSoftInputMode(
					android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			d.show();

			break;
		case 99: //Zakoncz wizyte
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Zakończenie wizyty");
			builder.setMessage("Czy chcesz zakończyć wizytę ?");
			// On confirmation saves the plain getTR record, as in case 0.
			builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							TrasaRealizacja tr = getTR(czynnosc);
							dbh.saveTrasaRealizacja(tr);
							fillList();
						}
			});
			builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A location is recorded only when GpsLokalizacjaActivity returns RESULT_FOUND_LOCATION. The
		// location extra is optional; without it A3 keeps the default " ".
		if(requestCode == GET_GPS_POS_REQUEST_CODE && resultCode == GpsLokalizacjaActivity.RESULT_FOUND_LOCATION){
			TrasaRealizacja tr = getTR(getCurrentCzynnosc());
			if(data != null && data.getStringExtra("location") != null) {
				tr.setA3(data.getStringExtra("location"));
			}
			dbh.saveTrasaRealizacja(tr);
			fillList();
		} else if(requestCode == REQUEST_NAL) {
			TrasaRealizacja tr = getTR(getCurrentCzynnosc());
			dbh.saveTrasaRealizacja(tr);
			fillList(); 
		}
		else if((requestCode == ZAM_REQUEST_CODE || requestCode == DOK_REQUEST_CODE) && resultCode == ZamowienieActivity.RESULT_ZAPISANO)
		{
			TrasaRealizacja tr = getTR(getCurrentCzynnosc());
			if(requestCode == ZAM_REQUEST_CODE)
			{
				tr.setA2("ZAM");
				// A3 holds the returned id as text, "0" when the extra is absent.
				tr.setA3(""+data.getLongExtra("zam_id",0));
			}
			else if(requestCode == DOK_REQUEST_CODE)
			{
				tr.setA2("DOK");
				tr.setA3(""+data.getLongExtra("docId",0));
			}
			dbh.saveTrasaRealizacja(tr);
			fillList(); 
		}
		else if(requestCode == DOK_REQUEST_CODE && resultCode == DokumentActivity.RESULT_ZAPISANO)
		{
			if(data != null)
			{
				long dokId = data.getLongExtra("docId",0);
				// Only a positive document id leads to the print prompt; this branch saves nothing
				// to trasa_realizacja.
				if(dokId > 0) ListaDokumentowFragment.proponujWydrukDok(getActivity(), dokId);
				
			}			
		}
        else {
            surveyOrchestration.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	/**
	 * Returns the in-memory entry, or after recreation reloads the list for idPunkt and keeps the
	 * entry whose id equals savedCzynnoscId. It returns null when no id was saved or the id is no
	 * longer listed. The reload runs at most once, since a match makes the field non-null.
	 */
	private TrasaCzynnosc getCurrentCzynnosc() {
		if(currentCzynnosc == null && savedCzynnoscId != -1) {
			for(TrasaCzynnosc c : TrasaHelper.getListaCzynnosci(dbh.getDB(), idPunkt)) {
				if(c.getId() == savedCzynnoscId) {
					currentCzynnosc = c;
					break;
				}
			}
		}
		return currentCzynnosc;
	}

	/**
	 * Builds an unsaved record with the defaults every caller starts from. A1 is the current
	 * date-time from FormatUtil, A2 and A3 are single spaces, czas is now in milliseconds, and
	 * wyslano is 0. It also carries the entry id, idKli and idMio. Callers overwrite fields before
	 * saving.
	 */
	protected TrasaRealizacja getTR(TrasaCzynnosc czynnosc) {
		TrasaRealizacja tr = new TrasaRealizacja();
		tr.setA1(FormatUtil.dateToDTTime(new Date()));
		tr.setA2(" ");
		tr.setA3(" ");
		tr.setCzas(System.currentTimeMillis());
		tr.setWyslano(0);
		tr.setIdCzynnosc(czynnosc.getId());
		tr.setIdKli(idKli);
		tr.setIdMio(idMio);
		return tr;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.czynnosci, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens a calendar edit screen with start and end at now and a title of the form "JFM:
		// <client surname> - <object surname>". The object part appears only when idMio > 0. The
		// method then returns super's result.
		if(item.getItemId() == R.id.set_reminder) {
			Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
			Kliento kliento = null;
			if(idMio > 0) {
				kliento = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
			}
			Intent intent = new Intent(Intent.ACTION_EDIT)
			.setType("vnd.android.cursor.item/event")
			.putExtra("beginTime", System.currentTimeMillis())
			.putExtra("endTime", System.currentTimeMillis())
			.putExtra("title", "JFM: "+klient.getNazwisko() + (kliento!=null?(" - "+kliento.getNazwisko()):""))
			.putExtra("description", "Wykonać telefon")
			.putExtra("hasAlarm", true)
			.putExtra("allDay", false);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onDestroy() {
        // Cancelling the last load keeps its onPostExecute from replacing the adapter after
        // destruction.
        if(czynnosciFillListTask != null) {
            czynnosciFillListTask.cancel(true);
            czynnosciFillListTask = null;
        }
        super.onDestroy();
    }

    /**
     * Each call starts a new task and overwrites the reference; earlier tasks keep running, and
     * each one's onPostExecute replaces the adapter, so the last to finish wins.
     */
    private void fillList() {
		czynnosciFillListTask = new CzynnosciFillListTask(); 
		czynnosciFillListTask.execute();
	} 
	
	/**
	 * Asynchronicznie pobiera listę czynności do wykonania w danej wizycie (idPunkt).
	 */
	private class CzynnosciFillListTask extends AsyncTask<Integer, Integer, ArrayList<TrasaCzynnosc>> {

		ProgressDialog progressDialog; //dialog wyświetlany podczas pobierania danych
		/**
		 * Measured in doInBackground and copied into processingTime in onPostExecute, where it
		 * decides whether the next load shows a dialog.
		 */
		private long currentProcessingTime;
		@Override
		protected void onPreExecute() {
			if(processingTime > LONG_PROCESSING_TIME) { //jeśli czas pobierania danych jest dłuższy niż LONG_PROCESSING_TIME
				//wyświetl dialog z informacją o wczytywaniu
				try {
					// Failures building or showing the dialog are only printed; the load continues
					// without it and progressDialog stays null.
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Pobieranie czynności");
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TrasaCzynnosc> doInBackground(Integer... params) {
			long t = System.currentTimeMillis(); //pomiar czasu
			if(isCancelled()) { //jeśli zastanie wysłany sygnał przerwania,
				return null; //zakończ zwracając null
			}
			ArrayList<TrasaCzynnosc> list = TrasaHelper.getListaCzynnosci(dbh.getDB(), idPunkt); //pobierz listę czynności
			// The list is passed to TrasaHelper.przygotujListe on the same connection before being
			// returned; both calls count toward the measured time.
			TrasaHelper.przygotujListe(dbh.getDB(), list);
			Log.d("sql-time","Czas czynn: "+(System.currentTimeMillis()-t));
			currentProcessingTime = System.currentTimeMillis()-t;
			return list; //zwróc listę czynności do wykonania
		}

		@Override
		protected void onPostExecute(ArrayList<TrasaCzynnosc> result) {
			//po zakończeniu zabawy z bazą danych
			try { //schowaj dialog
				// The dialog is dismissed whenever this task showed one in onPreExecute, since
				// another task may have changed processingTime in the meantime.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			// For example, a 350 ms load sets processingTime to 350 so the next fillList shows the
			// dialog, while a 120 ms load suppresses it next time.
			processingTime = currentProcessingTime;
			// Rebuilt on every load; onListItemClick reads entries from this adapter by position.
			adapter = new WizytyCzynnosciListArrayAdapter(
					getActivity(), result);
			WizytyCzynnosciFragment.this.setListAdapter(adapter); //wyświetl listę
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			try { //schowaj dialog
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			super.onCancelled();
		}

	};
}
