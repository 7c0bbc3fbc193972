/*
 * Lists external orders from the local database for a date range, with a footer row showing the
 * total of one column. onCreateView builds the controls and a default range covering the last
 * seven days, stored as yyyyMMdd integers, then calls fillList. fillList starts an AsyncTask that
 * runs the query in the background and swaps the cursor and adapter on the UI thread. The filter
 * dialog callback and a successful server refresh both go back through fillList. Tapping a row
 * opens a quick-action popup whose actions start activities using the ids saved at tap time, and
 * the date filters survive recreation through the saved-state bundle.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaExtOrderCursorAdapter;
import pl.veltanex.mobile.db.entities.ExtOrder;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.ExtOrderSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.gui.ExtOrderFilterDialog;
import pl.veltanex.mobile.tasks.GetExtOrderTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class ListaExtOrderFragment extends ListFragment implements ExtOrderFilterDialog.ExtOrderFilterDialogCloseCallback {

    /**
     * Action ids given to the two quick-action items and matched in the listener's switch.
     */
    private static final int ID_EDIT = 2001;
    private static final int ID_JUMP = 2009;

    private DokDatabaseHelper dbh;

    private QuickAction mQuickActionPodglad;

    private TextView textViewOkres;
    private ImageButton btnOkres;
    private ImageButton  btnRefresh;
    private TextView textWartosc;

    private ListaExtOrderCursorAdapter adapter;

    private View listFooterView;

    /**
     * Filters are SQL LIKE patterns, where "%" matches any value, so by default neither client nor
     * source is restricted; idKliFilter becomes an exact client id when one is passed in the
     * arguments.
     */
    private String idKliFilter = "%";
    private String zrodloFilter = "%";
    private boolean tylkoMojeFilter = false;

    private Cursor cursor = null;

    /**
     * Threshold in milliseconds: the progress dialog is shown only when the previous query took
     * longer than this, and the initial value is one above it so the first load always shows the
     * dialog.
     */
    private static final int LONG_PROCESSING_TIME = 200;
    private long processingTime = LONG_PROCESSING_TIME + 1;

    private ExtOrderFillListTask extOrderFillListTask;

    /**
     * Dates in yyyyMMdd integer form, compared with the data column in SQL; numeric order of this
     * form matches calendar order.
     */
    private int filtrDataOd;
    private int filtrDataDo;

    /**
     * Set by onListItemClick and read later by the quick-action listener, so they describe the row
     * last tapped.
     */
    private View currentSelectedView;
    private long currentSelectedZamId;
    private long currentSelectedExtOrderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lista_extorder, null);

        textViewOkres = (TextView)rootView.findViewById(R.id.lista_zamowien_id_textview_okres);

        btnOkres = (ImageButton)rootView.findViewById(R.id.lista_zamowien_id_button_okres);
        btnOkres.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is seeded with the current filters and reports the chosen values back
                // through onDialogClosed.
                ExtOrderFilterDialog dialog = new ExtOrderFilterDialog(getActivity(), ListaExtOrderFragment.this, filtrDataOd, filtrDataDo, tylkoMojeFilter, zrodloFilter);
                dialog.getDialog().show();
                
            }
        });

        btnRefresh = (ImageButton)rootView.findViewById(R.id.lista_zamowien_id_button_refresh);
        btnRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Downloads orders for this device and client filter; on success the start date is
                // reset to seven days ago, the end date is kept, and the list reloads, while
                // failure leaves the list unchanged.
                DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getActivity());
                GetExtOrderTask getExtOrderTask = new GetExtOrderTask(getActivity(), uuidFactory.getDeviceUuid().toString(), idKliFilter);

                getExtOrderTask.setSyncCallback(new GetExtOrderTask.SyncCallback() {

                    @Override
                    public void syncSucceeded() {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        GregorianCalendar now = new GregorianCalendar();
                        // Adding a negative DAY_OF_YEAR rolls across month and year boundaries.
                        now.add(Calendar.DAY_OF_YEAR, -7);
                        filtrDataOd = Integer.parseInt(format.format(now.getTime()));
                        fillList(filtrDataOd, filtrDataDo);
                    }

                    @Override
                    public void syncFailed() {
                        return;
                    }
                });

                getExtOrderTask.execute();
            }
        });

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        Bundle args = getArguments();
        // Arguments are optional; -1 stands for no client, which leaves idKliFilter as "%" so
        // every client matches.
        if(args!=null){
            long id_kli = args.getLong("id_kli", -1);
            if(id_kli != -1){
                idKliFilter = Long.toString(id_kli);
            }
        }


        // The footer reuses the plan row layout with its description hidden, showing a bold label
        // and the total set in onPostExecute.
        listFooterView = inflater.inflate(R.layout.plan_row, null);
        listFooterView.setPadding(10, 7, 10, 7);
        TextView textViewNazwaPlanu = (TextView)listFooterView.findViewById(R.id.plan_row_id_nazwa_planu);
        textWartosc = (TextView)listFooterView.findViewById(R.id.plan_row_id_wartosc);
        View textOpis = listFooterView.findViewById(R.id.plan_row_id_opis);
        textOpis.setVisibility(View.GONE);

        textViewNazwaPlanu.setText("Łącznie:");
        textViewNazwaPlanu.setTypeface(Typeface.DEFAULT_BOLD);
        textWartosc.setTypeface(Typeface.DEFAULT_BOLD);

        dbh = new DokDatabaseHelper(getActivity(), true, false);

        ActionItem edit = new ActionItem(ID_EDIT, "Podgląd", R.drawable.truck_zoom);
        ActionItem jump = new ActionItem(ID_JUMP, "Moje", R.drawable.salesman);

        mQuickActionPodglad = new QuickAction(getActivity());
        mQuickActionPodglad.addActionItem(edit);
        mQuickActionPodglad.addActionItem(jump);
        mQuickActionPodglad.setOnActionItemClickListener(quickActionOnActionItemClickListener);

        // Defaults are computed only on first creation; on recreation onCreate has already
        // restored the saved dates, and if the bundle lacked them both fields stay 0.
        if(savedInstanceState==null){
            //set filtrDataOd initially to 7 days ago
            GregorianCalendar dzis = new GregorianCalendar();
            dzis.add(Calendar.DAY_OF_YEAR, -7);
            filtrDataOd = Integer.parseInt(format.format(dzis.getTime()));
            filtrDataDo = Integer.parseInt(format.format(new Date()));
        }
        // The query starts before the list view is attached; the adapter is only set once the task
        // finishes.
        fillList(filtrDataOd, filtrDataDo);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A tap on this footer arrives in onListItemClick with id -1 and is ignored there.
        getListView().addFooterView(listFooterView);

        // When the hosting activity is embedded in KlientInfoActivity, the parent's gesture
        // listener is attached to the list so swipes on the list reach it.
        Activity parent = getActivity().getParent();
        if(parent!=null && parent instanceof KlientInfoActivity ){
            OnTouchListener gestureListener = (((KlientInfoActivity)parent).getGestureListener());
            getListView().setOnTouchListener(gestureListener);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both dates must be present to be restored; otherwise neither field is changed.
        if(savedInstanceState!=null){
            int od = savedInstanceState.getInt("filtrDataOd", -1);
            int _do = savedInstanceState.getInt("filtrDataDo", -1);
            if(od!=-1 && _do!=-1){
                filtrDataOd = od;
                filtrDataDo = _do;
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Any exception from requery is swallowed so that resuming still completes.
        try{
            if(cursor!=null)
                cursor.requery();
        }catch(Exception e){

        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("filtrDataOd", filtrDataOd);
        outState.putInt("filtrDataDo", filtrDataDo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes the tapped item's action id to the matching activity launch, using the ids stored by
     * the last row tap.
     */
    private QuickAction.OnActionItemClickListener quickActionOnActionItemClickListener = new QuickAction.OnActionItemClickListener() {

        @Override
        public void onItemClick(ActionItem item){
            onItemClick(item.getActionId());
        }

        public void onItemClick(int actionId) {
            switch (actionId) {
                case ID_EDIT:
                    editPodgladZam(currentSelectedExtOrderId);
                    break;

                case ID_JUMP:
                    jumpMoje(currentSelectedZamId);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(id==-1)
            return;

        // Reset on every tap so an id from an earlier row is never reused.
        currentSelectedZamId = -1;
        boolean jumpActive = false;

        ExtOrder extOrder = ExtOrderSelectHelper.getExtOrder(dbh.getDB(), id);


        try {
            // wuzet is split on "/" and its second segment is read as a local order id, so
            // "X/15/M" gives 15; a missing or non-numeric segment throws and the catch leaves the
            // jump hidden.
            String[] parts = extOrder.getWuzet().split("/");
            long zamTabletId = Long.parseLong(parts[1]);
            Zamowienie zamMoje = ZamowienieSelectHelper.getZamowienie(dbh.getDB(), zamTabletId);
            if (zamMoje != null) {
                // The jump is offered only when the local order has the same id_mio as the
                // external one.
                if (zamMoje.getIdMio().compareTo(extOrder.getIdMio()) == 0) {
                    try{
                        currentSelectedZamId = zamMoje.getId();
                    }catch(Exception e){

                    }
                    jumpActive = true;
                }
            }
        } catch(Exception e){
        }



        currentSelectedExtOrderId = id;
        currentSelectedView = v;

        // The second action is shown only when a matching local order was found above.
        mQuickActionPodglad.setVisible(ID_JUMP, jumpActive);
        mQuickActionPodglad.show(v);
        super.onListItemClick(l, v, position, id);
    }

    protected void editPodgladZam(long id){

        Intent intent = new Intent();
        intent.setClass(getActivity(), ExtOrderViewActivity.class);

        // The external order id is passed under the "id_zam" key.
        intent.putExtra("id_zam", id);

        startActivity(intent);

    }

    protected void jumpMoje(long id){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ZamowienieViewEditActivity.class);

        intent.putExtra("id_zam", id);

        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // cancel(true) makes the task finish through onCancelled, which dismisses its dialog,
        // instead of onPostExecute.
        if(extOrderFillListTask!=null){
            extOrderFillListTask.cancel(true);
            extOrderFillListTask = null;
        }
        super.onDestroy();
    }

    private void fillList(int dataOd, int dataDo){

        // The label reads the fields rather than the parameters; every caller here passes those
        // same fields.
        textViewOkres.setText("Zakres dat:\n" + FormatUtil.intToDateString(filtrDataOd) + " - " + FormatUtil.intToDateString(filtrDataDo));

        // Only the most recent task is kept in this field, so onDestroy can cancel only that one.
        extOrderFillListTask = new ExtOrderFillListTask();
        extOrderFillListTask.execute(new Integer[]{dataOd, dataDo});
    }

    @Override
    public void onDialogClosed(int dataOd, int dataDo, String zrodlo, boolean tylkoMoje) {
        filtrDataOd = dataOd;
        filtrDataDo = dataDo;
        tylkoMojeFilter = tylkoMoje;
        zrodloFilter = zrodlo;
        fillList(dataOd, dataDo);
    }

    private class ExtOrderFillListTask extends AsyncTask<Integer, Integer, Cursor>{
        private ProgressDialog progressDialog;
        private long currentProcessingTime;

        @Override
        protected void onPreExecute() {

            // The dialog decision uses the duration of the previous query, because this one has
            // not run yet.
            if(processingTime>LONG_PROCESSING_TIME){
                try{
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Pobieranie listy zamówień");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected Cursor doInBackground(Integer... args) {

            int dataOd = args[0];
            int dataDo = args[1];


            long t1 = System.currentTimeMillis();

            if(this.isCancelled()){
                return null;
            }


            Cursor cur =  null;


            // Beyond the date, client and source filters, this branch keeps only source 'P' rows
            // for which a local order exists whose "/id/magazyn" ends wuzet and whose id_mio
            // matches, the same pairing onListItemClick checks. A query error here is caught and
            // leaves cur null.
            if(tylkoMojeFilter){
                try{
                    cur =  dbh.getDB().rawQuery("select _id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, label_kli, label_mio, ref_ext, wuzet, zam_zrod from extorder where data >= ? and data <= ? and id_kli like ? and zam_zrod='P' "
                            + " and exists (select * from zamowienia where extorder.wuzet like '%/'||zamowienia._id||'/'||zamowienia.magazyn and zamowienia.id_mio = extorder.id_mio) "
                            + " and zam_zrod like ? order by magazyn, ref_ext desc, czas desc, _id desc",
                            new String[]{Integer.toString(dataOd), Integer.toString(dataDo), idKliFilter, zrodloFilter});
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                // The four parameters bind, in order, to the start date, end date, client pattern
                // and source pattern.
                cur =  dbh.getDB().rawQuery("select _id, data, dats, pozycji, id_kli, id_mio, upust, termin, wart_zl, wart_vat, uwaga, czas, spos_zapl, magazyn, dok, label_kli, label_mio, ref_ext, wuzet, zam_zrod from extorder where data >= ? and data <= ? and id_kli like ? and zam_zrod like ? order by magazyn, ref_ext desc, czas desc, _id desc",
                            new String[]{Integer.toString(dataOd), Integer.toString(dataDo), idKliFilter, zrodloFilter});
            }
            long t3 = System.currentTimeMillis();
            Log.d("sql-time", "Czas zam: "+(t3-t1));


            // Saved on the task and copied to processingTime in onPostExecute, where it decides
            // the next load's dialog.
            currentProcessingTime = t3-t1;

            return cur;
        }

        @Override
        protected void onPostExecute(Cursor cur) {
            double wartoscZamow = 0;

            // Column 8 of the select list is wart_zl; summing walks the whole cursor, so
            // moveToFirst below rewinds it before the adapter uses it.
            while(cur.moveToNext()){
                wartoscZamow += cur.getDouble(8);
            }

            // The sum is rounded to 2 decimal places before being formatted with the currency
            // suffix.
            wartoscZamow = NumberUtil.round(wartoscZamow, 2);;
            textWartosc.setText(FormatUtil.doubleToCash(wartoscZamow) + " zł");

            cur.moveToFirst();


            try{
                // The dialog is dismissed whenever this task showed one in onPreExecute, since
                // another task may have changed processingTime in the meantime.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // The next fillList call shows a dialog only if this query was slow.
            processingTime = currentProcessingTime;

            // The old cursor is released from activity management before closing, so the activity
            // does not try to requery a closed cursor.
            if(cursor!=null){
                if(getActivity()!=null)
                    getActivity().stopManagingCursor(cursor);
                cursor.close();
            }

            cursor = cur;

            // If the fragment is detached, the new cursor is kept in the field but is neither
            // managed nor shown.
            if(getActivity()!=null){

                getActivity().startManagingCursor(cursor);
                // The adapter is created once; later loads only swap its cursor.
                if(adapter==null){
                    adapter = new ListaExtOrderCursorAdapter(getActivity(), cursor);
                    setListAdapter(adapter);
                }
                else{
                    adapter.changeCursor(cursor);
                }
                adapter.notifyDataSetChanged();

                super.onPostExecute(cur);
            }
        }

        @Override
        protected void onCancelled() {
            try{
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            super.onCancelled();
        }

    }


}
