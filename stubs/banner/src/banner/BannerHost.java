package banner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app-link banner host, which is not to be had here: a plain HTTP file server on
 * 127.0.0.1 port 80 that serves the files under stubs/banner/www (the banner JSON at the app's
 * path and the image it names). The app's URL stays; stubs/banner/hosts, given to the JVM as
 * jdk.net.hosts.file, points the host name at this machine.
 */
public class BannerHost {

    private static final Path ROOT = Paths.get("stubs/banner/www");

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
