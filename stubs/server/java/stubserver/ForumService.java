/*
 * Stand-in for the forum server forum.example: a phpBB board (its Atom feed.php) plus the app's own
 * PHP scripts (registration, login, user-name lookup, posting, posts with reputation, a user's
 * message history). Users, topics and posts live in memory, seeded from
 * stubs/server/data/forum.tsv, so whatever the app posts is read back by the next request.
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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class ForumService implements HttpHandler {

    static final String BASE = "http://forum.example/";
    static final Path DATA = Path.of("stubs/server/data/forum.tsv");
    /** Posts per page of app_get_posts_reputacion.php; entries per post feed of feed.php. */
    static final int PAGE = 10;
    static final int FEED_LIMIT = 15;
    static final String SEP = "<sep>";
    static final String NO_ALIAS = "Anónimo";

    private static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
    private static final DateTimeFormatter SEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter POST_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter ATOM_TIME = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final DateTimeFormatter STATS_TIME =
            DateTimeFormatter.ofPattern("EEE MMM dd, yyyy h:mm a", Locale.ENGLISH);

    static final class User {
        String name, password, email, alias = "";
        int reputation;
    }

    static final class Topic {
        String id, title;
        int forum, views;
    }

    static final class Post {
        int id;
        String topic, user, html;
        LocalDateTime time;
    }

    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<Integer, String> FORUMS = new LinkedHashMap<>();
    private static final Map<String, Topic> TOPICS = new LinkedHashMap<>();
    private static final List<Post> POSTS = new ArrayList<>();
    private static int nextPostId;

    static {
        reset();
    }

    /** An answer built under the lock and sent after it. */
    record Reply(int status, String type, String body, Charset charset) {
        static Reply text(String body) {
            return new Reply(200, "text/plain", body, StandardCharsets.UTF_8);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if ("POST".equals(method)) {
            params.putAll(StubServer.form(exchange));
        }
        Reply r = answer(method, exchange.getRequestURI().getPath(), params);
        StubServer.send(exchange, r.status, r.type, r.body, r.charset);
    }

    static synchronized Reply answer(String method, String path, Map<String, String> p) {
        boolean post = "POST".equals(method);
        switch (path) {
            case "/app_user_registration.php":
                return post ? Reply.text(register(p.get("username"), p.get("password"), p.get("email"))) : notPost();
            case "/app_user_login.php":
                return post ? Reply.text(login(p.get("username"), p.get("password"))) : notPost();
            case "/app_user_post.php":
                if (!post) {
                    return notPost();
                }
                // a refused post is an HTTP error, so the poster knows it was not stored
                String posted = addPost(p);
                return new Reply(posted.startsWith("ERROR") ? 403 : 200, "text/plain", posted, StandardCharsets.UTF_8);
            case "/app_get_username_db.php":
                return Reply.text(aliasOf(p.get("deviceid")));
            case "/app_get_posts_reputacion.php":
                return new Reply(200, "text/plain", postsPage(p.get("f"), p.get("t"), p.get("i")),
                        StandardCharsets.ISO_8859_1);
            case "/app_user_messages.php":
                return Reply.text(history(p.get("userid")));
            case "/feed.php":
                return new Reply(200, "application/atom+xml", feed(p), StandardCharsets.UTF_8);
            default:
                return new Reply(404, "text/plain", "Error 404", StandardCharsets.UTF_8);
        }
    }

    private static Reply notPost() {
        return new Reply(405, "text/plain", "ERROR: se espera POST", StandardCharsets.UTF_8);
    }

    // ---- the PHP scripts ----

    /** Empty body on success (also when the same user registers again with its password). */
    static String register(String name, String password, String email) {
        if (blank(name) || blank(password)) {
            return "ERROR: faltan usuario o contraseña";
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            return "ERROR: email no válido";
        }
        User u = USERS.get(name);
        if (u != null) {
            return u.password.equals(password) ? "" : "ERROR: el usuario ya existe";
        }
        u = new User();
        u.name = name;
        u.password = password;
        u.email = email;
        USERS.put(name, u);
        return "";
    }

    static String login(String name, String password) {
        User u = name == null ? null : USERS.get(name);
        return u != null && u.password.equals(password) ? "OK" : "ERROR: usuario o contraseña incorrectos";
    }

    /** The message arrives as "alias: text"; the first alias a device uses becomes its forum name. */
    static String addPost(Map<String, String> p) {
        User u = p.get("username") == null ? null : USERS.get(p.get("username"));
        if (u == null) {
            return "ERROR: usuario no registrado";
        }
        if (!u.password.equals(p.get("password"))) {
            return "ERROR: contraseña incorrecta";
        }
        Topic topic = TOPICS.get(p.getOrDefault("topic_id", ""));
        if (topic == null || !String.valueOf(topic.forum).equals(p.get("forum_id"))) {
            return "ERROR: tema no encontrado";
        }
        String text = p.getOrDefault("message", "");
        int colon = text.indexOf(": ");
        if (colon >= 0) {
            String alias = cleanAlias(text.substring(0, colon));
            if (u.alias.isEmpty() && !alias.isEmpty()) {
                u.alias = alias;
            }
            if (alias.isEmpty() || alias.equals(u.alias)) {
                text = text.substring(colon + 2);
            }
        }
        if (text.isBlank()) {
            return "ERROR: mensaje vacío";
        }
        Post post = new Post();
        post.id = nextPostId++;
        post.topic = topic.id;
        post.user = u.name;
        // phpBB stores post times to the second; here they are cut to the minute, as the seed
        // times are, so every feed time ends in :00.
        post.time = LocalDateTime.now(MADRID).withSecond(0).withNano(0);
        post.html = toHtml(text.trim());
        POSTS.add(post);
        return String.valueOf(post.id);
    }

    /** postid, user, content, date, reputation per post, all joined by <sep>; newest first, skipping i. */
    static String postsPage(String forum, String topicId, String skip) {
        Topic topic = topicId == null ? null : TOPICS.get(topicId);
        if (topic == null || !String.valueOf(topic.forum).equals(forum)) {
            return "";
        }
        int from = Math.max(0, toInt(skip));
        if (from == 0) {
            topic.views++;
        }
        List<String> fields = new ArrayList<>();
        for (Post post : postsOf(topic.id).stream().skip(from).limit(PAGE).collect(Collectors.toList())) {
            User u = USERS.get(post.user);
            fields.add(String.valueOf(post.id));
            fields.add(latin1(displayName(post.user)));
            fields.add(latin1(post.html));
            fields.add(POST_TIME.format(post.time));
            fields.add(String.valueOf(u == null ? 0 : u.reputation));
        }
        return String.join(SEP, fields);
    }

    /** Plain-text history of a user (device id or alias), newest first, one message a line. */
    static String history(String userId) {
        if (blank(userId)) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        for (Post post : POSTS.stream().sorted(NEWEST_FIRST).collect(Collectors.toList())) {
            User u = USERS.get(post.user);
            if (lines.size() < 20 && u != null
                    && (u.name.equals(userId) || u.alias.equalsIgnoreCase(userId.trim()))) {
                String title = TOPICS.get(post.topic).title.replace(" IBEXAPP", "");
                lines.add(POST_TIME.format(post.time) + " " + title + ": " + plain(post.html));
            }
        }
        return String.join("\n", lines);
    }

    // ---- feed.php, Atom as phpBB 3 writes it ----

    static String feed(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        String self = BASE + "feed.php";
        List<Post> posts;
        boolean topicsMode = "topics".equals(p.get("mode"));
        if (topicsMode) {
            self += "?mode=topics";
            posts = TOPICS.values().stream().map(t -> postsOf(t.id))
                    .filter(l -> !l.isEmpty()).map(l -> l.get(l.size() - 1))
                    .sorted(NEWEST_FIRST).collect(Collectors.toList());
        } else {
            // phpBB reads t as a number; here t keeps only word characters and is compared as text
            // with the stored topic ids.
            String t = p.get("t") == null ? null : p.get("t").replaceAll("\\W", "");
            int f = toInt(p.get("f"));
            posts = POSTS.stream().sorted(NEWEST_FIRST)
                    .filter(x -> t == null || x.topic.equals(t))
                    .filter(x -> !p.containsKey("f") || TOPICS.get(x.topic).forum == f)
                    .collect(Collectors.toList());
            self += p.containsKey("f") ? "?f=" + f : "";
            self += t == null ? "" : (p.containsKey("f") ? "&amp;" : "?") + "t=" + t;
        }
        posts = posts.stream().limit(topicsMode ? 100 : FEED_LIMIT).collect(Collectors.toList());
        String updated = posts.isEmpty() ? atom(LocalDateTime.now(MADRID)) : atom(posts.get(0).time);
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:lang=\"es-es\">\n")
                .append("<link rel=\"self\" type=\"application/atom+xml\" href=\"").append(self).append("\" />\n")
                .append("<title>Foro IBEX</title>\n<subtitle>Foro de la app IBEX Cartera</subtitle>\n")
                .append("<link href=\"").append(BASE).append("index.php\" />\n")
                .append("<updated>").append(updated).append("</updated>\n")
                .append("<author><name><![CDATA[Foro IBEX]]></name></author>\n")
                .append("<id>").append(self).append("</id>\n");
        for (Post post : posts) {
            Topic topic = TOPICS.get(post.topic);
            List<Post> thread = postsOf(topic.id);
            boolean first = thread.get(thread.size() - 1) == post;
            String link = BASE + "viewtopic.php?t=" + topic.id + "&amp;p=" + post.id + "#p" + post.id;
            String stats = "Posted by " + displayName(post.user) + " — " + STATS_TIME.format(post.time)
                    .replace("AM", "am").replace("PM", "pm");
            if (topicsMode) {
                stats += " — Replies " + (thread.size() - 1) + " — Views " + topic.views;
            }
            out.append("<entry>\n")
                    .append("<author><name><![CDATA[").append(displayName(post.user)).append("]]></name></author>\n")
                    .append("<updated>").append(atom(topicsMode ? thread.get(0).time : post.time)).append("</updated>\n")
                    .append("<published>").append(atom(post.time)).append("</published>\n")
                    .append("<id>").append(link).append("</id>\n")
                    .append("<link href=\"").append(link).append("\"/>\n")
                    .append("<title type=\"html\"><![CDATA[").append(first ? "" : "Re: ").append(topic.title)
                    .append("]]></title>\n")
                    .append("<category term=\"").append(FORUMS.get(topic.forum))
                    .append("\" scheme=\"").append(BASE).append("viewforum.php?f=").append(topic.forum)
                    .append("\" label=\"").append(FORUMS.get(topic.forum)).append("\"/>\n")
                    .append("<content type=\"html\" xml:base=\"").append(link).append("\"><![CDATA[")
                    .append(post.html).append("<p>Statistics: ").append(stats).append("</p><hr />\n]]></content>\n")
                    .append("</entry>\n");
        }
        return out.append("</feed>\n").toString();
    }

    // ---- helpers ----

    private static final Comparator<Post> NEWEST_FIRST =
            Comparator.comparing((Post x) -> x.time).thenComparingInt(x -> x.id).reversed();

    /** Posts of a topic, newest first. */
    static List<Post> postsOf(String topicId) {
        return POSTS.stream().filter(x -> x.topic.equals(topicId)).sorted(NEWEST_FIRST)
                .collect(Collectors.toList());
    }

    static String displayName(String userName) {
        User u = USERS.get(userName);
        return u == null || u.alias.isEmpty() ? NO_ALIAS : u.alias;
    }

    private static String atom(LocalDateTime t) {
        return ATOM_TIME.format(t.atZone(MADRID));
    }

    /** Aliases end up in CDATA, HTML and <sep> lists: keep them short and free of markup. */
    private static String cleanAlias(String s) {
        s = s.replaceAll("[<>&\"\\[\\]\\r\\n\\t]", "").trim();
        return s.length() > 20 ? s.substring(0, 20) : s;
    }

    /** What phpBB does to a posted text: escape HTML, make links clickable, keep line breaks. */
    private static String toHtml(String text) {
        String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        // phpBB's link conversion also sets class="postlink" and shortens long link texts, and
        // phpBB parses BBCode; here a link shows the whole URL and BBCode stays as typed.
        s = s.replaceAll("(https?://[^\\s<]+)", "<a href=\"$1\">$1</a>");
        return s.replace("\r\n", "\n").replace("\n", "<br />");
    }

    private static String plain(String html) {
        return html.replace("<br />", " ").replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** The posts script answers in ISO-8859-1; characters beyond it go as HTML character references. */
    private static String latin1(String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> {
            if (c > 0xFF) {
                b.append("&#").append(c).append(';');
            } else {
                b.appendCodePoint(c);
            }
        });
        return b.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- accessors for tests ----

    /** Forgets everything posted or registered and reloads the seed data. */
    public static synchronized void reset() {
        USERS.clear();
        FORUMS.clear();
        TOPICS.clear();
        POSTS.clear();
        nextPostId = 1;
        List<String> lines;
        try {
            lines = Files.readAllLines(DATA, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + DATA.toAbsolutePath(), e);
        }
        for (String line : lines) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            switch (f[0]) {
                case "user": {
                    User u = new User();
                    u.name = f[1];
                    u.password = f[1];
                    u.email = "user@mail.example";
                    u.alias = f[2];
                    u.reputation = toInt(f[3]);
                    USERS.put(u.name, u);
                    break;
                }
                case "forum":
                    FORUMS.put(toInt(f[1]), f[2]);
                    break;
                case "topic": {
                    Topic t = new Topic();
                    t.forum = toInt(f[1]);
                    t.id = f[2];
                    t.title = f[3];
                    t.views = toInt(f[4]);
                    TOPICS.put(t.id, t);
                    break;
                }
                case "post": {
                    Post x = new Post();
                    x.topic = f[1];
                    x.id = toInt(f[2]);
                    x.user = f[3];
                    x.time = LocalDateTime.parse(f[4], SEED_TIME);
                    x.html = f[5];
                    POSTS.add(x);
                    nextPostId = Math.max(nextPostId, x.id + 1);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** The alias a device (user name) posts under, "" until it has one. */
    public static synchronized String aliasOf(String deviceId) {
        User u = deviceId == null ? null : USERS.get(deviceId);
        return u == null ? "" : u.alias;
    }

    public static synchronized boolean isRegistered(String userName) {
        return userName != null && USERS.containsKey(userName);
    }

    /** The texts (as stored HTML) of a topic's posts, newest first. */
    public static synchronized List<String> postTexts(String topicId) {
        return postsOf(topicId).stream().map(x -> x.html).collect(Collectors.toList());
    }
}
