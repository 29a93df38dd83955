// Stand-in for the track share site's server, which can't be had here: a small HTTP server on
// loopback that keeps each uploaded GPX form and answers a new share id for it.
package stub.share;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShareServer {
    public final HttpServer server;
    /** Share id to the multipart body that was uploaded under it. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public ShareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/SaveUploadFileForShare", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String id = UUID.randomUUID().toString();
            uploads.put(id, body);
            byte[] reply = id.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The base URL the app's "share_base_url" setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
