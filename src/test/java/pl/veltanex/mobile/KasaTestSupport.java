package pl.veltanex.mobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.docs.ZamPozHelper;

/**
 * Documents the money and printing tests start from, saved the way the app's own screens save
 * them (NaleznosciFragment.saveKp, DokumentActivity, ZamowienieActivity), for the van driver's
 * data of the stand-in server (client 1001 Sklep Pod Lipą, van V1).
 */
final class KasaTestSupport {

	static final String KLIENT = "Sklep Pod Lipą (526-025-02-16)";

	private KasaTestSupport() {
	}

	/** The first text field of a dialog the app builds in code (an amount, a reason). */
	static EditText pole(Dialog d) {
		return pole(d.getWindow().getDecorView());
	}

	private static EditText pole(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = pole(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	/** A KP of client 1001 paying kwota towards FV/0412/01. */
	static Kp zapiszKp(Context ctx, double kwota) {
		DokDatabaseHelper dbh = new DokDatabaseHelper(ctx, true, false);
		long rok = FormatUtil.dateToIntYear(new Date());
		KpPozycja poz = new KpPozycja();
		poz.setId(-1L);
		poz.setNalId(1);
		poz.setTytulem("FV/0412/01");
		poz.setWplata(kwota);
		Kp kp = new Kp();
		kp.setCzas(System.currentTimeMillis());
		kp.setData(FormatUtil.dateToInt(new Date()));
		kp.setIdKli(1001);
		kp.setKlientLabel(KLIENT);
		kp.setNumer(dbh.getKpNumer(rok));
		kp.setRok(rok);
		kp.setWartosc(kwota);
		kp.setKomentarz(" ");
		kp.setAnulowane(" ");
		kp.setNrBlok(" ");
		poz.setNumer(kp.getNumer());
		poz.setRok(rok);
		kp.setPozycje(new ArrayList<>(Collections.singletonList(poz)));
		dbh.saveKp(kp, false);
		dbh.release();
		return kp;
	}

	/**
	 * Positions of the test documents: 6 (or wody) × WOD001 at 2.49 and 2 × KAW003 at 14.99 (net
	 * 44.92, VAT 10.34 with 6 bottles); znak -1 negates them, as a full correction does.
	 */
	private static ArrayList<GenericPozycja> pozycje(DokDatabaseHelper dbh, int znak, int wody) {
		ArrayList<GenericPozycja> p = new ArrayList<>();
		Towar woda = TowarSelectHelper.getTowar(dbh.getDB(), 2001);
		Towar kawa = TowarSelectHelper.getTowar(dbh.getDB(), 2003);
		p.add(ZamPozHelper.composeZamPoz(woda, ZamPozHelper.getWartPoz(znak * wody, 2.49, 0, woda.getVat()), null, 0));
		p.add(ZamPozHelper.composeZamPoz(kawa, ZamPozHelper.getWartPoz(znak * 2, 14.99, 0, kawa.getVat()), null, 0));
		return p;
	}

	/**
	 * A van sales document of client 1001, of 55.26 zł gross (dok W, F or P); with korDokId, the
	 * full correction (K) of that invoice, as "Całościowa" of the documents list makes it.
	 */
	static long zapiszDokument(Context ctx, String dok, int termin, long korDokId) {
		return zapiszDokument(ctx, dok, termin, korDokId, 6);
	}

	static long zapiszDokument(Context ctx, String dok, int termin, long korDokId, int wody) {
		int znak = korDokId > 0 ? -1 : 1;
		DokDatabaseHelper dbh = new DokDatabaseHelper(ctx, true, false);
		Dokument d = new Dokument();
		d.setCzas(System.currentTimeMillis());
		d.setData(FormatUtil.dateToInt(new Date()));
		d.setDats(FormatUtil.dateToInt(new Date()));
		d.setDok(dok);
		d.setIdKli(1001);
		d.setIdMio(null);
		d.setKlientLabel(KLIENT);
		d.setMagazyn("V1");
		d.setPozycje(pozycje(dbh, znak, wody));
		d.setPozycji(2);
		d.setSposobZaplaty(termin == 0 ? "G" : "P");
		d.setTermin(termin);
		d.setUwaga("");
		for (GenericPozycja p : d.getPozycje()) {
			d.setWartZl(NumberUtil.round(d.getWartZl() + p.getWartosc(), 2));
			d.setWartVat(NumberUtil.round(d.getWartVat() + p.getWartoscVat(), 2));
		}
		d.setWyslane(false);
		d.setLokalizacja(" ");
		d.setKorDokId(korDokId);
		d.setRok(FormatUtil.dateToIntYear(new Date()));
		d.setDokNumer(dbh.getDokNumer(d.getMagazyn(), d.getDok(), d.getRok()));
		dbh.beginTransaction();
		long id = dbh.saveDokument(d);
		dbh.setToCommit();
		dbh.endTransaction();
		dbh.release();
		return id;
	}

	/** An order of client 1001 from warehouse 01. */
	static long zapiszZamowienie(Context ctx) {
		DokDatabaseHelper dbh = new DokDatabaseHelper(ctx, true, false);
		Zamowienie z = new Zamowienie();
		z.setCzas(System.currentTimeMillis());
		z.setData(FormatUtil.dateToInt(new Date()));
		z.setDats(FormatUtil.dateToInt(new Date()));
		z.setDok("F");
		z.setIdKli(1001);
		z.setKlientLabel(KLIENT);
		z.setPozycje(pozycje(dbh, 1, 6));
		z.setPozycji(2);
		z.setSposobZaplaty("G");
		z.setUwaga("");
		z.setWartZl(44.92);
		z.setWartVat(10.34);
		z.setWyslane(false);
		z.setZamZnacznik(" ");
		z.setLokalizacja(" ");
		z.setMagazyn("01");
		dbh.beginTransaction();
		long id = dbh.saveZamowienie(z);
		dbh.setToCommit();
		dbh.endTransaction();
		dbh.release();
		return id;
	}
}
