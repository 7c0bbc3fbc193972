/*
 * Lists a client's delivery places under a header row and returns the chosen place's id_mio to the
 * caller with RESULT_OK, closing right after the pick.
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

public class KlientMiejscaOdbioruSelectSurveyActivity extends KlientMiejscaOdbioruActivity {
    
	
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
    	// Clicks on the header row, whose id is -1, are ignored, so the screen stays open until a
    	// real place is chosen.
    	if(id != -1) {
    		
        	
        	final Intent intent = new Intent();
        	
        	// The row id is mapped through KlientoSelectHelper to the place's id_mio.
        	intent.putExtra("id_mio", KlientoSelectHelper.getKlientoId(dbh.getDB(), id).getIdMio());
        	setResult(RESULT_OK,intent);
        	finish();
        	
    	}
    	    			
    }
    
    
}
