/*
 * Shows the strings passed in the launching Intent under INTENT_LISTA_WARTOSCI as a list, narrows
 * it as the user types in the search box, and returns the tapped string to the caller under
 * INTENT_FILTR with RESULT_OK before finishing. Each text change stores the text in filtr and
 * reschedules one delayed refresh on the Handler, so the adapter's filter runs 500 ms after the
 * last keystroke; a long press on the box clears it.
 */
package pl.veltanex.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class WyborFiltraActivity extends ListActivity {
	
	public final static String INTENT_LISTA_WARTOSCI="lista_wartosci";
	public final static String INTENT_FILTR="filtr";
	
	
	private EditText filterText = null;

	
	private ArrayList<String> lista;
	
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wybor_filtra);
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				
		
        
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);
        filterText.setLongClickable(true);
        filterText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				filterText.setText("");
				return true;
			}
		});
        
        // A missing extra gives null; an empty adapter is then set instead, so getListAdapter
        // never returns null and the Filterable cast in fillList holds.
        lista=(ArrayList<String>) this.getIntent().getSerializableExtra(INTENT_LISTA_WARTOSCI);
        if(lista!=null){
	        setListAdapter(new ArrayAdapter<String>(this,
	                R.layout.spinner_row,
	                R.id.spinner_row_id_text,
	                lista));
        }else{
	        setListAdapter(new ArrayAdapter<String>(this,
	                R.layout.spinner_row,
	                R.id.spinner_row_id_text,
	                new ArrayList<String>(0)));	        	
        }
	}
	
	    
    /**
     * The item is read from the adapter, not from lista, because after filtering the position
     * indexes the filtered rows.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String item = (String) getListAdapter().getItem(position);
        Intent i=new Intent();
        i.putExtra(INTENT_FILTR, item);
        setResult(RESULT_OK, i);
        finish();
    }
    
    
	
	
	@Override
	protected void onDestroy() {
		filterText.removeTextChangedListener(filterTextWatcher);
		super.onDestroy();
	}
	
	

	
	private String filtr;
	private TextWatcher filterTextWatcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
        }
	
	    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	    }
	
	    // Removing before posting keeps at most one refresh pending: typing "a" then "b" within
	    // 500 ms cancels the first refresh and filters only "ab".
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	filtr=s.toString();
	    	watekOdswiezaniaListy.removeCallbacks(zadanieOdswiezenieListy);
	    	watekOdswiezaniaListy.postDelayed(zadanieOdswiezenieListy, 500);
	    }
	};
	
	
	Handler watekOdswiezaniaListy=new Handler();
    private Runnable zadanieOdswiezenieListy=new Runnable() {
		
		@Override
		public void run() {
			fillList(filtr);
		}
	};
	
	
	
	/**
	 * The ArrayAdapter filter works asynchronously and updates the list only when it publishes its
	 * results.
	 */
	private void fillList(String s){
    	ListAdapter a = getListAdapter();
    	Filter f=((Filterable)a).getFilter();
    	f.filter(s);
	}
	
	
}
