/*
 * Stand-in for the game's servers, which cannot be had here: the purchase verify server and the
 * statistics upload server, on 127.0.0.1 at a free port. The verify path refuses every purchase
 * ({"Result":"0"}) unless a test's own call to acceptPurchases makes it answer "1"; the upload
 * path stores each body it receives in the folder it is given and answers 200.
 */
package com.elberex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameServer {
    /** Each body posted to the verify path, in order. */
    public final List<String> verifyRequests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final AtomicInteger uploads = new AtomicInteger();
    private volatile String verifyResult = "0";

    public GameServer(File uploadFolder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            verifyRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"Result\":\"" + verifyResult + "\"}");
        });
        server.createContext("/upload", exchange -> {
            uploadFolder.mkdirs();
            Files.write(new File(uploadFolder, "upload-" + uploads.incrementAndGet()).toPath(),
                    exchange.getRequestBody().readAllBytes());
            answer(exchange, 200, "OK");
        });
        server.start();
    }

    /** For a test's own call only: the verify path now answers that purchases are paid. */
    public void acceptPurchases() {
        verifyResult = "1";
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
