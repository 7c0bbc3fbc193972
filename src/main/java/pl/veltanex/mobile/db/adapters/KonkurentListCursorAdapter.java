/*
 * Shows cursor rows in the klient_row layout as two lines: column 2 on the first line, and column
 * 0 with column 1 as the symbol on the second. Clicks and long clicks go to the listener with the
 * holder's adapter position.
 */
package pl.veltanex.mobile.db.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.veltanex.mobile.R;

public class KonkurentListCursorAdapter extends BaseCursorAdapter<KonkurentListCursorAdapter.RowViewHandler> {

    public interface OnKonkurentClickListener {
        void onItemClick(int position, View view);
        boolean onLongItemClick(int position, View view);
    }

    private final OnKonkurentClickListener listener;

    public KonkurentListCursorAdapter(OnKonkurentClickListener listener, Cursor cursor){
        super(cursor);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RowViewHandler holder, Cursor cursor) {
        holder.linia1.setText(cursor.getString(2));
        // For id 12 and symbol AB, the second line reads "#12,   Symbol: AB".
        holder.linia2.setText("#"+cursor.getString(0)+",   Symbol: "+cursor.getString(1));
        // Listeners are attached again on each bind, replacing those of the row this holder showed
        // before.
        holder.bindListener(listener);
    }

    @Override
    public RowViewHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.klient_row, parent, false);
        return new RowViewHandler(view);
    }

    class RowViewHandler extends RecyclerView.ViewHolder{
        private TextView linia1;
        private TextView linia2;

        public RowViewHandler(View itemView) {
            super(itemView);

            // Only the name and address views of klient_row are filled; its nip view keeps its
            // inflated content.
            linia1= ( TextView )itemView.findViewById( R.id.klient_row_id_nazwa_klienta );
            linia2= ( TextView )itemView.findViewById( R.id.klient_row_id_adres );
        }

        public void bindListener(final OnKonkurentClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(getAdapterPosition(), view);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener's return value decides whether the long press is consumed.
                    return listener.onLongItemClick(getAdapterPosition(), view);
                }
            });
        }
    }
}
