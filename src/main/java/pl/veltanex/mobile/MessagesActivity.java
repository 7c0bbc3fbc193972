/*
 * Shows a list of Message objects passed in the launching intent and reacts to long presses on
 * them. A message URL starting with "update:" carries a version code and a download address; the
 * APK is downloaded through DownloadFile and handed to InstallApkHelper only when that code is
 * higher than the installed versionCode. Any other URL is opened with an ACTION_VIEW intent, and
 * short clicks do nothing.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pl.veltanex.mobile.communication.DownloadFile;
import pl.veltanex.mobile.db.adapters.MessagesArrayAdapter;
import pl.veltanex.mobile.db.entities.Message;
import pl.veltanex.mobile.tools.InstallApkHelper;

public class MessagesActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle b) {
		// The layout must contain views with android.R.id.list and android.R.id.empty, because
		// getListView and the empty view are looked up by those ids.
		setContentView(R.layout.messages);
		getListView().setOnItemClickListener(this);
		getListView().setEmptyView(findViewById(android.R.id.empty));

		@SuppressWarnings("unchecked")
		ArrayList<Message> msgs = (ArrayList<Message>) getIntent().getSerializableExtra("messages");
		getListView().setAdapter(new MessagesArrayAdapter(MessagesActivity.this, msgs));
		getListView().setOnItemLongClickListener(this);

		super.onCreate(b);
	}

    /**
     * Looks the ListView up again on every call instead of keeping a reference.
     */
    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(CursorAdapter ca) {
        getListView().setAdapter(ca);
    }


	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/*
	 * Handles long click on messages
	 * If url to attachment or WWW site exists then user can download / browse it
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position, and the adapter item at that position is cast to Message.
		Message msg = (Message) getListView().getItemAtPosition(arg2);
        boolean stop = false;
		if (msg.getMsgUrl() != null ) {
			if (msg.getMsgUrl().startsWith("update:")) {
				// using downloader helper to download file
				String[] updateData = msg.getMsgUrl().split(":", 3);
				try {
					// install only a version newer than the installed one
					int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					// If the message carries code 42, an installed 41 starts the download, while
					// an installed 42 or higher only shows the toast.
					if (Integer.parseInt(updateData[1]) > currentVersionCode) {
						// download file
						DownloadFile df = new DownloadFile(this, "upgrade", ".apk", false);
						df.setCallback(new DownloadFile.Callback() {
							public void downloadCompleted(Uri uri) {
								InstallApkHelper.installApk(MessagesActivity.this, uri);
							}
							public void downloadCanceled() {
								Toast.makeText(MessagesActivity.this, "Anulowano pobieranie pliku...", Toast.LENGTH_SHORT).show();
							}
						});
						// The third split part is the address handed to the download task, and the
						// callback above receives the result.
						df.execute( updateData[2] );							
					} else {
						Toast.makeText(
							this, 
							"Nie można zainstalować wersji: " + updateData[1] + ".\nWersja zainstalowana:  " + currentVersionCode, 
							Toast.LENGTH_LONG
						).show();
					}
				} catch (Exception e) {
					// Reached when the package lookup fails, the version part is not a number, or
					// the URL has fewer than three parts.
					Toast.makeText(this, "Wystąpił błąd: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					// Other URLs are passed to the system, which picks an app able to view them;
					// true marks the long press as consumed.
					Uri download = Uri.parse(msg.getMsgUrl());
					// try to download
					Intent intent = new Intent(Intent.ACTION_VIEW, download);
					startActivity(intent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					// Returns false when parsing fails or no activity can be started, so the press
					// is not consumed.
					return false;
				}				
			}
		}
        // The update branch and messages without a URL end here with false.
        return stop;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
