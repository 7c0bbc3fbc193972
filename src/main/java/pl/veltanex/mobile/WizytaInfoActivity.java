package pl.veltanex.mobile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Wizyta na punkcie trasy: ekran z WizytaInfoFragment (czynnosci i informacje) dla extras id_punkt i magazyn.
 */
public class WizytaInfoActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Po odtworzeniu ekranu fragment przywraca FragmentManager.
		if (savedInstanceState == null) {
			WizytaInfoFragment f = new WizytaInfoFragment();
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		}
	}
}
