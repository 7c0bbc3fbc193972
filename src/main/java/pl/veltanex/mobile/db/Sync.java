/*
 * Applies an XML sync stream to the local SQLite database inside one transaction, and returns the
 * msg entries found in the stream. sync builds a namespace-aware SAX parser and reads the user
 * role and id from the database. It then opens a transaction and feeds the stream to SyncHandler,
 * which tracks the current section from container tags and turns each nested insert, update or
 * delete row into a SyncDatabaseHelper call. Orders, documents, kp, kw and rk records are built
 * from a header tag and its item tags, and are saved when the closing tag arrives. A full sync
 * first empties the tables and then applies only insert rows. Any failure rolls back every change,
 * including that wipe, and is rethrown as a SyncException subtype.
 */
package pl.veltanex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.acra.ACRA;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import pl.veltanex.mobile.db.entities.Ad;
import pl.veltanex.mobile.db.entities.AdDetails;
import pl.veltanex.mobile.db.entities.AkProd;
import pl.veltanex.mobile.db.entities.BlokKliTow;
import pl.veltanex.mobile.db.entities.Cennik;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.GenericPozycja;
import pl.veltanex.mobile.db.entities.Harm;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.KlientCenaMin;
import pl.veltanex.mobile.db.entities.KlientKon;
import pl.veltanex.mobile.db.entities.KlientMsg;
import pl.veltanex.mobile.db.entities.KlientPn;
import pl.veltanex.mobile.db.entities.KlientTerm;
import pl.veltanex.mobile.db.entities.KlientUpu;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Klimag;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpBloczek;
import pl.veltanex.mobile.db.entities.KpBloczekAnulowany;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Listing;
import pl.veltanex.mobile.db.entities.Lodowki;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.MarzaNaGrupachTow;
import pl.veltanex.mobile.db.entities.MckCena;
import pl.veltanex.mobile.db.entities.MckKonkurent;
import pl.veltanex.mobile.db.entities.MckZrodlo;
import pl.veltanex.mobile.db.entities.Message;
import pl.veltanex.mobile.db.entities.PdKom;
import pl.veltanex.mobile.db.entities.PlanyDzienne;
import pl.veltanex.mobile.db.entities.PlanyLista;
import pl.veltanex.mobile.db.entities.PodpowiedzCS;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.entities.Slownik;
import pl.veltanex.mobile.db.entities.Stan;
import pl.veltanex.mobile.db.entities.Survey;
import pl.veltanex.mobile.db.entities.SurveyA;
import pl.veltanex.mobile.db.entities.SurveyQ;
import pl.veltanex.mobile.db.entities.SurveyR;
import pl.veltanex.mobile.db.entities.Towar;
import pl.veltanex.mobile.db.entities.TowarAkcja;
import pl.veltanex.mobile.db.entities.TowarDedyk;
import pl.veltanex.mobile.db.entities.TowarEwid;
import pl.veltanex.mobile.db.entities.TowarJm;
import pl.veltanex.mobile.db.entities.Towtab;
import pl.veltanex.mobile.db.entities.Trasa;
import pl.veltanex.mobile.db.entities.TrasaCzynnosc;
import pl.veltanex.mobile.db.entities.TrasaPunkt;
import pl.veltanex.mobile.db.entities.TrasaRealizacja;
import pl.veltanex.mobile.db.entities.Upust;
import pl.veltanex.mobile.db.entities.UpustMu;
import pl.veltanex.mobile.db.entities.Wizyta;
import pl.veltanex.mobile.db.entities.WizytaRealizacja;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.entities.pr.PrNas;
import pl.veltanex.mobile.db.entities.pr.PrPopKli;
import pl.veltanex.mobile.db.entities.pr.PrPopTow;
import pl.veltanex.mobile.db.entities.pr.PrPromo;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.exceptions.DbSyncException;
import pl.veltanex.mobile.exceptions.IOSyncException;
import pl.veltanex.mobile.exceptions.ProcessingSyncException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.tools.ConnectionVerifier;
import pl.veltanex.mobile.tools.conv.StringUtil;

public class Sync {

    /**
     * Section kinds the handler can be in. checkCurrentElement maps a container tag to one of
     * these, mostly the lower-case form of the constant (towar_jm gives TOWAR_JM), with exceptions
     * such as wizyty for WIZYTA, wizyty_realizacja for WIZYTA_REAL and klient_cenamin for
     * KLIENT_CENA_MIN. UNKNOWN is the start state and the result for any unlisted tag. Under
     * UNKNOWN no switch case in startElement matches, so rows are dropped.
     */
    public enum XmlStreamElement {
        UNKNOWN,
        PODPOWIEDZ_CS,
        KLIENT,
        KLIENT_MSG,
        KLIENT_KON,
        KLIENT_TERM,
        KLIENTO,
        KLIENT_CENA_MIN,
        KLIENT_UPU,
        UPUST,
        UPUST_MU,
        MAGAZ,
        TOWAR,
        TOWAR_JM,
        TOWAR_EWID,
        TOWAR_AKCJA,
        TOWAR_DEDYK,
        CENNIK,
        KLIMAG,
        FAKTURAN,
        STAN,
        PARAM,
        TOWTAB,
        USER,
        PLANY_GRUPY,
        PLANY_LISTA,
        PLANY_DZIENNE,
        AKPROD,
        SURVEY,
        SURVEY_Q,
        SURVEY_A,
        SURVEY_R,
        ORDERS,
        MESSAGES,
        KPS,
        LISTING,
        LISTING_TOW,
        LISTING_AK,
        KLIENT_PN,
        DOCS,
        KWS,
        RKS,
        TRASA,
        TRASA_PUNKT,
        TRASA_CZYNNOSC,
        TRASA_REALIZACJA,
        MCK_KONKURENCI,
        MCK_ZRODLO,
        MCK_CENA,
        BLOCZKI_KP,
        BLOCZKI_KP_ANULOWANY,
        PD_KOM,
        PR_PROMO,
        PR_TOW,
        PR_KLI,
        PR_NAS,
        PR_WW,
        AD,
        AD_DETAILS,
        AD_ZBMO_IDS,
        BLOK_KLI_TOW,
        KONTROLA_MARZY,
        KONTROLA_MARZY_KLI,
        WIZYTA,
        WIZYTA_REAL,
        SLOWNIK,
        HARM,
        LODOWKI
    }

    /**
     * Collects the msg rows of the messages section and is what sync returns. It is created on the
     * first msg, so it stays null when the stream has none. sync never resets it, so a second call
     * on the same instance also returns the messages gathered earlier.
     */
    private ArrayList<Message> msgList = null;
    /**
     * Set by sync from UserSelectHelper before parsing, then overwritten by the user_id of any
     * user insert row. The handler passes the current value to klientMsgInsert, so klient_msg rows
     * that follow a user row get the id from the stream.
     */
    public long userId;
    /**
     * True when Params.getRola returns 1 for the local database. Together with send and full it
     * decides whether readAttributesFromStan subtracts the local quantity correction.
     */
    private boolean van = false;
    /**
     * Copy of the send argument of sync, kept for the handler; when true, the stan quantity
     * correction is skipped.
     */
    private boolean send = false;

    /**
     * SAX callback that turns the stream into database writes and relies on SAX event order. A
     * container tag selects the section and the rows nested in it are applied under that section.
     * For multi-part records the header fills the entity, item tags append to it and the closing
     * tag saves it. No stack of sections is kept, so a section stays in force until the next
     * recognised container tag or an unlisted tag.
     */
    class SyncHandler extends DefaultHandler {
        /**
         * Helper opened by sync. All writes go through it and run inside the transaction sync
         * began before parsing.
         */
        private SyncDatabaseHelper db;
        /**
         * Section set by the most recent recognised tag. endElement never clears it, so closing a
         * container does not end its section.
         */
        private XmlStreamElement currentStreamElement = XmlStreamElement.UNKNOWN;
        /**
         * When true, startDocument empties the tables and startElement applies only insert rows,
         * skipping update and delete rows.
         */
        private boolean full;
        /**
         * Wall-clock time taken in startDocument, used only for the duration logged by
         * endDocument.
         */
        private long start;

        /**
         * From here on there is one reusable entity per row type. Each readAttributesFrom method
         * overwrites the fields it reads on its instance and hands it to the database call, so no
         * entity is allocated per row. A field a method does not set, or sets inside a swallowed
         * try, keeps the value from the previous row of that type.
         */
        private final PodpowiedzCS pcs = new PodpowiedzCS();
        /**
         * Order being built in the orders section. Its item list is created in startDocument,
         * cleared at each order header by processOrders, and saved with the order by endElement.
         */
        private final Zamowienie z = new Zamowienie();

        private final Lodowki lo = new Lodowki();
        private final Klient k = new Klient();
        private final KlientUpu ku = new KlientUpu();
        private final KlientPn kpn = new KlientPn();
        private final KlientMsg kmsg = new KlientMsg();
        private final PdKom pdk = new PdKom();
        private final KlientKon kon = new KlientKon();
        private final KlientTerm kter = new KlientTerm();
        private final Kliento ko = new Kliento();
        private final Harm h = new Harm();
        private final MckKonkurent mckk = new MckKonkurent();
        private final MckZrodlo mckz = new MckZrodlo();
        private final MckCena mckC = new MckCena();
        private final Fakturan fn = new Fakturan();
        private final Klimag km = new Klimag();
        private final Upust u = new Upust();
        private final UpustMu umu = new UpustMu();
        private final Magaz m = new Magaz();
        private final Towar t = new Towar();
        private final TowarJm tj = new TowarJm();
        private final TowarAkcja ta = new TowarAkcja();
        private final TowarDedyk td = new TowarDedyk();
        private final TowarEwid te = new TowarEwid();
        private final Cennik c = new Cennik();
        private final Stan stan = new Stan();
        private final Towtab tt = new Towtab();
        private final KlientCenaMin kcm = new KlientCenaMin();
        private final PlanyLista planyLista = new PlanyLista();
        private final PlanyDzienne pd = new PlanyDzienne();
        private final AkProd ak = new AkProd();
        private final Survey surv = new Survey();
        private final SurveyQ survQ = new SurveyQ();
        private final SurveyA survA = new SurveyA();
        private final SurveyR survR = new SurveyR();
        private final Listing list = new Listing();
        /**
         * kp record built by processKp. Its KpPozycja list is created in startDocument and
         * refilled for each kp header.
         */
        private final Kp kp = new Kp();
        private final KpBloczek kpb = new KpBloczek();
        private final KpBloczekAnulowany kpba = new KpBloczekAnulowany();
        private final Kw kw = new Kw();
        private final RaportKasowy rk = new RaportKasowy();
        /**
         * Document built by processDocs the same way z is built for orders, with its own item list
         * from startDocument.
         */
        private final Dokument d = new Dokument();
        private final Wizyta w = new Wizyta();
        private final WizytaRealizacja wr = new WizytaRealizacja();
        private final Trasa tr = new Trasa();
        private final TrasaPunkt tp = new TrasaPunkt();
        private final TrasaCzynnosc tc = new TrasaCzynnosc();
        private final TrasaRealizacja trr = new TrasaRealizacja();
        private final PrPromo prp = new PrPromo();
        private final PrPopKli prk = new PrPopKli();
        private final PrPopTow prt = new PrPopTow();
        private final PrNas prn = new PrNas();
        private final Ad ad = new Ad();
        private final AdDetails add = new AdDetails();
        private final BlokKliTow bkt = new BlokKliTow();
        private final MarzaNaGrupachTow mgt = new MarzaNaGrupachTow();
        private final Slownik slownik = new Slownik();

        /**
         * Only stores the helper and the flag; no database work happens until the parser calls
         * startDocument.
         */
        public SyncHandler(SyncDatabaseHelper db, boolean full) {
            this.full = full;
            this.db = db;
        }

        @Override
        public void startDocument() throws SAXException {
            start = System.currentTimeMillis();
            // The item lists of orders, documents and kp records are created once per parse and
            // reused for every record. The capacities are only starting sizes and the lists grow
            // as needed.
            z.setPozycje(new ArrayList<GenericPozycja>(60));
            d.setPozycje(new ArrayList<GenericPozycja>(60));
            kp.setPozycje(new ArrayList<KpPozycja>(10));
            // A full sync empties these tables before any row arrives, which is why update and
            // delete rows are skipped in that mode. The deletes run inside the transaction of
            // sync, so a failed parse rolls them back and the previous data stays.
            if (full) {
                db.lodowkiDeleteAll();
                db.klientDeleteAll();
                db.klientPnDeleteAll();
                db.klientKonDeleteAll();
                db.klientUpuDeleteAll();
                db.klientTermDeleteAll();
                db.klientoDeleteAll();
                db.harmDeleteAll();
                db.klimagDeleteAll();
                db.upustDeleteAll();
                db.upustMuDeleteAll();
                db.magazDeleteAll();
                db.towarDeleteAll();
                db.cennikDeleteAll();
                db.fakturanDeleteAll();
                db.stanDeleteAll();
                db.towtabDeleteAll();
                db.klientCenaMinDeleteAll();
                db.planyGrupyDeleteAll();
                db.planyListaDeleteAll();
                db.planyDzienneDeleteAll();
                db.akProdDeleteAll();
                db.zamowieniaDeleteAll();
                db.surveyDeleteAll();
                db.surveyQDeleteAll();
                db.surveyADeleteAll();
                db.surveyRDeleteAll();
                db.surveyRADeleteAll();
                db.listingDeleteAll();
                db.listingTowDeleteAll();
                db.listingAkDeleteAll();
                db.kpDeleteAll();
                db.kwDeleteAll();
                db.rkDeleteAll();
                db.komunikatDeleteAll();
                db.towarJmDeleteAll();
                db.podpowiedziCsDeleteAll();
                db.dokumentyDeleteAll();
                db.klientMsgDeleteAll();
                db.towarEwidDeleteAll();
                db.towarAkcjaDeleteAll();
                db.towarDedykDeleteAll();
                db.wizytaDeleteAll();
                db.trasaDeleteAll();
                db.trasaPunktDeleteAll();
                db.trasaCzynnoscDeleteAll();
                db.trasaRealizacjaDeleteAll();
                db.mckKonkurentDeleteAll();
                db.mckZrodloDeleteAll();
                db.mckCenyDeleteAll();
                db.kpBloczkiDeleteAll();
                db.kpBloczkiAnulowanyDeleteAll();
                db.prPromoDeleteAll();
                db.pdKomDeleteAll();
                db.adDeleteAll();
                db.blokKliTowDeleteAll();
                db.kontrolaMarzyDeleteAll();
            }
            // Parameters are cleared in both modes, so the param section rebuilds the whole set
            // from insert rows; param update and delete rows are ignored.
            db.parametryDeleteAll();
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            // Elapsed milliseconds since startDocument; a start at 1000 and an end at 4500 logs
            // sync time:3500ms.
            Log.i("sync", "sync time:" + (System.currentTimeMillis() - start) + "ms");
            super.endDocument();
        }

