/*
 * Stand-in for the app's server, which can't be had here: its one endpoint the app calls,
 * POST /addons/dramas/user/reportInstall, on loopback, with the JDK's own HTTP server.
 * Each report is recorded by its device_uuid and printed with its fields.
 * Start: java stubs/server/stubserver/AppServer.java PORT
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    /** The fields of each install report, by device_uuid. */
    public final Map<String, Map<String, String>> installs = new ConcurrentHashMap<>();
    public final HttpServer server;

    public AppServer(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 404;
        if(exchange.getRequestURI().getPath().equals("/addons/dramas/user/reportInstall")) {
            code = 405;
            if(exchange.getRequestMethod().equals("POST")) {
                Map<String, String> fields = new LinkedHashMap<>();
                for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
                }
                String deviceUuid = fields.get("device_uuid");
                code = 400;
                if(deviceUuid != null && !deviceUuid.isEmpty()) {
                    this.installs.put(deviceUuid, fields);
                    System.out.println("reportInstall " + fields);
                    code = 200;
                }
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(Integer.parseInt(args[0]));
        System.out.println("App server stand-in listening on " + appServer.baseUrl());
    }
}
