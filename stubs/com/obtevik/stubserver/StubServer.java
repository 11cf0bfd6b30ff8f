/*
 * Stands in for two hosted services, as one small local HTTPS server:
 * - Algolia's search service: the "SearchItems" index that the real algoliasearch-android client
 *   queries (POST /1/indexes/SearchItems/query), with its records read from a JSON file;
 * - Firebase Storage's download URLs (GET /v0/b/<bucket>/o/<encoded path>?alt=media), answered
 *   with the bytes held by the FirebaseStorage stand-in.
 * The app's hosts reach it through run settings only: a hosts file (-Djdk.net.hosts.file) maps
 * them to -Dstubserver.ip, and the trust store (-Djavax.net.ssl.trustStore) holds its certificate.
 */
package com.obtevik.stubserver;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String TAG = "StubServer";
    // Clients use the default HTTPS port, so the server must listen on it.
    private static final int PORT = 443;
    private static final String INDEX_NAME = "SearchItems";
    private static final int DEFAULT_HITS_PER_PAGE = 20;

    // Set once this class loader's start() has run. Each Robolectric sandbox has its own copy.
    private static boolean started;

    private StubServer() {
    }

    /**
     * Starts the server, or does nothing when this class loader has started it already. Call it
     * from code running where the app runs (the Robolectric sandbox), so that downloads read the
     * same FirebaseStorage instance the app writes to.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        String ip = System.getProperty("stubserver.ip", "127.0.0.1");
        checkHostsFile(ip);
        try {
            HttpHandler handler = new Handler(loadRecords());
            MBeanServer registry = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.obtevik.stubserver:type=StubServer");
            if (registry.isRegistered(name)) {
                // An earlier sandbox in this JVM holds the port. Its server now answers with this
                // sandbox's records and Storage instance.
                registry.invoke(name, "serve", new Object[]{handler},
                        new String[]{HttpHandler.class.getName()});
            } else {
                HttpsServer server = HttpsServer.create(
                        new InetSocketAddress(InetAddress.getByName(ip), PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
                server.setExecutor(Executors.newCachedThreadPool());
                server.createContext("/", handler);
                server.start();
                registry.registerMBean(new Running(server), name);
                Log.d(TAG, "Listening on https://" + ip + ":" + PORT);
            }
        } catch (BindException e) {
            throw new IllegalStateException(ip + ":" + PORT + " is taken, maybe by another test run;"
                    + " pick another loopback address with -Dstubserver.ip and a hosts file to match", e);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server could not start", e);
        }
        started = true;
    }

    /**
     * The JVM-wide handle of the running server, kept in the platform MBean registry because
     * every class loader sees that one.
     */
    public interface RunningMBean {
        void serve(HttpHandler handler);
    }

    public static final class Running implements RunningMBean {
        private final HttpServer server;

        Running(HttpServer server) {
            this.server = server;
        }

        @Override
        public void serve(HttpHandler handler) {
            server.removeContext("/");
            server.createContext("/", handler);
        }
    }

    /** Reads the index records: a JSON array of objects, each with an "objectID". */
    private static JSONArray loadRecords() throws IOException, JSONException {
        String path = System.getProperty("algolia.data", "stubs/data/search-items.json");
        return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * The server's key is the one entry of the trust store the clients use, so one file serves
     * both sides. The default TLS provider is used: under Robolectric that is Conscrypt, and
     * asking for the JDK's own (SunJSSE) there fails while it sets up its elliptic curves.
     */
    private static SSLContext serverSslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
        if (path == null) {
            throw new IllegalStateException("-Djavax.net.ssl.trustStore is not set");
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Clients find the server only through the hosts file, so it must send them to the address
     * bound here; otherwise every request would fail with a less helpful "connection refused".
     */
    private static void checkHostsFile(String ip) {
        String resolved;
        String bound;
        try {
            resolved = InetAddress.getByName("firebasestorage.googleapis.com").getHostAddress();
            bound = InetAddress.getByName(ip).getHostAddress();
        } catch (IOException e) {
            throw new IllegalStateException("The service hosts do not resolve; is -Djdk.net.hosts.file set?", e);
        }
        if (!resolved.equals(bound)) {
            throw new IllegalStateException("The hosts file sends clients to " + resolved
                    + ", but -Dstubserver.ip is " + ip);
        }
    }

    /** Answers every request: search queries, Storage downloads, and 404 for anything else. */
    private static final class Handler implements HttpHandler {
        private final JSONArray records;

        Handler(JSONArray records) {
            this.records = records;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Log.d(TAG, method + " " + exchange.getRequestURI());
            try {
                if (method.equals("POST") && path.startsWith("/1/indexes/") && path.endsWith("/query")) {
                    String index = path.substring("/1/indexes/".length(), path.length() - "/query".length());
                    if (index.equals(INDEX_NAME)) {
                        JSONObject body = new JSONObject(readBody(exchange));
                        sendJson(exchange, 200, search(body.optString("params", "")));
                    } else {
                        sendJson(exchange, 404, error("Index does not exist", 404));
                    }
                } else if (method.equals("GET") && path.startsWith("/v0/b/") && path.contains("/o/")) {
                    // getPath() has already decoded "%2F", so the rest is the object's full path.
                    download(exchange, path.substring(path.indexOf("/o/") + "/o/".length()));
                } else {
                    sendJson(exchange, 404, error("Not found", 404));
                }
            } catch (JSONException | RuntimeException e) {
                sendJson(exchange, 400, error("Bad request: " + e.getMessage(), 400));
            } finally {
                exchange.close();
            }
        }

        /**
         * Finds the records whose values hold every word of the query, ignoring case, as
         * Algolia does when every attribute is searchable. Only the attributes asked for are
         * returned, with objectID, up to hitsPerPage of them.
         */
        private JSONObject search(String params) throws JSONException {
            String text = "";
            List<String> attributes = null;
            int hitsPerPage = DEFAULT_HITS_PER_PAGE;
            // params is a URL query string, e.g. "query=seed&attributesToRetrieve=%5B...%5D".
            for (String pair : params.split("&")) {
                int equals = pair.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = decode(pair.substring(0, equals));
                String value = decode(pair.substring(equals + 1));
                if (key.equals("query")) {
                    text = value;
                } else if (key.equals("hitsPerPage")) {
                    hitsPerPage = Integer.parseInt(value);
                } else if (key.equals("attributesToRetrieve")) {
                    attributes = parseList(value);
                }
            }

            String[] words = text.toLowerCase(Locale.ROOT).trim().split("\\s+");
            JSONArray hits = new JSONArray();
            int nbHits = 0;
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (!matches(record, words)) {
                    continue;
                }
                nbHits++;
                if (hits.length() < hitsPerPage) {
                    hits.put(retrieve(record, attributes));
                }
            }

            JSONObject result = new JSONObject();
            result.put("hits", hits);
            result.put("nbHits", nbHits);
            result.put("page", 0);
            result.put("nbPages", (nbHits + hitsPerPage - 1) / hitsPerPage);
            result.put("hitsPerPage", hitsPerPage);
            result.put("processingTimeMS", 1);
            result.put("query", text);
            result.put("params", params);
            return result;
        }

        private static boolean matches(JSONObject record, String[] words) throws JSONException {
            StringBuilder values = new StringBuilder();
            JSONArray names = record.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                values.append(record.get(names.getString(i))).append('\n');
            }
            String all = values.toString().toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (!all.contains(word)) {
                    return false;
                }
            }
            return true;
        }

        /** A null list, or one holding "*", asks for every attribute. */
        private static JSONObject retrieve(JSONObject record, List<String> attributes) throws JSONException {
            if (attributes == null || attributes.contains("*")) {
                return new JSONObject(record.toString());
            }
            JSONObject hit = new JSONObject();
            for (String attribute : attributes) {
                if (record.has(attribute)) {
                    hit.put(attribute, record.get(attribute));
                }
            }
            hit.put("objectID", record.get("objectID"));
            return hit;
        }

        /** Algolia accepts a JSON array ("[\"a\",\"b\"]") or a comma list ("a,b"). */
        private static List<String> parseList(String value) throws JSONException {
            List<String> list = new ArrayList<>();
            if (value.trim().startsWith("[")) {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } else {
                for (String item : value.split(",")) {
                    list.add(item.trim());
                }
            }
            return list;
        }

        /** Sends the stored bytes, or 404 when the Storage stand-in has no object there. */
        private static void download(HttpExchange exchange, String objectPath) throws IOException {
            byte[] bytes;
            try {
                bytes = Tasks.await(FirebaseStorage.getInstance().getReference(objectPath)
                        .getBytes(Long.MAX_VALUE));
            } catch (ExecutionException e) {
                sendJson(exchange, 404, error("Object does not exist: " + objectPath, 404));
                return;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                sendJson(exchange, 503, error("Interrupted", 503));
                return;
            }
            send(exchange, 200, "application/octet-stream", bytes);
        }

        private static JSONObject error(String message, int status) {
            JSONObject error = new JSONObject();
            try {
                error.put("message", message);
                error.put("status", status);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return error;
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String readBody(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }

        private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
            send(exchange, status, "application/json; charset=UTF-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            // A length of -1 tells the server there is no body; 0 would mean a chunked one.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
