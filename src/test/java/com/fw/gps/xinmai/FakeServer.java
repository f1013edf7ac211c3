/*
 * Stands in for the platform server in the tests. It binds the host and port of the server_address
 * setting, records each request's path and query, and answers each one with the current answer
 * string.
 */
package com.fw.gps.xinmai;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tests' own server on the server_address setting: keeps each request, answers {@link #answer}. */
public class FakeServer {

    /**
     * A copy-on-write list, because the server's thread adds and the test's thread reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so an answer set by the test is seen by the server thread at the next request.
     */
    public volatile String answer = "";
    private final HttpServer server;

    public FakeServer(Context context) throws Exception {
        URI address = URI.create(context.getString(R.string.server_address));
        // Backlog 0 lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // With an empty answer the length is 0, which HttpServer sends as a chunked body with
            // no data.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        // Stops at once, freeing the port for the next test's server.
        server.stop(0);
    }
}
