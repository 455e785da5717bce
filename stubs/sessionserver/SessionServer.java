/*
 * Stand-in for the sessions server that the app posts to: a small HTTP server on 127.0.0.1 that
 * takes the form posts of RegisterAPI (HashCodeUser, Modalité, JSON_resultats,
 * Fichier_de_sortie), decodes their fields and appends each post, as one
 * line of JSON, to the file it is given. Start: java sessionserver.SessionServer PORT FILE
 */
package sessionserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SessionServer {

    public static final String PATH = "/ElraLio_Android/DPTP_ELRALIO_Android.php";

    private final HttpServer server;
    private final File store;

    public SessionServer(int port, File store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> post = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equal = pair.indexOf('=');
            if (equal < 0) continue;
            String name = URLDecoder.decode(pair.substring(0, equal), StandardCharsets.UTF_8);
            post.put(name, URLDecoder.decode(pair.substring(equal + 1), StandardCharsets.UTF_8));
        }
        synchronized (this) {
            try (Writer out = new FileWriter(store, StandardCharsets.UTF_8, true)) {
                out.write(new Gson().toJson(post) + "\n");
            }
        }
        byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        SessionServer server = new SessionServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Sessions server on http://127.0.0.1:" + server.getPort() + ", posts stored in " + args[1]);
    }
}
