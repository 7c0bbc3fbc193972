/*
 * Shows one client's notes from the last three days, newest first, and lets the user add a note.
 * onCreateView reads id_kli from the arguments, wires the send button and starts MsgsFillListTask.
 * That task clears the client's k_new_msg flag and queries the notes in the background. Its
 * onPostExecute swaps the new cursor into the shared cursor field and into the adapter. Sending
 * writes through SyncDatabaseHelper and then requeries the cursor held in that field.
 */
package pl.veltanex.mobile;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.SyncDatabaseHelper;
import pl.veltanex.mobile.db.adapters.ListaMsgCursorAdapter;
import pl.veltanex.mobile.db.entities.KlientMsg;

public class KlientNotatkiFragment extends ListFragment {
	
	private DokDatabaseHelper dbh;
	/**
	 * Client id as text for SQL arguments; stays null when the arguments are missing or id_kli is
	 * -1.
	 */
	private String idKli;
	/**
	 * Cursor currently shown by the adapter; replaced and closed by MsgsFillListTask and requeried
	 * after a send or on resume.
	 */
	private Cursor cursor = null;
	
	private ListaMsgCursorAdapter adapter;
	private MsgsFillListTask msgsFillListTask;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		View v = inflater.inflate(R.layout.lista_msg, null);
		
		dbh = new DokDatabaseHelper(getActivity(), true, false);
		
		Bundle args = getArguments();
		if(args != null) {
			long idKli_ = args.getLong("id_kli", -1);
		 
			if(idKli_ != -1)
				this.idKli = Long.toString(idKli_);
		}
		
    	final EditText txt = (EditText) v.findViewById(R.id.lista_msg_id_text);
		
		ImageButton send = (ImageButton) v.findViewById(R.id.lista_msg_id_button_send); 
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A note needs at least three characters once surrounding whitespace is trimmed;
				// shorter input only shows a toast.
				if(txt.getText() != null && txt.getText().toString().trim().length() >= 3) {
	    			SyncDatabaseHelper sdbh = new SyncDatabaseHelper(getActivity(), true);
					String from = "";
					long idUser = 0;
					long id = 0;
					Cursor cursor = null;
					try {
						cursor = sdbh.getDB().query("user", new String[]{"fox_id","imie_nazwisko","user_id"}, null,
								null,null,null,null);
						// Only the first row of user is read; its imie_nazwisko and fox_id form
						// the sender label as "imie_nazwisko (fox_id)".
						if(cursor.moveToNext()){
							from = cursor.getString(1) + " (" + cursor.getString(0) + ")";
							idUser = cursor.getLong(2);
						}
						cursor.close();
						
						// The new note takes an id one below the smallest existing _id, e.g. ids 5
						// and 9 give 4, so it cannot clash with any id already in the table.
						cursor = sdbh.getDB().query("klient_msg", new String[]{"min(_id)-1"}, null, null , null, null, null);
						if(cursor.moveToNext()){
							id = cursor.getLong(0);
						}
						
					} finally {
						if(cursor != null)
							cursor.close();
					}
					
					KlientMsg kmsg = new KlientMsg();
					kmsg.setId(id);
	    			kmsg.setCzas(System.currentTimeMillis());
	    			kmsg.setIdKli(Long.parseLong(idKli));
	    			kmsg.setSenderUserId(idUser);
	    			kmsg.setNadawca(from);
	    			kmsg.setTresc(txt.getText().toString());
	    			kmsg.setWyslano(0);
	    			
	    			sdbh.klientMsgInsert(kmsg, idUser);
	    			sdbh.release();
	    			
	    			// The field is named through the outer class because the local cursor declared
	    			// in this handler shadows it.
	    			KlientNotatkiFragment.this.cursor.requery();
					adapter.notifyDataSetChanged();
					txt.setText("");
				} else 
					Toast.makeText(getActivity(), "Wprowadź treść wiadomości", Toast.LENGTH_SHORT).show();
			}
		});
		
		fillList();
		
		return v;
	}
	
	@Override
	public void onResume() {
		try {
			// Requery failures on resume are swallowed, leaving the list as it was.
			if(cursor != null) {
				cursor.requery();
			}
		} catch(Exception e){
			
		}
		super.onResume();
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	
	@Override
    public void onListItemClick(ListView lv,final android.view.View v, int position, long id) {
    	// Rows reporting id -1 are not passed on to the default click handling.
    	if(id == -1)
    		return;
    	
    	super.onListItemClick(lv, v, position, id);    	
    }
	
	
	
	@Override
	public void onDestroy() {
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which dismisses
		// the progress dialog without touching the list.
		if(msgsFillListTask != null) {
			msgsFillListTask.cancel(true);
			msgsFillListTask = null;
		}
		
		super.onDestroy();
	}

	
	private void fillList() {
		msgsFillListTask = new MsgsFillListTask();
		msgsFillListTask.execute(new Integer[]{});
	}
	
	private class MsgsFillListTask extends AsyncTask<Integer, Integer, Cursor> {
		
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Pobieranie listy wiadomości");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch(Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Cursor doInBackground(Integer... params) {
			
			long start = System.currentTimeMillis();
			
			if(isCancelled())
				return null;
						
			ContentValues newValue = new ContentValues(1);
			newValue.put("k_new_msg", 0L);
			// Clears k_new_msg on the client row before loading its notes.
			dbh.getDB().update("klient", newValue, "_id = ?", new String[]{idKli});
    	    
			// Three days back is 60*60*24*1000*3 = 259,200,000 ms, which still fits in an int
			// before it is subtracted from the current time.
			Cursor cursor = dbh.getDB().rawQuery(
					"select _id, id_kli, nadawca, tresc, czas, wyslano from klient_msg " +
					" where czas >= ? and id_kli = ? order by czas desc", new String[]{String.valueOf(System.currentTimeMillis() - 60*60*24*1000*3), idKli});
			
			Log.d("sql-time","Czas msg: " + (System.currentTimeMillis() - start));
			
			return cursor;
		}
		
		@Override
		protected void onPostExecute(Cursor result) {
			
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// The previous cursor is released before the new result replaces it in the field.
			if(cursor != null) {
				getActivity().stopManagingCursor(cursor);
				cursor.close();
			}
			
			cursor = result;
			
			// If the fragment is no longer attached, the new cursor is stored in the field but not
			// handed to an adapter.
			if(getActivity() != null) {
				getActivity().startManagingCursor(cursor);
				
				// The adapter is built on the first load only; later loads swap the cursor in with
				// changeCursor.
				if(adapter == null) {
					adapter = new ListaMsgCursorAdapter(getActivity(), cursor);
					setListAdapter(adapter);
				} else {
					adapter.changeCursor(cursor);
				}
				
				
				adapter.notifyDataSetChanged();
				
				super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			super.onCancelled();
		}
	}
	
}
