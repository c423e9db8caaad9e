// Stand-in for the app's backend (http://server.example:3000/tabelabrasileiroseriea2019/...) and for the
// news sites' RSS feeds (port 80), which can't be had here: a small working replacement that serves the
// data in a folder (default stubs/data, or the system property standin.data). The JVM that runs the app
// maps those host names to 127.0.0.1 (stubs/hosts).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two HTTP servers share the static fields below: start binds them and loads data, and their
 * handlers then read the data folder on each request.
 */
public class StandInServer {

    /**
     * The API server's context matches by this prefix, and answerApi strips its length from the
     * path, so a request for this prefix plus "/jogos" is handled as "/jogos".
     */
    private static final String API = "/tabelabrasileiroseriea2019";

    /**
     * Null until the first start; start uses that to bind each port only once.
     */
    private static HttpServer api;
    private static HttpServer news;
    /**
     * Every JSON file is read from this folder again on each request, so edits on disk show up at
     * once, except the fan counts, which are read only by start.
     */
    private static File dataDir;
    /** Current fan counts by club code, loaded from torcidometro.json and changed by /updatetorcidometro. */
    private static final Map<String, Integer> fans = new LinkedHashMap<String, Integer>();

    /** Listens on 127.0.0.1:3000 and :80 once per JVM; each call (re)loads the data of the given folder. */
    public static synchronized void start(File folder) throws IOException, JSONException {
        dataDir = folder;
        // Clearing first makes a second start replace the counts instead of merging them, so a
        // club missing from the new file drops out.
        fans.clear();
        JSONArray counts = array("torcidometro.json");
        for (int i = 0; i < counts.length(); i++) {
            // The LinkedHashMap keeps the file's order for /torcidometro; a repeated cod_time
            // keeps its first position but takes the later total.
            fans.put(counts.getJSONObject(i).getString("cod_time"), counts.getJSONObject(i).getInt("total"));
        }
        // Data loads before the ports are bound, so a bad torcidometro.json stops start with no
        // server listening; a later call skips binding, which would fail on a port already in use.
        if (api == null) {
            api = HttpServer.create(new InetSocketAddress("127.0.0.1", 3000), 0);
            api.createContext(API, StandInServer::answerApi);
            api.start();
            news = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            // The root context takes every path on this port; answerNews picks the feed by Host
            // header and path.
            news.createContext("/", StandInServer::answerNews);
            news.start();
        }
    }

    public static void start() throws IOException, JSONException {
        // The relative default folder is resolved against the JVM's working directory.
        start(new File(System.getProperty("standin.data", "stubs/data")));
    }

