/*
 * Sends ACRA crash reports to a fixed HTTPS endpoint as a single form field holding a JSON object.
 * Each send builds its own OkHttp client, copies every field named in the ACRA configuration from
 * the report into the JSON object, and posts it synchronously. Basic credentials are added only
 * when the server answers with an authentication challenge. JSON and I/O errors are printed and
 * not rethrown, so ACRA never sees a ReportSenderException from this sender.
 */
package pl.veltanex.mobile.tools.acra;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAcraSender implements ReportSender {
    private static final String URL = "https://reports.example/errors/index.php";
    private static final String USER = "reporter";
    private static final String PASS = "PASSWORD_PLACEHOLDER";
    /**
     * Supplies the list of report fields to post; the factory passes it in at construction.
     */
    private final CoreConfiguration config;

    public MyAcraSender(CoreConfiguration config){
        this.config = config;
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        // A new client is built on each call, with retries on connection failure and a 10-second
        // connect timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .authenticator((Route route, Response rsp)-> {
            // OkHttp calls the authenticator only after a 401 challenge; it resends the same
            // request with a Basic Authorization header.
            String credential = Credentials.basic(USER, PASS);
            return rsp.request().newBuilder().header("Authorization", credential).build();
        }).build();

        JSONObject json = new JSONObject();
        try {
            // Each field name is both the JSON key and the report lookup key. A field missing from
            // the report yields null, and org.json's put drops the key for a null value.
            for(ReportField flds : config.reportContent()) {
                json.put(flds.name(), report.get(flds.name()));
            }
        } catch (JSONException e) {
            // A failing field ends the loop early; fields added before it stay in the JSON and the
            // report is still sent.
            e.printStackTrace();
        }
        FormBody body = new FormBody.Builder().add("json", json.toString()).build();
        Request request = new Request.Builder().url(URL).post(body).build();
        try {
            // The response status is not inspected, so any HTTP status counts as sent; only I/O
            // failures reach the catch below.
            client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
