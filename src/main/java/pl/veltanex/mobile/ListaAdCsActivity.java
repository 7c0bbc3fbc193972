/*
 * Lists every row of the ad table, ordered by nazwa, in a ListView. Tapping a row builds an HTML
 * table of that entry's ad_details rows and opens it in PodgladHtmlActivity. AdCsFillListTask runs
 * the query on a background thread and hands the cursor to the UI thread, where it replaces the
 * previous one in a ListaAdCsCursorAdapter. A progress dialog appears only when the previous load
 * took more than 200 ms, and processingTime carries that duration from one load to the next.
 */
package pl.veltanex.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaAdCsCursorAdapter;
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaAdCsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private DatabaseHelper dbh;
    private AdCsFillListTask adcsFillListTask;
    private CursorAdapter adapter;
    private Cursor cursor = null;
    /**
     * Starts at 201, above the threshold, so the first load shows the dialog.
     */
    private long processingTime = 201;
    private static final int LONG_PROCESSING_TIME = 200;

    Handler watekOdswiezaniaListy = new Handler();

    private Runnable zadanieOdswiezenieListy = new Runnable() {
        public void run() {
            fillList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_adcs);
        getListView().setOnItemClickListener(this);
        getListView().setEmptyView(findViewById(android.R.id.empty));
        // -2 means the extra is absent; an intent carrying any id_mio value makes the activity
        // throw at start.
        long idMiO = getIntent().getLongExtra("id_mio", -2);
        if (idMiO != -2) {
            throw new RuntimeException("podano ID_MIO!?");
        }

        dbh = DatabaseHelper.getInstance(this);
        fillList();
    }

    protected ListView getListView() {
        // Looked up on every call rather than cached.
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(CursorAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task and clearing dbh keeps a pending load from reaching the database
        // after destruction; a task that checks dbh afterwards returns null.
        watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);

        if (adcsFillListTask != null) {
            adcsFillListTask.cancel(true);
            adcsFillListTask = null;
        }
        dbh = null;

        super.onDestroy();
    }

    private void fillList() {
        adcsFillListTask = new AdCsFillListTask();
        adcsFillListTask.execute(new String[]{});
    }

    private class AdCsFillListTask extends AsyncTask<String, Integer, Cursor> {

        private ProgressDialog progressDialog;
        /**
         * Written on the background thread only when the query runs, then read in onPostExecute.
         */
        private long currentProcessingTime;

        @Override
        protected void onPreExecute() {

            if (processingTime > LONG_PROCESSING_TIME) {
                try {
                    progressDialog = new ProgressDialog(ListaAdCsActivity.this);
                    progressDialog.setMessage("Pobieranie listy AD i CS");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(String... params) {

            long start = System.currentTimeMillis();
            Cursor c1 = null;

            if (isCancelled()) {
                return null;
            }

            if (dbh != null) {

                // All rows are selected. The _id column lets the CursorAdapter supply each row's
                // id to onItemClick.
                c1 = dbh.getDB().rawQuery("select _id, nazwa, target, realizacja, estymacja, kolor from ad where 1=1 order by nazwa", new String[]{});
                Log.d("sql-time", "Czas ad: " + (System.currentTimeMillis() - start));
                currentProcessingTime = System.currentTimeMillis() - start;
                return c1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            try {
                // Uses the same test as onPreExecute while processingTime still holds the value
                // that test saw, so the dialog is dismissed exactly when it was shown. Updating
                // processingTime before this check would break that pairing.
                if (processingTime > LONG_PROCESSING_TIME) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            processingTime = currentProcessingTime;

            // powiazujemy dane z list. view
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }

            // The previous cursor is closed and replaced. The adapter is created once and
            // afterwards only given the new cursor.
            cursor = result;
            startManagingCursor(cursor);
            if (adapter == null) {
                adapter = new ListaAdCsCursorAdapter(ListaAdCsActivity.this,
                        cursor);
                setListAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
            }

            adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            try {
                // Same pairing with onPreExecute as in onPostExecute, since processingTime is not
                // updated on cancellation.
                if (processingTime > LONG_PROCESSING_TIME) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCancelled();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
         // id is the _id of the tapped row. Any exception while building the report is caught, and
         // the tap then opens nothing.
         try {
            raport(dbh.getDB(), id);
         } catch (Exception ex) {
         }
    }

    public void raport(SQLiteDatabase db, long ad_id) {
        // Nine columns per detail row of the given entry, sorted by the first seven in turn.
        String sql = "select id_ph, nazwisko, ulica, nip, nazwa_pelna, miasto, kod, mio, suma from ad_details d where d.ad_id=?  order by 1,2,3,4,5,6,7";

        Cursor c1 = db.rawQuery(sql, new String[]{String.valueOf(ad_id)});
        // Reads the entry's name for the heading. With no matching ad row, getString throws, and
        // onItemClick catches it.
        Cursor c2 = db.query("ad", new String[]{"nazwa"}, "_id=?", new String[]{""+ad_id}, null, null, null);
        c2.moveToNext();
        String adnazwa = c2.getString(0);
        c2.close();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The CSS pins the header row while scrolling, keeps cells from wrapping and pads them;
        // the viewport tag fixes the zoom to the device width.
        StringBuilder tresc = new StringBuilder("<html><head><style>th.sticky-header { position: -webkit-sticky; position: sticky; top: 0; z-index: 10; padding-top: 5px; padding-bottom: 5px; background-color: white; }  table{table-layout:fixed;} td{width:1px;white-space:nowrap;padding-left:10px;padding-right:10px; padding-top: 5px; padding-bottom: 5px;} tr:hover{background:lightgrey;}</style></head>"+
                "<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width, height=device-height, minimal-ui\">");
        tresc.append("<h3>"+adnazwa+"   (#"+ad_id+")</h3>");
        tresc.append("<table border=\"1\">");
        tresc.append("<tr><th class=\"sticky-header\"><b>ID_PH</b></th><th class=\"sticky-header\"><b>Nazwisko</b></th><th class=\"sticky-header\"><b>Ulica</b></th><th class=\"sticky-header\"><b>NIP</b></th><th class=\"sticky-header\"><b>Pełna nazwa</b></th><th class=\"sticky-header\"><b>Miasto</b></th><th class=\"sticky-header\"><b>PNA</b></th><th class=\"sticky-header\"><b>Mio</b></th><th class=\"sticky-header\"><b>Suma</b></th></tr>");

        // Counts the rows so an empty result can be reported inside the table.
        int i = 0;
        while (c1.moveToNext()) {
            i++;
            tresc.append("<tr>");
            tresc.append("<td>").append(c1.getString(0)).append("</td>");
            tresc.append("<td>").append(c1.getString(1)).append("</td>");
            tresc.append("<td>").append(c1.getString(2)).append("</td>");
            tresc.append("<td>").append(c1.getString(3)).append("</td>");
            tresc.append("<td>").append(c1.getString(4)).append("</td>");
            tresc.append("<td>").append(c1.getString(5)).append("</td>");
            tresc.append("<td>").append(c1.getString(6)).append("</td>");
            tresc.append("<td>").append(c1.getString(7)).append("</td>");
            // The ninth column, suma, is read as a double, formatted by FormatUtil.doubleToCash
            // and right-aligned.
            tresc.append("<td align=\"right\">").append(FormatUtil.doubleToCash(c1.getDouble(8))).append("</td>");
            tresc.append("</tr>");
        }

        if (i == 0) {
            // A single cell spanning all nine columns keeps the table's shape when there are no
            // rows.
            tresc.append("<tr><td colspan=9>Brak danych...</td></tr>");
        }
        tresc.append("</table>");
        // The footer stamps the local generation time in yyyy-MM-dd HH:mm:ss form.
        tresc.append("<br/><hr/><p>Wygenerowano: "+sdf.format(new Date())+" @CS </p>");
        tresc.append("</html>");
        c1.close();

        Intent intent = new Intent();
        intent.setClass(this, PodgladHtmlActivity.class);
        // The viewer receives the finished markup together with the entry id.
        intent.putExtra("html", tresc.toString());
        intent.putExtra("ad_id", ad_id);
        startActivity(intent);
    }
}