        /**
         * Sets currentStreamElement from a tag name. Row and record tags leave the section
         * unchanged, so they are read under whatever container surrounds them. Each listed
         * container name switches to its section, and any other name resets to UNKNOWN, which
         * drops rows until the next recognised container. For example, <towar> sets TOWAR, and its
         * <insert> children keep TOWAR.
         */
        private void checkCurrentElement(String localName) {
            // These ten names carry data inside a section, so they must not change it. If one were
            // removed, its rows would reach the final else, reset the section to UNKNOWN and be
            // lost.
            if (localName.equals("insert")) {
            } else if (localName.equals("update")) {
            } else if (localName.equals("delete")) {
            } else if (localName.equals("order")) {
            } else if (localName.equals("doc")) {
            } else if (localName.equals("kp")) {
            } else if (localName.equals("kw")) {
            } else if (localName.equals("rk")) {
            } else if (localName.equals("msg")) {
            } else if (localName.equals("item")) {
            } else if (localName.equals("klient"))
                currentStreamElement = XmlStreamElement.KLIENT;
            else if (localName.equals("klient_msg"))
                currentStreamElement = XmlStreamElement.KLIENT_MSG;
            else if (localName.equals("pd_kom"))
                currentStreamElement = XmlStreamElement.PD_KOM;
            else if (localName.equals("klient_upu"))
                currentStreamElement = XmlStreamElement.KLIENT_UPU;
            else if (localName.equals("klient_kon"))
                currentStreamElement = XmlStreamElement.KLIENT_KON;
            else if (localName.equals("klient_term"))
                currentStreamElement = XmlStreamElement.KLIENT_TERM;
            else if (localName.equals("kliento"))
                currentStreamElement = XmlStreamElement.KLIENTO;
            else if (localName.equals("harm"))
                currentStreamElement = XmlStreamElement.HARM;
            else if (localName.equals("lodowki"))
                currentStreamElement = XmlStreamElement.LODOWKI;
            else if (localName.equals("mck_konkurenci"))
                currentStreamElement = XmlStreamElement.MCK_KONKURENCI;
            else if (localName.equals("mck_zrodlo"))
                currentStreamElement = XmlStreamElement.MCK_ZRODLO;
            else if (localName.equals("mck_cena"))
                currentStreamElement = XmlStreamElement.MCK_CENA;
            else if (localName.equals("upust"))
                currentStreamElement = XmlStreamElement.UPUST;
            else if (localName.equals("upust_mu"))
                currentStreamElement = XmlStreamElement.UPUST_MU;
            else if (localName.equals("towar"))
                currentStreamElement = XmlStreamElement.TOWAR;
            else if (localName.equals("towar_jm"))
                currentStreamElement = XmlStreamElement.TOWAR_JM;
            else if (localName.equals("towar_ewid"))
                currentStreamElement = XmlStreamElement.TOWAR_EWID;
            else if (localName.equals("towar_akcja"))
                currentStreamElement = XmlStreamElement.TOWAR_AKCJA;
            else if (localName.equals("towar_dedyk"))
                currentStreamElement = XmlStreamElement.TOWAR_DEDYK;
            else if (localName.equals("cennik"))
                currentStreamElement = XmlStreamElement.CENNIK;
            else if (localName.equals("magaz"))
                currentStreamElement = XmlStreamElement.MAGAZ;
            else if (localName.equals("klimag"))
                currentStreamElement = XmlStreamElement.KLIMAG;
            else if (localName.equals("fakturan"))
                currentStreamElement = XmlStreamElement.FAKTURAN;
            else if (localName.equals("stan"))
                currentStreamElement = XmlStreamElement.STAN;
            else if (localName.equals("param"))
                currentStreamElement = XmlStreamElement.PARAM;
            else if (localName.equals("towtab"))
                currentStreamElement = XmlStreamElement.TOWTAB;
            else if (localName.equals("klient_cenamin"))
                currentStreamElement = XmlStreamElement.KLIENT_CENA_MIN;
            else if (localName.equals("plany_grupy"))
                currentStreamElement = XmlStreamElement.PLANY_GRUPY;
            else if (localName.equals("plany_lista"))
                currentStreamElement = XmlStreamElement.PLANY_LISTA;
            else if (localName.equals("plany_dzienne"))
                currentStreamElement = XmlStreamElement.PLANY_DZIENNE;
            else if (localName.equals("akprod"))
                currentStreamElement = XmlStreamElement.AKPROD;
            else if (localName.equals("user"))
                currentStreamElement = XmlStreamElement.USER;
            else if (localName.equals("orders"))
                currentStreamElement = XmlStreamElement.ORDERS;
            else if (localName.equals("docs"))
                currentStreamElement = XmlStreamElement.DOCS;
            else if (localName.equals("messages"))
                currentStreamElement = XmlStreamElement.MESSAGES;
            else if (localName.equals("survey"))
                currentStreamElement = XmlStreamElement.SURVEY;
            else if (localName.equals("survey_q"))
                currentStreamElement = XmlStreamElement.SURVEY_Q;
            else if (localName.equals("survey_a"))
                currentStreamElement = XmlStreamElement.SURVEY_A;
            else if (localName.equals("survey_r"))
                currentStreamElement = XmlStreamElement.SURVEY_R;
            else if (localName.equals("listing"))
                currentStreamElement = XmlStreamElement.LISTING;
            else if (localName.equals("listing_tow"))
                currentStreamElement = XmlStreamElement.LISTING_TOW;
            else if (localName.equals("listing_ak"))
                currentStreamElement = XmlStreamElement.LISTING_AK;
            else if (localName.equals("kps"))
                currentStreamElement = XmlStreamElement.KPS;
            else if (localName.equals("kws"))
                currentStreamElement = XmlStreamElement.KWS;
            else if (localName.equals("rks"))
                currentStreamElement = XmlStreamElement.RKS;
            else if (localName.equals("podpowiedz_cs"))
                currentStreamElement = XmlStreamElement.PODPOWIEDZ_CS;
            else if (localName.equals("klient_pn"))
                currentStreamElement = XmlStreamElement.KLIENT_PN;
            else if (localName.equals("wizyty"))
                currentStreamElement = XmlStreamElement.WIZYTA;
            else if (localName.equals("wizyty_realizacja"))
                currentStreamElement = XmlStreamElement.WIZYTA_REAL;
            else if (localName.equals("trasa"))
                currentStreamElement = XmlStreamElement.TRASA;
            else if (localName.equals("trasa_punkt"))
                currentStreamElement = XmlStreamElement.TRASA_PUNKT;
            else if (localName.equals("trasa_czynnosc"))
                currentStreamElement = XmlStreamElement.TRASA_CZYNNOSC;
            else if (localName.equals("trasa_realizacja"))
                currentStreamElement = XmlStreamElement.TRASA_REALIZACJA;
            else if (localName.equals("bloczki_kp"))
                currentStreamElement = XmlStreamElement.BLOCZKI_KP;
            else if (localName.equals("bloczki_kp_anulowany"))
                currentStreamElement = XmlStreamElement.BLOCZKI_KP_ANULOWANY;
            else if (localName.equals("pr_promo"))
                currentStreamElement = XmlStreamElement.PR_PROMO;
            else if (localName.equals("pr_tow"))
                currentStreamElement = XmlStreamElement.PR_TOW;
            else if (localName.equals("pr_kli"))
                currentStreamElement = XmlStreamElement.PR_KLI;
            else if (localName.equals("pr_nas"))
                currentStreamElement = XmlStreamElement.PR_NAS;
            else if (localName.equals("pr_ww"))
                currentStreamElement = XmlStreamElement.PR_WW;
            else if (localName.equals("ad"))
                currentStreamElement = XmlStreamElement.AD;
            else if (localName.equals("ad_details"))
                currentStreamElement = XmlStreamElement.AD_DETAILS;
            else if (localName.equals("ad_zbmo_ids"))
                currentStreamElement = XmlStreamElement.AD_ZBMO_IDS;
            else if (localName.equals("blok_kli_tow"))
                currentStreamElement = XmlStreamElement.BLOK_KLI_TOW;
            else if (localName.equals("kontrola_marzy"))
                currentStreamElement = XmlStreamElement.KONTROLA_MARZY;
            else if (localName.equals("kontrola_marzy_kli"))
                currentStreamElement = XmlStreamElement.KONTROLA_MARZY_KLI;
            else if (localName.equals("slownik"))
                currentStreamElement = XmlStreamElement.SLOWNIK;
            else
                currentStreamElement = XmlStreamElement.UNKNOWN;
        }

