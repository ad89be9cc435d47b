/*
 * Stand-in for the outside HTTP systems 003_admin calls: the MFS token service
 * (/api/authorization/GetToken), the MFS/MPS callback URLs, the platform's device-status query
 * (GET /device/status, built from the "accounts" parameter and device-status.json), and the
 * DingTalk and WeChat Work robot webhooks (/robot/send, /cgi-bin/webhook/send).
 * Records every request as one JSON line (a file, or stdout) and answers in the form its caller
 * parses.
 *
 * java -Dloader.main=stubs.http.HttpStandIn -jar stubs-1.0.0-exec.jar [port] [recordFile]
 *   default 9091, stdout
 */
package stubs.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final PrintStream record;
    private final Map<String, String> deviceStatus;

    public HttpStandIn(PrintStream record) throws IOException {
        this.record = record;
        try (InputStream in = HttpStandIn.class.getResourceAsStream("/device-status.json")) {
            this.deviceStatus = MAPPER.readValue(in, MAPPER.getTypeFactory()
                    .constructMapType(Map.class, String.class, String.class));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9091;
        PrintStream out = args.length > 1 ? new PrintStream(Files.newOutputStream(Paths.get(args[1]),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND), true, "UTF-8") : System.out;
        new HttpStandIn(out).start(port);
    }

    /**
     * Binds the port; stop the returned server to end it.
     */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = readAll(ex.getRequestBody());
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("method", ex.getRequestMethod());
        line.put("path", path);
        line.put("query", query);
        line.put("headers", ex.getRequestHeaders());
        line.put("body", body);
        synchronized (record) {
            record.println(MAPPER.writeValueAsString(line));
        }
        Object answer;
        if (path.endsWith("/api/authorization/GetToken")) {
            answer = map("IsError", false, "Data", map("token", UUID.randomUUID().toString()));
        } else if (path.endsWith("/device/status")) {
            List<Object> status = new ArrayList<>();
            for (String account : param(query, "accounts").split(",")) {
                if (deviceStatus.containsKey(account)) {
                    status.add(map("account", account, "status", deviceStatus.get(account)));
                }
            }
            answer = map("result", map("status", status));
        } else if (path.endsWith("/robot/send") || path.endsWith("/cgi-bin/webhook/send")) {
            answer = map("errcode", 0, "errmsg", "ok");
        } else {
            answer = map("result", "1");
        }
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length > 1) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return "";
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
