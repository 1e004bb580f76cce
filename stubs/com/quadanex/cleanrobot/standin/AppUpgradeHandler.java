/*
 * Part of the HTTP stand-in (see HttpStandIn): the app publishing service's /upgrade path, which
 * the app's UpgradeCheckTask posts its installed version to (JSON: projectType, robotType,
 * username, packageVersions[{packageType, version}]). It keeps the releases published for each
 * project and answers {code, result: {targetUrls, packageList}} with every published package newer
 * than the installed one; a package is forced when the installed version is below the oldest one
 * the release still supports. A request that is not a POST gets 405, one it cannot read code 400.
 */
package com.quadanex.cleanrobot.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppUpgradeHandler implements HttpHandler {

    static final int BAD_REQUEST = 400;

    private static final class Release {
        String packageType;
        int version;
        int minSupported;
        String downloadUrl;
    }

    private static final Map<String, Release> RELEASES = new ConcurrentHashMap<>();

    /**
     * Publishes a release of a project ("android-" + package name): its version code, the oldest
     * version code it still supports, and where it is downloaded.
     */
    public static void publish(String projectType, String packageType, int version, int minSupported,
                               String downloadUrl) {
        Release release = new Release();
        release.packageType = packageType;
        release.version = version;
        release.minSupported = minSupported;
        release.downloadUrl = downloadUrl;
        RELEASES.put(projectType, release);
    }

    public static void withdraw(String projectType) {
        RELEASES.remove(projectType);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer.addProperty("code", status);
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                JsonObject request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                answer = answer(request);
            } catch (RuntimeException e) {
                answer.addProperty("code", BAD_REQUEST);
                answer.addProperty("message", "unreadable request");
            }
        }
        String traceId = exchange.getRequestHeaders().getFirst("traceId");
        if (traceId != null) {
            exchange.getResponseHeaders().add("traceId", traceId);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject answer(JsonObject request) {
        String projectType = request.get("projectType").getAsString();
        JsonArray installed = request.getAsJsonArray("packageVersions");
        Release release = RELEASES.get(projectType);
        JsonArray packages = new JsonArray();
        for (JsonElement element : installed) {
            JsonObject item = element.getAsJsonObject();
            String packageType = item.get("packageType").getAsString();
            int version = item.get("version").getAsInt();
            if (release != null && release.packageType.equals(packageType) && release.version > version) {
                JsonObject entry = new JsonObject();
                entry.addProperty("packageType", packageType);
                entry.addProperty("version", release.version);
                entry.addProperty("force", version < release.minSupported);
                entry.addProperty("silence", false);
                entry.addProperty("downloadUrl", release.downloadUrl);
                entry.addProperty("size", 0);
                packages.add(entry);
            }
        }
        JsonObject result = new JsonObject();
        JsonArray urls = new JsonArray();
        if (release != null) {
            urls.add(release.downloadUrl);
        }
        result.add("targetUrls", urls);
        result.add("packageList", packages);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("result", result);
        return answer;
    }
}
