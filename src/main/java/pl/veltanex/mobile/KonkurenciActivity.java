/*
 * Lets the user pick a competitor from the mck_konkurent table and returns its _id to the calling
 * activity as the "id_konkurenta" extra with RESULT_OK. Typing in the search box stores the text
 * in filtr and reschedules a single delayed refresh on watekOdswiezaniaListy, so fast typing
 * collapses into one query. Each refresh runs a new KlientFillListTask, which queries opis with
 * LIKE on a background thread and passes the cursor back to the UI thread, where it replaces the
 * previous cursor in the RecyclerView adapter. The filterEnabled flag keeps text changes from
 * querying until a load has finished or the instance was restored. The data observer switches
 * between the list and the empty view whenever the adapter's contents change.
 */
package pl.veltanex.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.KonkurentListCursorAdapter;
import pl.veltanex.mobile.tools.MyDividerItemDecoration;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;
import pl.veltanex.mobile.tools.notification.NotificationHelper;

public class KonkurenciActivity extends AppCompatActivity implements KonkurentListCursorAdapter.OnKonkurentClickListener {

    /**
     * Latest search-box text, read by zadanieOdswiezenieListy when the delayed refresh fires.
     */
    private String filtr;
    private DatabaseHelper dbh;
    private RecyclerView recyclerView;
    private EditText filterText;
    private KlientFillListTask klientFillListTask;
    private KonkurentListCursorAdapter adapter;
    private Cursor cursor = null;
    /**
     * Duration in ms of the last finished load; it starts at 201 so the first load, which has no
     * measurement yet, counts as long and shows the progress dialog.
     */
    private long processingTime = 201;
    /**
     * Stays false until a load has finished or the activity is restored, so text changes before
     * then only update filtr.
     */
    private boolean filterEnabled = false;
    private String filtrRozwijany = "";

    private TextView emptyView;
    /**
     * Debounce delay in ms for filter refreshes; it is 0 until the first load finishes, then read
     * from preferences, falling back to 600 when that read throws.
     */
    private int filterDelay = 0;

    private static final int LONG_PROCESSING_TIME = 200;
    /**
     * Duration of the most recent load, copied into processingTime only after that load's dialog
     * has been dismissed.
     */
    private long currentProcessingTime;
    private long currentSelectedId;

    @Override
    public boolean onLongItemClick(int position, View v) {
        // Long presses on a row are not consumed and have no effect here.
        return false;
    }

    Handler watekOdswiezaniaListy = new Handler();

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            filtr = s.toString();

