/*
 * Stand-in for the ERP's sync service (the servlet JFox-Mobile-SyncService the app syncs with).
 * The real service is a host program of the ERP that can't be had here, so this small server takes
 * its place for development and tests. It is not part of the app.
 *
 * JDK only, one source file. Listens on 127.0.0.1, plain HTTP (app settings "jfoxmobile-props":
 * jfm.server=127.0.0.1:<port>, jfm.ssl=0).
 *
 *   java stubs/server/syncserver/SyncServer.java <port> <data folder> [<outbox folder>]
 *
 * or in-process: SyncServer s = SyncServer.start(0, dataDir); s.port(); s.received("send_order");
 * s.stop(). Everything it answers is computed from the request and the data folder:
 *
 *   <data>/users.xml           the users (login, clear password, mail, and the user row of the stream)
 *   <data>/settings.properties aml.limit (cash a NIP may pay per day when its client names none)
 *   <data>/sync/*.xml          the tables of the sync stream, in the stream's own form:
 *                              <jfm><klient><insert id_kli=".." .../></klient>...</jfm>
 *   <data>/extorder.xml        the external orders (<ext><n><insert/></n><p><insert/></p></ext>)
 *   <data>/files/...           served as they are on any other path (e.g. the APK of an update)
 *
 * Row attributes starting with "_" are for the server and are not sent: _for="login login" gives
 * the row to those users only ("-": to nobody, e.g. clients only found by kli_search), missing =
 * to everybody; _each="day" repeats the row for each day of the current month; _aml_limit on a
 * klient row is that client's AML limit. Values may hold ${...}, computed at serve time: date,
 * date+N, date-N (yyyyMMdd), iso+-N (yyyy-MM-dd), ms+-N (local midnight, epoch ms), ts+-N
 * (yyyy-MM-dd HH:mm), now, year, month, monthstart, monthend, login, user_id, base
 * (http://127.0.0.1:<port>), and in _each="day" rows d.date, d.n, d.week, d.free, d.ifpast:X
 * (X for days before today, else 0).
 *
 * Every upload is kept gunzipped in the outbox folder (default <data>/outbox), one file per
 * request, named <seq>-<action>-<login>.json (files of the Upload servlet: <seq>-upload-<login>-<name>).
 * What was uploaded comes back in later streams the way the ERP would send it: orders, documents,
 * KP, KW and cash reports as history of a full sync; visit and route results, surveys done,
 * competitor prices, proposed prices, client notes and cancelled KP numbers as rows of a full sync;
 * stock lowered by uploaded documents, receivables paid by uploaded KP, clients assigned by
 * kli_add, clients made by kli_new, uploaded orders as external orders. A delta sends the changes
 * against what the user last confirmed (kept in <outbox>/.sync-<login>.state; without it: 521).
 */
package syncserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SyncServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java SyncServer.java <port> <data folder> [<outbox folder>]");
            System.exit(2);
        }
        Path data = Paths.get(args[1]).toAbsolutePath().normalize();
        Path outbox = args.length > 2 ? Paths.get(args[2]).toAbsolutePath().normalize() : null;
        SyncServer s = start(Integer.parseInt(args[0]), data, outbox);
        System.out.println("[syncserver] listening on http://127.0.0.1:" + s.port()
                + "/JFox-Mobile-SyncService/Sync  data: " + data + "  outbox: " + s.outbox());
    }

    /** Starts on 127.0.0.1:port (0 = any free port); uploads go to dataDir/outbox. */
    public static SyncServer start(int port, Path dataDir) throws IOException {
        return start(port, dataDir, null);
    }

    /** Starts on 127.0.0.1:port (0 = any free port); uploads go to outboxDir (null = dataDir/outbox). */
    public static SyncServer start(int port, Path dataDir, Path outboxDir) throws IOException {
        SyncServer s = new SyncServer(dataDir, outboxDir == null ? dataDir.resolve("outbox") : outboxDir);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 20);
        s.http.createContext("/", s::handle);
        s.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "syncserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Path outbox() {
        return outbox;
    }

    /** The files kept in the outbox, oldest first. */
    public List<Path> received() {
        try (Stream<Path> st = Files.list(outbox)) {
            return st.filter(p -> !p.getFileName().toString().startsWith("."))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The files kept for one action (e.g. "send_order", or "upload" for the Upload servlet). */
    public List<Path> received(String action) {
        List<Path> res = new ArrayList<>();
        for (Path p : received()) {
            String[] n = p.getFileName().toString().split("-", 3);
            if (n.length == 3 && n[1].equals(action)) res.add(p);
        }
        return res;
    }

    // ------------------------------------------------------------------------------------------

    private static final String SYNC_PATH = "/JFox-Mobile-SyncService/Sync";
    private static final String UPLOAD_PATH = "/JFox-Mobile-SyncService/Upload";

    /** Upload actions: element of the acknowledgement SyncTask looks for. */
    private static final Map<String, String> UPLOADS = new LinkedHashMap<>();

    static {
        UPLOADS.put("send_order", "order");
        UPLOADS.put("send_doc", "doc");
        UPLOADS.put("send_kp", "kp");
        UPLOADS.put("send_kp_ba", "kpba");
        UPLOADS.put("send_kw", "kw");
        UPLOADS.put("send_rk", "rk");
        UPLOADS.put("send_wr", "wr");
        UPLOADS.put("send_ev", "ev");
        UPLOADS.put("send_survey", "survey");
        UPLOADS.put("send_msg_kli", "msg");
        UPLOADS.put("send_gps_positions", "gps");
        UPLOADS.put("tr_real", "tr");
        UPLOADS.put("send_ku", "ku");
        UPLOADS.put("send_mck_ceny", "mck");
        UPLOADS.put("send_locations", "loc");
        UPLOADS.put("send_new_kli", "kli");
    }

    /**
     * The sections of the stream in the order they are sent, with their row key, whether the app
     * applies an update row, and the attributes of a delete row (aligned with the key; "-" = the
     * app has no delete for it). user, param and messages are handled apart.
     */
    private static final String[] SECTIONS = {
            "magaz|id|U|-",
            "klient|id_kli|U|id_kli",
            "kliento|id|U|id",
            "klimag|id_kli,magazyn|U|id_kli,magazyn",
            "klient_kon|id_kli,id_mio|U|id_kli,id_mio",
            "klient_term|id_kli,id|U|-",
            "klient_pn|id_kli|U|id_kli",
            "klient_cenamin|id|U|id",
            "klient_upu|id_kli,id_tow,data_od|-|-",
            "klient_msg|id|-|-",
            "pd_kom|id|U|id",
            "podpowiedz_cs|id|U|id",
            "harm|id|U|id",
            "lodowki|id|U|id",
            "upust|id|U|id",
            "upust_mu|id|U|id",
            "towar|id_tow|U|id_tow",
            "towar_jm|id|U|id",
            "towar_ewid|id|U|id",
            "towar_akcja|id|U|id",
            "towar_dedyk|id|U|id",
            "cennik|id|U|id",
            "towtab|id|U|id",
            "stan|id_tow,magazyn|U|id_tow,magazyn",
            "fakturan|id|U|id",
            "plany_grupy|szablon_planu_id,grupa_id|U|szablon_planu_id,grupa_id",
            "plany_lista|plan_przedstawiciel_id|U|id",
            "plany_dzienne|plan_przedstawiciel_id,dzien_data|U|plan_przedstawiciel_id,dzien_data",
            "akprod|id|U|id",
            "survey|survey_id|U|id",
            "survey_q|question_id|U|id",
            "survey_a|answer_id|U|id",
            "survey_r|survey_id,id_kli,id_mio|-|-",
            "listing|listing_id|U|id",
            "listing_tow|listing_id,id_tow|-|listing_id,id_tow",
            "listing_ak|listing_id,id_kli,id_mio|-|listing_id,id_kli,id_mio",
            "wizyty|id|U|id",
            "wizyty_realizacja|id|-|-",
            "trasa|id|U|id",
            "trasa_punkt|id|U|id",
            "trasa_czynnosc|id|U|id",
            "trasa_realizacja|czynnosc_id,kli_id,mio_id,czas|-|-",
            "mck_konkurenci|id|U|id",
            "mck_zrodlo|id|U|id",
            "mck_cena|konkurent_id,tow_id,czas|-|-",
            "bloczki_kp|id|U|-",
            "bloczki_kp_anulowany|id|-|-",
            "pr_promo|id|U|id",
            "pr_tow|id|U|id",
            "pr_kli|id|U|id",
            "pr_nas|id|U|id",
            "pr_ww|id|-|id",
            "ad|id|U|id",
            "ad_details|id|U|id",
            "ad_zbmo_ids|zb_id,id_mio|U|zb_id,id_mio",
            "blok_kli_tow|id|U|id",
            "kontrola_marzy|id|U|id",
            "kontrola_marzy_kli|id,id_kli|-|id,id_kli",
            "slownik|slownik,kod|-|-",
    };

    private static final class Spec {
        final String name;
        final String[] key;
        final boolean update;
        final String[] delete;

        Spec(String line) {
            String[] f = line.split("\\|");
            name = f[0];
            key = f[1].split(",");
            update = f[2].equals("U");
            delete = f[3].equals("-") ? null : f[3].split(",");
        }
    }

    private static final Map<String, Spec> SPECS = new LinkedHashMap<>();

    static {
        for (String s : SECTIONS) {
            Spec sp = new Spec(s);
            SPECS.put(sp.name, sp);
        }
    }

    private HttpServer http;
    private ExecutorService executor;
    private final Path data;
    private final Path outbox;
    private final AtomicInteger seq = new AtomicInteger();
    /** session id -> login */
    private final Map<String, String> sessions = new HashMap<>();
    /** login of the last auth not yet ended, for clients that keep no cookie */
    private String lastLogin;
    /** login -> state of the last download, kept by sync_confirm */
    private final Map<String, State> pending = new HashMap<>();
    /** nip|yyyyMMdd -> cash accepted by aml_check */
    private final Map<String, Double> amlUsed = new HashMap<>();

    private SyncServer(Path data, Path outbox) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        this.outbox = outbox.toAbsolutePath().normalize();
        Files.createDirectories(this.outbox);
        int max = 0;
        try (Stream<Path> st = Files.list(this.outbox)) {
            for (Path p : (Iterable<Path>) st::iterator) {
                Matcher m = Pattern.compile("^(\\d+)-").matcher(p.getFileName().toString());
                if (m.find()) max = Math.max(max, Integer.parseInt(m.group(1)));
            }
        }
        seq.set(max);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    private static final class Reply {
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply status(int status, String text) {
            Reply r = new Reply();
            r.status = status;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply xml(String xml) {
            return typed("text/xml; charset=UTF-8", xml);
        }

        static Reply json(String json) {
            return typed("application/json; charset=UTF-8", json);
        }

        static Reply html(String html) {
            return typed("text/html; charset=UTF-8", html);
        }

        private static Reply typed(String type, String text) {
            Reply r = new Reply();
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** gzip bytes sent as they are: no Content-Encoding, the app gunzips them itself */
        static Reply gzip(String xml) throws IOException {
            Reply r = new Reply();
            r.type = "application/octet-stream";
            r.body = gzipBytes(xml.getBytes(StandardCharsets.UTF_8));
            return r;
        }
    }

    private void handle(HttpExchange ex) {
        Reply r;
        String path = ex.getRequestURI().getPath();
        String what = ex.getRequestMethod() + " " + path;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals(SYNC_PATH)) {
                String a = ex.getRequestHeaders().getFirst("a");
                what = "a=" + a;
                r = sync(ex, a, body);
            } else if (path.equals(UPLOAD_PATH)) {
                r = upload(ex, body);
            } else {
                r = file(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.status(500, "Server error: " + e);
        }
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", r.type);
            for (Map.Entry<String, String> e : r.headers.entrySet()) h.add(e.getKey(), e.getValue());
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.status, head ? -1 : r.body.length);
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(r.body);
                }
            }
            System.out.println("[syncserver] " + what + " -> " + r.status + " (" + r.body.length + " bytes)");
        } catch (IOException e) {
            System.out.println("[syncserver] " + what + " -> " + r.status + " not delivered: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply sync(HttpExchange ex, String a, byte[] body) throws Exception {
        String v = ex.getRequestHeaders().getFirst("v");
        if (v == null || a == null) return Reply.status(400, "Missing header v or a");
        if (!v.trim().equals("11")) return Reply.status(420, "Unsupported version " + v);

        // actions whose body is the auth JSON itself
        if (a.equals("auth") || a.equals("user_data_ask") || a.equals("user_data_snd") || a.equals("ad_rpt")) {
            Map<String, Object> j = asMap(parseJson(gunzipText(body)));
            User u = checkAuth(j);
            if (u == null) return Reply.status(401, "Bad login or password");
            switch (a) {
                case "auth": {
                    String sid = UUID.randomUUID().toString();
                    sessions.put(sid, u.login);
                    lastLogin = u.login;
                    Reply r = Reply.status(200, "OK");
                    r.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
                    return r;
                }
                case "user_data_ask":
                    return Reply.json(userData(u));
                case "user_data_snd":
                    keep(a, u.login, body);
                    return Reply.json("{\"status\":\"ok\"}");
                default:
                    return Reply.html(adReport(u, ex.getRequestHeaders().getFirst("ad_id"),
                            ex.getRequestHeaders().getFirst("id_mio")));
            }
        }
        if (a.equals("deauth")) {
            String sid = sessionId(ex);
            String login = sid != null ? sessions.remove(sid) : null;
            if (login == null || login.equals(lastLogin)) lastLogin = null;
            return Reply.status(200, "OK");
        }

        User u = currentUser(ex);
        if (u == null) return Reply.status(401, "No session");

        if (UPLOADS.containsKey(a)) {
            int n = keep(a, u.login, body);
            return Reply.xml(ack(UPLOADS.get(a), uploadId(gunzipText(body), n)));
        }
        switch (a) {
            case "sync_full":
                return Reply.gzip(download(u, true));
            case "sync_delta": {
                State last = State.load(stateFile(u.login));
                if (last == null) return Reply.status(521, "No confirmed sync for " + u.login + " - full sync needed");
                return Reply.gzip(download(u, false));
            }
            case "sync_confirm": {
                State st = pending.remove(u.login);
                if (st != null) st.save(stateFile(u.login));
                return Reply.status(200, "OK");
            }
            case "get_extorder":
                return Reply.gzip(extOrders(u, ex.getRequestHeaders().getFirst("id_kli")));
            case "kli_search":
                return Reply.json(kliSearch(u, asMap(parseJson(gunzipText(body)))));
            case "kli_new": {
                int n = keep(a, u.login, body);
                return Reply.json(kliNew(u, asMap(parseJson(gunzipText(body))), n));
            }
            case "kli_add":
                keep(a, u.login, body);
                return Reply.json("{\"status\":\"ok\"}");
            case "aml_check":
                return Reply.json(amlCheck(asMap(parseJson(gunzipText(body)))));
            case "unbound_dev":
                keep(a, u.login, body);
                return Reply.json("{\"status\":\"ok\"}");
            default:
                return Reply.status(400, "Unknown action " + a);
        }
    }

    private static String sessionId(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String c : cookies) {
            for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) return kv[1];
            }
        }
        return null;
    }

    private User currentUser(HttpExchange ex) throws Exception {
        String sid = sessionId(ex);
        String login = sid != null ? sessions.get(sid) : null;
        if (login == null) login = lastLogin;
        return login == null ? null : users().get(login);
    }

    private User checkAuth(Map<String, Object> j) throws Exception {
        User u = users().get(str(j.get("user_login")));
        if (u == null) return null;
        return passwdHash(u.password, str(j.get("salt"))).equals(str(j.get("user_password"))) ? u : null;
    }

    /** As tasks/tools/Auth.makePasswdHash: SHA-1 of password+salt, hex without leading zeros. */
    static String passwdHash(String pass, String salt) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update((pass + salt).getBytes(StandardCharsets.UTF_8));
        return new BigInteger(1, md.digest()).toString(16);
    }

    private Reply upload(HttpExchange ex, byte[] body) throws Exception {
        Headers h = ex.getRequestHeaders();
        User u = users().get(h.getFirst("user_login"));
        if (u == null || !u.password.equals(h.getFirst("user_password"))) return Reply.status(401, "Bad login or password");
        String name = h.getFirst("uploaded_file");
        byte[] content = body;
        String ct = h.getFirst("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (bm != null && bm.find()) {
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delim, 0);
            int headEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0) {
                String partHead = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(partHead);
                if (fm.find() && name == null) name = fm.group(1);
                int from = headEnd + 4;
                int end = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), from);
                content = java.util.Arrays.copyOfRange(body, from, end < 0 ? body.length : end);
            }
        }
        if (name == null || name.isBlank()) name = "file";
        name = Paths.get(name).getFileName().toString().replaceAll("[^A-Za-z0-9._]", "_");
        int n = seq.incrementAndGet();
        Files.write(outbox.resolve(String.format("%06d-upload-%s-%s", n, u.login, name)), content);
        return Reply.xml(ack("upload", String.valueOf(n)));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    /** Any other path: a file under <data>/files (e.g. the APK an update message points to). */
    private Reply file(String path) throws IOException {
        Path root = data.resolve("files");
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(root) || !Files.isRegularFile(p)) return Reply.status(404, "Not found");
        Reply r = new Reply();
        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
        r.type = n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".html") || n.endsWith(".htm") ? "text/html; charset=UTF-8"
                : n.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
        r.body = Files.readAllBytes(p);
        return r;
    }

    private static String ack(String element, String id) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + element + "><status>OK</status><id>"
                + esc(id) + "</id></" + element + ">";
    }

    /** The id the upload carried: its "id" (or KP/KW "numer"); for a list the ids of its items. */
    private static String uploadId(String text, int n) {
        Object o;
        try {
            o = parseJson(text);
        } catch (Exception e) {
            return String.valueOf(n);
        }
        if (o instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (m.get("id") != null) return str(m.get("id"));
            if (m.get("numer") != null) return str(m.get("numer"));
            for (Object v : m.values()) if (v instanceof List) o = v;
        }
        if (o instanceof List) {
            List<String> ids = new ArrayList<>();
            for (Object e : (List<?>) o) {
                if (e instanceof Map && ((Map<?, ?>) e).get("id") != null) ids.add(str(((Map<?, ?>) e).get("id")));
            }
            if (!ids.isEmpty()) return String.join(",", ids);
        }
        return String.valueOf(n);
    }

    /** Keeps the gunzipped body in the outbox; returns its number. */
    private int keep(String action, String login, byte[] body) throws IOException {
        int n = seq.incrementAndGet();
        Files.write(outbox.resolve(String.format("%06d-%s-%s.json", n, action, login)), gunzip(body));
        return n;
    }

    private Path stateFile(String login) {
        return outbox.resolve(".sync-" + login + ".state");
    }

    // ------------------------------------------------------------------------------------------
    // data

    static final class User {
        String login, password, mail;
        final LinkedHashMap<String, String> row = new LinkedHashMap<>();
    }

    static final class Row {
        final String element;
        final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        final Map<String, String> meta = new HashMap<>();
        /** made from an upload: sent in a full sync only, never part of a delta */
        boolean echo;

        Row(String element) {
            this.element = element;
        }

        String get(String k) {
            return attrs.get(k);
        }

        Row copy() {
            Row r = new Row(element);
            r.attrs.putAll(attrs);
            r.meta.putAll(meta);
            r.echo = echo;
            return r;
        }
    }

    private static final class Section {
        final String name;
        final List<Row> rows = new ArrayList<>();

        Section(String name) {
            this.name = name;
        }
    }

    /** Reads <root><section><row a=".."/>...</section>...</root> keeping attribute order. */
    private static List<Section> readSections(Path file) throws Exception {
        List<Section> res = new ArrayList<>();
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        f.newSAXParser().parse(file.toFile(), new DefaultHandler() {
            int depth;
            Section cur;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes at) {
                depth++;
                if (depth == 2) {
                    cur = new Section(localName);
                    res.add(cur);
                } else if (depth == 3) {
                    Row r = new Row(localName);
                    for (int i = 0; i < at.getLength(); i++) {
                        String k = at.getLocalName(i).isEmpty() ? at.getQName(i) : at.getLocalName(i);
                        if (k.startsWith("_")) r.meta.put(k, at.getValue(i));
                        else r.attrs.put(k, at.getValue(i));
                    }
                    cur.rows.add(r);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                depth--;
            }
        });
        return res;
    }

    private Map<String, User> users() throws Exception {
        Map<String, User> res = new LinkedHashMap<>();
        for (Section s : readSections(data.resolve("users.xml"))) {
            for (Row r : s.rows) {
                User u = new User();
                u.login = r.attrs.remove("login");
                u.password = r.attrs.remove("password");
                u.mail = r.attrs.remove("mail");
                u.row.putAll(r.attrs);
                res.put(u.login, u);
            }
        }
        // what a user sent with user_data_snd replaces the data
        for (Upload up : uploads("user_data_snd")) {
            User u = res.get(up.login);
            if (u == null) continue;
            Map<String, Object> j = asMap(up.json);
            if (j.get("imie_nazwisko") != null) u.row.put("imie_nazwisko", str(j.get("imie_nazwisko")));
            if (j.get("nr_tel") != null) u.row.put("nr_tel", str(j.get("nr_tel")));
            if (j.get("mail") != null) u.mail = str(j.get("mail"));
        }
        return res;
    }

    private Properties settings() throws IOException {
        Properties p = new Properties();
        Path f = data.resolve("settings.properties");
        if (Files.isRegularFile(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    /** All sections of the sync folder, merged by name, in the files' order. */
    private LinkedHashMap<String, List<Row>> tables() throws Exception {
        LinkedHashMap<String, List<Row>> res = new LinkedHashMap<>();
        List<Path> files;
        try (Stream<Path> st = Files.list(data.resolve("sync"))) {
            files = st.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            for (Section s : readSections(f)) res.computeIfAbsent(s.name, k -> new ArrayList<>()).addAll(s.rows);
        }
        return res;
    }

    // ------------------------------------------------------------------------------------------
    // ${...} values

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]*)\\}");

    private final class Ctx {
        final LocalDate today = LocalDate.now();
        final User user;
        LocalDate day;

        Ctx(User user) {
            this.user = user;
        }

        String expand(String v) {
            if (v == null || !v.contains("${")) return v;
            Matcher m = VAR.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(value(m.group(1).trim())));
            m.appendTail(sb);
            return sb.toString();
        }

        private String value(String e) {
            Matcher m = Pattern.compile("^(date|iso|ms|ts)\\s*(?:([+-])\\s*(\\d+))?$").matcher(e);
            if (m.matches()) {
                long n = m.group(2) == null ? 0 : Long.parseLong(m.group(3)) * (m.group(2).equals("-") ? -1 : 1);
                LocalDate d = today.plusDays(n);
                switch (m.group(1)) {
                    case "date":
                        return d.format(YMD);
                    case "iso":
                        return d.toString();
                    case "ms":
                        return String.valueOf(d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    default:
                        return LocalDateTime.now().plusDays(n).format(TS);
                }
            }
            if (e.startsWith("d.ifpast:")) return day != null && day.isBefore(today) ? e.substring(9) : "0";
            switch (e) {
                case "now":
                    return String.valueOf(System.currentTimeMillis());
                case "year":
                    return String.valueOf(today.getYear());
                case "month":
                    return String.valueOf(today.getMonthValue());
                case "monthstart":
                    return today.withDayOfMonth(1).format(YMD);
                case "monthend":
                    return today.withDayOfMonth(today.lengthOfMonth()).format(YMD);
                case "login":
                    return user.login;
                case "user_id":
                    return user.row.getOrDefault("user_id", "0");
                case "base":
                    return "http://127.0.0.1:" + port();
                case "d.date":
                    return day.format(YMD);
                case "d.n":
                    return String.valueOf(day.getDayOfMonth());
                case "d.week":
                    return String.valueOf(day.get(WeekFields.of(DayOfWeek.MONDAY, 1).weekOfMonth()));
                case "d.free":
                    return day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY ? "1" : "0";
                default:
                    throw new IllegalArgumentException("unknown ${" + e + "}");
            }
        }

        /** The row's copies with values computed (one per day of the month for _each="day"). */
        List<Row> rows(Row r) {
            List<Row> res = new ArrayList<>();
            if ("day".equals(r.meta.get("_each"))) {
                for (int i = 1; i <= today.lengthOfMonth(); i++) {
                    day = today.withDayOfMonth(i);
                    res.add(expanded(r));
                }
                day = null;
            } else {
                res.add(expanded(r));
            }
            return res;
        }

        private Row expanded(Row r) {
            Row c = r.copy();
            c.attrs.replaceAll((k, v) -> expand(v));
            c.meta.replaceAll((k, v) -> expand(v));
            return c;
        }
    }

    private static boolean forUser(Row r, String login) {
        String f = r.meta.get("_for");
        if (f == null || f.isBlank()) return true;
        for (String l : f.split("[ ,;]+")) if (l.equals(login)) return true;
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // uploads read back

    private static final class Upload {
        int n;
        String action, login;
        Object json;
    }

    private List<Upload> uploads(String action) throws IOException {
        List<Upload> res = new ArrayList<>();
        for (Path p : received(action)) {
            String[] f = p.getFileName().toString().replaceFirst("\\.json$", "").split("-", 3);
            Upload u = new Upload();
            u.n = Integer.parseInt(f[0]);
            u.action = f[1];
            u.login = f[2];
            try {
                u.json = parseJson(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.out.println("[syncserver] skipping unreadable " + p.getFileName() + ": " + e);
                continue;
            }
            res.add(u);
        }
        return res;
    }

    private List<Upload> uploads(String action, String login) throws IOException {
        List<Upload> res = new ArrayList<>();
        for (Upload u : uploads(action)) if (u.login.equals(login)) res.add(u);
        return res;
    }

    /** The list inside an upload: the JSON array itself or the array under key. */
    private static List<Map<String, Object>> items(Object json, String key) {
        Object o = json;
        if (key != null && json instanceof Map) o = ((Map<?, ?>) json).get(key);
        List<Map<String, Object>> res = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<?>) o) res.add(asMap(e));
        return res;
    }

    /**
     * One row from JSON keys: "attr" or "attr=jsonKey"; a leading "$" marks text (absent or empty
     * gives " "), other values are numbers (absent gives 0).
     */
    private static Row row(Map<String, Object> j, String... attrs) {
        Row r = new Row("insert");
        for (String a : attrs) {
            boolean text = a.startsWith("$");
            String[] f = (text ? a.substring(1) : a).split("=", 2);
            Object v = j.get(f.length == 2 ? f[1] : f[0]);
            String s = v == null ? "" : str(v);
            r.attrs.put(f[0], s.isEmpty() ? (text ? " " : "0") : s);
        }
        return r;
    }

    private static Row echo(Row r) {
        r.echo = true;
        return r;
    }

    // ------------------------------------------------------------------------------------------
    // the user's view of the data

    private final class View {
        final User user;
        final LinkedHashMap<String, List<Row>> sections = new LinkedHashMap<>();
        final List<Row> params = new ArrayList<>();
        final List<Row> messages = new ArrayList<>();
        final StringBuilder history = new StringBuilder();

        View(User user) {
            this.user = user;
        }
    }

    private View view(User u) throws Exception {
        View v = new View(u);
        Ctx ctx = new Ctx(u);
        LinkedHashMap<String, List<Row>> all = tables();

        // points given to the user by kli_add
        Set<String> addKli = new HashSet<>();
        Set<String> addMio = new HashSet<>();
        for (Upload up : uploads("kli_add", u.login)) {
            Map<String, Object> j = asMap(up.json);
            addKli.add(str(j.get("id_kli")));
            addMio.add(str(j.get("id_kli")) + "/" + str(j.get("id_mio")));
        }

        List<String> order = new ArrayList<>(SPECS.keySet());
        for (String s : all.keySet()) if (!order.contains(s) && !s.equals("param") && !s.equals("messages")) order.add(s);
        for (String s : order) v.sections.put(s, new ArrayList<>());

        for (Map.Entry<String, List<Row>> e : all.entrySet()) {
            for (Row raw : e.getValue()) {
                for (Row r : ctx.rows(raw)) {
                    boolean mine = forUser(r, u.login);
                    if (!mine && r.get("id_kli") != null && addKli.contains(r.get("id_kli"))) {
                        String mio = r.get("id_mio");
                        mine = mio == null || mio.equals("0") || addMio.contains(r.get("id_kli") + "/" + mio);
                    }
                    if (!mine) continue;
                    if (e.getKey().equals("param")) v.params.add(r);
                    else if (e.getKey().equals("messages")) v.messages.add(r);
                    else v.sections.get(e.getKey()).add(r);
                }
            }
        }

        adjustStock(v.sections.get("stan"));
        adjustReceivables(v.sections.get("fakturan"));
        echoRows(v);
        history(v);
        return v;
    }

    /** Stock less what the uploaded documents took out of each warehouse. */
    private void adjustStock(List<Row> stan) throws IOException {
        Map<String, BigDecimal> out = new HashMap<>();
        for (Upload up : latest(uploads("send_doc"), "id")) {
            Map<String, Object> d = asMap(up.json);
            for (Map<String, Object> p : items(d, "pozycje")) {
                out.merge(str(p.get("id_tow")) + "|" + str(d.get("magazyn")), dec(p.get("ilosc")), BigDecimal::add);
            }
        }
        for (Row r : stan) {
            BigDecimal q = out.get(r.get("id_tow") + "|" + r.get("magazyn"));
            if (q != null) r.attrs.put("stan_mag", plain(new BigDecimal(r.get("stan_mag")).subtract(q)));
        }
    }

    /** Receivables with the payments of the uploaded KP added to what was paid. */
    private void adjustReceivables(List<Row> fakturan) throws IOException {
        Map<String, BigDecimal> paid = new HashMap<>();
        for (Upload up : latest(uploads("send_kp"), "numer", "rok")) {
            Map<String, Object> kp = asMap(up.json);
            String an = str(kp.get("anulowane"));
            if (an.equalsIgnoreCase("Y") || an.equalsIgnoreCase("T") || an.equals("1")) continue;
            for (Map<String, Object> p : items(kp, "pozycje")) {
                paid.merge(str(p.get("nal_id")), dec(p.get("wplata")), BigDecimal::add);
            }
        }
        for (Row r : fakturan) {
            BigDecimal w = paid.get(r.get("id"));
            if (w != null) r.attrs.put("kasa", plain(new BigDecimal(r.get("kasa")).add(w)));
        }
    }

    /** The last upload of each record (a record sent twice counts once). */
    private static List<Upload> latest(List<Upload> list, String... key) {
        LinkedHashMap<String, Upload> m = new LinkedHashMap<>();
        for (Upload u : list) {
            StringBuilder k = new StringBuilder(u.login);
            for (String f : key) k.append('|').append(str(asMap(u.json).get(f)));
            m.remove(k.toString());
            m.put(k.toString(), u);
        }
        return new ArrayList<>(m.values());
    }

    /** Rows the ERP holds because the user uploaded them. */
    private void echoRows(View v) throws Exception {
        String login = v.user.login;
        List<Row> add;

        add = v.sections.get("survey_r");
        for (Upload up : uploads("send_survey", login)) {
            add.add(echo(row(asMap(up.json), "survey_id", "id_kli", "id_mio")));
        }
        add = v.sections.get("wizyty_realizacja");
        for (Upload up : uploads("send_wr", login)) {
            for (Map<String, Object> j : items(up.json, null)) {
                add.add(echo(row(j, "id", "data", "$typ", "id_kli", "id_mio", "do_weryfikacji", "dt_start", "dt_koniec",
                        "dystans", "$koordynaty", "powod_id", "zam_id")));
            }
        }
        add = v.sections.get("trasa_realizacja");
        for (Upload up : uploads("tr_real", login)) {
            for (Map<String, Object> j : items(up.json, "positions")) {
                add.add(echo(row(j, "n1", "n2", "n3", "$a1", "$a2", "$a3", "czas", "czynnosc_id=id_czynnosc",
                        "kli_id=id_kli", "mio_id=id_mio")));
            }
        }
        add = v.sections.get("mck_cena");
        for (Upload up : uploads("send_mck_ceny", login)) {
            for (Map<String, Object> j : items(up.json, "ceny")) {
                add.add(echo(row(j, "konkurent_id", "$konkurent_text", "zrodlo_id", "plik_id", "prom_id", "cena", "tow_id",
                        "$magazyn", "czas", "$uwagi")));
            }
        }
        add = v.sections.get("klient_upu");
        for (Upload up : uploads("send_ku", login)) {
            for (Map<String, Object> j : items(up.json, "positions")) {
                add.add(echo(row(j, "id_kli", "id_tow", "cena", "data_od", "data_do")));
            }
        }
        add = v.sections.get("klient_msg");
        for (Upload up : uploads("send_msg_kli", login)) {
            int i = 0;
            for (Map<String, Object> j : items(up.json, "klienci-msg")) {
                Row r = row(j, "id_kli", "$nadawca", "$tresc", "ts_create");
                r.attrs.put("id", String.valueOf(up.n * 100L + i++));
                r.attrs.put("sender_user_id", v.user.row.getOrDefault("user_id", "0"));
                add.add(echo(r));
            }
        }
        add = v.sections.get("bloczki_kp_anulowany");
        for (Upload up : uploads("send_kp_ba", login)) {
            add.add(echo(row(asMap(up.json), "id", "$nr_blok", "blok_id", "nr_anulowany", "$przyczyna")));
        }
        // clients made by kli_new, as the app stored them from the answer
        for (Upload up : uploads("kli_new", login)) {
            Map<String, Object> k = newClient(asMap(up.json), up.n);
            v.sections.get("klient").add(klientRow(k));
            v.sections.get("kliento").add(echo(row(k, "id=id_mio_recno", "id_mio=id_mio_10", "id_kli=id_kli_10",
                    "$nazwisko", "$ulica", "$pna", "$miasto", "$k_telefon", "baza_d4g", "$lokalizacja", "neg_cmi",
                    "neg_mn", "$neg_nowy", "$k_siec", "$k_kolor", "cdpmp", "$k_fid", "$k_idsap")));
            Set<String> mags = new HashSet<>();
            for (Row m : v.sections.get("magaz")) {
                if (mags.add(m.get("mag_klimag"))) {
                    Row km = new Row("insert");
                    km.attrs.put("id_kli", str(k.get("id_kli_10")));
                    km.attrs.put("magazyn", m.get("mag_klimag"));
                    km.attrs.put("km_gr_rab", "0");
                    for (String a : new String[]{"km_cena_p", "km_cena_g", "km_cena_t"}) km.attrs.put(a, " ");
                    for (String a : new String[]{"km_upu_p", "km_upu_g", "km_upu_t0", "km_upu_t1", "km_upu_t2",
                            "km_upu_t3", "km_ter_t1", "km_ter_t2", "km_ter_t3"}) km.attrs.put(a, "0");
                    for (String a : new String[]{"km_cena_f", "km_akwi1", "km_akwi2", "km_kolor"}) km.attrs.put(a, " ");
                    km.attrs.put("km_upupapdo", "0");
                    km.echo = true;
                    v.sections.get("klimag").add(km);
                }
            }
        }
    }

    /** The klient row of a client made by kli_new, with the values KliHelper gives it. */
    private static Row klientRow(Map<String, Object> k) {
        Row r = row(k, "id_kli=id_kli_10", "$nazwisko", "$pelna_nazwa", "$ulica", "$pna", "$miasto", "$nip");
        String[][] defs = {{"gr_rab", "0"}, {"telefon", " "}, {"symbol_o", "F"}, {"wz", "N"}, {"spos_zap", "G"},
                {"termin", "0"}, {"saldo_od", "0"}, {"cena_p", str(k.get("k_cena_p"))}, {"upu_p", "0"},
                {"cena_g", str(k.get("k_cena_g"))}, {"upu_g", "0"}, {"cena_t", str(k.get("k_cena_g"))},
                {"upu_t0", "0"}, {"upu_t1", "0"}, {"upu_t2", "0"}, {"upu_t3", "0"}, {"ter_t1", "0"}, {"ter_t2", "0"},
                {"ter_t3", "0"}, {"blokada", "N"}, {"blokadat", "Y"}, {"blokadad", "N"}, {"cena_f", " "},
                {"towtab", "N"}, {"centab", "N"}, {"bezprom", "N"}, {"cena_spec_2", "N"}, {"cena_spec_3", "N"},
                {"cena_spec_4", "N"}, {"akcja_5", "N"}, {"bezspec", "N"}, {"baza_d4g", "0"}, {"odblomin", "N"},
                {"lokalizacja", " "}, {"k_bank_k", " "}, {"k_limit", "0"}, {"k_limit_ch", "0"}, {"k_limit_dt", "0"},
                {"k_upu_topr", "0"}, {"k_dat_topr", "0"}, {"neg_cmi", "0"}, {"neg_mn", "0"}, {"neg_nowy", "N"},
                {"k_bproprod", " "}, {"k_bproprod_w", " "}, {"k_noweban", "N"}, {"k_mobbezfa", "N"},
                {"k_akcja_na", " "}, {"k_akcja_nr", "0"}, {"k_cenglob", "N"}, {"k_siec", " "}, {"k_kolor", " "},
                {"k_grupa3", " "}, {"cdpmp", "0"}, {"k_bminlog", "N"}, {"k_wartpote", "0"}, {"cena_spec_6", "N"},
                {"k_bez_cest", "N"}, {"k_u1", " "}, {"k_u2", " "}, {"k_u3", " "}, {"k_u4", " "}, {"k_u5", " "},
                {"k_bezterm", "N"}, {"k_noweopa", "N"}, {"k_lim_oddt", "0"}, {"k_eoid", " "}, {"k_rodo_wyd", "N"},
                {"k_got2prz", " "}, {"k_aml", "N"}, {"k_towmix", "N"}, {"k_idsap", " "}, {"k_blomingr", " "},
                {"k_blominpr", " "}};
        for (String[] d : defs) r.attrs.put(d[0], d[1]);
        r.echo = true;
        return r;
    }

    /** Orders, documents, KP, KW and cash reports the user uploaded, as history of a full sync. */
    private void history(View v) throws Exception {
        String login = v.user.login;
        StringBuilder sb = v.history;
        String[] orderHead = {"czas", "data", "dats", "$dok", "zam_id=id", "id_kli", "id_mio", "$klient_label",
                "kwota_imp", "$magazyn", "$mio_label", "pozycji", "procent_d", "$spos_zapl", "termin", "upust",
                "$uwaga", "wart_vat", "wart_zl", "$zam_znacznik"};
        String[] item = {"cena", "$grupa", "id", "id_tow", "ilosc", "$jm", "$kod", "$kod2", "$kod3", "$kod4",
                "$nazwa_towaru", "upust", "vat", "wart_zl=wartosc", "wart_vat=wartosc_vat", "id_listing", "$uwaga",
                "cezakwr"};
        List<Upload> list = latest(uploads("send_order", login), "id");
        if (!list.isEmpty()) {
            sb.append("<orders>\n");
            for (Upload up : list) record(sb, "order", asMap(up.json), orderHead, item);
            sb.append("</orders>\n");
        }
        list = latest(uploads("send_doc", login), "id");
        if (!list.isEmpty()) {
            String[] head = {"czas", "data", "dats", "$dok", "dok_numer", "dok_rok", "doc_id=id", "id_kli", "id_mio",
                    "$klient_label", "kwota_imp", "$magazyn", "$mio_label", "pozycji", "procent_d", "$spos_zapl",
                    "termin", "upust", "$uwaga", "wart_vat", "wart_zl", "kor_dok_id"};
            String[] docItem = java.util.Arrays.copyOf(item, item.length + 1);
            docItem[item.length] = "$pkwiu";
            sb.append("<docs>\n");
            for (Upload up : list) record(sb, "doc", asMap(up.json), head, docItem);
            sb.append("</docs>\n");
        }
        list = latest(uploads("send_kp", login), "numer", "rok");
        if (!list.isEmpty()) {
            sb.append("<kps>\n");
            for (Upload up : list) {
                record(sb, "kp", asMap(up.json), new String[]{"czas", "numer", "rok", "id_kli", "$klient_label", "data",
                        "wartosc", "$komentarz", "$anulowane", "blok_id", "nr_zblok", "$nr_blok"},
                        new String[]{"nal_id", "id", "$tytul", "wplata"});
            }
            sb.append("</kps>\n");
        }
        list = latest(uploads("send_kw", login), "numer", "rok");
        if (!list.isEmpty()) {
            sb.append("<kws>\n");
            for (Upload up : list) {
                record(sb, "kw", asMap(up.json), new String[]{"czas", "numer", "rok", "id_kli", "$klient_label", "data",
                        "wartosc", "$dodatki", "$tytul"}, null);
            }
            sb.append("</kws>\n");
        }
        list = latest(uploads("send_rk", login), "id");
        if (!list.isEmpty()) {
            sb.append("<rks>\n");
            for (Upload up : list) {
                record(sb, "rk", asMap(up.json), new String[]{"czas", "data", "id", "kp_od", "kw_od", "kp_od_rok",
                        "kw_od_rok", "kp_do", "kw_do", "kp_do_rok", "kw_do_rok", "dok_od", "dok_do", "st_pocz",
                        "st_konc"}, null);
            }
            sb.append("</rks>\n");
        }
    }

    private static void record(StringBuilder sb, String element, Map<String, Object> j, String[] head, String[] item) {
        sb.append('<').append(element);
        attrs(sb, row(j, head).attrs);
        if (item == null) {
            sb.append("/>\n");
            return;
        }
        sb.append(">\n");
        for (Map<String, Object> p : items(j, "pozycje")) {
            sb.append("  <item");
            attrs(sb, row(p, item).attrs);
            sb.append("/>\n");
        }
        sb.append("</").append(element).append(">\n");
    }

    // ------------------------------------------------------------------------------------------
    // sync_full / sync_delta

    /** What a user was sent: per section the row keys with a hash of the row. */
    private static final class State {
        final Map<String, Map<String, String>> rows = new TreeMap<>();

        static State load(Path f) throws IOException {
            if (!Files.isRegularFile(f)) return null;
            State s = new State();
            for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                String[] p = line.split("\t", 3);
                if (p.length == 3) s.rows.computeIfAbsent(p[0], k -> new LinkedHashMap<>()).put(p[1], p[2]);
            }
            return s;
        }

        void save(Path f) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Map<String, String>> e : rows.entrySet()) {
                for (Map.Entry<String, String> r : e.getValue().entrySet()) {
                    sb.append(e.getKey()).append('\t').append(r.getKey()).append('\t').append(r.getValue()).append('\n');
                }
            }
            Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String key(Spec sp, Row r) {
        StringBuilder k = new StringBuilder();
        for (String a : sp == null ? new String[0] : sp.key) {
            if (k.length() > 0) k.append('|');
            k.append(r.get(a) == null ? "" : r.get(a).replace("\t", " ").replace("\n", " ").replace("|", "/"));
        }
        return k.length() == 0 ? hash(r) : k.toString();
    }

    private static String hash(Row r) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (Map.Entry<String, String> e : r.attrs.entrySet()) {
                md.update((e.getKey() + "=" + e.getValue() + "\u0001").getBytes(StandardCharsets.UTF_8));
            }
            return new BigInteger(1, md.digest()).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String download(User u, boolean full) throws Exception {
        View v = view(u);
        State last = full ? null : State.load(stateFile(u.login));
        State now = new State();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jfm>\n");

        sb.append("<user>\n");
        rowXml(sb, "insert", v.user.row);
        sb.append("</user>\n");
        // parametry is emptied on every sync: always the whole set
        sb.append("<param>\n");
        for (Row r : v.params) rowXml(sb, "insert", r.attrs);
        sb.append("</param>\n");

        for (Map.Entry<String, List<Row>> e : v.sections.entrySet()) {
            Spec sp = SPECS.get(e.getKey());
            Map<String, String> sent = new LinkedHashMap<>();
            StringBuilder rows = new StringBuilder();
            for (Row r : e.getValue()) {
                if (r.echo) {
                    if (full) rowXml(rows, "insert", r.attrs);
                    continue;
                }
                String k = key(sp, r);
                String h = hash(r);
                sent.put(k, h);
                if (full) {
                    rowXml(rows, "insert", r.attrs);
                } else {
                    Map<String, String> before = last.rows.getOrDefault(e.getKey(), Collections.emptyMap());
                    if (!before.containsKey(k)) rowXml(rows, "insert", r.attrs);
                    else if (!before.get(k).equals(h)) rowXml(rows, sp != null && sp.update ? "update" : "insert", r.attrs);
                }
            }
            if (!full && sp != null && sp.delete != null) {
                for (String k : last.rows.getOrDefault(e.getKey(), Collections.emptyMap()).keySet()) {
                    if (sent.containsKey(k)) continue;
                    String[] vals = k.split("\\|", -1);
                    LinkedHashMap<String, String> del = new LinkedHashMap<>();
                    for (int i = 0; i < sp.delete.length && i < vals.length; i++) del.put(sp.delete[i], vals[i]);
                    rowXml(rows, "delete", del);
                }
            }
            now.rows.put(e.getKey(), sent);
            if (rows.length() > 0) sb.append('<').append(e.getKey()).append(">\n").append(rows).append("</").append(e.getKey()).append(">\n");
        }

        Map<String, String> msgs = new LinkedHashMap<>();
        StringBuilder m = new StringBuilder();
        Map<String, String> before = last == null ? Collections.emptyMap() : last.rows.getOrDefault("messages", Collections.emptyMap());
        for (Row r : v.messages) {
            // a message is the same message whatever time it shows
            Row k = new Row("msg");
            k.attrs.put("od", r.get("od"));
            k.attrs.put("txt", r.get("txt"));
            String h = hash(k);
            msgs.put(h, h);
            if (full || !before.containsKey(h)) rowXml(m, "msg", r.attrs);
        }
        now.rows.put("messages", msgs);
        if (m.length() > 0) sb.append("<messages>\n").append(m).append("</messages>\n");

        if (full) sb.append(v.history);
        sb.append("</jfm>\n");
        pending.put(u.login, now);
        return sb.toString();
    }

    private static void rowXml(StringBuilder sb, String element, Map<String, String> attrs) {
        sb.append("  <").append(element);
        attrs(sb, attrs);
        sb.append("/>\n");
    }

    private static void attrs(StringBuilder sb, Map<String, String> attrs) {
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
        }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // get_extorder

    private String extOrders(User u, String idKliHeader) throws Exception {
        String idKli = idKliHeader != null && idKliHeader.trim().matches("\\d+") ? idKliHeader.trim() : null;
        Ctx ctx = new Ctx(u);
        List<Row> n = new ArrayList<>();
        List<Row> p = new ArrayList<>();
        Path f = data.resolve("extorder.xml");
        if (Files.isRegularFile(f)) {
            for (Section s : readSections(f)) {
                for (Row raw : s.rows) {
                    for (Row r : ctx.rows(raw)) {
                        if (!forUser(r, u.login)) continue;
                        if (s.name.equals("n")) n.add(r);
                        else if (s.name.equals("p")) p.add(r);
                    }
                }
            }
        }
        // the orders the user uploaded, as the ERP took them over
        for (Upload up : latest(uploads("send_order", u.login), "id")) {
            Map<String, Object> z = asMap(up.json);
            long orderId = 900000L + up.n;
            Row h = row(z, "data", "dats", "pozycji", "id_kli", "id_mio", "upust", "termin", "wart_zl", "wart_vat",
                    "$uwaga", "czas", "$spos_zapl", "$magazyn", "$dok", "procent_d", "$klient_label", "$mio_label");
            LinkedHashMap<String, String> a = new LinkedHashMap<>();
            a.put("order_id", String.valueOf(orderId));
            a.putAll(h.attrs);
            a.put("wuzet", "WZ/" + str(z.get("id")) + "/" + str(z.get("magazyn")));
            a.put("ref_ext", "ZAM/" + str(z.get("id")));
            a.put("zam_zrod", "P");
            Row hr = new Row("insert");
            hr.attrs.putAll(a);
            n.add(hr);
            int i = 0;
            for (Map<String, Object> it : items(z, "pozycje")) {
                Row pr = row(it, "id_tow", "$nazwa_towaru", "$kod", "$kod2", "$kod3", "$kod4", "$grupa", "$jm", "$uwaga",
                        "cena", "vat", "upust", "ilosc", "wartosc", "wartosc_vat", "cezakwr", "prom_key");
                LinkedHashMap<String, String> b = new LinkedHashMap<>();
                b.put("order_item_id", String.valueOf(orderId * 100 + i++));
                b.put("order_id", String.valueOf(orderId));
                b.putAll(pr.attrs);
                pr.attrs.clear();
                pr.attrs.putAll(b);
                p.add(pr);
            }
        }
        Set<String> ids = new HashSet<>();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ext>\n<n>\n");
        for (Row r : n) {
            if (idKli != null && !idKli.equals(r.get("id_kli"))) continue;
            ids.add(r.get("order_id"));
            rowXml(sb, "insert", r.attrs);
        }
        sb.append("</n>\n<p>\n");
        for (Row r : p) if (ids.contains(r.get("order_id"))) rowXml(sb, "insert", r.attrs);
        sb.append("</p>\n</ext>\n");
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // online client search

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** Every client the ERP knows (all users' and unassigned ones), with the points of each. */
    private List<Row> allClients(User u, String section) throws Exception {
        Ctx ctx = new Ctx(u);
        List<Row> res = new ArrayList<>();
        for (Row raw : tables().getOrDefault(section, Collections.emptyList())) res.addAll(ctx.rows(raw));
        return res;
    }

    private String kliSearch(User u, Map<String, Object> j) throws Exception {
        String nip = digits(str(j.get("nip")));
        Row k = null;
        for (Row r : allClients(u, "klient")) {
            if (!nip.isEmpty() && digits(r.get("nip")).equals(nip)) {
                k = r;
                break;
            }
        }
        if (k == null) {
            for (Upload up : uploads("kli_new")) {
                if (!nip.isEmpty() && digits(str(asMap(up.json).get("nip"))).equals(nip)) {
                    return toJson(newClient(asMap(up.json), up.n));
                }
            }
            return "{\"status\":0,\"status_info\":\"Klient o NIP " + nip + " nie istnieje\"}";
        }
        View v = view(u);
        Set<String> have = new HashSet<>();
        for (Row r : v.sections.get("kliento")) have.add(r.get("id"));
        List<Row> points = new ArrayList<>();
        boolean hasPoints = false;
        for (Row r : allClients(u, "kliento")) {
            if (!k.get("id_kli").equals(r.get("id_kli"))) continue;
            hasPoints = true;
            if (!have.contains(r.get("id"))) points.add(r);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        if (!hasPoints) {
            res.put("status", 1L);
            res.put("id_kli_10", num(k.get("id_kli")));
            res.put("id_mio_10", num(k.get("id_kli")));
            res.put("id_mio_recno", num(k.get("id_kli")));
            for (String a : new String[]{"nazwisko", "pelna_nazwa", "ulica", "pna", "miasto", "nip"}) res.put(a, k.get(a));
            res.put("k_cena_p", k.get("cena_p"));
            res.put("k_cena_g", k.get("cena_g"));
            return toJson(res);
        }
        res.put("status", 2L);
        res.put("status_info", points.isEmpty() ? "Wszystkie miejsca odbioru klienta są już przypisane"
                : "Miejsca odbioru do przypisania: " + points.size());
        for (String a : new String[]{"nazwisko", "nip", "pna", "miasto", "ulica"}) res.put(a, k.get(a));
        List<Object> mios = new ArrayList<>();
        for (Row r : points) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("baza_d4g", dec(r.get("baza_d4g")));
            m.put("cdpmp", num(r.get("cdpmp")));
            m.put("id", num(r.get("id")));
            m.put("id_kli_10", num(r.get("id_kli")));
            m.put("id_mio_10", num(r.get("id_mio")));
            for (String a : new String[]{"nazwisko", "lokalizacja", "miasto"}) m.put(a, r.get(a));
            m.put("neg_cmi", dec(r.get("neg_cmi")));
            m.put("neg_mn", dec(r.get("neg_mn")));
            for (String a : new String[]{"neg_nowy", "pna", "k_siec", "k_telefon", "ulica"}) m.put(a, r.get(a));
            mios.add(m);
        }
        res.put("mios", mios);
        return toJson(res);
    }

    /** The client kli_new made (upload number n): status 1 with the keys KliHelper reads. */
    private Map<String, Object> newClient(Map<String, Object> j, int n) throws Exception {
        Map<String, Object> res = new LinkedHashMap<>();
        long id = 900000L + n;
        res.put("status", 1L);
        res.put("id_kli_10", id);
        res.put("id_mio_10", id);
        res.put("id_mio_recno", id);
        String name = str(j.get("nazwisko"));
        res.put("nazwisko", name);
        res.put("pelna_nazwa", name);
        for (String a : new String[]{"ulica", "pna", "miasto", "nip"}) res.put(a, str(j.get(a)));
        res.put("k_telefon", str(j.get("telefon")).isEmpty() ? " " : str(j.get("telefon")));
        // price lists of a new client: those of the ERP's first client
        List<Row> kl = tables().getOrDefault("klient", Collections.emptyList());
        res.put("k_cena_p", kl.isEmpty() ? " " : kl.get(0).get("cena_p"));
        res.put("k_cena_g", kl.isEmpty() ? " " : kl.get(0).get("cena_g"));
        res.put("baza_d4g", 99999.0);
        res.put("lokalizacja", " ");
        res.put("neg_cmi", 0L);
        res.put("neg_mn", 0L);
        res.put("neg_nowy", "N");
        res.put("k_siec", " ");
        res.put("k_kolor", " ");
        res.put("cdpmp", 0L);
        return res;
    }

    private String kliNew(User u, Map<String, Object> j, int n) throws Exception {
        String nip = digits(str(j.get("nip")));
        for (Row r : allClients(u, "klient")) {
            if (!nip.isEmpty() && digits(r.get("nip")).equals(nip)) {
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("status", 1L);
                res.put("id_kli_10", num(r.get("id_kli")));
                res.put("id_mio_10", num(r.get("id_kli")));
                res.put("id_mio_recno", num(r.get("id_kli")));
                for (String a : new String[]{"nazwisko", "pelna_nazwa", "ulica", "pna", "miasto", "nip"}) res.put(a, r.get(a));
                res.put("k_cena_p", r.get("cena_p"));
                res.put("k_cena_g", r.get("cena_g"));
                return toJson(res);
            }
        }
        return toJson(newClient(j, n));
    }

    // ------------------------------------------------------------------------------------------
    // aml_check, user data, AD report

    private String amlCheck(Map<String, Object> j) throws Exception {
        String nip = digits(str(j.get("nip")));
        double kwota = dec(j.get("kwota")).doubleValue();
        double limit = Double.parseDouble(settings().getProperty("aml.limit", "15000"));
        Ctx ctx = new Ctx(null);
        for (Row raw : tables().getOrDefault("klient", Collections.emptyList())) {
            if (digits(raw.get("nip")).equals(nip) && raw.meta.get("_aml_limit") != null) {
                limit = Double.parseDouble(ctx.expand(raw.meta.get("_aml_limit")));
                break;
            }
        }
        String key = nip + "|" + LocalDate.now().format(YMD);
        double used = amlUsed.getOrDefault(key, 0.0);
        double left = limit - used;
        boolean ok = kwota <= left + 0.001;
        if (ok) {
            amlUsed.put(key, used + kwota);
            left -= kwota;
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("status", ok);
        res.put("limit", limit);
        res.put("zostalo", Math.max(0, Math.round(left * 100) / 100.0));
        return toJson(res);
    }

    private String userData(User u) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("imie_nazwisko", u.row.getOrDefault("imie_nazwisko", ""));
        res.put("nr_tel", u.row.getOrDefault("nr_tel", ""));
        res.put("mail", u.mail == null ? "" : u.mail);
        return toJson(res);
    }

    private String adReport(User u, String adId, String idMio) throws Exception {
        View v = view(u);
        Row ad = null;
        for (Row r : v.sections.get("ad")) if (r.get("id").equals(adId)) ad = r;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<style>body{font-family:sans-serif;font-size:12px}table{border-collapse:collapse}"
                + "td,th{border:1px solid #999;padding:2px 4px}td.n{text-align:right}</style></head><body>\n");
        if (ad == null) {
            sb.append("<p>Brak akcji/celu o id ").append(esc(String.valueOf(adId))).append("</p>");
        } else {
            double target = Double.parseDouble(ad.get("target"));
            double real = Double.parseDouble(ad.get("realizacja"));
            sb.append("<h3>").append(esc(ad.get("nazwa"))).append("</h3>\n<p>Cel: ").append(money(target))
                    .append("<br>Realizacja: ").append(money(real))
                    .append(target > 0 ? " (" + Math.round(real * 100 / target) + "%)" : "")
                    .append("<br>Estymacja: ").append(money(Double.parseDouble(ad.get("estymacja")))).append("</p>\n");
            sb.append("<table><tr><th>Klient</th><th>NIP</th><th>Adres</th><th>Miejsce</th><th>Suma</th></tr>\n");
            double sum = 0;
            for (Row d : v.sections.get("ad_details")) {
                if (!d.get("ad_id").equals(adId)) continue;
                if (idMio != null && !idMio.trim().isEmpty() && !idMio.trim().equals(d.get("id_mio"))) continue;
                double s = Double.parseDouble(d.get("suma"));
                sum += s;
                sb.append("<tr><td>").append(esc(d.get("nazwa_pelna"))).append("</td><td>").append(esc(d.get("nip")))
                        .append("</td><td>").append(esc(d.get("kod") + " " + d.get("miasto") + ", " + d.get("ulica")))
                        .append("</td><td>").append(esc(d.get("mio"))).append("</td><td class=\"n\">").append(money(s))
                        .append("</td></tr>\n");
            }
            sb.append("<tr><th colspan=\"4\">Razem</th><th>").append(money(sum)).append("</th></tr></table>\n");
        }
        sb.append("<p><small>").append(esc(u.row.getOrDefault("imie_nazwisko", u.login))).append(", ")
                .append(LocalDateTime.now().format(TS)).append("</small></p>\n</body></html>\n");
        return sb.toString();
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%,.2f", d).replace(',', ' ').replace('.', ',') + " zł";
    }

    // ------------------------------------------------------------------------------------------
    // small helpers: gzip, numbers, JSON

    static byte[] gzipBytes(byte[] b) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(b);
        }
        return bos.toByteArray();
    }

    /** The body gunzipped (a body that is not gzip is taken as it is). */
    static byte[] gunzip(byte[] b) throws IOException {
        if (b.length < 2 || (b[0] & 0xff) != 0x1f || (b[1] & 0xff) != 0x8b) return b;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            return in.readAllBytes();
        }
    }

    static String gunzipText(byte[] b) throws IOException {
        return new String(gunzip(b), StandardCharsets.UTF_8);
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof BigDecimal) return plain((BigDecimal) o);
        return String.valueOf(o);
    }

    static BigDecimal dec(Object o) {
        if (o instanceof BigDecimal) return (BigDecimal) o;
        String s = str(o).trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static Object num(String s) {
        BigDecimal d = dec(s);
        return d.stripTrailingZeros().scale() <= 0 ? (Object) d.longValue() : (Object) d.doubleValue();
    }

    static String plain(BigDecimal d) {
        String s = d.stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** JSON text to Map / List / String / BigDecimal / Boolean / null. */
    static Object parseJson(String s) {
        JsonParser p = new JsonParser(s);
        p.ws();
        if (p.i >= s.length()) return new LinkedHashMap<String, Object>();
        Object o = p.value();
        p.ws();
        if (p.i != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + p.i);
        return o;
    }

    private static final class JsonParser {
        final String s;
        int i;

        JsonParser(String s) {
            this.s = s;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        char next() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
            return s.charAt(i);
        }

        Object value() {
            char c = next();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (next() == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    if (next() != '"') throw new IllegalArgumentException("JSON: key expected at " + i);
                    String k = string();
                    if (next() != ':') throw new IllegalArgumentException("JSON: ':' expected at " + i);
                    i++;
                    m.put(k, value());
                    char d = next();
                    i++;
                    if (d == '}') return m;
                    if (d != ',') throw new IllegalArgumentException("JSON: ',' expected at " + (i - 1));
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (next() == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    char d = next();
                    i++;
                    if (d == ']') return l;
                    if (d != ',') throw new IllegalArgumentException("JSON: ',' expected at " + (i - 1));
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (st == i) throw new IllegalArgumentException("JSON: value expected at " + i);
            return new BigDecimal(s.substring(st, i));
        }

        String string() {
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        json(sb, o);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                json(sb, e);
            }
            sb.append(']');
        } else if (o instanceof BigDecimal) {
            sb.append(plain((BigDecimal) o));
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