    private static void answerApi(HttpExchange exchange) throws IOException {
        try {
            // The body is parsed as a form for every request; an empty body gives an empty map, so
            // form.get returns null.
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath().substring(API.length());
            switch (path) {
                case "/jogos":
                    send(exchange, 200, "application/json; charset=UTF-8", array("jogos.json").toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case "/estatisticas":
                case "/escalacao":
                    // The path without its slash names the file, e.g. "estatisticas.json"; only
                    // rows whose rodada equals the posted value are kept, so a missing rodada
                    // gives an empty array.
                    JSONArray rows = array(path.substring(1) + ".json");
                    JSONArray round = new JSONArray();
                    for (int i = 0; i < rows.length(); i++) {
                        if (rows.getJSONObject(i).getString("rodada").equals(form.get("rodada"))) {
                            round.put(rows.getJSONObject(i));
                        }
                    }
                    send(exchange, 200, "application/json; charset=UTF-8", round.toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case "/jogadores":
                    send(exchange, 200, "application/json; charset=UTF-8", array("jogadores.json").toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case "/torcidometro":
                    send(exchange, 200, "application/json; charset=UTF-8", fanCounts().toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case "/updatetorcidometro":
                    // Adding before subtracting means the same code in both fields nets to zero;
                    // unknown or missing codes are ignored and the answer is "true" either way.
                    changeFans(form.get("cod_inc"), 1);
                    changeFans(form.get("cod_sub"), -1);
                    send(exchange, 200, "application/json; charset=UTF-8", "true".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/times/applyesc":
                    // A times.json without applyesc throws JSONException, which becomes a 500
                    // below.
                    send(exchange, 200, "application/json; charset=UTF-8", String.valueOf(object("times.json").getBoolean("applyesc")).getBytes(StandardCharsets.UTF_8));
                    break;
                case "/times/esc":
                    // An unknown club gives an empty body, which send answers with no body at all.
                    send(exchange, 200, "image/png", shield(form.get("cod_time")));
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            // Only JSON errors become a 500 here; an IOException such as a missing data file
            // leaves this method.
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Synchronized on the class, like start and changeFans, so the list is never built while a
     * count is changing or the map is being reloaded.
     */
    private static synchronized JSONArray fanCounts() throws JSONException {
        JSONArray answer = new JSONArray();
        for (Map.Entry<String, Integer> count : fans.entrySet()) {
            answer.put(new JSONObject().put("cod_time", count.getKey()).put("total", count.getValue()));
        }
        return answer;
    }

    private static synchronized void changeFans(String code, int change) {
        // The code is upper-cased before lookup, so "fla" changes the count stored under "FLA".
        if (code != null && fans.containsKey(code.toUpperCase())) {
            fans.put(code.toUpperCase(), fans.get(code.toUpperCase()) + change);
        }
    }

    /** A solid square in the club's colour; an unknown club gets an empty answer. */
    private static byte[] shield(String code) throws IOException, JSONException {
        // Colour keys are looked up upper-cased, as in changeFans.
        JSONObject colours = object("times.json").getJSONObject("cores");
        if (code == null || !colours.has(code.toUpperCase())) {
            return new byte[0];
        }
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // Color.decode takes forms such as "#FF0000", giving solid red; a value it cannot parse
        // throws NumberFormatException.
        int rgb = Color.decode(colours.getString(code.toUpperCase())).getRGB();
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The news sites: each feed its own items; the Google search the items of every feed whose
     * title or description holds the query; the UOL club feed that club's items. Google and Goal
     * send UTF-8 with no charset declared, the others declare theirs.
     */
    private static void answerNews(HttpExchange exchange) throws IOException {
        try {
            // The port is cut from the Host header, so "host:80" and "host" match the same branch.
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            String path = exchange.getRequestURI().getPath();
            JSONObject all = object("noticias.json");
            JSONArray items = null;
            // Decides below whether the content type names a charset.
            boolean declared = true;
            if (host.equals("www.futnet.com.br") && path.equals("/rss/")) {
                items = all.getJSONArray("futnet");
            } else if (host.equals("www.gazetaesportiva.net") && path.equals("/rss/1.xml")) {
                items = all.getJSONArray("gazeta");
            } else if (host.equals("www.goal.com") && path.equals("/br/feeds/news")) {
                items = all.getJSONArray("goal");
                declared = false;
            } else if (host.equals("esporte.uol.com.br") && path.equals("/ultimas/index.xml")) {
                items = all.getJSONArray("uol");
            } else if (host.equals("rss.esporte.uol.com.br") && path.startsWith("/futebol/clubes/") && path.endsWith(".xml")) {
                // "/futebol/clubes/flamengo.xml" gives "flamengo"; optJSONArray returns null for a
                // club not in clubes, which falls through to the 404.
                String club = path.substring("/futebol/clubes/".length(), path.length() - 4);
                items = all.getJSONObject("clubes").optJSONArray(club);
            } else if (host.equals("news.google.com.br") && path.equals("/news")) {
                // The raw query is used so form decodes it once; a missing q becomes "", which
                // every item contains, so the search returns all items.
                items = search(all, plain(form(exchange.getRequestURI().getRawQuery()).get("q")));
                declared = false;
            }
            if (items == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            // An empty item list still gets 200 with an empty channel.
            send(exchange, 200, declared ? "application/rss+xml; charset=UTF-8" : "application/rss+xml", rss(items).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONArray search(JSONObject all, String query) throws JSONException {
        JSONArray found = new JSONArray();
        // Insertion order puts the four site feeds first, then the club feeds in key order; an
        // item present in several feeds is returned once per feed.
        Map<String, JSONArray> feeds = new LinkedHashMap<String, JSONArray>();
        for (String site : new String[] { "futnet", "gazeta", "goal", "uol" }) {
            feeds.put(site, all.getJSONArray(site));
        }
        JSONObject clubs = all.getJSONObject("clubes");
        for (Iterator<String> names = clubs.keys(); names.hasNext();) {
            String name = names.next();
            feeds.put(name, clubs.getJSONArray(name));
        }
        for (JSONArray feed : feeds.values()) {
            for (int i = 0; i < feed.length(); i++) {
                JSONObject item = feed.getJSONObject(i);
                // Query and text are normalized the same way, so "São-Paulo" matches "sao paulo".
                if (plain(item.getString("title") + " " + item.getString("description")).contains(query)) {
                    found.put(item);
                }
            }
        }
        return found;
    }

    /** Lower case, no accents, hyphens as spaces: "sao-paulo" and "São Paulo" both give "sao paulo". */
    private static String plain(String text) {
        // NFD splits "ã" into "a" and a combining tilde, which the \p{M} pattern removes.
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replace('-', ' ');
    }

    private static String rss(JSONArray items) throws JSONException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Notícias</title>\n");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // An item missing any of these fields throws JSONException, and the request answers
            // 500.
            xml.append("<item><title>").append(escape(item.getString("title"))).append("</title>")
                    .append("<link>").append(escape(item.getString("link"))).append("</link>")
                    .append("<description>").append(escape(item.getString("description"))).append("</description>")
                    .append("<pubDate>").append(item.getString("pubDate")).append("</pubDate>")
                    .append("<guid>").append(escape(item.getString("link"))).append("</guid></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        // The ampersand is replaced first so later entities are not escaped again: "a<b" gives
        // "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                // A limit of 2 keeps later '=' in the value, so "q=a=b" gives "a=b"; a pair with
                // no '=' maps to "", and a repeated key keeps its last value.
                String[] parts = pair.split("=", 2);
                // URLDecoder also turns '+' into a space.
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static String read(String name) throws IOException {
        // The whole file is read on each call, with no caching.
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), Charset.forName("UTF-8"));
    }

    private static JSONArray array(String name) throws IOException, JSONException {
        return new JSONArray(read(name));
    }

    private static JSONObject object(String name) throws IOException, JSONException {
        return new JSONObject(read(name));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // In HttpServer a length of -1 means no body, while 0 would mean a chunked body of any
        // length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body stream ends the exchange.
        out.close();
    }
}
