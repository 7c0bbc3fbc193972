/*
 * Shows the bundled help page, assets/help/help.html, in a WebView with built-in zoom controls.
 */
package pl.veltanex.mobile;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Aktywnosc sluzaca jako Help do systemu. Pokazuje po prostu plik z katalogu /assets/help
 */

public class HelpActivity extends AppCompatActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is turned off, so scripts in the help page do not run.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		mWebView.loadUrl("file:///android_asset/help/help.html");
	}

}
