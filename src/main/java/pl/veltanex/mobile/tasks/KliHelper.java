/*
 * Static converters that build three database entities from one server JSON object, reading a few
 * named keys and filling every other field with fixed defaults. jsonToKlient and jsonToKliento
 * take identity and address fields from the JSON, while jsonToKlimag takes only id_kli_10. Each
 * getLong or getString call throws JSONException when its key is absent, so a single missing key
 * aborts the whole conversion and no partial entity is returned.
 */
package pl.veltanex.mobile.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;

public class KliHelper {


    /**
     * Reads the id, names, address, nip and the price fields k_cena_p and k_cena_g from the JSON;
     * text defaults are a single space or "N", and numeric defaults are 0.
     */
    public static Klient jsonToKlient(JSONObject json) throws JSONException {
        Klient klient = new Klient();
        klient.setIdKli(json.getLong("id_kli_10"));
        klient.setNazwisko(json.getString("nazwisko"));
        klient.setPelnaNazwa(json.getString("pelna_nazwa"));
        klient.setUlica(json.getString("ulica"));
        klient.setPna(json.getString("pna"));
        klient.setMiasto(json.getString("miasto"));
        klient.setNip(json.getString("nip"));
        // From here on the values do not depend on the JSON, so two converted clients differ only
        // in the fields read above.
        klient.setGrRab(0L);
        klient.setTelefon(" ");
        klient.setSymbol_o("F");
        klient.setWz("N");
        klient.setSpos_zap("G");
        klient.setTermin(0);
        klient.setSaldo_od(0d);
        klient.setCena_p(json.getString("k_cena_p"));
        klient.setUpu_p(0d);
        klient.setCena_g(json.getString("k_cena_g"));
        klient.setUpu_g(0d);
        klient.setCena_t(json.getString("k_cena_g"));
        klient.setUpu_t0(0d);
        klient.setUpu_t1(0d);
        klient.setUpu_t2(0d);
        klient.setUpu_t3(0d);
        klient.setTer_t1(0);
        klient.setTer_t2(0);
        klient.setTer_t3(0);
        klient.setBlokada("N");
        klient.setBlokadat("Y");
        klient.setBlokadad("N");
        klient.setCena_f(" ");
        klient.setTowtab("N");
        klient.setCentab("N");
        klient.setBezprom("N");
        klient.setCena_spec_2("N");
        klient.setCena_spec_3("N");
        klient.setCena_spec_4("N");
        klient.setCena_spec_6("N");
        klient.setAkcja_5("N");
        klient.setBezspec("N");
        klient.setBazaD4G(0d);
        klient.setOdblomin("N");
        klient.setLokalizacja(" ");
        klient.setBankk(" ");
        klient.setLimit(0d);
        klient.setLimitCh(0d);
        klient.setLimitDt(0);
        klient.setLimitOdDt(0);
        klient.setUpuTopr(0d);
        klient.setDatTopr(0);
        klient.setNewMsg(0L);
        klient.setNegCmi(0d);
        klient.setNegMn(0d);
        klient.setNegNowy("N");
        klient.setbProProd(" ");
        klient.setbProProdW(" ");
        klient.setkNoweBan("N");
        klient.setAkcjaNr(0L);
        klient.setAkcjaNa(" ");
        klient.setCenGlob("N");

        klient.setMobBezFa("N");
        klient.setKolor(" ");
        klient.setGrupa3(" ");
        klient.setEoid(" ");

        klient.setkRodoWyd("N");
        klient.setkGot2Prz(" ");
        klient.setkAml("N");

        klient.setkTowmix("N");

        return klient;
    }

    /**
     * Takes its own id from id_mio_recno and links to the client through id_kli_10 and id_mio_10;
     * unlike jsonToKlient, it sets BazaD4G to 99999 instead of 0.
     */
    public static Kliento jsonToKliento(JSONObject json) throws JSONException{
        Kliento kliento = new Kliento();
        kliento.setIdKli(json.getLong("id_kli_10"));
        kliento.setIdMio(json.getLong("id_mio_10"));
        kliento.setId(json.getLong("id_mio_recno"));
        kliento.setNazwisko(json.getString("nazwisko"));
        kliento.setUlica(json.getString("ulica"));
        kliento.setPna(json.getString("pna"));
        kliento.setMiasto(json.getString("miasto"));
        kliento.setTelefon(" ");
        kliento.setLokalizacja(" ");
        kliento.setSiec(" ");
        kliento.setBazaD4G(99999d);
        kliento.setNegCmi(0d);
        kliento.setNegMn(0d);
        kliento.setNegNowy("N");

        kliento.setKolor(" ");

        return kliento;
    }

    /**
     * Only the client id comes from the JSON; the price codes are single spaces, and all discounts
     * and terms are zero.
     */
    public static Klimag jsonToKlimag(JSONObject json) throws JSONException {
        Klimag klimag = new Klimag();
        klimag.setIdKli(json.getLong("id_kli_10"));
        klimag.setGrRab(0L);
        klimag.setCena_p(" ");
        klimag.setUpu_p(0d);
        klimag.setCena_g(" ");
        klimag.setUpu_g(0d);
        klimag.setCena_t(" ");
        klimag.setUpu_t0(0d);
        klimag.setUpu_t1(0d);
        klimag.setUpu_t2(0d);
        klimag.setUpu_t3(0d);
        klimag.setTer_t1(0);
        klimag.setTer_t2(0);
        klimag.setTer_t3(0);
        klimag.setCena_f(" ");
        klimag.setAkwi1(" ");
        klimag.setAkwi2(" ");

        klimag.setKolor(" ");
        klimag.setUpupapdo(0d);

        return klimag;
    }

}
