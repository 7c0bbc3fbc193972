/*
 * Shows one customer's details in tabs, using ids passed in the starting intent. The title comes
 * from the customer's klient row; if no row exists the activity finishes. Every tab fragment gets
 * the same argument bundle, and the pickup-places and freezers tabs are added only when the
 * customer has pickup places or the freezer parameter is on. Back sets result 9 and warns the user
 * when dpt is positive and no payment was recorded through setZaplata.
 */
package pl.veltanex.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.gui.TabHostHelper;

public class KlientInfoActivity extends AppCompatActivity implements
		TabHost.OnTabChangeListener {


	private FragmentTabHost tabHost;
	private long idMio;
	/**
	 * Positive dpt makes back check for payment; it defaults to 0 when the intent lacks it.
	 */
	private int dpt;
	private boolean miejscaOdbioru;
	private String magazyn;
	private Klient kli;
	private long idKli;
	private boolean zaplata = false;

	public void onCreate(Bundle savedInstanceState) {
		magazyn = getIntent().getStringExtra("magazyn");
		idKli  = getIntent().getLongExtra("id_kli", -1);
		idMio  = getIntent().getLongExtra("id_mio", -1);
		dpt  = getIntent().getIntExtra("dpt", 0);
		String tab = getIntent().getStringExtra("tab");


		super.onCreate(savedInstanceState);
		setContentView(R.layout.klient_info);

		
		DatabaseHelper dbh = DatabaseHelper.getInstance(this);
		kli = KlientSelectHelper.getKlient(dbh.getDB(), idKli);
		// tytuł ekranu ze sprawdzeniem czy znaleziono klienta
		Cursor c = dbh.getDB().query("klient", new String[]{"nazwisko", "nip"}, "_id = ?", new String[]{String.valueOf(idKli)}, null, null, null);
		if (c.moveToNext()){
			getSupportActionBar().setTitle(c.getString(0));
			
			c.close();
		}else{
			c.close();
			// finish() only schedules closing, so the tabs below are still built.
			finish();
		}
		// badanie czy punkt ma miejsca odbioru
		miejscaOdbioru = KlientSelectHelper.isModbior(dbh.getDB(), idKli);
		

		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.setOnTabChangedListener(this);

		Bundle b = new Bundle();
		b.putInt("dpt", dpt);
		b.putLong("id_kli", idKli);
		b.putString("magazyn", magazyn);
		// id_mio is passed only when positive, so fragments never receive the -1 default.
		if (idMio > 0)
			b.putLong("id_mio", idMio);

		tabHost.addTab(tabHost.newTabSpec("Tab 1").setIndicator("Informacje"),
				KlientInfoDetailsFragment.class, b);

		tabHost.addTab(tabHost.newTabSpec("Tab 2").setIndicator("Należności"),
				NaleznosciFragment.class, b);

		tabHost.addTab(tabHost.newTabSpec("Tab 3").setIndicator("Historia"),
				HistoriaDokumentowFragment.class, b);
		if(miejscaOdbioru)
			tabHost.addTab(tabHost.newTabSpec("Tab 4").setIndicator("Miejsca"),
					KlientMiejscaOdbioruInfoFragment.class, b);
		
		if (Params.isParamValue(dbh.getDB(), Params.LODOWKI, false)){
			tabHost.addTab(tabHost.newTabSpec("Tab 5").setIndicator("Zamrażarki"),
					ListaLodowekFragment.class, b);
		}

		if (tab != null){
			// Index 1 is "Należności", which is always the second tab added.
			if (tab.equals("nal"))
				tabHost.setCurrentTab(1);
		}

		
		TabHostHelper.styleTab(tabHost);	
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Without a recorded payment the caller gets result code 9 instead of the default.
		if (dpt > 0 && !zaplata){
			setResult(9);
			Toast.makeText(this, "Nie dokonano zapłaty !", Toast.LENGTH_SHORT).show();
		}
		super.onBackPressed();
	}

	public boolean isZaplata() {
		return zaplata;
	}

	public void setZaplata(boolean zaplata) {
		this.zaplata = zaplata;
	}

	@Override
	public void onTabChanged(String tabId) {
	}


	public View.OnTouchListener getGestureListener() {
		return null;
	}
}
