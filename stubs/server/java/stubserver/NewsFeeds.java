/*
 * Stand-in for the news side of the app: the RSS feed of every source in NoticiasFuentes (each in
 * the flavour its parser expects), the Yahoo Finance headline feeds of a symbol, the article pages
 * the feeds link to, the app's own news host android.noticias-app.example (most read news and the
 * view analytics) and the Capital Radio stream. Articles come from stubs/server/data/news.tsv; view
 * counts are kept in memory and drive the "most read" feed.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class NewsFeeds {

    static final Path DATA = Path.of("stubs/server/data/news.tsv");
    static final String APP_HOST = "android.noticias-app.example";

    /**
     * key (as in news.tsv), host, feed path, format, article URL ({id} {slug} {yyyy} {mm}), name.
     * Formats: cinco, expansion (description markers), cdata, escaped, plain, norbolsa (ISO-8859-1),
     * wordpress (more-link), blogger, youtube.
     */
    static final String[][] SOURCES = {
        {"cincodias", "cincodias.elpais.com", "/rss/cincodias/ultimas_noticias.xml", "cinco",
            "https://cincodias.elpais.com/mercados/n{id}-{slug}.html", "Cinco Días"},
        {"expansion", "e00-expansion.uecdn.es", "/rss/mercados.xml", "expansion",
            "https://e00-expansion.uecdn.es/mercados/n{id}-{slug}.html", "Expansión - Mercados"},
        {"eleconomista", "www.eleconomista.es", "/rss/rss-mercados.php", "cdata",
            "http://www.eleconomista.es/mercados-cotizaciones/noticias/n{id}-{slug}.html", "elEconomista.es - Mercados"},
        {"bolsamania", "www.bolsamania.com", "/rss/generarRss2.php", "escaped",
            "http://www.bolsamania.com/noticias/mercados/n{id}-{slug}.html", "Bolsamanía"},
        {"invertia", "www.invertia.com", "/es/rss/-/rss/getNews", "plain",
            "https://www.invertia.com/es/-/n{id}-{slug}", "Invertia - Mercados"},
        {"norbolsa", "www.norbolsa.es", "/NASApp/norline/JumpServlet", "norbolsa",
            "http://www.norbolsa.es/NASApp/norline/JumpServlet?PNBIDI=es&PNBJMP=comentario&PNBCOM={id}", "Norbolsa"},
        {"invertiryespecular", "invertiryespecular.com", "/feed/", "wordpress",
            "http://invertiryespecular.com/n{id}-{slug}/", "Invertir y Especular"},
        {"dividendogma", "www.dividendogma.com", "/feed/", "wordpress",
            "http://www.dividendogma.com/n{id}-{slug}/", "Dividendo Dogma"},
        {"dondividendo", "www.dondividendo.com", "/feeds/posts/default", "blogger",
            "http://www.dondividendo.com/{yyyy}/{mm}/n{id}-{slug}.html", "Don Dividendo"},
        {"gurusblog", "feeds.feedburner.com", "/gurusblog/ocIz", "wordpress",
            "http://feeds.feedburner.com/~r/gurusblog/ocIz/~3/n{id}-{slug}/", "Gurus Blog"},
        {"estrategiastv", "gdata.youtube.com", "/feeds/base/users/estrategiasTV/uploads", "youtube",
            "http://gdata.youtube.com/watch/n{id}-{slug}", "estrategiasTV"},
        {"bolsamaniatv", "gdata.youtube.com", "/feeds/base/users/bolsamaniaTV/uploads", "youtube",
            "http://gdata.youtube.com/watch/n{id}-{slug}", "bolsamaniaTV"},
        {"mercadosencontinuo", "mercadosencontinuo.es", "/feed", "wordpress",
            "http://mercadosencontinuo.es/n{id}-{slug}/", "Mercados en Continuo"},
        {"robertomoro", "gdata.youtube.com", "/feeds/base/users/endora3/uploads", "youtube",
            "http://gdata.youtube.com/watch/n{id}-{slug}", "endora3"},
        {"xtb", "gdata.youtube.com", "/feeds/base/users/xtbes/uploads", "youtube",
            "http://gdata.youtube.com/watch/n{id}-{slug}", "xtbes"},
        {"cazadividendos", "www.cazadividendos.com", "/feeds/posts/default", "blogger",
            "http://www.cazadividendos.com/{yyyy}/{mm}/n{id}-{slug}.html", "Cazadividendos"},
        {"invertirendividendos", "invertirendividendos.com", "/feed/", "wordpress",
            "http://invertirendividendos.com/n{id}-{slug}/", "Invertir en Dividendos"},
        {"inversorbolsa", "www.inversorbolsa.com", "/feeds/posts/default", "blogger",
            "http://www.inversorbolsa.com/{yyyy}/{mm}/n{id}-{slug}.html", "Inversor en Bolsa"},
    };
    static final String YAHOO_LINK = "https://finance.yahoo.com/news/n{id}-{slug}.html";

    /** Radio streams: host + path of the mp3; a .m3u or .pls next to it is a playlist of it. */
    static final String[][] STREAMS = {
        {"capitalradio-live.flumotion.com", "/capital-radio/capitalradio.mp3", "Capital Radio"},
        {"escucha.gestionaradio.com", "/live.mp3", "Gestiona Radio"},
    };

    /** Every host this stand-in answers (www.eleconomista.mobi: the app rewrites elEconomista links to it). */
    public static final Set<String> HOSTS = new LinkedHashSet<>();

    static {
        HOSTS.add(APP_HOST);
        HOSTS.add("feeds.finance.yahoo.com");
        HOSTS.add("finance.yahoo.com");
        HOSTS.add("www.eleconomista.mobi");
        Arrays.stream(SOURCES).forEach(s -> HOSTS.add(s[1]));
        Arrays.stream(STREAMS).forEach(s -> HOSTS.add(s[0]));
    }

    static final class Article {
        int id;
        LocalDateTime time;
        List<String> sources, symbols;
        String lang, title, summary;
    }

    private static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
    private static final DateTimeFormatter RFC822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final DateTimeFormatter GMT =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    private static final Pattern ARTICLE_ID = Pattern.compile("(?:PNBCOM=|/n)(\\d+)(?=[-&./]|$)");
    private static final List<Article> ARTICLES = load();
    private static final Map<Integer, Integer> SOURCE_VIEWS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> ARTICLE_VIEWS = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> ARTICLE_ID_VIEWS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    private NewsFeeds() {
    }

    /** The handler of a news host; requests it does not know go to {@code other} (another stand-in) or 404. */
    public static HttpHandler handler(HttpHandler other) {
        return exchange -> {
            if (!serve(exchange)) {
                if (other != null) {
                    other.handle(exchange);
                } else {
                    StubServer.send(exchange, 404, "text/plain", "Error 404", StandardCharsets.UTF_8);
                }
            }
        };
    }

    static boolean serve(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> q = StubServer.query(raw);
        HITS.merge(host + path, 1, Integer::sum);
        if (host.equals(APP_HOST)) {
            return app(ex, path, q);
        }
        for (String[] s : STREAMS) {
            if (host.equals(s[0])) {
                return radio(ex, s, path);
            }
        }
        if (host.equals("feeds.finance.yahoo.com") && path.equals("/rss/2.0/headline")) {
            return xml(ex, yahoo(q.getOrDefault("s", ""), true), StandardCharsets.UTF_8);
        }
        if (host.equals("finance.yahoo.com") && path.equals("/rss/headline")) {
            return xml(ex, yahoo(q.getOrDefault("s", ""), false), StandardCharsets.UTF_8);
        }
        Matcher m = ARTICLE_ID.matcher(path + (raw == null ? "" : "?" + raw));
        if (m.find() && article(Integer.parseInt(m.group(1))) != null) {
            StubServer.send(ex, 200, "text/html", page(article(Integer.parseInt(m.group(1))), host),
                    StandardCharsets.UTF_8);
            return true;
        }
        for (String[] s : SOURCES) {
            if (host.equals(s[1]) && path.equals(s[2])) {
                boolean latin1 = s[3].equals("norbolsa");
                return xml(ex, feed(s), latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            }
        }
        return false;
    }

    private static boolean xml(HttpExchange ex, String body, Charset charset) throws IOException {
        StubServer.send(ex, 200, "application/rss+xml", body, charset);
        return true;
    }

    // ---- android.noticias-app.example ----

    private static boolean app(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/feed.php":
                return xml(ex, mostRead(), StandardCharsets.UTF_8);
            case "/analytics/VistaFuenteNoticia.php":
                try {
                    SOURCE_VIEWS.merge(Integer.parseInt(q.getOrDefault("f", "").trim()), 1, Integer::sum);
                } catch (NumberFormatException e) {
                    // not a source id: nothing to count
                }
                break;
            case "/analytics/VistaNoticia.php":
                String url = q.getOrDefault("url", "");
                if (!url.isEmpty()) {
                    ARTICLE_VIEWS.merge(url, 1, Integer::sum);
                    Matcher m = ARTICLE_ID.matcher(url);
                    if (m.find()) {
                        ARTICLE_ID_VIEWS.merge(Integer.parseInt(m.group(1)), 1, Integer::sum);
                    }
                }
                break;
            default:
                return false;
        }
        StubServer.send(ex, 200, "text/plain", new byte[0]);
        return true;
    }

    /** The ten most viewed articles (views counted by VistaNoticia.php), newest first among equals. */
    static String mostRead() {
        StringBuilder b = channel("Lo más leído", "http://" + APP_HOST + "/", StandardCharsets.UTF_8);
        ARTICLES.stream().filter(a -> !a.sources.isEmpty())
                .sorted(Comparator.comparing((Article a) -> ARTICLE_ID_VIEWS.getOrDefault(a.id, 0))
                        .thenComparing(a -> a.time).reversed())
                .limit(10)
                .forEach(a -> b.append("<item>\n<title>").append(esc(a.title)).append("</title>\n<link>")
                        .append(esc(link(a, source(a.sources.get(0))[4]))).append("</link>\n<pubDate>")
                        .append(date(a, RFC822)).append("</pubDate>\n</item>\n"));
        return b.append("</channel>\n</rss>\n").toString();
    }

    // ---- the sources' feeds ----

    static String feed(String[] s) {
        String format = s[3];
        Charset charset = format.equals("norbolsa") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        StringBuilder b = channel(s[5], "http://" + s[1] + "/", charset);
        for (Article a : newestFirst(a -> a.sources.contains(s[0]), 20)) {
            String link = link(a, s[4]);
            String html = esc(a.summary);
            String date = date(a, RFC822);
            b.append("<item>\n");
            switch (format) {
                case "cinco":
                    b.append("<title><![CDATA[").append(a.title).append("]]></title>\n")
                            .append("<link>").append(esc(link)).append("</link>\n")
                            .append("<description>").append(esc(html + "<img src=\"https://" + s[1] + "/img/n"
                                    + a.id + ".jpg\" width=\"100\" />")).append("</description>\n")
                            .append("<pubDate>").append(date).append("</pubDate>\n")
                            .append("<guid isPermaLink=\"true\">").append(esc(link)).append("</guid>\n");
                    break;
                case "expansion":
                    b.append("<title>").append(esc(a.title)).append("</title>\n")
                            .append("<link>").append(esc(link)).append("</link>\n")
                            .append("<description>").append(esc(html + "&#160;<a href=\"" + link + "\">Leer</a>"))
                            .append("</description>\n<pubDate>").append(date).append("</pubDate>\n");
                    break;
                case "cdata":
                case "escaped":
                case "plain":
                case "norbolsa":
                    String description = format.equals("cdata") ? "<![CDATA[<p>" + html + "</p>]]>"
                            : format.equals("escaped") ? esc("<p>" + html + "</p>") : esc(a.summary);
                    b.append("<title>").append(format.equals("cdata") ? "<![CDATA[" + a.title + "]]>" : esc(a.title))
                            .append("</title>\n<link>").append(esc(link)).append("</link>\n")
                            .append("<guid>").append(esc(link)).append("</guid>\n")
                            .append("<description>").append(description).append("</description>\n")
                            .append("<pubDate>").append(date).append("</pubDate>\n")
                            .append("<dc:creator>").append(esc(s[5])).append("</dc:creator>\n");
                    break;
                case "wordpress":
                    b.append("<title>").append(esc(a.title)).append("</title>\n")
                            .append("<link>").append(esc(link)).append("</link>\n")
                            .append("<comments>").append(esc(link)).append("#respond</comments>\n")
                            .append("<pubDate>").append(date).append("</pubDate>\n")
                            .append("<dc:creator><![CDATA[Redacción]]></dc:creator>\n")
                            .append("<category><![CDATA[Bolsa]]></category>\n")
                            .append("<guid isPermaLink=\"false\">http://").append(s[1]).append("/?p=").append(a.id)
                            .append("</guid>\n<description><![CDATA[<p>").append(html)
                            .append("</p> <a class=\"more-link\" href=\"").append(link)
                            .append("\">Sigue leyendo &#8594;</a>]]></description>\n");
                    break;
                case "blogger":
                case "youtube":
                    boolean video = format.equals("youtube");
                    b.append("<guid isPermaLink=\"false\">")
                            .append(video ? "http://gdata.youtube.com/feeds/base/videos/n" + a.id
                                    : "tag:blogger.com,1999:blog-" + Math.abs(s[1].hashCode()) + ".post-" + a.id)
                            .append("</guid>\n<pubDate>").append(date(a, RFC822.withZone(ZoneOffset.UTC)))
                            .append("</pubDate>\n<atom:updated>").append(date(a, DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                            .append("</atom:updated>\n<title>").append(esc(a.title)).append("</title>\n")
                            .append("<description>").append(esc(video
                                    ? "<div><img src=\"http://gdata.youtube.com/vi/n" + a.id + "/default.jpg\" /><span>"
                                            + html + "</span></div>"
                                    : "<p>" + html + "</p>")).append("</description>\n")
                            .append("<link>").append(esc(link)).append("</link>\n")
                            .append("<author>").append(video ? s[5] : "noreply@blogger.com (" + s[5] + ")")
                            .append("</author>\n");
                    break;
                default:
                    throw new IllegalStateException(format);
            }
            b.append("</item>\n");
        }
        String xml = b.append("</channel>\n</rss>\n").toString();
        return charset == StandardCharsets.ISO_8859_1 ? xml.replace("€", "EUR") : xml;
    }

    /**
     * Yahoo headlines of a symbol (or comma list). The es-ES feed holds the Spanish articles; when it
     * has none it answers one "RSS feed not found" item, which makes the app ask the second feed
     * (finance.yahoo.com/rss/headline), which holds the articles in every language.
     */
    static String yahoo(String symbols, boolean spanishOnly) {
        Set<String> wanted = Arrays.stream(symbols.split(",")).map(x -> x.trim().toUpperCase(Locale.ROOT))
                .collect(Collectors.toSet());
        List<Article> found = newestFirst(a -> (!spanishOnly || a.lang.equals("es"))
                && a.symbols.stream().anyMatch(x -> wanted.contains(x.toUpperCase(Locale.ROOT))), 20);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n"
                + "<channel>\n<copyright>Copyright (c) 2024 Yahoo! Inc. All rights reserved.</copyright>\n"
                + "<description>Latest Financial News for " + esc(symbols) + "</description>\n"
                + "<language>" + (spanishOnly ? "es-ES" : "en-US") + "</language>\n"
                + "<link>http://finance.yahoo.com/q/h?s=" + esc(symbols) + "</link>\n"
                + "<title>Yahoo! Finance: " + esc(symbols) + " News</title>\n");
        if (found.isEmpty() && spanishOnly) {
            b.append("<item>\n<title>Yahoo! Finance: RSS feed not found</title>\n")
                    .append("<link>http://finance.yahoo.com/</link>\n")
                    .append("<description>No hay noticias en español de ").append(esc(symbols)).append(".</description>\n")
                    .append("<pubDate>").append(GMT.format(LocalDateTime.now(ZoneOffset.UTC))).append("</pubDate>\n</item>\n");
        }
        for (Article a : found) {
            b.append("<item>\n<title>").append(esc(a.title)).append("</title>\n")
                    .append("<link>").append(esc(link(a, YAHOO_LINK))).append("</link>\n")
                    .append("<description>").append(esc(a.summary)).append("</description>\n")
                    .append("<guid isPermaLink=\"false\">yahoo_finance/n").append(a.id).append("</guid>\n")
                    .append("<pubDate>").append(date(a, GMT.withZone(ZoneOffset.UTC))).append("</pubDate>\n</item>\n");
        }
        return b.append("</channel>\n</rss>\n").toString();
    }

    /** A small HTML page of an article, as its source would show it. */
    static String page(Article a, String host) {
        List<String> names = Arrays.stream(SOURCES).filter(s -> s[1].equals(host)).map(s -> s[5])
                .collect(Collectors.toList());
        String name = names.size() == 1 ? names.get(0) : host.contains("youtube") ? "YouTube"
                : host.contains("yahoo") ? "Yahoo! Finanzas" : host;
        return "<!DOCTYPE html>\n<html lang=\"" + a.lang + "\"><head><meta charset=\"utf-8\"><title>" + esc(a.title)
                + " | " + esc(name) + "</title></head>\n<body><header>" + esc(name) + "</header>\n<article><h1>"
                + esc(a.title) + "</h1>\n<time datetime=\"" + date(a, DateTimeFormatter.ISO_OFFSET_DATE_TIME) + "\">"
                + DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").format(a.time) + "</time>\n<p>" + esc(a.summary)
                + "</p>\n</article></body></html>\n";
    }

    // ---- radio ----

    private static boolean radio(HttpExchange ex, String[] stream, String path) throws IOException {
        String url = "http://" + stream[0] + stream[1];
        String stem = stream[1].substring(0, stream[1].length() - 4);
        if (path.equals(stream[1])) {
            ex.getResponseHeaders().set("icy-name", stream[2]);
            // The body is 40 silent frames, about one second of audio (40 × 26 ms, 40 × 417 =
            // 16,680 bytes), after which the response ends, whereas a live radio stream keeps
            // sending audio for as long as the client listens.
            StubServer.send(ex, 200, "audio/mpeg", silence(40));
        } else if (path.equals(stem + ".m3u")) {
            StubServer.send(ex, 200, "audio/x-mpegurl",
                    "#EXTM3U\n#EXTINF:-1," + stream[2] + "\n" + url + "\n", StandardCharsets.UTF_8);
        } else if (path.equals(stem + ".pls")) {
            StubServer.send(ex, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + url + "\nTitle1="
                    + stream[2] + "\nLength1=-1\nVersion=2\n", StandardCharsets.UTF_8);
        } else {
            return false;
        }
        return true;
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, 417 bytes, 26 ms each). */
    static byte[] silence(int frames) {
        byte[] b = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            b[i * 417] = (byte) 0xFF;
            b[i * 417 + 1] = (byte) 0xFB;
            b[i * 417 + 2] = (byte) 0x90;
            b[i * 417 + 3] = (byte) 0xC0;
        }
        return b;
    }

    // ---- data and helpers ----

    private static List<Article> load() {
        List<Article> list = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (line.startsWith("#") || f.length < 7) {
                    continue;
                }
                Article a = new Article();
                a.id = Integer.parseInt(f[0]);
                a.time = LocalDateTime.parse(f[1], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                a.sources = split(f[2]);
                a.symbols = split(f[3]);
                a.lang = f[4];
                a.title = f[5];
                a.summary = f[6];
                list.add(a);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + DATA.toAbsolutePath(), e);
        }
        return list;
    }

    private static List<String> split(String s) {
        return s.isBlank() ? List.of() : Arrays.asList(s.split(","));
    }

    private static List<Article> newestFirst(java.util.function.Predicate<Article> which, int max) {
        return ARTICLES.stream().filter(which).sorted(Comparator.comparing((Article a) -> a.time).reversed())
                .limit(max).collect(Collectors.toList());
    }

    static Article article(int id) {
        return ARTICLES.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    private static String[] source(String key) {
        return Arrays.stream(SOURCES).filter(s -> s[0].equals(key)).findFirst()
                .orElseThrow(() -> new IllegalStateException("unknown source " + key + " in " + DATA));
    }

    static String link(Article a, String template) {
        String slug = Normalizer.normalize(a.title, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return template.replace("{id}", String.valueOf(a.id)).replace("{slug}", slug)
                .replace("{yyyy}", String.valueOf(a.time.getYear()))
                .replace("{mm}", String.format("%02d", a.time.getMonthValue()));
    }

    private static String date(Article a, DateTimeFormatter format) {
        return format.format(a.time.atZone(MADRID));
    }

    private static StringBuilder channel(String title, String link, Charset charset) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"" + charset.name() + "\"?>\n")
                .append("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n<channel>\n")
                .append("<title>").append(esc(title)).append("</title>\n<link>").append(esc(link)).append("</link>\n")
                .append("<description>").append(esc(title)).append("</description>\n<language>es</language>\n");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- accessors for tests ----

    /** Views of a source counted by analytics/VistaFuenteNoticia.php?f=. */
    public static int sourceViews(int fuente) {
        return SOURCE_VIEWS.getOrDefault(fuente, 0);
    }

    /** Views of an article URL counted by analytics/VistaNoticia.php?url= (the URL as the app sent it). */
    public static int articleViews(String url) {
        return ARTICLE_VIEWS.getOrDefault(url, 0);
    }

    /** Requests served for "host/path" (e.g. "android.noticias-app.example/feed.php"), or for a "/path" on any host. */
    public static int hits(String key) {
        return HITS.entrySet().stream()
                .filter(e -> e.getKey().equals(key) || key.startsWith("/") && e.getKey().endsWith(key)
                        && e.getKey().indexOf('/') == e.getKey().length() - key.length())
                .mapToInt(Map.Entry::getValue).sum();
    }

    public static void resetViews() {
        SOURCE_VIEWS.clear();
        ARTICLE_VIEWS.clear();
        ARTICLE_ID_VIEWS.clear();
        HITS.clear();
    }
}
