/*
 * Abstract screen listing rows of kliento for the id_kli given in the launching Intent, narrowed
 * by the text in the search box; subclasses handle taps through onItemClick. Each text change
 * stores the text in filtr and reschedules zadanieOdswiezenieListy on a Handler after filterDelay
 * ms. When that runs and filterEnabled is set, fillList starts a KlientFillListTask, which queries
 * the database off the main thread and hands the Cursor to onPostExecute; that swaps it into the
 * adapter and closes the previous one. A fresh start loads with an empty filter from onCreate, and
 * that first result enables filtering and reads filterDelay from preferences. processingTime,
 * written by each finished task, decides whether the next one shows a progress dialog.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.KlientMiejscaOdbioruListCursorAdapter;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;
import pl.veltanex.mobile.tools.notification.NotificationHelper;

public abstract class KlientMiejscaOdbioruActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private KlientMiejscaOdbioruListCursorAdapter adapter;

    private KlientFillListTask klientMoFillListTask;

    private Cursor cursor = null;

    protected DatabaseHelper dbh;

    private static final int LONG_PROCESSING_TIME = 200;
    /**
     * Starts above LONG_PROCESSING_TIME so the first load shows the dialog; afterwards holds the
     * last query's duration in ms, e.g. 350 shows it for the next query and 120 does not.
     */
    private long processingTime = LONG_PROCESSING_TIME + 1;

    /**
     * Refreshes that run while this is false do nothing, so keystrokes before the first result or
     * a restore start no query.
     */
    private boolean filterEnabled = false;
    /**
     * Zero until the first result replaces it with the preference value.
     */
    private int filterDelay = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        dbh = DatabaseHelper.getInstance(this);

        setContentView(R.layout.kliencio);

        // Stored boxed as an Object; the query binds it through String.valueOf, so an absent extra
        // binds "-1".
        idKli= getIntent().getLongExtra("id_kli", -1);

        super.onCreate(savedInstanceState);


        getListView().setOnItemClickListener(this);
        getListView().setEmptyView(findViewById(android.R.id.empty));


        filterText = (EditText) findViewById(R.id.search_box);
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

    }

    /**
     * The layout kliencio must contain android.R.id.list, android.R.id.empty and search_box, or
     * the calls in onCreate fail on a null view.
     */
    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }


    public void setListAdapter(CursorAdapter adapter) {
        getListView().setAdapter(adapter);
    }


    private Object idKli;


    private EditText filterText = null;


    @Override
    protected void onDestroy() {

        filterText.removeTextChangedListener(filterTextWatcher);

        // Dropping the pending refresh and cancelling the task stop queries from starting or
        // delivering after destruction; a cancelled AsyncTask calls onCancelled, which dismisses
        // the dialog, instead of onPostExecute.
        watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

        if(klientMoFillListTask!=null){
            klientMoFillListTask.cancel(true);
            klientMoFillListTask =null;
        }

        super.onDestroy();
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
     * onDestroy cancels.
     */
    private void fillList(String s) {
        klientMoFillListTask = new KlientFillListTask();
        klientMoFillListTask.execute(s);
    }


    private class KlientFillListTask extends AsyncTask<String, Integer, Cursor> {
        private ProgressDialog progressDialog;
        private long currentProcessingTime;
        private String prefix=null;

        @Override
        protected void onPreExecute() {
            try{
                // The dialog is shown only when the previous query took over 200 ms, so short
                // queries refresh without it.
                if (KlientMiejscaOdbioruActivity.this.processingTime > LONG_PROCESSING_TIME) {
                    progressDialog = new ProgressDialog(KlientMiejscaOdbioruActivity.this);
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
                    // in the joined columns instead of only at the start; if reading fails the
                    // prefix stays empty.
                    if(PreferencesHelper.getPreference(KlientMiejscaOdbioruActivity.this,"filtr_procent_z_przodu", false)){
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
            // leading space turns every space into a wildcard, so " kow ul" becomes "%kow%ul",
            // matching both fragments in that order.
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
            // boundaries; values are bound as parameters, not spliced into the SQL.
            Cursor cursor = dbh.getDB().rawQuery("select _id, nazwisko, ulica, pna, miasto, telefon, id_mio, neg_nowy from kliento where id_kli = ? and nazwisko||ulica||pna||miasto like ? order by nazwisko", new String[]{String.valueOf(idKli), prefix  + SQLitePLSearchFix.fixSearch(av) + "%"});
            Log.d("sql-time", "Czas k: " + (System.currentTimeMillis() - time));

            // Saved for onPostExecute, which copies it into processingTime for the next task's
            // dialog decision.
            currentProcessingTime = System.currentTimeMillis() - time;
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {

            try{
                // Scrolls the list back to the top for the new result.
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


            processingTime = currentProcessingTime;

            // The old cursor leaves activity management before it is closed, so the activity does
            // not touch it again.
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }

            cursor = result;

            startManagingCursor(cursor);

            // The adapter is built on the first result only; later results just swap their cursor
            // into it.
            if (adapter == null) {
                adapter = new KlientMiejscaOdbioruListCursorAdapter(KlientMiejscaOdbioruActivity.this, cursor, "FAKE", false);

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
                filterDelay = PreferencesHelper.getFiltrDelay(KlientMiejscaOdbioruActivity.this);
            }catch (Exception e){
                filterDelay = 600;
            }

            // An empty result triggers the empty-list notification.
            if(adapter.getCount()==0){
                NotificationHelper.notifyEmptyList(KlientMiejscaOdbioruActivity.this);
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
