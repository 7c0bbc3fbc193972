/*
 * Prices order positions and rebuilds them against current prices. getWartPoz discounts a net
 * price and derives gross from the net value. The getWartPozBrutto pair discounts a gross price
 * and derives net by subtracting VAT from PodliczanieVAT. recountZamPoz asks PriceDiscountFinder
 * for each product's price and uses the gross path for client type "P", then composeZamPoz builds
 * the position. podsumowanieGrupAd sums net values into five fixed groups.
 */
package pl.veltanex.mobile.tools.docs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.db.helpers.ZamowienieSelectHelper;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.pojo.WartPoz;

public class ZamPozHelper {
	
	/**
	 * The discount fraction is rounded to four places and the unit price to cents: price 10.00,
	 * upust 15, quantity 3 and VAT 8 give 8.50, net 25.50 and gross 27.54.
	 */
	public static WartPoz getWartPoz(double ilosc, double cena, double upust, double vat) {
		double cenaPoUpuscie = NumberUtil.round(cena-(NumberUtil.round(upust/100,4)*cena),2);
		
		WartPoz wp = new WartPoz();
		wp.setIlosc(ilosc);
		wp.setCena(cena);
		wp.setUpust(upust);
		
		double wartoscPoUpuscie = cenaPoUpuscie * ilosc;
		wp.setWartosc(NumberUtil.round(wartoscPoUpuscie,2));
		wp.setWartoscBrutto(NumberUtil.round(NumberUtil.round(wartoscPoUpuscie,2) * (1+(vat/100)),2));
		
		return wp;
	}
	
	public static WartPoz getWartPozBrutto(double ilosc, double cena, double upust, double vat) {
		double cenaBrutto = cena + (cena*(vat/100));
		cenaBrutto = NumberUtil.round(cenaBrutto, 5);
		cenaBrutto = NumberUtil.round(cenaBrutto, 2); // cena brutto
		
		return getWartPozBrutto(ilosc, cena, cenaBrutto, upust, vat);
	}
	
	/**
	 * cena is stored as given while the discount applies to cenaBrutto; gross price 12.30 with no
	 * discount, quantity 10 and VAT 23 give gross 123.00, VAT 23.00 and net 100.00.
	 */
	public static WartPoz getWartPozBrutto(double ilosc, double cena, double cenaBrutto, double upust, double vat) {
		double cenaPoUpuscie = NumberUtil.round(cenaBrutto-(NumberUtil.round(upust/100,4)*cenaBrutto),2);
		
		WartPoz wp = new WartPoz();
		wp.setIlosc(ilosc);
		wp.setCena(cena);
		wp.setUpust(upust);
		
		double wartoscBrutto = PodliczanieVAT.getValueOdBrutto(cenaPoUpuscie, ilosc);
		double vatPoz = PodliczanieVAT.getValueVatOdBrutto(cenaPoUpuscie, ilosc, vat);
		wp.setWartosc(NumberUtil.round(wartoscBrutto - vatPoz, 2));
		wp.setWartoscBrutto(PodliczanieVAT.getValueOdBrutto(cenaPoUpuscie, ilosc));
		
		return wp;
	}
	
	public static GenericPozycja composeZamPoz(Towar t, WartPoz wp, PriceDiscountFinderStan pm, long idListing) {
		GenericPozycja zamPoz = new GenericPozycja();
		
		zamPoz.setCena(wp.getCena());
		zamPoz.setGrupa(t.getGrupa());
		zamPoz.setIdTow(t.getIdTow());
		zamPoz.setIlosc(wp.getIlosc());
		zamPoz.setJm(t.getJm());
		zamPoz.setKod(t.getKod());
		zamPoz.setKod2(t.getKod2());
		zamPoz.setKod3(t.getKod3());
		zamPoz.setKod4(t.getKod4());
		zamPoz.setNazwaTowaru(t.getTowar());
		zamPoz.setUpust(wp.getUpust());
		zamPoz.setVat(t.getVat());
		zamPoz.setWartosc(wp.getWartosc());
		zamPoz.setWartoscVat(wp.getWartoscBrutto()-wp.getWartosc());
		zamPoz.setIdListing(idListing);
		
		zamPoz.setPkwiu(t.getPkwiu());
		zamPoz.setUwaga(" ");
		
		zamPoz.setCezakwr(t.getCezakwr());
		
		
		// The margin is filled only when stock data was passed: (net value / quantity − cezakwr) ×
		// quantity, e.g. (25.50/3 − 6.00) × 3 = 7.50. It uses the product's cezakwr, because the
		// caller replaces that only after this returns.
		if(pm!= null) {	
			zamPoz.setMarza((wp.getWartosc()/wp.getIlosc()-zamPoz.getCezakwr())*wp.getIlosc());
		}
		
		return zamPoz;
	}
	
