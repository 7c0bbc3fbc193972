/*
 * Lists a client's delivery places under a header row. When one is picked, it opens either the
 * document screen or the order screen for that client, passing on the warehouse and the chosen
 * place's id_mio. It then waits for that screen to return, relays a saved result to its own caller
 * and closes.
 */
package pl.veltanex.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import pl.veltanex.mobile.abstractActivities.KlientMiejscaOdbioruActivity;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;

public class KlientMiejscaOdbioruSelectActivity extends KlientMiejscaOdbioruActivity {
    
    /**
     * Request code checked in onActivityResult to recognise the return from the order or document
     * screen.
     */
    private static final int REQ_CODE = 15467;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.klient_mio_select_header,null);
		getListView().addHeaderView(header);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent,final android.view.View v, int position, long id) {
    	// The header row added in onCreate reports id -1, so clicking it does nothing.
    	if(id != -1) {
    		
    		final long idKli = getIntent().getLongExtra("id_kli", -1l);
        	
        	final boolean dokument = getIntent().getBooleanExtra("dokument",false);
        	final String magazyn = getIntent().getStringExtra("magazyn");
        	
        	final Intent intent = new Intent();
        	if(dokument) {
        		intent.setClass(v.getContext(), DokumentActivity.class);
        	} else {
        		intent.setClass(v.getContext(), ZamowienieActivity.class);
        	}
        	intent.putExtra("magazyn", magazyn);
        	intent.putExtra("id_kli", idKli);
        	
        	// The list row id is resolved through KlientoSelectHelper to its record, and that
        	// record's getIdMio value is what the next screen receives.
        	intent.putExtra("id_mio", KlientoSelectHelper.getKlientoId(dbh.getDB(), id).getIdMio());
        	startActivityForResult(intent, REQ_CODE);
        	
    	}
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	if(requestCode == REQ_CODE && resultCode == ZamowienieActivity.RESULT_ZAPISANO) {
    		setResult(ZamowienieActivity.RESULT_ZAPISANO, data);
    	}
    	// Only RESULT_ZAPISANO is forwarded; any other result closes this screen without setting a
    	// result of its own.
    	finish();
    	super.onActivityResult(requestCode, resultCode, data);
    }

	
    
}
