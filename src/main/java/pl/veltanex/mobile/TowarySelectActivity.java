/*
 * Lets the user pick goods from a filtered list and build up document positions. A tap runs a
 * chain of eligibility checks and then opens an add or edit dialog. When that dialog closes, the
 * callback merges the result into pzList, adjusts the running netto and brutto totals, and
 * publishes the list as the activity result. State is split between pzList, the positions chosen
 * in this session, and pozycje, the positions handed in through IntentParams; both are searched
 * for duplicates, and both feed the deposit sum and the combined list given to dialogs. Totals,
 * pzList and hints survive recreation through the saved-instance bundle.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.veltanex.mobile.abstractActivities.TowaryListActivity;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.TowarListCursorAdapter;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.ListingSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.MarzaSelectHelper;
import pl.veltanex.mobile.db.helpers.PrPromoHelper;
import pl.veltanex.mobile.db.helpers.StanSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.gui.AddDokPozycjaDialog;
import pl.veltanex.mobile.gui.AddPozycjaDialog;
import pl.veltanex.mobile.gui.AddPozycjaDialogCloseCallback;
import pl.veltanex.mobile.gui.CenaUpust;
import pl.veltanex.mobile.gui.IAddDialog;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.KontrolaMarzyTool;
import pl.veltanex.mobile.tools.MenuHelper;
import pl.veltanex.mobile.tools.PCSHelper;
import pl.veltanex.mobile.tools.PreferencesHelper;

/**
 * Covers the casts from getSerializable to typed ArrayLists in onRestoreInstanceState and
 * onCreate.
 */
@SuppressWarnings("unchecked")
public class TowarySelectActivity extends TowaryListActivity implements AddPozycjaDialogCloseCallback
{
	
	/**
	 * One toast is reused by showToast, so a new message cancels the previous one instead of
	 * queueing behind it; it is also cancelled in onPause.
	 */
	private Toast toast = null;
	
	private String		tgp;
	private double		negocjator;
	/**
	 * Running totals of the document: netto sums position values and brutto sums value plus VAT.
	 * They are seeded from IntentParams and adjusted on each dialog close.
	 */
	private double		wNetto;
	private double		wBrutto;
	/**
	 * Positions passed in by the caller, expected to be non-null because onCreate,
	 * getWszystkiePozycje and the close callback iterate it without a check. Edits and free-item
	 * replacement remove entries from it directly.
	 */
	private ArrayList<GenericPozycja>	pozycje;
	/**
	 * Used only in the van branch of onItemClick to sum the quantity and value already recorded
	 * for the same good; may be null.
	 */
	private ArrayList<GenericPozycja>	pozycjeVan;
	/**
	 * Positions chosen during this screen session; setSelectionResult returns this list under the
	 * extra "pozycja".
	 */
	private ArrayList<GenericPozycja> pzList = new ArrayList<GenericPozycja>();
	/**
	 * Read from the intent extra "dostepny_limit" with a default of 0.0, and passed only to
	 * AddDokPozycjaDialog.
	 */
	private double		dostepnyLimit;
	/**
	 * Optional restriction from the intent; when non-null, onItemClick rejects goods that
	 * TowarSelectHelper.isTowarDozwoloneGrupy refuses.
	 */
	private String		dozwoloneGrupy;
	/**
	 * Taken from IntentParams on first start, or from the saved bundle after recreation; matched
	 * against each accepted position in onPozycjaDialogClosed.
	 */
	private ArrayList<PodpowiedzCS>	podpowiedziCS;
	
	private MenuItem menuDostepne;
	private MenuItem menuWszystkie;
	/**
	 * Persisted as the preference "stan_filtr", so the choice carries over to later launches.
	 */
	private int checkedItem = 1; // 1 = wszystkie, 0 = dostępne
	private TextView				tvNetto;
	private TextView				tvBrutto;
	/**
	 * Deposit total recomputed by podliczKaucje. It is added to both displayed totals but never
	 * stored in wNetto or wBrutto.
	 */
	private double wKaucja = 0;
	/**
	 * Overwritten in onCreate by the preference "zamknij_po_dodaniu", whose default is false; this
	 * field default of true applies only if reading the preference throws. True finishes the
	 * screen after one accepted position.
	 */
	private boolean closeParentAfterAccept = true;
	/**
	 * Ids of the goods in pozycje when the screen opened. The set is built only when highlighting
	 * of added positions is enabled and is not updated afterwards.
	 */
	private HashSet<Long>			pozycjeSet;
	/**
	 * Client id read from Params.VAN_ID_KLI_ZMM, or -1 when absent. A document for this client
	 * skips the van checks in onItemClick.
	 */
	private long					vanIdKli;
	private boolean czyMMka;
	private boolean czyParagon;
	
