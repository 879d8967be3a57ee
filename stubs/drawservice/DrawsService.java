/*
 * Stand-in for the draws service (hosts api.drawservice.example, app0.drawresults.example,
 * www.drawservice.example, m.draws.example, mobile.draws.example), which cannot be had here. A small
 * HTTP server on a local port; the app reaches it through the JVM's http.proxyHost/http.proxyPort.
 * Every answer is built from the lines of draws.txt beside this file; contact-form messages are
 * kept under messages/ beside it.
 *
 * Run: java -cp target/classes drawservice.DrawsService [port]   (default 8089)
 */
package drawservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class DrawsService {

    public static final File FOLDER = new File("stubs/drawservice");

    /** The forwarder joins its parts with this line. */
    static final String SEPARATOR = "\n-----SEPARATOR-----\n";

    /** The archive's keys, in the order it lists them. */
    static final String[] ARCHIVE_GAMES = {"Lotto", "Plus", "Mini", "Kaskada", "MM", "EkstraPensja", "EkstraPremia", "SS", "Eurojackpot"};

    /** getGames: each game parameter, the stored games it answers with and their keys. */
    static final Map<String, String[][]> GAMES = new LinkedHashMap<>();

    static {
        GAMES.put("Lotto", new String[][]{{"Lotto", "Lotto"}, {"Plus", "LottoPlus"}});
        GAMES.put("Kaskada", new String[][]{{"Kaskada", "Kaskada1", "Kaskada2"}});
        GAMES.put("Multi", new String[][]{{"MM", "MM1", "MM2"}});
        GAMES.put("Ekstrapensja", new String[][]{{"EkstraPensja", "EkstraPensja"}, {"EkstraPremia", "EkstraPremia"}});
        GAMES.put("Mini", new String[][]{{"Mini", "Mini"}});
        GAMES.put("Superszansa", new String[][]{{"SS", "SS1", "SS2"}});
        GAMES.put("Eurojackpot", new String[][]{{"Eurojackpot", "EJ"}});
    }

    private final List<String[]> rows = new ArrayList<>();
    private HttpServer server;

    public DrawsService(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        DrawsService service = new DrawsService(new File(FOLDER, "draws.txt"));
        int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Draws-service stand-in on 127.0.0.1:" + port);
    }

    /** Starts on the port (0 for a free one) of the loopback address and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String text;
        if (exchange.getRequestMethod().equals("POST") && path.equals("/kontakt/mobikontakt")) {
            text = contact(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if (path.equals("/mapi_v7/index.php") && "getGames".equals(query.get("json"))) {
            text = games(GAMES.get(query.get("game")));
        } else if (path.equals("/mapi_v7/index.php") && "getArchive".equals(query.get("json"))) {
            text = archive(query.get("data"));
        } else if (path.equals("/mapi_v7/static/wygrane")) {
            text = wins();
        } else if (path.startsWith("/losowania/")) {
            text = jackpot(path.substring("/losowania/".length()));
        } else if (path.equals("/lotto_forwarder_v7.php")) {
            text = forwarder();
        } else if (path.matches(".*\\.(gif|png|jpg)")) {
            reply(exchange, 200, "image/" + path.substring(path.lastIndexOf('.') + 1), image(path));
            return;
        } else {
            text = null;
        }
        if (text == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            reply(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private List<String[]> rows(String kind, Predicate<String[]> filter) {
        List<String[]> result = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(kind) && filter.test(row)) {
                result.add(row);
            }
        }
        return result;
    }

    /** The draws of a game, newest first. */
    private List<String[]> draws(String game) {
        List<String[]> draws = rows("draw", row -> row[1].equals(game));
        draws.sort((a, b) -> b[3].compareTo(a[3]));
        return draws;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String drawJson(String[] row) {
        StringBuilder json = new StringBuilder("{\"num_losowania\":").append(row[2])
                .append(",\"data_losowania\":").append(quote(row[3]))
                .append(",\"numerki\":").append(quote(row[4]));
        if (!row[5].equals("-")) {
            json.append(row[1].equals("MM") ? ",\"plus\":" : ",\"extra\":").append(quote(row[5]));
        }
        if (!row[6].equals("-")) {
            json.append(",\"superszansa_id\":").append(quote(row[6]));
        }
        return json.append('}').toString();
    }

    private static String jsonArray(List<String[]> draws) {
        List<String> items = new ArrayList<>();
        for (String[] draw : draws) {
            items.add(drawJson(draw));
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The Super Szansa draws that the given draws name. */
    private List<String[]> superSzansaOf(List<String[]> draws) {
        List<String> ids = new ArrayList<>();
        for (String[] draw : draws) {
            ids.add(draw[6]);
        }
        List<String[]> result = draws("SS");
        result.removeIf(ss -> !ids.contains(ss[2]));
        return result;
    }

    /** The latest draws of the given games under their keys, and the Super Szansa draws they name. */
    String games(String[][] games) {
        if (games == null) {
            return null;
        }
        StringBuilder json = new StringBuilder("{");
        List<String[]> all = new ArrayList<>();
        for (String[] game : games) {
            List<String[]> draws = draws(game[0]);
            for (int i = 1; i < game.length && i <= draws.size(); i++) {
                all.add(draws.get(i - 1));
                json.append(quote(game[i])).append(':').append(drawJson(draws.get(i - 1))).append(',');
            }
        }
        return json.append("\"Superszansa\":").append(jsonArray(superSzansaOf(all))).append('}').toString();
    }

    /** The draws of one day (yyyy-MM-dd), or of the newest day with draws when day is null. */
    String archive(String day) {
        if (day == null) {
            day = "";
            for (String[] draw : rows("draw", row -> true)) {
                day = draw[3].substring(0, 10).compareTo(day) > 0 ? draw[3].substring(0, 10) : day;
            }
        }
        String date = day;
        StringBuilder json = new StringBuilder("{");
        for (String game : ARCHIVE_GAMES) {
            List<String[]> draws = draws(game);
            draws.removeIf(draw -> !draw[3].startsWith(date));
            json.append(quote(game)).append(':').append(jsonArray(draws)).append(',');
        }
        List<String[]> superSzansa = draws("SS");
        superSzansa.removeIf(draw -> !draw[3].startsWith(date));
        return json.append("\"Superszansa\":").append(jsonArray(superSzansa)).append('}').toString();
    }

    /** The wins feed: per block a date line, then its lines with ':' as a tab. */
    String wins() {
        StringBuilder text = new StringBuilder();
        for (String[] block : rows("prizes", row -> true)) {
            text.append(block[2]).append('\n');
            for (String line : block[3].split("\\|")) {
                text.append(line.replace(':', '\t')).append('\n');
            }
        }
        return text.toString();
    }

    String jackpot(String file) {
        List<String[]> found = rows("jackpot", row -> row[1].equals(file));
        return found.isEmpty() ? null : found.get(0)[2] + "\n" + found.get(0)[3] + "\t" + found.get(0)[4];
    }

    /** The main page: the big wins, then the advert and the version, after the root element. */
    String mainPage() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wygrane>\n");
        for (String[] win : rows("win", row -> true)) {
            xml.append("<wygrana gra=\"http://mobile.draws.example").append(win[4]).append("\"><data>").append(win[1])
                    .append("</data><wartosc>").append(win[2]).append("</wartosc><miasto>").append(win[3])
                    .append("</miasto></wygrana>\n");
        }
        xml.append("</wygrane>\n");
        for (String[] advert : rows("advert", row -> true)) {
            xml.append("<reklama><grafika>").append(advert[1]).append("</grafika><grafika_mala>").append(advert[2])
                    .append("</grafika_mala><link>").append(advert[3]).append("</link></reklama>\n");
        }
        for (String[] version : rows("version", row -> true)) {
            xml.append("<version_nr>").append(version[1]).append("</version_nr>\n");
        }
        return xml.toString();
    }

    /** Six parts: main page, every game's latest draws, wins, and the three jackpots. */
    String forwarder() {
        List<String[]> all = new ArrayList<>();
        for (String[][] games : GAMES.values()) {
            all.addAll(Arrays.asList(games));
        }
        return String.join(SEPARATOR, mainPage(), games(all.toArray(new String[0][])), wins(),
                jackpot("kumulacja.txt"), jackpot("bonusMM.txt"), jackpot("pula.txt"));
    }

    /** Keeps the message; thanks only when name, device, mail and message are all there. */
    String contact(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : body.split("-{5,}[0-9]+")) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name >= 0 && value > name) {
                String field = part.substring(name + 6, part.indexOf('"', name + 6));
                fields.put(field, part.substring(value + 4).replaceAll("\r\n$", ""));
            }
        }
        File messages = new File(FOLDER, "messages");
        messages.mkdirs();
        Files.write(new File(messages, System.currentTimeMillis() + ".txt").toPath(), body.getBytes(StandardCharsets.UTF_8));
        for (String field : new String[]{"q31573:q1", "q31573:q3", "q31573:q4", "q31573:q5"}) {
            if (fields.getOrDefault(field, "").trim().isEmpty()) {
                return "<html><body><p>Formularz jest niekompletny.</p></body></html>";
            }
        }
        return "<html><body><p>Dziękujemy za wiadomość.</p></body></html>";
    }

    /** A plain placeholder image: one solid colour, a wide one for adverts. */
    static byte[] image(String path) throws IOException {
        boolean gif = path.endsWith(".gif");
        BufferedImage image = new BufferedImage(gif ? 480 : 64, gif ? 120 : 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(gif ? new Color(0x1565C0) : new Color(0xC62828));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, gif ? "gif" : "png", out);
        return out.toByteArray();
    }
}