        /**
         * Handles one opening tag. The section is updated first, so a container tag takes effect
         * before anything else is checked. Tags in the orders, docs, kps, kws, rks and messages
         * sections all go to their own processors and return, so insert, update and delete never
         * apply there. In other sections insert rows are always written, while update and delete
         * rows are written only when full is false. A required attribute that is missing or
         * malformed makes a parse call throw; this ends the parse, and sync then rolls back
         * everything.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Must run before the switch below, which reads the section this call may just have
            // changed.
            checkCurrentElement(localName);
            switch (currentStreamElement) {
                case ORDERS:
                    processOrders(localName, attributes);
                    return;

                case DOCS:
                    processDocs(localName, attributes);
                    return;

                case KPS:
                    processKp(localName, attributes);
                    return;

                case KWS:
                    processKw(localName, attributes);
                    return;

                case RKS:
                    processRk(localName, attributes);
                    return;

                case MESSAGES:
                    // Only msg tags add messages; the messages container tag also reaches this
                    // case and is ignored. The four attributes are passed as read, null when
                    // absent.
                    if (localName.equals("msg")) {
                        if (msgList == null) msgList = new ArrayList<Message>(3);
                        msgList.add(new Message(
                                attributes.getValue("od"),
                                attributes.getValue("txt"),
                                attributes.getValue("msg_time"),
                                attributes.getValue("msg_url")));
                    }
                    return;
            }
            // Insert rows. A case reads the row into its reused entity, or parses a few attributes
            // directly, and calls the matching insert or save method. This branch runs in both
            // full and incremental syncs.
            if (localName.equals("insert")) {
                switch (currentStreamElement) {

                    case PODPOWIEDZ_CS:
                        readAttributesFromPodpowiedzCs(attributes);
                        db.podpowiedzCsInsert(pcs);
                        break;

                    case KLIENT:
                        // Klient rows are keyed by id_kli, the same attribute the delete branch
                        // uses to remove them.
                        readAttributesFromKlient(attributes);
                        db.klientInsert(k);
                        break;

                    case KLIENT_MSG:
                        readAttributesFromKlientMsg(attributes);
                        // Passes the handler's current userId, which a user row earlier in the
                        // stream may already have replaced.
                        db.klientMsgInsert(kmsg, userId);
                        break;

                    case KLIENT_KON:
                        readAttributesFromKlientKon(attributes);
                        db.klientKonInsert(kon);
                        break;

                    case KLIENT_TERM:
                        readAttributesFromKlientTerm(attributes);
                        db.klientTermInsert(kter);
                        break;

                    case KLIENTO:
                        readAttributesFromKliento(attributes);
                        db.klientoInsert(ko);
                        break;

                    case KLIENT_CENA_MIN:
                        readAttributesFromKlientCenaMin(attributes);
                        db.klientCenaMinInsert(kcm);
                        break;

                    case KLIENT_UPU:
                        readAttributesFromKlientUpu(attributes);
                        db.klientUpuInsert(ku);
                        break;

                    case UPUST:
                        readAttributesFromUpust(attributes);
                        db.upustInsert(u);
                        break;

                    case UPUST_MU:
                        readAttributesFromUpustMu(attributes);
                        db.upustMuInsert(umu);
                        break;

                    case MAGAZ:
                        readAttributesFromMagaz(attributes);
                        db.magazInsert(m);
                        break;

                    case TOWAR:
                        readAttributesFromTowar(attributes);
                        db.towarInsert(t);
                        break;

                    case TOWAR_JM:
                        readAttributesFromTowarJm(attributes);
                        db.towarJmInsert(tj);
                        break;

                    case TOWAR_EWID:
                        readAttributesFromTowarEwid(attributes);
                        db.towarEwidInsert(te);
                        break;

                    case TOWAR_AKCJA:
                        readAttributesFromTowarAkcja(attributes);
                        db.towarAkcjaInsert(ta);
                        break;

                    case TOWAR_DEDYK:
                        readAttributesFromTowarDedyk(attributes);
                        db.towarDedykInsert(td);
                        break;

                    case CENNIK:
                        readAttributesFromCennik(attributes);
                        db.cennikInsert(c);
                        break;

                    case KLIMAG:
                        readAttributesFromKlimag(attributes);
                        db.klimagInsert(km);
                        break;

                    case FAKTURAN:
                        readAttributesFromFakturan(attributes);
                        db.fakturanInsert(fn);
                        break;

                    case STAN:
                        readAttributesFromStan(attributes);
                        db.stanInsert(stan);
                        break;

                    case PARAM:
                        // Param rows are written from three raw attributes with no entity. A
                        // missing or non-numeric id makes parseLong throw and aborts the sync.
                        final long id = Long.parseLong(attributes.getValue("id"));
                        final String p = attributes.getValue("p");
                        final String v = attributes.getValue("v");
                        db.parametryInsert(id, p, v);
                        break;

                    case TOWTAB:
                        readAttributesFromTowtab(attributes);
                        db.towtabInsert(tt);
                        break;

                    case USER:
                        // Replaces the outer userId for the rest of this parse and for later calls
                        // on the same instance; klient_msg inserts read it.
                        userId = Long.parseLong(attributes.getValue("user_id"));
                        // device_id is optional. When it is absent or not a number the exception
                        // is swallowed and -1 is stored.
                        long deviceId = -1;
                        try {
                            deviceId = Long.parseLong(attributes.getValue("device_id"));
                        } catch (Exception ex) {

                        }
                        final String foxId = attributes.getValue("fox_id");
                        final String imieNazwisko = attributes.getValue("imie_nazwisko");
                        final String nrTel = attributes.getValue("nr_tel");
                        // rola and mob_cen are required, unlike device_id: a missing value here
                        // aborts the sync.
                        final long rola = Long.parseLong(attributes.getValue("rola"));
                        final long mobCen = Long.parseLong(attributes.getValue("mob_cen"));
                        db.userInsert(userId, foxId, imieNazwisko, nrTel, deviceId, rola, mobCen);
                        break;

                    case PLANY_GRUPY:
                        // Written from raw attributes. The pair szablon_planu_id and grupa_id is
                        // also the key the delete branch uses.
                        final long szablonPlanuId = Long.parseLong(attributes.getValue("szablon_planu_id"));
                        final long grupaId = Long.parseLong(attributes.getValue("grupa_id"));
                        final String symbol = attributes.getValue("symbol");
                        db.planyGrupyInsert(szablonPlanuId, grupaId, symbol);
                        break;

                    case PLANY_LISTA:
                        readAttributesFromPlanyLista(attributes);
                        db.planyListaInsert(planyLista);
                        break;

                    case PLANY_DZIENNE:
                        readAttributesFromPlanyDzienne(attributes);
                        db.planyDzienneInsert(pd);
                        break;

                    case AKPROD:
                        readAttributesFromAkProd(attributes);
                        db.akProdInsert(ak);
                        break;

                    case SURVEY:
                        readAttributesFromSurvey(attributes);
                        db.surveyInsert(surv);
                        break;

                    case SURVEY_Q:
                        readAttributesFromSurveyQ(attributes);
                        db.surveyQInsert(survQ);
                        break;

                    case SURVEY_A:
                        readAttributesFromSurveyA(attributes);
                        db.surveyAInsert(survA);
                        break;

                    case SURVEY_R:
                        readAttributesFromSurveyR(attributes);
                        db.surveyRInsert(survR);
                        break;

                    case LISTING:
                        readAttributesFromListing(attributes);
                        db.listingInsert(list);
                        break;

                    case LISTING_TOW:
                        // Link row made of listing_id and id_tow with no entity; the delete branch
                        // removes it by the same pair.
                        final long listingId = Long.parseLong(attributes.getValue("listing_id"));
                        final long idTow = Long.parseLong(attributes.getValue("id_tow"));
                        db.listingTowInsert(listingId, idTow);
                        break;

                    case LISTING_AK:
                        // Written through akcjaKliInsert from listing_id, id_kli and id_mio, the
                        // same triple the delete branch uses.
                        final long l = Long.parseLong(attributes.getValue("listing_id"));
                        final long idKli = Long.parseLong(attributes.getValue("id_kli"));
                        final long idMio = Long.parseLong(attributes.getValue("id_mio"));
                        db.akcjaKliInsert(l, idKli, idMio);
                        break;

                    case KLIENT_PN:
                        readAttributesFromKlientPn(attributes);
                        db.klientPnInsert(kpn);
                        break;

                    case TRASA:
                        readAttributesFromTrasa(attributes);
                        db.trasaInsert(tr);
                        break;

                    case TRASA_PUNKT:
                        readAttributesFromTrasaPunkt(attributes);
                        db.trasaPunktInsert(tp);
                        break;

                    case TRASA_CZYNNOSC:
                        readAttributesFromTrasaCzynnosc(attributes);
                        db.trasaCzynnoscInsert(tc);
                        break;
                    case TRASA_REALIZACJA:
                        readAttributesFromTrasaRealizacja(attributes);
                        // Routed to saveTrasaRealizacja rather than an insert call. The entity
                        // always carries id 0 here; see readAttributesFromTrasaRealizacja.
                        db.saveTrasaRealizacja(trr);
                        break;
                    case MCK_KONKURENCI:
                        readAttributesFromMckKonkurenci(attributes);
                        db.mckKonkurenciInsert(mckk);
                        break;
                    case MCK_ZRODLO:
                        readAttributesFromMckZrodlo(attributes);
                        db.mckZrodloInsert(mckz);
                        break;
                    case MCK_CENA:
                        readAttributesFromMckCena(attributes);
                        // Mck cena rows go through saveMckCena. They have an insert path only:
                        // neither the update nor the delete switch has a case for them.
                        db.saveMckCena(mckC);
                        break;
                    case BLOCZKI_KP:
                        readAttributesFromBloczkiKp(attributes);
                        // bloczki_kp rows are saved here and may be updated later, but their
                        // delete rows are ignored.
                        db.saveBloczkiKp(kpb);
                        break;
                    case BLOCZKI_KP_ANULOWANY:
                        readAttributesFromBloczkiKpAnulowany(attributes);
                        // bloczki_kp_anulowany rows have an insert path only; the update and
                        // delete switches have no case for them.
                        db.saveBloczkiKpAnulowany(kpba);
                        break;
                    case PD_KOM:
                        readAttributesFromPdKom(attributes);
                        db.pdKomInsert(pdk);
                        break;
                    case PR_PROMO:
                        readAttributesFromPrPromo(attributes);
                        db.savePrPromo(prp);
                        break;
                    case PR_TOW:
                        readAttributesFromPrTow(attributes);
                        db.savePrTow(prt);
                        break;
                    case PR_KLI:
                        readAttributesFromPrKli(attributes);
                        db.savePrKli(prk);
                        break;
                    case PR_NAS:
                        readAttributesFromPrNas(attributes);
                        db.savePrNas(prn);
                        break;
                    case PR_WW:
                        // pr_ww rows are three raw ids with no entity. The update branch ignores
                        // them, and the delete branch removes them by id alone.
                        long id1 = Long.parseLong(attributes.getValue("id"));
                        long promoId = Long.parseLong(attributes.getValue("promo_id"));
                        long promoWwId = Long.parseLong(attributes.getValue("promo_ww_id"));
                        db.savePrWw(id1, promoId, promoWwId);
                        break;
                    case AD:
                        readAttributesFromAd(attributes);
                        db.saveAd(ad);
                        break;
                    case AD_DETAILS:
                        readAttributesFromAdDetails(attributes);
                        db.saveAdDetails(add);
                        break;
                    case AD_ZBMO_IDS:
                        // The pair zb_id and id_mio forms the whole row. The update branch calls
                        // the same saveAdZbMoIds, and the delete branch removes the row by that
                        // pair.
                        long zbId = Long.parseLong(attributes.getValue("zb_id"));
                        long zbMoId = Long.parseLong(attributes.getValue("id_mio"));
                        db.saveAdZbMoIds(zbId, zbMoId);
                        break;
                    case BLOK_KLI_TOW:
                        readAttributesFromBlokKliTow(attributes);
                        db.saveBlokKliTow(bkt);
                        break;
                    case KONTROLA_MARZY:
                        readAttributesFromKontrolaMarzy(attributes);
                        db.saveKontrolaMarzy(mgt);
                        break;
                    case KONTROLA_MARZY_KLI:
                        // kontrola_marzy_kli rows pair an id with id_kli. They cannot be updated,
                        // and are deleted through blokKontrolaMarzyKliDelete with the same pair.
                        long km_id = Long.parseLong(attributes.getValue("id"));
                        long _id_kli = Long.parseLong(attributes.getValue("id_kli"));
                        db.saveKontrolaMarzyKli(km_id, _id_kli);
                        break;
                    case WIZYTA:
                        readAttributesFromWizyta(attributes);
                        db.wizytaInsert(w);
                        break;
                    case WIZYTA_REAL:
                        readAttributesFromWizytaReal(attributes);
                        // Only this section goes through wizytaRealUpsert; its update and delete
                        // rows are ignored.
                        db.wizytaRealUpsert(wr);
                        break;
                    case SLOWNIK:
                        readAttributesFromSlownik(attributes);
                        db.slownikInsert(slownik);
                        break;
                    case HARM:
                        readAttributesFromHarm(attributes);
                        db.harmInsert(h);
                        break;
                    case LODOWKI:
                        readAttributesFromLodowki(attributes);
                        db.lodowkiInsert(lo);
                        break;
                }
            } else if (!full && localName.equals("update")) {
                // Update rows, applied only when full is false. Cases that act re-read the whole
                // row into the same entity the insert uses and call the update method. Cases that
                // only break ignore updates: klient_msg, klient_upu, param, survey_r, listing_tow,
                // listing_ak, trasa_realizacja, pr_ww, kontrola_marzy_kli, wizyty_realizacja and
                // slownik. The user, mck_cena and bloczki_kp_anulowany sections have no case at
                // all.
                switch (currentStreamElement) {
                    case PODPOWIEDZ_CS:
                        readAttributesFromPodpowiedzCs(attributes);
                        db.podpowiedziCsUpdate(pcs);
                        break;

                    case KLIENT:
                        readAttributesFromKlient(attributes);
                        db.klientUpdate(k);
                        break;

                    case KLIENT_MSG:
                        break;

                    case KLIENT_KON:
                        readAttributesFromKlientKon(attributes);
                        db.klientKonUpdate(kon);
                        break;

                    case KLIENT_TERM:
                        readAttributesFromKlientTerm(attributes);
                        db.klientTermUpdate(kter);
                        break;

                    case KLIENTO:
                        readAttributesFromKliento(attributes);
                        db.klientoUpdate(ko);
                        break;

                    case KLIENT_CENA_MIN:
                        readAttributesFromKlientCenaMin(attributes);
                        db.klientCenaMinUpdate(kcm);
                        break;

                    case KLIENT_UPU:
                        break;

                    case UPUST:
                        readAttributesFromUpust(attributes);
                        db.upustUpdate(u);
                        break;

                    case UPUST_MU:
                        readAttributesFromUpustMu(attributes);
                        db.upustMuUpdate(umu);
                        break;

                    case CENNIK:
                        readAttributesFromCennik(attributes);
                        db.cennikUpdate(c);
                        break;

                    case KLIMAG:
                        readAttributesFromKlimag(attributes);
                        db.klimagUpdate(km);
                        break;

                    case MAGAZ:
                        readAttributesFromMagaz(attributes);
                        db.magazUpdate(m);
                        break;

                    case TOWAR:
                        readAttributesFromTowar(attributes);
                        db.towarUpdate(t);
                        break;

                    case TOWAR_JM:
                        readAttributesFromTowarJm(attributes);
                        db.towarJmUpdate(tj);
                        break;

                    case TOWAR_EWID:
                        readAttributesFromTowarEwid(attributes);
                        db.towarEwidUpdate(te);
                        break;

                    case TOWAR_AKCJA:
                        readAttributesFromTowarAkcja(attributes);
                        db.towarAkcjaUpdate(ta);
                        break;

                    case TOWAR_DEDYK:
                        readAttributesFromTowarDedyk(attributes);
                        db.towarDedykUpdate(td);
                        break;

                    case FAKTURAN:
                        readAttributesFromFakturan(attributes);
                        db.fakturanUpdate(fn);
                        break;

                    case STAN:
                        readAttributesFromStan(attributes);
                        // Goes through readAttributesFromStan, so an incremental update also gets
                        // the van quantity correction when send is false.
                        db.stanUpdate(stan);
                        break;

                    case PARAM:
                        break;

                    case TOWTAB:
                        readAttributesFromTowtab(attributes);
                        db.towtabUpdate(tt);
                        break;

                    case PLANY_GRUPY:
                        // Same three attributes as the insert; the pair szablon_planu_id and
                        // grupa_id selects the row to change.
                        final long szablonPlanuId = Long.parseLong(attributes.getValue("szablon_planu_id"));
                        final long grupaId = Long.parseLong(attributes.getValue("grupa_id"));
                        final String symbol = attributes.getValue("symbol");
                        db.planyGrupyUpdate(szablonPlanuId, grupaId, symbol);
                        break;

                    case PLANY_LISTA:
                        readAttributesFromPlanyLista(attributes);
                        db.planyListaUpdate(planyLista);
                        break;

                    case PLANY_DZIENNE:
                        readAttributesFromPlanyDzienne(attributes);
                        db.planyDzienneUpdate(pd);
                        break;

                    case AKPROD:
                        readAttributesFromAkProd(attributes);
                        db.akProdUpdate(ak);
                        break;

                    case SURVEY:
                        readAttributesFromSurvey(attributes);
                        db.surveyUpdate(surv);
                        break;

                    case SURVEY_Q:
                        readAttributesFromSurveyQ(attributes);
                        db.surveyQUpdate(survQ);
                        break;

                    case SURVEY_A:
                        readAttributesFromSurveyA(attributes);
                        db.surveyAUpdate(survA);
                        break;

                    case SURVEY_R:
                        break;

                    case LISTING:
                        readAttributesFromListing(attributes);
                        db.listingUpdate(list);
                        break;

                    case LISTING_TOW:
                        break;

                    case LISTING_AK:
                        break;

                    case KLIENT_PN:
                        readAttributesFromKlientPn(attributes);
                        db.klientPnUpdate(kpn);
                        break;

                    case DOCS:
                        break;

                    case TRASA:
                        readAttributesFromTrasa(attributes);
                        db.trasaUpdate(tr);
                        break;
                    case TRASA_PUNKT:
                        readAttributesFromTrasaPunkt(attributes);
                        db.trasaPunktUpdate(tp);
                        break;
                    case TRASA_CZYNNOSC:
                        readAttributesFromTrasaCzynnosc(attributes);
                        db.trasaCzynnoscUpdate(tc);
                        break;
                    case TRASA_REALIZACJA:
                        break;
                    case MCK_KONKURENCI:
                        readAttributesFromMckKonkurenci(attributes);
                        db.mckKonkurenciUpdate(mckk);
                        break;
                    case MCK_ZRODLO:
                        readAttributesFromMckZrodlo(attributes);
                        db.mckZrodloUpdate(mckz);
                        break;
                    case BLOCZKI_KP:
                        readAttributesFromBloczkiKp(attributes);
                        db.bloczkiKpUpdate(kpb);
                        break;
                    case PD_KOM:
                        readAttributesFromPdKom(attributes);
                        db.pdKomUpdate(pdk);
                        break;
                    case PR_PROMO:
                        readAttributesFromPrPromo(attributes);
                        db.updatePrPromo(prp);
                        break;
                    case PR_TOW:
                        readAttributesFromPrTow(attributes);
                        db.updatePrTow(prt);
                        break;
                    case PR_KLI:
                        readAttributesFromPrKli(attributes);
                        db.updatePrKli(prk);
                        break;
                    case PR_NAS:
                        readAttributesFromPrNas(attributes);
                        db.updatePrNas(prn);
                        break;
                    case PR_WW:
                        break;
                    case AD:
                        readAttributesFromAd(attributes);
                        db.updateAd(ad);
                        break;
                    case AD_DETAILS:
                        readAttributesFromAdDetails(attributes);
                        db.updateAdDetails(add);
                        break;
                    case AD_ZBMO_IDS:
                        long zbId = Long.parseLong(attributes.getValue("zb_id"));
                        long zbMoId = Long.parseLong(attributes.getValue("id_mio"));
                        // Unlike the other update cases, this calls the same save method as the
                        // insert branch.
                        db.saveAdZbMoIds(zbId, zbMoId);
                        break;
                    case BLOK_KLI_TOW:
                        readAttributesFromBlokKliTow(attributes);
                        db.updateBlokKliTow(bkt);
                        break;
                    case KONTROLA_MARZY:
                        readAttributesFromKontrolaMarzy(attributes);
                        db.updateKontrolaMarzy(mgt);
                        break;
                    case KONTROLA_MARZY_KLI:
                        break;
                    case WIZYTA:
                        readAttributesFromWizyta(attributes);
                        db.wizytaUpdate(w);
                        break;
                    case WIZYTA_REAL:
                        break;
                    case SLOWNIK:
                        break;
                    case HARM:
                        readAttributesFromHarm(attributes);
                        db.harmUpdate(h);
                        break;
                    case LODOWKI:
                        readAttributesFromLodowki(attributes);
                        db.lodowkiUpdate(lo);
                        break;
                }
            }
            else if (!full && localName.equals("delete")) {
                // Delete rows, applied only when full is false. They carry key attributes only,
                // parsed here directly without the read methods. Cases that only break ignore
                // deletes: klient_msg, klient_term, klient_upu, magaz, param, trasa_realizacja,
                // bloczki_kp, wizyty_realizacja and slownik. The user, survey_r, mck_cena and
                // bloczki_kp_anulowany sections have no case at all.
                switch (currentStreamElement) {
                    case PODPOWIEDZ_CS:
                        final long id = Long.parseLong(attributes.getValue("id"));
                        db.podpowiedzCsDelete(id);
                        break;

                    case KLIENT:
                        // Klient rows are removed by id_kli, not by an id attribute.
                        final long idKli = Long.parseLong(attributes.getValue("id_kli"));
                        db.klientDelete(idKli);
                        break;

                    case KLIENT_MSG:
                        break;

                    case KLIENT_KON:
                        final long k_idKli = Long.parseLong(attributes.getValue("id_kli"));
                        final long k_idMio = Long.parseLong(attributes.getValue("id_mio"));
                        // klient_kon has no single id; the row is identified by the pair id_kli
                        // and id_mio.
                        db.klientKonDelete(k_idKli, k_idMio);
                        break;

                    case KLIENT_TERM:
                        break;

                    case KLIENTO:
                        long ko_id = Long.parseLong(attributes.getValue("id"));
                        db.klientoDelete(ko_id);
                        break;

                    case KLIENT_CENA_MIN:
                        long kcm_id = Long.parseLong(attributes.getValue("id"));
                        db.klientCenaMinDelete(kcm_id);
                        break;

                    case KLIENT_UPU:
                        break;

                    case UPUST:
                        long u_id = Long.parseLong(attributes.getValue("id"));
                        db.upustDelete(u_id);
                        break;

                    case UPUST_MU:
                        long id5 = Long.parseLong(attributes.getValue("id"));
                        db.upustMuDelete(id5);
                        break;

                    case CENNIK:
                        final long id2 = Long.parseLong(attributes.getValue("id"));
                        db.cennikDelete(id2);
                        break;

                    case KLIMAG:
                        final long kmIdKli = Long.parseLong(attributes.getValue("id_kli"));
                        final String kmMag = attributes.getValue("magazyn");
                        // klimag rows are identified by id_kli together with the magazyn text,
                        // which is passed unparsed and is null when absent.
                        db.klimagDelete(kmIdKli, kmMag);
                        break;

                    case MAGAZ:
                        break;

                    case TOWAR:
                        // Towar rows are removed by id_tow, the same key readAttributesFromTowar
                        // reads.
                        final long id3 = Long.parseLong(attributes.getValue("id_tow"));
                        db.towarDelete(id3);
                        break;

                    case TOWAR_JM:
                        final long id6 = Long.parseLong(attributes.getValue("id"));
                        db.towarJmDelete(id6);
                        break;

                    case TOWAR_EWID:
                        final long id7 = Long.parseLong(attributes.getValue("id"));
                        db.towarEwidDelete(id7);
                        break;

                    case TOWAR_AKCJA:
                        final long id8 = Long.parseLong(attributes.getValue("id"));
                        db.towarAkcjaDelete(id8);
                        break;

                    case TOWAR_DEDYK:
                        final long id9 = Long.parseLong(attributes.getValue("id"));
                        db.towarDedykDelete(id9);
                        break;

                    case FAKTURAN:
                        final long fn_id = Long.parseLong(attributes.getValue("id"));
                        db.fakturanDelete(fn_id);
                        break;

                    case STAN:
                        final long stan_idTow = Long.parseLong(attributes.getValue("id_tow"));
                        final String stan_magazyn = attributes.getValue("magazyn");
                        // stan rows are identified by id_tow plus magazyn, matching the fields
                        // readAttributesFromStan fills.
                        db.stanDelete(stan_idTow, stan_magazyn);
                        break;

                    case PARAM:
                        break;

                    case TOWTAB:
                        long _id = Long.parseLong(attributes.getValue("id"));
                        db.towtabDelete(_id);
                        break;

                    case PLANY_GRUPY:
                        long szablonPlanuId = Long.parseLong(attributes.getValue("szablon_planu_id"));
                        long grupaId = Long.parseLong(attributes.getValue("grupa_id"));
                        // Removed by the template and group pair only; the symbol attribute of the
                        // insert is not needed.
                        db.planyGrupyDelete(szablonPlanuId, grupaId);
                        break;

                    case PLANY_LISTA:
                        long pl_id = Long.parseLong(attributes.getValue("id"));
                        db.planyListaDelete(pl_id);
                        break;

                    case PLANY_DZIENNE:
                        long planPrzedstawicielId = Long.parseLong(attributes.getValue("plan_przedstawiciel_id"));
                        // dzien_data is parsed as an int here, the same way
                        // readAttributesFromPlanyDzienne reads it, so the key types match.
                        int dzienData = Integer.parseInt(attributes.getValue("dzien_data"));
                        db.planyDzienneDelete(planPrzedstawicielId, dzienData);
                        break;

                    case AKPROD:
                        long ak_id = Long.parseLong(attributes.getValue("id"));
                        db.akProdDelete(ak_id);
                        break;

                    case SURVEY:
                        long srv_id = Long.parseLong(attributes.getValue("id"));
                        db.surveyDelete(srv_id);
                        break;

                    case SURVEY_Q:
                        long id10 = Long.parseLong(attributes.getValue("id"));
                        db.surveyQDelete(id10);
                        break;

                    case SURVEY_A:
                        long id11 = Long.parseLong(attributes.getValue("id"));
                        db.surveyADelete(id11);
                        break;

                    case LISTING:
                        long id12 = Long.parseLong(attributes.getValue("id"));
                        db.listingDelete(id12);
                        break;

                    case LISTING_TOW:
                        long listingId = Long.parseLong(attributes.getValue("listing_id"));
                        long id_tow = Long.parseLong(attributes.getValue("id_tow"));
                        // Removes one link by the listing_id and id_tow pair written by the insert
                        // branch.
                        db.listingTowDelete(listingId, id_tow);
                        break;

                    case LISTING_AK:
                        long l_listingId = Long.parseLong(attributes.getValue("listing_id"));
                        long l_idKli = Long.parseLong(attributes.getValue("id_kli"));
                        long l_idMio = Long.parseLong(attributes.getValue("id_mio"));
                        // Removes one akcjaKli link by the same triple the insert branch writes.
                        db.akcjaKliDelete(l_listingId, l_idKli, l_idMio);
                        break;

                    case KLIENT_PN:
                        // klient_pn rows are removed by id_kli, the key readAttributesFromKlientPn
                        // reads.
                        long id13 = Long.parseLong(attributes.getValue("id_kli"));
                        db.klientPnDelete(id13);
                        break;

                    case TRASA:
                        long tr_id = Long.parseLong(attributes.getValue("id"));
                        db.trasaDelete(tr_id);
                        break;
                    case TRASA_PUNKT:
                        long tp_id = Long.parseLong(attributes.getValue("id"));
                        db.trasaPunktDelete(tp_id);
                        break;
                    case TRASA_CZYNNOSC:
                        long tc_id = Long.parseLong(attributes.getValue("id"));
                        db.trasaCzynnoscDelete(tc_id);
                        break;

                    case TRASA_REALIZACJA:
                        /* nie ma delete */
                        break;
                    case MCK_KONKURENCI:
                        long mck1_id = Long.parseLong(attributes.getValue("id"));
                        db.mckKonkurenciDelete(mck1_id);
                        break;
                    case MCK_ZRODLO:
                        long mck2_id = Long.parseLong(attributes.getValue("id"));
                        db.mckZrodloDelete(mck2_id);
                        break;
                    case BLOCZKI_KP:
                        /* nie ma delete */
                        break;
                    case PD_KOM:
                        long pdk_id = Long.parseLong(attributes.getValue("id"));
                        db.pdKomDelete(pdk_id);
                        break;
                    case PR_PROMO:
                        long prp_id = Long.parseLong(attributes.getValue("id"));
                        db.prPromoDelete(prp_id);
                        break;
                    case PR_TOW:
                        long prt_id = Long.parseLong(attributes.getValue("id"));
                        db.prTowDelete(prt_id);
                        break;
                    case PR_KLI:
                        long prk_id = Long.parseLong(attributes.getValue("id"));
                        db.prKliDelete(prk_id);
                        break;
                    case PR_NAS:
                        long prn_id = Long.parseLong(attributes.getValue("id"));
                        db.prNasDelete(prn_id);
                        break;
                    case PR_WW:
                        long prw_id = Long.parseLong(attributes.getValue("id"));
                        db.prWwDelete(prw_id);
                        break;
                    case AD:
                        long ad_id = Long.parseLong(attributes.getValue("id"));
                        db.adDelete(ad_id);
                        break;
                    case AD_DETAILS:
                        long add_id = Long.parseLong(attributes.getValue("id"));
                        db.adDetailsDelete(add_id);
                        break;
                    case AD_ZBMO_IDS:
                        long zbId = Long.parseLong(attributes.getValue("zb_id"));
                        long zbMoId = Long.parseLong(attributes.getValue("id_mio"));
                        db.deleteAdZbMoIds(zbId, zbMoId);
                        break;
                    case BLOK_KLI_TOW:
                        long bkt_id = Long.parseLong(attributes.getValue("id"));
                        db.blokKliTowDelete(bkt_id);
                        break;
                    case KONTROLA_MARZY:
                        long mgt_id = Long.parseLong(attributes.getValue("id"));
                        db.kontrolaMarzyDelete(mgt_id);
                        break;
                    case KONTROLA_MARZY_KLI:
                        long mgt_id_add = Long.parseLong(attributes.getValue("id"));
                        long km_id_kli = Long.parseLong(attributes.getValue("id_kli"));
                        // Deletes through blokKontrolaMarzyKliDelete using id and id_kli, the pair
                        // the insert stores.
                        db.blokKontrolaMarzyKliDelete(mgt_id_add, km_id_kli);
                        break;
                    case WIZYTA:
                        long wiz_id = Long.parseLong(attributes.getValue("id"));
                        db.wizytaDelete(wiz_id);
                        break;
                    case WIZYTA_REAL:
                        break;
                    case SLOWNIK:
                        break;
                    case HARM:
                        long har_id = Long.parseLong(attributes.getValue("id"));
                        db.harmDelete(har_id);
                        break;
                    case LODOWKI:
                        long lod_id = Long.parseLong(attributes.getValue("id"));
                        db.lodowkiDelete(lod_id);
                        break;
                }
            }
        }

        /**
         * Fills lo from a lodowki row. id and id_kli are required numbers. typ, nrser, data and
         * wlasciciel are stored as given and are null when absent.
         */
        private void readAttributesFromLodowki(Attributes attributes) {
            final long lod_id = Long.parseLong(attributes.getValue("id"));
            lo.setId(lod_id);

            final long lod_idKli = Long.parseLong(attributes.getValue("id_kli"));
            lo.setIdKli(lod_idKli);

            final String typ = attributes.getValue("typ");
            lo.setTyp(typ);

            final String nrser = attributes.getValue("nrser");
            lo.setNrser(nrser);

            final String data = attributes.getValue("data");
            lo.setData(data);

            final String wlasciciel = attributes.getValue("wlasciciel");
            lo.setWlasciciel(wlasciciel);


        }

        /**
         * Fills w from a wizyty row. data, id_kli, id_mio and lp are parsed as longs and are
         * required; typ is kept as text.
         */
        private void readAttributesFromWizyta(Attributes attributes) {
            final long wiz_id = Long.parseLong(attributes.getValue("id"));
            w.setId(wiz_id);

            final long wiz_data = Long.parseLong(attributes.getValue("data"));
            w.setData(wiz_data);

            final String wiz_typ = attributes.getValue("typ");
            w.setTyp(wiz_typ);

            final long wiz_idkli = Long.parseLong(attributes.getValue("id_kli"));
            w.setIdKli(wiz_idkli);

            final long wiz_idmio = Long.parseLong(attributes.getValue("id_mio"));
            w.setIdMio(wiz_idmio);

            final long wiz_lp = Long.parseLong(attributes.getValue("lp"));
            w.setLp(wiz_lp);
        }

        /**
         * Fills wr from a wizyty_realizacja row. Every numeric attribute is required, including
         * the double dystans and the ids powod_id and zam_id. koordynaty and typ are kept as text.
         */
        private void readAttributesFromWizytaReal(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            wr.setId(id);

            final long data = Long.parseLong(attributes.getValue("data"));
            wr.setData(data);

            final String typ = attributes.getValue("typ");
            wr.setTyp(typ);

            final long id_kli = Long.parseLong(attributes.getValue("id_kli"));
            wr.setIdKli(id_kli);

            final long id_mio = Long.parseLong(attributes.getValue("id_mio"));
            wr.setIdMio(id_mio);

            final long do_weryfikacji = Long.parseLong(attributes.getValue("do_weryfikacji"));
            wr.setDoWeryfikacji(do_weryfikacji);

            final long dt_start = Long.parseLong(attributes.getValue("dt_start"));
            wr.setDtStart(dt_start);

            final long dt_koniec = Long.parseLong(attributes.getValue("dt_koniec"));
            wr.setDtKoniec(dt_koniec);

            final double dystans = Double.parseDouble(attributes.getValue("dystans"));
            wr.setDystans(dystans);

            final String koordynaty = attributes.getValue("koordynaty");
            wr.setKoordynaty(koordynaty);

            final long powod_id = Long.parseLong(attributes.getValue("powod_id"));
            wr.setPowodId(powod_id);

            final long zam_id = Long.parseLong(attributes.getValue("zam_id"));
            wr.setZamId(zam_id);

            final String typ_real = attributes.getValue("typ");
            wr.setTyp(typ_real);

            // Constant 1 for every row read from the stream; no attribute feeds it.
            wr.setSent(1L);
        }

        /**
         * Fills tr from a trasa row. data_od, data_do and the three counters c_add, c_move and
         * c_del are required longs; opis is text.
         */
        private void readAttributesFromTrasa(Attributes attributes) {
            final long tr_id = Long.parseLong(attributes.getValue("id"));
            tr.setId(tr_id);

            final long tr_dataOd = Long.parseLong(attributes.getValue("data_od"));
            tr.setDataOd(tr_dataOd);

            final long tr_dataDo = Long.parseLong(attributes.getValue("data_do"));
            tr.setDataDo(tr_dataDo);

            final String tr_opis = attributes.getValue("opis");
            tr.setOpis(tr_opis);

            final long tr_cAdd = Long.parseLong(attributes.getValue("c_add"));
            tr.setcAdd(tr_cAdd);

            final long tr_cMove = Long.parseLong(attributes.getValue("c_move"));
            tr.setcMove(tr_cMove);

            final long tr_cDel = Long.parseLong(attributes.getValue("c_del"));
            tr.setcDel(tr_cDel);
        }

        /**
         * Fills tp from a trasa_punkt row. Every attribute is a required long, including trasa_id,
         * which links the point to its trasa, and sort_order.
         */
        private void readAttributesFromTrasaPunkt(Attributes attributes) {
            final long tp_id = Long.parseLong(attributes.getValue("id"));
            tp.setId(tp_id);

            final long tp_idKli = Long.parseLong(attributes.getValue("id_kli"));
            tp.setIdKli(tp_idKli);

            final long tp_idMio = Long.parseLong(attributes.getValue("id_mio"));
            tp.setIdMio(tp_idMio);

            final long tp_trasaId = Long.parseLong(attributes.getValue("trasa_id"));
            tp.setTrasaId(tp_trasaId);

            final long tp_sortOrder = Long.parseLong(attributes.getValue("sort_order"));
            tp.setSortOrder(tp_sortOrder);
        }
        /**
         * Fills tc from a trasa_czynnosc row. obowiazkowa is parsed as a long and passed to
         * setObowiazkowy. n1 to n3 are required doubles, and a1 to a3, tytul and opis are text.
         */
        private void readAttributesFromTrasaCzynnosc(Attributes attributes) {
            final long tc_id = Long.parseLong(attributes.getValue("id"));
            tc.setId(tc_id);

            final long tc_punktId = Long.parseLong(attributes.getValue("punkt_id"));
            tc.setPunktId(tc_punktId);

            final long tc_obowiazkowa = Long.parseLong(attributes.getValue("obowiazkowa"));
            tc.setObowiazkowy(tc_obowiazkowa);

            final long tc_typ = Long.parseLong(attributes.getValue("typ"));
            tc.setTyp(tc_typ);

            final double tc_n1 = Double.parseDouble(attributes.getValue("n1"));
            tc.setN1(tc_n1);

            final double tc_n2 = Double.parseDouble(attributes.getValue("n2"));
            tc.setN2(tc_n2);

            final double tc_n3 = Double.parseDouble(attributes.getValue("n3"));
            tc.setN3(tc_n3);

            final String tc_a1 = attributes.getValue("a1");
            tc.setA1(tc_a1);

            final String tc_a2 = attributes.getValue("a2");
            tc.setA2(tc_a2);

            final String tc_a3 = attributes.getValue("a3");
            tc.setA3(tc_a3);

            final String tc_tytul = attributes.getValue("tytul");
            tc.setTytul(tc_tytul);

            final String tc_opis = attributes.getValue("opis");
            tc.setOpis(tc_opis);

            final long tc_sortOrder = Long.parseLong(attributes.getValue("sort_order"));
            tc.setSortOrder(tc_sortOrder);
        }

        /**
         * Fills prp from a pr_promo row. dod and ddo are required ints passed to setDataod and
         * setDatado; typ and jm are required ints, and ilosc is a required double.
         */
        private void readAttributesFromPrPromo(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            prp.setId(id);

            final int dod = Integer.parseInt(attributes.getValue("dod"));
            prp.setDataod(dod);

            final int ddo = Integer.parseInt(attributes.getValue("ddo"));
            prp.setDatado(ddo);

            final int typ = Integer.parseInt(attributes.getValue("typ"));
            prp.setTyp(typ);

            final int jm = Integer.parseInt(attributes.getValue("jm"));
            prp.setJm(jm);

            final double ilosc = Double.parseDouble(attributes.getValue("ilosc"));
            prp.setIlosc(ilosc);

            final String tytul = attributes.getValue("tytul");
            prp.setTytul(tytul);

            final String opis = attributes.getValue("opis");
            prp.setOpis(opis);

            // ilosc2 is optional: null becomes "0", so a row without it gets 0.0. An empty string
            // would still make parseDouble throw.
            final double ilosc2 = Double.parseDouble(nullTo(attributes.getValue("ilosc2"), "0"));
            prp.setIlosc2(ilosc2);

            // rodz is optional in a different way. A missing or non-integer value makes parseInt
            // throw and the exception is swallowed, so prp keeps the rodz of the previous pr_promo
            // row, or its initial value for the first one.
            try {
                final int rodz = Integer.parseInt(attributes.getValue("rodz"));
                prp.setRodz(rodz);
            } catch (Exception ex) {

            }
        }


        /**
         * Fills prt from a pr_tow row. The typ attribute is passed to setTow, while ilosc and
         * ilosc2 are both required doubles.
         */
        private void readAttributesFromPrTow(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            prt.setId(id);

            final long promoId = Long.parseLong(attributes.getValue("promo_id"));
            prt.setPromoId(promoId);

            final int typ = Integer.parseInt(attributes.getValue("typ"));
            prt.setTow(typ);

            final String wartosc = attributes.getValue("wartosc");
            prt.setWartosc(wartosc);

            final int jm = Integer.parseInt(attributes.getValue("jm"));
            prt.setJm(jm);

            final double ilosc = Double.parseDouble(attributes.getValue("ilosc"));
            prt.setIlosc(ilosc);

            final double ilosc2 = Double.parseDouble(attributes.getValue("ilosc2"));
            prt.setIlosc2(ilosc2);

            // grp falls back to the row's own id: a row with id 15 and no grp gets grp 15. In that
            // case the id must fit in an int, or parseInt throws even though it was read as a long
            // above.
            final int grp = Integer.parseInt(nullTo(attributes.getValue("grp"), attributes.getValue("id")));
            prt.setGrp(grp);

            // mlt defaults to 0 when absent.
            final int mlt = Integer.parseInt(nullTo(attributes.getValue("mlt"), "0"));
            prt.setMlt(mlt);
        }

        /**
         * Fills prk from a pr_kli row. The typ attribute goes to setKli, and wartosc is kept as
         * text.
         */
        private void readAttributesFromPrKli(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            prk.setId(id);

            final long promoId = Long.parseLong(attributes.getValue("promo_id"));
            prk.setPromoId(promoId);

            final int typ = Integer.parseInt(attributes.getValue("typ"));
            prk.setKli(typ);

            final String wartosc = attributes.getValue("wartosc");
            prk.setWartosc(wartosc);
        }

        /**
         * Fills ad from an ad row. target, realizacja, estymacja and kolor are required. The last
         * four attributes have defaults.
         */
        private void readAttributesFromAd(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            ad.setId(id);

            final String nazwa = attributes.getValue("nazwa");
            ad.setNazwa(nazwa);

            final double target = Double.parseDouble(attributes.getValue("target"));
            ad.setTarget(target);

            final double realizacja = Double.parseDouble(attributes.getValue("realizacja"));
            ad.setRealizacja(realizacja);

            final double estymacja = Double.parseDouble(attributes.getValue("estymacja"));
            ad.setEstymacja(estymacja);

            final int kolor = Integer.parseInt(attributes.getValue("kolor"));
            ad.setKolor(kolor);

            // An absent detail_col becomes a single space rather than null.
            // readAttributesFromAdDetails does the same.
            final String detailCol = nullTo(attributes.getValue("detail_col"), " ");
            ad.setDetailCol(detailCol);

            final int warunek = Integer.parseInt(nullTo(attributes.getValue("warunek"), "0"));
            ad.setWarunek(warunek);

            final int zbTyp = Integer.parseInt(nullTo(attributes.getValue("zb_typ"), "0"));
            ad.setZbTyp(zbTyp);

            // An absent zb_id becomes -1, while an absent warunek or zb_typ becomes 0.
            final int zbId = Integer.parseInt(nullTo(attributes.getValue("zb_id"), "-1"));
            ad.setZbId(zbId);
        }

        /**
         * Fills add from an ad_details row. id, ad_id and suma are required. id_ph, nazwisko,
         * ulica, nip, nazwa_pelna, miasto, kod and mio are text and are null when absent.
         */
        private void readAttributesFromAdDetails(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            add.setId(id);

            final long adId = Long.parseLong(attributes.getValue("ad_id"));
            add.setAdId(adId);

            final String idPh = attributes.getValue("id_ph");
            add.setIdPh(idPh);

            final String nazwisko = attributes.getValue("nazwisko");
            add.setNazwisko(nazwisko);

            final String ulica = attributes.getValue("ulica");
            add.setUlica(ulica);

            final String nip = attributes.getValue("nip");
            add.setNip(nip);

            final String nazwaPelna = attributes.getValue("nazwa_pelna");
            add.setPelnaNazwa(nazwaPelna);

            final String miasto = attributes.getValue("miasto");
            add.setMiasto(miasto);

            final String kod = attributes.getValue("kod");
            add.setKod(kod);

            final String mio = attributes.getValue("mio");
            add.setMio(mio);

            final double suma = Double.parseDouble(attributes.getValue("suma"));
            add.setSuma(suma);

            // When id_mio is missing or not a number the exception is swallowed, and add keeps the
            // idMio of the previous ad_details row.
            try {
                final long idMio = Long.parseLong(attributes.getValue("id_mio"));
                add.setIdMio(idMio);
            } catch (Exception ex) {
                //idmio chyba nie bedzie zawsze
            }

            final String detailCol = nullTo(attributes.getValue("detail_col"), " ");
            add.setDetailCol(detailCol);
        }

        /**
         * Fills bkt from a blok_kli_tow row: its own id plus the id_tow and id_kli pair, all
         * required longs.
         */
        private void readAttributesFromBlokKliTow(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            bkt.setId(id);

            final long idTow = Long.parseLong(attributes.getValue("id_tow"));
            bkt.setIdTow(idTow);

            final long idKli = Long.parseLong(attributes.getValue("id_kli"));
            bkt.setIdKli(idKli);
        }

        /**
         * Fills mgt from a kontrola_marzy row. grupy is kept as one text value. cena is parsed
         * with parseLong, so it must be whole-number text, and min_marza is a double.
         */
        private void readAttributesFromKontrolaMarzy(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            mgt.setId(id);

            final String nazwa = attributes.getValue("nazwa");
            mgt.setNazwa(nazwa);

            final String grupy = attributes.getValue("grupy");
            mgt.setGrupy(grupy);

            final long cena = Long.parseLong(attributes.getValue("cena"));
            mgt.setCena(cena);

            final double minMarza = Double.parseDouble(attributes.getValue("min_marza"));
            mgt.setMinMarza(minMarza);
        }



        /**
         * Fills prn from a pr_nas row. liczba and liczba2 are required doubles, while liczba3
         * defaults to 0 when absent.
         */
        private void readAttributesFromPrNas(Attributes attributes) {
            long id1 = Long.parseLong(attributes.getValue("id"));
            prn.setId(id1);

            long promoId = Long.parseLong(attributes.getValue("promo_id"));
            prn.setPromoId(promoId);

            final int typ = Integer.parseInt(attributes.getValue("typ"));
            prn.setTyp(typ);

            final String wartosc = attributes.getValue("wartosc");
            prn.setWartosc(wartosc);

            final double liczba = Double.parseDouble(attributes.getValue("liczba"));
            prn.setLiczba(liczba);

            final double liczba2 = Double.parseDouble(attributes.getValue("liczba2"));
            prn.setLiczba2(liczba2);

            final double liczba3 = Double.parseDouble(nullTo(attributes.getValue("liczba3"), "0"));
            prn.setLiczba3(liczba3);
        }

        /**
         * Fills trr from a trasa_realizacja row. The ids come from czynnosc_id, kli_id and mio_id;
         * n1 to n3 and czas are required, and a1 to a3 are text.
         */
        private void readAttributesFromTrasaRealizacja(Attributes attributes) {
            // The id is forced to 0 for every row, whatever the stream carries.
            final long tr_id = 0;
            trr.setId(tr_id);

            final double n1 = Double.parseDouble(attributes.getValue("n1"));
            trr.setN1(n1);

            final double n2 = Double.parseDouble(attributes.getValue("n2"));
            trr.setN2(n2);

            final double n3 = Double.parseDouble(attributes.getValue("n3"));
            trr.setN3(n3);

            final String a1 = attributes.getValue("a1");
            trr.setA1(a1);

            final String a2 = attributes.getValue("a2");
            trr.setA2(a2);

            final String a3 = attributes.getValue("a3");
            trr.setA3(a3);

            final long czas = Long.parseLong(attributes.getValue("czas"));
            trr.setCzas(czas);

            final long czynnosc_id = Long.parseLong(attributes.getValue("czynnosc_id"));
            trr.setIdCzynnosc(czynnosc_id);

            final long kli_id = Long.parseLong(attributes.getValue("kli_id"));
            trr.setIdKli(kli_id);

            final long mio_id = Long.parseLong(attributes.getValue("mio_id"));
            trr.setIdMio(mio_id);

            // Constant 1 for every row read from the stream; no attribute feeds it.
            trr.setWyslano(1L);
        }

        /**
         * Fills list from a listing row. data_od goes to setDataOd and data_do to setDataDo,
         * whatever the local variable names suggest; akcja_kli is a required int.
         */
        private void readAttributesFromListing(Attributes attributes) {
            final long listing_idKli = Long.parseLong(attributes.getValue("listing_id"));
            list.setListingId(listing_idKli);

            final String l_nazwa = attributes.getValue("nazwa");
            list.setNazwa(l_nazwa);

            final int l_dataDo = Integer.parseInt(attributes.getValue("data_od"));
            list.setDataOd(l_dataDo);

            final int l_dataOd = Integer.parseInt(attributes.getValue("data_do"));
            list.setDataDo(l_dataOd);

            final int l_akcja = Integer.parseInt(attributes.getValue("akcja_kli"));
            list.setAkcjaKli(l_akcja);
        }

        /**
         * Fills survR from a survey_r row. survey_id, id_kli and id_mio are required; the time is
         * set to 0 and sent to 1 for every row.
         */
        private void readAttributesFromSurveyR(Attributes attributes) {
            final long sr_idKli = Long.parseLong(attributes.getValue("survey_id"));
            survR.setSurveyId(sr_idKli);

            final long sr_idKli1 = Long.parseLong(attributes.getValue("id_kli"));
            survR.setIdKli(sr_idKli1);

            final long sr_idMio = Long.parseLong(attributes.getValue("id_mio"));
            survR.setIdMio(sr_idMio);

            long sr_czas = 0;
            survR.setTime(sr_czas);

            survR.setSent(1);
        }


        /**
         * Fills survA from a survey_a row. question_id, answer_id and answer_order are required,
         * while answer and answer_symbol are text.
         */
        private void readAttributesFromSurveyA(Attributes attributes) {
            final long sa_id = Long.parseLong(attributes.getValue("question_id"));
            survA.setQuestionId(sa_id);

            final long sa_id2 = Long.parseLong(attributes.getValue("answer_id"));
            survA.setAnswerId(sa_id2);

            final int sa_answer_order = Integer.parseInt(attributes.getValue("answer_order"));
            survA.setAnswerOrder(sa_answer_order);

            final String sa_answer = attributes.getValue("answer");
            survA.setAnswer(sa_answer);

            final String sa_symbol = attributes.getValue("answer_symbol");
            survA.setAnswerSymbol(sa_symbol);

            // jump_question_id is optional. The explicit null clears the value left by the
            // previous survey_a row, since survA is reused.
            if (attributes.getValue("jump_question_id") == null) {
                survA.setJumpQuestionId(null);
            } else {
                final long sa_id3 = Long.parseLong(attributes.getValue("jump_question_id"));
                survA.setJumpQuestionId(sa_id3);
            }
        }

        /**
         * Fills survQ from a survey_q row. The survey_id, question_id and the three question_*
         * ints are required; question is text.
         */
        private void readAttributesFromSurveyQ(Attributes attributes) {
            final long sq_id = Long.parseLong(attributes.getValue("survey_id"));
            survQ.setSurveyId(sq_id);

            final String sq_question = attributes.getValue("question");
            survQ.setQuestion(sq_question);

            final long sq_qId = Long.parseLong(attributes.getValue("question_id"));
            survQ.setQuestionId(sq_qId);

            final int sq_qOrder = Integer.parseInt(attributes.getValue("question_order"));
            survQ.setQuestionOrder(sq_qOrder);

            final int sq_qTextComment = Integer.parseInt(attributes.getValue("question_text_comment"));
            survQ.setQuestionTextComment(sq_qTextComment);

            final int sq_qType = Integer.parseInt(attributes.getValue("question_type"));
            survQ.setQuestionType(sq_qType);
        }


        /**
         * Fills surv from a survey row. survey_id is a required long; data_od and data_do are
         * required ints.
         */
        private void readAttributesFromSurvey(Attributes attributes) {
            final long s_id = Long.parseLong(attributes.getValue("survey_id"));
            surv.setSurveyId(s_id);

            final String s_tytul = attributes.getValue("tytul");
            surv.setTytul(s_tytul);

            final int s_dataOd = Integer.parseInt(attributes.getValue("data_od"));
            surv.setDataOd(s_dataOd);

            final int s_dataDo = Integer.parseInt(attributes.getValue("data_do"));
            surv.setDataDo(s_dataDo);
        }

        /**
         * Fills ko from a kliento row. id, id_mio, id_kli, baza_d4g, neg_cmi, neg_mn and cdpmp are
         * required numbers. The address fields and the k_-prefixed text fields are stored as
         * given.
         */
        private void readAttributesFromKliento(Attributes attributes) {
            final long co_id = Long.parseLong(attributes.getValue("id"));
            ko.setId(co_id);

            final long co_idmio = Long.parseLong(attributes.getValue("id_mio"));
            ko.setIdMio(co_idmio);

            final long co_idkli = Long.parseLong(attributes.getValue("id_kli"));
            ko.setIdKli(co_idkli);

            final String co_nazwisko = attributes.getValue("nazwisko");
            ko.setNazwisko(co_nazwisko);

            final String co_ulica = attributes.getValue("ulica");
            ko.setUlica(co_ulica);

            final String co_pna = attributes.getValue("pna");
            ko.setPna(co_pna);

            final String co_miasto = attributes.getValue("miasto");
            ko.setMiasto(co_miasto);

            final String co_telefon = attributes.getValue("k_telefon");
            ko.setTelefon(co_telefon);

            final double co_bazad4g = Double.parseDouble(attributes.getValue("baza_d4g"));
            ko.setBazaD4G(co_bazad4g);

            final String co_lokalizacja = attributes.getValue("lokalizacja");
            ko.setLokalizacja(co_lokalizacja);

            final double co_negcmi = Double.parseDouble(attributes.getValue("neg_cmi"));
            ko.setNegCmi(co_negcmi);

            final double co_negmn = Double.parseDouble(attributes.getValue("neg_mn"));
            ko.setNegMn(co_negmn);

            final String co_negnowy = attributes.getValue("neg_nowy");
            ko.setNegNowy(co_negnowy);

            final String co_siec = attributes.getValue("k_siec");
            ko.setSiec(co_siec);

            final String co_kolor = attributes.getValue("k_kolor");
            ko.setKolor(co_kolor);

            final long co_cdpmp = Long.parseLong(attributes.getValue("cdpmp"));
            ko.setCdPmp(co_cdpmp);

            // getValue returns null for an absent attribute rather than throwing, so a missing
            // k_fid reaches setFid as null; the catch only covers what setFid itself might throw.
            try {
                final String co_k_fid = attributes.getValue("k_fid");
                ko.setFid(co_k_fid);
            } catch (Exception e) {

            }

            // An absent k_idsap becomes a single space, as in readAttributesFromKlient.
            final String co_k_idSap = nullTo(attributes.getValue("k_idsap"), " ");
            ko.setKodSap(co_k_idSap);

        }

        /**
         * Fills h from a harm row. id and id_mio are required longs, data_od and data_do are
         * required ints, and magazyn and dni are text.
         */
        private void readAttributesFromHarm(Attributes attributes) {
            final long hid = Long.parseLong(attributes.getValue("id"));
            h.setId(hid);

            final long hidmio = Long.parseLong(attributes.getValue("id_mio"));
            h.setIdMio(hidmio);

            final String hmag = attributes.getValue("magazyn");
            h.setMagazyn(hmag);

            final String hdni = attributes.getValue("dni");
            h.setDni(hdni);

            final int hdataod = Integer.parseInt(attributes.getValue("data_od"));
            h.setDataOd(hdataod);

            final int hdatado = Integer.parseInt(attributes.getValue("data_do"));
            h.setDataDo(hdatado);

        }


        /**
         * Fills mckk from an mck_konkurenci row: a required id with symbol and opis text.
         */
        private void readAttributesFromMckKonkurenci(Attributes attributes) {
            final long mck1Id = Long.parseLong(attributes.getValue("id"));
            mckk.setId(mck1Id);

            final String mck1Symbol = attributes.getValue("symbol");
            mckk.setSymbol(mck1Symbol);

            final String mck1Opis = attributes.getValue("opis");
            mckk.setOpis(mck1Opis);
        }

        /**
         * Fills mckz from an mck_zrodlo row with the same three attributes as mck_konkurenci.
         */
        private void readAttributesFromMckZrodlo(Attributes attributes) {
            final long mck2Id = Long.parseLong(attributes.getValue("id"));
            mckz.setId(mck2Id);

            final String mck2Symbol = attributes.getValue("symbol");
            mckz.setSymbol(mck2Symbol);

            final String mck2Opis = attributes.getValue("opis");
            mckz.setOpis(mck2Opis);
        }

        /**
         * Fills mckC from an mck_cena row. konkurent_id, zrodlo_id, plik_id, prom_id, tow_id, czas
         * and cena are required; konkurent_text goes to setKonkrentText.
         */
        private void readAttributesFromMckCena(Attributes attributes) {
            final long mckcKonkurentId = Long.parseLong(attributes.getValue("konkurent_id"));
            mckC.setKonkurentId(mckcKonkurentId);

            final String mckcKonkurentText = attributes.getValue("konkurent_text");
            mckC.setKonkrentText(mckcKonkurentText);

            final long mckcZrodloId = Long.parseLong(attributes.getValue("zrodlo_id"));
            mckC.setZrodloId(mckcZrodloId);

            final long mckcPlikId = Long.parseLong(attributes.getValue("plik_id"));
            mckC.setPlikId(mckcPlikId);

            final long mckcPromId = Long.parseLong(attributes.getValue("prom_id"));
            mckC.setPromId(mckcPromId);

            final double mckcCena = Double.parseDouble(attributes.getValue("cena"));
            mckC.setCena(mckcCena);

            final long mckcTowId = Long.parseLong(attributes.getValue("tow_id"));
            mckC.setTowId(mckcTowId);

            final String mckcMagazyn = attributes.getValue("magazyn");
            mckC.setMagazyn(mckcMagazyn);

            final long mckcCzas= Long.parseLong(attributes.getValue("czas"));
            mckC.setCzas(mckcCzas);

            // An absent uwagi becomes a single space.
            final String mckcUwagi = nullTo(attributes.getValue("uwagi"), " ");
            mckC.setUwagi(mckcUwagi);

            final long mckcWyslano = 1; //Konst
            mckC.setWyslano(mckcWyslano);
        }
        /**
         * Fills kpb from a bloczki_kp row. id, nr_od and nr_do are required longs; nr_blok and akt
         * are text.
         */
        private void readAttributesFromBloczkiKp(Attributes attributes) {
           final long kpbid = Long.parseLong(attributes.getValue("id"));
           kpb.setId(kpbid);

           final String kpbNrBlok = attributes.getValue("nr_blok");
           kpb.setNrBlok(kpbNrBlok);

           final long kpbNrOd = Long.parseLong(attributes.getValue("nr_od"));
           kpb.setNrOd(kpbNrOd);

           final long kpbNrDo = Long.parseLong(attributes.getValue("nr_do"));
           kpb.setNrDo(kpbNrDo);

           final String kpbAkt = attributes.getValue("akt");
           kpb.setAkt(kpbAkt);
        }

        /**
         * Fills kpba from a bloczki_kp_anulowany row. blok_id and nr_anulowany are required longs,
         * and nr_blok and przyczyna are text.
         */
        private void readAttributesFromBloczkiKpAnulowany(Attributes attributes) {
            final long kpbaid = Long.parseLong(attributes.getValue("id"));
            kpba.setId(kpbaid);

            final String kpbaNrBlok = attributes.getValue("nr_blok");
            kpba.setNrBlok(kpbaNrBlok);

            final long bpbaBlokId = Long.parseLong(attributes.getValue("blok_id"));
            kpba.setBlokId(bpbaBlokId);

            final long kpbaNrAnulowany = Long.parseLong(attributes.getValue("nr_anulowany"));
            kpba.setNrAnulowany(kpbaNrAnulowany);

            final String kpbaPrzyczyna = attributes.getValue("przyczyna");
            kpba.setPrzyczyna(kpbaPrzyczyna);
        }


        /**
         * Fills tt from a towtab row. id_kli, id_tow, id and the double cenat are required; k_siec
         * is text.
         */
        private void readAttributesFromTowtab(Attributes attributes) {
            final long tt_idkli = Long.parseLong(attributes.getValue("id_kli"));
            tt.setIdKli(tt_idkli);

            final long tt_idtow = Long.parseLong(attributes.getValue("id_tow"));
            tt.setIdTow(tt_idtow);

            final long tt_id = Long.parseLong(attributes.getValue("id"));
            tt.setId(tt_id);

            final double tt_cenat = Double.parseDouble(attributes.getValue("cenat"));
            tt.setCenat(tt_cenat);

            final String tt_siec = attributes.getValue("k_siec");
            tt.setSiec(tt_siec);
        }

        /**
         * Fills kcm from a klient_cenamin row. to_cena_min goes to setCenamin, and k_siec is text.
         */
        private void readAttributesFromKlientCenaMin(Attributes attributes) {
            final long kcm_id_kli = Long.parseLong(attributes.getValue("id_kli"));
            kcm.setIdKli(kcm_id_kli);

            final long kcm_id_tow = Long.parseLong(attributes.getValue("id_tow"));
            kcm.setIdTow(kcm_id_tow);

            final long kcm_id = Long.parseLong(attributes.getValue("id"));
            kcm.setId(kcm_id);

            final double kcm_cenamin = Double.parseDouble(attributes.getValue("to_cena_min"));
            kcm.setCenamin(kcm_cenamin);

            final String kcm_siec = attributes.getValue("k_siec");
            kcm.setSiec(kcm_siec);
        }

        /**
         * Fills ta from a towar_akcja row. id, id_tow and akcja_id are required longs, data_od and
         * data_do required ints, and procent a required double.
         */
        private void readAttributesFromTowarAkcja(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            ta.setId(id);

            final long towId = Long.parseLong(attributes.getValue("id_tow"));
            ta.setIdTow(towId);

            final long akcjaId = Long.parseLong(attributes.getValue("akcja_id"));
            ta.setIdAkcja(akcjaId);

            final int ta_dataOd = Integer.parseInt(attributes.getValue("data_od"));
            ta.setDataOd(ta_dataOd);

            final int ta_dataDo = Integer.parseInt(attributes.getValue("data_do"));
            ta.setDataDo(ta_dataDo);

            final double procent = Double.parseDouble(attributes.getValue("procent"));
            ta.setProcent(procent);
        }

        /**
         * Fills td from a towar_dedyk row: its id with the id_tow and id_kli pair, all required.
         */
        private void readAttributesFromTowarDedyk(Attributes attributes) {
            final long tdId = Long.parseLong(attributes.getValue("id"));
            td.setId(tdId);

            final long tdIdTow = Long.parseLong(attributes.getValue("id_tow"));
            td.setIdTow(tdIdTow);

            final long tdIdKli = Long.parseLong(attributes.getValue("id_kli"));
            td.setIdKli(tdIdKli);
        }


        /**
         * Fills km from a klimag row. All numeric km_ attributes except km_upupapdo are required,
         * and the km_cena_ and km_akwi fields are text.
         */
        private void readAttributesFromKlimag(Attributes attributes) {
            final long km_id_kli = Long.parseLong(attributes.getValue("id_kli"));
            km.setIdKli(km_id_kli);

            final String km_magazyn = attributes.getValue("magazyn");
            km.setMagazyn(km_magazyn);

            final long km_gr_rab = Long.parseLong(attributes.getValue("km_gr_rab"));
            km.setGrRab(km_gr_rab);

            final String km_cena_p = attributes.getValue("km_cena_p");
            km.setCena_p(km_cena_p);

            final double km_upu_p = Double.parseDouble(attributes.getValue("km_upu_p"));
            km.setUpu_p(km_upu_p);

            final String km_cena_g = attributes.getValue("km_cena_g");
            km.setCena_g(km_cena_g);

            final double km_upu_g = Double.parseDouble(attributes.getValue("km_upu_g"));
            km.setUpu_g(km_upu_g);

            final String km_cena_t = attributes.getValue("km_cena_t");
            km.setCena_t(km_cena_t);

            final double km_upu_t0 = Double.parseDouble(attributes.getValue("km_upu_t0"));
            km.setUpu_t0(km_upu_t0);

            final double km_upu_t1 = Double.parseDouble(attributes.getValue("km_upu_t1"));
            km.setUpu_t1(km_upu_t1);

            final double km_upu_t2 = Double.parseDouble(attributes.getValue("km_upu_t2"));
            km.setUpu_t2(km_upu_t2);

            final double km_upu_t3 = Double.parseDouble(attributes.getValue("km_upu_t3"));
            km.setUpu_t3(km_upu_t3);

            final int km_ter_t1 = Integer.parseInt(attributes.getValue("km_ter_t1"));
            km.setTer_t1(km_ter_t1);

            final int km_ter_t2 = Integer.parseInt(attributes.getValue("km_ter_t2"));
            km.setTer_t2(km_ter_t2);

            final int km_ter_t3 = Integer.parseInt(attributes.getValue("km_ter_t3"));
            km.setTer_t3(km_ter_t3);

            final String km_cena_f = attributes.getValue("km_cena_f");
            km.setCena_f(km_cena_f);

            final String km_akwi1 = attributes.getValue("km_akwi1");
            km.setAkwi1(km_akwi1);

            final String km_akwi2 = attributes.getValue("km_akwi2");
            km.setAkwi2(km_akwi2);

            // An absent km_kolor becomes a single space and an absent km_upupapdo becomes 0; the
            // rest of the method has no defaults.
            final String km_kolor = nullTo(attributes.getValue("km_kolor"), " ");
            km.setKolor(km_kolor);

            final double km_upuPapDo = Double.parseDouble(nullTo(attributes.getValue("km_upupapdo"), "0"));
            km.setUpupapdo(km_upuPapDo);
        }

        /**
         * Fills stan from a stan row. The first eleven attributes are required. The stc_,
         * rl_status and to_ attributes that follow are optional with defaults.
         */
        private void readAttributesFromStan(Attributes attributes) {
            stan.setIdTow(Long.parseLong(attributes.getValue("id_tow")));
            stan.setMagazyn(attributes.getValue("magazyn"));
            stan.setStanMag(Double.parseDouble(attributes.getValue("stan_mag")));
            stan.setStCenaMin(Double.parseDouble(attributes.getValue("st_cenamin")));
            stan.setZamow(Double.parseDouble(attributes.getValue("zamow")));
            stan.setRezerw(Double.parseDouble(attributes.getValue("rezerw")));
            stan.setCenaProm(Double.parseDouble(attributes.getValue("cena_prom")));
            stan.setPromOd(Integer.parseInt(attributes.getValue("dataod")));
            stan.setPromDo(Integer.parseInt(attributes.getValue("datado")));
            stan.setLupupro(attributes.getValue("lupupro"));
            stan.setPromKey(Integer.parseInt(attributes.getValue("prom_key")));

            // An absent rl_status defaults to 1, not 0. stc_next_deliv stays a string with "0" as
            // its default.
            stan.setRlStatus(Integer.parseInt(nullTo(attributes.getValue("rl_status"), "1")));
            stan.setStcTreshold(Double.parseDouble(nullTo(attributes.getValue("stc_treshold"), "0")));
            stan.setStcOnWay(Double.parseDouble(nullTo(attributes.getValue("stc_on_way"), "0")));
            stan.setStcNextDeliv(nullTo(attributes.getValue("stc_next_deliv"), "0"));
            stan.setStcStatusEs(nullTo(attributes.getValue("stc_status_es"), " "));

            stan.setToCenaMin(Double.parseDouble(nullTo(attributes.getValue("to_cenamin"), "0")));
            stan.setToCeZakWr(Double.parseDouble(nullTo(attributes.getValue("to_cezakwr"), "0")));

            // In a van role, with send false and an incremental sync, the local correction for
            // this magazyn and id_tow is subtracted. For example, stan_mag 10 with a correction of
            // 3 is stored as 7. Both insert and update rows pass through here, so the correction
            // applies to both.
            if (van && !send && !full) {
                double ilosc = db.getKorektaIlosci(stan.getMagazyn(), stan.getIdTow());
                stan.setStanMag(stan.getStanMag() - ilosc);
            }
        }

        /**
         * Fills fn from a fakturan row. id, id_kli, id_mio, data, termin, kasa and wart_zl are
         * required. typ and splitpay become a single space when absent.
         */
        private void readAttributesFromFakturan(Attributes attributes) {
            final long fn_id = Long.parseLong(attributes.getValue("id"));
            fn.setId(fn_id);

            final long fn_id_kli = Long.parseLong(attributes.getValue("id_kli"));
            fn.setIdKli(fn_id_kli);

            final long fn_id_mio = Long.parseLong(attributes.getValue("id_mio"));
            fn.setIdMio(fn_id_mio);

            final int fn_data = Integer.parseInt(attributes.getValue("data"));
            fn.setData(fn_data);

            final int fn_termin = Integer.parseInt(attributes.getValue("termin"));
            fn.setTermin(fn_termin);

            final double fn_kasa = Double.parseDouble(attributes.getValue("kasa"));
            fn.setKasa(fn_kasa);

            final double fn_wartZl = Double.parseDouble(attributes.getValue("wart_zl"));
            fn.setWartZl(fn_wartZl);

            final String fn_nrDok = attributes.getValue("nr_dok");
            fn.setNrDok(fn_nrDok);

            final String fn_magazyn = attributes.getValue("magazyn");
            fn.setMagazyn(fn_magazyn);

            final String fn_magazynRozl = attributes.getValue("magazyn_rozl");
            fn.setMagazynRozl(fn_magazynRozl);

            final String fn_typ = nullTo(attributes.getValue("typ"), " ");
            fn.setTyp(fn_typ);

            final String fn_splitpay = nullTo(attributes.getValue("splitpay"), " ");
            fn.setSplitpay(fn_splitpay);
        }

        /**
         * Fills c from a cennik row. Every attribute is required, with no defaults. The c01 to
         * c24, o01 to o06, f01 to f06, po01 to po06 and pf01 to pf06 values each go to the setter
         * with the same name. Any missing one aborts the sync.
         */
        private void readAttributesFromCennik(Attributes attributes) {
            final long c_id = Long.parseLong(attributes.getValue("id"));
            c.setId(c_id);

            final long c_idtow = Long.parseLong(attributes.getValue("id_tow"));
            c.setIdTow(c_idtow);

            final String c_dlakogo = attributes.getValue("c_dlakogo");
            c.setC_dlakogo(c_dlakogo);

            final String c_cmingl = attributes.getValue("c_cmingl");
            c.setC_cmingl(c_cmingl);

            // cena_podst, cena_min and c_proc_min go to setCena_podst, setCena_min and
            // setC_proc_min; c_dlakogo and c_cmingl above stay text.
            final double c_ceny_Cena_Podst = Double.parseDouble(attributes.getValue("cena_podst"));
            c.setCena_podst(c_ceny_Cena_Podst);

            final double c_ceny_Min_Podst = Double.parseDouble(attributes.getValue("cena_min"));
            c.setCena_min(c_ceny_Min_Podst);

            final double c_Cmin = Double.parseDouble(attributes.getValue("c_proc_min"));
            c.setC_proc_min(c_Cmin);

            final double col01 = Double.parseDouble(attributes.getValue("c01"));
            c.setC01(col01);

            final double col02 = Double.parseDouble(attributes.getValue("c02"));
            c.setC02(col02);

            final double col03 = Double.parseDouble(attributes.getValue("c03"));
            c.setC03(col03);

            final double col04 = Double.parseDouble(attributes.getValue("c04"));
            c.setC04(col04);

            final double col05 = Double.parseDouble(attributes.getValue("c05"));
            c.setC05(col05);

            final double col06 = Double.parseDouble(attributes.getValue("c06"));
            c.setC06(col06);

            final double col07 = Double.parseDouble(attributes.getValue("c07"));
            c.setC07(col07);

            final double col08 = Double.parseDouble(attributes.getValue("c08"));
            c.setC08(col08);

            final double col09 = Double.parseDouble(attributes.getValue("c09"));
            c.setC09(col09);

            final double col10 = Double.parseDouble(attributes.getValue("c10"));
            c.setC10(col10);

            final double col11 = Double.parseDouble(attributes.getValue("c11"));
            c.setC11(col11);

            final double col12 = Double.parseDouble(attributes.getValue("c12"));
            c.setC12(col12);

            final double col13 = Double.parseDouble(attributes.getValue("c13"));
            c.setC13(col13);

            final double col14 = Double.parseDouble(attributes.getValue("c14"));
            c.setC14(col14);

            final double col15 = Double.parseDouble(attributes.getValue("c15"));
            c.setC15(col15);

            final double col16 = Double.parseDouble(attributes.getValue("c16"));
            c.setC16(col16);

            final double col17 = Double.parseDouble(attributes.getValue("c17"));
            c.setC17(col17);

            final double col18 = Double.parseDouble(attributes.getValue("c18"));
            c.setC18(col18);

            final double col19 = Double.parseDouble(attributes.getValue("c19"));
            c.setC19(col19);

            final double col20 = Double.parseDouble(attributes.getValue("c20"));
            c.setC20(col20);

            final double col21 = Double.parseDouble(attributes.getValue("c21"));
            c.setC21(col21);

            final double col22 = Double.parseDouble(attributes.getValue("c22"));
            c.setC22(col22);

            final double col23 = Double.parseDouble(attributes.getValue("c23"));
            c.setC23(col23);

            final double col24 = Double.parseDouble(attributes.getValue("c24"));
            c.setC24(col24);

            final double o01 = Double.parseDouble(attributes.getValue("o01"));
            c.setO01(o01);

            final double o02 = Double.parseDouble(attributes.getValue("o02"));
            c.setO02(o02);

            final double o03 = Double.parseDouble(attributes.getValue("o03"));
            c.setO03(o03);

            final double o04 = Double.parseDouble(attributes.getValue("o04"));
            c.setO04(o04);

            final double o05 = Double.parseDouble(attributes.getValue("o05"));
            c.setO05(o05);

            final double o06 = Double.parseDouble(attributes.getValue("o06"));
            c.setO06(o06);

            final double f01 = Double.parseDouble(attributes.getValue("f01"));
            c.setF01(f01);

            final double f02 = Double.parseDouble(attributes.getValue("f02"));
            c.setF02(f02);

            final double f03 = Double.parseDouble(attributes.getValue("f03"));
            c.setF03(f03);

            final double f04 = Double.parseDouble(attributes.getValue("f04"));
            c.setF04(f04);

            final double f05 = Double.parseDouble(attributes.getValue("f05"));
            c.setF05(f05);

            final double f06 = Double.parseDouble(attributes.getValue("f06"));
            c.setF06(f06);


            final double po01 = Double.parseDouble(attributes.getValue("po01"));
            c.setPo01(po01);

            final double po02 = Double.parseDouble(attributes.getValue("po02"));
            c.setPo02(po02);

            final double po03 = Double.parseDouble(attributes.getValue("po03"));
            c.setPo03(po03);

            final double po04 = Double.parseDouble(attributes.getValue("po04"));
            c.setPo04(po04);

            final double po05 = Double.parseDouble(attributes.getValue("po05"));
            c.setPo05(po05);

            final double po06 = Double.parseDouble(attributes.getValue("po06"));
            c.setPo06(po06);

            final double pf01 = Double.parseDouble(attributes.getValue("pf01"));
            c.setPf01(pf01);

            final double pf02 = Double.parseDouble(attributes.getValue("pf02"));
            c.setPf02(pf02);

            final double pf03 = Double.parseDouble(attributes.getValue("pf03"));
            c.setPf03(pf03);

            final double pf04 = Double.parseDouble(attributes.getValue("pf04"));
            c.setPf04(pf04);

            final double pf05 = Double.parseDouble(attributes.getValue("pf05"));
            c.setPf05(pf05);

            final double pf06 = Double.parseDouble(attributes.getValue("pf06"));
            c.setPf06(pf06);
        }

        /**
         * Fills t from a towar row. The attributes from id_tow through cenglob are required.
         */
        private void readAttributesFromTowar(Attributes attributes) {
            final long towId = Long.parseLong(attributes.getValue("id_tow"));
            t.setIdTow(towId);

            final String towar = attributes.getValue("towar");
            t.setTowar(towar);

            final String jm = attributes.getValue("jm");
            t.setJm(jm);

            final String kod = attributes.getValue("kod");
            t.setKod(kod);

            final String kod2 = attributes.getValue("kod_2");
            t.setKod2(kod2);

            final String kod3 = attributes.getValue("kod_3");
            t.setKod3(kod3);

            final String grupa = attributes.getValue("grupa");
            t.setGrupa(grupa);

            final double vat = Double.parseDouble(attributes.getValue("vat"));
            t.setVat(vat);

            final String toProduc = attributes.getValue("to_produc");
            t.setToProduc(toProduc);

            final double cena_centr1 = Double.parseDouble(attributes.getValue("cena_centr1"));
            t.setCenaCentr1(cena_centr1);

            final double cena_centr2 = Double.parseDouble(attributes.getValue("cena_centr2"));
            t.setCenaCentr2(cena_centr2);

            final double cena_prom = Double.parseDouble(attributes.getValue("cena_prom"));
            t.setCenaProm(cena_prom);

            final int promOd = Integer.parseInt(attributes.getValue("prom_od"));
            t.setPromOd(promOd);

            final int promDo = Integer.parseInt(attributes.getValue("prom_do"));
            t.setPromDo(promDo);

            final String toStatus = attributes.getValue("to_status");
            t.setToStatus(toStatus);

            final String tpPkwiu = attributes.getValue("pkwiu");
            t.setPkwiu(tpPkwiu);

            final double tpMaxCena = Double.parseDouble(attributes.getValue("to_cemax"));
            t.setToCeMax(tpMaxCena);

            final double tpCeMinc = Double.parseDouble(attributes.getValue("to_ceminc"));
            t.setToCeMinc(tpCeMinc);

            final double tpPapMax = Double.parseDouble(attributes.getValue("to_papmax"));
            t.setToPapmax(tpPapMax);

            final String lupupro = attributes.getValue("lupupro");
            t.setLupupro(lupupro);

            final int promKey = Integer.parseInt(attributes.getValue("prom_key"));
            t.setPromKey(promKey);

            final String kolor = attributes.getValue("to_kolor");
            t.setKolor(kolor);

            final String alkKon = attributes.getValue("alk_kon");
            t.setAlkKon(alkKon);

            final double cezakwr = Double.parseDouble(attributes.getValue("cezakwr"));
            t.setCezakwr(cezakwr);

            final double towCenglob = Double.parseDouble(attributes.getValue("cenglob"));
            t.setCenglob(towCenglob);

            // From here on every attribute is optional. Flag-like ones default to "N", numbers to
            // "0" and text to a single space; for example, a row without to_kg gets weight 0.0.
            final String towDedyk = nullTo(attributes.getValue("to_dedyk"), "N");
            t.setDedyk(towDedyk);

            final String towKontrCe = nullTo(attributes.getValue("to_kontrce"), "N");
            t.setKontrce(towKontrCe);

            final double towKg = Double.parseDouble(nullTo(attributes.getValue("to_kg"), "0"));
            t.setKg(towKg);

            final double towL = Double.parseDouble(nullTo(attributes.getValue("to_l"), "0"));
            t.setLitry(towL);

            final double cenewid = Double.parseDouble(nullTo(attributes.getValue("to_cenewid"), "0"));
            t.setCenewid(cenewid);

            final double cenaStala = Double.parseDouble(nullTo(attributes.getValue("cena_stala"), "0"));
            t.setCenaStala(cenaStala);

            final String towKod4 = nullTo(attributes.getValue("kod_4"), " ");
            t.setKod4(towKod4);

            final String towJmNm = nullTo(attributes.getValue("jm_nm"), " ");
            t.setJmNm(towJmNm);

            final String towNotAndT = nullTo(attributes.getValue("to_notandt"), " ");
            t.setNoTandt(towNotAndT);

            final String towNoUidz = nullTo(attributes.getValue("to_nouidz"), "N");
            t.setNoUidz(towNoUidz);

            final String towSplitpay = nullTo(attributes.getValue("splitpay"), "N");
            t.setSplitpay(towSplitpay);

            final String towEurokod = nullTo(attributes.getValue("to_eurokod"), " ");
            t.setToEurokod(towEurokod);

            final String towGrupaAd = nullTo(attributes.getValue("grupa_ad"), " ");
            t.setGrupaAd(towGrupaAd);

            final String towLink = nullTo(attributes.getValue("link"), " ");
            t.setLink(towLink);

            final String towEwidSn = nullTo(attributes.getValue("to_ewid_sn"), "N");
            t.setToEwidSn(towEwidSn);

            final double towKaucja = Double.parseDouble(nullTo(attributes.getValue("w_kaucja"), "0"));
            t.setWKaucja(towKaucja);
        }


        /**
         * Fills tj from a towar_jm row. opa is a required double, sort_order a required long, and
         * jm and kk are text.
         */
        private void readAttributesFromTowarJm(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            tj.setId(id);

            final long idtow = Long.parseLong(attributes.getValue("id_tow"));
            tj.setIdTow(idtow);

            final String jm = attributes.getValue("jm");
            tj.setJm(jm);

            final double opa = Double.parseDouble(attributes.getValue("opa"));
            tj.setOpa(opa);

            final String kk = attributes.getValue("kk");
            tj.setKk(kk);

            final long sort_order = Long.parseLong(attributes.getValue("sort_order"));
            tj.setSortOrder(sort_order);
        }

        /**
         * Fills te from a towar_ewid row. id, id_tow and ilosc are required. magazyn, e1 to e3, c1
         * to c3 and kolor are text.
         */
        private void readAttributesFromTowarEwid(Attributes attributes) {
            final long id = Long.parseLong(attributes.getValue("id"));
            te.setId(id);

            final long idtow = Long.parseLong(attributes.getValue("id_tow"));
            te.setIdTow(idtow);

            final String mag = attributes.getValue("magazyn");
            te.setMagazyn(mag);

            final String e1 = attributes.getValue("e1");
            te.setE1(e1);

            final String e2 = attributes.getValue("e2");
            te.setE2(e2);

            final String e3 = attributes.getValue("e3");
            te.setE3(e3);

            final String c1 = attributes.getValue("c1");
            te.setC1(c1);

            final String c2 = attributes.getValue("c2");
            te.setC2(c2);

            final String c3 = attributes.getValue("c3");
            te.setC3(c3);

            final String kolor = attributes.getValue("kolor");
            te.setKolor(kolor);

            final double ilosc = Double.parseDouble(attributes.getValue("ilosc"));
            te.setIlosc(ilosc);

            // The three ktw_ values default to 0 when absent.
            final double ktwCebaz = Double.parseDouble(nullTo(attributes.getValue("ktw_cebaz"), "0"));
            te.setKtwCebaz(ktwCebaz);

            final double ktwWyprz = Double.parseDouble(nullTo(attributes.getValue("ktw_wyprz"), "0"));
            te.setKtwWyprz(ktwWyprz);

            final double ktwMin = Double.parseDouble(nullTo(attributes.getValue("ktw_min"), "0"));
            te.setKtwMin(ktwMin);
        }

        /**
         * Fills u from an upust row. id, id_kli, cena, upust, upust_c, data_pocz and data_konc are
         * required numbers; the names and flags are text.
         */
        private void readAttributesFromUpust(Attributes attributes) {
            final long co_id = Long.parseLong(attributes.getValue("id"));
            u.setId(co_id);

            final long co_id_kli = Long.parseLong(attributes.getValue("id_kli"));
            u.setIdKli(co_id_kli);

            final String co_nazwa_naz_ngk = attributes.getValue("naz_ngk");
            u.setNazNgk(co_nazwa_naz_ngk);

            final String co_nazwa_ngk = attributes.getValue("ngk");
            u.setNgk(co_nazwa_ngk);

            final String co_nazwa_naz_szabl = attributes.getValue("naz_szabl");
            u.setNazSzabl(co_nazwa_naz_szabl);

            final String co_nazwa = attributes.getValue("nazwa");
            u.setNazwa(co_nazwa);

            final double co_cena = Double.parseDouble(attributes.getValue("cena"));
            u.setCena(co_cena);

            final double co_upust = Double.parseDouble(attributes.getValue("upust"));
            u.setUpust(co_upust);

            final String co_BezOpu = attributes.getValue("bezopu");
            u.setBezopu(co_BezOpu);

            final String co_rodzajU = attributes.getValue("rodzaj_upu");
            u.setRodzajUpu(co_rodzajU);

            final double co_upustc = Double.parseDouble(attributes.getValue("upust_c"));
            u.setUpustC(co_upustc);

            final int co_datapocz = Integer.parseInt(attributes.getValue("data_pocz"));
            u.setDataPocz(co_datapocz);

            final int co_datakonc = Integer.parseInt(attributes.getValue("data_konc"));
            u.setDataKonc(co_datakonc);
        }

        /**
         * Fills m from a magaz row. id, nrmag, mag_typkat, mag_proc_upu, van and mag_ukryty are
         * required numbers. mag_towded, mag_upu_do, mag_minlog, sort and mag_idcen have defaults.
         */
        private void readAttributesFromMagaz(Attributes attributes) {
            final long m_id = Long.parseLong(attributes.getValue("id"));
            m.setId(m_id);

            final String co_nazwa = attributes.getValue("magazyn");
            m.setMagazyn(co_nazwa);

            final String m_nazMag = attributes.getValue("nazmag");
            m.setNazmag(m_nazMag);

            final String m_doOdrazem = attributes.getValue("doodrazem");
            m.setDoodrazem(m_doOdrazem);

            final String m_MagUpuC = attributes.getValue("mag_upu_c");
            m.setMagUpuC(m_MagUpuC);

            final String m_MagUpuO = attributes.getValue("mag_upu_o");
            m.setMagUpuO(m_MagUpuO);

            final String m_MagUpuF = attributes.getValue("mag_upu_f");
            m.setMagUpuF(m_MagUpuF);

            final String m_MagLFarm = attributes.getValue("mag_lfarm");
            m.setMagLFarm(m_MagLFarm);

            final String m_MagLUsl = attributes.getValue("mag_lusl");
            m.setMagLUsl(m_MagLUsl);

            final String m_MagCenF = attributes.getValue("mag_cen_f");
            m.setMagCenF(m_MagCenF);

            final String m_MagRodzaj = attributes.getValue("mag_rodzaj");
            m.setMagRodzaj(m_MagRodzaj);

            final String m_MagMpk = attributes.getValue("mag_mpk");
            m.setMagMpk(m_MagMpk);

            final String m_MagDg = attributes.getValue("mag_dg");
            m.setMagDg(m_MagDg);

            final int m_nrMag = Integer.parseInt(attributes.getValue("nrmag"));
            m.setNrmag(m_nrMag);

            final int m_MagTypKat = Integer.parseInt(attributes.getValue("mag_typkat"));
            m.setMagTypkat(m_MagTypKat);

            final double m_MagProc = Double.parseDouble(attributes.getValue("mag_proc_upu"));
            m.setMagProcUpu(m_MagProc);

            final int mt = Integer.parseInt(nullTo(attributes.getValue("mag_towded"), "0"));
            m.setTowded(mt);

            // This local u hides the handler's Upust field u only inside this method; that field
            // is not touched.
            final String u = nullTo(attributes.getValue("mag_upu_do"), "N");
            m.setUpudo(u);

            final double minlog = Double.parseDouble(nullTo(attributes.getValue("mag_minlog"), "0"));
            m.setMinlog(minlog);

            final int sort = Integer.parseInt(nullTo(attributes.getValue("sort"), "0"));
            m.setSort(sort);

            final int mag_idcen = Integer.parseInt(nullTo(attributes.getValue("mag_idcen"), "0"));
            m.setMagIdCen(mag_idcen);

            // This local van hides the outer Sync.van flag only inside this method; the value is
            // stored on m, and the flag that drives the stan correction is not changed.
            final int van = Integer.parseInt(attributes.getValue("van"));
            m.setVan(van);

            final String a1 = attributes.getValue("a1");
            m.setA1(a1);

            final String a2 = attributes.getValue("a2");
            m.setA2(a2);

            final String a3 = attributes.getValue("a3");
            m.setA3(a3);

            final String b0 = attributes.getValue("b0");
            m.setB0(b0);

            final String c1 = attributes.getValue("c1");
            m.setC1(c1);

            final String c2 = attributes.getValue("c2");
            m.setC2(c2);

            final String c3 = attributes.getValue("c3");
            m.setC3(c3);

            final String d1 = attributes.getValue("d1");
            m.setD1(d1);

            final String d2 = attributes.getValue("d2");
            m.setD2(d2);

            final String d3 = attributes.getValue("d3");
            m.setD3(d3);

            // miejsce is stored through setM.
            final String miejsce = attributes.getValue("miejsce");
            m.setM(miejsce);

            final String klimag = attributes.getValue("mag_klimag");
            m.setMagKlimag(klimag);

            final int ukryty = Integer.parseInt(attributes.getValue("mag_ukryty"));
            m.setUkryty(ukryty);
        }

        /**
         * Fills slownik from a slownik row. The slownik, kod and opis attributes are text; lp is a
         * required int.
         */
        private void readAttributesFromSlownik(Attributes attributes) {
            final String slownikText = attributes.getValue("slownik");
            slownik.setSlownik(slownikText);

            final String kod = attributes.getValue("kod");
            slownik.setKod(kod);

            final String opis = attributes.getValue("opis");
            slownik.setOpis(opis);

            final int lp = Integer.parseInt(attributes.getValue("lp"));
            slownik.setLp(lp);
        }

        /**
         * Fills umu from an upust_mu row. typ is a required int and proc a required double; regula
         * and wzorzec are text.
         */
        private void readAttributesFromUpustMu(Attributes attributes) {
            final long u_id = Long.parseLong(attributes.getValue("id"));
            umu.setId(u_id);

            final String u_regula = attributes.getValue("regula");
            umu.setRegula(u_regula);

            final String u_wzorzec = attributes.getValue("wzorzec");
            umu.setWzorzec(u_wzorzec);

            final int u_typ = Integer.parseInt(attributes.getValue("typ"));
            umu.setTyp(u_typ);

            final double u_proc = Double.parseDouble(attributes.getValue("proc"));
            umu.setProc(u_proc);
        }

        /**
         * Fills k from a klient row. Everything up to k_cenglob is required, apart from the fixed
         * newMsg. Most later attributes are optional with defaults.
         */
        private void readAttributesFromKlient(Attributes attributes) {
            final long co_id = Long.parseLong(attributes.getValue("id_kli"));
            k.setIdKli(co_id);

            final String co_nazwisko = attributes.getValue("nazwisko");
            k.setNazwisko(co_nazwisko);

            // pelna_nazwa goes to setPelnaNazwa, while pna is read separately below for setPna.
            final String co_pna = attributes.getValue("pelna_nazwa");
            k.setPelnaNazwa(co_pna);

            final String co_ulica = attributes.getValue("ulica");
            k.setUlica(co_ulica);

            final String co_pna2 = attributes.getValue("pna");
            k.setPna(co_pna2);

            final String co_miasto = attributes.getValue("miasto");
            k.setMiasto(co_miasto);

            final String co_nip = attributes.getValue("nip");
            k.setNip(co_nip);

            final long co_gr_rab = Long.parseLong(attributes.getValue("gr_rab"));
            k.setGrRab(co_gr_rab);

            final String co_telefon = attributes.getValue("telefon");
            k.setTelefon(co_telefon);

            final String co_symbol_o = attributes.getValue("symbol_o");
            k.setSymbol_o(co_symbol_o);

            final String co_wz = attributes.getValue("wz");
            k.setWz(co_wz);

            final String co_spos_zap = attributes.getValue("spos_zap");
            k.setSpos_zap(co_spos_zap);

            final int co_termin = Integer.parseInt(attributes.getValue("termin"));
            k.setTermin(co_termin);

            final double co_saldo_od = Double.parseDouble(attributes.getValue("saldo_od"));
            k.setSaldo_od(co_saldo_od);

            final String co_cena_p = attributes.getValue("cena_p");
            k.setCena_p(co_cena_p);

            final double co_upu_p = Double.parseDouble(attributes.getValue("upu_p"));
            k.setUpu_p(co_upu_p);

            final String co_cena_g = attributes.getValue("cena_g");
            k.setCena_g(co_cena_g);

            final double co_upu_g = Double.parseDouble(attributes.getValue("upu_g"));
            k.setUpu_g(co_upu_g);

            final String co_cena_t = attributes.getValue("cena_t");
            k.setCena_t(co_cena_t);

            final double co_upu_t0 = Double.parseDouble(attributes.getValue("upu_t0"));
            k.setUpu_t0(co_upu_t0);

            final double co_upu_t1 = Double.parseDouble(attributes.getValue("upu_t1"));
            k.setUpu_t1(co_upu_t1);

            final double co_upu_t2 = Double.parseDouble(attributes.getValue("upu_t2"));
            k.setUpu_t2(co_upu_t2);

            final double co_upu_t3 = Double.parseDouble(attributes.getValue("upu_t3"));
            k.setUpu_t3(co_upu_t3);

            final int co_ter_t1 = Integer.parseInt(attributes.getValue("ter_t1"));
            k.setTer_t1(co_ter_t1);

            final int co_ter_t2 = Integer.parseInt(attributes.getValue("ter_t2"));
            k.setTer_t2(co_ter_t2);

            final int co_ter_t3 = Integer.parseInt(attributes.getValue("ter_t3"));
            k.setTer_t3(co_ter_t3);

            final String co_blokada = attributes.getValue("blokada");
            k.setBlokada(co_blokada);

            final String co_blokadat = attributes.getValue("blokadat");
            k.setBlokadat(co_blokadat);

            final String co_blokadad = attributes.getValue("blokadad");
            k.setBlokadad(co_blokadad);

            final String co_cena_f = attributes.getValue("cena_f");
            k.setCena_f(co_cena_f);

            final String co_towtab = attributes.getValue("towtab");
            k.setTowtab(co_towtab);

            final String co_centab = attributes.getValue("centab");
            k.setCentab(co_centab);

            final String co_bezprom = attributes.getValue("bezprom");
            k.setBezprom(co_bezprom);

            final String co_cena_spec_2 = attributes.getValue("cena_spec_2");
            k.setCena_spec_2(co_cena_spec_2);

            final String co_cena_spec_3 = attributes.getValue("cena_spec_3");
            k.setCena_spec_3(co_cena_spec_3);

            final String co_cena_spec_4 = attributes.getValue("cena_spec_4");
            k.setCena_spec_4(co_cena_spec_4);

            final String co_akcja_5 = attributes.getValue("akcja_5");
            k.setAkcja_5(co_akcja_5);

            final String co_bezspec = attributes.getValue("bezspec");
            k.setBezspec(co_bezspec);

            final double co_bazad4g = Double.parseDouble(attributes.getValue("baza_d4g"));
            k.setBazaD4G(co_bazad4g);

            final String co_odblomin = attributes.getValue("odblomin");
            k.setOdblomin(co_odblomin);

            final String co_lokalizacja = attributes.getValue("lokalizacja");
            k.setLokalizacja(co_lokalizacja);


            final String co_bankk = attributes.getValue("k_bank_k");
            k.setBankk(co_bankk);

            final double co_limit = Double.parseDouble(attributes.getValue("k_limit"));
            k.setLimit(co_limit);

            final double co_limitCh = Double.parseDouble(attributes.getValue("k_limit_ch"));
            k.setLimitCh(co_limitCh);

            final int co_limitDt = Integer.parseInt(attributes.getValue("k_limit_dt"));
            k.setLimitDt(co_limitDt);

            final double co_upuTopr = Double.parseDouble(attributes.getValue("k_upu_topr"));
            k.setUpuTopr(co_upuTopr);

            final int co_datTopr = Integer.parseInt(attributes.getValue("k_dat_topr"));
            k.setDatTopr(co_datTopr);

            // Every klient row from the stream starts with newMsg 0; no attribute feeds it.
            final long co_NewMsg = 0;//Konst
            k.setNewMsg(co_NewMsg);

            final double co_negcmi = Double.parseDouble(attributes.getValue("neg_cmi"));
            k.setNegCmi(co_negcmi);

            final double co_negmn = Double.parseDouble(attributes.getValue("neg_mn"));
            k.setNegMn(co_negmn);

            final String co_negnowy = attributes.getValue("neg_nowy");
            k.setNegNowy(co_negnowy);

            final String co_bproprod = attributes.getValue("k_bproprod");
            k.setbProProd(co_bproprod);

            final String co_bproprodw = attributes.getValue("k_bproprod_w");
            k.setbProProdW(co_bproprodw);

            final String co_knoweban = attributes.getValue("k_noweban");
            k.setkNoweBan(co_knoweban);

            final String co_mobbezfa = attributes.getValue("k_mobbezfa");
            k.setMobBezFa(co_mobbezfa);

            final String co_akcjaNa = attributes.getValue("k_akcja_na");
            k.setAkcjaNa(co_akcjaNa);

            final long co_akcjaNr = Long.parseLong(attributes.getValue("k_akcja_nr"));
            k.setAkcjaNr(co_akcjaNr);

            final String co_cenglob = attributes.getValue("k_cenglob");
            k.setCenGlob(co_cenglob);

            final String co_siec = attributes.getValue("k_siec");
            k.setSiec(co_siec);

            final String co_k_kolor = nullTo(attributes.getValue("k_kolor"), " ");
            k.setKolor(co_k_kolor);

            final String co_k_grupa3 = nullTo(attributes.getValue("k_grupa3"), " ");
            k.setGrupa3(co_k_grupa3);

            // cdpmp, k_bminlog and k_wartpote go through StringUtil.emptyOrNullTo instead of the
            // local nullTo.
            final long co_k_cdpmp = Long.parseLong(StringUtil.emptyOrNullTo(attributes.getValue("cdpmp"), "0"));
            k.setCdPmp(co_k_cdpmp);

            final String co_k_bminlog = StringUtil.emptyOrNullTo(attributes.getValue("k_bminlog"), "N");
            k.setBminlog(co_k_bminlog);

            final double co_kwartpote = Double.parseDouble(StringUtil.emptyOrNullTo(attributes.getValue("k_wartpote"), "0"));
            k.setWartpote(co_kwartpote);

            // cena_spec_6 and k_bez_cest have no default and are stored as null when absent.
            final String co_cena_spec_6 = attributes.getValue("cena_spec_6");
            k.setCena_spec_6(co_cena_spec_6);

            final String co_k_bez_cest = attributes.getValue("k_bez_cest");
            k.setkBezCest(co_k_bez_cest);

            final String co_k_u1 = nullTo(attributes.getValue("k_u1"), " ");
            k.setkU1(co_k_u1);

            final String co_k_u2 = nullTo(attributes.getValue("k_u2"), " ");
            k.setkU2(co_k_u2);

            final String co_k_u3 = nullTo(attributes.getValue("k_u3"), " ");
            k.setkU3(co_k_u3);

            final String co_k_u4 = nullTo(attributes.getValue("k_u4"), " ");
            k.setkU4(co_k_u4);

            final String co_k_u5 = nullTo(attributes.getValue("k_u5"), " ");
            k.setkU5(co_k_u5);

            final String co_k_bezterm = nullTo(attributes.getValue("k_bezterm"), "N");
            k.setkBezTerm(co_k_bezterm);

            final String co_k_noweopa = nullTo(attributes.getValue("k_noweopa"), "N");
            k.setkNoweOpa(co_k_noweopa);

            // k_lim_oddt and k_eoid share one try. When k_lim_oddt is absent or not an integer,
            // parseInt throws before k_eoid is read, so k keeps both values from the previous
            // klient row.
            try {
                final int co_k_lim_oddt = Integer.parseInt(attributes.getValue("k_lim_oddt"));
                k.setLimitOdDt(co_k_lim_oddt);

                final String co_k_eoid = nullTo(attributes.getValue("k_eoid"), " ");
                k.setEoid(co_k_eoid);
            } catch (Exception rex) {

            }

            // Optional flags default to "N" and optional text to a single space, so these fields
            // are never null.
            final String co_k_rodowydanie = nullTo(attributes.getValue("k_rodo_wyd"), "N");
            k.setkRodoWyd(co_k_rodowydanie);

            final String co_k_got2prz = nullTo(attributes.getValue("k_got2prz"), " ");
            k.setkGot2Prz(co_k_got2prz);

            final String co_k_aml = nullTo(attributes.getValue("k_aml"), "N");
            k.setkAml(co_k_aml);

            final String co_k_towmix = nullTo(attributes.getValue("k_towmix"), "N");
            k.setkTowmix(co_k_towmix);

            final String co_k_idsap = nullTo(attributes.getValue("k_idsap"), " ");
            k.setKodSap(co_k_idsap);

            final String co_k_blomingr = nullTo(attributes.getValue("k_blomingr"), " ");
            k.setBlomingr(co_k_blomingr);

            final String co_k_blominpr = nullTo(attributes.getValue("k_blominpr"), " ");
            k.setBlominpr(co_k_blominpr);

        }

        /**
         * Fills kpn from a klient_pn row. dataod and datado are required ints, and procent_splaty
         * a required double.
         */
        private void readAttributesFromKlientPn(Attributes attributes) {
            final long co_id = Long.parseLong(attributes.getValue("id_kli"));
            kpn.setIdKli(co_id);

            final int co_dataod = Integer.parseInt(attributes.getValue("dataod"));
            kpn.setDataod(co_dataod);

            final int co_datado = Integer.parseInt(attributes.getValue("datado"));
            kpn.setDatado(co_datado);

            final double co_procent = Double.parseDouble(attributes.getValue("procent_splaty"));
            kpn.setProcentSplaty(co_procent);
        }

        /**
         * Fills kmsg from a klient_msg row. ts_create goes to setCzas, and sender_user_id and
         * nadawca identify the sender.
         */
        private void readAttributesFromKlientMsg(Attributes attributes) {
            final long co_id = Long.parseLong(attributes.getValue("id"));
            kmsg.setId(co_id);

            final long co_idKli = Long.parseLong(attributes.getValue("id_kli"));
            kmsg.setIdKli(co_idKli);

            final long co_senderUserId = Long.parseLong(attributes.getValue("sender_user_id"));
            kmsg.setSenderUserId(co_senderUserId);

            final String co_nadawca = attributes.getValue("nadawca");
            kmsg.setNadawca(co_nadawca);

            final String co_tresc = attributes.getValue("tresc");
            kmsg.setTresc(co_tresc);

            final long co_czas = Long.parseLong(attributes.getValue("ts_create"));
            kmsg.setCzas(co_czas);

            // Constant 1 for every row read from the stream.
            kmsg.setWyslano(1);
        }

        /**
         * Fills pdk from a pd_kom row. id, id_kli, id_mio and lp are required longs; komunikat is
         * text.
         */
        private void readAttributesFromPdKom(Attributes attributes) {
            final long co_id = Long.parseLong(attributes.getValue("id"));
            pdk.setId(co_id);

            final long co_idKli = Long.parseLong(attributes.getValue("id_kli"));
            pdk.setIdKli(co_idKli);

            final long co_idMio = Long.parseLong(attributes.getValue("id_mio"));
            pdk.setIdMio(co_idMio);

            final long co_lp = Long.parseLong(attributes.getValue("lp"));
            pdk.setLp(co_lp);

            final String co_komunikat = attributes.getValue("komunikat");
            pdk.setKomunikat(co_komunikat);
        }


        /**
         * Fills ku from a klient_upu row. data_od and data_do are parsed as longs here and passed
         * to setDod and setDdo.
         */
        private void readAttributesFromKlientUpu(Attributes attributes) {
            final long co_id_kli = Long.parseLong(attributes.getValue("id_kli"));
            ku.setIdKli(co_id_kli);

            final long co_id_tow = Long.parseLong(attributes.getValue("id_tow"));
            ku.setIdTow(co_id_tow);

            final double co_cena = Double.parseDouble(attributes.getValue("cena"));
            ku.setCena(co_cena);

            final long co_dod = Long.parseLong(attributes.getValue("data_od"));
            ku.setDod(co_dod);

            final long co_ddo = Long.parseLong(attributes.getValue("data_do"));
            ku.setDdo(co_ddo);
            // Constant 1 for every row read from the stream.
            ku.setWyslano(1);
        }

        /**
         * Fills kon from a klient_kon row, which has three parallel groups a, b and c. Each group
         * has a k_?_nr text plus k_?_ter and k_?_opl required longs.
         */
        private void readAttributesFromKlientKon(Attributes attributes) {
            final long k_idKli = Long.parseLong(attributes.getValue("id_kli"));
            kon.setIdKli(k_idKli);

            final long k_idMio = Long.parseLong(attributes.getValue("id_mio"));
            kon.setIdMio(k_idMio);

            final String anr = attributes.getValue("k_a_nr");
            kon.setaNr(anr);

            final String bnr = attributes.getValue("k_b_nr");
            kon.setbNr(bnr);

            final String cnr = attributes.getValue("k_c_nr");
            kon.setcNr(cnr);

            final long k_aTer = Long.parseLong(attributes.getValue("k_a_ter"));
            kon.setaTer(k_aTer);

            final long k_bTer = Long.parseLong(attributes.getValue("k_b_ter"));
            kon.setbTer(k_bTer);

            final long k_cTer = Long.parseLong(attributes.getValue("k_c_ter"));
            kon.setcTer(k_cTer);

            final long k_aOpl = Long.parseLong(attributes.getValue("k_a_opl"));
            kon.setaOpl(k_aOpl);

            final long k_bOpl = Long.parseLong(attributes.getValue("k_b_opl"));
            kon.setbOpl(k_bOpl);

            final long k_cOpl = Long.parseLong(attributes.getValue("k_c_opl"));
            kon.setcOpl(k_cOpl);

        }

        /**
         * Fills kter from a klient_term row. id, id_kli and termin are required; opis and grupy
         * are text.
         */
        private void readAttributesFromKlientTerm(Attributes attributes) {
            final long k_idKli = Long.parseLong(attributes.getValue("id_kli"));
            kter.setIdKli(k_idKli);

            final long k_id = Long.parseLong(attributes.getValue("id"));
            kter.setId(k_id);

            final int k_termin = Integer.parseInt(attributes.getValue("termin"));
            kter.setTermin(k_termin);

            final String k_opis = attributes.getValue("opis");
            kter.setOpis(k_opis);

            final String k_grupy = attributes.getValue("grupy");
            kter.setGrupy(k_grupy);

            // mod is optional: 1 gives true and any other integer gives false. When it is absent
            // or not a number, kter keeps the terminMod of the previous row.
            try {
                final int k_termod = Integer.parseInt(attributes.getValue("mod"));
                kter.setTerminMod(k_termod == 1);
            }
            catch (Exception ex) {

            }
        }

        /**
         * Fills pcs from a podpowiedz_cs row: a required id with the poprzednik, nastepnik and
         * komunikat texts.
         */
        private void readAttributesFromPodpowiedzCs(Attributes attributes) {
            final long pId = Long.parseLong(attributes.getValue("id"));
            pcs.setId(pId);

            final String poprz = attributes.getValue("poprzednik");
            pcs.setPoprzednik(poprz);

            final String nast = attributes.getValue("nastepnik");
            pcs.setNastepnik(nast);

            final String komunikat = attributes.getValue("komunikat");
            pcs.setKomunikat(komunikat);
        }

        /**
         * Fills planyLista from a plany_lista row. The id comes from plan_przedstawiciel_id, the
         * year from miesiac_rok and the month from miesiac_miesiac.
         */
        private void readAttributesFromPlanyLista(Attributes attributes) {
            planyLista.setId(Long.parseLong(attributes.getValue("plan_przedstawiciel_id")));
            planyLista.setRok(Integer.parseInt(attributes.getValue("miesiac_rok")));
            planyLista.setMiesiac(Integer.parseInt(attributes.getValue("miesiac_miesiac")));
            planyLista.setNazwa(attributes.getValue("nazwa_planu"));
            planyLista.setOpis(attributes.getValue("opis_planu"));
            planyLista.setPlan(Double.parseDouble(attributes.getValue("planowana_sprzedaz_mc")));
            planyLista.setSzablonPlanuId(Long.parseLong(attributes.getValue("szablon_planu_id")));
        }

        /**
         * Fills pd from a plany_dzienne row. Its key is plan_przedstawiciel_id with dzien_data,
         * the pair the delete branch uses.
         */
        private void readAttributesFromPlanyDzienne(Attributes attributes) {
            pd.setPlanPrzedstawicielid(Long.parseLong(attributes.getValue("plan_przedstawiciel_id")));
            pd.setDzienData(Integer.parseInt(attributes.getValue("dzien_data")));
            pd.setDzienWolny(Integer.parseInt(attributes.getValue("dzien_wolny")));
            pd.setTydzien(Integer.parseInt(attributes.getValue("tydzien")));
            pd.setPlan(Double.parseDouble(attributes.getValue("planowana_sprzedaz_na_dzien")));
            pd.setRealizacja(Double.parseDouble(attributes.getValue("realizacja")));
        }

        /**
         * Fills ak from an akprod row. id, id_mio and pozostalo are required; grupa, producent and
         * symbol_ak are text.
         */
        private void readAttributesFromAkProd(Attributes attributes) {
            ak.setId(Long.parseLong(attributes.getValue("id")));
            ak.setIdMio(Long.parseLong(attributes.getValue("id_mio")));
            ak.setGrupa(attributes.getValue("grupa"));
            ak.setProducent(attributes.getValue("producent"));
            ak.setSymbolAk(attributes.getValue("symbol_ak"));
            ak.setPozostalo(Double.parseDouble(attributes.getValue("pozostalo")));
        }

        /**
         * Closing tags finish the multi-part records. The header and items are already in z, d,
         * kp, kw or rk, and the matching closing tag inside its section writes them. A closing
         * item tag matches none of these tests, so items are saved only with their record. All
         * other closing tags, including section ends, do nothing.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (currentStreamElement == XmlStreamElement.ORDERS && localName.equals("order")) {
                db.saveZamowienie(z);
                return;
            }
            if (currentStreamElement == XmlStreamElement.DOCS && localName.equals("doc")) {
                db.saveDokument(d);
                return;
            }
            if (currentStreamElement == XmlStreamElement.KPS && localName.equals("kp")) {
                // kp and kw records are saved with true as the second argument; orders, documents
                // and rk records use one-argument calls.
                db.saveKp(kp, true);
                return;
            }
            if (currentStreamElement == XmlStreamElement.KWS && localName.equals("kw")) {
                db.saveKw(kw, true);
                return;
            }
            if (currentStreamElement == XmlStreamElement.RKS && localName.equals("rk")) {
                db.saveRaport(rk);
            }
        }


        /**
         * Builds one order from an order header and its item tags. The header overwrites z and
         * empties the item list. Each item appends a new position linked to the current z id.
         * endElement saves the result at the closing order tag.
         */
        private void processOrders(String localName, Attributes attributes) {
            if (localName.equals("order")) {
                z.setCzas(Long.parseLong(attributes.getValue("czas")));
                z.setData(Integer.parseInt(attributes.getValue("data")));
                z.setDats(Integer.parseInt(attributes.getValue("dats")));
                z.setDok(attributes.getValue("dok"));
                z.setId(Long.parseLong(attributes.getValue("zam_id")));
                z.setIdKli(Long.parseLong(attributes.getValue("id_kli")));
                // An id_mio of 0 or less is stored as null, while a value such as 5 is kept. The
                // attribute is still required, since parseLong runs before the test.
                if (Long.parseLong(attributes.getValue("id_mio")) > 0) {
                    z.setIdMio(Long.parseLong(attributes.getValue("id_mio")));
                } else {
                    z.setIdMio(null);
                }
                z.setKlientLabel(attributes.getValue("klient_label"));
                z.setKwotaImp(Double.parseDouble(attributes.getValue("kwota_imp")));
                z.setMagazyn(attributes.getValue("magazyn"));
                z.setMioLabel(attributes.getValue("mio_label"));
                z.setPozycji(Integer.parseInt(attributes.getValue("pozycji")));
                z.setProcentd(Double.parseDouble(attributes.getValue("procent_d")));
                z.setSposobZaplaty(attributes.getValue("spos_zapl"));
                z.setTermin(Integer.parseInt(attributes.getValue("termin")));
                z.setUpust(Double.parseDouble(attributes.getValue("upust")));
                z.setUwaga(attributes.getValue("uwaga"));
                z.setWartVat(Double.parseDouble(attributes.getValue("wart_vat")));
                z.setWartZl(Double.parseDouble(attributes.getValue("wart_zl")));
                z.setWyslane(true);
                // An absent zam_znacznik becomes a single space.
                z.setZamZnacznik(nullTo(attributes.getValue("zam_znacznik"), " "));
                // Clearing here, not in endElement, separates one order's items from the next; the
                // list is the one created in startDocument.
                z.getPozycje().clear();
            }

            if (localName.equals("item")) {
                // A new position object per item, added before its fields are filled; only the
                // list is reused.
                GenericPozycja p = new GenericPozycja();
                z.getPozycje().add(p);

                p.setCena(Double.parseDouble(attributes.getValue("cena")));
                p.setGrupa(attributes.getValue("grupa"));
                p.setId(Long.parseLong(attributes.getValue("id")));
                p.setIdTow(Long.parseLong(attributes.getValue("id_tow")));
                p.setIlosc(Double.parseDouble(attributes.getValue("ilosc")));
                p.setJm(attributes.getValue("jm"));
                p.setKod(attributes.getValue("kod"));
                p.setKod2(attributes.getValue("kod2"));
                p.setKod3(attributes.getValue("kod3"));
                // kod4 is the only optional item attribute here and becomes a single space. Every
                // other item attribute, including id_listing and cezakwr, is required.
                p.setKod4(nullTo(attributes.getValue("kod4"), " "));
                p.setNazwaTowaru(attributes.getValue("nazwa_towaru"));
                p.setUpust(Double.parseDouble(attributes.getValue("upust")));
                p.setVat(Double.parseDouble(attributes.getValue("vat")));
                p.setWartosc(Double.parseDouble(attributes.getValue("wart_zl")));
                p.setWartoscVat(Double.parseDouble(attributes.getValue("wart_vat")));
                p.setIdListing(Long.parseLong(attributes.getValue("id_listing")));
                p.setUwaga(attributes.getValue("uwaga"));
                p.setCezakwr(Double.parseDouble(attributes.getValue("cezakwr")));
                // Takes the id from the current header, so items must come after their order tag
                // to get the right parent.
                p.setParentId(z.getId());
            }
        }

        /**
         * Builds one document the same way processOrders builds an order. The header also carries
         * dok_numer, dok_rok and kor_dok_id, and the items also carry pkwiu.
         */
        private void processDocs(String localName, Attributes attributes) {
            if (localName.equals("doc")) {
                d.setCzas(Long.parseLong(attributes.getValue("czas")));
                d.setData(Integer.parseInt(attributes.getValue("data")));
                d.setDats(Integer.parseInt(attributes.getValue("dats")));
                d.setDok(attributes.getValue("dok"));
                d.setDokNumer(Integer.parseInt(attributes.getValue("dok_numer")));
                d.setRok(Integer.parseInt(attributes.getValue("dok_rok")));
                d.setId(Long.parseLong(attributes.getValue("doc_id")));
                d.setIdKli(Long.parseLong(attributes.getValue("id_kli")));
                if (Long.parseLong(attributes.getValue("id_mio")) > 0) {
                    d.setIdMio(Long.parseLong(attributes.getValue("id_mio")));
                } else {
                    d.setIdMio(null);
                }
                d.setKlientLabel(attributes.getValue("klient_label"));
                d.setKwotaImp(Double.parseDouble(attributes.getValue("kwota_imp")));
                d.setMagazyn(attributes.getValue("magazyn"));
                d.setMioLabel(attributes.getValue("mio_label"));
                d.setPozycji(Integer.parseInt(attributes.getValue("pozycji")));
                d.setProcentd(Double.parseDouble(attributes.getValue("procent_d")));
                d.setSposobZaplaty(attributes.getValue("spos_zapl"));
                d.setTermin(Integer.parseInt(attributes.getValue("termin")));
                d.setUpust(Double.parseDouble(attributes.getValue("upust")));
                d.setUwaga(attributes.getValue("uwaga"));
                d.setWartVat(Double.parseDouble(attributes.getValue("wart_vat")));
                d.setWartZl(Double.parseDouble(attributes.getValue("wart_zl")));
                d.setWyslane(true);
                // fiskalny is derived, not read: it is true only when dok is "P", so dok "F" gives
                // false.
                d.setFiskalny(d.getDok().equals("P"));
                d.setKorDokId(Long.parseLong(attributes.getValue("kor_dok_id")));
                // Empties the item list reused from the previous document before this document's
                // items arrive.
                d.getPozycje().clear();
            }

            if (localName.equals("item")) {
                GenericPozycja p = new GenericPozycja();
                d.getPozycje().add(p);

                p.setCena(Double.parseDouble(attributes.getValue("cena")));
                p.setGrupa(attributes.getValue("grupa"));
                p.setId(Long.parseLong(attributes.getValue("id")));
                p.setIdTow(Long.parseLong(attributes.getValue("id_tow")));
                p.setIlosc(Double.parseDouble(attributes.getValue("ilosc")));
                p.setJm(attributes.getValue("jm"));
                p.setKod(attributes.getValue("kod"));
                p.setKod2(attributes.getValue("kod2"));
                p.setKod3(attributes.getValue("kod3"));
                p.setKod4(nullTo(attributes.getValue("kod4"), " "));
                p.setNazwaTowaru(attributes.getValue("nazwa_towaru"));
                p.setUpust(Double.parseDouble(attributes.getValue("upust")));
                p.setVat(Double.parseDouble(attributes.getValue("vat")));
                p.setWartosc(Double.parseDouble(attributes.getValue("wart_zl")));
                p.setWartoscVat(Double.parseDouble(attributes.getValue("wart_vat")));
                p.setIdListing(Long.parseLong(attributes.getValue("id_listing")));
                p.setPkwiu(attributes.getValue("pkwiu"));
                p.setUwaga(attributes.getValue("uwaga"));
                p.setCezakwr(Double.parseDouble(attributes.getValue("cezakwr")));
                // Items take the parent id from the current d, so they must follow their doc
                // header.
                p.setParentId(d.getId());
            }
        }

        /**
         * Builds one kp record from a kp header and its items; endElement saves it at the closing
         * kp tag.
         */
        private void processKp(String localName, Attributes attributes) {
            if (localName.equals("kp")) {
                kp.setCzas(Long.parseLong(attributes.getValue("czas")));
                kp.setNumer(Long.parseLong(attributes.getValue("numer")));
                kp.setRok(Integer.parseInt(attributes.getValue("rok")));
                kp.setIdKli(Long.parseLong(attributes.getValue("id_kli")));
                kp.setKlientLabel(attributes.getValue("klient_label"));
                kp.setData(Integer.parseInt(attributes.getValue("data")));
                kp.setWartosc(Double.parseDouble(attributes.getValue("wartosc")));
                kp.setKomentarz(attributes.getValue("komentarz"));
                kp.setAnulowane(attributes.getValue("anulowane"));
                // blok_id and nr_zblok default to 0 and nr_blok to a single space, so records
                // without these attributes still parse.
                kp.setBlokId(Long.parseLong(nullTo(attributes.getValue("blok_id"), "0")));
                kp.setNrZblok(Long.parseLong(nullTo(attributes.getValue("nr_zblok"),"0")));
                kp.setNrBlok(nullTo(attributes.getValue("nr_blok"), " "));
                kp.setWyslane(true);
                kp.getPozycje().clear();
            }

            if (localName.equals("item")) {
                KpPozycja kpp = new KpPozycja();
                kp.getPozycje().add(kpp);

                // Items copy numer and rok from the header rather than reading them, so the header
                // must come first.
                kpp.setNumer(kp.getNumer());
                kpp.setRok(kp.getRok());
                kpp.setNalId(Long.parseLong(attributes.getValue("nal_id")));
                kpp.setId(Long.parseLong(attributes.getValue("id")));
                kpp.setTytulem(attributes.getValue("tytul"));
                kpp.setWplata(Double.parseDouble(attributes.getValue("wplata")));
            }

        }

        /**
         * Fills kw from a kw header; kw records have no items and are saved at the closing kw tag.
         */
        private void processKw(String localName, Attributes attributes) {
            if (localName.equals("kw")) {
                kw.setCzas(Long.parseLong(attributes.getValue("czas")));
                kw.setNumer(Long.parseLong(attributes.getValue("numer")));
                kw.setRok(Integer.parseInt(attributes.getValue("rok")));
                kw.setIdKli(Long.parseLong(attributes.getValue("id_kli")));
                kw.setKlientLabel(attributes.getValue("klient_label"));
                kw.setData(Integer.parseInt(attributes.getValue("data")));
                kw.setWartosc(Double.parseDouble(attributes.getValue("wartosc")));
                // Failures while storing dodatki or tytul are logged and skipped, so the record is
                // still saved.
                try
                {
                    kw.setDodatki(attributes.getValue("dodatki"));
                }
                catch(Exception ex)
                {
                    Log.e("got", ex.getLocalizedMessage());
                }

                try
                {
                    kw.setTytul(attributes.getValue("tytul"));
                }
                catch(Exception ex)
                {
                    Log.e("got", ex.getLocalizedMessage());
                }

                kw.setWyslane(true);
            }
        }

        /**
         * Fills rk from an rk header: the kp and kw number ranges with their years, the dok range,
         * and st_pocz and st_konc as doubles. All are required.
         */
        private void processRk(String localName, Attributes attributes) {
            if (localName.equals("rk")) {
                rk.setCzas(Long.parseLong(attributes.getValue("czas")));
                rk.setData(Integer.parseInt(attributes.getValue("data")));
                rk.setWyslane(true);
                rk.setId(Long.parseLong(attributes.getValue("id")));
                rk.setKpOd(Long.parseLong(attributes.getValue("kp_od")));
                rk.setKwOd(Long.parseLong(attributes.getValue("kw_od")));
                rk.setKpOdRok(Long.parseLong(attributes.getValue("kp_od_rok")));
                rk.setKwOdRok(Long.parseLong(attributes.getValue("kw_od_rok")));
                rk.setKpDo(Long.parseLong(attributes.getValue("kp_do")));
                rk.setKwDo(Long.parseLong(attributes.getValue("kw_do")));
                rk.setKpDoRok(Long.parseLong(attributes.getValue("kp_do_rok")));
                rk.setKwDoRok(Long.parseLong(attributes.getValue("kw_do_rok")));
                rk.setDokOd(Long.parseLong(attributes.getValue("dok_od")));
                rk.setDokDo(Long.parseLong(attributes.getValue("dok_do")));
                rk.setStPocz(Double.parseDouble(attributes.getValue("st_pocz")));
                rk.setStKonc(Double.parseDouble(attributes.getValue("st_konc")));
            }
        }
    }

    /**
     * Only null triggers the default: nullTo(null, "0") gives "0", but nullTo("", "0") stays "",
     * which then makes parseInt or parseDouble throw.
     */
    private static String nullTo(String value, String defValue) {
        return (value == null) ? defValue : value;
    }

    /**
     * Applies the whole stream in one transaction and returns the msg entries found, or null if
     * there were none. full selects the full mode of the handler; send turns off the van stan
     * correction. Stream and network failures become IOSyncException. Parse and data failures
     * become ProcessingSyncException. Setup database failures become DbSyncException.
     */
    public ArrayList<Message> sync(Context context, InputStream is, boolean full, boolean send) throws SyncException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler compares localName. Without namespace awareness SAX parsers may leave
        // localName empty, and no tag would match.
        factory.setNamespaceAware(true);
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            final SyncDatabaseHelper db = new SyncDatabaseHelper(context, true);
            // Role 1 turns on the van stan correction; the flag must be set before parsing,
            // because readAttributesFromStan reads it during the parse.
            this.van = Params.getRola(db.getDB()) == 1L;
            this.send = send;
            // Starting value for the handler; a user row in the stream may replace it partway
            // through.
            userId = UserSelectHelper.getId(db.getDB());
            // Opened before the handler is attached, so the table wipe in startDocument and every
            // row write belong to one unit.
            db.getDB().beginTransaction();
            xmlReader.setContentHandler(new SyncHandler(db, full));
            try {
                xmlReader.parse(new InputSource(is));
                // Reached only when the parse completes; without this mark, endTransaction rolls
                // back.
                db.getDB().setTransactionSuccessful();
            } catch (IOException ex) {
                // The extra hint is added only when the device is on a mobile network; otherwise
                // the text is empty.
                String mobile = ConnectionVerifier.isMobileNetwork(context) ? " i siłę sygnału sieci komórkowej " : "";

                throw new IOSyncException("Błąd podczas transmisji danych.\nSprawdź połączenie sieciowe "  + mobile + "a następnie spróbuj ponownie.", ex);
            } catch (Exception ex) {
                // This also catches runtime exceptions from attribute parsing, SAXException and
                // SQLiteException thrown during the parse. They are reported silently through ACRA
                // and wrapped, so a database error here becomes ProcessingSyncException, not
                // DbSyncException.
                ACRA.getErrorReporter().handleSilentException(ex);
                throw new ProcessingSyncException("Błąd przetwarzania danych", ex);
            } finally {
                try {
                    // Commits if setTransactionSuccessful ran and rolls back otherwise, so a
                    // failed full sync also restores the emptied tables.
                    db.getDB().endTransaction();
                    if (full) {
                        // VACUUM cannot run inside a transaction, which is why it comes after
                        // endTransaction. It runs after every full sync, even a failed one, and
                        // any error is only logged.
                        db.getDB().execSQL("VACUUM");
                        db.getDB().execSQL("ANALYZE");
                    }
                } catch (Exception ex) {
                    Log.e("sync", "?", ex);
                }
                try {
                    // The stream is closed on every path, including failures; errors while closing
                    // are only logged.
                    is.close();
                } catch (Exception ex) {
                    Log.e("sync", "inputstream", ex);
                }
                // Released last, after the transaction has ended, whether the parse succeeded or
                // not.
                db.release();
            }

        } catch (ParserConfigurationException e) {
            throw new ProcessingSyncException("Błąd przetwarzania danych", e);
        } catch (SAXException e) {
            // Only parser creation can reach this catch, since any SAXException from parse is
            // caught by the inner catch first.
            throw new ProcessingSyncException("Błąd przetwarzania danych", e);
        } catch (SQLiteException ex) {
            // Reached by database errors in setup, before the inner try, such as opening the
            // helper, reading the role or user id, or starting the transaction, and by an error
            // from release.
            throw new DbSyncException("Problem z bazą danych", ex);
        }
        // Reached only after a successful parse; null when the stream held no msg tags.
        return msgList;
    }
}
