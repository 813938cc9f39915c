/*
 * Provides the tests with one shared backend server on the port in ApiEndpoints.HOST, a wait loop
 * that runs the main looper, a registration helper and a one-path file server. Background threads
 * post to the main looper, which under Robolectric runs only when idled, so waitFor is how tests
 * see their results.
 */
package com.valvario.docbuilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import app.backend.BackendServer;
import app.config.ApiEndpoints;
import app.config.AppUtil;
import app.task.UserInfoLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in, waiting on background threads, a file server. */
public final class TestSupport {
    private static BackendServer backend;
    /** The query of the last request that serve() answered. */
    public static volatile String lastQuery;

    /** The backend stand-in at ApiEndpoints' host (a free port that the build reserved). */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            // Started once per process and never stopped, so later tests see earlier requests and
            // callers must count records relatively.
            backend = BackendServer.start(URI.create(ApiEndpoints.HOST).getPort());
        }
        return backend;
    }

    /** Runs the main looper until the condition holds; the app's threads post to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds, and the final assert reports a timeout instead of leaving
        // the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers this install at the backend stand-in as the app's first start does. */
    public static void register(Context context) throws Exception {
        backend();
        new UserInfoLoader(context).start();
        waitFor(() -> AppUtil.hasUserInfo(context));
    }

    /**
     * Serves one path on 127.0.0.1: the body with the status, in chunks of chunkSize bytes with
     * pauseMs between them. Returns the url.
     */
    public static String serve(String path, int status, byte[] body, int chunkSize, long pauseMs) throws IOException {
        // Port 0 asks the system for a free port, which is read back for the returned url. Each
        // call starts a new server that is never stopped.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            // The full length is announced in the headers before any chunk is sent.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += chunkSize) {
                    // The last chunk is cut to what remains: 5200 bytes in 1024-byte chunks end
                    // with a chunk of 80.
                    out.write(body, i, Math.min(chunkSize, body.length - i));
                    out.flush();
                    Thread.sleep(pauseMs);
                }
            } catch (IOException | InterruptedException e) {
                // the app stopped reading
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
