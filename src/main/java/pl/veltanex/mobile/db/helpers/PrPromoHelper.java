/*
 * Reads the promotions valid today for a client and repriced document positions when multi-line
 * promotions are applied or rolled back. getPromo keeps each pr_promo row only if a pr_kli
 * targeting row fits the client, kliento or warehouse, loads its product, rule and work-with rows,
 * and caches the result per client pair. The id-based overload, getPromoById and the isStalaCena
 * and isMultiline checks resolve promotions through that same cached list. doApplyRollback first
 * undoes the rollback promotions and then applies the new ones, moving matching positions from
 * excl into pozycja and returning the change in net and gross totals.
 */
package pl.veltanex.mobile.db.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.pr.PrNas;
import pl.veltanex.mobile.db.entities.pr.PrPopTow;
import pl.veltanex.mobile.db.entities.pr.PrPromo;
import pl.veltanex.mobile.db.entities.pr.st.PrNasTyp;
import pl.veltanex.mobile.db.entities.pr.st.PrTow;
import pl.veltanex.mobile.db.entities.pr.st.PrTowJm;
import pl.veltanex.mobile.db.entities.pr.st.PrTyp;
import pl.veltanex.mobile.exceptions.PriceFinderException;
import pl.veltanex.mobile.tools.Cache;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;
import pl.veltanex.mobile.tools.docs.PriceDiscount;
import pl.veltanex.mobile.tools.docs.PriceDiscountFinder;

public class PrPromoHelper {

