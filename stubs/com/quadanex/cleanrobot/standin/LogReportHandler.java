/*
 * Part of the HTTP stand-in (see HttpStandIn): the log server's /log path, which the app's
 * RobotLogHandler posts its connection records to as a form. It stores each complete record it is
 * sent and answers 200 with the number stored; a request that is not a POST gets 405 and a form
 * without the record's fields gets 400.
 */
package com.quadanex.cleanrobot.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LogReportHandler implements HttpHandler {

    private static final String[] FIELDS = {"uid", "mfrs_id", "devsn", "timesec", "errstr",
            "app_version", "sys_version", "model"};
    private static final List<Map<String, String>> RECORDS = Collections.synchronizedList(new ArrayList<>());

    /** The records received so far, oldest first. */
    public static List<Map<String, String>> records() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"code\":405,\"msg\":\"POST only\"}";
        } else {
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            String missing = null;
            for (String field : FIELDS) {
                if (!form.containsKey(field)) {
                    missing = field;
                    break;
                }
            }
            if (missing != null) {
                status = 400;
                answer = "{\"code\":400,\"msg\":\"missing " + missing + "\"}";
            } else {
                RECORDS.add(form);
                status = 200;
                answer = "{\"code\":0,\"count\":" + RECORDS.size() + "}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
