// Stand-in for the landscape showcase server: serves one showcase JSON file over HTTP on this machine.
package showcase;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ShowcaseServer {
    private final HttpServer server;

    /** Port 0 takes a free port. The file is read again for each request. */
    public ShowcaseServer(int port, Path file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: ShowcaseServer PORT FILE */
    public static void main(String[] args) throws IOException {
        ShowcaseServer server = new ShowcaseServer(Integer.parseInt(args[0]), Path.of(args[1]));
        server.start();
        System.out.println("Showcase server: http://localhost:" + server.getPort() + "/");
    }
}