    public static List<PrPromo> getPromo(SQLiteDatabase db, String magazyn, Klient klient, Kliento kliento) {
        // A missing kliento is written as 0 in the cache key.
        long clientoId = 0;
        if (kliento != null) {
            clientoId = kliento.getId();
        }
        // The key holds only the client ids, e.g. idKli 12 with no kliento gives
        // "pr-promo-id-12-0-"; magazyn and the date are not part of it, so a hit returns the list
        // built by the first call for that pair.
        String key = "pr-promo-id-" + klient.getIdKli() + "-" + clientoId + "-";
        Cache cache = Cache.getCache();
        if (cache.containsKey(key)) {
            List<PrPromo> l = (List<PrPromo>) cache.get(key);
            return l;
        }
        List<PrPromo> list = new ArrayList<PrPromo>();
        Cursor cursor = null;
        try {
            // Only promotions whose dod..ddo range contains today's date, as an int from
            // FormatUtil.dateToInt, are read, sorted by tytul; column indexes are marked inline.
            cursor = db.query("pr_promo",
                    new String[]{"_id" /* 0 */, "jm" /* 1 */, "typ" /* 2 */, "ilosc" /* 3 */,
                            "tytul" /* 4 */, "opis" /* 5 */, "ilosc2" /* 6 */, "rodz" /* 7 */},
                    "? between dod and ddo",
                    new String[]{
                            "" + FormatUtil.dateToInt(new Date())
                    },
                    null, null, "tytul");
            PrPromo prPromo;
            while (cursor.moveToNext()) {
                prPromo = new PrPromo();
                prPromo.setId(cursor.getLong(0));
                // If reading or setting jm or typ throws, the error is logged and the row is
                // skipped, so that promotion never reaches the list.
                try {
                    prPromo.setJm(cursor.getInt(1));
                    prPromo.setTyp(cursor.getInt(2));
                } catch (Exception ex) {
                    Log.e("?", "idx", ex);
                    continue;
                }
                prPromo.setIlosc(cursor.getDouble(3));
                prPromo.setTytul(cursor.getString(4));
                prPromo.setOpis(cursor.getString(5));
                prPromo.setIlosc2(cursor.getDouble(6));
                prPromo.setRodz(cursor.getInt(7));
                // popKli starts empty and is not filled in this method.
                prPromo.setPopKli(new ArrayList<>());
                
                // A promotion matches if any pr_kli row fits: typ 0 is the kliento idMio, typ 1
                // the client idKli, typ 2 the client's siec, and typ 3 a LIKE pattern tested
                // against magazyn. Each query runs and is closed even after ok is already true,
                // because the moveToNext call is only skipped by ||.
                boolean ok = false;
                // The kliento check runs only when a kliento was given; otherwise ok stays false
                // until the later checks.
                if (kliento != null) {
                    Cursor curKlio = db.query("pr_kli",
                            new String[]{"typ", "wartosc"},
                            "promo_id=? and typ=0 and wartosc = ?",
                            new String[]{"" + prPromo.getId(), Long.toString(kliento.getIdMio())},
                            null, null, null);
                    ok = curKlio.moveToNext(); //zawiera
                    curKlio.close();
                }
                Cursor curKli = db.query("pr_kli",
                        new String[]{"typ", "wartosc"},
                        "promo_id=? and typ=1 and wartosc = ?",
                        new String[]{"" + prPromo.getId(), Long.toString(klient.getIdKli())},
                        null, null, null);
                ok = ok || curKli.moveToNext(); //zawiera
                curKli.close();

                Cursor curSie = db.query("pr_kli",
                        new String[]{"typ", "wartosc"},
                        "promo_id=? and typ=2 and wartosc = ?",
                        new String[]{"" + prPromo.getId(), klient.getSiec()},
                        null, null, null);
                ok = ok || curSie.moveToNext(); //zawiera
                curSie.close();

                // Here magazyn is the left side of LIKE and the stored wartosc is the pattern, so
                // a stored 'A%' matches magazyn 'A12'.
                Cursor curKom = db.query("pr_kli",
                        new String[]{"typ", "wartosc"},
                        "promo_id=? and typ=3 and ? like wartosc",
                        new String[]{"" + prPromo.getId(), magazyn},
                        null, null, null);
                ok = ok || curKom.moveToNext(); //zawiera
                curKom.close();

                // Only a promotion that matched loads its child rows and is added to the result;
                // one that did not match is only logged.
                if (ok) {
                    List<PrPopTow> listaTow = new ArrayList<PrPopTow>();
                    prPromo.setPopTow(listaTow);
                    Cursor curPopTowa = db.query("pr_tow",
                            new String[]{"typ", "wartosc", "jm", "ilosc", "ilosc2", "grp", "mlt"},
                            "promo_id=?",
                            new String[]{"" + prPromo.getId()},
                            null, null, null);
                    while (curPopTowa.moveToNext()) {
                        // typ and jm are stored as enum ordinals; an out-of-range value throws,
                        // which ends the whole promotion loop through the outer catch, and the
                        // list gathered so far is still cached below.
                        PrPopTow popTow = new PrPopTow(
                                PrTow.values()[curPopTowa.getInt(0)] /* typ */,
                                curPopTowa.getString(1) /* wartosc */,
                                PrTowJm.values()[curPopTowa.getInt(2)] /* jm */,
                                curPopTowa.getDouble(3) /* ilosc */,
                                curPopTowa.getDouble(4) /* ilosc2 */,
                                curPopTowa.getInt(5) /* grp */,
                                curPopTowa.getInt(6) /* mlt */
                        );
                        listaTow.add(popTow);
                    }
                    curPopTowa.close();
                    List<PrNas> listaNas = new ArrayList<PrNas>();
                    prPromo.setNas(listaNas);
                    // The cursor variable is reused for pr_nas and then pr_ww, each time after the
                    // previous cursor has been closed.
                    curPopTowa = db.query("pr_nas",
                            new String[]{"typ", "wartosc", "liczba", "liczba2", "liczba3"},
                            "promo_id=?",
                            new String[]{"" + prPromo.getId()},
                            null, null, null);
                    while (curPopTowa.moveToNext()) {
                        PrNas pn = new PrNas(
                                PrNasTyp.values()[curPopTowa.getInt(0)] /* typ */,
                                curPopTowa.getString(1) /* wartosc */,
                                curPopTowa.getDouble(2) /* liczba */,
                                curPopTowa.getDouble(3) /* liczba2 */,
                                curPopTowa.getDouble(4) /* liczba3 */
                        );
                        listaNas.add(pn);
                    }
                    curPopTowa.close();
                    curPopTowa = db.query("pr_ww",
                            new String[]{"promo_ww_id"},
                            "promo_id=?",
                            new String[]{"" + prPromo.getId()},
                            null, null, null);
                    while (curPopTowa.moveToNext()) {
                        // The ids of other promotions listed in pr_ww for this one are appended to
                        // its workWith list.
                        prPromo.getWorkWith().add(curPopTowa.getLong(0));
                    }
                    curPopTowa.close();
                    list.add(prPromo);
                } else {
                    if (kliento != null) {
                        System.out.println("PromoId: " + prPromo.getId() + ", nie pasuje do:" + magazyn +"/" +klient.getIdKli()+"/ " + kliento.getIdMio());
                    } else {
                        System.out.println("PromoId: " + prPromo.getId() + ", nie pasuje do:" + magazyn +"/" +klient.getIdKli()+"/ nd");
                    }                    
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // An empty list is cached too, so a client pair with no matching promotions does not query
        // again.
        cache.put(key, list);
        return list;
    }

    /**
     * Resolves the client and kliento entities from their ids and delegates; the cache key is then
     * built from the resolved entities' own ids.
     */
    public static List<PrPromo> getPromo(SQLiteDatabase db, String magazyn, long klientId, long klientoId) {
        Klient klient = KlientSelectHelper.getKlient(db, klientId);
        Kliento kliento = KlientoSelectHelper.getKlientoIdMio(db, klientoId);
        return getPromo(db, magazyn, klient, kliento);
    }

    /**
     * Linear search of the cached list for this client pair; returns null when the id is not in
     * that list.
     */
    public static PrPromo getPromoById(SQLiteDatabase db, String magazyn, long klientId, long klientoId, long id) {
        Klient klient = KlientSelectHelper.getKlient(db, klientId);
        Kliento kliento = KlientoSelectHelper.getKlientoIdMio(db, klientoId);
        List<PrPromo> list = getPromo(db, magazyn, klient, kliento);
        for (PrPromo prPromo : list) {
            if (id == prPromo.getId()) {
                return prPromo;
            }
        }
        return null;
    }

    /**
     * Rolls back each id in promosRollback, then applies each id in promosToApply, matching them
     * against getPromo's list; only MULTI_LINE promotions have an effect, and ids not in the list
     * are ignored. Only positions whose product differs from towCheck's and whose gratis is -1 are
     * eligible, and eligible ones in excl are first moved into pozycja. pozycja, excl and each
     * position's selectedProm are changed in place, and the returned pair is the (net, gross)
     * change over repriced positions.
     */
    public static Pair<Double, Double> doApplyRollback(Context context, SQLiteDatabase sl, String tgpKeyLetter, String magazyn, long idKli, long idMio, List<Long> promosToApply, List<Long> promosRollback, GenericPozycja towCheck, ArrayList<GenericPozycja> pozycja, ArrayList<GenericPozycja> excl) {
        double zbrut = 0.0;
        double znetto = 0.0;
        List<PrPromo> promos = getPromo(sl, magazyn, idKli, idMio);
        for (long pp : promosRollback) {
           System.out.println("rollback: " + pp);
            for (PrPromo po : promos) {
                if (po.getId() == pp) {
                    if (po.getTyp() == PrTyp.MULTI_LINE) {
                        for (PrNas n : po.getNas()) {
                            ArrayList<GenericPozycja> pTmp = new ArrayList<GenericPozycja>();
                            for (GenericPozycja e : excl) {
                                // Rollback candidates already carry this promotion in selectedProm
                                // and match rule n. They are gathered first and moved afterwards,
                                // because excl cannot be changed while it is being iterated.
                                if (e.getIdTow() != towCheck.getIdTow() && e.getGratis() == -1 && e.getSelectedProm().contains(po.getId()) && n.matches(sl, e.getIdTow())) {
                                    pTmp.add(e);
                                }
                            }
                            pozycja.addAll(pTmp);
                            excl.removeAll(pTmp);
                            // The loop covers all of pozycja, including the items just moved in.
                            // The selectedProm check skips positions that an earlier rule of the
                            // same promotion has already reverted, since that rule removed the id.
                            for (GenericPozycja p : pozycja) {
                                if (p.getIdTow() != towCheck.getIdTow() && p.getGratis() == -1 && p.getSelectedProm().contains(po.getId()) && n.matches(sl, p.getIdTow())) {
                                    Towar towar = TowarSelectHelper.getTowar(sl, p.getIdTow());
                                    // The old value is subtracted before repricing, so the totals
                                    // gain new minus old. For example, wartosc going from 100 to
                                    // 90 and VAT from 23 to 20.7 moves znetto by -10 and zbrut by
                                    // -12.3.
                                    double znetto2 = znetto - p.getWartosc();
                                    double zbrut2 = zbrut - p.getWartosc() - p.getWartoscVat();
                                    switch (n.getTyp()) {
                                        case PROD_PERCENT:
                                        case GROUP_PERCENT: {
                                            // The percentage rollback subtracts the rule's percent
                                            // from upust, which reverses the apply branch, and
                                            // recomputes the value and VAT from cena.
                                            p.setUpust(p.getUpust() - n.getLiczba());
                                            p.setWartosc(NumberUtil.applyDiscount(p.getCena(), p.getUpust())*p.getIlosc());
                                            p.setWartoscVat(p.getWartosc() * (p.getVat() / 100.0));
                                            break;
                                        }
                                        case CONST_PRICE: {
                                            // A constant price cannot be undone from stored data,
                                            // so the regular price and discount for today are
                                            // looked up again and cezakwr is reset from the
                                            // product. If the lookup fails, the position keeps its
                                            // current price, but the promotion id is still removed
                                            // below.
                                            PriceDiscountFinder finder = new PriceDiscountFinder(context);
                                            try {
                                                PriceDiscount price = finder.findPriceDiscount(tgpKeyLetter, idKli, idKli, magazyn, p.getIdTow(), FormatUtil.dateToInt(new Date()), 0.0);
                                                p.setCena(price.getPrice());
                                                p.setUpust(price.getDiscount());
                                                p.setWartosc(NumberUtil.applyDiscount(p.getCena(), price.getDiscount())*p.getIlosc());
                                                p.setWartoscVat(p.getWartosc() * (p.getVat() / 100.0));
                                                p.setCezakwr(towar.getCezakwr());
                                            } catch (PriceFinderException e1) {
                                                e1.printStackTrace();
                                            }
                                            break;
                                        }
                                    }
                                    // The margin equals the unit value minus cezakwr, times ilosc.
                                    // For example, wartosc 90, ilosc 3 and cezakwr 25 give
                                    // (30-25)*3 = 15.
                                    if (UserSelectHelper.isMobCen(sl)) {
                                        p.setMarza(((p.getWartosc() / p.getIlosc()) - p.getCezakwr()) * p.getIlosc());
                                    }
                                    p.getSelectedProm().remove(po.getId());
                                    znetto = znetto2 + p.getWartosc();
                                    zbrut = zbrut2 + p.getWartosc() + p.getWartoscVat();
                                }
                            }
                        }
                        
                        // After the per-rule passes, matching positions in excl are moved into
                        // pozycja, and positions the promotion matches as a whole, through
                        // po.matches on the product, lose the promotion id without being repriced.
                        ArrayList<GenericPozycja> pTmp = new ArrayList<GenericPozycja>();
                        for (GenericPozycja e : excl) {
                            Towar towar = TowarSelectHelper.getTowar(sl, e.getIdTow());
                            if (e.getIdTow() != towCheck.getIdTow() && e.getGratis() == -1 && e.getSelectedProm().contains(po.getId()) && po.matches(sl, towar)) {
                                pTmp.add(e);
                            }
                        }
                        pozycja.addAll(pTmp);
                        excl.removeAll(pTmp);
                        for (GenericPozycja p : pozycja) {
                            Towar towar = TowarSelectHelper.getTowar(sl, p.getIdTow());
                            if (p.getIdTow() != towCheck.getIdTow() && p.getGratis() == -1 && p.getSelectedProm().contains(po.getId()) && po.matches(sl, towar)) {
                                p.getSelectedProm().remove(po.getId());
                            }
                        }
                    }
                }
            }
        }

        // Apply runs after every rollback, so a promotion listed in both lists ends up applied.
        for (long pp : promosToApply) {
            System.out.println("apply: " + pp);
            for (PrPromo po : promos) {
                if (po.getId() == pp) {
                    if (po.getTyp() == PrTyp.MULTI_LINE) {
                        for (PrNas n : po.getNas()) {
                            ArrayList<GenericPozycja> pTmp = new ArrayList<GenericPozycja>();
                            for (GenericPozycja e : excl) {
                                // Apply candidates do not yet carry the promotion, so applying the
                                // same promotion twice does not stack its discount.
                                if (e.getIdTow() != towCheck.getIdTow() && e.getGratis() == -1 && !e.getSelectedProm().contains(po.getId()) && n.matches(sl, e.getIdTow())) {
                                    pTmp.add(e);
                                }
                            }
                            pozycja.addAll(pTmp);
                            excl.removeAll(pTmp);
                            for (GenericPozycja p : pozycja) {
                                if (p.getIdTow() != towCheck.getIdTow() && p.getGratis() == -1 && !p.getSelectedProm().contains(po.getId()) && n.matches(sl, p.getIdTow())) {
                                    double znetto2 = znetto - p.getWartosc();
                                    double zbrut2 = zbrut - p.getWartosc() - p.getWartoscVat();
                                    switch (n.getTyp()) {
                                        case PROD_PERCENT:
                                        case GROUP_PERCENT: {
                                            // The rule percent is added to any upust already set,
                                            // so two promotions of 10 each give upust 20.
                                            p.setUpust(p.getUpust() + n.getLiczba());
                                            p.setWartosc(NumberUtil.applyDiscount(p.getCena(), p.getUpust())*p.getIlosc());
                                            p.setWartoscVat(p.getWartosc() * (p.getVat() / 100.0));
                                            break;
                                        }
                                        case CONST_PRICE: {
                                            // A constant price fixes cena at liczba with no
                                            // discount, and liczba2 replaces the purchase cost
                                            // only when it is positive.
                                            p.setCena(n.getLiczba());
                                            p.setUpust(0);
                                            p.setWartosc(p.getCena() * p.getIlosc());
                                            p.setWartoscVat(p.getWartosc() * (p.getVat() / 100.0));
                                            if (n.getLiczba2() > 0) {
                                                p.setCezakwr(n.getLiczba2());
                                            }
                                            break;
                                        }
                                    }
                                    if (UserSelectHelper.isMobCen(sl)) {
                                        p.setMarza(((p.getWartosc() / p.getIlosc()) - p.getCezakwr()) * p.getIlosc());
                                    }
                                    p.getSelectedProm().add(po.getId());
                                    znetto = znetto2 + p.getWartosc();
                                    zbrut = zbrut2 + p.getWartosc() + p.getWartoscVat();
                                }
                            }
                        }

                        // Positions that match the promotion as a whole are tagged with its id
                        // without being repriced, after matching ones in excl are moved into
                        // pozycja.
                        ArrayList<GenericPozycja> pTmp = new ArrayList<GenericPozycja>();
                        for (GenericPozycja e : excl) {
                            Towar towar = TowarSelectHelper.getTowar(sl, e.getIdTow());
                            if (e.getIdTow() != towCheck.getIdTow() && e.getGratis() == -1 && !e.getSelectedProm().contains(po.getId()) && po.matches(sl, towar)) {
                                pTmp.add(e);
                            }
                        }
                        pozycja.addAll(pTmp);
                        excl.removeAll(pTmp);
                        for (GenericPozycja p : pozycja) {
                            Towar towar = TowarSelectHelper.getTowar(sl, p.getIdTow());
                            if (p.getIdTow() != towCheck.getIdTow() && p.getGratis() == -1 && !p.getSelectedProm().contains(po.getId()) && po.matches(sl, towar)) {
                                p.getSelectedProm().add(po.getId());
                            }
                        }
                    }
                }
            }
        }
        // Both values are 0.0 when no position was repriced.
        return new Pair<Double, Double>(znetto, zbrut);
    }

    /**
     * Returns true as soon as any applied promotion is a constant-price one for idTow. Each id
     * must be in the cached list for this client pair, because the result of getPromoById is
     * dereferenced without a null check.
     */
    public static boolean isStalaCena(List<Long> idsApplied, SQLiteDatabase sl, String magazyn, long idKli, long idMio, long idTow) {
        for (Long idPromo : idsApplied) {
            PrPromo promo = getPromoById(sl, magazyn, idKli, idMio, idPromo);
            if (promo.isConstPrice(idTow)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any listed promotion is MULTI_LINE, with the same precondition on
     * the ids as isStalaCena.
     */
    public static boolean isMultiline(List<Long> idsApplied, SQLiteDatabase sl, String magazyn, long idKli, long idMio, long idTow) {
        for (Long idPromo : idsApplied) {
            PrPromo promo = getPromoById(sl, magazyn, idKli, idMio, idPromo);
            if (promo.getTyp() == PrTyp.MULTI_LINE) {
                return true;
            }
        }
        return false;
    }

    /**
     * checked holds positions in lak, not promotion ids. For example, with three promotions and
     * checked [0,2], the first and third are tested; a null checked selects none and yields false.
     */
    public static boolean isStalaCena(List<PrPromo> lak, List<Integer> checked, SQLiteDatabase sl, String magazyn, long idKli, long idMio, long idTow) {
        List<Long> idsApplied = new ArrayList<Long>();
        for (int c=0; c < lak.size(); c++) {
            PrPromo prPromo = lak.get(c);
            if (checked != null && checked.contains(c)) {
                idsApplied.add(prPromo.getId());
            }
        }
        return isStalaCena(idsApplied, sl, magazyn, idKli, idMio, idTow);
    }

}
