/*
 * Stand-in for the game's server (not available here). One HTTPS server on this machine answers
 * the command URLs of org.cocos2dx.javascript.net: a JSON body in, and out
 * {"code":0,"message":"","data":"<JSON as a string>"} computed from the request, or a code other
 * than 0 with a message for bad input. Files in a folder are served under /files/ over HTTPS and,
 * for the update link (http://), over plain HTTP on a second port.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    /** The app version this server offers; an app whose CurVer is below it gets the update. */
    public static final int VERSION = 2;
    public static final String UPDATE_FILE = "game593.apk";

    /** Each command received, as "query body", for a look at what the app sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();
    private final AtomicInteger orders = new AtomicInteger();
    private final File files;
    private final HttpsServer https;
    private final HttpServer http;

    /** Listens on localhost:port (HTTPS, keystore from -Dserver.keystore) and a free HTTP port. */
    public GameServer(int port, File files) throws Exception {
        this.files = files;
        char[] password = System.getProperty("server.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::command);
        https.createContext("/files/", this::file);
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/files/", this::file);
        https.start();
        http.start();
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file.isFile())
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, new byte[0]);
    }

    private void command(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(query + " " + body);
        Map<String, Object> out = new HashMap<>();
        try {
            Object data = answer(query.replaceAll(".*[af]=", ""), JsonParser.parseString(body).getAsJsonObject());
            out.put("code", 0);
            out.put("message", "");
            out.put("data", gson.toJson(data));
        } catch (RuntimeException e) {
            out.put("code", 1);
            out.put("message", "参数错误：" + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String action, JsonObject in) {
        Map<String, Object> data = new HashMap<>();
        switch (action) {
            case "mIndex": {
                List<Map<String, Object>> list = new ArrayList<>();
                if (VERSION > in.get("CurVer").getAsInt()) {
                    data.put("Version", VERSION);
                    data.put("ServerIP", "localhost:" + http.getAddress().getPort());
                    data.put("FileURL", "/files/");
                    data.put("FileName", UPDATE_FILE);
                    list.add(data);
                }
                return list;
            }
            case "get_new_alipay_params":
            case "get_heepay_params":
            case "get_wxpay_params": {
                int uid = require(in, "LoginCode").getAsInt();
                float fee = require(in, in.has("Amount") ? "Amount" : "total_fee").getAsFloat();
                if (uid <= 0 || fee <= 0)
                    throw new IllegalArgumentException("LoginCode, fee");
                String order = uid + "-" + orders.incrementAndGet();
                if (action.equals("get_new_alipay_params")) {
                    data.put("out_trade_no", order);
                    data.put("LoginCode", String.valueOf(uid));
                    data.put("payType", in.get("payType").getAsInt());
                    data.put("total_fee", fee);
                } else if (action.equals("get_wxpay_params")) {
                    data.put("partnerid", "1900000109");
                    data.put("prepayid", "wx" + order);
                    data.put("package", "Sign=WXPay");
                    data.put("noncestr", Integer.toHexString(order.hashCode()));
                    data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    data.put("sign", Integer.toHexString((order + fee).hashCode()).toUpperCase());
                } else if (in.get("cardType").getAsInt() >= 40) {
                    data.put("agent_id", "jft" + in.get("cardType").getAsInt());
                    data.put("p2_order", order);
                    data.put("app_id", "jftapp");
                    data.put("app_key", "jftkey");
                    data.put("app_iv", "jftiv");
                } else {
                    data.put("token_id", "token" + order);
                    data.put("agent_id", "hfb" + in.get("cardType").getAsInt());
                    data.put("agent_bill_id", order);
                }
                return data;
            }
            case "getToken":
                return tokens(require(in, "code").getAsString());
            case "refreshToken":
                return tokens(require(in, "refresh_token").getAsString().replaceFirst("^refresh-", ""));
            case "Login": {
                String openid = require(in, "openid").getAsString();
                if (!require(in, "access_token").getAsString().equals(openid.replaceFirst("^openid-", "access-")))
                    throw new IllegalArgumentException("access_token");
                data.put("openid", openid);
                return data;
            }
            default:
                throw new IllegalArgumentException(action);
        }
    }

    private Map<String, Object> tokens(String code) {
        if (code.isEmpty())
            throw new IllegalArgumentException("code");
        Map<String, Object> data = new HashMap<>();
        data.put("openid", "openid-" + code);
        data.put("access_token", "access-" + code);
        data.put("refresh_token", "refresh-" + code);
        return data;
    }

    private static JsonElement require(JsonObject in, String name) {
        if (!in.has(name) || in.get(name).isJsonNull())
            throw new IllegalArgumentException(name);
        return in.get(name);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
