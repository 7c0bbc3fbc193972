/*
 * Works out the price and percentage for one item, client and warehouse from the local SQLite
 * tables towtab, stan, cennik, magaz, upust, upust_mu, towar_akcja and klient_cena_min.
 * findPriceDiscount walks a fixed order of cases (van warehouse price list, KTW code, receipt
 * price cap, per-client towtab price, factory warehouse, fixed price, promotions, special price
 * columns, and finally the client's price list column), then picks an upust from akcja 5, client
 * rows and group rows according to Params switches. getUpustyDodatkowe and narzutParagon adjust
 * every result that reaches them. getCenaMin and getCenaMax give the allowed price range, and
 * getCenaMin may throw LockedPriceFinderException carrying the computed minimum. Most lookups go
 * through the shared Cache under string keys, so a cached value is returned without touching the
 * database again.
 */
package pl.veltanex.mobile.tools.docs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.Params;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.helpers.KlientSelectHelper;
import pl.veltanex.mobile.db.helpers.KlientoSelectHelper;
import pl.veltanex.mobile.db.helpers.MagazSelectHelper;
import pl.veltanex.mobile.db.helpers.TowarSelectHelper;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.exceptions.LockedPriceFinderException;
import pl.veltanex.mobile.exceptions.PriceFinderException;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class PriceDiscountFinder {

    private Context ctx;
    /**
     * Database handle taken once in the constructor; the helpers that do not receive a db argument
     * (isProm, narzutParagon, the pattern checks, isUpustPhPromo, getCenaMinInd) read this field.
     */
    private SQLiteDatabase db;

    /**
     * Only stores the context and fetches the database; no query runs until a find method is
     * called.
     */
    public PriceDiscountFinder(Context ctx) {
        this.ctx = ctx;
        db = DatabaseHelper.getInstance(ctx).getDB();
    }


    /**
     * Zwraca cene i upust dla towaru.
     *
     * @param tgpKeyLetter - T/G/P (wielka litera)
     * @param klientId
     * @param klientoId
     * @param magazyn
     * @param idTow
     * @param calDateInt
     * @param strWyjRab
     * @return
     */
    public PriceDiscount findPriceDiscount(String tgpKeyLetter, long klientId, long klientoId, String magazyn, long idTow, int calDateInt, double strWyjRab) throws PriceFinderException {

        // globalne rzeczy
        if (!(tgpKeyLetter.equals("T") || tgpKeyLetter.equals("G") || tgpKeyLetter.equals("P")))
            throw new PriceFinderException("tgp = T/G/P - błąd :/");


        // Throws PriceFinderException when the warehouse has no magaz row, so an unknown warehouse
        // fails here before any client data is read.
        boolean isFarmacja = isMagazynFarmacji(db, magazyn);
        Klient klient = KlientSelectHelper.getKlient(db, klientId);
        Magaz magaz = MagazSelectHelper.getMagaz(db, magazyn);

        // A warehouse with a positive mag_id_cen that MagazSelectHelper reports as a van is priced
        // only from towtab, skipping every client rule, promotion and upust below.
        if (magaz.getMagIdCen() > 0 && MagazSelectHelper.isMagazVan(db, magaz.getMagazyn())) {
            Cursor cur = null;
            try {
                // The row is matched on the item, the fixed id_kli value and siec equal to the
                // warehouse's mag_id_cen; only the first row's cenat is used.
                cur = db.query("towtab", new String[]{"cenat"}, "id_tow = ? and id_kli = ? and siec = ?", new String[]{String.valueOf(idTow), String.valueOf(2323232323L), String.valueOf(magaz.getMagIdCen())}, null, null, null);
                if (!cur.moveToFirst())
                    throw new PriceFinderException("Brak cen towaru w cenniku dla magazynu.");
                // Zero upust and zeros in the promo key, cminInd and cezz slots, the same argument
                // order used by the other PriceDiscount calls in this method.
                return new PriceDiscount(cur.getDouble(0), 0, "towtab", 0, 0, 0);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        // May be null; every later use of klimag is guarded by a null check.
        Klimag klimag = KlientSelectHelper.getKlimag(db, klientId, magaz.getMagKlimag(), isFarmacja); // parametry klimag
        Towar towar = TowarSelectHelper.getTowar(db, idTow);

        // Items whose kod3 is KTW, in any letter case, always get price 0 and upust 0.
        if ("KTW".equalsIgnoreCase(towar.getKod3())) {
            return new PriceDiscount(0, 0, "KTW", 0, 0, 0);
        }

        // Only for receipts: when the item group matches a TOWARY_W_CENIE_MAX pattern and
        // to_papmax is positive, that value is the price with no upust and no narzutParagon step.
        if ("P".equals(tgpKeyLetter) && isCenaMax(towar.getGrupa()) && towar.getToPapmax() > 0) {
            return new PriceDiscount(towar.getToPapmax(), 0, "paragon-cmax", 0, 0, 0);
        }

        // jak klient ma tabele indywidualna z cenami
        if (klient.isTowtab() && klient.isCentab()) {

            // Minus one marks that no table price was read yet.
            double cena = -1;
            try {
                cena = getCenaTowtab(db, klientId, klientoId, idTow);
            } catch (PriceFinderException ex) {
                // With kTowmix Y a missing towtab row sets a small negative price, so the cena > 0
                // test fails and the item falls through to the general rules; any other kTowmix
                // rethrows and the whole lookup fails.
                if ("Y".equals(klient.getkTowmix()))
                    cena = -0.01;// dla Y jest mozliwosc pobierac ceny z obu zrodel
                else
                    throw ex;
            }

            // Zero or negative table prices are also treated as absent and fall through.
            if (cena > 0) {
                // chwilowo wylaczamy centab, zeby policzyc cene bez tabeli indywidualnej
                klient.setCentab("N");
                // The recursive call recomputes the price as if the client had no individual
                // table; any exception it raises is swallowed and pdISrv stays null.
                PriceDiscount pdISrv = null;
                try {
                    pdISrv = findPriceDiscount(tgpKeyLetter, klientId, klientoId, magazyn, idTow, calDateInt, strWyjRab);
                } catch (Exception e) {
                    // brak ceny poza tabela indywidualna - zostaje cena z tabeli
                }
                // Restores the flag on the client object whether the recursive call returned or
                // threw.
                klient.setCentab("Y");

                // The computed result wins only when it is a PROMO result, its price after upust
                // is below the table price and its promKey is listed in PH_UPUST_FOLDERY; for
                // example table 10.00 against promo 9.20 with a listed key returns the promo
                // result.
                if (pdISrv != null && "PROMO".equals(pdISrv.getDesc()) && pdISrv.getPriceAfterDiscount() < cena && isUpustPhPromo(pdISrv.getPromKey())) {
                    return pdISrv;
                } else {
                    // zwracamy cene z tabeli indywidualnej
                    return new PriceDiscount(cena, 0, "towtab", 0, 0, 0);
                }
            }
        }

        // Throws PriceFinderException when the item has no stan row for this warehouse, so every
        // later path needs that row; the result is cached per item and warehouse.
        PriceDiscountFinderStan stan = getStan(db, idTow, magazyn); //dane magazynowe

        try {
            // Factory warehouse (magRodzaj P) for a client with mobBezFa N: cenaCentr2 reduced by
            // the warehouse percentage, e.g. 10.00 with 15 gives factor round(0.85, 4) and price
            // 8.50. Any exception here is only logged and the normal path continues.
            if ("P".equals(magaz.getMagRodzaj()) && "N".equals(klient.getMobBezFa())) {
                // ceny z mag fabrycznego
                double procent = MagazSelectHelper.getMagProcUpu(db, magazyn);
                Double cena = BigDecimal.valueOf(towar.getCenaCentr2()).multiply(BigDecimal.valueOf(NumberUtil.round(1 - (procent / 100), 4))).doubleValue();
                cena = NumberUtil.round(cena, 2);
                return new PriceDiscount(narzutParagon(cena, towar, tgpKeyLetter), 0, "mag_fabr", 0, 0, 0);
            }
        } catch (Exception e) {
            Log.e("mag_fabr", "e", e);
        }
        // Chooses the price list code and rabat group from the client first and klimag second, per
        // sale type.
        TypCennikGrRab tcgr = ustalenieCennika(klient, klimag, tgpKeyLetter, isFarmacja); //z ktorego cennika ceny, jaka grupa rabatowa

        // Group patterns from Params: the GRUPA_PAPIEROSOW list and the three special-price lists
        // drive the price column branches below.
        boolean isOnList222Tow = Params.isOnList(db, Params.GRUPA_PAPIEROSOW, towar.getGrupa(), true);
        boolean isTowarWCenieSpec = Params.czyTowarWSpec(db, Params.TOWARY_W_CENIE_SPEC, towar.getGrupa().toUpperCase());

        boolean specW1 = Params.czyTowarWSpec(db, Params.TOWARY_W_CENIE_SPEC_INNE, towar.getGrupa().toUpperCase());
        boolean specW2 = Params.czyTowarWSpec(db, Params.TOWARY_W_CENIE_SPEC_ZMIANY, towar.getGrupa().toUpperCase());


        // Called with zglosBlad false, so no LockedPriceFinderException comes from here, though a
        // missing stan or magaz row still throws.
        double cminInd = getCenaMin(db, klientId, klientoId, idTow, magazyn, false);

        double cena = 0;

        double cezz = 0;
        // Default cezz from the item; the stan promotion paths replace it with the stan value.
        cezz = towar.getCezakwr();

        // A fixed price above 0.001 wins for clients with kBezCest N, with zero upust and no
        // narzutParagon step.
        if (towar.getCenaStala() > 0.001 && "N".equals(klient.getkBezCest())) {
            return new PriceDiscount(towar.getCenaStala(), 0, "cena_stala", 0, cminInd, cezz);
        }

        // First character of to_status, or an empty string when the status is null or empty.
        String statStr = getStat(towar, 0);

        // Status starting with S returns the global price with zero upust, and the description
        // records the status letter.
        if ("S".equals(statStr)) {
            cena = towar.getCenglob();
            return new PriceDiscount(cena, 0, "bezopu=" + statStr, 0, cminInd, cezz);
            // PROMO
        } else if (isProm(klient, towar, magazyn) &&
                calDateInt >= towar.getPromOd() && calDateInt <= towar.getPromDo()) {
            // Item promotion active for the date; dates are compared as plain ints, so their
            // encoding must sort in date order.
            cena = towar.getCenaProm(); //cena promocji na indeksie
            int promkey = towar.getPromKey();
            boolean useStan = false; // jesli promocja jest ze stanu magazynowego

            // An active stan promotion replaces the item one only when strictly cheaper, and then
            // its promo key, minimum price and cezz are used too.
            if (calDateInt >= stan.getPromOd() && calDateInt <= stan.getPromDo()) { // sprawdzanie czy jest to z stanu
                // jesli stan
                if (stan.getCenaProm() < cena) {
                    cena = stan.getCenaProm();
                    promkey = stan.getPromKey();
                    useStan = true;
                    cminInd = stan.getToCenaMin();
                    cezz = stan.getToCeZakWr();
                }
            }

            // Akcja 5 percentage applies only when the negotiator has not switched it off, the
            // client takes part in akcja 5 and towar_akcja has a row for the item.
            double akcOpuFromTowarAkcja5 = 0;
            // sprawdzamy czy akcja
            if (!isAkcja5WylaczonaPrzezNegocjatora(db, strWyjRab) && klient.isAkcja5() && isAkcja(db, klient, idTow)) {
                akcOpuFromTowarAkcja5 = getAkcjaPct(db, klient, idTow);
            }

            // sprawdzanie czy upust do promocji sie nalicza
            double uppro = 0;
            // The client's promotion upust is used only before datTopr, when it is non-zero, when
            // no akcja 5 percentage was found and when the promotion source allows it; in every
            // other case uppro takes the akcja 5 value, which may be 0.
            if (calDateInt <= klient.getDatTopr() && klient.getUpuTopr() != 0 && akcOpuFromTowarAkcja5 == 0) {
                if ((!useStan && "Y".equals(towar.getLupupro()))
                        || (useStan && "Y".equals(stan.getLupupro()))
                ) { // upust do promocji naliczone
                    // Even with lupupro Y the item group must pass czyTowarUpuPro, otherwise uppro
                    // stays 0.
                    if (Params.czyTowarUpuPro(db, towar.getGrupa())) {
                        uppro = klient.getUpuTopr();
                    }
                }
            } else {
                uppro = akcOpuFromTowarAkcja5;
            }

            // dla producentow z listy 81 narzut klienta zamiast upustu
            if (Params.isOnList(db, Params.PROMO_WLACZ_PROM_PROD, towar.getToProduc(), false)) {
                if (klient.getkNarzutPro() != 0) {
                    // A negative value acts as a markup: kNarzutPro 5 gives uppro -5, replacing
                    // any upust computed above.
                    uppro = -1 * klient.getkNarzutPro();
                }
            }

            // The promo price gets the receipt alcohol markup, and the upust passes through
            // getUpustyDodatkowe, which may replace it or add the nadruk upust.
            return new PriceDiscount(narzutParagon(cena, towar, tgpKeyLetter),
                    getUpustyDodatkowe(db, klient, towar, magazyn, tgpKeyLetter, uppro, calDateInt), "PROMO", promkey, cminInd, cezz);
        } else if (isProm(klient, towar, magazyn) &&
                calDateInt >= stan.getPromOd() && calDateInt <= stan.getPromDo()) {
            // Reached only when the item's own promotion is not active but the stan promotion is;
            // price, minimum, cezz and key all come from stan.
            cena = stan.getCenaProm(); // promocja ze stanu magazynowego

            cminInd = stan.getToCenaMin();
            cezz = stan.getToCeZakWr();

            int promkey = stan.getPromKey();

            // Same akcja 5 rule as the branch above.
            double akcOpuFromTowarAkcja5 = 0;
            // sprawdzamy czy akcja
            if (!isAkcja5WylaczonaPrzezNegocjatora(db, strWyjRab) && klient.isAkcja5() && isAkcja(db, klient, idTow)) {
                akcOpuFromTowarAkcja5 = getAkcjaPct(db, klient, idTow);
            }

            // sprawdzanie czy upust do promocji sie nalicza
            double uppro = 0;
            if (calDateInt <= klient.getDatTopr() && klient.getUpuTopr() != 0 && akcOpuFromTowarAkcja5 == 0) {
                // Here only the stan lupupro flag decides, and the PROMO_WLACZ_PROM_PROD markup
                // rule is not applied.
                if ("Y".equals(stan.getLupupro())) { // upust do promocji naliczone
                    if (Params.czyTowarUpuPro(db, towar.getGrupa())) {
                        uppro = klient.getUpuTopr();
                    }
                }
            } else {
                uppro = akcOpuFromTowarAkcja5;
            }

            // The stan promo price is returned as is, with no narzutParagon step.
            return new PriceDiscount(cena,
                    getUpustyDodatkowe(db, klient, towar, magazyn, tgpKeyLetter, uppro, calDateInt),
                    "PROMO", promkey, cminInd, cezz);
        } else if ("Y".equals(klient.getCenGlob()) && Params.isOnList(db, Params.CENA_GLOBALNA_MAGAZYNY, magazyn, true)) {
            // Global price for clients with cenGlob Y buying from a warehouse on the
            // CENA_GLOBALNA_MAGAZYNY list; the upust is still worked out below.
            cena = towar.getCenglob();
        } else if (specW1 && klient.isCena_spec_6() && !klient.isBezspec()) {
            // Items in the TOWARY_W_CENIE_SPEC_INNE groups get column 2 for cena_spec_6 clients
            // that are not bezspec.
            cena = towar.getCenaCentr2();
        } else if (specW2 && !klient.isBezspec()) {
            // Items in the TOWARY_W_CENIE_SPEC_ZMIANY groups get column 1 for any client that is
            // not bezspec.
            cena = towar.getCenaCentr1();
        } else if (isTowarWCenieSpec && !klient.isBezspec() && !klient.isCena_spec_2() && ((isOnList222Tow && !klient.isCena_spec_3()) || !isOnList222Tow) && ((isOnList222Tow && !klient.isCena_spec_4()) || !isOnList222Tow)) {
            // Towarowi przyznaj tymczasowo cenę zwykłą ( 1, czyli C01 ):
            cena = towar.getCenaCentr1();

            // Warehouses on the CENA_SPEC_2_ZAMIAST_1 list give column 2 instead of column 1.
            if (Params.isOnList(db, Params.CENA_SPEC_2_ZAMIAST_1, magazyn, true))
                //Towarowi przyznaj tymczasowo cenę zwykłą ( 2, czyli C02 :
                cena = towar.getCenaCentr2();
        } else if (isTowarWCenieSpec && (!klient.isBezspec() || (isOnList222Tow && klient.isCena_spec_4())) && (klient.isCena_spec_2() || (isOnList222Tow && klient.isCena_spec_4())) && ((isOnList222Tow && !klient.isCena_spec_3()) || !isOnList222Tow)) {
            // Special-price items for cena_spec_2 clients, or cena_spec_4 clients when the item is
            // on the GRUPA_PAPIEROSOW list, get column 2; cena_spec_3 blocks this for listed
            // items.
            cena = towar.getCenaCentr2();

        } else {

            // A single space is the marker set by ustalenieCennika when neither client nor klimag
            // names a price list.
            if (tcgr.getCennik().equals(" ")) {
                throw new PriceFinderException("Klient nie ma cennika - nie można ustalić ceny");
            }

            // ustalanie symbolu cennika z magazynu (mag_cen_f)
            String cennikSymbol = getSymbolMagazynuCennika(db, magazyn);
            // odczyt ceny z podanego cennika
            cena = getCenaCennik(db, cennikSymbol, tcgr.getCennik(), idTow);
        }

        // ustalanie upustu
        CenaUpust upust = null;
        // Group upust row, read only in the NAJPIERW_UPUSTY_INDYWIDUALNE modes.
        CenaUpust upustgr = null;

        // upust z akcji 5
        boolean mobilkaAkc5 = !isAkcja5WylaczonaPrzezNegocjatora(db, strWyjRab) && klient.isAkcja5() && isAkcja(db, klient, idTow);
        // Akcja 5 gives an upust with the current price and an empty bezopu.
        if (mobilkaAkc5)
            upust = new CenaUpust(cena, getAkcjaPct(db, klient, idTow), "");
        // Kept aside so the combining rules below can fall back to the akcja 5 upust after upust
        // is overwritten.
        CenaUpust upustAkc5 = upust;

        // When this switch is on, the client and group upust rows replace the akcja 5 value, which
        // survives only through the upustAkc5 fallbacks.
        if (Params.isParamValue(db, Params.NAJPIERW_UPUSTY_INDYWIDUALNE, false)) { // upusty wg rodzaju upustu magazynu

            if (tcgr.getCennik().equals(" "))
                throw new PriceFinderException("Klient nie ma cennika - nie można ustalić upustu");

            // The upust symbol is read from the magaz column mag_upu_ followed by the price list
            // type letter.
            String cennikUpustSymbol = getSymbolMagazynuUpustu(db, magazyn, tcgr.getTyp());
            // Compose mode: percentages are chained, e.g. client 10 and group 5 give 100 - 0.90 x
            // 0.95 x 100 = 14.5.
            if ((Params.isParamValue(db, Params.INDUGRUPY_SKLADAJ_UPUST, false))) {
                upust = ustalUpu(db, klientId, towar, cennikUpustSymbol, calDateInt);
                if (tcgr.getGrrab() > 0) {
                    upustgr = ustalUpu(db, tcgr.getGrrab(), towar, cennikUpustSymbol, calDateInt);
                }
                // ci co znizaja i podwyzszaja upust
                if (upustgr != null) {
                    // bezopu S on the client row hands over to the group row; S on the group row
                    // keeps the client row; R or G on the group row takes the group row.
                    if (upust != null && "S".equalsIgnoreCase(upust.bezopu)) {
                        upust = upustgr;
                    } else if (upust != null && "S".equalsIgnoreCase(upustgr.bezopu)) {
                        // nic - zostaje upust klienta
                    } else if ("R".equalsIgnoreCase(upustgr.bezopu) || "G".equalsIgnoreCase(upustgr.bezopu)) {
                        upust = upustgr;
                    } else if (upust == null || upustgr == null) {
                        upust = upustAkc5;
                    } else {
                        // The combined upust carries the current price, so the later
                        // positive-price step leaves the price unchanged.
                        upust = new CenaUpust(cena, NumberUtil.round(100 - (1 - upust.upust / 100) * (1 - upustgr.upust / 100) * 100, 2));
                    }
                }

                // A to_status equal to exactly P, not just starting with P, zeroes any positive
                // upust; this mutates the CenaUpust object itself.
                if (towar.getToStatus() != null && towar.getToStatus().equals("P") && upust != null && upust.upust > 0) {
                    upust.upust = 0;
                }

            } else if ((Params.isParamValue(db, Params.INDUGRUPY_DODAJ_UPUST, false))) {

                upust = ustalUpu(db, klientId, towar, cennikUpustSymbol, calDateInt);
                if (tcgr.getGrrab() > 0)
                    upustgr = ustalUpu(db, tcgr.getGrrab(), towar, cennikUpustSymbol, calDateInt);
                else
                    upustgr = null;

                // ci co znizaja i podwyzszaja upust
                if (upustgr != null) {
                    // With no client row the group row is taken whole.
                    if (upust == null && upustgr != null)
                        upust = upustgr;
                    else if (((upust != null && "R".equalsIgnoreCase(upust.bezopu)) || (upust != null && upustgr != null &&
                            "S".equalsIgnoreCase(upustgr.bezopu)))) {
                        // nic - zostaje upust klienta
                    } else if (((upustgr != null && "R".equalsIgnoreCase(upustgr.bezopu)) || (upust != null && upustgr != null &&
                            "S".equalsIgnoreCase(upust.bezopu)))) {
                        upust = upustgr;
                    } else if (upust != null && upustgr != null) {
                        // The sum keeps the client row's price, so a -1 or -9999 there still
                        // triggers the markup paths below.
                        upust = new CenaUpust(upust.cena, upust.upust + upustgr.upust);
                    } else {
                        upust = upustAkc5;
                    }
                }

                if (towar.getToStatus() != null && towar.getToStatus().equals("P") && upust != null && upust.upust > 0) {
                    upust.upust = 0;
                }

            } else {
                // Default mode: the client row stays unless it is missing, or the group row is
                // marked R, or the client row is marked S, and in each case only while the client
                // row is not R and the group row is not S.
                upust = ustalUpu(db, klientId, towar, cennikUpustSymbol, calDateInt);
                if (tcgr.getGrrab() > 0)
                    upustgr = ustalUpu(db, tcgr.getGrrab(), towar, cennikUpustSymbol, calDateInt);
                else
                    upustgr = null;
                // ci co znizaja i podwyzszaja upust
                if (upustgr != null &&
                        (
                                upust == null && upustgr != null ||
                                        ((upust == null || !"R".equalsIgnoreCase(upust.bezopu)) &&
                                        (upust == null || upustgr == null || !"S".equalsIgnoreCase(upustgr.bezopu)) &&
                                        ((upustgr != null && "R".equalsIgnoreCase(upustgr.bezopu)) ||
                                        (upust != null && upustgr != null && "S".equalsIgnoreCase(upust.bezopu))))

                        )
                ) {
                    upust = upustgr;
                }

                if (towar.getToStatus() != null && towar.getToStatus().equals("P") && upust != null && upust.upust > 0) {
                    upust.upust = 0;
                }
            }
        } else {

            // With the switch off, a group upust is tried first, but only when akcja 5 gave
            // nothing and the client has a rabat group.
            if (tcgr.getGrrab() > 0 && upust == null) {
                if (tcgr.isGrupaGlobalna()) {
                    // Global groups use the upust table without the rodzaj_upu filter and without
                    // bezopu.
                    upust = ustalUpuGlobalny(db, tcgr.getGrrab(), towar, calDateInt);
                } else {
                    if (tcgr.getCennik().equals(" ")) {
                        // Without a price list the group upust is skipped and only logged, not
                        // thrown as in the other mode.
                        Log.d("Er?", "Klient nie ma cennika - nie można ustalić upustu");
                    } else {
                        String cennikSymbol = getSymbolMagazynuUpustu(db, magazyn, tcgr.getTyp());
                        upust = ustalUpu(db, tcgr.getGrrab(), towar, cennikSymbol, calDateInt);
                    }
                }
            }

            // Client's own upust row is the fallback when neither akcja 5 nor the group produced
            // one.
            if (upust == null)
                if (tcgr.getCennik().equals(" ")) {
                    Log.d("Er?", "Klient nie ma cennika - nie można ustalić upustu");
                } else {

                    String cennikSymbol = getSymbolMagazynuUpustu(db, magazyn, tcgr.getTyp());

                    upust = ustalUpu(db, klientId, towar, cennikSymbol, calDateInt);
                }
        }

        double narzutExp = 0;
        // Items on the GRUPA_PAPIEROSOW list from warehouses with upudo Y add the klimag upupapdo
        // value to the upust; it stays 0 without klimag.
        if (isOnList222Tow) {
            if ("Y".equalsIgnoreCase(magaz.getUpudo()) && klimag != null)
                narzutExp = klimag.getUpupapdo();
        }

        if (upust != null) {
            // cena -1: narzut na cene zakupu, -9999: narzut na cene minimalna

            double u = upust.getUpust();
            // A row price of -1 turns the percentage into a markup on the stan purchase price,
            // e.g. 4.00 with 25 gives factor 1.25 and price 5.00, and the upust is then 0.
            if (upust.getCena() == -1) {

                double cenaZakupu = stan.getCenaZakupu();
                double narzut = NumberUtil.round((u / 100) + 1, 4);
                cena = BigDecimal.valueOf(cenaZakupu).multiply(BigDecimal.valueOf(narzut)).doubleValue();
                cena = NumberUtil.round(cena, 2);
                u = 0;
            } else if (upust.getCena() == -9999) {
                double cenaMin = cminInd;
                double narzut = NumberUtil.round((u / 100) + 1, 4);
                cena = BigDecimal.valueOf(cenaMin).multiply(BigDecimal.valueOf(narzut)).doubleValue();
                cena = NumberUtil.round(cena, 2);
                u = 0;
            } else if (upust.getCena() > 0) {
                // A positive row price replaces the list price while its percentage is still
                // applied; zero or other negative values keep the list price.
                cena = upust.getCena();
            }

            // The true flag marks that an upust row or akcja 5 value was found.
            return new PriceDiscount(narzutParagon(cena, towar, tgpKeyLetter), getUpustyDodatkowe(db, klient, towar, magazyn, tgpKeyLetter, u + narzutExp, calDateInt), true, cminInd, cezz);
        }

        // No upust found: only narzutExp and whatever getUpustyDodatkowe adds.
        return new PriceDiscount(narzutParagon(cena, towar, tgpKeyLetter), getUpustyDodatkowe(db, klient, towar, magazyn, tgpKeyLetter, narzutExp + 0, calDateInt), false, cminInd, cezz);
    }


    /**
     * Returns the character at index a of to_status; a null status or a too-short one ends in the
     * catch and gives an empty string.
     */
    private String getStat(Towar towar, int a) {
        try {
            char[] st = {towar.getToStatus().toCharArray()[a]};
            return new String(st);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only receipts of items whose alkKon is on the A_B_C list get the NARZUT_PARAGON_ALKOHOL
     * markup, e.g. 10.00 with 20 gives 12.00; the result is not rounded and a missing parameter
     * leaves the price unchanged.
     */
    public double narzutParagon(final double cena, final Towar to, final String tgpKeyLetter) {
        if (to != null && "P".equals(tgpKeyLetter)) {
            if (StringUtil.isOnList("A_B_C", to.getAlkKon())) {
                return cena * (1 + Params.getParamValue(db, Params.NARZUT_PARAGON_ALKOHOL, (double) 0) / 100);
            }
        }
        return cena;
    }

    /**
     * Public form with zglosBlad true, so a blocking rule throws LockedPriceFinderException
     * instead of returning the minimum.
     */
    public double getCenaMin(SQLiteDatabase db, long klientId, long klientoId, long idTow, String magazyn) throws PriceFinderException {
        return getCenaMin(db, klientId, klientoId, idTow, magazyn, true);
    }

    /**
     * bezprom clients get promotions only for producers on the BEZ_PROM_PROD list.
     */
    private boolean isProm(Klient klient, Towar towar, String magazyn) {
        if (klient.isBezprom() && !Params.isOnList(db, Params.BEZ_PROM_PROD, towar.getToProduc(), true)) {
            return false; //bezprom oznacza ze nie dajemy promocji
        }
        // Promotions apply unless the client has bProProd Y, or the client has cenGlob Y and the
        // warehouse is on the CENA_GLOBALNA_MAGAZYNY list.
        if (!("Y".equalsIgnoreCase(klient.getbProProd())) && (!Params.isOnList(db, Params.CENA_GLOBALNA_MAGAZYNY, magazyn, true) || !"Y".equals(klient.getCenGlob()))) {
            return true;
        } else {
            // In those cases the producer must not appear in bProProdW, which is searched with
            // underscores around the code, e.g. _ABC_.
            return !klient.getbProProdW().contains("_" + towar.getToProduc() + "_");
        }
    }


    /**
     * Maximum price: euro groups get the client's column raised by EURO_MAX_NAD (default 999 when
     * unset, so 10.00 becomes 109.90), price-cap groups get to_papmax, CENA_MAX_ALL gives
     * to_ce_max, otherwise 0.
     */
    public double getCenaMax(SQLiteDatabase db, long klientId, long idTow, String magazyn) throws PriceFinderException {
        Klient klient = KlientSelectHelper.getKlient(db, klientId);
        Towar to = TowarSelectHelper.getTowar(db, idTow);

        double cmax = 0;
        if (isCenaMaxEuro(to.getGrupa())) {
            double euroNad = Params.getParamValue(db, Params.EURO_MAX_NAD, (double) 999);
            if (klient.isCena_spec_2())
                cmax = NumberUtil.round(to.getCenaCentr2() * (1 + (euroNad / 100)), 2);
            else
                cmax = NumberUtil.round(to.getCenaCentr1() * (1 + (euroNad / 100)), 2);
            Log.i("pdf", "cmax:" + cmax);
            Log.i("pdf", "euroNad:" + euroNad);
        } else if (isCenaMax(to.getGrupa())) {
            cmax = to.getToPapmax();
        } else if (Params.isParamValue(db, Params.CENA_MAX_ALL, false)) {
            cmax = to.getToCeMax();
        } else
            cmax = 0;

        return cmax;
    }

    /**
     * The parameter holds underscore-separated group patterns in which * is turned into the LIKE
     * wildcard %; the first matching pattern returns true.
     */
    private boolean isCenaMinEuro(String grupa1) {
        String[] grupy = Params.getParamValue(db, Params.CENA_MIN_EURO, "").split("_");
        if (grupy == null)
            return false;
        for (String g : grupy) {
            if (StringUtil.like(grupa1, g.replace("*", "%")))
                return true;
        }
        return false;
    }

    /**
     * Same pattern matching as isCenaMinEuro over CENA_MAX_EURO.
     */
    private boolean isCenaMaxEuro(String grupa1) {
        String[] grupy = Params.getParamValue(db, Params.CENA_MAX_EURO, "").split("_");
        if (grupy == null)
            return false;
        for (String g : grupy) {
            if (StringUtil.like(grupa1, g.replace("*", "%")))
                return true;
        }
        return false;
    }

    /**
     * Same pattern matching over TOWARY_W_CENIE_MAX, used for the receipt cap and getCenaMax.
     */
    private boolean isCenaMax(String grupa1) {
        String[] grupy = Params.getParamValue(db, Params.TOWARY_W_CENIE_MAX, "").split("_");
        if (grupy == null)
            return false;
        for (String g : grupy) {
            if (StringUtil.like(grupa1, g.replace("*", "%")))
                return true;
        }
        return false;
    }

    /**
     * Akcja 5 is off only when the parameter allows the negotiator to disable it and the strWyjRab
     * value passed in is positive.
     */
    private boolean isAkcja5WylaczonaPrzezNegocjatora(SQLiteDatabase db, double strWyjRab) {
        return Params.czyNegocjatorWylaczaPromo5(db) && strWyjRab > 0;
    }

    /**
     * The client's rabat group wins when positive, otherwise klimag's; farmacja warehouses use the
     * cena_f field and others the field for T, G or P, each falling back to klimag when the
     * client's field is a single space.
     */
    private TypCennikGrRab ustalenieCennika(Klient klient, Klimag klimag, String tgpKeyLetter, boolean isFarmacja) {
        // ustalanie grupy rabatowej
        long grrab = 0;
        if (klient.getGrRab() > 0) {
            grrab = klient.getGrRab();
        } else if (klimag != null) {
            grrab = klimag.getGrRab();
        }

        // ustalanie odpowiedniego cennika. wybieramy pierwsza litere zeby
        // oddzielic cennik od rabatu
        String cennik = " "; // domyslnie pusty
        if (isFarmacja) { // najpierw pole klienta a potem klimag
            cennik = klient.getCena_f();
            if (cennik.equals(" ") && klimag != null)
                cennik = klimag.getCena_f();
        } else {
            if (tgpKeyLetter.equals("T"))
                cennik = klient.getCena_t();
            else if (tgpKeyLetter.equals("G"))
                cennik = klient.getCena_g();
            else if (tgpKeyLetter.equals("P"))
                cennik = klient.getCena_p();

            if (cennik.equals(" ") && klimag != null) {
                if (tgpKeyLetter.equals("T"))
                    cennik = klimag.getCena_t();
                else if (tgpKeyLetter.equals("G"))
                    cennik = klimag.getCena_g();
                else if (tgpKeyLetter.equals("P"))
                    cennik = klimag.getCena_p();
            }
        }

        String cNok = " "; // domyslnie pusty
        if (!cennik.equals(" ")) {
            // Type is the first letter of the price list code, e.g. C for C01; it selects the
            // mag_upu_ column.
            cNok = cennik.substring(0, 1);
        }

        return new TypCennikGrRab(grrab, cNok, cennik);
    }

    /**
     * Five queries in the order N (item), K (code), I (producer), G (group) and * (default) return
     * the first hit; within one query the longest nazwa pattern wins, e.g. AB1* beats AB* for item
     * AB123. Rows must have started by the date and end on or after it, or have data_konc 0.
     * Returns null when all five miss.
     */
    private CenaUpust ustalUpu(SQLiteDatabase db, long klientId, Towar to, String rodzajUpust, int calDateInt) {

        // szukanie upustu kolejno wg: towaru (N), kodu (K), producenta (I), grupy (G) i domyslnego (*)

        String dateInt1 = String.valueOf(calDateInt);
        Cursor cur;

        cur = db.rawQuery("select cena, upust, upust_c, bezopu from upust where id_kli = ? and rodzaj_upu = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(klientId), rodzajUpust, "N", to.getTowar(), dateInt1, dateInt1});
        try {
            // Returning inside try still runs finally, so each cursor is closed before the next
            // query reuses the variable.
            if (cur.moveToNext()) { // needed to close ...
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1), cur.getString(3));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c, bezopu from upust where id_kli = ? and rodzaj_upu = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(klientId), rodzajUpust, "K", to.getKod(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1), cur.getString(3));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c, bezopu from upust where id_kli = ? and rodzaj_upu = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(klientId), rodzajUpust, "I", to.getToProduc(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1), cur.getString(3));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c, bezopu from upust where id_kli = ? and rodzaj_upu = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(klientId), rodzajUpust, "G", to.getGrupa(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1), cur.getString(3));
            }
        } finally {
            cur.close();
        }
        // The default query matches a single space against nazwa, so only patterns such as * that
        // match a space apply.
        cur = db.rawQuery("select cena, upust, upust_c, bezopu from upust where id_kli = ? and rodzaj_upu = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(klientId), rodzajUpust, "*", " ", dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1), cur.getString(3));
            }
        } finally {
            cur.close();
        }
        return null;
    }

    private CenaUpust ustalUpuNadruk(SQLiteDatabase db, long klientId, Towar to, int calDateInt) {

        if (!StringUtil.notNullnotEmpty(to.getKod3()))
            return null; // bez kodu nadruku nie ma upustu

        String dateInt1 = String.valueOf(calDateInt);
        Cursor cur;

        cur = db.rawQuery("select cena, upust, upust_c, bezopu from upust where id_kli = ? and rodzaj_upu = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(klientId), "NADRUK", "I", to.getKod3() + "||" + to.getToProduc(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(0, cur.getDouble(1), null);
            }
        } finally {
            cur.close();
        }

        return null;
    }

    /**
     * Same five-step search as ustalUpu, but id_kli holds the client group number, any rodzaj_upu
     * matches, and bezopu is not read.
     */
    private CenaUpust ustalUpuGlobalny(SQLiteDatabase db, long grupaklientow, Towar to, int calDateInt) {
        // szukanie upustu kolejno wg: towaru (N), kodu (K), producenta (I), grupy (G) i domyslnego (*)

        String dateInt1 = String.valueOf(calDateInt);
        Cursor cur;

        cur = db.rawQuery("select cena, upust, upust_c from upust where id_kli = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(grupaklientow), "N", to.getTowar(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) { // needed to close ...
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c from upust where id_kli = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(grupaklientow), "K", to.getKod(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c from upust where id_kli = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(grupaklientow), "I", to.getToProduc(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c from upust where id_kli = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(grupaklientow), "G", to.getGrupa(), dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        cur = db.rawQuery("select cena, upust, upust_c from upust where id_kli = ? and ngk = ? and ? like replace(replace(nazwa,'*','%'),'?','_') and data_pocz <= ? and (data_konc >= ? or data_konc = 0) order by length(nazwa) desc limit 1", new String[]{String.valueOf(grupaklientow), "*", " ", dateInt1, dateInt1});
        try {
            if (cur.moveToNext()) {
                return new CenaUpust(cur.getDouble(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        return null;
    }


    /**
     * Reads one stan row per item and warehouse and caches it; a missing row throws and is not
     * cached, so it is queried again on the next call.
     */
    public PriceDiscountFinderStan getStan(SQLiteDatabase db, long idTow, String magazyn) throws PriceFinderException {

        String key = "pdf-stan-" + idTow + "-" + magazyn;
        Cache cache = Cache.getCache();

        if (cache.containsKey(key)) {
            return (PriceDiscountFinderStan) cache.get(key);
        }

        PriceDiscountFinderStan pdfstan;
        Cursor cur = null;

        try {
            cur = db.query("stan", new String[]{"cena_prom", "dataod", "datado", "st_cenamin", "lupupro", "prom_key", "to_cenamin", "to_cezakwr"}, "id_tow = ? and magazyn = ?", new String[]{
                    String.valueOf(idTow), magazyn}, null, null, null);
            if (cur.moveToFirst()) {
                // Columns in order: promo price, promo start, promo end, st_cenamin, lupupro,
                // promo key, to_cenamin and to_cezakwr.
                pdfstan = new PriceDiscountFinderStan(cur.getDouble(0), cur.getInt(1), cur.getInt(2), cur.getDouble(3), cur.getString(4), cur.getInt(5), cur.getDouble(6), cur.getDouble(7));
            } else {
                throw new PriceFinderException("Brak rekordu w tabeli STAN");
            }
            cache.put(key, pdfstan);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return pdfstan;
    }

    /**
     * Returns the price list's c_proc_min for the item, or 0 when no row exists; that 0 is not
     * cached, so a missing row is queried again each time.
     */
    private double getCProcMin(SQLiteDatabase db, String symbolCennika, long idTow) {

        Cache cache = Cache.getCache();
        String key = "pdf-c_proc_min-" + symbolCennika + "-" + idTow;

        if (cache.containsKey(key)) {
            return (Double) cache.get(key);
        }

        Cursor cur = null;
        double cProcMin = 0;
        try {
            cur = db.query("cennik", new String[]{"c_proc_min"}, "id_tow = ? and c_dlakogo = ?", new String[]{
                    String.valueOf(idTow),
                    String.valueOf(symbolCennika)}, null, null, null);
            if (cur.moveToFirst()) {
                cProcMin = cur.getDouble(0);
            } else {
                return 0;
            }
            cache.put(key, cProcMin);
        } finally {
            if (cur != null)
                cur.close();
        }

        return cProcMin;
    }


    /**
     * Selects the column named by the cennik argument, so that name goes straight into the query;
     * a missing row returns 0 without caching.
     */
    private double getCenaCennik(SQLiteDatabase db, String symbolCennika, String cennik, long idTow) {

        Cache cache = Cache.getCache();
        String key = "pdf-cenacennik-" + symbolCennika + "-" + cennik + "-" + idTow;

        if (cache.containsKey(key)) {
            return (Double) cache.get(key);
        }

        Cursor cur = null;
        double cena = 0;
        try {
            cur = db.query("cennik", new String[]{cennik}, "id_tow = ? and c_dlakogo = ?", new String[]{
                    String.valueOf(idTow),
                    String.valueOf(symbolCennika)}, null, null, null);
            if (cur.moveToFirst()) {
                cena = cur.getDouble(0);
            } else {
                return 0;
            }
            cache.put(key, cena);
        } finally {
            if (cur != null)
                cur.close();
        }

        return cena;
    }

    /**
     * The mag_cen_f symbol is cached per warehouse; a missing magaz row throws and nothing is
     * stored.
     */
    private String getSymbolMagazynuCennika(SQLiteDatabase db, String magazyn) throws PriceFinderException {
        Cache cache = Cache.getCache();
        String key = "magazyn-mag_cen_f-" + magazyn;
        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }

        Cursor cur = null;
        String symbolCennika;
        try {
            cur = db.query("magaz", new String[]{"mag_cen_f"}, "magazyn = ?", new String[]{magazyn}, null, null, null);
            if (cur.moveToFirst()) {
                symbolCennika = cur.getString(0);
            } else {
                throw new PriceFinderException("Brak danych o magazynie !");
            }
            cache.put(key, symbolCennika);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return symbolCennika;
    }

    /**
     * Order: a klient_cena_min row wins outright; then, for isMobCen users, the upust_mu rule may
     * give a purchase-price minimum (typ 0) or mark blocking (typ 9); then odbloMin clients get 0;
     * then the algorithm chosen by CENA_MIN_ALG, CENA_MIN_ALL, the euro groups or the
     * purchase-price default.
     */
    private double getCenaMin(SQLiteDatabase db, long klientId, long klientoId, long idTow, String magazyn, boolean zglosBlad) throws PriceFinderException {
        Double cminInd = getCenaMinInd(db, idTow, getSiec(db, klientId, klientoId), klientId);
        if (cminInd != null) return cminInd;
        Towar to = TowarSelectHelper.getTowar(db, idTow);
        boolean czyMinWyliczacMobileDoBlokady = false;
        //ustalanie narzutu mu
        if (UserSelectHelper.isMobCen(db)) {
            TypProc tp = ustalNarzut(db, to);
            if (tp != null && tp.typ == 0) {
                double cenaZakupu = getStan(db, idTow, magazyn).getCenaZakupu();
                double narzut = NumberUtil.round((tp.proc / 100) + 1, 4);
                double cmin = NumberUtil.round(BigDecimal.valueOf(cenaZakupu).multiply(BigDecimal.valueOf(narzut)).doubleValue(), 2);
                // Example: purchase 4.00 with proc 10 gives 4.40; a result of 0 or less throws
                // LockedPriceFinderException(0) only when zglosBlad is true.
                if (zglosBlad && cmin <= 0) throw new LockedPriceFinderException(0);
                else return cmin;
            } else if (tp != null && tp.typ == 1) {

            } else if (tp != null && tp.typ == 9) {
                // typ 1 leaves the flag off, so the algorithms below return their value; typ 9
                // makes them throw it inside LockedPriceFinderException instead.
                czyMinWyliczacMobileDoBlokady = true;
            }
        }

        Klient klient = KlientSelectHelper.getKlient(db, klientId);
        // The odbloMin rule is consulted only when zglosBlad is true; with false the algorithms
        // below run even for such clients.
        if (zglosBlad && klient.isOdbloMin(to.getGrupa(), to.getToProduc())) {
            if (zglosBlad && czyMinWyliczacMobileDoBlokady) {
                throw new LockedPriceFinderException(0);
            } else return 0; //nie zablokowani to c_min=0
        }

        // Algorithm A: cenewid times (1 + c_proc_min / 100), e.g. 20.00 with 5 gives 21.00.
        if ("A".equalsIgnoreCase(Params.getParamValue(db, Params.CENA_MIN_ALG, "-"))) {

            String symbolCennika = getSymbolMagazynuCennika(db, magazyn);
            double cProcMin = getCProcMin(db, symbolCennika, idTow);
            cProcMin = NumberUtil.round((cProcMin / 100) + 1, 4);
            double cmin = NumberUtil.round(BigDecimal.valueOf(to.getCenewid()).multiply(BigDecimal.valueOf(cProcMin)).doubleValue(), 2);

            if (zglosBlad && czyMinWyliczacMobileDoBlokady) {
                throw new LockedPriceFinderException(cmin);
            } else return cmin;

        } else if (Params.isParamValue(db, Params.CENA_MIN_ALL, false)) {

            // CENA_MIN_ALL returns to_ce_minc directly from the item.
            if (zglosBlad && czyMinWyliczacMobileDoBlokady) {
                throw new LockedPriceFinderException(to.getToCeMinc());
            } else return to.getToCeMinc();

        } else if (isCenaMinEuro(to.getGrupa())) {

            // Euro groups: the client's column lowered by EURO_MAX_UPU, e.g. 10.00 with 5 gives
            // 9.50; the default 0 gives the column price itself.
            double euroMin = Params.getParamValue(db, Params.EURO_MAX_UPU, (double) 0);
            double cmin = 0;
            if (klient.isCena_spec_2()) {
                cmin = NumberUtil.round(to.getCenaCentr2() * (1 - (euroMin / 100)), 2);
            } else {
                cmin = NumberUtil.round(to.getCenaCentr1() * (1 - (euroMin / 100)), 2);
            }
            Log.i("pdf", "cmin:" + cmin);
            Log.i("pdf", "euromin:" + euroMin);


            if (zglosBlad && czyMinWyliczacMobileDoBlokady) {
                throw new LockedPriceFinderException(cmin);
            } else return cmin;

        } else {

            // Default: the stan purchase price raised by c_proc_min, so this path also throws when
            // the stan or magaz row is missing.
            double cenaZakupu = getStan(db, idTow, magazyn).getCenaZakupu();
            String symbolCennika = getSymbolMagazynuCennika(db, magazyn);
            double cProcMin = getCProcMin(db, symbolCennika, idTow);
            cProcMin = NumberUtil.round((cProcMin / 100) + 1, 4);
            double cmin = NumberUtil.round(BigDecimal.valueOf(cenaZakupu).multiply(BigDecimal.valueOf(cProcMin)).doubleValue(), 2);
            if (zglosBlad && czyMinWyliczacMobileDoBlokady) {
                throw new LockedPriceFinderException(cmin);
            } else return cmin;
        }
    }

    /**
     * The network row is tried before the client row; null means neither exists and the caller
     * goes on to the other rules. Only the first row is read when several match.
     */
    private Double getCenaMinInd(SQLiteDatabase database, long idTow, String siec, long idKli) {

        Double cenamin = null;

        if (siec != null) {
            Cursor cur = db.rawQuery("SELECT to_cena_min FROM klient_cena_min WHERE id_tow = ? and siec = ?", new String[]{Long.toString(idTow), siec});
            if (cur.moveToFirst()) {
                cenamin = cur.getDouble(0);
            }
            cur.close();
        }
        if (cenamin == null) {
            Cursor cur = db.rawQuery("SELECT to_cena_min FROM klient_cena_min WHERE id_tow = ? and id_kli = ?", new String[]{Long.toString(idTow), Long.toString(idKli)});
            if (cur.moveToFirst()) {
                cenamin = cur.getDouble(0);
            }
            cur.close();
        }

        return cenamin;
    }

    /**
     * A shop with a non-blank siec overrides the client's; blank values after trim count as no
     * network and give null.
     */
    private String getSiec(SQLiteDatabase db, long klientId, long klientoId) {
        String siec = null; // domyslnie bez sieci

        Klient klient = KlientSelectHelper.getKlient(db, klientId);
        if (klient != null && klient.getSiec().trim().length() > 0) {
            siec = klient.getSiec().trim();
        }

        if (klientoId > 0) {
            Kliento shop = KlientoSelectHelper.getKlientoIdMio(db, klientoId);
            if (shop != null && shop.getSiec().trim().length() > 0) {
                siec = shop.getSiec().trim();
            }
        }
        return siec;
    }


    // regula = N / K / I / G / *
    private TypProc ustalNarzut(SQLiteDatabase db, Towar to) {

        // Five queries in the order N, K, I, G and * over upust_mu, longest matching wzorzec
        // first; returns null when all miss, which getCenaMin treats as no narzut rule.
        Cursor cur = null;

        // nr towaru
        cur = db.rawQuery("select typ, proc from upust_mu where regula = ? and ? like replace(replace(wzorzec,'*','%'),'?','_') order by length(wzorzec) desc limit 1", new String[]{"N", to.getTowar()});
        try {
            if (cur.moveToNext()) { // needed to close ...
                return new TypProc(cur.getLong(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }

        // kod towaru
        cur = db.rawQuery("select typ, proc from upust_mu where regula = ? and ? like replace(replace(wzorzec,'*','%'),'?','_') order by length(wzorzec) desc limit 1", new String[]{"K", to.getKod()});
        try {
            if (cur.moveToNext()) { // needed to close ...
                return new TypProc(cur.getLong(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }

        // producent
        cur = db.rawQuery("select typ, proc from upust_mu where regula = ? and ? like replace(replace(wzorzec,'*','%'),'?','_') order by length(wzorzec) desc limit 1", new String[]{"I", to.getToProduc()});
        try {
            if (cur.moveToNext()) { // needed to close ...
                return new TypProc(cur.getLong(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        // grupa
        cur = db.rawQuery("select typ, proc from upust_mu where regula = ? and ? like replace(replace(wzorzec,'*','%'),'?','_') order by length(wzorzec) desc limit 1", new String[]{"G", to.getGrupa()});
        try {
            if (cur.moveToNext()) { // needed to close ...
                return new TypProc(cur.getLong(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        // domyslnie
        cur = db.rawQuery("select typ, proc from upust_mu where regula = ? and ? like replace(replace(wzorzec,'*','%'),'?','_') order by length(wzorzec) desc limit 1", new String[]{"*", " "});
        try {
            if (cur.moveToNext()) { // needed to close ...
                return new TypProc(cur.getLong(0), cur.getDouble(1));
            }
        } finally {
            cur.close();
        }
        return null;
    }

    /**
     * For akcja 5 groups sold outside receipts to clients that are neither bezprom nor akcja 5, a
     * positive warehouse percentage replaces the incoming upust rather than adding to it; the
     * nadruk upust is then added, e.g. 10 replaced by 12, plus 3, gives 15.
     */
    private double getUpustyDodatkowe(SQLiteDatabase db, Klient klient, Towar towar, String magazyn, String tgpKeyLetter, double upust, int calDateInt) throws PriceFinderException {

        // akcja 5
        if (klient != null && !klient.isBezprom() && !klient.isAkcja5() && towar != null && Params.czyTowarWAkcja5(db, towar.getGrupa()) &&
                !(tgpKeyLetter.equalsIgnoreCase("P"))) {
            double upuMag = MagazSelectHelper.getMagProcUpu(db, magazyn);
            if (upuMag > 0) {
                upust = upuMag;
            }
        }

        //Nadruki
        CenaUpust cuNadruk = ustalUpuNadruk(db, klient.getIdKli(), towar, calDateInt);
        if (cuNadruk != null)
            upust += cuNadruk.getUpust();

        return upust;
    }


    /**
     * mag_lfarm Y marks a farmacja warehouse; the answer is cached per warehouse and a missing row
     * throws.
     */
    private boolean isMagazynFarmacji(SQLiteDatabase db, String magazyn) throws PriceFinderException {

        Cache cache = Cache.getCache();
        String key = "magazyn-magazyn_farmacji-" + magazyn;

        if (cache.containsKey(key)) {
            return (Boolean) cache.get(key);
        }

        Cursor cur = null;
        boolean magazynFarmacji = false;
        try {
            cur = db.query("magaz", new String[]{"mag_lfarm"}, "magazyn = ?", new String[]{magazyn}, null, null, null);
            if (cur.moveToFirst()) {
                magazynFarmacji = "Y".equals(cur.getString(0));
            } else {
                throw new PriceFinderException("Brak danych o magazynie");
            }

            cache.put(key, magazynFarmacji);
        } finally {
            if (cur != null)
                cur.close();
        }

        return magazynFarmacji;
    }


    private String getSymbolMagazynuUpustu(SQLiteDatabase db, String magazyn, String magTyp) throws PriceFinderException {
        Cache cache = Cache.getCache();
        // The key includes the type letter because each type reads a different magaz column.
        String key = "magazyn-mag_upu_" + magTyp + "-" + magazyn;
        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }

        Cursor cur = null;
        String symbolUpustu;
        try {
            // The column name is built from mag_upu_ and the type letter, so the letter must match
            // an existing column.
            cur = db.query("magaz", new String[]{"mag_upu_" + magTyp}, "magazyn = ?", new String[]{magazyn}, null, null, null);
            if (cur.moveToFirst()) {
                symbolUpustu = cur.getString(0);
            } else {
                throw new PriceFinderException("Brak danych o magazynie !");
            }
            cache.put(key, symbolUpustu);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return symbolUpustu;
    }

    /**
     * The network row is tried first, then the client's row, and a miss on both throws. The cache
     * key holds the client, shop and item.
     */
    private double getCenaTowtab(SQLiteDatabase db, long klientId, long klientoId, long idTow) throws PriceFinderException {
        Cache cache = Cache.getCache();
        // A hit returns without checking whether the price came from the network or the client
        // row.
        String key = "cena-towtab" + klientId + "-" + klientoId + "-" + idTow;
        if (cache.containsKey(key)) {
            return (Double) cache.get(key);
        }

        Cursor cur = null;
        double cena;
        try {
            String siec = getSiec(db, klientId, klientoId);
            if (siec != null) {
                cur = db.query("towtab", new String[]{"cenat"}, "id_tow = ? and siec = ?", new String[]{
                        String.valueOf(idTow),
                        siec}, null, null, null);
                if (cur.moveToFirst()) {
                    cena = cur.getDouble(0);
                    cache.put(key, cena);
                    return cena;
                } else {
                    // Closed here because the cursor variable is reassigned to the client query
                    // below.
                    cur.close();
                }
            }
            cur = db.query("towtab", new String[]{"cenat"}, "id_tow = ? and id_kli = ?", new String[]{
                    String.valueOf(idTow),
                    String.valueOf(klientId)}, null, null, null);
            if (cur.moveToFirst()) {
                cena = cur.getDouble(0);
            } else {
                // Thrown before caching, so a missing price is searched again on the next call;
                // findPriceDiscount relies on this exception for the kTowmix rule.
                throw new PriceFinderException("Nie ma takiego towaru na liście towarów ustalonych dla klienta.");
            }
            cache.put(key, cena);
        } finally {
            if (cur != null)
                cur.close();
        }

        return cena;
    }

    /**
     * Caches both true and false per akcja number and item, so a missing towar_akcja row is not
     * queried again.
     */
    private boolean isAkcja(SQLiteDatabase db, Klient klient, long idTow) throws PriceFinderException {
        Cache cache = Cache.getCache();
        String key = "isAkcja-" + klient.getAkcjaNr() + "-" + idTow;
        if (cache.containsKey(key)) {
            return (Boolean) cache.get(key);
        }

        Cursor cur = null;
        boolean byl;
        try {
            cur = db.query("towar_akcja", new String[]{"procent"}, "id_tow = ? and id_akcja = ?", new String[]{
                    String.valueOf(idTow),
                    String.valueOf(klient.getAkcjaNr())}, null, null, null);
            byl = cur.moveToFirst();
            cache.put(key, byl);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return byl;
    }

    /**
     * Returns the towar_akcja procent for the client's akcja number, or 0 when no row exists; 0 is
     * cached too.
     */
    public double getAkcjaPct(SQLiteDatabase db, Klient klient, long idTow) throws PriceFinderException {
        Cache cache = Cache.getCache();
        String key = "getAkcjaPct-" + klient.getAkcjaNr() + "-" + idTow;
        if (cache.containsKey(key)) {
            return (Double) cache.get(key);
        }
        Cursor cur = null;
        double procent;
        try {
            cur = db.query("towar_akcja", new String[]{"procent"}, "id_tow = ? and id_akcja = ?", new String[]{
                    String.valueOf(idTow),
                    String.valueOf(klient.getAkcjaNr())}, null, null, null);
            if (cur.moveToFirst()) {
                procent = cur.getDouble(0);
            } else {
                procent = 0;
            }
            cache.put(key, procent);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return procent;
    }

    /**
     * The PH_UPUST_FOLDERY parameter is an underscore-separated list of promo keys; an entry that
     * is not a number ends the scan through the catch and gives false, even when a later entry
     * would match.
     */
    private boolean isUpustPhPromo(int promKey) {
        String[] promki = Params.getParamValue(db, Params.PH_UPUST_FOLDERY, "").split("_");
        if (promki == null)
            return false;
        try {
            for (String p : promki) {
                int pInt = Integer.parseInt(p);
                if (promKey == pInt)
                    return true;
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }
        return false;
    }


    /**
     * Collects every positive price for the warehouse's price list symbol from columns C01 to C24,
     * O01 to O06 and F01 to F06, in that order; lpad turns 3 into 03. The idKli argument is passed
     * where getCenaCennik filters on id_tow.
     */
    public List<Pair<String, Double>> findAllPricesDiscount(String magazyn, long idKli) throws PriceFinderException {

        List<Pair<String, Double>> prices = new ArrayList<Pair<String, Double>>();

        String cennikSymbol = getSymbolMagazynuCennika(db, magazyn);

        for (int i = 1; i < 25; i++) {
            String idcen = "C" + StringUtil.lpad("" + i, '0', 2);
            double cena = getCenaCennik(db, cennikSymbol, idcen, idKli);
            // Zero prices, including those of missing rows, are left out of the list.
            if (cena > 0) {
                prices.add(new Pair<String, Double>(idcen, cena));
            }
        }

        for (int i = 1; i < 7; i++) {
            String idcen = "O" + StringUtil.lpad("" + i, '0', 2);
            double cena = getCenaCennik(db, cennikSymbol, idcen, idKli);
            if (cena > 0) {
                prices.add(new Pair<String, Double>(idcen, cena));
            }
        }

        for (int i = 1; i < 7; i++) {
            String idcen = "F" + StringUtil.lpad("" + i, '0', 2);
            double cena = getCenaCennik(db, cennikSymbol, idcen, idKli);
            if (cena > 0) {
                prices.add(new Pair<String, Double>(idcen, cena));
            }
        }
        return prices;
    }
}
