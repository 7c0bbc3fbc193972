package pl.veltanex.mobile;

import android.content.Context;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.tools.Cache;

/** Params (table parametry) written the way the sync writes them, replacing a synced value. */
final class Parametry {

	private Parametry() {
	}

	static void ustaw(Context ctx, long id, String p, String v) {
		DatabaseHelper.getInstance(ctx).getDB().delete("parametry", "_id=?", new String[]{String.valueOf(id)});
		SyncDatabaseHelper sdh = new SyncDatabaseHelper(ctx, true);
		sdh.parametryInsert(id, p, v);
		sdh.release();
		// Params keeps read values in the cache
		Cache.getCache().clear();
	}
}
