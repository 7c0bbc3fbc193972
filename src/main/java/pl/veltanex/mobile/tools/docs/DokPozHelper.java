/*
 * Builds and reprices document line items. composeDokPoz copies product data and a computed
 * WartPoz into a GenericPozycja. recountDokPoz looks up each existing line's product and price
 * again and builds fresh lines through composeDokPoz. The two przelicz methods stack extra
 * percentage discounts onto lines in place, one from the net price and one from the gross price.
 */
package pl.veltanex.mobile.tools.docs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.pojo.WartPoz;

public class DokPozHelper {


    /**
     * The VAT value is gross minus net. A non-null stan turns on the margin (value/quantity -
     * cezakwr) * quantity: value 100, quantity 4 and cezakwr 20 give (25 - 20) * 4 = 20. A zero
     * quantity makes the margin NaN.
     */
    public static GenericPozycja composeDokPoz(Towar towar,
                                               WartPoz wartPoz,PriceDiscountFinderStan stan,long idListing) {

        GenericPozycja pozycja = new GenericPozycja();

        pozycja.setCena(wartPoz.getCena());
        pozycja.setGrupa(towar.getGrupa());
        pozycja.setIdTow(towar.getIdTow());
        pozycja.setIlosc(wartPoz.getIlosc());
        pozycja.setJm(towar.getJm());
        pozycja.setKod(towar.getKod());
        pozycja.setKod2(towar.getKod2());
        pozycja.setKod3(towar.getKod3());
        pozycja.setKod4(towar.getKod4());
        pozycja.setNazwaTowaru(towar.getTowar());
        pozycja.setUpust(wartPoz.getUpust());
        pozycja.setVat(towar.getVat());
        pozycja.setWartosc(wartPoz.getWartosc());
        pozycja.setWartoscVat(wartPoz.getWartoscBrutto() - wartPoz.getWartosc());
        pozycja.setIdListing(idListing);
        pozycja.setPkwiu(towar.getPkwiu());
        pozycja.setUwaga(" ");
        pozycja.setCezakwr(towar.getCezakwr());

        if(stan != null) {
            pozycja.setMarza( (wartPoz.getWartosc() / wartPoz.getIlosc() - pozycja.getCezakwr()) * wartPoz.getIlosc());
        }
        return pozycja;
    }

    /**
     * Returns a new list in input order, keeping each line's quantity and listing id. Lines whose
     * product is not found, or whose pricing throws, are dropped, so the result can be shorter
     * than the input. Stock for the margin is fetched only when isMobCen is set.
     */
    public static ArrayList<GenericPozycja> recountDokPoz(Context context, ArrayList<GenericPozycja> pozycje,final String doctyp,
                                                          final long idkon, final long idob, final String curr,
                                                          final int rabtyp, final double fixedRate) {

        DatabaseHelper dbh = DatabaseHelper.getInstance(context);

        PriceDiscountFinder pdf = new PriceDiscountFinder(context);
        ArrayList<GenericPozycja> results = new ArrayList<GenericPozycja>(pozycje.size());

        for (GenericPozycja poz : pozycje) {
            long idTow = poz.getIdTow();
            Towar towar = TowarSelectHelper.getTowar(dbh.getDB(), idTow);
            if (towar != null) {
                try {
                    PriceDiscount pos = pdf.findPriceDiscount(doctyp, idkon, idob, curr, idTow, rabtyp, fixedRate);
                    boolean mobcen = UserSelectHelper.isMobCen(dbh.getDB());
                    PriceDiscountFinderStan stan = null;
                    if (mobcen) {
                        stan = pdf.getStan(dbh.getDB(), idTow, curr);
                    }
                    WartPoz pozp = null;
                    // Document type "P" is priced from the gross price; every other type from the
                    // net price.
                    if ("P".equals(doctyp)){
                        pozp = ZamPozHelper.getWartPozBrutto(poz.getIlosc(),pos.getPrice(),pos.getDiscount(),towar.getVat());
                    }else {
                        pozp = ZamPozHelper.getWartPoz(poz.getIlosc(),pos.getPrice(),pos.getDiscount(),towar.getVat());
                    }
                    GenericPozycja rp = DokPozHelper.composeDokPoz(towar, pozp,stan,poz.getIdListing());
                    results.add(rp);
                } catch (Exception e) {
                    // positions that cannot be priced are left out
                }
            }
        }
        return results;
    }

    /**
     * Only wartosc and wartoscVat change; cena and upust keep their values. Each applyDiscount
     * step rounds to cents. For cena 100, upust 10, group extra 5 and overall extra 2: 90, then
     * 85.50, then 83.79.
     */
    public static void przeliczUpustyNaPoz(List<GenericPozycja> poz,
                                           double dodatkowyUpustGrupa01, double dodatkowyUpust) {
        for(GenericPozycja pozycja : poz) {

            double nettoPrice = pozycja.getCena();

            double price = NumberUtil.applyDiscount(nettoPrice, pozycja.getUpust());

            if(pozycja.getGrupa().equals("01PAP")) {
                price = NumberUtil.applyDiscount(price, dodatkowyUpustGrupa01);
            }
            price = NumberUtil.applyDiscount(price, dodatkowyUpust);
            // Passes a discount of 0 because all discounts are already in price.
            WartPoz wartPoz = ZamPozHelper.getWartPoz(pozycja.getIlosc(), price, 0, pozycja.getVat());
            pozycja.setWartosc(wartPoz.getWartosc());
            pozycja.setWartoscVat(
                    NumberUtil.round(
                            wartPoz.getWartoscBrutto() - wartPoz.getWartosc(),2
                            )
                    );
        }
    }

    public static void przeliczUpustyNaPozBrutto(List<GenericPozycja> poz,
                                                 double dodatkowyUpustGrupa01, double dodatkowyUpust) {
        for(GenericPozycja pozycja : poz) {
            double nettoPrice = pozycja.getCena();

            // Gross unit price: cena 10 with VAT 23 gives 12.3, kept as 12.30 after rounding to 5
            // and then to 2 decimals. Discounts then apply to this gross price.
            double bruttoPrice = nettoPrice + ((pozycja.getVat()/100.0) * nettoPrice);
            bruttoPrice = NumberUtil.round(bruttoPrice,5);
            bruttoPrice = NumberUtil.round(bruttoPrice,2);
            double price = NumberUtil.applyDiscount(bruttoPrice, pozycja.getUpust());

            if(pozycja.getGrupa().equals("01PAP")) {
                price = NumberUtil.applyDiscount(price, dodatkowyUpustGrupa01);
            }
            price = NumberUtil.applyDiscount(price, dodatkowyUpust);

            // Receives both the net price and the discounted gross price, so the values are worked
            // out from gross, unlike the net variant above.
            WartPoz wartPoz = ZamPozHelper.getWartPozBrutto(pozycja.getIlosc(), nettoPrice, price,0, pozycja.getVat());
            pozycja.setWartosc(wartPoz.getWartosc());
            pozycja.setWartoscVat(NumberUtil.round(wartPoz.getWartoscBrutto() - wartPoz.getWartosc(),2));
        }
    }


}