	/**
	 * Handed to the list adapter after every load. It stays null unless highlighting is enabled;
	 * in that case a good counts as selected if it is in pozycjeSet or anywhere in pzList.
	 */
	private TowarListCursorAdapter.ISelectedPoz			iselectedpoz;
	
	/**
	 * Saves the session list, hints and totals. pozycje and the other IntentParams values need no
	 * saving, because onCreate reads them from the intent again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("pzList", pzList);
		outState.putSerializable("podpowiedziCS", podpowiedziCS);
		outState.putDouble("wNetto", wNetto);
		outState.putDouble("wBrutto", wBrutto);
		outState.putDouble("dostepny_limit", dostepnyLimit);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs after onCreate, so these values overwrite the intent-based totals and limit.
	 * setNettoBruttoInTv does nothing when the header is hidden.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		pzList = (ArrayList<GenericPozycja>)savedInstanceState.getSerializable("pzList");
		wNetto = savedInstanceState.getDouble("wNetto", 0.0);
		wBrutto = savedInstanceState.getDouble("wBrutto", 0.0);
		dostepnyLimit = savedInstanceState.getDouble("dostepny_limit", 0.0);
		setNettoBruttoInTv();
		// The result is re-published only when something was selected, which keeps the caller's
		// result in step with the restored pzList.
		if (pzList != null && pzList.size() > 0)
		{
			setSelectionResult();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Taken from IntentParams; onCreate throws when it is -1.
	 */
	private int dataRealizacji;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A missing or non-numeric preference leaves checkedItem at its default of 1, meaning all
		// goods.
		try
		{
			String stan_filtr = PreferencesHelper.getPreference(this, "stan_filtr", null);
			if (stan_filtr != null)
			{
				checkedItem = Integer.parseInt(stan_filtr);
			}
		}
		catch (Exception e)
		{
		}
		
		try
		{
			closeParentAfterAccept = PreferencesHelper.getPreference(this, "zamknij_po_dodaniu", false);
		}
		catch (Exception e)
		{
		}
		
		// The screen has no document state without IntentParams, so a missing extra fails at once
		// with a RuntimeException.
		IntentParams params = (IntentParams)getIntent().getSerializableExtra("IntentParams");
		if (params == null)
		{
			throw new RuntimeException();
		}
		
		czyMMka = params.isCzyMMka();
		czyParagon = params.isCzyParagon();
		tgp = params.getTgp();
		dataRealizacji = params.getDataRealizacji();
		negocjator = params.getNegocjator();
		// On recreation the hints come from the bundle, so the saved copy takes precedence over
		// the intent's original list.
		if (savedInstanceState == null)
		{
			podpowiedziCS = params.getPodpowiedziCS();
		}
		else
		{
			podpowiedziCS = (ArrayList<PodpowiedzCS>)savedInstanceState.getSerializable("podpowiedziCS");
		}
		
		if (dataRealizacji == -1)
		{
			throw new RuntimeException();
		}

		// Totals from the intent are only the starting values; onRestoreInstanceState replaces
		// them after recreation.
		pozycje = params.getPozycje();
		pozycjeVan = params.getPozycjeVan();
		wNetto = params.getwNetto();
		wBrutto = params.getwBrutto();
		dostepnyLimit = getIntent().getDoubleExtra("dostepny_limit", 0.0);
		dozwoloneGrupy = getIntent().getStringExtra("dozwolone_grupy");
		
		// All fields above are set before super.onCreate. idListing, dbh and magazyn are used only
		// after this call, as is the header container looked up below.
		super.onCreate(savedInstanceState);
		
		final LinearLayout layout = (LinearLayout) findViewById(R.id.towary_id_underFilter);
		
		// The header is shown by default; turning the preference off hides the container and
		// leaves tvNetto and tvBrutto null.
		if(PreferencesHelper.getPreference(this, "pokaz_listing_wartosc", true)) {
			
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.towar_header, null,false);
			
			TextView listingName = (TextView) rowView.findViewById(R.id.towar_header_id_listing);
			
			tvNetto = (TextView) rowView.findViewById(R.id.towar_header_id_netto);
			tvBrutto = (TextView) rowView.findViewById(R.id.towar_header_id_brutto);
			// Negative listing ids are special lists with fixed labels, and any id below -100
			// means a promotion list. Every other id, including -6 to -100, is looked up by name
			// in the database.
			if (idListing == -1) {
				listingName.setText("Lista: Wszystkie towary");
			}
			else if (idListing == -2) {
				listingName.setText("Lista: Impulsy");
			}
			else if (idListing == -5) {
				listingName.setText("Lista: Kartoteki KTW");
			}
			else if (idListing == -4) {
				listingName.setText("Lista: Kupione wcześniej przez klienta");
			}
			else if (idListing == -3) {
				listingName.setText("Polecane towary");
			}
			else if (idListing < -100) {
				listingName.setText("Towary z wybranej promocji");
			}
			else {
				listingName.setText("Lista: "+ListingSelectHelper.getListing(dbh.getDB(), idListing).getNazwa());
			}
			
