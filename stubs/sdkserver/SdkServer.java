// Stand-in for the SDK's own server: a plain HTTP server on loopback that answers each endpoint
// the SDK calls, from what it was sent. SMS codes are printed instead of sent; the FAQ comes from
// stubs/faq.json. Start it with: mvn -q compile exec:java -Dexec.mainClass=sdkserver.SdkServer
package sdkserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    /** phone -> the SMS code last sent to it. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** account -> MD5 of its password. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Order numbers this server issued. */
    public final Set<String> orders = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("SDK server stand-in on " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = "POST".equals(exchange.getRequestMethod())
                    ? new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            answer = answer(exchange.getRequestURI().getPath(), query, body);
        } catch (RuntimeException e) {
            answer = reply(400, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, Map<String, String> query, JsonObject body) throws IOException {
        for (String key : new String[]{"gameId", "appId", "channelId", "deviceId", "v"}) {
            if (query.getOrDefault(key, "null").equals("null")) {
                return reply(1001, "missing header " + key, null);
            }
        }
        if (path.startsWith("/user/verifyCode/")) {
            String phone = path.substring("/user/verifyCode/".length());
            String country = text(body, "countryCode");
            if (phone.isEmpty() || !country.matches("\\d+")) {
                return reply(1002, "bad phone number", null);
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(phone, code);
            System.out.println("SMS to +" + country + " " + phone + ": " + code);
            return reply(0, "The code was sent.", null);
        }
        switch (path) {
            case "/user/login":
                return login(body);
            case "/user/resetPwd/phone": {
                String phone = text(body, "phone");
                if (!text(body, "code").equals(codes.get(phone))) {
                    return reply(1003, "The verification code is wrong.", null);
                }
                codes.remove(phone);
                accounts.put(text(body, "account"), text(body, "password"));
                return reply(0, "The password was reset.", null);
            }
            case "/user/resetPwd/email":
                if (!accounts.containsKey(text(body, "account"))) {
                    return reply(1004, "The account does not exist.", null);
                }
                return reply(0, "A reset link was sent to " + text(body, "email") + ".", null);
            case "/faq/list": {
                if (query.getOrDefault("userId", "").isEmpty()) {
                    return reply(1005, "no user", null);
                }
                JsonObject data = new JsonObject();
                data.add("list", new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs", "faq.json")), StandardCharsets.UTF_8)).getAsJsonArray());
                return reply(0, "", data);
            }
            case "/pay/order": {
                if (text(body, "productId").isEmpty()) {
                    return reply(1006, "no product", null);
                }
                String order = "BBG" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
                orders.add(order);
                JsonObject data = new JsonObject();
                data.addProperty("orderNum", order);
                return reply(0, "", data);
            }
            case "/pay/verify":
                if (!orders.contains(text(body, "orderNum"))) {
                    return reply(1007, "Unknown order " + text(body, "orderNum"), null);
                }
                return reply(0, "verified", null);
            default:
                return reply(404, "no such endpoint: " + path, null);
        }
    }

    private JsonObject login(JsonObject body) {
        String userId;
        if ("naver".equals(text(body, "loginType")) && !text(body, "accessToken").isEmpty()) {
            userId = "naver_" + text(body, "accessToken");
        } else if ("bbg".equals(text(body, "loginType"))
                && text(body, "password").equals(accounts.get(text(body, "account")))) {
            userId = "bbg_" + text(body, "account");
        } else {
            return reply(1008, "The account or password is wrong.", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        data.addProperty("account", body.has("account") ? text(body, "account") : null);
        data.addProperty("accessToken", UUID.randomUUID().toString());
        return reply(0, "", data);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data == null ? new JsonObject() : data);
        return answer;
    }
}
