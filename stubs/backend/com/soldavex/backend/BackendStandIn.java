// Stand-in for the SDK's account and payment backend, which can't be had here: a small in-memory HTTP server on
// 127.0.0.1. As a billing stand-in it never takes a payment.
// The SDK posts forms to /<action> and reads JSON answers {"code", "message", ...}; GET /pay shows an order page.
package com.soldavex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Serves each POST as the action named by the path's last segment, run under the object's lock
 * against in-memory maps of accounts, tokens, guests by device, failed logins and bank orders, and
 * answers JSON with code 0 for success. Update, level, transactions, card, bank and confirm need a
 * token from a sign-in. After three failed logins for a username, login also needs the last
 * captcha drawn. Card payments record a zero-amount transaction and then fail, and confirm always
 * answers code 1. Forgot reports a new password as sent but neither sends one nor changes the
 * stored one.
 */
public class BackendStandIn {
    public static final int DEFAULT_PORT = 18080;

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] CARD_TYPES = {"Viettel", "Mobifone", "Vinaphone"};
    private static final String[][] BANKS = {{"VCB", "Vietcombank"}, {"TCB", "Techcombank"}, {"BIDV", "BIDV"},
            {"VTB", "VietinBank"}, {"ACB", "ACB"}};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class Account {
        String userId, username, password, email = "", phone = "";
        int accountType, status;
        boolean facebook, ownUsername; // ownUsername: a guest that has set its own username
        final List<JSONObject> transactions = new ArrayList<>(); // newest first
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();     // by username
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();       // by deviceId
    private final Map<String, Integer> failedLogins = new HashMap<>(); // by username
    private final Map<String, Account> orders = new HashMap<>();       // by orderId
    private int nextId = 1000;
    private String lastCaptcha;
    private boolean card = true, bank = true, google = true;

    public BackendStandIn(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code of the last captcha image made, or null. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Which payment methods "settings" reports as enabled. */
    public synchronized void setPaymentMethods(boolean card, boolean bank, boolean google) {
        this.card = card;
        this.bank = bank;
        this.google = google;
    }

    /** Seeds a full account (accountType 1, status 1). */
    public synchronized void addAccount(String username, String password, String email) {
        newAccount(username, password, email, 1, 1);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendStandIn(port).start(); // the server's threads keep the JVM running
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.equals("/pay")) {
                String order = query(exchange.getRequestURI().getRawQuery()).getOrDefault("order", "");
                send(exchange, "text/html; charset=utf-8", "<html><body><p>Payment page of order " + html(order)
                        + " (stand-in: no payment is taken)</p></body></html>");
                return;
            }
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
            }
            send(exchange, "application/json; charset=utf-8", answer.toString());
        }
    }

    private JSONObject answer(String action, Map<String, String> form) {
        String token = form.get("token");
        Account account = tokens.get(token);
        boolean needsAccount = List.of("update", "level", "transactions", "card", "bank", "confirm").contains(action);
        if (needsAccount && account == null) return reply(1, "Please log in again.");
        return switch (action) {
            case "login" -> login(form);
            case "guest" -> guest(form.get("deviceId"));
            case "facebook" -> facebook(field(form, "accessToken"));
            case "register" -> register(form);
            case "logout" -> {
                tokens.remove(token);
                yield reply(0, "");
            }
            case "forgot" -> forgot(field(form, "username"), field(form, "email"));
            case "captcha" -> captcha();
            case "games" -> reply(0, "", "games", games());
            case "settings" -> settings();
            case "update" -> update(account, token, form);
            case "level" -> {
                int status = number(field(form, "status")); // no number: the status stays as it is
                if (status >= 0) account.status = status;
                yield reply(0, "", "user", user(account, token));
            }
            case "transactions" -> reply(0, "", "transactions", new JSONArray(account.transactions));
            case "card" -> card(account, form);
            case "bank" -> bank(account, field(form, "bankCode"));
            case "confirm" -> orders.get(field(form, "orderId")) != account ? reply(1, "Unknown order.")
                    : reply(1, "The payment of order " + field(form, "orderId") + " was not made.");
            default -> reply(1, "Unknown action.");
        };
    }

    private JSONObject login(Map<String, String> form) {
        String username = field(form, "username");
        int failures = failedLogins.getOrDefault(username, 0);
        if (failures >= 3 && (lastCaptcha == null || !lastCaptcha.equalsIgnoreCase(field(form, "captcha")))) {
            return reply(2, "Please enter the captcha.");
        }
        Account account = accounts.get(username);
        if (account == null || account.password == null || !account.password.equals(field(form, "password"))) {
            failedLogins.put(username, failures + 1);
            return reply(1, "Wrong username or password.");
        }
        failedLogins.remove(username);
        return signIn(account);
    }

    private JSONObject guest(String deviceId) {
        Account account = guests.get(deviceId);
        if (account == null) {
            String username;
            do username = "guest" + nextId++; while (accounts.containsKey(username));
            account = newAccount(username, null, "", 0, 0);
            guests.put(deviceId, account);
        }
        return signIn(account);
    }

    private JSONObject facebook(String accessToken) {
        String facebookUserId = accessToken.startsWith("FB-") ? accessToken.substring(3) : "";
        Account account = accounts.get("fb" + facebookUserId);
        if (facebookUserId.isEmpty() || account != null && !account.facebook) return reply(1, "Facebook login failed.");
        if (account == null) {
            account = newAccount("fb" + facebookUserId, null, "", 1, 1);
            account.facebook = true;
        }
        return signIn(account);
    }

    private JSONObject register(Map<String, String> form) {
        String username = field(form, "username");
        if (accounts.containsKey(username)) return reply(1, "The account already exists.");
        Account account = newAccount(username, field(form, "password"),
                Objects.requireNonNullElse(given(form, "email"), ""), 1, 1);
        account.phone = Objects.requireNonNullElse(given(form, "phone"), "");
        return signIn(account);
    }

    private JSONObject forgot(String username, String email) {
        Account account = accounts.get(username);
        if (account == null || account.email.isEmpty() || !account.email.equalsIgnoreCase(email.trim())) {
            return reply(1, "The account and email do not match.");
        }
        return reply(0, "A new password has been sent to " + account.email + ".");
    }

    private JSONObject captcha() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        lastCaptcha = code.toString();
        return reply(0, "", "image", captchaImage(lastCaptcha));
    }

    private JSONObject update(Account account, String token, Map<String, String> form) {
        String username = given(form, "username"), password = given(form, "password");
        String email = given(form, "email"), phone = given(form, "phone");
        if (account.accountType == 0 && username != null && !username.equals(account.username)) {
            if (accounts.containsKey(username)) return reply(1, "The account already exists.");
            accounts.remove(account.username);
            account.username = username;
            account.ownUsername = true;
            accounts.put(username, account);
        }
        if (password != null) account.password = password;
        if (email != null) account.email = email;
        if (phone != null) account.phone = phone;
        if (account.accountType == 0 && account.ownUsername && account.password != null) account.accountType = 1;
        account.status = 1;
        return reply(0, "Your information has been updated.", "user", user(account, token));
    }

    private JSONObject card(Account account, Map<String, String> form) {
        int cardType = number(field(form, "cardType"));
        if (given(form, "pin") == null || given(form, "serial") == null || cardType < 1 || cardType > CARD_TYPES.length) {
            return reply(1, "Card info is invalid.");
        }
        record(account, "T" + nextId++, "card");
        return reply(1, "The card payment was not made.");
    }

    private JSONObject bank(Account account, String bankCode) {
        boolean known = false;
        for (String[] bank : BANKS) known |= bank[0].equals(bankCode);
        if (!known) return reply(1, "Unknown bank.");
        String orderId = "ORD" + nextId++;
        orders.put(orderId, account);
        record(account, orderId, "bank");
        return reply(0, "", "orderId", orderId,
                "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pay?order=" + orderId);
    }

    private JSONObject settings() {
        JSONArray cardTypes = new JSONArray(), banks = new JSONArray();
        for (int i = 0; i < CARD_TYPES.length; i++) cardTypes.put(json("type", i + 1, "name", CARD_TYPES[i]));
        for (String[] bank : BANKS) banks.put(json("code", bank[0], "name", bank[1]));
        return reply(0, "", "card", card, "bank", bank, "google", google, "cardTypes", cardTypes,
                "bankTypes", new JSONArray().put(json("type", 1, "name", "ATM")).put(json("type", 2, "name", "Visa/Master")),
                "banks", banks,
                "regulations", new JSONArray().put(json("name", "10.000 VND", "description", "100 gold"))
                        .put(json("name", "20.000 VND", "description", "200 gold"))
                        .put(json("name", "50.000 VND", "description", "500 gold"))
                        .put(json("name", "100.000 VND", "description", "1000 gold")),
                "products", new JSONArray().put(json("productId", "gold_100", "name", "100 gold", "description", "22.000 VND"))
                        .put(json("productId", "gold_500", "name", "500 gold", "description", "99.000 VND"))
                        .put(json("productId", "gold_1200", "name", "1200 gold", "description", "219.000 VND")));
    }

    private static JSONArray games() {
        return new JSONArray()
                .put(json("name", "Dragon Valley", "packageName", "com.soldavex.dragonvalley", "description", "Raise dragons and battle friends."))
                .put(json("name", "Kingdom Tiles", "packageName", "com.soldavex.kingdomtiles", "description", "A puzzle of matching tiles."))
                .put(json("name", "Speed Rally", "packageName", "com.soldavex.speedrally", "description", "Arcade racing on mountain roads."));
    }

    private Account newAccount(String username, String password, String email, int accountType, int status) {
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.username = username;
        account.password = password;
        account.email = email;
        account.accountType = accountType;
        account.status = status;
        accounts.put(username, account);
        return account;
    }

    private JSONObject signIn(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return reply(0, "", "user", user(account, token));
    }

    private void record(Account account, String id, String payType) {
        account.transactions.add(0, json("id", id, "amount", 0, "responseTime", LocalDateTime.now().format(TIME),
                "payType", payType));
    }

    private static JSONObject user(Account account, String token) {
        return json("userId", account.userId, "username", account.username, "email", account.email,
                "phone", account.phone, "accountType", account.accountType, "status", account.status, "token", token);
    }

    private static JSONObject reply(int code, String message, Object... more) {
        JSONObject answer = json(more);
        try {
            return answer.put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private String captchaImage(String code) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(160, 160, 170));
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 5; i++) g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        g.setColor(new Color(30, 30, 60));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) g.drawString(code.substring(i, i + 1), 10 + i * 27, 29 + random.nextInt(5) - 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Parses "a=1&b=2" (a form body or a query string), URL-decoded as UTF-8. */
    private static Map<String, String> query(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String field(Map<String, String> form, String name) {
        return form.getOrDefault(name, "");
    }

    /** A field whose " " (or empty) means "leave as it is": null then. */
    private static String given(Map<String, String> form, String name) {
        String value = field(form, name);
        return value.trim().isEmpty() ? null : value;
    }

    /** The non-negative number in text, or -1. */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
