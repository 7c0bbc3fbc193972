/*
 * Binds client rows from a cursor into klient_row views for a RecyclerView, reading columns by
 * position: 0 id, 2 name, 3 to 5 address parts, 6 the nip text, 1 a value that hides it, 7 a
 * timestamp, 8 a Y flag and 9 to 11 optional hex colours. The colour of the name and nip comes
 * from the first non-blank colour column, then from the Y flag, then from the address view's
 * default. Clicks and long clicks are passed with the adapter position to the listener given to
 * the constructor.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.veltanex.mobile.R;

public class KlientListCursorAdapter extends BaseCursorAdapter<KlientListCursorAdapter.RowViewHandler> {

    public interface OnKlientClickListener {
        void onItemClick(int position, View view);
        boolean onLongItemClick(int position, View view);
    }


    /**
     * Ids of clients that get a wrench icon after their name. The value may be null, which means
     * no client gets the icon.
     */
    private List<Long> klienciPn;
    private OnKlientClickListener listener;
    public KlientListCursorAdapter(Context ctx, Cursor cursor, List<Long> klienciPn, OnKlientClickListener listener){
        super(cursor);
        this.setHasStableIds(false);
        this.klienciPn= klienciPn;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RowViewHandler holder, Cursor cursor) {
        // The address is column 3, a comma, then column 5 and column 4, so the column order
        // differs from the display order.
        holder.nazwaKlienta.setText(cursor.getString(2));
        holder.adres.setText(cursor.getString(3) + ", " + cursor.getString(5) + " "
                + cursor.getString(4));
        holder.nip.setText(cursor.getString(6));

        // A positive value in column 1 hides the nip line; zero or a negative value shows it. Both
        // branches are needed because the holder is recycled.
        if(cursor.getLong(1)>0){
            holder.nip.setVisibility( View.GONE );
        }
        else{
            holder.nip.setVisibility( View.VISIBLE );
        }

        // Columns 9, 10 and 11 are tried in turn, and only the first non-null, non-blank one is
        // used. A leading # is added for Color.parseColor, so FF0000 becomes #FF0000, which is
        // red.
        if(!cursor.isNull(9) && cursor.getString(9).trim().length() >0){
            int color= Color.parseColor("#"+cursor.getString( 9 ));
            holder.nazwaKlienta.setTextColor(color);
            holder.nip.setTextColor(color);
        }
        else if(!cursor.isNull(10) && cursor.getString(10).trim().length() >0){
            int color= Color.parseColor("#"+cursor.getString( 10 ));
            holder.nazwaKlienta.setTextColor(color);
            holder.nip.setTextColor(color);
        }
        else if(!cursor.isNull(11) && cursor.getString(11).trim().length() >0){
            int color= Color.parseColor("#"+cursor.getString( 11 ));
            holder.nazwaKlienta.setTextColor(color);
            holder.nip.setTextColor(color);
        }
        else if("Y".equalsIgnoreCase(cursor.getString(8))){
            Context ctx = holder.nazwaKlienta.getContext();
            holder.nazwaKlienta.setTextColor(ctx.getResources().getColor(R.color.niebieski));
            holder.nip.setTextColor(ctx.getResources().getColor(R.color.niebieski));
        }
        else{
            // Every branch sets a colour, because a recycled holder would otherwise keep the
            // previous row's colour. The default is taken from the address view.
            holder.nazwaKlienta.setTextColor( holder.adres.getTextColors().getDefaultColor() );
            holder.nip.setTextColor( holder.adres.getTextColors().getDefaultColor() );
        }

        // Ikona wiadomości, jeśli od czasu z kolumny 7 nie minęły jeszcze 3 dni
        if(cursor.getLong(7) > (System.currentTimeMillis()- 1000l*60*60*24*3 )){
            holder.adres.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message, 0);
        }
        else
            holder.adres.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The column 0 id is boxed to a Long for contains, so it matches only Long elements of
        // equal value.
        if(klienciPn != null && klienciPn.contains(cursor.getLong(0))){
            holder.nazwaKlienta.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.wrench, 0);
        }else
            holder.nazwaKlienta.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);

        // Listeners are attached again on every bind, replacing the ones set for the row this
        // holder showed before.
        holder.bindListener(listener);
    }

    @Override
    public RowViewHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.klient_row, parent, false);
        return new RowViewHandler(view);

    }

    class RowViewHandler extends RecyclerView.ViewHolder{
        TextView nazwaKlienta;
        TextView nip;
        TextView adres;

        public RowViewHandler(View itemView) {
            super(itemView);
            this.nazwaKlienta = (TextView) itemView.findViewById( R.id.klient_row_id_nazwa_klienta );
            this.nip = (TextView) itemView.findViewById( R.id.klient_row_id_nip );
            this.adres = (TextView) itemView.findViewById( R.id.klient_row_id_adres );
        }

        public void bindListener(final OnKlientClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder whose item was removed, or that is not yet laid out, reports
                    // NO_POSITION. In that case the click is dropped and -1 never reaches the
                    // listener.
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition(), view);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION) {
                        return listener.onLongItemClick(getAdapterPosition(), view);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }
}
