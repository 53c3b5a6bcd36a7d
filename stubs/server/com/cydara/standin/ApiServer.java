/*
 * Stand-in for the app's content servers (API, ads config, update and static pages), for runs and
 * tests on this machine. It serves a content folder:
 *   overview.json, video.json, config.json (for /zone/config.php), version.json
 *   ({"latest": "x.y", "url": ..., "message": ...} for /platform/version.php), static/<page>,
 *   files/<resource> for /download.php?ts=&token=&resource= (token checked as the app makes it),
 * and answers /track with a 1x1 gif, keeping each hit's query.
 */
package com.cydara.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApiServer {

    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, 0, 0, 0, 59};

    private static ApiServer running;

    /** The query of each tracking hit, oldest first. */
    public final List<String> trackingHits = new CopyOnWriteArrayList<String>();
    /** The request paths seen, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Headers of the last request for each path. */
    public final Map<String, Map<String, List<String>>> lastHeaders = Collections.synchronizedMap(new HashMap<String, Map<String, List<String>>>());

    /** How long each image answer waits, so that a run can act while a download is going on. */
    public volatile int downloadDelayMs;

    private final HttpServer server;
    private volatile File content;

    private ApiServer(File content, int port) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on port 80 once per process; later calls switch the content folder. */
    public static synchronized ApiServer start(File content) throws IOException {
        if (running == null) {
            running = new ApiServer(content, 80);
        }
        running.content = content;
        running.downloadDelayMs = 0;
        running.trackingHits.clear();
        running.requests.clear();
        return running;
    }

    /** Closes the port, so the app's servers are unreachable until the next start. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:80");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path);
        lastHeaders.put(path, new HashMap<String, List<String>>(exchange.getRequestHeaders()));
        Map<String, String> params = parse(query);
        try {
            if (path.equals("/overview.json") || path.equals("/video.json")) {
                sendFile(exchange, new File(content, path.substring(1)), "application/json");
            } else if (path.equals("/zone/config.php")) {
                sendFile(exchange, new File(content, "config.json"), "application/json");
            } else if (path.equals("/platform/version.php")) {
                JSONObject version = new JSONObject(read(new File(content, "version.json")));
                JSONObject answer = new JSONObject();
                answer.put("url", version.getString("url"));
                answer.put("message", version.getString("message"));
                answer.put("need_upgrade", compareVersions(params.get("app_version"), version.getString("latest")) < 0);
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.equals("/download.php")) {
                download(exchange, query);
            } else if (path.startsWith("/static/")) {
                sendFile(exchange, new File(content, path.substring(1)), "text/html; charset=utf-8");
            } else if (path.equals("/track")) {
                trackingHits.add(query);
                send(exchange, 200, GIF, "image/gif");
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The resource part is taken as it stands (not URL-encoded), after "resource=". */
    private void download(HttpExchange exchange, String query) throws Exception {
        Map<String, String> params = parse(query);
        String resource = query.contains("resource=") ? query.substring(query.indexOf("resource=") + 9) : "";
        String hexValue = (String) Class.forName("com.cydara.tvbweekly.zone.api.manager.ZoneManager")
                .getField("HEX_VALUE").get(null);
        String expected = md5(resource + "_" + params.get("ts") + "_" + hexValue);
        if (!expected.equals(params.get("token"))) {
            send(exchange, 403, new byte[0], "text/plain");
            return;
        }
        Thread.sleep(downloadDelayMs);
        sendFile(exchange, new File(new File(content, "files"), resource), "image/jpeg");
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    /** Dotted numeric compare: "1.9" < "1.10". */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
