/*
 * Builds a read-only HTML preview of the entries covered by the RaportKasowy passed in the
 * launching intent, and shows it in a WebView with JavaScript turned off. onCreate first decrypts
 * the stored login, which is used as a suffix on report and entry numbers. It then asks the select
 * helpers for the key ranges taken from the report and loads each Dokument, Kp and Kw record.
 * Finally it renders one table in the order documents, Kp, Kw, with running totals, between the
 * report's stored opening and closing balances.
 */
package pl.veltanex.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.KpPozycja;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.helpers.DokumentSelectHelper;
import pl.veltanex.mobile.db.helpers.KpSelectHelper;
import pl.veltanex.mobile.db.helpers.KwSelectHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.SimpleTextCipher;
import pl.veltanex.mobile.tools.conv.DateFormat;

public class PodgladRkActivity extends AppCompatActivity {

    private WebView mWebView;

    /**
     * Filled once in onCreate and then read only by the rendering loops; docs holds just the
     * documents that passed the getTermin() filter.
     */
    private List<Kp> kps = new ArrayList<>();
    private List<Kw> kws = new ArrayList<>();
    private List<Dokument> docs = new ArrayList<>();
    /**
     * Each pair is passed unchanged as the two key arguments of KpSelectHelper.getKp; listaKw is
     * used the same way with KwSelectHelper.getKw.
     */
    private List<Pair<Long, Long>> listaKp;
    private List<Pair<Long, Long>> listaKw;
    private List<Long> listaDokumentow;
    private String user;
    private RaportKasowy rk;

    /**
     * Only angle brackets are replaced, so text cannot open or close tags while other characters
     * pass through unchanged; null becomes an empty string, so a missing label renders as an empty
     * cell.
     */
    public String escapeHtml(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        mWebView = (WebView) findViewById(R.id.webview);
        // The page is static markup, so script support is not needed.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // The login is kept encrypted in the private preferences file; an empty stored value is
        // still passed to decrypt.
        SharedPreferences sharedPref = getSharedPreferences("jfoxmobile-props", Context.MODE_PRIVATE);
        String loginC = sharedPref.getString("jfm.login", "");
        try {
            this.user = SimpleTextCipher.decrypt(loginC);
        } catch (Exception e) {
            // Any decryption failure aborts onCreate, because every KP and KW number and the
            // report title depend on the user value.
            throw new IllegalStateException();
        }

        // The extra must be present; rk is dereferenced right away with no null check.
        this.rk = (RaportKasowy) this.getIntent().getSerializableExtra("raport_kasowy");
        final DatabaseHelper dh = DatabaseHelper.getInstance(this);
        // The stored "from" number is raised by one before the query, so if getKpOd() returns 10
        // the range starts at 11; the same shift is applied to the KW and document ranges.
        this.listaKp = KpSelectHelper.getKpOdDo(dh.getDB(), rk.getKpOd() + 1L, rk.getKpOdRok(), rk.getKpDo(), rk.getKpDoRok());
        this.listaKw = KwSelectHelper.getKwOdDo(dh.getDB(), rk.getKwOd() + 1L, rk.getKwOdRok(), rk.getKwDo(), rk.getKwDoRok());
        // Unlike the KP and KW queries, the document range is passed without year values.
        this.listaDokumentow = DokumentSelectHelper.getDokOdDo(dh.getDB(), rk.getDokOd() + 1L, rk.getDokDo());
        for (Long i : listaDokumentow) {

            System.out.println("DOK: " + i);
            final Dokument dokument = DokumentSelectHelper.getDokument(dh.getDB(), i, false);
            // Only documents whose getTermin() is 0 are listed; any other value leaves the
            // document out of both the table and the total.
            if (dokument.getTermin() == 0) {
                this.docs.add(dokument);
            }

        }
        for (Pair<Long, Long> pair : listaKp) {
            System.out.println("KP: " + pair.first + " / " + pair.second);
            this.kps.add(KpSelectHelper.getKp(dh.getDB(), pair.first, pair.second));
        }
        for (Pair<Long, Long> pair : listaKw) {
            System.out.println("KW: " + pair.first + " / " + pair.second);
            this.kws.add(KwSelectHelper.getKw(dh.getDB(), pair.first, pair.second));
        }

        final StringBuilder body = new StringBuilder(8192);
        body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"" + " \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"pl\" lang=\"pl\">" + "<head>"
                + "<style type=\"text/css\"> td {  padding-left: 5px; padding-right: 5px; }</style>"
                + "<title>JFox-Mobile - system mobilny dla Android - Firma Przykładowa</title>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
                + "<link rel=\"stylesheet\" href=\"style.css\" />" + "</head><body>");

        // An id of -1 selects the generic preview heading; any other id prints the id, the user
        // and the report date.
        if (this.rk.getId() == -1) {
            body.append("<h2>Podgląd dokumentów do RK</h2>");
        } else {
            body.append("<h2>Podgląd RK: ");
            body.append(rk.getId() + "/" + user);
            body.append(" z dnia: ");
            // The report date is narrowed to int before formatting.
            body.append(FormatUtil.intToDateString((int) rk.getData()));
            body.append("</h2>");
        }

