/*
 * Lists the competitor prices recorded by MckAddActivity, narrowed by the text in the search box,
 * and lets the user delete prices that have not been sent. Text changes are debounced through a
 * Handler, and each refresh runs KlientFillListTask. That task queries mck_ceny joined with towar
 * and mck_zrodlo in the background and swaps the resulting cursor into the adapter. Tapping a row
 * opens a quick-action popup, and its delete item calls usun for that row and then refills the
 * list. The duration of the previous query decides whether the next query shows a progress dialog.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.MckCenaListCursorAdapter;
import pl.veltanex.mobile.tools.PreferencesHelper;
import pl.veltanex.mobile.tools.SQLitePLSearchFix;

public class MckListaActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private static final int ID_DEL = 1002;
    /**
     * Query duration, in milliseconds, above which the next load shows a progress dialog.
     */
    private static final int LONG_PROCESSING_TIME = 200;
    private String magazyn;
    private EditText filterText;
    private MckCenaListCursorAdapter adapter;
    private ListView listView;
    private DatabaseHelper dbh;
    private Cursor cursor = null;
    private KlientFillListTask klientFillListTask;
    private QuickAction mQuickAction;
    private long currentSelectedId;
    /**
     * Starts at 201, above the threshold, so the very first load shows the dialog.
     */
    private long processingTime;
    private long currentProcessingTime;
    /**
     * Stays false until a load finishes, which keeps the text watcher from starting queries before
     * then.
     */
    private boolean filterEnabled;
    /**
     * Debounce delay in milliseconds. It is 0 until the first load reads the preference.
     */
    private int filterDelay;

    /**
     * Result of a load. Only the cursor is used, and the list is always created empty.
     */
    class CursorArrayPair {
        Cursor cursor;
        ArrayList<Long> array;

        public CursorArrayPair(Cursor cursor, ArrayList<Long> array) {
            this.cursor = cursor;
            this.array = array;
        }

    }

    public MckListaActivity() {
        processingTime = 200 + 1;
        filterEnabled = false;
        filterDelay = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_mck);
        dbh = DatabaseHelper.getInstance(this);
        magazyn = getIntent().getStringExtra("magazyn");

        getSupportActionBar().setTitle("Ceny konkurencji");
        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView((TextView)findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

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

        // A fresh start loads at once. After recreation nothing is loaded here, and filterEnabled
        // only lets the next filter change trigger fillList.
        if (savedInstanceState == null) fillList();
        else filterEnabled = true;

        ActionItem delItem = new ActionItem(ID_DEL, "Usuń", R.drawable.trash_can);
        mQuickAction = new QuickAction(this);
        mQuickAction.addActionItem(delItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(ActionItem item) {
                // Forwards the action id to the overload below, where ID_DEL deletes the row
                // remembered by the last tap.
                onItemClick(item.getActionId());
            }

            public void onItemClick(int aid) {
                switch (aid) {
                    case ID_DEL:
                        usun(currentSelectedId);
                        break;
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long rid) {
        // rid is the cursor adapter's row id, which is k._id from the query, so usun receives the
        // mck_ceny key.
        currentSelectedId = rid;
        mQuickAction.show(view);
    }

    final Handler watekOdswiezaniaListy = new Handler();

    @Override
    protected void onDestroy() {
        // Removes the watcher and any pending refresh and cancels a running load. With dbh null, a
        // doInBackground that has not yet reached its query returns null.
        filterText.removeTextChangedListener(filterTextWatcher);
        watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
        if (klientFillListTask != null) {
            klientFillListTask.cancel(true);
            klientFillListTask = null;
        }
        this.dbh = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mck, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_mck_dodaj) {
            Intent i = new Intent();
            i.setClass(MckListaActivity.this, MckAddActivity.class);
            i.putExtra("magazyn", magazyn);
            startActivity(i);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Null until the first keystroke. The initial fillList passes null, and doInBackground turns
     * it into "%".
     */
    protected String filtr;
    private final TextWatcher filterTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filtr = s.toString();
            watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
            // Each change cancels the pending refresh and reposts it. With a 600 ms delay, typing
            // "a" and then "b" 200 ms later runs a single query 600 ms after the "b".
            watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, filterDelay);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private final Runnable zadanieOdswiezenieListy = new Runnable() {
        public void run() {
            if (filterEnabled) {
                fillList();
            }
        }
    };

    private void fillList() {
        klientFillListTask = new KlientFillListTask();
        klientFillListTask.execute(new String[]{filtr});
    }

    private class KlientFillListTask extends AsyncTask<String, Integer, CursorArrayPair> {
        private ProgressDialog progressDialog;
        private String prefix;
        private long start;

        @Override
        protected void onPreExecute() {
            try {
                // The dialog is shown when the previous load took more than 200 ms.
                if (processingTime > LONG_PROCESSING_TIME) {
                    progressDialog = new ProgressDialog(MckListaActivity.this);
                    progressDialog.setMessage("Pobieranie listy...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            {
                try {
                    // A new task is created for each load, so the preference is read on every
                    // load. With it set, the leading "%" lets the text match anywhere rather than
                    // only at the start.
                    if (prefix == null) {
                        if (PreferencesHelper.getPreference(MckListaActivity.this, "filtr_procent_z_przodu", false))
                            prefix = "%";
                        else
                            prefix = "";
                    }
                } catch (Exception e) {
                    prefix = "";
                }
            }
            super.onPreExecute();
        }

        @Override
        protected CursorArrayPair doInBackground(String... filter) {
            start = System.currentTimeMillis();

            if (isCancelled()) {
                return null;
            }

            if (dbh == null) {
                return null;
            }

            String f = "";
            if (filter.length == 1) {
                f = filter[0];
                // Without a filter the pattern matches everything, since f becomes "%".
                if (f == null || f.equals("null"))
                    f = "%";
            }

            // A leading space turns every space into "%". For example, " abc def" becomes
            // "%abc%def", which matches those words in order with anything between them.
            if (f.startsWith(" "))
                f = f.replace(" ", "%");

            // Matches the product name joined by a space to the competitor text against the
            // pattern, newest id first. With an empty prefix, the filter "mle" gives "mle%".
            Cursor c = dbh.getDB().rawQuery("select k._id, t.towar, k.cena, k.konkurent_text, k.wyslano, k.czas, z.opis from mck_ceny k, towar t, mck_zrodlo z where k.tow_id=t._id and k.zrodlo_id=z._id and (t.towar||' '||k.konkurent_text like ?) "
                            + "order by k._id desc",
                    new String[]{prefix + SQLitePLSearchFix.fixSearch(f) + "%"});
            return new CursorArrayPair(c, new ArrayList<Long>(0));
        }


        @Override
        protected void onPostExecute(CursorArrayPair list) {
            if (list == null) {
                try {
                    if (progressDialog != null) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            Log.d("sql-time", "Czas k: " + (System.currentTimeMillis() - start));
            // The measured time runs from the start of doInBackground and becomes processingTime
            // for the next load's dialog decision.
            currentProcessingTime = System.currentTimeMillis() - start;
            // The old cursor is closed before it is replaced, and the adapter is created on the
            // first load and given the new cursor on later ones.
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }
            cursor = list.cursor;
            startManagingCursor(cursor);
            if (adapter == null) {
                adapter = new MckCenaListCursorAdapter(MckListaActivity.this, cursor);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
            }
            adapter.notifyDataSetChanged();
            super.onPostExecute(list);
            // The first finished load enables filtering and reads the debounce delay, which falls
            // back to 600 ms if reading fails.
            filterEnabled = true;
            {
                try {
                    filterDelay = PreferencesHelper.getFiltrDelay(MckListaActivity.this);
                } catch (Exception e) {
                    filterDelay = 600;
                }
            }

            {
                try {
                    listView.setSelectionAfterHeaderView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The dialog is dismissed whenever this task showed one in onPreExecute, since
                // another task may have changed processingTime in the meantime.
                if (progressDialog != null) progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            processingTime = currentProcessingTime;
        }

        @Override
        protected void onCancelled() {

            try {
                if (progressDialog != null) progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();
        }
    }

    /**
     * Deletes the row only if wyslano=0. A count of 0 means the row was already sent or is gone,
     * which produces the toast. Otherwise the list is reloaded.
     */
    protected void usun(final long id) {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... args) {
                int ret = 0;
                DatabaseHelper dbh = DatabaseHelper.getInstance(MckListaActivity.this);
                dbh.beginTransaction();
                ret = dbh.getDB().delete("mck_ceny", "_id = ? and wyslano=0", new String[]{Long.toString(id)});
                dbh.setToCommit();
                dbh.endTransaction();
                return ret;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0)
                    Toast.makeText(MckListaActivity.this, "Nie można usunąć ceny już przesłanej do centrali.", Toast.LENGTH_SHORT).show();
                else
                    fillList();
            }
        }.execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes long presses, so they do nothing.
        return true;
    }
}
