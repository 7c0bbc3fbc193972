/*
 * Builds the tabbed view for one Klient. onCreate reads id_kli and id_mio, counts the entries from
 * NaleznosciHelper and reads the isModbior flag. onCreateView then sets up a FragmentTabHost whose
 * tabs all receive the same two ids. The count decorates the second tab label, and the flag
 * decides whether a fourth tab is added.
 */
package pl.veltanex.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.NaleznosciHelper;
import pl.veltanex.mobile.gui.TabHostHelper;

public class KlientInfoFragment extends Fragment implements TabHost.OnTabChangeListener {


	private long idKli;
	
	private long idMio;
	private boolean miejscaOdbioru;
	private int ileNal;
	private FragmentTabHost tabHost;
	
	public View.OnTouchListener getGestureListener()
	{
		return null;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// getArguments() must be non-null; missing ids default to -1.
		idKli = getArguments().getLong("id_kli", -1);
		idMio = getArguments().getLong("id_mio", -1);
		
		DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
		
		// Both database reads run on the calling thread during onCreate, before any view exists.
		ileNal = NaleznosciHelper.getNaleznosci(dbh.getDB(), idKli).size();
		miejscaOdbioru = KlientSelectHelper.isModbior(dbh.getDB(), idKli);
		String tab = getArguments().getString("tab");
		
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		
		View viewOut = inflater.inflate(R.layout.klient_info, null, false);
		
		tabHost = (FragmentTabHost)viewOut.findViewById(android.R.id.tabhost);

		// Tabs are child fragments managed by getChildFragmentManager, so they follow this
		// fragment's lifecycle.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

		tabHost.setOnTabChangedListener(this);
		// One Bundle is shared by every tab, so all of them see the same id_kli and id_mio.
		Bundle args = new Bundle();
		args.putLong("id_kli", this.idKli);
		args.putLong("id_mio", this.idMio);
		
		tabHost.addTab(tabHost.newTabSpec("Tab 1").setIndicator("Informacje"), KlientInfoDetailsFragment.class, args);
		
		String ileNalInfo = "";
		// E.g. 3 entries give the label "Należności (3)"; zero gives plain "Należności".
		if (ileNal>0) ileNalInfo = " (" + ileNal + ")";
		
		tabHost.addTab(tabHost.newTabSpec("Tab 2").setIndicator("Należności" + ileNalInfo), NaleznosciFragment.class, args);
		
		tabHost.addTab(tabHost.newTabSpec("Tab 3").setIndicator("Historia"), HistoriaDokumentowFragment.class, args);
		//zeby wyswietlac jesli tylko miejsca odbioru
		if (miejscaOdbioru) tabHost.addTab(tabHost.newTabSpec("Tab 4").setIndicator("Miejsca"), KlientMiejscaOdbioruInfoFragment.class, args);
		
		TabHostHelper.styleTab(tabHost);
		
		return viewOut;
	}

	
	@Override
	public void onTabChanged(String tabId) {

	}
	
}