        // The opening balance is read from the report, not computed from the entries below.
        body.append("<p>Stan początkowy: " + FormatUtil.doubleToCash(rk.getStPocz()) + " PLN</p>");
        body.append("<table border=\"1\" style=\"white-space: nowrap\">");
        body.append("<tr>");
        body.append("<td>Lp.</td>");
        body.append("<td>Data</td>");
        body.append("<td>Dokument</td>");
        body.append("<td>Wpłata PLN</td>");
        body.append("<td>Wypłata PLN</td>");
        body.append("<td>Z tytulu</td>");
        body.append("<td>Kontrahent</td>");
        body.append("</tr>");
        // z numbers rows continuously across all three lists; suma collects the documents and KP
        // entries, and sumaWyp collects only the KW entries.
        int z = 0;
        double suma = 0.00;
        double sumaWyp = 0.00;
        for (Dokument doc : docs) {
            body.append("<tr>");
            z++;
            body.append("<td>" + z + "</td>");
            body.append("<td>" + DateFormat.formatToDate(doc.getData()) + "</td>");
            body.append("<td>" + escapeHtml(doc.getDok() + "/" + doc.getDokNumer() + "/" + doc.getMagazyn()) + "</td>");
            // The amount shown and added to suma is net plus VAT, so 100.00 + 23.00 gives 123.00.
            body.append("<td style=\"text-align: right;\">" + FormatUtil.doubleToCash(doc.getWartZl() + doc.getWartVat()) + "</td>");
            body.append("<td style=\"text-align: right;\"> --- </td>");
            body.append("<td>" + escapeHtml(doc.getDok() + "/" + doc.getDokNumer() + "/" + doc.getMagazyn()) + "</td>");
            body.append("<td>" + escapeHtml(doc.getKlientLabel()) + "</td>");
            body.append("</tr>");
            suma += doc.getWartZl() + doc.getWartVat();
        }
        for (Kp doc : kps) {
            body.append("<tr>");
            z++;
            body.append("<td>" + z + "</td>");
            body.append("<td>" + DateFormat.formatToDate(doc.getData()) + "</td>");
            // KP and KW numbers get the decrypted login as a suffix, the same format as the report
            // heading.
            body.append("<td>KP " + doc.getNumer() + "/" + user + "</td>");
            body.append("<td style=\"text-align: right;\">" + FormatUtil.doubleToCash(doc.getWartosc()) + "</td>");
            body.append("<td style=\"text-align: right;\"> --- </td>");

            StringBuilder tytul = new StringBuilder();
            for (KpPozycja poz : doc.getPozycje()) {

                // All spaces are removed from each position title before escaping, and each title
                // ends with a line break, so a KP with two positions fills two lines in one cell.
                tytul.append(escapeHtml(poz.getTytul().replace(" ", "")) + " <br/>");

            }

            body.append("<td>" + tytul.toString() + "</td>");

            body.append("<td>" + escapeHtml(doc.getKlientLabel()) + "</td>");
            body.append("</tr>");
            suma += doc.getWartosc();
        }
        for (Kw doc : kws) {
            body.append("<tr>");
            z++;
            body.append("<td>" + z + "</td>");
            body.append("<td>" + DateFormat.formatToDate(doc.getData()) + "</td>");
            body.append("<td>KW " + doc.getNumer() + "/" + user + "</td>");
            body.append("<td style=\"text-align: right;\"> --- </td>");
            // KW amounts go in the withdrawal column, and the deposit column shows a placeholder.
            body.append("<td style=\"text-align: right;\">" + FormatUtil.doubleToCash(doc.getWartosc()) + "</td>");
            body.append("<td>" + escapeHtml(doc.getTytul()) + "</td>");

            body.append("<td>" + escapeHtml(doc.getKlientLabel()) + "</td>");
            body.append("</tr>");
            sumaWyp += doc.getWartosc();
        }
        // The totals row keeps the seven-column layout by padding with empty cells.
        body.append("<tr><td></td><td></td><td>Suma:</td>");
        body.append("<td style=\"text-align: right;\">" + FormatUtil.doubleToCash(suma) + "</td>");
        body.append("<td style=\"text-align: right;\">" + FormatUtil.doubleToCash(sumaWyp) + "</td>");
        body.append("<td></td><td></td></tr>");
        body.append("</table>");
        // The closing balance is also read from the report; it is not checked against the opening
        // balance plus suma minus sumaWyp.
        body.append("<p>Stan końcowy: " + FormatUtil.doubleToCash(rk.getStKonc()) + " PLN</p>");

        body.append("</body></html>");
        // With a null base URL, the relative style.css link has nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, body.toString(), "text/html", "UTF-8", null);

    }
}
