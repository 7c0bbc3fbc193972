/*
 * Fragment form of the same list: rows of kliento for the id_kli in the fragment arguments,
 * narrowed by the search box, with taps left to subclasses through onListItemClick. Text changes
 * store filtr and reschedule zadanieOdswiezenieListy after filterDelay ms; once filterEnabled is
 * set it calls fillList, whose KlientFillListTask queries off the main thread and swaps the Cursor
 * into the adapter in onPostExecute. A fresh view loads with an empty filter from onCreateView,
 * and that first result enables filtering and reads filterDelay from preferences. Cursors are
 * managed through the host activity, so onPostExecute relies on getActivity() returning it when
 * the task finishes.
 */
package pl.veltanex.mobile.abstractActivities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.KlientMiejscaOdbioruListCursorAdapter;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;
import pl.veltanex.mobile.tools.notification.NotificationHelper;

public abstract class KlientMiejscaOdbioruFragment extends ListFragment {

    private KlientMiejscaOdbioruListCursorAdapter adapter;

    private KlientFillListTask klientMoFillListTask;

    private Cursor cursor = null;

    protected DatabaseHelper dbh;

    private static final int LONG_PROCESSING_TIME = 200;
    /**
     * Starts above LONG_PROCESSING_TIME so the first load shows the dialog; afterwards holds the
     * last query's duration in ms.
     */
    private long processingTime = LONG_PROCESSING_TIME + 1;

    /**
     * Refreshes that run while this is false do nothing, so keystrokes before the first result or
     * a restore start no query.
     */
    private boolean filterEnabled = false;
    private int filterDelay = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbh = DatabaseHelper.getInstance(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set before the view is created; an absent id_kli binds "-1" in the
        // query, and magazyn defaults to "X" and is passed to the adapter.
        idKli = getArguments().getLong("id_kli", -1);
        magazyn = getArguments().getString("magazyn", "X");

        // Inflated without a parent; ListFragment finds its list in this view through
        // android.R.id.list, so the layout must contain it along with search_box.
        View v = inflater.inflate(R.layout.kliencio, null);

        filterText = (EditText) v.findViewById(R.id.search_box);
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


        // With saved state no initial load starts here; filtering is only enabled, so the next
        // text change runs the query.
        if (savedInstanceState == null) {
            fillList("");
        } else {
            filterEnabled = true;
        }
        return v;
    }

    private Object idKli;
    private String magazyn;


    private EditText filterText = null;



    @Override
    public void onDestroyView() {

        filterText.removeTextChangedListener(filterTextWatcher);

        // Dropping the pending refresh and cancelling the task stop queries from delivering into a
        // view that is gone; a cancelled task runs onCancelled, which dismisses the dialog,
        // instead of onPostExecute.
        watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

        if(klientMoFillListTask!=null){
            klientMoFillListTask.cancel(true);
            klientMoFillListTask =null;
        }

        super.onDestroyView();
    }


    private String filtr;
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filtr = s.toString();
            // Only the newest text is queried: a refresh still pending is removed before a new one
            // is posted.
            watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
            watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
        }
    };


    Handler watekOdswiezaniaListy = new Handler();
    private Runnable zadanieOdswiezenieListy = new Runnable() {

        @Override
        public void run() {
            if(filterEnabled){
                fillList(filtr);
            }
        }
    };

    /**
     * Each call starts a new task; the field keeps only the most recent one, which is the task
     * onDestroyView cancels.
     */
    private void fillList(String s) {
        klientMoFillListTask = new KlientFillListTask();
        klientMoFillListTask.execute(s);
    }

    /**
     * Subclasses decide what a tapped row does; with a CursorAdapter the id is the row's _id.
     */
    @Override
    public abstract void onListItemClick(ListView l, View v, int position, long id);




    private class KlientFillListTask extends AsyncTask<String, Integer, Cursor> {
        private ProgressDialog progressDialog;
        private long currentProcessingTime;
        private String prefix=null;
        @Override
        protected void onPreExecute() {
            try{
                // The dialog is shown only when the previous query took over 200 ms.
                if (processingTime > LONG_PROCESSING_TIME) {
                    progressDialog = new ProgressDialog(KlientMiejscaOdbioruFragment.this.getActivity());
                    progressDialog.setMessage("Pobieranie listy miejsc");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if(prefix==null){
                    // With filtr_procent_z_przodu set, a leading "%" lets the text match anywhere
                    // in the joined columns; if reading fails the prefix stays empty.
                    if(PreferencesHelper.getPreference(KlientMiejscaOdbioruFragment.this.getActivity(),"filtr_procent_z_przodu", false)){
                        prefix="%";
                    }else{
                        prefix="";
                    }
                }
            }catch (Exception e){
                prefix="";
            }
            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(String... s) {
            String av;
            // Anything but exactly one argument means an empty filter, and null means "%"; a
            // leading space turns every space into a wildcard, so " kow ul" becomes "%kow%ul".
            if (s.length != 1) {
                av = "";
            } else {
                av = s[0];
            }
            if (av == null) {
                av = "%";
            } else {
                if (av.startsWith(" ")) {
                    av = av.replace(" ", "%");
                }
            }

            long time = System.currentTimeMillis();
            Log.i("filtr", "s:" + s[0]);

            if (isCancelled()) {
                return null;
            }

            // The pattern is prefix, the adjusted text and a trailing "%", matched against
            // nazwisko, ulica, pna and miasto joined with no separator, so a match may span column
            // boundaries; values are bound as parameters.
            Cursor cursor = dbh.getDB().rawQuery("select _id, nazwisko, ulica, pna, miasto, telefon, id_mio, neg_nowy from kliento where id_kli = ? and nazwisko||ulica||pna||miasto like ? order by nazwisko", new String[]{String.valueOf(idKli), prefix + SQLitePLSearchFix.fixSearch(av) + "%"});
            Log.d("sql-time", "Czas k: " + (System.currentTimeMillis() - time));

            currentProcessingTime = System.currentTimeMillis() - time;
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {

            try{
                getListView().setSelectionAfterHeaderView();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // The dialog is dismissed whenever this task showed one in onPreExecute, since
                // another task may have changed processingTime in the meantime.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            // Copies this task's query time so the next task decides on the dialog from it.
            processingTime = currentProcessingTime;

            if (cursor != null) {
                // The old cursor leaves the host activity's management before it is closed, so the
                // activity does not touch it again.
                KlientMiejscaOdbioruFragment.this.getActivity().stopManagingCursor(cursor);
                cursor.close();
            }

            cursor = result;

            KlientMiejscaOdbioruFragment.this.getActivity().startManagingCursor(cursor);

            // The adapter is built on the first result only, with magazyn and true; later results
            // just swap their cursor into it.
            if (adapter == null) {
                adapter = new KlientMiejscaOdbioruListCursorAdapter(KlientMiejscaOdbioruFragment.this.getActivity(), cursor, magazyn, true);

                setListAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
            }

            adapter.notifyDataSetChanged();

            super.onPostExecute(result);


            // Filtering is enabled after the first result, and filterDelay falls back to 600 ms if
            // the preference cannot be read.
            filterEnabled = true;

            try{
                filterDelay = PreferencesHelper.getFiltrDelay(KlientMiejscaOdbioruFragment.this.getActivity());
            }catch (Exception e){
                filterDelay = 600;
            }

            // An empty result triggers the empty-list notification.
            if(adapter.getCount()==0){
                NotificationHelper.notifyEmptyList(KlientMiejscaOdbioruFragment.this.getActivity());
            }

        }

        @Override
        protected void onCancelled() {
            try{
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            super.onCancelled();
        }
    }


}
