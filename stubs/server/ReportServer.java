// Stand-in for the company's report server, which is not available here. It serves, under /COMPANY/,
// the login and session calls of the app's ApiService (RetrofitManager.kt) and the report pages that
// MainActivity posts to, for the accounts in stubs/server/accounts.csv.
// Start from the project root: java stubs/server/ReportServer.java PORT [ACCOUNTS_FILE]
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportServer {
    // account,password,company,employee id,employee name,store id,store name,S0125
    static final List<String[]> accounts = new ArrayList<>();
    // company/employee id -> the session id that the app registered
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static final Map<String, String> reports = Map.of("index", "Daily Sales Summary",
            "RealtimeReport", "Realtime Sales", "CompareReport", "Sales Comparison", "WastageReport", "Wastage Report");

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/server/accounts.csv"))) {
            if (!line.isBlank() && !line.startsWith("#")) accounts.add(line.split(",", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ReportServer::handle);
        server.start();
        System.out.println("Report server stand-in at http://localhost:" + args[0] + "/COMPANY/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 3); // "", company, rest
        String company = path.length > 1 ? path[1] : "";
        String call = path.length > 2 ? path[2] : "";
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        if (call.equals("api/Login/GetLoginUserData")) {
            String[] row = find(company, 0, form.get("Account"));
            if (row == null || !row[1].equals(form.get("Password"))) {
                send(exchange, 200, "application/json", "{\"status\":0,\"data\":[]}");
            } else {
                send(exchange, 200, "application/json", "{\"status\":1,\"data\":[{\"EmployeeID\":" + json(row[3])
                        + ",\"EmployeeName\":" + json(row[4]) + ",\"SessionID\":" + json(sessions.getOrDefault(company + "/" + row[3], ""))
                        + ",\"StoreID\":" + Integer.parseInt(row[5]) + ",\"StoreName\":" + json(row[6]) + ",\"S0125\":" + json(row[7]) + "}]}");
            }
        } else if (call.equals("api/Login/SetSessionId")) {
            String[] row = find(company, 3, form.get("EmployeeId"));
            String sessionId = form.getOrDefault("SessionId", "");
            int status = row != null && !sessionId.isEmpty() ? 1 : 0;
            if (status == 1) sessions.put(company + "/" + row[3], sessionId);
            send(exchange, 200, "application/json", "{\"status\":" + status + ",\"data\":" + status + "}");
        } else if (call.startsWith("Report/Home/") && reports.containsKey(call.substring(12))) {
            String[] row = find(company, 3, form.get("EmployeeId"));
            String sessionId = form.get("SessionId");
            if (row == null || sessionId == null || !sessionId.equals(sessions.get(company + "/" + row[3]))) {
                send(exchange, 403, "text/html; charset=utf-8", "<html><body><h1>The session is not valid</h1><p>Please sign in again.</p></body></html>");
            } else {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + reports.get(call.substring(12)) + "</h1><p>Employee: "
                        + html(row[4]) + " (" + html(row[3]) + ")</p><p>Store: " + html(row[6]) + "</p><p>Language: "
                        + html(form.getOrDefault("Language", "")) + "</p></body></html>");
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** The account row of that company whose column holds value, or null. */
    static String[] find(String company, int column, String value) {
        for (String[] row : accounts) {
            if (row[2].equals(company) && row[column].equals(value)) return row;
        }
        return null;
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
