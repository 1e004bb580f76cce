/*
 * Stand-in for the HTTP servers the app calls (app upgrade check, firmware check, log upload),
 * which cannot be had here. It runs the JDK's own HTTP server on this machine (127.0.0.1, a free
 * port) and points the app's URL settings (system properties robot.upgradeUrl, robot.otaCheckUrl,
 * robot.logReportUrl, read by AppConstants) at itself. The runs and tests start it before the app.
 */
package com.quadanex.cleanrobot.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class HttpStandIn {

    private static HttpServer sServer;

    private HttpStandIn() {
    }

    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // each area's handler registers its own path here
            sServer.createContext("/log", new LogReportHandler());
            sServer.createContext("/upgrade", new AppUpgradeHandler());
            sServer.createContext("/ota", new OtaCheckHandler());
            sServer.start();
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty("robot.upgradeUrl", base + "/upgrade");
        System.setProperty("robot.otaCheckUrl", base + "/ota?");
        System.setProperty("robot.logReportUrl", base + "/log");
        return base;
    }
}
