/*
 * Stand-in for the question-bank website's comment endpoint (indexurl + plurl), which can't be
 * had here: a JDK HttpServer on 127.0.0.1. The app reaches it through the standard Java proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=its port). A POST to the comment path stores
 * the URL-decoded comment and answers with it; any other path answers 404.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommentServer {
    public final List<String> comments = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public CommentServer(int port, final String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 404;
                byte[] answer = "404".getBytes("UTF-8");
                if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals(path)) {
                    String comment = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
                    comments.add(comment);
                    code = 200;
                    answer = comment.getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(code, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** java -cp target/classes site.CommentServer PORT PATH, e.g. 8080 /pl.jsp */
    public static void main(String[] args) throws IOException {
        CommentServer server = new CommentServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("comment stand-in on 127.0.0.1:" + server.port() + args[1]);
    }
}
