/*
 * Stand-in for the app's back end, which can't be had here: one small server program on this
 * machine with the REST paths that the app calls (HttpApi), and the LBS and message-server
 * sockets (ImsServer). It starts from its data file (stubs/server/data.json) and keeps what the
 * clients send. The app reaches it through the addresses in the asset appStrConfig, and host
 * names written in the code through stubs/hosts (-Djdk.net.hosts.file).
 *
 * Run on its own: see the README. In tests: StubServer.start() ... stop().
 * Ports (system properties): stub.http.port 18080, stub.lbs.port 18081, stub.ims.port 18082;
 * stub.hosts.port 80 serves the host names of stubs/hosts (skipped when it can't be bound);
 * stub.data names the data file.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StubServer {

    private final Store store;
    private final ImsServer ims;
    private HttpServer http;
    private HttpServer hosts;

    private StubServer(Store store) {
        this.store = store;
        this.ims = new ImsServer(store);
    }

    /** Binds and starts the sockets, then the HTTP ports. */
    private void open() throws IOException {
        ims.start(Integer.getInteger("stub.lbs.port", 18081), Integer.getInteger("stub.ims.port", 18082));
        HttpApi api = new HttpApi(store);
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("stub.http.port", 18080)), 0);
        http.createContext("/", api);
        http.setExecutor(pool);
        http.start();
        try {
            hosts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("stub.hosts.port", 80)), 0);
            hosts.createContext("/", api);
            hosts.setExecutor(pool);
            hosts.start();
        } catch (IOException e) {
            System.err.println("stub server: host names not served: " + e);
            hosts = null;
        }
    }

    /**
     * Starts the stand-in from its data file; the caller stops it. While another stand-in (one
     * that is stopping, say) still holds the ports, it waits for them up to 20 s.
     */
    public static StubServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            StubServer s = new StubServer(Store.load(Paths.get(System.getProperty("stub.data",
                    "stubs/server/data.json"))));
            try {
                s.open();
                return s;
            } catch (java.net.BindException e) {
                s.stop();
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (hosts != null) {
            hosts.stop(0);
        }
        ims.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server: http " + Integer.getInteger("stub.http.port", 18080)
                + ", lbs " + Integer.getInteger("stub.lbs.port", 18081)
                + ", ims " + Integer.getInteger("stub.ims.port", 18082));
        Thread.currentThread().join();
    }
}
