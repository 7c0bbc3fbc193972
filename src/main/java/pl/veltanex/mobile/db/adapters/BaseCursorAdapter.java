package pl.veltanex.mobile.db.adapters;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor. The callers close their old cursor themselves and call
 * notifyDataSetChanged after swapCursor.
 */
public abstract class BaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public BaseCursorAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, getItem(position));
    }

    /**
     * Returns the cursor moved to the row at position.
     */
    public Cursor getItem(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
