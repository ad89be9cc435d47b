/*
 * Stand-in for the outside HTTP systems 003_admin calls: the MFS token service
 * (/api/authorization/GetToken: Secret = md5(AppCode + CompanyCode + RequestType + key), the key
 * from system property stubs.mfsKey, default the one 003 sends; else IsError true), the MFS/MPS
 * callback URLs (an MFS callback must carry "Bearer " + an issued token, an MPS callback the sign
 * md5("calnelor" + orderNo + secret), the secret from system property stubs.mpsSecret, default the
 * one 003 uses; else HTTP 401; the record line carries credentialValid), the platform's
 * device-status query (GET /device/status, built from the "accounts" parameter and
 * device-status.json), and the DingTalk and WeChat Work robot webhooks (/robot/send,
 * /cgi-bin/webhook/send).
 * Also stands in for the systems 002_admin calls back about invoices: OA (paths under /oa/: a SOAP
 * envelope whose inv:jsonData carries JSON; answers a SOAP XML reply), X-plan (under /xplan/: JSON
 * signed with timeMillis and token = md5(orderNo + timeMillis + secret), the secret from system
 * property stubs.xplanSecret, default local-xplan-secret; answers JSON) and ERP (under /erp/: an
 * Oracle-style SOAP envelope with a WS-Security UsernameToken, password from system property
 * stubs.erpPassword, default local-erp-password; answers XML, a SOAP fault when the user is wrong).
 * For these three the record line also carries what was read from the request ("got").
 * Records every request as one JSON line (a file, or stdout) and answers in the form its caller
 * parses.
 *
 * java -Dloader.main=stubs.http.HttpStandIn -jar stubs-1.0.0-exec.jar [port] [recordFile]
 *   default 9091, stdout
 */
