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

    private final HttpServer http;
    private HttpServer hosts;
    private final ImsServer ims;

    private StubServer(Store store) throws IOException {
        int httpPort = Integer.getInteger("stub.http.port", 18080);
        HttpApi api = new HttpApi(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", api);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        try {
            hosts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("stub.hosts.port", 80)), 0);
            hosts.createContext("/", api);
            hosts.setExecutor(http.getExecutor());
        } catch (IOException e) {
            System.err.println("stub server: host names not served: " + e);
            hosts = null;
        }
        ims = new ImsServer(store);
    }

    /** Starts the stand-in from its data file; the caller stops it. */
    public static StubServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        Store store = Store.load(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
        StubServer s = new StubServer(store);
        s.http.start();
        if (s.hosts != null) {
            s.hosts.start();
        }
        s.ims.start(Integer.getInteger("stub.lbs.port", 18081), Integer.getInteger("stub.ims.port", 18082));
        return s;
    }

    public void stop() {
        http.stop(0);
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
