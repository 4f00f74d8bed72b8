package standin;

// Stands for the developer's and the firmware vendor's web servers that the app calls: the
// firmware-info service (signed, Base64 form field "data"), the firmware file host, the remote
// config file (with the developer's messages), the developer site's address, and the upload
// endpoints (OTA-check report, device info, crash log, App Center's log batches, gzip or not), and
// the region-CN firmware-info service
// (HTTPS, GET with the account token). One com.sun.net.httpserver server on 127.0.0.1 and a free
// port; the app reaches it through its own URL settings pointed at url(...). The same server also
// answers over HTTPS (httpsUrl(...)) with a certificate made for 127.0.0.1 by the JDK's keytool,
// which this machine trusts while the server runs (the JVM's default HTTPS socket factory, as a
// certificate in the host's trust store would be). It keeps what it is given and what it
// receives, and answers from that state.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalWebServer implements AutoCloseable {
    /** App Center's log URL is httpsUrl(APP_CENTER); the SDK posts each batch to APP_CENTER_LOGS. */
    public static final String APP_CENTER = "/appcenter", APP_CENTER_LOGS = APP_CENTER + "/logs";
    /** Paths the server answers on (PAGES: the developer site's base); the app's settings take url(path). */
    public static final String OTA = "/ota", FIRMWARE = "/firmware/", CONFIG = "/config.json",
            PAGES = "/pages/", OTA_REPORT = "/report", DEVICE_INFO = "/device", CRASH_UPLOAD = "/upload",
            FIRMWARE_INFO = "/firmware-info";

    /** A request the server took (each one is kept), its form fields (URL-encoded or multipart) parsed. */
    public static final class Received {
        public final String method, path, contentType;
        public final byte[] body;
        /** The Authorization header, or null. */
        public String authorization;
        /** Form fields, or the query's parameters of a GET. */
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Multipart file parts: field name -> [file name, content]. */
        public final Map<String, String[]> files = new LinkedHashMap<>();

        Received(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
        }

        /** A form field that holds Base64 text, decoded. */
        public String decoded(String field) {
            return new String(Base64.getMimeDecoder().decode(form.get(field)), StandardCharsets.UTF_8);
        }
    }

    private static final class Firmware {
        final String id, version, displayName, description;
        final byte[] data;

        Firmware(String id, String version, String displayName, String description, byte[] data) {
            this.id = id;
            this.version = version;
            this.displayName = displayName;
            this.description = description;
            this.data = data;
        }
    }

    private final HttpServer server;
    private HttpsServer httpsServer;
    private SSLSocketFactory trustedBefore;
    private static File keyStore;
    private final String appId, signKey;
    private final Map<String, Firmware> latest = new LinkedHashMap<>();
    private final Map<String, Firmware> files = new LinkedHashMap<>();
    private final JSONArray messages = new JSONArray();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    /** appId and signKey: the pair the firmware-info service checks each request's signature with. */
    public LocalWebServer(String appId, String signKey) throws IOException {
        this.appId = appId;
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The address of path over HTTPS; the first call starts the HTTPS side, which this machine trusts until close. */
    public synchronized String httpsUrl(String path) throws Exception {
        if (httpsServer == null) {
            char[] password = "localweb".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(certificate(password))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(keyManagers.getKeyManagers(), null, null);
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            httpsServer.createContext("/", this::handle);
            httpsServer.start();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("localweb", keys.getCertificate("localweb"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trustManagers.getTrustManagers(), null);
            trustedBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        }
        return "https://127.0.0.1:" + httpsServer.getAddress().getPort() + path;
    }

    /** A key and a self-signed certificate for 127.0.0.1, made once per run by the JDK's keytool. */
    private static synchronized File certificate(char[] password) throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("localweb", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localweb", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(password), "-keypass", new String(password), "-noprompt")
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keyStore = file;
        }
        return keyStore;
    }

    /**
     * Publishes a firmware file as the newest version for vid/pid (hex strings as the app sends);
     * version has one digit a nibble as the earbuds report theirs (0x1301 is published as "1301",
     * shown as 1.3.0.1).
     */
    public synchronized String publishFirmware(String vid, String pid, int version, String description, byte[] data) {
        String displayName = (version >> 12 & 0xf) + "." + (version >> 8 & 0xf) + "." + (version >> 4 & 0xf) + "." + (version & 0xf);
        Firmware firmware = new Firmware(vid + pid + "-" + (files.size() + 1), Integer.toHexString(version), displayName, description, data);
        files.put(firmware.id, firmware);
        latest.put(vid.toLowerCase() + ":" + pid.toLowerCase(), firmware);
        return url(FIRMWARE + firmware.id + ".bin");
    }

    /** Adds a message to the remote config's "messages" list. */
    public synchronized void postMessage(int id, String text, String validFrom, String expireOn) throws Exception {
        messages.put(new JSONObject().put("id", id).put("message", text).put("validFrom", validFrom).put("expireOn", expireOn));
    }

    /** The logs of every App Center batch taken so far, in order (each batch is {"logs":[...]}). */
    public List<JSONObject> appCenterLogs() throws Exception {
        List<JSONObject> logs = new ArrayList<>();
        for (Received r : received(APP_CENTER_LOGS)) {
            JSONArray batch = new JSONObject(new String(r.body, StandardCharsets.UTF_8)).getJSONArray("logs");
            for (int i = 0; i < batch.length(); i++) {
                logs.add(batch.getJSONObject(i));
            }
        }
        return logs;
    }

    public List<Received> received(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The requests taken on path, waiting up to 5 s for a first one (the app sends from its own threads). */
    public List<Received> await(String path) throws InterruptedException {
        for (int i = 0; i < 100 && received(path).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return received(path);
    }

    @Override
    public void close() {
        server.stop(0);
        // stopped without the lock: a request still in flight takes it to finish, and stop waits for it
        HttpsServer https;
        synchronized (this) {
            https = httpsServer;
        }
        if (https != null) {
            https.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(trustedBefore);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        int code = 200;
        String type = "application/json";
        byte[] reply;
        try {
            synchronized (this) {
                Received r = new Received(method, path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
                parseForm(r);
                parseQuery(r, exchange.getRequestURI().getRawQuery());
                received.add(r);
                if ("POST".equals(method) && path.equals(OTA)) {
                    reply = firmwareInfo(r).toString().getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(method) && path.equals(FIRMWARE_INFO)) {
                    reply = newest(r.form.get("vid"), r.form.get("pid")).toString().getBytes(StandardCharsets.UTF_8);
                } else if ("POST".equals(method) && (path.equals(OTA_REPORT) || path.equals(DEVICE_INFO) || path.equals(CRASH_UPLOAD))) {
                    type = "text/plain";
                    reply = "OK".getBytes(StandardCharsets.UTF_8);
                } else if ("POST".equals(method) && path.equals(APP_CENTER_LOGS)) {
                    reply = "{}".getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(method) && path.startsWith(FIRMWARE) && files.containsKey(idOf(path))) {
                    type = "application/octet-stream";
                    reply = files.get(idOf(path)).data;
                } else if ("GET".equals(method) && path.equals(CONFIG)) {
                    reply = new JSONObject().put("messages", messages).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 404;
                    type = "text/plain";
                    reply = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 400;
            type = "text/plain";
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String idOf(String path) {
        String name = path.substring(FIRMWARE.length());
        return name.endsWith(".bin") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * The firmware-info answer: the request is {"header":{appid, sign (md5 of appid + body + key)},
     * "body":"{vid, pid, ...}"}; a bad signature gets an error code, a good one the newest firmware
     * known for vid/pid (an empty result when there is none).
     */
    private JSONObject firmwareInfo(Received request) throws Exception {
        JSONObject envelope = new JSONObject(request.decoded("data"));
        JSONObject header = envelope.getJSONObject("header");
        String bodyText = envelope.getString("body");
        if (!appId.equals(header.optString("appid")) || !md5(appId + bodyText + signKey).equals(header.optString("sign"))) {
            return new JSONObject().put("code", "40001").put("status", "0").put("message", "bad signature");
        }
        JSONObject body = new JSONObject(bodyText);
        return newest(body.getString("vid"), body.getString("pid"));
    }

    /** Code 10000, status 1 and the newest firmware known for vid/pid (an empty result when there is none). */
    private JSONObject newest(String vid, String pid) throws Exception {
        Firmware firmware = vid == null || pid == null ? null : latest.get(vid.toLowerCase() + ":" + pid.toLowerCase());
        JSONArray result = new JSONArray();
        if (firmware != null) {
            result.put(new JSONObject().put("id", firmware.id).put("version", firmware.version)
                    .put("versionDisplayName", firmware.displayName).put("versionDisplayDescription", firmware.description)
                    .put("url", url(FIRMWARE + firmware.id + ".bin")).put("md5", md5(firmware.data)));
        }
        return new JSONObject().put("code", "10000").put("status", "1").put("result", result);
    }

    private static void parseQuery(Received r, String query) throws Exception {
        if (query != null && "GET".equals(r.method)) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    private static void parseForm(Received r) throws Exception {
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (r.contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attribute(head, "name"), file = attribute(head, "filename");
                if (file != null) {
                    r.files.put(name, new String[] {file, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)});
                } else if (name != null) {
                    r.form.put(name, content);
                }
            }
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String md5(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
