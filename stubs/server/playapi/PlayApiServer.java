/*
 * Stub: a small stand-in for the video site's play API (GET /layout/phone2_1/play), which
 * VideoUrlUtil.fetch3gphdUrl and VideoPlay.fetchVideoUrl ask for a stream's 3gphd URL. The real
 * server can't be had here; stubs/hosts points its host at this machine.
 * Run: java stubs/server/playapi/PlayApiServer.java [port]   (port 80 by default)
 */
package playapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class PlayApiServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("play API stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/layout/phone2_1/play", PlayApiServer::play);
        server.start();
        return server;
    }

    /** Answers with the 3gphd URL of the request's id, on the host the request named. */
    static void play(HttpExchange exchange) throws IOException {
        String id = queryParameter(exchange.getRequestURI().getRawQuery(), "id");
        byte[] body;
        int status;
        if (id == null || id.isEmpty()) {
            status = 404;
            body = "no id".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            String host = exchange.getRequestHeaders().getFirst("Host");
            String url = "http://" + host + "/3gphd/" + id + ".mp4";
            body = ("{\"results\":{\"3gphd\":[{\"url\":\"" + url + "\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String queryParameter(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
