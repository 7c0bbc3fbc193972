/*
 * Walks a competitor price from the main screen's tile to the server under Robolectric. The
 * competitor and product pickers are started from the form's intents, and their results are handed
 * back by hand. A save without a photo must be refused. The photo is then served by a local
 * content provider and must arrive byte for byte at the server's upload endpoint. The saved unsent
 * row and the sent JSON must carry the same competitor, product, price and file id.
 */
package pl.veltanex.mobile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A competitor price entered from the main screen's tile, its photo uploaded, then sent. */
public class CenyKonkurencjiTest extends AppTest {

	/**
	 * The photo's bytes: written to the gallery file, reported as its size, and compared with what
	 * the server stored.
	 */
	private static final byte[] ZDJECIE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};

	/** The gallery the photo picker returns from: one photo. */
	public static class Galeria extends ContentProvider {
		/**
		 * Must be set before the photo picker's result is delivered, since openFile reads it; it
		 * is static because Robolectric creates the provider itself.
		 */
		static File plik;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Ignores the uri and query arguments and always returns one row; its display name is
			// what the form later shows as the file name.
			MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[]{"polka.jpg", ZDJECIE.length});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens whatever file the test last assigned, read-only.
			return ParcelFileDescriptor.open(plik, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// The gallery is only read, so writes change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void priceNeedsItsPhotoThenIsSavedAndSent() throws Exception {
		synced(PH, PH_PASSWORD);
		MainActivity m = menu();
		MckListaActivity lista = start(MckListaActivity.class, TerenTestSupport.klik(m, R.id.buttonCompetitorsPrices, MckListaActivity.class));
		assertTrue(shadowOf(lista).clickMenuItem(R.id.menu_mck_dodaj));
		MckAddActivity f = start(MckAddActivity.class, started(lista, MckAddActivity.class));

		// competitor from its picker (the second of three)
		f.findViewById(R.id.mck_add_id_btnKli).performClick();
		// Robolectric only records the started picker; the test starts it from that intent and
		// later feeds its result back under the same intent.
		Intent wybor = shadowOf(f).getNextStartedActivityForResult().intent;
		KonkurenciActivity k = start(KonkurenciActivity.class, wybor);
		RecyclerView rv = k.findViewById(android.R.id.list);
		waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
		// Position 1 is the second competitor, which the saved row later shows as competitor id 2.
		rv.findViewHolderForAdapterPosition(1).itemView.performClick();
		shadowOf(f).receiveResult(wybor, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		// product from its picker
		f.findViewById(R.id.mck_add_id_btnTow).performClick();
		wybor = shadowOf(f).getNextStartedActivityForResult().intent;
		TowarPickerActivity t = start(TowarPickerActivity.class, wybor);
		// the picker starts with monitored products only; none is: "Wszystkie"
		Menu menu = shadowOf(t).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals("Wszystkie")) t.onOptionsItemSelected(menu.getItem(i));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list's refresh delay
		ListView towary = t.findViewById(android.R.id.list);
		waitFor(() -> towary.getAdapter() != null && towary.getAdapter().getCount() > 0);
		for (int i = 0; i < towary.getCount(); i++)
			if (towary.getItemIdAtPosition(i) == 2003) towary.performItemClick(null, i, 2003);
		shadowOf(f).receiveResult(wybor, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertEquals("Lidl", f.<EditText>findViewById(R.id.mck_add_id_nazwa_konkurenta).getText().toString());
		f.<EditText>findViewById(R.id.mck_add_id_cena).setText("12,49");

		// without the photo (param 72) the price is refused
		f.findViewById(R.id.mck_add_id_buttonSave).performClick();
		assertEquals("Zdjęcia jest wymagane.", ShadowToast.getTextOfLatestToast());
		// The refusal shows both a toast and an error on the file name field, and the form stays
		// open.
		assertEquals("Prześlij plik !", f.<EditText>findViewById(R.id.mck_add_id_nazwa_pliku).getError().toString());
		assertTrue(!f.isFinishing());

		// the photo from the picker goes to the server's Upload servlet
		Galeria.plik = File.createTempFile("polka", ".jpg");
		Files.write(Galeria.plik.toPath(), ZDJECIE);
		Robolectric.setupContentProvider(Galeria.class, "pl.veltanex.test.galeria");
		// Counted first so the check below counts only this photo's upload.
		int wyslanePliki = server().received("upload").size();
		f.findViewById(R.id.mck_add_id_btnZal).performClick();
		// The result's data uri uses the authority the provider was just registered under, so the
		// app reads the photo through it.
		shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://pl.veltanex.test.galeria/zdjecia/1")));
		EditText plik = f.findViewById(R.id.mck_add_id_nazwa_pliku);
		// The file name appears only once the upload has finished.
		waitFor(() -> plik.getText().length() > 0);
		assertEquals("polka.jpg", plik.getText().toString());
		List<Path> pliki = server().received("upload");
		assertEquals(wyslanePliki + 1, pliki.size());
		Path zdjecie = pliki.get(pliki.size() - 1);
		assertArrayEquals(ZDJECIE, Files.readAllBytes(zdjecie));
		// The file id is the part of the stored name before its first hyphen.
		String idPliku = zdjecie.getFileName().toString().split("-")[0];

		f.findViewById(R.id.mck_add_id_buttonSave).performClick();
		assertTrue(f.isFinishing());
		// Only rows with wyslano=0 are selected, so the row must still be unsent at this point.
		Cursor c = DatabaseHelper.getInstance(app).getDB().rawQuery("select konkurent_id, tow_id, cena, plik_id from mck_ceny where wyslano=0", null);
		assertTrue(c.moveToNext());
		// The price typed as "12,49" must be stored as 12.49. Parsing the id drops leading zeros,
		// so "007" compares as 7.
		assertEquals("2 2003 12.49 " + Long.parseLong(idPliku), c.getLong(0) + " " + c.getLong(1) + " " + c.getDouble(2) + " " + c.getLong(3));
		c.close();

		// The first price in the request part named send_mck_ceny must match the stored row.
		JSONObject cena = new JSONObject(TerenTestSupport.upload(TerenTestSupport.wyslij(), "send_mck_ceny")).getJSONArray("ceny").getJSONObject(0);
		assertEquals("2 2003 12.49 " + Long.parseLong(idPliku), cena.getLong("konkurent_id") + " " + cena.getLong("tow_id") + " "
				+ cena.getDouble("cena") + " " + cena.getLong("plik_id"));
	}
}
