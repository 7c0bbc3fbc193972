/*
 * Drives a RecyclerView over a cursor, through BaseCursorAdapter, with the same target, achieved
 * and estimate fields plus a "mio" figure and an expandable detail table. changeExpand toggles a
 * row id in the expanded list, records it as lastExpand and asks for that one item to be rebound.
 * onBindViewHolder then builds the table for expanded rows. Column 7 gives pipe-separated header
 * parts, and detailMap, keyed by the row id in column 0, gives the data lines. Clicks and long
 * clicks are passed to the caller's OnAdClickListener with the adapter position.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.FormatUtil;

public class ListaAdCsMioCursorAdapter extends BaseCursorAdapter<ListaAdCsMioCursorAdapter.RowViewHandler>
{
	
	/**
	 * Used for resources, drawables, the inflater and for creating the table rows built in code.
	 */
	private final Context context;
	private final OnAdClickListener listener;
	/**
	 * Maps a row id (cursor column 0) to detail lines; each line is pipe-separated and its cells
	 * are matched by position with the header parts from column 7.
	 */
	private final Map<Long, List<String>> detailMap;
	/**
	 * Ids of rows whose detail table is open; it survives cursor rebinds because it is keyed by
	 * id, not by position.
	 */
	private final ArrayList<Long> expanded = new ArrayList<Long>();
	
	/**
	 * Id of the row toggled last; its table fades in once and the field is then set back to 0.
	 */
	private long lastExpand;
	
	public ListaAdCsMioCursorAdapter(Context context, Cursor c, OnAdClickListener listener, Map<Long, List<String>> detailMap)
	{
		super(c);
		this.context = context;
		this.listener = listener;
		this.detailMap = detailMap;
	}
	
	/**
	 * pos must be the item's adapter position, because only that item is rebound by
	 * notifyItemChanged.
	 */
	public void changeExpand(long id, int pos)
	{
		this.lastExpand = id;
		if(expanded.contains(id)) {
			// id is a long, so this resolves to remove(Object) with a boxed Long and removes by
			// value, not by index.
			expanded.remove(id);
		} else {
			expanded.add(id);
		}
		notifyItemChanged(pos);
	}
	
	class RowViewHandler extends RecyclerView.ViewHolder
	{
		public RowViewHandler(View itemView)
		{
			super(itemView);
		}

		private TextView nazwa;
		private TextView target;
		private TextView realizacja;
		private TextView realproc;
		private TextView estymacja;
		private TextView estproc;
		private TextView mio;

		private TableLayout tab;
		private HorizontalScrollView hsv;
		private ImageView imgExpand;
		/**
		 * Called on each bind, replacing the previous listeners; the NO_POSITION check drops
		 * clicks that arrive while the holder has no adapter position, for example during removal.
		 */
		public void bindListener(final ListaAdCsMioCursorAdapter.OnAdClickListener listener) {
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (getAdapterPosition() != RecyclerView.NO_POSITION)
						listener.onItemClick(getAdapterPosition(), view);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					if (getAdapterPosition() != RecyclerView.NO_POSITION)
						return listener.onLongItemClick(getAdapterPosition(), view);
					return false;
				}
			});
		}

	}

	@Override
	public void onBindViewHolder(RowViewHandler rvh, Cursor cursor)
	{
		// The id in column 0 is the key for both expanded and detailMap.
		final long id = cursor.getLong(0);

		rvh.nazwa.setText("Nazwa: "+cursor.getString(1));
		rvh.target.setText(FormatUtil.doubleToCash(cursor.getDouble(2)));
		
		rvh.realizacja.setText(FormatUtil.doubleToCash(cursor.getDouble(3)));
		rvh.realproc.setText(FormatUtil.doubleToProc(cursor.getDouble(3)/cursor.getDouble(2)));
		
		int remaining = cursor.getInt(5);
		
		// Colours are reset on every bind because holders are reused across rows.
		rvh.estymacja.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		rvh.estproc.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		rvh.realizacja.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		rvh.realproc.setTextColor(rvh.nazwa.getTextColors().getDefaultColor());
		
		if(remaining==1) {
			if(cursor.getDouble(4)<=0) {
				rvh.realizacja.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
				rvh.realproc.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
			} else {
				rvh.estymacja.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
				rvh.estproc.setTextColor(context.getResources().getColor(R.color.delikatny_czerwony));
			}
		}
		
		if(cursor.getDouble(4)<=0) {
			rvh.estymacja.setText("---");
			rvh.estproc.setText("--- %");
		} else {
			rvh.estymacja.setText(FormatUtil.doubleToCash(cursor.getDouble(4)));
			rvh.estproc.setText(FormatUtil.doubleToProc(cursor.getDouble(4)/cursor.getDouble(2)));
		}
	
		// When column 8 is positive, mio shows column 6 divided by it as a percentage, e.g. 3 / 4
		// = 0.75; otherwise column 6 is shown as an amount.
		int nb = cursor.getInt(8);
		
		if(nb>0) {
			try {
				rvh.mio.setText(FormatUtil.doubleToProc(cursor.getDouble(6) / nb));
			} catch (Exception e) {
				rvh.mio.setText("err?");
			}
		} else {
			rvh.mio.setText(FormatUtil.doubleToCash(cursor.getDouble(6)));
		}

		// The table is cleared first so detail rows from the holder's previous row never remain,
		// including on collapsed rows.
		rvh.tab.removeAllViews();
		
		// The collapsed icon is the default; expanded rows switch to the other icon just below.
		rvh.imgExpand.setImageDrawable(context.getDrawable(R.drawable.baseline_expand_more_32));

		if(expanded.contains(id)) {
			rvh.imgExpand.setImageDrawable(context.getDrawable(R.drawable.baseline_expand_less_32));
			try {
				String struktura = cursor.getString(7);
				String[] aStrukt = struktura != null ? struktura.split("\\|") : null;
				// The structure is used only if it is non-null, longer than one character after
				// trimming and splits into more than two parts, e.g. "A[TEXT]|B[NUMBER]|C[NUMBER]"
				// gives three header columns; anything else gets the single message row.
				if (struktura != null && struktura.trim().length() > 1 && aStrukt != null && aStrukt.length > 2)
				{
					// row holds the header names and row2 holds a separator under each header
					// cell.
					TableRow row = new TableRow(context);

					TableRow row2 = new TableRow(context);
					for (String nm : aStrukt)
					{

						// The header name is the text before the first '['; a part without '['
						// makes substring throw, and the catch below replaces the table with the
						// error rows.
						String simpleName = nm.substring(0, nm.indexOf('['));

						TextView tv = new TextView(context);
						// Columns whose part ends in "[NUMBER]" are right-aligned, both in the
						// header and in the data cells.
						if (nm.endsWith("[NUMBER]"))
							tv.setGravity(Gravity.RIGHT);

						tv.setPadding(16, 0, 16, 8);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						tv.setText(simpleName);

						row.addView(tv);

						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View separator = inflater.inflate(R.layout.view_separator, null);
						separator.setPadding(0, 0, 0, 8);
						row2.addView(separator);
					}

					rvh.tab.addView(row);
					rvh.tab.addView(row2);

					if (detailMap.containsKey(id))
					{
						List<String> le = detailMap.get(id);
						for (String dt : le)
						{
							// Cell i takes its alignment from header part i; a data line with more
							// cells than header parts throws on that index and ends in the catch
							// block.
							String[] aDt = dt.split("\\|");
							TableRow row3 = new TableRow(context);

							int i = 0;
							for (String d : aDt)
							{

								TextView tv = new TextView(context);
								if (aStrukt[i].endsWith("[NUMBER]"))
									tv.setGravity(Gravity.RIGHT);

								tv.setPadding(16, 0, 16, 8);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								tv.setText(d);

								row3.addView(tv);

								i++;

							}

							rvh.tab.addView(row3);
						}
					} else {
						// An expanded row with a valid structure but no entry in detailMap gets
						// one placeholder row.
						TableRow row3 = new TableRow(context);
						TextView tv = new TextView(context);

						tv.setPadding(16, 0, 16, 8);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						tv.setText("Brak danych...");

						row3.addView(tv);

						rvh.tab.addView(row3);
					}
					
					// Only the row just toggled fades in: 100 ms starting after 300 ms. Clearing
					// lastExpand stops later rebinds, such as scrolling, from animating again.
					if(id==lastExpand) {
						Animation a = new AlphaAnimation(0f,1f);
						a.setStartOffset(300);
						a.setDuration(100);
						rvh.tab.setAnimation(a);
						lastExpand=0;
					}
					
				} else {
					TableRow row3 = new TableRow(context);
					TextView tv = new TextView(context);

					tv.setPadding(16, 0, 16, 8);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					tv.setText("Nie można wyświetlić szczegółów. Brak danych...");

					row3.addView(tv);

					rvh.tab.addView(row3);
				}

				// Posted so the scroll runs after the new table is laid out and its width is
				// known; it then jumps to the right edge.
				rvh.hsv.post(new Runnable()
				{
					@Override
					public void run()
					{
						rvh.hsv.fullScroll(View.FOCUS_RIGHT);

					}
				});

			} catch (Exception e) {
				// Any failure while building the details is reported silently through ACRA. The
				// partly built table is removed and replaced by three rows: a message, the
				// exception text and the current time.
				ACRA.getErrorReporter().handleSilentException(e);
				rvh.tab.removeAllViews();
				TableRow row3 = new TableRow(context);
				TextView tv = new TextView(context);

				tv.setPadding(16, 0, 16, 8);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setText("Wystąpił błąd podczas generowania danych szczegółowych.");

				row3.addView(tv);

				rvh.tab.addView(row3);
				
				TableRow row4 = new TableRow(context);
				TextView tv2 = new TextView(context);

				tv2.setPadding(16, 0, 16, 8);
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv2.setText("Wyjątek: " + e.getLocalizedMessage());
				
				row4.addView(tv2);
				
				rvh.tab.addView(row4);
				
				TableRow row5 = new TableRow(context);
				TextView tv3 = new TextView(context);
				
				tv3.setPadding(16, 0, 16, 8);
				tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv3.setText("Czas: " + new Date());
				
				row5.addView(tv3);
				
				rvh.tab.addView(row5);

			}
		}
		// The listener is re-bound here because holders are created without one.
		rvh.bindListener(listener);

	}

	@Override
	public RowViewHandler onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the layout's own root layout params are not applied, so full width
		// and wrapped height are set explicitly.
		View root = inflater.inflate(R.layout.adcs_mio_row, null);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView nazwa = (TextView)root.findViewById(R.id.adcs_row_id_nazwa_adcs);
		TextView target = (TextView)root.findViewById(R.id.adcs_row_id_target);
		TextView realizacja = (TextView)root.findViewById(R.id.adcs_row_id_realizacja);
		TextView realproc = (TextView)root.findViewById(R.id.adcs_row_id_realproc);
		TextView estymacja = (TextView)root.findViewById(R.id.adcs_row_id_estymacja);
		TextView estproc = (TextView)root.findViewById(R.id.adcs_row_id_estproc);
		TextView mio = (TextView)root.findViewById(R.id.adcs_row_id_mo);
		
		TableLayout tab =  (TableLayout)root.findViewById(R.id.adcs_row_id_det_tab);
		HorizontalScrollView hsv =  (HorizontalScrollView)root.findViewById(R.id.adcs_row_id_scroll);
		
		ImageView expandImg = (ImageView)root.findViewById(R.id.adcs_row_id_img_expand);
		
		RowViewHandler rvh = new RowViewHandler(root);
		rvh.nazwa = nazwa;
		rvh.target = target;
		rvh.realizacja = realizacja;
		rvh.realproc = realproc;
		rvh.estymacja = estymacja;
		rvh.estproc = estproc;
		rvh.mio = mio;
		rvh.tab = tab;
		rvh.imgExpand = expandImg;
		rvh.hsv = hsv;
		
		return rvh;
	}
	
	/**
	 * Positions passed in are adapter positions; the value returned by onLongItemClick becomes the
	 * result of the long-click handler, i.e. whether the long click was consumed.
	 */
	public static interface OnAdClickListener {
		void onItemClick(int position, View view);
		boolean onLongItemClick(int position, View view);
	}

	
	

}
