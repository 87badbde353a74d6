package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app maker's HTTPS servers (notices, popup, push registry, button link log,
 * privacy and terms texts, image post), which can't be reached here. It listens on
 * 127.0.0.1:443 and answers GET and POST for every host with the file {folder}/{host}{path}; a
 * path without a file gets 404, but a *.htm path without a file answers "success". Each request's
 * method, host, path, ClientName header, query parameters and multipart parts are kept in
 * received. The host names reach it through a hosts file, and its certificate is the key store of
 * the default SSL context (see pom.xml).
 */
public class StubServer {
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$", Pattern.DOTALL);
    private static HttpsServer server;
    private static volatile Path folder;

    /** Starts the server once per process; a later call only changes the folder it serves. */
    public static synchronized void start(Path folder) throws Exception {
        StubServer.folder = folder;
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Map<String, String> request = new HashMap<>();
        request.put("method", exchange.getRequestMethod());
        request.put("host", host);
        request.put("path", uri.getPath());
        request.put("ClientName", exchange.getRequestHeaders().getFirst("ClientName"));
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                request.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceFirst(".*boundary=([^;]+).*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                Matcher matcher = PART.matcher(part);
                if (matcher.find()) {
                    request.put(matcher.group(1), new String(matcher.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        received.add(request);

        Path file = folder.resolve(host + uri.getPath());
        int status = 200;
        byte[] answer;
        if (Files.isRegularFile(file)) {
            answer = Files.readAllBytes(file);
        } else if (uri.getPath().endsWith(".htm")) {
            answer = "success".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            answer = "Not Found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
