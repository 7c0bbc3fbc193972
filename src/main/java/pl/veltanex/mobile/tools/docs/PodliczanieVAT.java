/*
 * Totals an order header from its positions, from either net or gross prices. Each unit price is
 * reduced by the position's own discount, then by the negotiator discount for group "01PAP" only,
 * then by the header discount. The position value from ZamPozHelper is accumulated per VAT rate,
 * and VAT is computed once per rate, not per position. The two value helpers at the end serve
 * ZamPozHelper's gross pricing.
 */
package pl.veltanex.mobile.tools.docs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class PodliczanieVAT {

	/**
	 * Starts from an empty per-rate map, so the sums cover only listaPoz.
	 */
	public static NaglowekWartosci getWartosciNaglowkaOdNetto(List<GenericPozycja> listaPoz, double upustNaglowka, double negoc) {
		return getWartosciNaglowkaOdNetto(listaPoz,upustNaglowka,negoc,new HashMap<Double, Double>());
	}

	/**
	 * The caller's map is filled in place, keyed by VAT rate, so existing entries are added to and
	 * the caller can read the per-rate net sums afterwards.
	 */
	public static NaglowekWartosci getWartosciNaglowkaOdNetto(List<GenericPozycja> listaPoz, double upustNaglowka, double negoc, HashMap<Double,Double> wartPozOdStawki) {
		double wartoscNaglowekSum=0, vatValueNaglowekSum=0;

		for(GenericPozycja pozycja:listaPoz) {
			// Ceny netto, wartosc pozycji netto.
			double cenaNetto = pozycja.getCena();
			cenaNetto = NumberUtil.applyDiscount(cenaNetto, pozycja.getUpust());

			if(pozycja.getGrupa().equals("01PAP")) {
				cenaNetto = NumberUtil.applyDiscount(cenaNetto, negoc);
			}
			cenaNetto = NumberUtil.applyDiscount(cenaNetto, upustNaglowka);

			// With a zero discount, getWartPoz only rounds the price to cents and multiplies by
			// quantity, e.g. 8.50 × 3 = 25.50.
			double wartoscPozycji = ZamPozHelper.getWartPoz(pozycja.getIlosc(), cenaNetto, 0, pozycja.getVat()).getWartosc();

			// Merged sums are rounded to cents; a first entry is stored as returned.
			if(wartPozOdStawki.containsKey(pozycja.getVat())){
				wartPozOdStawki.put(pozycja.getVat(), NumberUtil.round(wartPozOdStawki.get(pozycja.getVat())+wartoscPozycji,2));
			} else {
				wartPozOdStawki.put(pozycja.getVat(), wartoscPozycji);
			}

		}

		// sumy wartosci netto po stawkach - wartosc netto naglowka
		Iterator<Map.Entry<Double, Double>> it = wartPozOdStawki.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Double, Double> ent = it.next();

			wartoscNaglowekSum += ent.getValue();
			// VAT per rate is the net sum times the rate fraction rounded to four places, then
			// rounded to cents: 12.34 at 8% gives 0.9872, so 0.99.
			vatValueNaglowekSum += NumberUtil.round(ent.getValue() * NumberUtil.round(ent.getKey()/100,4),2);
		}

		wartoscNaglowekSum = NumberUtil.round(wartoscNaglowekSum, 2);
		vatValueNaglowekSum = NumberUtil.round(vatValueNaglowekSum,2);

		NaglowekWartosci wartNag = new NaglowekWartosci();
		wartNag.setVatValueSum(vatValueNaglowekSum);
		wartNag.setWartoscSum(wartoscNaglowekSum);

		wartNag.setUpust(upustNaglowka);
		wartNag.setNegocjator(negoc);

		return wartNag;
	}


	public static NaglowekWartosci getWartosciNaglowkaOdBrutto(List<GenericPozycja> listaPoz, double upustNaglowka, double negoc) {
		return getWartosciNaglowkaOdBrutto(listaPoz,upustNaglowka,negoc,new HashMap<Double, Double>());
	}

	/**
	 * Same flow as the net variant, but prices become gross before discounting, and the map
	 * collects gross values per rate.
	 */
	public static NaglowekWartosci getWartosciNaglowkaOdBrutto(List<GenericPozycja> listaPoz, double upustNaglowka, double negoc, HashMap<Double,Double> wartPozOdStawki) {
		double wartoscNaglowekSum=0, vatValueNaglowekSum=0;

		for(GenericPozycja pozycja:listaPoz) {
			// Ceny brutto, wartosc pozycji brutto.
			double cenaNetto = pozycja.getCena();
			double cenaBrutto = cenaNetto + (cenaNetto*(pozycja.getVat()/100));
			// Rounding to five places and then to two means the cent rounding works on an already
			// trimmed value; the same steps appear in ZamPozHelper.
			cenaBrutto = NumberUtil.round(cenaBrutto, 5);
			cenaBrutto = NumberUtil.round(cenaBrutto, 2);
			cenaBrutto = NumberUtil.applyDiscount(cenaBrutto, pozycja.getUpust());

			if(pozycja.getGrupa().equals("01PAP")) {
				cenaBrutto = NumberUtil.applyDiscount(cenaBrutto, negoc);
			}
			cenaBrutto = NumberUtil.applyDiscount(cenaBrutto, upustNaglowka);

			// The discounted gross price goes in with a zero discount, so the position's gross
			// value is that price times quantity.
			double wartoscPozycji = ZamPozHelper.getWartPozBrutto(pozycja.getIlosc(), cenaNetto, cenaBrutto, 0, pozycja.getVat()).getWartoscBrutto();

			if(wartPozOdStawki.containsKey(pozycja.getVat())){
				wartPozOdStawki.put(pozycja.getVat(), NumberUtil.round(wartPozOdStawki.get(pozycja.getVat())+wartoscPozycji,2));
			} else {
				wartPozOdStawki.put(pozycja.getVat(), wartoscPozycji);
			}

		}

		// sumy wartosci brutto po stawkach - wartosc brutto i VAT naglowka
		Iterator<Map.Entry<Double, Double>> it = wartPozOdStawki.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Double, Double> ent = it.next();

			wartoscNaglowekSum = wartoscNaglowekSum + ent.getValue();
			// VAT is taken out of gross per rate as gross / (100 + rate) × rate: 123.00 at 23%
			// gives 23.00.
			vatValueNaglowekSum += NumberUtil.round(ent.getValue()/(ent.getKey()+100)*ent.getKey(),2);
		}

		wartoscNaglowekSum = NumberUtil.round(wartoscNaglowekSum, 2);
		vatValueNaglowekSum = NumberUtil.round(vatValueNaglowekSum,2);
		// Here wartoscSum holds net, found as gross total minus VAT total, e.g. 123.00 − 23.00 =
		// 100.00.
		double netto = NumberUtil.round(wartoscNaglowekSum - vatValueNaglowekSum, 2);

		NaglowekWartosci wartNag = new NaglowekWartosci();
		wartNag.setVatValueSum(vatValueNaglowekSum);
		wartNag.setWartoscSum(netto);

		wartNag.setUpust(upustNaglowka);
		wartNag.setNegocjator(negoc);

		return wartNag;
	}



	public static double getValueOdBrutto(double cenaBrutto, double ilosc) {
		double wartoscBrutto = NumberUtil.round(cenaBrutto, 2);
		wartoscBrutto = wartoscBrutto * ilosc;
		wartoscBrutto = NumberUtil.round(wartoscBrutto, 5);
		wartoscBrutto = NumberUtil.round(wartoscBrutto, 2);
		return wartoscBrutto;
	}

	/**
	 * Gross value is rounded to cents before its VAT share is taken: price 12.30, quantity 10,
	 * rate 23 give 123.00, then 23.00. A zero rate gives zero.
	 */
	public static double getValueVatOdBrutto(double cenaBrutto, double ilosc, double stawkaVat) {
		double  wartVatValue = NumberUtil.round(cenaBrutto, 2);
		wartVatValue = wartVatValue * ilosc;
		wartVatValue = NumberUtil.round(wartVatValue, 2);

		wartVatValue = (wartVatValue/(100+stawkaVat))*stawkaVat;
		wartVatValue = NumberUtil.round(wartVatValue,2);

		return wartVatValue;
	}

}
