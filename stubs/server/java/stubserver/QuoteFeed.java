/*
 * Stand-in for the quote feed host quotes-feed.example (every path under /quotes/): the JSON
 * feeds in elEconomista style and the CSV feeds in Yahoo style that ListadoValoresIbex and
 * CurrencyConverter read, printed from the small market of Market. It is not the real service.
 * Formats follow the app's parsers:
 *  - JSON objects carry all of div, n, np, p, vn, v, vl, id, h, m, mn as strings, no "c": numbers
 *    with a decimal comma and no thousands separator, the sign in vn and v, v ending in "%",
 *    h as HH:mm:ss.
 *  - CSV records are 8 quoted fields ending in CRLF: numbers with a decimal point, the sign in
 *    change and percent, no "%", times as "5:35pm", and a non-empty last field.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Market.Quote;

final class QuoteFeed implements HttpHandler {

    private static final String PREFIX = "/quotes/";
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter AMPM = DateTimeFormatter.ofPattern("h:mma", Locale.ENGLISH);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMyy", Locale.US);
    /** The currency pairs of DivisasActivity (ListadoValoresIbex.obtenerDivisas/obtenerDivisasInv). */
    private static final String[] PAIRS = {"EURUSD", "EURGBP", "USDGBP", "EURJPY", "USDJPY", "USDBTC", "EURBTC",
        "USDEUR", "GBPEUR", "GBPUSD", "JPYEUR", "JPYUSD", "BTCUSD", "BTCEUR"};
    /** BusquedaValoresActivity.esMercado: a search hit opens as a market only if its name holds one of these. */
    private static final String[] MARKET_WORDS = {"ESTX", "EURONEXT", "FTSE", "IBOVESPA", "IPC", "IPSA", "MERVAL",
        "NASDAQ", "Nikkei", "PSI", "S&P", "DOW-JONES"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()), query) : null;
        if (body == null) {
            StubServer.send(exchange, 404, "text/plain", "Error 404 - Not Found", StandardCharsets.UTF_8);
        } else {
            StubServer.send(exchange, 200, "text/plain", body, StandardCharsets.UTF_8);
        }
    }

    /** The body for a path below /quotes/ and a query, both still percent-encoded, or null for a 404. */
    static String answer(String path, String rawQuery) {
        Map<String, String> params = StubServer.query(rawQuery);
        switch (path) {
            case "cotizacion_ibex.txt":
                return "[" + json(Market.byEco("IBEX-35")) + "]";
            case "cotizaciones_ibex.txt":
                return jsonArray(Market.ofKind("IBEX"));
            case "cotizaciones_mercadocontinuo.txt":
                return jsonArray(Market.ofKind("IBEX", "MC", "MAB"));
            case "mercados_internacionales_elecon.txt":
                return jsonArray(indices(true));
            case "mercados_internacionales.txt":
                return marketsCsv();
            case "primas_riesgo.txt":
                return jsonArray(Market.ofKind("PREMIUM"));
            case "materias_primas.txt":
                return jsonArray(Market.ofKind("COMMODITY"));
            case "proximos_dividendos.txt":
                return dividends();
            case "euribor.txt":
                return euriborDaily();
            case "euribor_mensual.txt":
                return euriborMonthly();
            case "search.asp":
                return search(params.getOrDefault("query", ""));
            case "fondos_inversion.asp":
                return page(Market.ofKind("FUND"), params);
            case "etfs.asp":
                return page(Market.ofKind("ETF"), params);
            case "cotizaciones_valores_inter/_listado.asp":
                // The symbols as sent (not decoded): field 1 must equal them.
                return listado(rawParam(rawQuery, "simbolo"));
            default:
                break;
        }
        String file = path.endsWith(".txt") ? StubServer.decode(path.substring(path.lastIndexOf('/') + 1,
                path.length() - 4).replace("+", "%2B")) : "";
        if (path.startsWith("cotizaciones_valores/")) {
            Quote q = Market.byEco(file);
            return q == null ? null : json(q);
        }
        if (path.startsWith("cotizaciones_valores_inter/")) {
            Quote q = Market.bySymbol(file);
            return q == null ? null : q.is("INDEX") ? marketRecord(q, q.symbol) : record(q, q.symbol);
        }
        if (path.startsWith("cotizaciones_componentes/@")) {
            return components(file.substring(1));
        }
        if (path.startsWith("brokers/")) {
            return brokers(file);
        }
        return null;
    }

    private static String rawParam(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    // ---- number and field formats ----

    private static String signed(BigDecimal v) {
        return (v.signum() > 0 ? "+" : "") + v.toPlainString();
    }

    private static String comma(BigDecimal v) {
        return v.toPlainString().replace('.', ',');
    }

    private static String ampm(Quote q) {
        return q.time.format(AMPM).toLowerCase(Locale.ROOT);
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** One quote in the JSON layout of Valor(JSONObject) and Mercado(JSONObject). */
    static String json(Quote q) {
        return "{\"div\":" + str(q.currency) + ",\"n\":" + str(q.name) + ",\"np\":" + str(q.eco)
                + ",\"p\":" + str(comma(q.last)) + ",\"vn\":" + str(signed(q.change()).replace('.', ','))
                + ",\"v\":" + str(signed(q.percent()).replace('.', ',') + "%") + ",\"vl\":" + str(Long.toString(q.volume))
                + ",\"id\":" + str(q.id) + ",\"h\":" + str(q.time.format(HMS)) + ",\"m\":" + str(comma(q.high))
                + ",\"mn\":" + str(comma(q.low)) + "}";
    }

    private static String jsonArray(List<Quote> quotes) {
        List<String> items = new ArrayList<>();
        for (Quote q : quotes) {
            items.add(json(q));
        }
        return "[" + String.join(",\n", items) + "]";
    }

    private static String csv(String... fields) {
        StringBuilder line = new StringBuilder();
        for (String f : fields) {
            line.append(line.length() == 0 ? "\"" : ",\"").append(f.replace("\"", "")).append('"');
        }
        return line.append("\r\n").toString();
    }

    /**
     * A value in the stock layout (obtenerValorYahoo, obtenerListadoYahoo, components, funds,
     * ETFs): name, symbol, price, percent, change, time, currency, volume.
     */
    private static String record(Quote q, String symbol) {
        return csv(q.name, symbol, q.last.toPlainString(), signed(q.percent()), signed(q.change()), ampm(q),
                q.currency, Long.toString(q.volume));
    }

    /** An index in the layout of obtenerMercado: name, symbol, price, change, percent, volume, currency, time. */
    private static String marketRecord(Quote q, String symbol) {
        return csv(q.name, symbol, q.last.toPlainString(), signed(q.change()), signed(q.percent()),
                Long.toString(q.volume), q.currency, ampm(q));
    }

    // ---- feeds ----

    /** The indices of the elEconomista JSON feed (those with an "np"), or of the Yahoo CSV feed. */
    private static List<Quote> indices(boolean elecon) {
        List<Quote> out = new ArrayList<>();
        for (Quote q : Market.ofKind("INDEX")) {
            if (q.eco.isEmpty() != elecon) {
                out.add(q);
            }
        }
        return out;
    }

    /** mercados_internacionales.txt: name, symbol, price, change, percent, volume, time, currency. */
    private static String marketsCsv() {
        StringBuilder out = new StringBuilder();
        for (Quote q : indices(false)) {
            out.append(csv(q.name, q.symbol, q.last.toPlainString(), signed(q.change()), signed(q.percent()),
                    Long.toString(q.volume), ampm(q), q.currency));
        }
        return out.toString();
    }

    /** One record per requested symbol, in order, field 1 echoing the symbol as sent. */
    private static String listado(String symbols) {
        StringBuilder out = new StringBuilder();
        for (String symbol : symbols.split(",")) {
            if (symbol.isEmpty()) {
                continue;
            }
            Quote q = Market.bySymbol(StubServer.decode(symbol.replace("+", "%2B")));
            out.append(q == null ? csv(symbol, symbol, "0.00", "0.00", "0.00", "N/A", "N/A", "N/A") : record(q, symbol));
        }
        return out.toString();
    }

    private static String components(String index) {
        Quote idx = Market.bySymbol(index);
        if (idx == null || !idx.is("INDEX")) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (Quote q : Market.QUOTES) {
            if (q.inIndex(idx.symbol)) {
                out.append(record(q, q.symbol));
            }
        }
        return out.toString();
    }

    /** Funds or ETFs: "q" filters by name or symbol; otherwise n records from offset i. */
    private static String page(List<Quote> quotes, Map<String, String> params) {
        List<Quote> hits = new ArrayList<>();
        String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        for (Quote quote : quotes) {
            if (quote.name.toLowerCase(Locale.ROOT).contains(q) || quote.symbol.toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(quote);
            }
        }
        int from = Math.min(number(params.get("i"), 0), hits.size());
        int to = Math.min(hits.size(), from + number(params.get("n"), hits.size()));
        StringBuilder out = new StringBuilder();
        for (Quote quote : hits.subList(from, to)) {
            out.append(record(quote, quote.symbol));
        }
        return out.toString();
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Math.max(0, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * "symbol;flag;..." with flag 0 for Spanish values (the name of Tickers column 1), 1 for the
     * rest (Yahoo symbols, pairs, and indices under a name the app opens as a market). No match
     * answers ";", which the app reads as an empty list (an empty body would read as an error).
     */
    private static String search(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<String> hits = new ArrayList<>();
        for (Quote quote : Market.QUOTES) {
            String key;
            String flag = "1";
            if (quote.isSpanish() || quote.eco.equals("IBEX-35")) {
                key = quote.eco;
                flag = "0";
            } else if (quote.is("INDEX")) {
                key = quote.eco.isEmpty() ? quote.name : quote.eco;
                if (!openedAsMarket(key)) {
                    continue;
                }
            } else if (quote.is("STOCK")) {
                key = quote.symbol;
            } else {
                continue;
            }
            if (matches(q, key, quote.name, quote.symbol)) {
                hits.add(key + ";" + flag);
            }
        }
        for (String pair : PAIRS) {
            Quote quote = Market.pair(pair.substring(0, 3), pair.substring(3));
            if (matches(q, quote.symbol, quote.name)) {
                hits.add(quote.symbol + ";1");
            }
        }
        return hits.isEmpty() ? ";" : String.join(";", hits);
    }

    private static boolean openedAsMarket(String key) {
        for (String word : MARKET_WORDS) {
            if (key.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String query, String... texts) {
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }

    /** "eco;name;date;amount" by date: confirmed ones, then a "pendientes" record, then the unconfirmed. */
    private static String dividends() {
        List<String> confirmed = new ArrayList<>();
        List<String> pending = new ArrayList<>();
        LocalDate today = LocalDate.now();
        List<String[]> rows = Market.rows("dividends.csv");
        rows.sort(Comparator.comparingLong(r -> Long.parseLong(r[1])));
        for (String[] r : rows) {
            Quote q = Market.byEco(r[0]);
            String record = r[0] + ";" + (q == null ? r[0] : q.name) + ";"
                    + today.plusDays(Long.parseLong(r[1])).format(DAY) + ";" + comma(new BigDecimal(r[2]));
            (r[3].equals("yes") ? confirmed : pending).add(record);
        }
        if (!pending.isEmpty()) {
            confirmed.add("-;-;pendientes;-");
            confirmed.addAll(pending);
        }
        return String.join(";", confirmed);
    }

    /** "eco;broker;fee;percent;..."; a value without brokers answers "Error 404", as the app expects. */
    private static String brokers(String eco) {
        List<String> out = new ArrayList<>();
        for (String[] r : Market.rows("brokers.csv")) {
            if (r[0].equals(eco)) {
                out.add(r[0] + ";" + r[1] + ";" + comma(new BigDecimal(r[2]).stripTrailingZeros()) + ";"
                        + comma(new BigDecimal(r[3])));
            }
        }
        return out.isEmpty() ? null : String.join(";", out);
    }

    /**
     * "Fecha,<dates>,\r\n12m,<rates>", oldest first so that the last column is today: n business
     * days back for row "D;n", except that n=0 is today even on a weekend, so the current month
     * always has a fixing.
     */
    private static String euriborDaily() {
        TreeMap<Integer, String> byAge = new TreeMap<>(Comparator.reverseOrder());
        for (String[] r : Market.rows("euribor.csv")) {
            if (r[0].equals("D")) {
                byAge.put(Integer.parseInt(r[1]), r[2]);
            }
        }
        List<String> dates = new ArrayList<>();
        for (int age : byAge.keySet()) {
            LocalDate day = LocalDate.now();
            for (int n = age; n > 0; n--) {
                do {
                    day = day.minusDays(1);
                } while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
            }
            dates.add(day.format(DAY));
        }
        return "Fecha," + String.join(",", dates) + ",\r\n12m," + String.join(",", byAge.values());
    }

    /** "Mes,<months>,\r\n12m,<rates>", newest first ("Feb24"): the first column is last month. */
    private static String euriborMonthly() {
        TreeMap<Integer, String> byAge = new TreeMap<>();
        for (String[] r : Market.rows("euribor.csv")) {
            if (r[0].equals("M")) {
                byAge.put(Integer.parseInt(r[1]), r[2]);
            }
        }
        List<String> months = new ArrayList<>();
        for (int age : byAge.keySet()) {
            months.add(YearMonth.now().minusMonths(age).format(MONTH));
        }
        return "Mes," + String.join(",", months) + ",\r\n12m," + String.join(",", byAge.values());
    }
}
