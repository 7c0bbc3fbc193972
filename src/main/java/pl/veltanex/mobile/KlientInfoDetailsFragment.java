/*
 * Fills a details screen for one Klient record chosen by the id_kli and id_mio arguments. onCreate
 * stores the two ids. onCreateView inflates the layout, looks up every target view and starts an
 * AsyncTask. The task's doInBackground loads the Klient record, the optional Kliento, KlientKon
 * and KlientPn records and the adjusted balance into task fields, and onPostExecute, which
 * AsyncTask runs afterwards on the main thread, writes them into the views. Optional rows are only
 * ever switched to VISIBLE in this code, never hidden again.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientKon;
import pl.veltanex.mobile.db.entities.KlientPn;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientPnSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.DateFormat;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class KlientInfoDetailsFragment extends Fragment {

	
	/**
	 * Database id of the Klient to show; -1 when the argument is missing.
	 */
	private long idKli;
	/**
	 * Id passed to the Kliento and KlientKon lookups; only a value above zero makes the task load
	 * a Kliento.
	 */
	private long idMio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// Bundle, as KlientInfoFragment does when it adds this class as a tab.
		idKli = getArguments().getLong("id_kli", -1);
		idMio = getArguments().getLong("id_mio", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Inflated without a parent; the fragment framework attaches the returned view to its
		// container.
		View vOut = inflater.inflate(R.layout.klient_info_details, null);
		
		 // All views are looked up once here and captured as finals by the task below, which fills
		 // them only after the background load ends.
		 final TextView nazwaKlienta = (TextView) vOut.findViewById(R.id.klient_info_details_id_nazwa_klienta);
		 final TextView nip = (TextView) vOut.findViewById(R.id.klient_info_details_id_nip_klienta);
		 final TableRow kodsapRow = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kodsap_klienta_row);
		 final TextView kodsap = (TextView) vOut.findViewById(R.id.klient_info_details_id_kodsap_klienta);
		 final TextView pna_miasto = (TextView) vOut.findViewById(R.id.klient_info_details_id_pna_miasto_klienta);
		 final TextView ulica = (TextView) vOut.findViewById(R.id.klient_info_details_id_ulica_klienta);
		 final TextView telefon = (TextView) vOut.findViewById(R.id.klient_info_details_id_telefon_klienta);
		 
		 final TableRow saldoRow = (TableRow) vOut.findViewById(R.id.klient_info_details_id_saldo_row);
		 final TextView saldo = (TextView) vOut.findViewById(R.id.klient_info_details_id_saldo_od);
		 
		 final TableRow limitRow = (TableRow) vOut.findViewById(R.id.klient_info_details_id_limit_row);
		 final TextView limit = (TextView) vOut.findViewById(R.id.klient_info_details_id_limit);
		 
		 final TableRow kontoRow = (TableRow) vOut.findViewById(R.id.klient_info_details_id_konto_row);
		 final TextView konto = (TextView) vOut.findViewById(R.id.klient_info_details_id_konto);
		 
		 
		 final TableRow mioRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_mio_row1);
		 final TableRow mioRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_mio_row2);
		 final TableRow mioRow3 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_mio_row3);
		 final TableRow mioRow4 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_mio_row4);
		 
		 final TextView miejsce = (TextView) vOut.findViewById(R.id.klient_info_details_id_miejsce);
		 final TextView miejsceUlica = (TextView) vOut.findViewById(R.id.klient_info_details_id_miejsce_ulica);
		 final TextView miejscePna = (TextView) vOut.findViewById(R.id.klient_info_details_id_miejsce_pna);
		 final TextView miejsceTelefon = (TextView) vOut.findViewById(R.id.klient_info_details_id_miejsce_telefon);
		 
		 
		 
		 final TableRow konaRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kon_a_row1);
		 final TableRow konaRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kon_a_row2);
		 final TextView kon_a_nr = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_kon_a_nr);
		 final TextView kon_a_to = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_kon_a_teropl);
		 
		 final TableRow konbRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kon_b_row1);
		 final TableRow konbRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kon_b_row2);
		 final TextView kon_b_nr = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_kon_b_nr);
		 final TextView kon_b_to = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_kon_b_teropl);
		 
		 final TableRow koncRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kon_c_row1);
		 final TableRow koncRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_kon_c_row2);
		 final TextView kon_c_nr = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_kon_c_nr);
		 final TextView kon_c_to = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_kon_c_teropl);
		 
		 
		 final TableRow pnRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row1);
		 final TableRow pnRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row2);
		 final TableRow pnRow3 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row3);
		 final TableRow pnRow4 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row4);
		 final TextView txtPnDataod = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_pn_dataod);
		 final TextView txtPnDatado = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_pn_datado);
		 final TextView txtPnProcent = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_pn_procent);
		 
		 final TableRow pnRow5 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row5);
		 final TableRow pnRow6 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row6);
		 final TableRow pnRow7 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_pn_row7);
		 
		 final TextView txtUpuData = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_upu_data);
		 final TextView txtUpuProcent = (TextView) vOut.findViewById(R.id.klient_info_details_id_textview_upu_procent);
		 
		 // The fields of this task carry results from doInBackground to onPostExecute; dbh is kept
		 // so onPostExecute can read label parameters through the same helper.
		 new AsyncTask<Void, Void, Void>(){
			 
			 private Klient klient;
			 private double saldoCurrent;
			 private Kliento kliento;
			 private KlientKon klientKon;
			 private KlientPn klientPn;
			 DatabaseHelper dbh;

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread, so every database read for this screen happens here.
				dbh = DatabaseHelper.getInstance(getActivity());
				// The Klient record is assumed to exist, since its fields are read below with no
				// null check.
				this.klient = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
				
				// Kliento stays null when idMio is zero or negative, and then the place rows and
				// the FID and SAP rows are never filled.
				if (idMio>0) this.kliento= KlientoSelectHelper.getKlientoIdMio(dbh.getDB(), idMio);
				
				saldoCurrent = klient.getSaldoOd();
				
				klientPn = KlientPnSelectHelper.getKlientPn(dbh.getDB(), idKli);
				
				// Without a positive idMio, KlientKon is looked up with 0 rather than the -1
				// default.
				if (idMio>0)
				{
					klientKon = KlientSelectHelper.getKlientKon(dbh.getDB(), idKli,  idMio);
				}
				else
				{
					klientKon = KlientSelectHelper.getKlientKon(dbh.getDB(), idKli, 0);
				}

				
				// The shown balance is the stored saldoOd minus the correction from
				// DokumentSelectHelper, rounded to 2 decimals; e.g. saldoOd 120.50 and a
				// correction of 200.00 give -79.50.
				saldoCurrent =	NumberUtil.round(klient.getSaldoOd() -  DokumentSelectHelper.getKorektaSalda(dbh.getDB(), idKli) , 2);
				 
				 return null;
			}
			// Runs on the main thread once doInBackground returns, so it may write to the captured
			// views.
			@Override
			protected void onPostExecute(Void result) {
				
				 nazwaKlienta.setText(klient.getNazwisko());
				 
				 ulica.setText(klient.getUlica());
				 
				 pna_miasto.setText(klient.getPna() + " / " + klient.getMiasto());
				 
				 nip.setText(klient.getNip());
				 
				 // The SAP code row appears only when the code is non-null and non-empty.
				 if (StringUtil.notNullnotEmpty(klient.getKodSap()))
				 {
				   kodsapRow.setVisibility(View.VISIBLE);	 
				   kodsap.setText(klient.getKodSap());

				   
				 }
				 
				 // Numbers of three or more characters are shown and made dialable; a null or
				 // shorter value, e.g. "12", shows "- brak -" and gets no listener.
				 if (klient.getTelefon()!=null&&klient.getTelefon().length()>2){
					telefon.setText(klient.getTelefon());
					
					// A long press opens the dialer with the shown text as a tel: URI; ACTION_DIAL
					// only prefills the number and does not place the call.
					telefon.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							TextView tv = (TextView) v;
							if (tv.getText()!=null && tv.getText().toString() != null){
							
								Intent callIntent = new Intent(Intent.ACTION_DIAL);
								callIntent.setData(Uri.parse("tel:"+tv.getText()));

								startActivity(callIntent);
								return true;
							}
							return false;
						}
					});
					
				 }else{
					 telefon.setText("- brak -"); 
				 }
				 
				 if (StringUtil.notNullnotEmpty(klient.getBankk()))
				 {
					kontoRow.setVisibility(View.VISIBLE); 
					konto.setText(klient.getBankk());	
				 }
				 
				 
				 // Place rows are filled only when a Kliento was loaded, that is when idMio was
				 // positive and the lookup returned a record.
				 if (kliento!=null)
				 {
					 mioRow1.setVisibility(View.VISIBLE); 
					 mioRow2.setVisibility(View.VISIBLE);
					 mioRow3.setVisibility(View.VISIBLE);
					 mioRow4.setVisibility(View.VISIBLE);
					 
					 miejsce.setText(kliento.getNazwisko());	 
					 miejsceUlica.setText(kliento.getUlica());	 
					 miejscePna.setText(kliento.getPna()+" / "+kliento.getMiasto());	 
					 // Same three-character rule and long-press dialer as the Klient phone above.
					 if (kliento.getTelefon()!=null&&kliento.getTelefon().length()>2){
							miejsceTelefon.setText(kliento.getTelefon());
							
							miejsceTelefon.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									TextView tv = (TextView) v;
									if (tv.getText()!=null && tv.getText().toString() != null){
									
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
										callIntent.setData(Uri.parse("tel:"+tv.getText()));

										startActivity(callIntent);
										return true;
									}
									return false;
								}
							});
							
						 }else{
							 miejsceTelefon.setText("- brak -"); 
						 }
				 }
				 
				 // Each of the slots a, b and c is shown only when its number has text left after
				 // trim(); the numbers must be non-null because trim() is called on them directly.
				 if (klientKon!=null)
				 {
					 if (klientKon.getaNr().trim().length()>0)
					 {
						 konaRow1.setVisibility(View.VISIBLE);
						 konaRow2.setVisibility(View.VISIBLE);
						 kon_a_nr.setText(klientKon.getaNr());
						 // Both values are cast to int before formatting and shown as "date /
						 // date".
						 kon_a_to.setText(DateFormat.formatToDate((int)klientKon.getaTer()) + " / " + DateFormat.formatToDate((int)klientKon.getaOpl()));
					 }
					 
					 if (klientKon.getbNr().trim().length()>0)
					 {
						 konbRow1.setVisibility(View.VISIBLE);
						 konbRow2.setVisibility(View.VISIBLE);
						 kon_b_nr.setText(klientKon.getbNr());
						 kon_b_to.setText(DateFormat.formatToDate((int)klientKon.getbTer()) + " / " + DateFormat.formatToDate((int)klientKon.getbOpl()));
					 }
					 
					 if (klientKon.getcNr().trim().length()>0)
					 {
						 koncRow1.setVisibility(View.VISIBLE);
						 koncRow2.setVisibility(View.VISIBLE);
						 kon_c_nr.setText(klientKon.getcNr());
						 kon_c_to.setText(DateFormat.formatToDate((int)klientKon.getcTer()) + " / " + DateFormat.formatToDate((int)klientKon.getcOpl()));
					 }
				 }
				 
				 
				 // The balance row is always shown, even for a zero balance.
				 saldoRow.setVisibility(View.VISIBLE);
				 
				 // The sign picks the suffix: above zero gets "(nadpłata)", below zero
				 // "(należności)", exactly zero none; e.g. -79.50 is shown with "(należności)".
				 if (saldoCurrent>0)
				 {
					 
					 saldo.setText(FormatUtil.doubleToCash(saldoCurrent) + " zł (nadpłata)");
					 
				 }
				 else if (saldoCurrent<0)
				 {
					 saldo.setText(FormatUtil.doubleToCash(saldoCurrent) + " zł (należności)");
					 
				 }
				 else
				 {
					 saldo.setText(FormatUtil.doubleToCash(saldoCurrent) + " zł");
				 }
				 
				 // limitRow comes from findViewById, so this guard skips the row only when the
				 // layout lacks that id.
				 if (limitRow!=null)
				 {
					 limitRow.setVisibility(View.VISIBLE);
					 limit.setText(FormatUtil.doubleToCash(klient.getCurrentLimit()) + " zł");
				 }
				 
				 // UPU info
				 if (pnRow5 != null && pnRow6 != null && pnRow7 != null 
				 		 &&txtUpuData != null &&txtUpuProcent != null)
				 {
					 // Today is turned into a yyyyMMdd integer so it can be compared numerically
					 // with getDatTopr, which must use the same form for the test to follow
					 // calendar order; the rows show only while that date is today or later and
					 // upuTopr is non-zero.
					 if (Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) <= klient.getDatTopr() && klient.getUpuTopr()!=0.0)
					 {
					 
						 pnRow5.setVisibility(View.VISIBLE);
						 pnRow6.setVisibility(View.VISIBLE);
						 pnRow7.setVisibility(View.VISIBLE);
						 
						 txtUpuData.setVisibility(View.VISIBLE);
						 txtUpuProcent.setVisibility(View.VISIBLE);
						 
						 txtUpuData.setText(FormatUtil.intToDateString(klient.getDatTopr()));
						 // The stored value is divided by 100 before formatting, so an upuTopr of
						 // 5 is passed as 0.05.
						 txtUpuProcent.setText(FormatUtil.doubleToProc2dec(klient.getUpuTopr()/100));
					 }
				 }
				 
				 if (klientPn!=null)
				 {

					 pnRow1.setVisibility(View.VISIBLE);
					 pnRow2.setVisibility(View.VISIBLE);
					 pnRow3.setVisibility(View.VISIBLE);
					 pnRow4.setVisibility(View.VISIBLE);

					 txtPnDataod.setText(DateFormat.formatToDate(klientPn.getDataod()) );
					 txtPnDatado.setText(DateFormat.formatToDate(klientPn.getDatado()) );
					 // The pattern drops trailing zero decimals and keeps at most two: 12.5 shows
					 // as "12.5 %", 7.0 as "7 %".
					 DecimalFormat myFinalDecFormat = new DecimalFormat("###0.##");
					 txtPnProcent.setText(myFinalDecFormat.format(klientPn.getProcentSplaty())+" %"); 

				 } 
				 
				 // custom info fields, labels taken from params 91-95
				 try
				 {
					 // Each non-empty kU1 to kU5 value fills custom row N, with its label read
					 // from the matching Params key and "Info N:" passed as the default.
					 if (StringUtil.notNullnotEmpty(klient.getkU1()))
					 {
						 	TableRow cRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row1);
						 	final TextView cLabel1 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text1);
						 	final TextView cRight1 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text1);
								 cRow1.setVisibility(View.VISIBLE);

								 cLabel1.setText(Params.getParamValue(dbh.getDB(), Params.K_U1, "Info 1:"));
								 cRight1.setText("" + klient.getkU1());
							
					 }
					 
					 if (StringUtil.notNullnotEmpty(klient.getkU2()))
					 {
						 	TableRow cRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row2);
						 	final TextView cLabel2 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text2);
						 	final TextView cRight2 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text2);
								 cRow2.setVisibility(View.VISIBLE);

								 cLabel2.setText(Params.getParamValue(dbh.getDB(), Params.K_U2,  "Info 2:"));
								 cRight2.setText("" + klient.getkU2());
							
					 }
					 
					 if (StringUtil.notNullnotEmpty(klient.getkU3()))
					 {
						 	TableRow cRow3 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row3);
						 	final TextView cLabel3 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text3);
						 	final TextView cRight3 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text3);
								 cRow3.setVisibility(View.VISIBLE);

								 cLabel3.setText(Params.getParamValue(dbh.getDB(), Params.K_U3, "Info 3:"));
								 cRight3.setText("" + klient.getkU3());
							
					 }
					 
					 if (StringUtil.notNullnotEmpty(klient.getkU4()))
					 {
						 	TableRow cRow4 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row4);
						 	final TextView cLabel4 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text4);
						 	final TextView cRight4 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text4);
								 cRow4.setVisibility(View.VISIBLE);

								 cLabel4.setText(Params.getParamValue(dbh.getDB(), Params.K_U4,"Info 4:"));
								 cRight4.setText("" + klient.getkU4());
							
					 }
					 
					 if (StringUtil.notNullnotEmpty(klient.getkU5()))
					 {
						 	TableRow cRow5 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row5);
						 	final TextView cLabel5 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text5);
						 	final TextView cRight5 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text5);
								 cRow5.setVisibility(View.VISIBLE);

								 cLabel5.setText(Params.getParamValue(dbh.getDB(), Params.K_U5, "Info 5:"));
								 cRight5.setText("" + klient.getkU5());
							
					 }
					 
				 }
				 catch (Exception e)
				 {
					 // An exception here stops the remaining custom fields but not the blocks
					 // below, which each have their own try.
					 e.printStackTrace();
				 }

				 
				 try
				 {
					
						 	// Row 1 is always reused for EOID, replacing whatever kU1 wrote above,
						 	// so this block has to stay after the custom fields.
						 	TableRow cRow1 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row1);
						 	final TextView cLabel1 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text1);
						 	final TextView cRight1 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text1);
								 cRow1.setVisibility(View.VISIBLE);

								 cLabel1.setText("EOID: ");
								 // A null or empty EOID is shown as " BRAK ".
								 cRight1.setText("" + StringUtil.emptyOrNullTo(klient.getEoid()," BRAK "));
					 
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();
				 }

				 
				 try
				 {
					 // Row 2 is taken over for FID only when a Kliento is present; otherwise a kU2
					 // value stays visible.
					 if (kliento!=null)
					 {
						 	TableRow cRow2 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row2);
						 	final TextView cLabel2 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text2);
						 	final TextView cRight2 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text2);
								 cRow2.setVisibility(View.VISIBLE);

								 cLabel2.setText("FID: ");
								 cRight2.setText("" + StringUtil.emptyOrNullTo(kliento.getFid()," BRAK "));
							
					 }
					 
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();
				 }
				 
				 try
				 {
					 // Row 3 is replaced by the Kliento SAP code only when that code is non-empty,
					 // leaving any kU3 value in place otherwise.
					 if (kliento!=null&&StringUtil.notNullnotEmpty(kliento.getKodSap()))
					 {
						 	TableRow cRow3 = (TableRow) vOut.findViewById(R.id.klient_info_details_id_c_row3);
						 	final TextView cLabel3 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cl_text3);
						 	final TextView cRight3 = (TextView) vOut.findViewById(R.id.klient_info_details_id_cr_text3);
								 cRow3.setVisibility(View.VISIBLE);

								 cLabel3.setText("Kod SAP Odbiorcy: ");
								 cRight3.setText("" + StringUtil.emptyOrNullTo(kliento.getKodSap()," BRAK "));
							
					 }
					 
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();
				 }
			 
		 }}.execute();
		
		// Returned before the task finishes; the captured views are filled later.
		return vOut;
	}
	
}
