package pl.veltanex.mobile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Notatki klienta: ekran z KlientNotatkiFragment dla klienta z extra id_kli.
 */
public class KlientNotatkiActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Notatki");

		// Po odtworzeniu ekranu fragment przywraca FragmentManager.
		if (savedInstanceState == null) {
			Bundle b = new Bundle();
			b.putLong("id_kli", getIntent().getLongExtra("id_kli", -1));

			KlientNotatkiFragment f = new KlientNotatkiFragment();
			f.setArguments(b);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		}
	}
}
