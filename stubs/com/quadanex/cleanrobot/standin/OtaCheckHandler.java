/*
 * Part of the HTTP stand-in (see HttpStandIn): the firmware server's /ota path, which
 * BaseActivity.checkDeviceUpdate asks with GET ?product=..&version=..&sn=..&pkg_name=... It keeps
 * the newest firmware it publishes and answers with that package when it is newer than the
 * version asked about, else with an empty package_version; a request without version or sn gets
 * 400. The robots of the native stand-in ask it the same way (newerThan).
 */
package com.quadanex.cleanrobot.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class OtaCheckHandler implements HttpHandler {

    private static volatile String sLatest = "V1.0.0";
    private static volatile long sPublished = System.currentTimeMillis() / 1000;

    /** The server publishes a new firmware version. */
    public static void publish(String version) {
        sLatest = version;
        sPublished = System.currentTimeMillis() / 1000;
    }

    /** The published version when it is newer than the given one, else null. */
    public static String newerThan(String version) {
        String latest = sLatest;
        return compare(latest, version) > 0 ? latest : null;
    }

    public static long packageSize(String version) {
        return 4L * 1024 * 1024 + (version.hashCode() & 0xFFFF);
    }

    public static String packageUrl(String version) {
        String base = System.getProperty("robot.otaCheckUrl", "/ota?");
        return base.substring(0, base.indexOf("/ota")) + "/ota/packages/" + version + ".bin";
    }

    private static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b == null ? new String[0] : b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String version = query.get("version");
        String sn = query.get("sn");
        int status = 200;
        JsonObject answer = new JsonObject();
        if (version == null || version.isEmpty() || sn == null || sn.isEmpty()) {
            status = 400;
            answer.addProperty("error", "version and sn are required");
        } else {
            String newer = newerThan(version);
            String name = query.containsKey("pkg_name") ? query.get("pkg_name") : "firmware";
            answer.addProperty("package_name", name);
            answer.addProperty("package_version", newer == null ? "" : newer);
            if (newer != null) {
                answer.addProperty("package_size", packageSize(newer));
                answer.addProperty("package_md5", md5(name + newer));
                answer.addProperty("package_time", sPublished);
                answer.addProperty("package_url", packageUrl(newer));
                answer.addProperty("force_update", false);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
