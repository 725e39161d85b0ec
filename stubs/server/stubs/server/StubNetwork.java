// Stand-in for the app's network: points this JVM's proxy and trust settings at a loopback CloudServer.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Starts a CloudServer and an InterceptingProxy and sets https.proxyHost/Port, http.proxyHost/Port and
 * javax.net.ssl.trustStore, so the app's fixed https host names reach the CloudServer. Call it before the first
 * TLS connection in the JVM: the default SSLContext reads the trust store once. The key material is made once per
 * JVM with keytool and shared by later starts (also from other class loaders).
 */
public final class StubNetwork {
    /** Every host name the app calls; the stub certificate names them all. */
    static final String[] HOSTS = {"auth.datahub.example", "account.sync.example", "sync.example", "login.files-cloud.example",
            "api.files-cloud.example", "keys.files-cloud.example", "portal.web-files.example"};
    /** Base of the endpoint URLs in the pod record, e.g. https://api.files-cloud.example/storage. */
    public static final String ADVERTISED_BASE = "https://api.files-cloud.example";
    private static final String PASSWORD = "changeit";
    private static final String KEYS_PROPERTY = "stubs.server.keys";

    private final CloudServer server;
    private final InterceptingProxy proxy;

    private StubNetwork(CloudServer server, InterceptingProxy proxy) {
        this.server = server;
        this.proxy = proxy;
    }

    public static StubNetwork start() throws IOException {
        return start(0, 0);
    }

    public static synchronized StubNetwork start(int serverPort, int proxyPort) throws IOException {
        Path keys = keyMaterial();
        CloudServer server = new CloudServer();
        server.start(serverPort);
        server.setAdvertisedBase(ADVERTISED_BASE);
        InterceptingProxy proxy;
        try {
            proxy = new InterceptingProxy(keyManagers(keys.resolve("server.p12")), server.port(), proxyPort);
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        String port = String.valueOf(proxy.port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keys.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return new StubNetwork(server, proxy);
    }

    public static void main(String[] args) throws Exception {
        StubNetwork network = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(network.server.baseUrl());
        StringBuilder options = new StringBuilder();
        for (String name : new String[]{"https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            options.append(options.length() == 0 ? "" : " ").append("-D").append(name).append('=').append(System.getProperty(name));
        }
        System.out.println(options);
        Thread.currentThread().join();
    }

    public CloudServer server() {
        return server;
    }

    public int proxyPort() {
        return proxy.port();
    }

    public void stop() {
        proxy.stop();
        server.stop();
    }

    /** The directory holding server.p12 (key and certificate) and trust.p12 (the certificate alone). */
    private static Path keyMaterial() throws IOException {
        String existing = System.getProperty(KEYS_PROPERTY);
        if (existing != null && Files.exists(Paths.get(existing, "trust.p12"))) {
            return Paths.get(existing);
        }
        Path dir = Files.createTempDirectory("stub-network");
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"", "server.p12", "stub.pem", "trust.p12"}) {
            files.add(dir.resolve(name).toFile());
            files.get(files.size() - 1).deleteOnExit();
        }
        StringBuilder names = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            names.append("dns:").append(host).append(',');
        }
        names.append("dns:localhost,ip:127.0.0.1");
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", files.get(1).getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD, "-dname", "CN=stub", "-ext", names.toString());
        keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", files.get(1).getPath(), "-storepass", PASSWORD, "-file", files.get(2).getPath());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", files.get(2).getPath(), "-storetype", "PKCS12",
                "-keystore", files.get(3).getPath(), "-storepass", PASSWORD);
        System.setProperty(KEYS_PROPERTY, dir.toString());
        return dir;
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** The server side of the tunnels: the stub key and certificate. */
    private static KeyManager[] keyManagers(Path keyStore) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, PASSWORD.toCharArray());
            return keyManagers.getKeyManagers();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
