/**
 * Stand-in for the game's servers: one JDK HttpServer on 127.0.0.1 that answers every path the
 * code calls (version.php, the APK, menu images and the JSON POST endpoints). start() points the
 * "stubs.server" property at it, so requests to ".example" hosts arrive here.
 */
package com.zenvetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class GameServers {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    public volatile String version = "{\"err\":0,\"errmsg\":\"\",\"gamever\":\"1\",\"gamecode\":\"24\","
            + "\"gameurl\":\"https://game-host.example/index.html\",\"runtime\":\"egret\",\"apkVerCode\":1,"
            + "\"apkForceUpdate\":0,\"apkUpdateMode\":\"downloadapk\","
            + "\"apkUpdateUrl\":\"https://game-host.example/dl/game-2.apk\",\"apkUpdateContent\":\"\",\"r\":false}";
    public volatile byte[] apk = new byte[4096];

    /** email -> password of the accounts made by register */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** account key -> uid */
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10000);
    private final byte[] png = makePng();
    private HttpServer server;

    private GameServers() {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
    }

    public static GameServers start() {
        GameServers servers = new GameServers();
        try {
            servers.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        servers.server.createContext("/", servers::handle);
        servers.server.start();
        System.setProperty("stubs.server", "http://127.0.0.1:" + servers.server.getAddress().getPort());
        return servers;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("stubs.server");
    }

    public Map<String, String> last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (path.equals(received.get(i).get("_path"))) {
                return received.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), body);
            form.put("_path", path);
            received.add(form);
            String answer = answers.containsKey(path) ? answers.get(path) : answerPost(path, form);
            send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        } else if (answers.containsKey(path)) {
            send(ex, 200, "application/json", answers.get(path).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/version.php")) {
            send(ex, 200, "application/json", version.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/dl/") && path.endsWith(".apk")) {
            sendApk(ex);
        } else if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private String answerPost(String path, Map<String, String> form) {
        switch (path) {
            case "/Pt/getxcg_reg": {
                String email = form.get("email");
                if (accounts.putIfAbsent(email, String.valueOf(form.get("password"))) != null) {
                    return "{\"status\":\"400\",\"msg\":\"email already registered\"}";
                }
                return login("email:" + email);
            }
            case "/Pt/getxcg_login": {
                String password = accounts.get(String.valueOf(form.get("email")));
                if (password == null || !password.equals(form.get("password"))) {
                    return "{\"status\":\"401\",\"msg\":\"wrong email or password\"}";
                }
                return login("email:" + form.get("email"));
            }
            case "/Pt/get_reset":
                if (!accounts.containsKey(String.valueOf(form.get("email")))) {
                    return "{\"status\":\"404\",\"msg\":\"email not registered\"}";
                }
                return "{\"status\":\"200\",\"msg\":\"password reset mail sent\"}";
            case "/Pt/only_mark_login":
                return login(path + ":" + form.get("only_mark"));
            case "/Pt/getfbandroiddata":
            case "/Pt/getgoogle":
                return login(path + ":" + form.get("openid"));
            case "/Suspension/getsuspension":
                return "{\"status\":\"200\",\"cdn_url\":\"https://cdn.example/img\",\"data\":["
                        + "{\"img\":\"menu1.png\",\"url\":\"https://game-host.example/gift?uid=\",\"browser\":\"0\"},"
                        + "{\"img\":\"menu2.png\",\"url\":\"https://game-host.example/forum\",\"browser\":\"1\"}]}";
            case "/Suspension/share":
                return "{\"status\":\"200\",\"url\":\"https://cdn.example/img/share.png\",\"imagetitle\":\"Share title\","
                        + "\"imagesubtitle\":\"Play with me\"}";
            case "/Suspension/share_type":
                return "{\"status\":\"200\",\"url\":\"https://game-host.example/s/\"}";
            case "/Api/order":
                return "{\"status\":\"200\",\"order\":" + JSONObject.quote(form.get("game_order")) + "}";
            default:
                return "{\"status\":\"200\",\"msg\":\"ok\"}";
        }
    }

    private String login(String account) {
        String uid = uids.computeIfAbsent(account, k -> String.valueOf(nextUid.incrementAndGet()));
        String token = UUID.randomUUID().toString().replace("-", "");
        return "{\"status\":\"200\",\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"gidloginid\":\""
                + uid + "_24\",\"msg\":\"ok\"}";
    }

    private void sendApk(HttpExchange ex) throws IOException {
        byte[] data = apk;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, "application/vnd.android.package-archive", data);
            return;
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(data, from, data.length));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Url-encoded or multipart form fields; a file part is kept as field name -> file name. */
    private static Map<String, String> parseForm(String contentType, byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                form.put(name, fileName != null ? fileName
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] makePng() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0, 0x60, 0x20));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
