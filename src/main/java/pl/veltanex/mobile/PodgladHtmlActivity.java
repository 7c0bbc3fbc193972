/*
 * Wraps an HTML fragment from the "html" extra in a fixed XHTML page and shows it in a WebView
 * with JavaScript off and zoom controls on. The long extras prnt and ad_id decide which menus
 * appear. A print action resolves a Bluetooth printer address and type in the background and then
 * calls Print.drukujRaport with prnt. A details action runs AdRptTask with ad_id and id_mio and
 * replaces the page with any non-blank result, and a search box highlights matches. pHtml holds
 * the HTML to keep across recreation, and it takes priority over the intent's extra.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.printing.Print;
import pl.veltanex.mobile.tasks.AdRptTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.PreferencesHelper;

/**
 * Activity which shows HTML page
 * Usually is used when user wants to see report, but it can be used also in other way
 *
 */
public class PodgladHtmlActivity extends AppCompatActivity {
    /**
     * Set from restored state or from the details task result, and written to the saved state in
     * onSaveInstanceState.
     */
    private String pHtml;
	private long prnt;
	private long adId;
	private long idMio;
    private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.help);

		mWebView  = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		Intent i = getIntent();
		String html = i.getStringExtra("html");

		// Saved HTML from a previous instance replaces the intent extra and is kept so it can be
		// saved again.
		if(b != null && b.getString("html") != null){
			html = b.getString("html");
            this.pHtml = html;
		}
		// -1, or -2 for id_mio, marks an extra that was not supplied.
		prnt = i.getLongExtra("prnt", -1);
		adId = i.getLongExtra("ad_id", -1);
		idMio = i.getLongExtra("id_mio", -2);

		StringBuilder doc = new StringBuilder(8*1024);
		String pageHtmlStart =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">" +
				"<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"pl\" lang=\"pl\">" +
				"<head>" +
				"<style type=\"text/css\"> td {  padding-left: 5px; padding-right: 5px; }</style>" +
				"<title>JFox-Mobile - system mobilny dla Android - Example Vendor Sp z o.o.</title>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"<link rel=\"stylesheet\" href=\"style.css\" />" +
				"</head>" +
				"<body>";
		String pageHtmlEnd = "</body></html>";

		// The fragment is appended unchanged; a missing extra makes StringBuilder append the text
		// "null".
		doc
			.append(pageHtmlStart)
			.append(html) 
			.append(pageHtmlEnd);
		// Loaded with no base URL and UTF-8 encoding, so relative references such as style.css
		// have no page location to resolve against.
		mWebView.loadDataWithBaseURL(null, doc.toString(), "text/html", "UTF-8", null);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
        // The two checks are independent, so both menus can be shown together.
        if (prnt != -1){
             inflater.inflate(R.menu.raport, menu);
        }
        if(adId != -1){
            inflater.inflate(R.menu.szczegoly, menu);
            // The search view comes from the szczegoly menu. Every text change and every submit
            // highlights matches, and only a submit is reported as handled.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    searchText(s);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    searchText(s);
                    return true;
                }
            });
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
        int id = item.getItemId();
        switch (id){
            case R.id.menu_raport_prnt :{
                // The database and preferences are read off the main thread, and the print call
                // runs on the main thread in onPostExecute.
                new AsyncTask<Void, Void, Print.PrintParams>() {
                    protected Print.PrintParams doInBackground(Void... params) {
                        DatabaseHelper dbh = DatabaseHelper.getInstance(PodgladHtmlActivity.this);
                        String adresBt = null;
                        String typDrukarki = null;

                        // Drukarka z karty
                        adresBt = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_BT, null);
                        // drukarka ustawiona w aplikacji
                        if (adresBt == null || adresBt.trim().length() < 15)
                            adresBt = PreferencesHelper.getPreference(PodgladHtmlActivity.this, "drukarka_fv_bt", null);

                        // The printer type comes only from the params table and may be null.
                        typDrukarki = Params.getParamValue(dbh.getDB(), Params.PRINTER_ESCP_TYP, null);

                        Print.PrintParams pp = new Print.PrintParams();
                        pp.setAdresBt(adresBt);
                        pp.setTypDrukarki(typDrukarki);

                        return pp;
                    }

                    protected void onPostExecute(Print.PrintParams result) {
                        Print.drukujRaport(PodgladHtmlActivity.this, result, prnt);
                    };

                }.execute();
                return true;
            }
            case R.id.menu_szczegoly_details : {
                // The device UUID string is passed to the task together with adId and idMio.
                final String deviceId = new DeviceUuidFactory(PodgladHtmlActivity.this).getDeviceUuid().toString();
                new AdRptTask(this, deviceId, adId, idMio){
                    @Override
                    protected void onPostExecute(String s) {
                        try {
                            // A null or blank result leaves the current page. Otherwise the result
                            // is shown as-is, without the wrapper page, and stored in pHtml.
                            if(s != null && s.trim().length() != 0){
                                PodgladHtmlActivity.this.pHtml = s;
                                mWebView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onPostExecute(s);
                    }
                }.execute();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only when pHtml is set; without it, a recreated activity rebuilds the page from
        // the intent extra.
        if(pHtml != null)		 {
            outState.putString("html", pHtml);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces only angle brackets, and null becomes an empty string.
     */
    public String escapeHtml(String s){
        if(s == null) return "";
        return s.replace("<", "&lt;").replace(">", "&gt;");
    }

    private void searchText(String s){
       // Highlights every match in the page without blocking the UI thread.
       mWebView.findAllAsync(s);
    }
}
