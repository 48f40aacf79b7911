// Stand-in for the loc-service.example web service, which can't be had here; its sign-in page
// that hands out tokens is not rebuilt. Start: java stubs/LocService.java <port> <token>
// It listens on localhost (port 0 picks a free one), prints the port on its first line and
// accepts only <token>. Run the clients with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves one HTTP handler on two paths sharing an in-memory map keyed by app and lang: upload
 * stores the body's key=value lines, and a later translate call with the same app and lang swaps
 * in stored values on matching body lines. Every reply, errors included, has status 200.
 */
public class LocService {
  public static void main(String[] args) throws IOException {
    String token = args[1];
    // Uploaded key-to-text pairs, by "<app> <lang>".
    Map<String, Map<String, String>> texts = new HashMap<>();
    HttpHandler handler = ex -> {
      Map<String, String> query = new HashMap<>();
      String raw = ex.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
      String appLang = query.get("app") + " " + query.get("lang");
      String[] lines = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", -1);
      String type = "application/json";
      String text;
      if (!token.equals(query.get("token"))) {
        text = "{\"error\":\"invalid token\"}";
      } else if (ex.getRequestURI().getPath().endsWith("/uploadbin")) {
        Map<String, String> stored = texts.computeIfAbsent(appLang, k -> new HashMap<>());
        int count = 0;
        for (String line : lines) {
          int eq = line.indexOf('=');
          if (eq > 0) {
            stored.put(line.substring(0, eq), line.substring(eq + 1));
            count++;
          }
        }
        type = "text/plain";
        text = "Stored " + count + " strings for " + appLang + "\n";
      } else if (!texts.containsKey(appLang)) {
        text = "{\"error\":\"nothing uploaded for this app and lang\"}";
      } else {
        Map<String, String> stored = texts.get(appLang);
        for (int i = 0; i < lines.length; i++) {
          int eq = lines[i].indexOf('=');
          if (eq > 0 && stored.containsKey(lines[i].substring(0, eq))) {
            lines[i] = lines[i].substring(0, eq + 1) + stored.get(lines[i].substring(0, eq));
          }
        }
        type = "application/octet-stream";
        text = String.join("\n", lines);
      }
      byte[] data = text.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(200, data.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(data);
      }
    };
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/api/uploadbin", handler);
    server.createContext("/api/translatebin", handler);
    server.start();
    System.out.println("LocService listening on port " + server.getAddress().getPort());
  }
}
