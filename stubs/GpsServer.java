// Stand-in of the GPS platform server (a server that commands trackers, not rebuilt here): a JDK-only
// HTTP server that answers Login, GetDeviceStatus and ExitAndroid from a data file read on each
// request. Start: java stubs/GpsServer.java [data file, default stubs/data.properties] [port, 8088]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GpsServer {

    static String dataFile;

    public static void main(String[] args) throws Exception {
        dataFile = args.length > 0 ? args[0] : "stubs/data.properties";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GpsServer::handle);
        server.start();
        System.out.println("GPS server stand-in on 127.0.0.1:" + port + ", data " + dataFile);
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            answer = "{\"state\":-1}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The record's fields, split at "|" and trimmed; null when the data has no such key. */
    static String[] record(Properties data, String key) {
        String value = data.getProperty(key);
        if (value == null) {
            return null;
        }
        String[] fields = value.split("\\|", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        return fields;
    }

    static String answer(String method, Map<String, String> query) throws Exception {
        Properties data = new Properties();
        try (Reader in = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        switch (method) {
            case "Login": {
                String name = query.get("Name"), pass = query.get("Pass");
                if ("1".equals(query.get("LoginType"))) {
                    String[] device = record(data, "device." + name);
                    if (device == null || !device[3].equals(pass)) {
                        return "{\"state\":1}";
                    }
                    return "{\"state\":0,\"devices\":[" + device(name, device) + "]}";
                }
                String[] account = record(data, "account." + name);
                if (account == null || !account[0].equals(pass)) {
                    return "{\"state\":1}";
                }
                StringBuilder devices = new StringBuilder();
                for (String id : account[2].split(",")) {
                    devices.append(devices.length() > 0 ? "," : "").append(device(id.trim(), record(data, "device." + id.trim())));
                }
                return "{\"state\":0,\"userId\":" + account[1] + ",\"risk\":" + !account[3].isEmpty()
                        + ",\"riskUrl\":" + quote(account[3]) + ",\"devices\":[" + devices + "]}";
            }
            case "GetDeviceStatus": {
                String[] status = record(data, "status." + query.get("DeviceID"));
                if (status == null) {
                    return "{\"state\":3001}";
                }
                return "{\"state\":0,\"status\":" + quote(status[0]) + ",\"yinshen\":" + quote(status[1])
                        + ",\"warnTime\":" + quote(status[2]) + ",\"warnTxt\":" + quote(status[3]) + "}";
            }
            case "ExitAndroid":
                System.out.println("ExitAndroid ID=" + query.get("ID") + " TypeID=" + query.get("TypeID"));
                return "1";
            default:
                return "{\"state\":-1}";
        }
    }

    static String device(String id, String[] device) {
        return "{\"id\":" + id + ",\"name\":" + quote(device[0]) + ",\"model\":" + device[1] + ",\"voice\":" + device[2] + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