package stubs.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.util.DigestUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HttpStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final PrintStream record;
    private final Map<String, String> deviceStatus;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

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
        if (path.startsWith("/oa/") || path.startsWith("/xplan/") || path.startsWith("/erp/")) {
            callback(ex, path, body);
            return;
        }
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("method", ex.getRequestMethod());
        line.put("path", path);
        line.put("query", query);
        line.put("headers", ex.getRequestHeaders());
        line.put("body", body);
        Object answer;
        int code = 200;
        if (path.endsWith("/api/authorization/GetToken")) {
            JsonNode json = MAPPER.readTree(body);
            boolean valid = md5(json.path("AppCode").asText() + json.path("CompanyCode").asText() + json.path("RequestType").asText()
                    + System.getProperty("stubs.mfsKey", "YOUR_MFS_KEY")).equals(json.path("Secret").asText());
            line.put("credentialValid", valid);
            if (valid) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer = map("IsError", false, "Data", map("token", token));
            } else {
                answer = map("IsError", true, "Message", "secret invalid");
            }
        } else if (path.endsWith("/device/status")) {
            List<Object> status = new ArrayList<>();
            for (String account : param(query, "accounts").split(",")) {
                if (deviceStatus.containsKey(account)) {
                    status.add(map("account", account, "status", deviceStatus.get(account)));
                }
            }
            answer = map("result", map("status", status));
        } else if (path.endsWith("/robot/send") || path.endsWith("/cgi-bin/webhook/send")) {
            // Every robot request gets errcode 0 here, whatever its access token, key or body,
            // unlike the DingTalk and WeChat Work webhooks, which answer a nonzero errcode for an
            // unknown token or key.
            answer = map("errcode", 0, "errmsg", "ok");
        } else {
            Boolean valid = credentialValid(ex, body);
            line.put("credentialValid", valid);
            code = Boolean.FALSE.equals(valid) ? 401 : 200;
            answer = code == 200 ? map("result", "1") : map("result", "0", "resultMsg", "unauthorized");
        }
        reply(ex, line, code, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(answer));
    }

    /**
     * MFS callbacks carry Authorization "Bearer " + an issued token; MPS callbacks carry the sign
     * md5("calnelor" + orderNo + secret), orderNo at the top of the body or in "main". Null when
     * the request carries neither.
     */
    private Boolean credentialValid(HttpExchange ex, String body) throws IOException {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            return authorization.startsWith("Bearer ") && tokens.contains(authorization.substring("Bearer ".length()));
        }
        String sign = ex.getRequestHeaders().getFirst("sign");
        if (sign == null) {
            return null;
        }
        JsonNode json = MAPPER.readTree(body);
        String orderNo = json.has("main") ? json.path("main").path("orderNo").asText() : json.path("orderNo").asText();
        return md5("calnelor" + orderNo + System.getProperty("stubs.mpsSecret", "SIGN_SECRET_PLACEHOLDER")).equals(sign);
    }

    /**
     * OA, X-plan and ERP callback receivers: read the request in the form each system takes, record
     * it with what was read, and answer in that system's form.
     */
    private void callback(HttpExchange ex, String path, String body) throws IOException {
        Map<String, Object> got = new LinkedHashMap<>();
        int status = 200;
        String type;
        String answer;
        try {
            if (path.startsWith("/xplan/")) {
                type = "application/json; charset=UTF-8";
                Map<String, Object> json = MAPPER.readValue(body, MAPPER.getTypeFactory()
                        .constructMapType(Map.class, String.class, Object.class));
                got.putAll(json);
                String secret = System.getProperty("stubs.xplanSecret", "local-xplan-secret");
                boolean valid = md5(json.get("orderNo") + String.valueOf(json.get("timeMillis")) + secret)
                        .equals(json.get("token"));
                got.put("tokenValid", valid);
                answer = MAPPER.writeValueAsString(valid ? map("code", "0", "msg", "success")
                        : map("code", "1", "msg", "token invalid"));
            } else {
                type = "text/xml; charset=UTF-8";
                Document doc = xml(body);
                if (path.startsWith("/oa/")) {
                    String jsonData = text(doc, "jsonData");
                    got.put("jsonData", MAPPER.readValue(jsonData, Object.class));
                    answer = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                            + "<soapenv:Body><inv:invoiceApplicationReceiptInterfaceResponse "
                            + "xmlns:inv=\"http://www.primeton.com/invoiceApplicationReceiptInterfaceService\">"
                            + "<inv:out>" + escape(MAPPER.writeValueAsString(map("result", "1", "msg", "success")))
                            + "</inv:out></inv:invoiceApplicationReceiptInterfaceResponse></soapenv:Body></soapenv:Envelope>";
                } else {
                    String user = text(doc, "Username");
                    String password = text(doc, "Password");
                    got.put("username", user);
                    NodeList items = doc.getElementsByTagNameNS("*", "P_INVOICES_TBL_TYPE_ITEM");
                    for (int i = 0; i < items.getLength(); i++) {
                        NodeList fields = items.item(i).getChildNodes();
                        for (int j = 0; j < fields.getLength(); j++) {
                            if (fields.item(j) instanceof Element) {
                                got.put(fields.item(j).getLocalName(), fields.item(j).getTextContent());
                            }
                        }
                    }
                    if (user.isEmpty() || !password.equals(System.getProperty("stubs.erpPassword", "local-erp-password"))) {
                        status = 500;
                        answer = fault("FND_SOA_NOT_AUTHENTICATED");
                    } else {
                        answer = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                                + "<OutputParameters xmlns=\"http://xmlns.oracle.com/apps/cux/soaprovider/plsql/sfy_inf_invoices_pyt_pkg/insert_invoices_msg/\">"
                                + "<X_RETURN_STATUS>S</X_RETURN_STATUS><X_RETURN_MESG>" + items.getLength() + " row(s)</X_RETURN_MESG>"
                                + "</OutputParameters></env:Body></env:Envelope>";
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            type = "text/xml; charset=UTF-8";
            answer = fault(String.valueOf(e.getMessage()));
            got.put("error", String.valueOf(e.getMessage()));
        }
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("method", ex.getRequestMethod());
        line.put("path", path);
        line.put("headers", ex.getRequestHeaders());
        line.put("body", body);
        line.put("got", got);
        reply(ex, line, status, type, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Records the request line, then sends the answer. */
    private void reply(HttpExchange ex, Map<String, Object> line, int status, String type, byte[] bytes)
            throws IOException {
        synchronized (record) {
            record.println(MAPPER.writeValueAsString(line));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Document xml(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
    }

    /** Text of the first element with this local name, "" when there is none. */
    private static String text(Document doc, String localName) {
        NodeList list = doc.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static String fault(String message) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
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
