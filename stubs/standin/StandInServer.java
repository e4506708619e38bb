// Stand-in for the servers the app calls: the online ringtone pages (ringtones.example), the
// ringtone files (storage.googleapis.com) and the feedback form (feedback.example). The host names
// point at this machine through the JVM's hosts file (jdk.net.hosts.file); https uses a
// certificate made at build time, trusted through javax.net.ssl.trustStore.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private final File root;
    private final File postLog;
    private final HttpServer http;
    private final HttpsServer https;

    /**
     * Serves GET requests with the file at the request path under root (404 when there is none)
     * and appends the body of each POST, one line each, to postLog. Listens on ports 80 and 443 of
     * the loopback address; the keystore is the one named by javax.net.ssl.trustStore.
     */
    public StandInServer(File root, File postLog) throws Exception {
        this.root = root;
        this.postLog = postLog;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        } catch (IOException e) {
            http.stop(0); // free port 80 again, so a caller may retry
            throw e;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = HttpURLConnection.HTTP_OK;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] posted = exchange.getRequestBody().readAllBytes();
            try (FileOutputStream out = new FileOutputStream(postLog, true)) {
                out.write(posted);
                out.write('\n');
            }
            body = "OK".getBytes();
        } else {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }
}
