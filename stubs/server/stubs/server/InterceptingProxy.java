// Stand-in for the app's network: a loopback proxy that terminates TLS for every CONNECT and hands the requests to the CloudServer.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * CONNECT host:port is answered with 200 and the tunnel is decrypted with the stub certificate; plain proxy-form
 * requests (GET http://host/path) are passed through as they are. Either way the bytes go to the CloudServer.
 */
final class InterceptingProxy {
    private final ServerSocket listener;
    private final KeyManager[] keyManagers;
    private final Map<String, SSLContext> contexts = new HashMap<>();
    private final int targetPort;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stub-proxy");
        thread.setDaemon(true);
        return thread;
    });

    InterceptingProxy(KeyManager[] keyManagers, int targetPort, int port) throws IOException {
        this.keyManagers = keyManagers;
        this.targetPort = targetPort;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::accept);
    }

    int port() {
        return listener.getLocalPort();
    }

    void stop() {
        close(listener);
        for (Socket socket : open) {
            close(socket);
        }
        threads.shutdownNow();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                open.add(client);
                threads.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            byte[] head = readHead(client.getInputStream());
            if (head.length == 0) {
                close(client);
                return;
            }
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), targetPort);
            open.add(upstream);
            String requestLine = new String(head, StandardCharsets.ISO_8859_1);
            if (requestLine.startsWith("CONNECT ")) {
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket decrypted = (SSLSocket) tls().getSocketFactory().createSocket(client, null, client.getPort(), true);
                decrypted.setUseClientMode(false);
                open.add(decrypted);
                open.remove(client);
                decrypted.startHandshake();
                pipe(decrypted, upstream);
            } else {
                upstream.getOutputStream().write(head);
                pipe(client, upstream);
            }
        } catch (IOException e) {
            close(client);
        }
    }

    /**
     * TLS from the provider preferred at the time of the connection: Robolectric puts Conscrypt first for each test,
     * and SunJSSE fails its handshakes (or its setup) once it finds Conscrypt's algorithms first.
     */
    private synchronized SSLContext tls() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            SSLContext known = contexts.get(context.getProvider().getName());
            if (known != null) {
                return known;
            }
            context.init(keyManagers, null, null);
            contexts.put(context.getProvider().getName(), context);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The request line and headers, up to and including the blank line; empty at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                return new byte[0];
            }
            head.write(b);
            matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    private void pipe(Socket a, Socket b) {
        threads.execute(() -> copy(a, b));
        copy(b, a);
    }

    /** Copies until either side ends, then closes both. */
    private void copy(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
        if (closeable instanceof Socket) {
            open.remove(closeable);
        }
    }
}
