/*
 * Reads details of the user row and two derived flags from SQLite. Every user query takes the
 * first row returned, with no filter or ordering. isVan and isMobCen keep their answer in the
 * shared Cache, so later changes to magaz or user are not reflected while those entries remain.
 */
package pl.veltanex.mobile.db.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.tools.Cache;

public class UserSelectHelper {
	/**
	 * Holds the name, user name and phone number built by getUserData.
	 */
	public static class UserData{
		private String imieNaziwsko;
		private String userName;
		private String tel;

		public String getImieNaziwsko() {
			return imieNaziwsko;
		}

		public void setImieNaziwsko(String imieNaziwsko) {
			this.imieNaziwsko = imieNaziwsko;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}
		
	}

	/**
	 * The phone number is copied only when the TEL_NA_WYDRUKU param is on; otherwise tel stays
	 * null. userName is taken from fox_id. Returns null when the table has no rows.
	 */
	public static UserData getUserData(SQLiteDatabase db){
		Cursor c = db.query("user", new String[] { "imie_nazwisko", "nr_tel", "fox_id" }, null, null, null, null, null);
		try {
			if (c.moveToNext()) {
				UserData data = new UserData();
				data.setImieNaziwsko(c.getString(0));
				if(Params.isParamValue(db, Params.TEL_NA_WYDRUKU, false)){
					data.setTel(c.getString(1));
				}
				data.setUserName(c.getString(2));
				return data;
            }
        } finally {
        	 c.close();
        }
		return null;
	}

	/**
	 * Returns "?" instead of null when the table has no rows.
	 */
	public static String getImieNazwisko(SQLiteDatabase db) {
		Cursor c = db.query("user", new String[] { "imie_nazwisko" }, null, null, null, null, null);
		try {
			if (c.moveToNext()) {
                return c.getString(0);
            }
        } finally {
        	 c.close();
        }
		return "?";
	}
	
	/**
	 * Returns -1 when the table has no rows.
	 */
	public static long getId(SQLiteDatabase db) {
		Cursor c = db.query("user", new String[] { "user_id" }, null, null, null, null, null);
		try {
			if (c.moveToNext()) {
                return c.getLong(0);
            }
        } finally {
        	 c.close();
        }
		return -1;
	}

	/**
	 * True when the largest van value over all warehouse rows is exactly 1. The aggregate always
	 * returns one row, so moveToFirst succeeds even when the table is empty.
	 */
	public static boolean isVan(SQLiteDatabase db) {
		String key = "user-is-van";
		Cache cache = Cache.getCache();
		if (cache.containsKey(key)) {
			return (Boolean) cache.get(key);
		}
		
		Cursor c = null;
		try {
            c = db.query("magaz", new String[] { "max(van)" }, null, null, null, null, null);
            if (c.moveToFirst()) {
                boolean ret = c.getLong(0)==1;
				cache.put(key, ret);
				return ret;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
		return false;
	}

	/**
	 * Reads mob_cen from the first user row and treats only 1 as true. An empty table returns
	 * false without caching, so the query runs again on the next call.
	 */
	public static boolean isMobCen(SQLiteDatabase db) {
		String key = "user-mob-cen";
		Cache cache = Cache.getCache();
		if (cache.containsKey(key)) {
			return (Boolean) cache.get(key);
		}
		
		Cursor c = null;
		try {
			c = db.query("user", new String[] { "mob_cen" }, null, null, null, null, null);
			if (c.moveToFirst()) {
				boolean ret = c.getLong(0)==1;
				cache.put(key, ret);
				return ret;
			}
        } finally {
            if (c != null) {
                c.close();
            }
        }
		return false;
	}

}