            // Removing the pending refresh before posting a new one means only the last keystroke
            // within filterDelay ms triggers a query; e.g. with a 600 ms delay, typing "abc"
            // quickly runs one query for "abc".
            watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
            watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
        }

    };

    @Override
    public void onItemClick(int position, View v) {
        // Column 0 of the query is _id, so the row's database id is read straight from the cursor
        // at the clicked position.
        currentSelectedId = adapter.getItem(position).getLong(0);

        Intent data = new Intent();
        data.putExtra("id_konkurenta", currentSelectedId);
        setResult(RESULT_OK, data);
        finish();
    }

    private Runnable zadanieOdswiezenieListy = new Runnable() {
        public void run() {
            // Before filtering is enabled the text is ignored, and it is not queued to run later.
            if (filterEnabled) {
                fillList(filtr);
            }
        }
    };

    /**
     * Every change notification from the adapter, including the notifyDataSetChanged after each
     * load, decides again whether the empty view or the list is shown.
     */
    final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            initEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            initEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            initEmptyView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.klienci);


        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), 8));
        emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(android.R.id.empty);
        getIntent().getStringExtra("magazyn");

        dbh = DatabaseHelper.getInstance(this);

        super.onCreate(savedInstanceState);
        emptyView = (TextView) findViewById(android.R.id.empty);

        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);
        filterText.setLongClickable(true);
        filterText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // A long press clears the box; the resulting text change schedules a refresh with an empty
        // filter once filterEnabled is true.
        filterText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                filterText.setText("");
                return true;
            }
        });

        // pobieramy liste konkurentow
        if (savedInstanceState == null) {
            // A fresh start loads the unfiltered list at once; a restored instance only enables
            // filtering, so no query runs until the search text changes.
            fillList("");
        } else {
            filterEnabled = true;
        }
    }

    @Override
    protected void onDestroy() {
        filterText.removeTextChangedListener(filterTextWatcher);
        // Removing the pending refresh and cancelling the task keeps both from acting after
        // destruction; with dbh cleared, a task that reaches its database check afterwards returns
        // null.
        watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

        if (klientFillListTask != null) {
            klientFillListTask.cancel(true);
            klientFillListTask = null;
        }
        dbh = null;

        super.onDestroy();
    }

    private void fillList(String filtr) {
        // Only the newest task is kept in klientFillListTask, and that is the one onDestroy
        // cancels.
        klientFillListTask = new KlientFillListTask();
        klientFillListTask.execute(new String[]{filtr});
    }

    private RecyclerView getListView() {
        return recyclerView;
    }

    /**
     * Bundles the query cursor with two id lists; the task here always creates both lists empty
     * and uses only the cursor.
     */
    class CursorArrayPair {
        Cursor cursor;
        ArrayList<Long> ids;
        List<Long> otherIds;

        public CursorArrayPair(Cursor cursor, ArrayList<Long> ids1, List<Long> otherIds1) {
            this.cursor = cursor;
            this.ids = ids1;
            this.otherIds = otherIds1;
        }
    }


    private class KlientFillListTask extends AsyncTask<String, Integer, CursorArrayPair> {

        /**
         * Wildcard placed in front of the search pattern: "%" when the filtr_procent_z_przodu
         * preference is on, otherwise "", and also "" when reading the preference throws.
         */
        private String prefix = null;
        private ProgressDialog progressDialog;
        /**
         * Set in doInBackground just before the query and read in onPostExecute to time the load.
         */
        private long start;

        @Override
        protected void onPreExecute() {

            try {
                // The dialog is shown only when the previous load took more than 200 ms.
                if (processingTime > LONG_PROCESSING_TIME) {
                    progressDialog = new ProgressDialog(KonkurenciActivity.this);
                    progressDialog.setMessage("Pobieranie listy klientów");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (prefix == null) {
                    if (PreferencesHelper.getPreference(pl.veltanex.mobile.KonkurenciActivity.this, "filtr_procent_z_przodu", false)) {
                        prefix = "%";
                    } else {
                        prefix = "";
                    }
                }
            } catch (Exception e) {
                prefix = "";
            }

            super.onPreExecute();
        }

        @Override
        protected CursorArrayPair doInBackground(String... params) {
            String szukany;
            // A task run without exactly one argument searches for the empty string; a null or
            // literal "null" argument becomes "%".
            if (params.length != 1) {
                szukany = "";
            } else {
                szukany = params[0];
                if (szukany == null || szukany.equals("null")) {
                    szukany = "%";
                }
            }

            // spacja na poczatku - spacje zamieniamy na symbol wieloznaczny
            if (szukany.startsWith(" ")) {
                // Every space is replaced, not only the leading one: " ab c" becomes "%ab%c".
                szukany = szukany.replace(" ", "%");
            }

            try {
                // Two or three digits followed by a hyphen mark a postal code, whose hyphens are
                // all removed: "60-111" is searched as "60111".
                if (szukany.matches(".*\\d{2,3}-.*")) // np. 60-111
                {
                    szukany = szukany.replace("-", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mierzymy czas
            start = System.currentTimeMillis();

            Log.i("filtr", "s:" + params[0]);
            Cursor c1 = null;

            // A task cancelled before this point skips the query.
            if (isCancelled()) {
                return null;
            }

            if (dbh != null) {

                // The pattern is prefix, then the adjusted text passed through
                // SQLitePLSearchFix.fixSearch, then a trailing "%"; with prefix "%" and text "kow"
                // it is "%" + fixSearch("kow") + "%".
                c1 = dbh.getDB().rawQuery("select _id, symbol, opis from mck_konkurent where opis like ?",
                        new String[]{prefix + SQLitePLSearchFix.fixSearch(szukany) + "%"});

                return new CursorArrayPair(c1, new ArrayList<Long>(0), new ArrayList<Long>(0));
            }
            return null;
        }

        @Override
        protected void onPostExecute(CursorArrayPair result) {
            // A null result only closes this task's dialog; the list, timing and filter state stay
            // as they were.
            if (result == null) {
                try {
                    if (progressDialog != null) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // liczymy czas :)
            Log.d("sql-time", "Czas k: " + (System.currentTimeMillis() - start));
            currentProcessingTime = System.currentTimeMillis() - start;

            // powiazujemy dane z list. view
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }

            cursor = result.cursor;
            startManagingCursor(cursor);

            if (adapter == null) {
                adapter = new KonkurentListCursorAdapter(
                        KonkurenciActivity.this, cursor);
                adapter.registerAdapterDataObserver(observer);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.swapCursor(cursor);
            }

            adapter.notifyDataSetChanged();
            super.onPostExecute(result);

            // From here on, text changes trigger queries, using the delay read just below.
            filterEnabled = true;

            try {
                filterDelay = PreferencesHelper.getFiltrDelay(pl.veltanex.mobile.KonkurenciActivity.this);
            } catch (Exception e) {
                filterDelay = 600;
            }

            try {
                // The dialog is dismissed whenever this task showed one in onPreExecute, since
                // another task may have changed processingTime in the meantime.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored last, so the next task's onPreExecute decides on the dialog from this load's
            // duration; e.g. a load of 150 ms means the next load shows no dialog.
            processingTime = currentProcessingTime;

            if (adapter.getItemCount() == 0) {
                // notyfikuj o braku danych
                NotificationHelper.notifyEmptyList(pl.veltanex.mobile.KonkurenciActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();
        }
    }

    private void initEmptyView() {
        if (emptyView != null) {
            // An adapter that does not exist yet counts as empty: the empty view is shown and the
            // list hidden; otherwise the reverse.
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

}
