package pl.veltanex.mobile;

import android.content.Context;

import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.tools.Cache;

/** Params (table parametry) written the way the sync writes them. */
final class Parametry {

	private Parametry() {
	}

	static void ustaw(Context ctx, long id, String p, String v) {
		SyncDatabaseHelper sdh = new SyncDatabaseHelper(ctx, true);
		sdh.parametryInsert(id, p, v);
		sdh.release();
		// Params keeps read values in the cache
		Cache.getCache().clear();
	}
}
