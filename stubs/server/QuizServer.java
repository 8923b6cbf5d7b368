/*
 * Stand-in for the quiz game's server, written for this project (the real server cannot be had).
 * It serves, over plain HTTP GET under /mobile/factivia/scripts/ and for any Host header
 * (the app calls quizserver.example and questions.example, which a hosts file maps to 127.0.0.1):
 *   get_theme_name.php                 the current theme's name (root attribute "theme"), plain text
 *   get_questions.php                  18 random items from the whole question file
 *   get_questions_for_theme.php        18 random items tagged with the current theme
 *   get_questions_for_difficulty.php   ?minDifficulty=A&maxDifficulty=B: up to 13 random items
 *                                      with A <= dificulty <= B
 *   send_data_daily_ranks.php          ?username=U&type_of_score=1&avatar_index=I&score=S&storedata=true:
 *   send_data_theme_ranks.php          stores the score on today's daily board or the current theme's
 *                                      board (in memory) and answers up to three ranking rows around it
 * Questions come from an XML file (see questions.xml next to this file); scores live in memory only.
 *
 * Run: java stubs/server/QuizServer.java [port] [questionFile]
 *      defaults: port 80 on 127.0.0.1, questions.xml next to this source file
 *      (or stubs/server/questions.xml relative to the working directory).
 * If the port is already taken, it says so and exits with status 0.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QuizServer {
    static final String PREFIX = "/mobile/factivia/scripts/";
    static final String[] ATTRS = {"dificulty", "category", "question",
            "correct_answer", "wrong_answer_1", "wrong_answer_2", "wrong_answer_3"};
    static final int SET_SIZE = 18, DIFFICULTY_SET_MAX = 13, RANK_ROWS = 3;

    /** One question: its difficulty, its theme ("" if none) and its ready-made <item/> element. */
    record Question(int difficulty, String theme, String xml) {}

    /** One stored score. */
    record Entry(String name, String avatar, int score) {}

    static String themeName;
    static final List<Question> questions = new ArrayList<>();
    static final List<Question> themeQuestions = new ArrayList<>();
    static final Map<String, List<Entry>> boards = new HashMap<>();
    static final Random random = new Random();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File file = new File(args.length > 1 ? args[1] : defaultQuestionFile());
        load(file);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (BindException e) {
            System.out.println("QuizServer: port " + port + " is already in use; not starting a second server.");
            return;
        }
        server.createContext(PREFIX, QuizServer::handle);
        server.start();
        System.out.println("QuizServer: http://127.0.0.1:" + port + PREFIX + " serving " + questions.size()
                + " questions from " + file + ", theme \"" + themeName + "\" (" + themeQuestions.size() + ")");
    }

    static String defaultQuestionFile() {
        String source = System.getProperty("jdk.launcher.sourcefile"); // set by `java File.java`
        if (source != null) {
            File sibling = new File(new File(source).getAbsoluteFile().getParentFile(), "questions.xml");
            if (sibling.isFile()) return sibling.getPath();
        }
        return "stubs/server/questions.xml";
    }

    /** Reads the question file and checks what the app relies on; a bad file stops the server. */
    static void load(File file) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = doc.getDocumentElement();
        themeName = root.getAttribute("theme").trim();
        NodeList items = root.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            StringBuilder xml = new StringBuilder("  <item");
            for (String a : ATTRS) {
                String v = item.getAttribute(a);
                if (v.isBlank() || v.startsWith("[@") || v.contains("%")) // the app would resolve these as keys
                    throw new IllegalArgumentException(file + ": item " + (i + 1) + " has a bad " + a + ": \"" + v + "\"");
                xml.append(' ').append(a).append("=\"").append(escape(v)).append('"');
            }
            int difficulty = Integer.parseInt(item.getAttribute("dificulty").trim());
            if (difficulty < 0) throw new IllegalArgumentException(file + ": item " + (i + 1) + " has a negative dificulty");
            Question q = new Question(difficulty, item.getAttribute("theme").trim(), xml.append("/>\n").toString());
            questions.add(q);
            if (!themeName.isEmpty() && q.theme().equals(themeName)) themeQuestions.add(q);
        }
        if (themeName.isEmpty()) throw new IllegalArgumentException(file + ": the root element has no theme attribute");
        if (questions.size() < SET_SIZE || themeQuestions.size() < SET_SIZE)
            throw new IllegalArgumentException(file + ": needs at least " + SET_SIZE + " items and "
                    + SET_SIZE + " items of theme \"" + themeName + "\"");
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String script = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            System.out.println("QuizServer: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "Only GET is served\n");
                return;
            }
            switch (script) {
                case "get_theme_name.php" -> send(ex, 200, "text/plain", themeName);
                case "get_questions.php" -> send(ex, 200, "text/xml", questionsXml(pick(questions, SET_SIZE)));
                case "get_questions_for_theme.php" -> send(ex, 200, "text/xml", questionsXml(pick(themeQuestions, SET_SIZE)));
                case "get_questions_for_difficulty.php" -> {
                    int min = intOr(query.get("minDifficulty"), 0), max = intOr(query.get("maxDifficulty"), Integer.MAX_VALUE);
                    List<Question> inRange = questions.stream()
                            .filter(q -> q.difficulty() >= min && q.difficulty() <= max).toList();
                    send(ex, 200, "text/xml", questionsXml(pick(inRange, DIFFICULTY_SET_MAX)));
                }
                case "send_data_daily_ranks.php" -> send(ex, 200, "text/xml", ranking("daily " + LocalDate.now(), query));
                case "send_data_theme_ranks.php" -> send(ex, 200, "text/xml", ranking("theme " + themeName, query));
                default -> send(ex, 404, "text/plain", "No such script: " + script + "\n");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** Up to n distinct items from the list, in random order. */
    static List<Question> pick(List<Question> from, int n) {
        List<Question> copy = new ArrayList<>(from);
        Collections.shuffle(copy, random);
        return copy.subList(0, Math.min(n, copy.size()));
    }

    static String questionsXml(List<Question> items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (items.isEmpty()) return sb.append("<questions/>\n").toString();
        sb.append("<questions>\n");
        items.forEach(q -> sb.append(q.xml()));
        return sb.append("</questions>\n").toString();
    }

    /**
     * Stores the submitted score on the board (when storedata=true and all values are there) and
     * returns the ranking document: the rows rank-1..rank+1 around the new entry, moved to keep
     * three rows where the board has them; the top three when nothing was stored.
     */
    static synchronized String ranking(String boardKey, Map<String, String> query) {
        List<Entry> board = boards.computeIfAbsent(boardKey, k -> new ArrayList<>());
        String name = query.get("username"), avatar = query.get("avatar_index");
        Integer score = intOr(query.get("score"), null);
        int at = -1;
        if ("true".equals(query.get("storedata")) && name != null && !name.isEmpty()
                && avatar != null && !avatar.isBlank() && score != null) {
            at = 0; // board is sorted by score, descending; a new entry goes before equal scores
            while (at < board.size() && board.get(at).score() > score) at++;
            board.add(at, new Entry(name, avatar.trim(), score));
        }
        int from = Math.max(0, Math.min(at - 1, board.size() - RANK_ROWS));
        int to = Math.min(board.size(), from + RANK_ROWS);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ranking>\n");
        for (int i = from; i < to; i++) {
            Entry e = board.get(i);
            sb.append("  <player rank=\"").append(i + 1).append("\" name=\"").append(escape(e.name()))
              .append("\" score=\"").append(e.score()).append("\" avatar_index=\"").append(escape(e.avatar()))
              .append("\"/>\n");
        }
        return sb.append("</ranking>\n").toString();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) {
                // a malformed %-escape: leave the parameter out
            }
        }
        return map;
    }

    static Integer intOr(String s, Integer fallback) {
        try {
            return s == null ? fallback : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                case '\n' -> sb.append("&#10;");
                case '\r' -> sb.append("&#13;");
                case '\t' -> sb.append("&#9;");
                default -> { if (c >= ' ') sb.append(c); } // other control characters are not allowed in XML
            }
        }
        return sb.toString();
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
