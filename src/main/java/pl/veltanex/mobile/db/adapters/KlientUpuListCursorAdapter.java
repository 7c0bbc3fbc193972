/*
 * Lists product rows from a cursor in klient_upu_row views, each showing name, price and a date
 * range. The adapter also keeps a list of selected column 0 ids, which bindView marks with a tick.
 * setSelectedItem toggles an id in that list, and the tick changes only when the row is bound
 * again.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.conv.DateFormat;

public class KlientUpuListCursorAdapter extends CursorAdapter {
    /**
     * Selected ids in the order they were toggled on. getSelectedIds returns this same list, not a
     * copy.
     */
    private List<Long> selectedIds;
    private DecimalFormat df;
    public KlientUpuListCursorAdapter(Context ctx, Cursor cursor){
        super(ctx, cursor, false);
        selectedIds= new ArrayList<Long>();
        // Always two decimals, so 12.5 shows as 12.50 and 0.5 as 0.50. Large values get no
        // grouping separator.
        df= new DecimalFormat("########0.00");
    }

    @Override
    public void bindView(View view, Context arg1, Cursor cursor) {
        RowViewHandler handler= (RowViewHandler) view.getTag();
        // A 0 in column 5 puts "* " in front of the name.
        handler.nazwaTowaru.setText((cursor.getInt(5) == 0 ? "* " : "") + cursor.getString(1));
        handler.cena.setText(df.format(cursor.getDouble(2))+ " zł");
        handler.daty.setText(DateFormat.formatToDate(cursor.getInt(3))+"  -  "+
                DateFormat.formatToDate(cursor.getInt(4)));

        if(selectedIds.contains(cursor.getLong(0))){
            handler.nazwaTowaru.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.tick, 0);
        }
        else
            handler.nazwaTowaru.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
        LayoutInflater inflater= ( LayoutInflater )ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view= inflater.inflate( R.layout.klient_upu_row, null);
        TextView nazwaTowaru= ( TextView )view.findViewById( R.id.klient_upu_row_id_nazwa_towaru );
        TextView daty= ( TextView )view.findViewById( R.id.klient_upu_row_id_daty );
        TextView cena= ( TextView )view.findViewById( R.id.klient_upu_row_id_cena );
        RowViewHandler handler= new RowViewHandler();
        handler.nazwaTowaru= nazwaTowaru;
        handler.daty= daty;
        handler.cena= cena;
        view.setTag( handler );

        return view;
    }

    public void setSelectedItem(long product_id){
        if(selectedIds.contains( product_id )){
            // The boxed product_id selects remove(Object), so the matching value is removed rather
            // than the element at that index.
            selectedIds.remove( product_id );
        }
        else{
            selectedIds.add( product_id );
        }
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    private class RowViewHandler{
        private TextView nazwaTowaru;
        private TextView daty;
        private TextView cena;
    }
}
