/*
 * Serves one canonical folder over HTTPS on the loopback address with a key pair that keyStore
 * makes once per process and caches, so every server and trustingSocketFactory share one
 * certificate. A path that resolves outside the folder, or to something that isn't a file, gets
 * 404 with no body.
 */
package eu.evmenia.updatetool.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the vendor's update server, an HTTPS file host that can't be reached from here.
 * Serves the files of one folder on 127.0.0.1 over HTTPS with a self-signed certificate made at
 * first start by the JDK's keytool; a missing file gets 404. A panel trusts it once
 * trustingSocketFactory() is its default socket factory. Tests start it in-process; by itself:
 * java stubs/eu/evmenia/updatetool/stubs/UpdateServer.java FOLDER PORT
 */
public class UpdateServer {
    private static final String STORE_PASSWORD = "stubstore";
    private static KeyStore keyStore; // one certificate for every server in this process

    private final HttpsServer server;
    private final File folder;

    private UpdateServer(File folder, int port) throws Exception {
        this.folder = folder.getCanonicalFile();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore(), STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts serving the folder; port 0 takes a free port. */
    public static UpdateServer start(File folder, int port) throws Exception {
        return new UpdateServer(folder, port);
    }

    /** The URL a user enters in Manage servers, with a trailing slash. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Trusts the servers' certificate, as a panel with it in its trust store does. */
    public static SSLSocketFactory trustingSocketFactory() throws Exception {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) {
            return keyStore;
        }
        File store = File.createTempFile("update-server", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        store.delete();
        return keyStore;
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + server.folder + " at " + server.url());
    }
}
