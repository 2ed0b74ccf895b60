// Stand-in for the game's records server, which can't be had here and is not rebuilt: a small
// HTTP program on this machine serving ER_GET.php, ER_INS.php and ER_UPD.php under /php/, with
// form-encoded bodies and the rows kept in memory by username.
// Run: java -cp target/classes records.RecordsServer [port]   (default port 8765)
package records;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordsServer {
    /** The fields that ER_GET.php answers, as the app's getSQL reads them. */
    public static final String[] FIELDS = {"PJ", "PG", "PP", "PJ2", "PG2", "PP2", "PJ4", "PG4", "PP4",
            "MejTmp", "PerTmp", "MejMov", "PerMov", "MejTmp2", "PerTmp2", "MejMov2", "PerMov2",
            "MejTmp4", "PerTmp4", "MejMov4", "PerMov4", "MejPto", "MejPto2", "MejPto4"};

    public final Map<String, Map<String, String>> rows = new ConcurrentHashMap<>();
    private final HttpServer server;

    public RecordsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/php/ER_GET.php", ex -> answer(ex, get(form(ex))));
        server.createContext("/php/ER_INS.php", ex -> answer(ex, store(form(ex))));
        server.createContext("/php/ER_UPD.php", ex -> answer(ex, store(form(ex))));
        server.start();
    }

    /** The base address that the app's setting takes, e.g. http://127.0.0.1:8765/php/. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/php/";
    }

    public void stop() {
        server.stop(0);
    }

    private String get(Map<String, String> form) {
        Map<String, String> row = rows.get(form.getOrDefault("username", ""));
        if (row == null) return "";
        StringBuilder json = new StringBuilder("{");
        for (String field : FIELDS)
            json.append('"').append(field).append("\":").append(Long.parseLong(row.get(field))).append(',');
        String user = form.get("username").replace("\\", "\\\\").replace("\"", "\\\"");
        return json.append("\"Usuario\":\"").append(user).append("\"}").toString();
    }

    private String store(Map<String, String> form) {
        rows.put(form.getOrDefault("username", ""), form);
        return "1";
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        System.out.println(ex.getRequestURI().getPath() + " username=" + form.get("username"));
        return form;
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        RecordsServer server = new RecordsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("records server stand-in at " + server.base());
    }
}
