/*
 * Stand-in for 1943 Sky War's score server (not the real one, which can't be had).
 * Run it before the game: java stubs/ScoreServer.java [port [file]]   (default 8765, the JAD's url)
 * It keeps what it registers (passwords, player ids, best scores) in the file, ScoreServer.dat in
 * the working directory by default: read at start, written on each change, so a restart forgets nothing.
 * It listens on localhost and answers each POST as GameCanvas.run() reads it:
 * "<code>" or "<code>|<message>".
 *   request 1 (pn): makes a password for the phone number and prints it here, standing in
 *                   for the SMS; answers 1, or 0 for a number that is empty or not all digits.
 *   request 2 (pn, pw, gid): answers 1|<player id> when pw is the password made for pn, else 0.
 *   request 3 (pm, uid, gid, vc, sc, f): keeps the player's best score for gid and answers its
 *                   rank among gid's kept scores (1 is the best); 0 for an unknown uid.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> playerIds = new HashMap<>();
    private static final Map<String, Map<String, Integer>> bestScores = new HashMap<>();
    private static Path file;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        file = Paths.get(args.length > 1 ? args[1] : "ScoreServer.dat");
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("Score server stand-in listening on localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer = "0";
        if ("POST".equals(exchange.getRequestMethod())) {
            answer = answer(form(exchange.getRequestBody()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> fields = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Lines of the file: "password <pn> <pw>", "player <pn> <uid>", "score <uid> <best> <gid>". */
    private static void load() throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] parts = line.split(" ", 4);
            if (parts[0].equals("password")) {
                passwords.put(parts[1], parts[2]);
            } else if (parts[0].equals("player")) {
                playerIds.put(parts[1], parts[2]);
            } else if (parts[0].equals("score")) {
                bestScores.computeIfAbsent(parts[3], gid -> new HashMap<>()).put(parts[1], Integer.parseInt(parts[2]));
            }
        }
    }

    private static void save() throws IOException {
        List<String> lines = new ArrayList<>();
        passwords.forEach((phone, password) -> lines.add("password " + phone + " " + password));
        playerIds.forEach((phone, uid) -> lines.add("player " + phone + " " + uid));
        bestScores.forEach((gid, scores) -> scores.forEach((uid, best) -> lines.add("score " + uid + " " + best + " " + gid)));
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    private static synchronized String answer(Map<String, String> fields) throws IOException {
        String phone = fields.getOrDefault("pn", "");
        if (fields.containsKey("uid")) {
            String uid = fields.get("uid");
            if (!playerIds.containsValue(uid)) {
                return "0";
            }
            Map<String, Integer> scores = bestScores.computeIfAbsent(fields.getOrDefault("gid", ""), gid -> new HashMap<>());
            int score = Integer.parseInt(fields.getOrDefault("sc", "0"));
            int best = Math.max(score, scores.getOrDefault(uid, Integer.MIN_VALUE));
            scores.put(uid, best);
            save();
            int rank = 1;
            for (int other : scores.values()) {
                if (other > best) {
                    rank++;
                }
            }
            System.out.println("Score " + score + " from " + uid + ": rank " + rank);
            return Integer.toString(rank);
        }
        if (fields.containsKey("pw")) {
            String password = passwords.get(phone);
            if (password == null || !password.equals(fields.get("pw"))) {
                return "0";
            }
            String uid = playerIds.computeIfAbsent(phone, number -> "P" + (100000 + random.nextInt(900000)));
            save();
            return "1|" + uid;
        }
        if (phone.isEmpty() || !phone.chars().allMatch(Character::isDigit)) {
            return "0";
        }
        String password = Integer.toString(1000 + random.nextInt(9000));
        passwords.put(phone, password);
        save();
        System.out.println("SMS to " + phone + ": your password is " + password);
        return "1";
    }
}
