/*
 * Shows daily plan rows from a cursor: the day, its achieved amount, its planned amount and an
 * icon. For the row matching today, the achieved amount comes from the shared Cache under a key
 * built from today and the plan template id, not from the cursor. The icon is a seasonal picture
 * when column 2 is 1, otherwise green or red by whether achievement reached the plan. Today is
 * fixed at construction.
 */
package pl.veltanex.mobile.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;

public class PlanDziennyCursorAdapter extends CursorAdapter {

	private final int dzis;
	private final Context context;
	/**
	 * Part of the cache key, so each plan template reads its own value for today.
	 */
	private final long szablonPlanuId;

	public PlanDziennyCursorAdapter(Context ctx, Cursor c, long szablonPlanuId) {
		super(ctx, c, false);
		context = ctx;
		this.szablonPlanuId = szablonPlanuId;
		dzis = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private class RowViewHandler {
		private TextView data;
		private TextView realizacja;
		private TextView plan;
		private ImageView imageView;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {

		RowViewHandler rvh = (RowViewHandler) row.getTag();
		double realizacja = cursor.getDouble(5);

		// Column 1 holds the day as yyyyMMdd; only today's row swaps column 5 for the cached
		// value.
		if (cursor.getInt(1) == dzis) {
			realizacja = getRealizacjaDzis();
		}

		rvh.data.setText(FormatUtil.intToDateString(cursor.getInt(1)));
		rvh.realizacja.setText(FormatUtil.doubleToCash(realizacja));
		rvh.plan.setText(FormatUtil.doubleToCash(cursor.getDouble(4)) + " zł");

		// Characters 4-5 of the yyyyMMdd string are the month, so 12 and 01 give the snowman and
		// other months the sun; a short or null string also ends in the sun.
		if (cursor.getInt(2) == 1) {
			try {
				if (cursor.getString(1).substring(4, 6).equals("12") || cursor.getString(1).substring(4, 6).equals("01")) {
					rvh.imageView.setImageResource(R.drawable.snowman);
				}
				else {
					rvh.imageView.setImageResource(R.drawable.sun);
				}
			}
			catch (Exception e) {
				rvh.imageView.setImageResource(R.drawable.sun);
			}
		}
		else {
			// Compares against the plan in column 4; equal amounts count as met and get the green
			// bullet.
			if (realizacja >= cursor.getDouble(4)) {
				rvh.imageView.setImageResource(R.drawable.bullet_green);
			}
			else {
				rvh.imageView.setImageResource(R.drawable.bullet_red);
			}
		}
	}

	/**
	 * Key looks like "PlanDziennyCursorAdapter-<dzis>-<id>"; with no entry the achieved amount is
	 * 0. A stored value must be a Double, or the cast fails.
	 */
	private double getRealizacjaDzis() {
		final String key = "PlanDziennyCursorAdapter-" + dzis +"-"+ szablonPlanuId;
		final Cache cache = Cache.getCache();
		if (cache.containsKey(key)) {
			return (Double) cache.get(key);
		}
		return 0d;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = vi.inflate(R.layout.plan_dzienny_row, null);

		TextView v0 = (TextView) row.findViewById(R.id.plan_dzienny_row_id_data);
		TextView v1 = (TextView) row.findViewById(R.id.plan_dzienny_row_id_realizacja);
		TextView v2 = (TextView) row.findViewById(R.id.plan_dzienny_row_id_plan);
		ImageView v3 = (ImageView) row.findViewById(R.id.plan_dzienny_row_id_imageView);

		RowViewHandler rvh = new RowViewHandler();
		rvh.data = v0;
		rvh.realizacja = v1;
		rvh.plan = v2;
		rvh.imageView = v3;

		row.setTag(rvh);

		return row;
	}

}
