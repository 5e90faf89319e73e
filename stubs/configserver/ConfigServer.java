// Stand-in for the app's config server, which can't be had here: a plain JDK HTTP server on
// 127.0.0.1 that answers SplashActivity's POST with the config JSON file kept beside it, once the
// request carries a numeric token (the form field "token", the app's versionCode).
// Run on its own: java -cp target/classes configserver.ConfigServer [port] [json file]
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigServer {
    public static final String DEFAULT_FILE = "stubs/configserver/config.json";

    private final HttpServer server;
    private final Path json;
    /** Requests answered with the config. */
    public final AtomicInteger answered = new AtomicInteger();

    public ConfigServer(int port, Path json) throws IOException {
        this.json = json;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ConfigServer server = new ConfigServer(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_FILE));
        server.start();
        System.out.println("Config server on " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to set as SplashActivity's url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video_down/config.php";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("token=")) {
                token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        byte[] answer;
        int status;
        if ("POST".equals(exchange.getRequestMethod()) && token != null && token.matches("\\d+")) {
            answer = Files.readAllBytes(json);
            status = 200;
            answered.incrementAndGet();
        } else {
            answer = "{\"error\":\"numeric token required\"}".getBytes(StandardCharsets.UTF_8);
            status = 403;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