	/**
	 * Returns a new list and leaves listaPozycji unchanged. A position is left out if its product
	 * is not found, its kod3 is "KTW", or pricing it throws. The rest keep input order.
	 */
	public static ArrayList<GenericPozycja> recountZamPoz(Context ctx, ArrayList<GenericPozycja> listaPozycji, String klientTyp, long idcennik, long idGrupaRab, String login, int userRoundPrice, double negocjator) {
		ArrayList<GenericPozycja> pozycje = null;
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
		PriceDiscountFinder priceDiscountFinder = new PriceDiscountFinder(ctx);
		
		pozycje = new ArrayList<GenericPozycja>(listaPozycji.size());
		
	    for(GenericPozycja zp:listaPozycji) {
	    	
	    	Towar t = TowarSelectHelper.getTowar(dbHelper.getDB(), zp.getIdTow());
	    	WartPoz wp = null;
	    	PriceDiscountFinderStan pm = null;
	    	PriceDiscount pd = null;
	    	
	    	if(t!=null) {	    		
	    		try {
	    			
	    			if("KTW".equalsIgnoreCase(t.getKod3())) {
	    				continue;
	    			}
	       		
		    		// Price and discount are looked up again; only product id, quantity and
		    		// listing id carry over from the old position.
		    		pd = priceDiscountFinder.findPriceDiscount(klientTyp, idcennik, idGrupaRab, login, zp.getIdTow(), userRoundPrice, negocjator);
		    		
		    		boolean isMobCen = UserSelectHelper.isMobCen(dbHelper.getDB());
		    		
		    		// Stock data, and so the margin, comes only when isMobCen reports true.
		    		if(isMobCen) {
		    			pm = priceDiscountFinder.getStan(dbHelper.getDB(), zp.getIdTow(), login);
		    		}

		    		if("P".equals(klientTyp)) {
		    			double cenaNetto = pd.getPrice();
		    			// Builds the gross unit price the same way as the four-argument
		    			// getWartPozBrutto.
		    			double cenaBrutto  = cenaNetto + cenaNetto * (t.getVat() / 100);
		    			cenaBrutto = NumberUtil.round(cenaBrutto, 5);
		    			cenaBrutto = NumberUtil.round(cenaBrutto, 2);

		    			wp = getWartPozBrutto(zp.getIlosc(), pd.getPrice(), cenaBrutto, pd.getDiscount(), t.getVat());
		    		} else {
		    			wp = getWartPoz(zp.getIlosc(), pd.getPrice(), pd.getDiscount(), t.getVat());
		    		}
		    		
		    		GenericPozycja genericZamPoz = composeZamPoz(t, wp, pm, zp.getIdListing());
		    		// Identify the promotional discount in one position
		    		genericZamPoz.setPromKey(pd.getPromKey());
		    		genericZamPoz.setUpustBazowy(pd.getDiscount());
                	// A positive toCeZakWr overrides cezakwr, but the margin set earlier is not
                	// recomputed.
                	if(pd.getToCeZakWr()>0) {
                		genericZamPoz.setCezakwr(pd.getToCeZakWr());
                	}
		    		pozycje.add(genericZamPoz);
		    		
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	
	    	}
	    }
		
		return pozycje;
	}
	
	/**
	 * The order is read through db, and its products through the context's DatabaseHelper. A
	 * missing order gives an empty list.
	 */
	public static ArrayList<GenericPozycja> cloneZam(Context ctx, SQLiteDatabase db, long idZamowienia, String klientTyp, long idcennik, long idGrupaRab, String login, int userRoundPrice, double negocjator) {
		Zamowienie z = ZamowienieSelectHelper.getZamowienie(db, idZamowienia);
		
		if(z!=null) {
			return recountZamPoz(ctx, z.getPozycje(), klientTyp, idcennik, idGrupaRab, login, userRoundPrice, negocjator);
		} else {
			return new ArrayList<GenericPozycja>(0);
		}
	}
	
	/**
	 * All five keys are always present, in fixed order, starting at zero. Only positions whose
	 * product's grupaAd equals a key add their net value, rounded to cents: 10.00 and 5.25 under
	 * "GRUPA II" give 15.25.
	 */
	public static Map<String,Double> podsumowanieGrupAd(Context ctx, List<GenericPozycja> zamPozList) {
		Map<String,Double> map = new LinkedHashMap<String, Double>();
		
		map.put("GRUPA I", (double) 0);
		map.put("GRUPA II", (double) 0);
		map.put("GRUPA III", (double) 0);
		map.put("GRUPA IV", (double) 0);
		map.put("GRUPA V", (double) 0);
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
		
		for(GenericPozycja p:zamPozList) {
	    	long idTow = p.getIdTow();
	    	
	    	Towar towar = TowarSelectHelper.getTowar(dbHelper.getDB(), idTow);
    		
    		if(towar!=null) {
    			String ga = towar.getGrupaAd();
    			if(ga!=null && ga.trim().length()>1) {
	    			
    				double wartPoz = p.getWartosc();
    				
        			if(map.containsKey(ga)) {
        				double d = map.get(ga);
        				d = NumberUtil.round(d+wartPoz, 2);
        				map.put(ga, d);
        			}
    			}
	    		
    		}
			
	    }
		
		return map;
	}
}