			setNettoBruttoInTv();
			
			layout.addView(rowView);
			// A long press hides the whole header container for the rest of this screen's life.
			layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					v.setVisibility(View.GONE);
					return false;
				}
			});
		
		}
		else {
			// With the header off, tvNetto and tvBrutto stay null, and every total refresh checks
			// for that.
			layout.setVisibility(View.GONE);
		}
		
		// Van handling applies only when the role equals 1 and the document's warehouse is a van.
		// The result selects the dialog type and enables the extra checks in onItemClick.
		boolean czyRolaDyst = pl.veltanex.mobile.db.Params.getRola(dbh.getDB()) == 1;
		magazynDokumentow = czyRolaDyst && MagazSelectHelper.isMagazVan(dbh.getDB(), magazyn);
		
		vanIdKli = pl.veltanex.mobile.db.Params.getParamValue(dbh.getDB(), pl.veltanex.mobile.db.Params.VAN_ID_KLI_ZMM, -1L);
		
		
		if (PreferencesHelper.getPreference(this, "poz_lista_wyroznienie_dodanych", false)) {
			// Snapshot of the incoming positions; goods added later are found by scanning pzList
			// inside isPozSelected.
			pozycjeSet = new HashSet<Long>(pozycje.size());
			for (GenericPozycja genericPozycja : pozycje) {
				pozycjeSet.add(genericPozycja.getIdTow());
			}
			iselectedpoz = new TowarListCursorAdapter.ISelectedPoz() {
				
				@Override
				public boolean isPozSelected(long idTow) {
					if (pozycjeSet.contains(idTow)) {
						return true;
					}
					for (GenericPozycja genericPozycja : pzList) {
						if (genericPozycja.getIdTow() == idTow) {
							return true;
						}
					}
					return false;
				}
			};
		}
	}
	
	/**
	 * Items are created by title, and onOptionsItemSelected dispatches by the same literal titles,
	 * so a title changed here must also be changed there.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menuWszystkie = menu.add("Wszystkie");
		menuDostepne = menu.add("Tylko dostępne");
		menuWszystkie.setCheckable(true);
		menuDostepne.setCheckable(true);
		
		menuWszystkie.setChecked(checkedItem==1);
		menuDostepne.setChecked(checkedItem!=1);
		
		// The margin-control item appears only when the database parameter checked here is true.
		if (pl.veltanex.mobile.db.Params.isParamValue(DatabaseHelper.getInstance(this).getDB(), 90L, true)) {
			menu.add("Kontrola marży");
		}
		
		// The actions item is hidden for van documents.
		if (!magazynDokumentow) {
			MenuItem menuItem = menu.add("Akcje");
			MenuHelper.action(menuItem, 5, R.drawable.ic_action_paste);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if ("Kontrola marży".equals(item.getTitle())) {
			
			// The margin check runs over pozycje and the session list, combined by
			// MarzaSelectHelper.
			List<GenericPozycja> allPoz = MarzaSelectHelper.allPoz(pozycje, pzList);
			
			KontrolaMarzyTool.showKontrolaMarzy(this, allPoz, idKli);
			
			return true;
		}
		else if("Akcje".equals(item.getTitle())) {
			Intent i = new Intent();
			i.setClass(this, ListaAdCsMioActivity.class);
			i.putExtra("id_mio", idMio);
			startActivity(i);
		}
		// Filter items set checkedItem, store it as "stan_filtr" and reload the list.
		if ("Wszystkie".equals(item.getTitle())) {
			checkedItem = 1;
			menuWszystkie.setChecked(true);
			menuDostepne.setChecked(false);
		}
		else if ("Tylko dostępne".equals(item.getTitle())) {
			checkedItem = 0;
			menuWszystkie.setChecked(false);
			menuDostepne.setChecked(true);
		}
		PreferencesHelper.setPreference(this, "stan_filtr", String.valueOf(checkedItem));
		refreshList();
		super.onOptionsItemSelected(item);
		return true;
	}
	
	private boolean magazynDokumentow;
	
	/**
	 * Runs its checks in a fixed order and returns with a toast or dialog on the first failure:
	 * allowed groups, van rules, client block, dedicated goods and deposit goods. Only then does
	 * it look for an existing entry and build the add dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps while an add dialog is showing, so a second tap cannot replace addPozDialog
		// before the first dialog reports back.
		if (addPozDialog != null && addPozDialog.getDialog() != null && addPozDialog.getDialog().isShowing()) {
		    return;
		}
		long tm1 = System.currentTimeMillis();
		
		if (dozwoloneGrupy != null) {
			if(!TowarSelectHelper.isTowarDozwoloneGrupy(dbh.getDB(), id, dozwoloneGrupy)) {
				Toast.makeText(this, Html.fromHtml("Nie można dodać tego towaru.<br/><big>Ograniczenie ze względu na termin płatności.</big>"), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// Van sale rules apply except for MMka documents and the van's own client.
		if (magazynDokumentow && !czyMMka && idKli!=vanIdKli ) {
			
			// For goods flagged by isTowarTaT, the client needs a non-blank EOID, the kliento
			// record needs a non-blank FID, and the document must not be a receipt.
			if (TowarSelectHelper.isTowarTaT(dbh.getDB(), id)) {
				Klient klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
				if (klient.getEoid()==null || klient.getEoid().trim().length()==0) {
					Toast.makeText(this, Html.fromHtml("Brak EOID - nie można sprzedać!"), Toast.LENGTH_LONG).show();
					return;
				}
				Kliento mio = KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);

				if (mio.getFid()==null || mio.getFid().trim().length()==0) {
					Toast.makeText(this, Html.fromHtml("Brak FID - nie można sprzedać!"), Toast.LENGTH_LONG).show();
					return;
				}
				if (czyParagon) {
					Toast.makeText(this, Html.fromHtml("Paragon - nie można sprzedać!"), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// Group access is checked for every good in a van sale; the toast names the good's
			// group.
			if (!TowarSelectHelper.isTowarDozwoloneGrupy2(dbh.getDB(), id)) {
				
				Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), id);
				
				Toast.makeText(this, Html.fromHtml("Nie można dodać tego towaru.<br/><big>Nie masz dostępu do grupy" +
						" towarowej: "+towar.getGrupa()+"</big>"), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// Receipt documents check blocks against client id 2 instead of the real client, and the
		// toast wording follows the same choice.
		long idKli2 = idKli;
		if (czyParagon) {
			// na paragon (uproszczony):
			idKli2 = 2L;
		}
		if(TowarSelectHelper.isBlokKliTow(dbh.getDB(), id, idKli2)) {
			Toast.makeText(this, Html.fromHtml("Towar został zablokowany "+ ( (idKli2==2L)? "na paragon" : "dla tego klienta") ), Toast.LENGTH_LONG).show();
			return;
		}
		
		
		if(!TowarSelectHelper.isTowarDedykOk(dbh.getDB(), magazyn, id, idKli)) {
			Toast.makeText(this, Html.fromHtml("To jest towar dedykowany dla wybranych klientów.<br/><big>Ten klient nie może go kupić.</big>"), Toast.LENGTH_LONG).show();
			return;
		}
		
		
		// Goods that carry a deposit are refused in van sales, except on MMka documents.
		if(magazynDokumentow && !czyMMka) {
			Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), id);
			if(towar.getWKaucja()>0) {
				Toast.makeText(this, Html.fromHtml("To jest towar z opakowaniem kaucjonowanym.<br/><big>Sprzedaż zablokowana.</big>"), Toast.LENGTH_LONG).show();
				return;
			}
		}


		// Defaults for a new position: quantity 1, no price override and not editing.
		GenericPozycja alreadySelected = null;
		CenaUpust upust = null;
		boolean edit = false;
		double ilosc = 1;
		
		// Both loops look for an entry of this good with getGratis() == -1. When multiple entries
		// per document are not allowed, a match opens that entry for editing; otherwise it only
		// warns. The second loop runs even after the first one matched, so a match in pozycje
		// overrides a match from pzList.
		for (GenericPozycja pozycja : pzList)
		{
			if (pozycja.getIdTow() == id && pozycja.getGratis() == -1) // czy juz dodałeś?
			{
				if (!pl.veltanex.mobile.db.Params.czyWieleRazyNaDok(dbh.getDB())) // czy pozwolić na więcej, czy otwieramy do edycji?
				{
					showToast("Ten towar jest już na zamówieniu !\nZostało otwarte okno edycji.");
					alreadySelected = pozycja;
					upust = new CenaUpust(alreadySelected.getCena(), alreadySelected.getUpust());
					ilosc = alreadySelected.getIlosc();
					edit = true;
					break;
				}
				else {
					showToast("Uwaga!\nTen towar jest już na zamówieniu");
				}
			}
		}
		
		for (GenericPozycja pozycja : pozycje) // czy na pozycji poprzedniej był ten towar?
		{
			if (pozycja.getIdTow() == id && pozycja.getGratis() == -1)
			// dodawana pozycja na "dok poprzedni" odpowiada szukanemu towarowi
			
			{
				if (!pl.veltanex.mobile.db.Params.czyWieleRazyNaDok(dbh.getDB())) // czy pozwolić na więcej czy otwieramy poprzedni do edycji?
				{
					showToast("Ten towar jest już na zamówieniu !\nZostało otwarte okno edycji.");
					alreadySelected = pozycja;
					upust = new CenaUpust(alreadySelected.getCena(), alreadySelected.getUpust());
					ilosc = alreadySelected.getIlosc();
					edit = true;
					break;
				}
				else {
					showToast("Uwaga!\nTen towar jest już na zamówieniu");
				}
			}
		}
		
		
		
		// For a new position the note is an empty string and the selected promotions are null.
		String uwaga = "";
		if (alreadySelected != null) {
			uwaga = alreadySelected.getUwaga();
		}
		
		List<Long> selectedProm= null; 
		if(alreadySelected != null) {
			selectedProm = alreadySelected.getSelectedProm();
		}
		
		
		// vc and vw sum the quantity and value of this good across pozycjeVan. The dialog receives
		// wBrutto minus vw, so for example wBrutto 500 with van entries worth 30 and 20 passes
		// 450, together with vc.
		if (magazynDokumentow && idKli != vanIdKli) {
			double vc = 0, vw = 0;
			if (pozycjeVan != null){
				for (GenericPozycja  pz : pozycjeVan) {
					if (pz.getIdTow() == id) {
						vc += pz.getIlosc();
						vw += pz.getWartosc();
					}
				}
			}
			
			// In the van branch a failed alcohol licence check blocks the sale with a modal
			// dialog, before any add dialog is built.
			boolean alkKonOK = TowarSelectHelper.isAlkKonOK(dbh.getDB(), id, idKli, idMio);
			if (!alkKonOK) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Alkohol");
				dialog.setMessage("Brak ważnej koncesji.\nNie możesz sprzedać tego towaru.");

				dialog.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				AlertDialog alert = dialog.create();
				alert.show();
				return;
			}
			
			
			addPozDialog = new AddDokPozycjaDialog(this, id, idKli, idMio, magazyn, tgp, dataRealizacji, ilosc,
			negocjator, idListing, upust, dostepnyLimit, wBrutto - vw, vc, uwaga, false, getWszystkiePozycje());
		} else {
			// Other documents use AddPozycjaDialog, which, unlike the van dialog, receives the
			// promotions already selected on the edited entry.
			addPozDialog = new AddPozycjaDialog(this, id, idKli, idMio, magazyn, tgp, dataRealizacji, ilosc, negocjator, idListing, upust, uwaga, selectedProm, getWszystkiePozycje());
		}
		
		// Edit index 1 tells onPozycjaDialogClosed to remove the earlier entry before adding the
		// new one; 0 adds alongside it.
		addPozDialog.setEditListIdx(edit ? 1 : 0);
		if (alreadySelected != null) {
			addPozDialog.setCeZakWr(alreadySelected.getCezakwr());
		}
		
		// The two logs measure the time from the tap to the dialog being built, and then to it
		// being shown.
		Dialog dialog = addPozDialog.getDialog();
		
		Log.d("AddPozycjaDialog", "Czas: "+(System.currentTimeMillis() - tm1));

		dialog.show();

		Log.d("AddPozycjaDialog", "Czas: "+(System.currentTimeMillis() - tm1) + "/show");

		// Outside the van branch the licence check only warns, on top of the add dialog that is
		// already open; in the van branch a failure has already returned.
		if (!TowarSelectHelper.isAlkKonOK(dbh.getDB(), id, idKli, idMio)) {

			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
			dialog2.setTitle("Alkohol");
			dialog2.setMessage("Uwaga! Brak ważnej koncesji.");
			dialog2.setNeutralButton("Zamknij", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			AlertDialog alert2 = dialog2.create();
			alert2.show();
		}
	}

	/**
	 * Dialog most recently opened by onItemClick; onPozycjaDialogClosed reads its position, free
	 * item and edit index.
	 */
	private IAddDialog	addPozDialog;



	/**
	 * Cancels the pending toast so it does not stay over the next screen.
	 */
	@Override
	protected void onPause()
	{
		if (toast != null) {
			toast.cancel();
		}
		super.onPause();
	}

	/**
	 * Cancels any toast still showing before showing the new one centred vertically.
	 */
	private void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this,
				text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	/**
	 * Filter state 0 means available goods only.
	 */
	@Override
	public boolean isTylkoDostepneTowary()
	{
		return checkedItem == 0;
	}
	
	/**
	 * Warns when the available-only filter leaves no rows, and reattaches the highlight callback
	 * after every load.
	 */
	@Override
	protected void onPostTowarListLoad()
	{
		if (getTowarAdapterCount() == 0 && isTylkoDostepneTowary())
		{
			showToast("Uwaga! Włączony jest filtr \"tylko dostępne\"");
		}
		setISelectedPoz(iselectedpoz);
		super.onPostTowarListLoad();
	}
	
	/**
	 * Merges the accepted position. It picks matching hints, removes the old entry when editing,
	 * works out promotions to apply and roll back, and replaces any existing free-item entry. It
	 * then processes hints, adds the new value to the totals and publishes the result, warns on
	 * ECL, and either finishes or prepares the list for the next pick.
	 */
	@Override
	public void onPozycjaDialogClosed()
	{
		GenericPozycja pz = addPozDialog.getPozycja();
		GenericPozycja pzGr = addPozDialog.getPozycjaGratis();
		
		// With no position there is nothing to merge, and the previously published result stays as
		// it was.
		if (pz == null)
		{
			Log.e("tsa", "pz == null? jak to?");
			return;
		}
		
		// A failure in hint matching must not lose the position, so errors fall back to an empty
		// hint list.
		List<PodpowiedzCS> wybranePodpowiedzi;
		try
		{
			wybranePodpowiedzi = PCSHelper.getWybranePodpowiedzi(podpowiedziCS, pz);
		}
		catch (Exception e)
		{
			Log.e("pcs", "err", e);
			wybranePodpowiedzi = new ArrayList<PodpowiedzCS>(0);
		}
		
		// listNew starts as every promotion on the new position. When editing, ids already on the
		// old entry are removed from it, and ids the old entry had but the new one lacks go to
		// listDel; for example old {1,2} and new {2,3} give listNew {3} and listDel {1}.
		ArrayList<Long> listNew = new ArrayList<Long>(pz.getSelectedProm());
		ArrayList<Long> listDel = new ArrayList<Long>();
		
		if (addPozDialog.getEditListIdx() == 1) { // OK, edit:
			// usuwamy poprzednie wystąpienie tego towaru
			
			// lista
			GenericPozycja currPoz = null;
			// Only the first match with getGratis() == -1 is removed; its value and VAT are taken
			// out of the totals before the new position is added.
			for (GenericPozycja genericPozycja : pzList) {
				if (genericPozycja.getIdTow() == pz.getIdTow() && genericPozycja.getGratis() == -1) {
					currPoz = genericPozycja;
					break;
				}
			}
				
			if (currPoz != null) {

				wNetto -= currPoz.getWartosc();
				wBrutto -= currPoz.getWartosc();
				wBrutto -= currPoz.getWartoscVat();
				pzList.remove(currPoz);
				// Errors while building the id lists, such as a null promotion list on either
				// position, are printed and leave listNew and listDel as far as they got.
				try {
					listNew.removeAll(currPoz.getSelectedProm());
					ArrayList<Long> temp = new ArrayList<Long>(currPoz.getSelectedProm());
					temp.removeAll(pz.getSelectedProm());
					listDel.addAll(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// lista poprzednie mio
			currPoz = null;
			// The same removal runs on the incoming positions, since the edited entry may come
			// from either list.
			for (GenericPozycja genericPozycja : pozycje) {
				if (genericPozycja.getIdTow() == pz.getIdTow() && genericPozycja.getGratis() == -1) {
					currPoz = genericPozycja;
					break;
				}
			}
			
			if (currPoz != null) {
				wNetto -= currPoz.getWartosc();
				wBrutto -= currPoz.getWartosc();
				wBrutto -= currPoz.getWartoscVat();
				pozycje.remove(currPoz);
				try {
					listNew.removeAll(currPoz.getSelectedProm());
					ArrayList<Long> temp = new ArrayList<Long>(currPoz.getSelectedProm());
					temp.removeAll(pz.getSelectedProm());
					listDel.addAll(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// dalej robimy nowy wpis:

		pzList.add(pz);
		
		try {
			// Runs after pz is in pzList. The helper returns netto and brutto deltas that are
			// added to the totals; if it throws, the totals stay without those deltas.
			Pair<Double, Double> pair = PrPromoHelper.doApplyRollback(this, dbh.getDB(), tgp, magazyn, idKli, idMio, listNew, listDel, pz, pzList, pozycje);
			
			wNetto += pair.first;
			wBrutto += pair.second;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
		// A free item from the dialog replaces the first entry with the same good and gratis value
		// in each list, subtracting that entry's value and VAT, and is then appended to pzList.
		if (pzGr != null)
		{
			for (GenericPozycja pz2 : pzList)
			{
				if (pz2.getIdTow() == pzGr.getIdTow() && pz2.getGratis() == pzGr.getGratis())
				{
					wNetto -= pz2.getWartosc();
					wBrutto -= pz2.getWartosc();
					wBrutto -= pz2.getWartoscVat();
					pzList.remove(pz2);
					break;
				}
			}
			
			for (GenericPozycja pz2 : pozycje)
			{
				if (pz2.getIdTow() == pzGr.getIdTow() && pz2.getGratis() == pzGr.getGratis())
				{
					wNetto -= pz2.getWartosc();
					wBrutto -= pz2.getWartosc();
					wBrutto -= pz2.getWartoscVat();
					pozycje.remove(pz2);
					break;
				}
			}
			
			pzList.add(pzGr);
		}
		

		
		try
		{
			// Hint processing sees both lists after the merge; its errors are only logged.
			PCSHelper.przetwarzajPCS(wybranePodpowiedzi, pzList, pozycje);
		}
		catch (Exception e)
		{
			Log.e("pcs", "err", e);
		}
		
		
		
		// The new position is always added to the totals; the header is refreshed only when shown.
		// Brutto is value plus VAT, e.g. 100.00 + 23.00 = 123.00.
		wNetto += pz.getWartosc();
		wBrutto += pz.getWartosc();
		wBrutto += pz.getWartoscVat();
		if (tvNetto != null && tvBrutto != null)
		{
			setNettoBruttoInTv();
		}
		

			
		// The result is published after every accepted position, with pzList, the hints and the
		// current filter.
		setSelectionResult();
			
		// sprawdzanie ecl
		
		double maxEcl = StanSelectHelper.getMaxEcl(dbh.getDB(), magazyn, pz.getIdTow());
		if (maxEcl > 0 && pz.getIlosc() > maxEcl)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("Uwaga przekroczenie ilości niestandardowej ECL").setTitle(
					"Ostrzeżenie").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create();
			alertDialog.show();
		}
		
		if(closeParentAfterAccept)
		{
			finish();
		}
		else {
			// When the screen stays open, the filter field gets focus and the keyboard for the
			// next search, and hints may be shown using the same toast.
			showToast("Dodano pozycję");
		
			selectFilterField();
			openFilterKeyboard();
			
			try
			{
				PCSHelper.pokazPodpowiedz(this, wybranePodpowiedzi, toast);
			}
			catch (Exception e)
			{
				Log.e("pcs", "err", e);
			}
		}
	}
	
	/**
	 * Recomputes deposits on every refresh and adds them to both shown totals; for example netto
	 * 100 with two items carrying a deposit of 0.50 passes 101 to FormatUtil.doubleToCash.
	 */
	private void setNettoBruttoInTv()
	{
		if(tvNetto!=null && tvBrutto!=null) {
			podliczKaucje();
			
			tvNetto.setText("N: "+FormatUtil.doubleToCash(wNetto+wKaucja)+ " zł");
			tvBrutto.setText("B: "+FormatUtil.doubleToCash(wBrutto+wKaucja)+ " zł");
			
		}
	}

	/**
	 * Sums quantity times the good's deposit over both lists, looking each good up in the
	 * database; goods that are not found add nothing. A good present in both lists counts once per
	 * entry.
	 */
	private void podliczKaucje() {
		double kaucja = 0.0;
		
		if (pzList != null){
			for (GenericPozycja pozycja : pzList) {
				Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), pozycja.getIdTow());
				if (towar != null) {
					kaucja += pozycja.getIlosc() * towar.getWKaucja();
				}
			}				
		}
		
		if (pozycje != null){
			for (GenericPozycja pozycja : pozycje) {
				Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), pozycja.getIdTow());
				if (towar != null) {
					kaucja += pozycja.getIlosc() * towar.getWKaucja();
				}
			}				
		}
		
		wKaucja = kaucja;	
	}

	/**
	 * Returns the session list and hints with a FilterValue snapshot of the listing id, filter
	 * text, group and spinner state.
	 */
	private void setSelectionResult() {
		Intent i = new Intent();
		i.putExtra("pozycja", pzList);
		i.putExtra("podpowiedzi", podpowiedziCS);
		i.putExtra("last_filter_value", new FilterValue(idListing, this.getFiltr(), getFiltrGrupy(), getFiltrSpinner()));
		setResult(Activity.RESULT_OK, i);
	}

	/**
	 * Returns the live list itself, so changes made by a caller affect this screen's state.
	 */
	public ArrayList<GenericPozycja> getPzList()
	{
		return pzList;
	}
	
	/**
	 * Session entries come first, followed by incoming entries whose good id and gratis value are
	 * not already present. For example, if pzList holds good 5 with gratis -1 and pozycje holds
	 * good 5 with gratis -1 and good 5 with another gratis value, the result keeps the session
	 * entry and the other-gratis entry.
	 */
	private List<GenericPozycja> getWszystkiePozycje() {
		List<GenericPozycja> pozycjeAll = new ArrayList<GenericPozycja>();
		pozycjeAll.addAll(pzList);
		outer:for (GenericPozycja pozDoc : pozycje) {
			for (GenericPozycja pozSelPoz : pozycjeAll) {
				if(pozSelPoz.getIdTow() == pozDoc.getIdTow() && pozSelPoz.getGratis() == pozDoc.getGratis()) { // porównanie także po gratisie, żeby gratisy się nie nadpisywały
					continue outer;
				}
			}
			pozycjeAll.add(pozDoc);
		}
		return pozycjeAll;
	}
	
	/**
	 * Carries the caller's document state into onCreate as a single serializable extra named
	 * "IntentParams"; the constructor stores the lists as given, without copying them.
	 */
	static public class IntentParams implements Serializable
	{
		
		private final String			tgp;
		private final ArrayList<GenericPozycja>	pozycje;
		private final ArrayList<GenericPozycja>	pozycjeVan;
		private final double			negocjator;
		/**
		 * A value of -1 makes onCreate throw.
		 */
		private final int				dataRealizacji;
		private final double			wNetto;
		private final double			wBrutto;
		private final ArrayList<PodpowiedzCS>	podpowiedziCS;
		/**
		 * The two flags are the only non-final fields and can be changed after construction.
		 */
		private boolean czyMMka;
		private boolean czyParagon;
		
		public IntentParams(String tgp, ArrayList<GenericPozycja> pozycje, ArrayList<GenericPozycja> pozycjeVan, double negocjator, int dataRealizacji, double wNetto, double wBrutto,
				ArrayList<PodpowiedzCS> podpowiedziCS, boolean czyMMka, boolean czyParagon)
		{
			this.tgp = tgp;
			this.pozycje = pozycje;
			this.pozycjeVan = pozycjeVan;
			this.negocjator = negocjator;
			this.dataRealizacji = dataRealizacji;
			this.wNetto = wNetto;
			this.wBrutto = wBrutto;
			this.podpowiedziCS = podpowiedziCS;
			this.czyMMka = czyMMka;
			this.czyParagon = czyParagon;
		}
		
		public String getTgp()
		{
			return tgp;
		}
		
		public ArrayList<GenericPozycja> getPozycje()
		{
			return pozycje;
		}
		
		public double getNegocjator()
		{
			return negocjator;
		}
		
		public int getDataRealizacji()
		{
			return dataRealizacji;
		}
		
		public double getwNetto()
		{
			return wNetto;
		}
		
		public double getwBrutto()
		{
			return wBrutto;
		}
		
		public ArrayList<PodpowiedzCS> getPodpowiedziCS()
		{
			return podpowiedziCS;
		}

		public ArrayList<GenericPozycja> getPozycjeVan() {
			return pozycjeVan;
		}

		public boolean isCzyMMka() {
			return czyMMka;
		}

		public void setCzyMMka(boolean czyMMka) {
			this.czyMMka = czyMMka;
		}

		public boolean isCzyParagon() {
			return czyParagon;
		}

		public void setCzyParagon(boolean czyParagon) {
			this.czyParagon = czyParagon;
		}
		
		
		
	}
	
	/**
	 * Snapshot of the list filter, returned under "last_filter_value"; the constructor takes the
	 * text before the group and the spinner state last.
	 */
	static public class FilterValue implements Serializable
	{
		private long idListing;
		private int filtrSpinner;
		private String text;
		private String grupa;
		
		public FilterValue(long idListing, String text, String grupa, int filtrSpinner)
		{
			super();
			this.idListing = idListing;
			this.text = text;
			this.grupa = grupa;
			this.filtrSpinner = filtrSpinner;
		}
		
		public long getIdListing()
		{
			return idListing;
		}

		public int getFiltrSpinner()
		{
			return filtrSpinner;
		}

		public String getText()
		{
			return text;
		}
		
		public String getGrupa()
		{
			return grupa;
		}
	}

	/**
	 * This screen adds no filter of its own.
	 */
	@Override
	public String getAdditionalFilter()
	{
		return null;
	}
	
}
