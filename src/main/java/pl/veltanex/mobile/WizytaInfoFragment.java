/*
 * Visit screen fragment that shows a stop's actions and its client's details in two tabs. onCreate
 * resolves the route stop's client and location ids from trasa_punkt before the views exist.
 * onCreateView then passes the stop id and warehouse to the actions tab, and those client ids to
 * the details tab. Activity results arriving here are forwarded to every child fragment.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.gui.TabHostHelper;

public class WizytaInfoFragment extends Fragment implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;


    private String magazyn;
    /**
     * These stay -1 when no trasa_punkt row matches the stop id, and the details tab receives that
     * -1.
     */
    private long idKli = -1;
    private long idMio = -1;
    private long idPunkt;

    @Override
    public void onCreate(Bundle b) {
        // The query runs before super.onCreate and before onCreateView, because onCreateView
        // builds the tab arguments from these fields. A missing "id_punkt" argument makes the
        // query look up -1.
        idPunkt = getArguments().getLong("id_punkt", -1);
        magazyn = getArguments().getString("magazyn");

        DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
        SQLiteDatabase db = dbh.getDB();

        Cursor crs = db.query("trasa_punkt", new String[] { "id_kli", "id_mio" }, "_id=?", new String[] { Long.toString(idPunkt) }, null, null, null);
        if (crs.moveToNext()) {
            idKli = crs.getLong(0);
            idMio = crs.getLong(1);
        }
        crs.close();

        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View klientLayout = inflater.inflate(R.layout.klient_info, null);
        tabHost = (FragmentTabHost) klientLayout.findViewById(android.R.id.tabhost);
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        tabHost.setOnTabChangedListener(this);

        Bundle wizytyBundle = new Bundle();
        wizytyBundle.putLong("id_punkt", idPunkt);
        wizytyBundle.putString("magazyn", magazyn);

        Bundle klientBundle = new Bundle();
        klientBundle.putLong("id_kli", idKli);
        klientBundle.putLong("id_mio", idMio);

        // Tab tags are only identifiers; the indicator text is what the user sees.
        tabHost.addTab(tabHost.newTabSpec("Tab 1").setIndicator("Czynności"), WizytyCzynnosciFragment.class, wizytyBundle);
        tabHost.addTab(tabHost.newTabSpec("Tab 2").setIndicator("Informacje"), KlientInfoDetailsFragment.class, klientBundle);

        TabHostHelper.styleTab(tabHost);

        return klientLayout;
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each child fragment receives every result unfiltered, so each child has to check the
        // request code itself.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public View.OnTouchListener getGestureListener() {
        return null;
    }
}
