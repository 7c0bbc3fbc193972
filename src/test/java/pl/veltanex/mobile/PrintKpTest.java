package pl.veltanex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Magaz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A KP printed the way the receivables screen offers it (NaleznosciFragment.proponujWydrukKp ->
 * "Tak" -> printer from params 200/201 -> Print.drukujKP) when the printer can't be reached.
 */
public class PrintKpTest extends AppTest {

	@Test
	public void failedConnectionTellsTheUser() throws Exception {
		// AsyncTasks run their background part on the calling thread, so the test sees their end
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DrukarkaBt drukarka = new DrukarkaBt();
		// Robolectric's socket refuses to connect once closed, with the given exception
		shadowOf(drukarka.socket).setConnectException(new IOException("read failed, socket might closed or timeout"));
		drukarka.socket.close();
		Parametry.ustaw(app, 200, "DrukarkaBT", DrukarkaBt.ADRES);
		Parametry.ustaw(app, 201, "DrukarkaTyp", "OKI3320");

		Magaz magaz = new Magaz();
		magaz.setA1("Hurtownia Łódź");
		Klient klient = new Klient();
		klient.setNazwisko("Sklep Żabka");
		KpPozycja poz = new KpPozycja();
		poz.setTytulem("FV 12/2025");
		poz.setWplata(1234.56);
		Kp kp = new Kp();
		kp.setNumer(7);
		kp.setRok(2025);
		kp.setData(20250314);
		kp.setWartosc(1234.56);
		kp.setPozycje(new ArrayList<>(Collections.singletonList(poz)));

		NaleznosciFragment.proponujWydrukKp(activity, magaz, kp, klient, "jk");
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DrukarkaBt.czekaj();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Nie można nawiązać połączenia z urządzeniem."));
	}
}
