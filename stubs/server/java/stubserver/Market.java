/*
 * Stand-in for the market data behind the quote feed (quotes-feed.example) and the chart image
 * hosts: the small market of stubs/server/data (market.csv, euribor.csv, dividends.csv,
 * brokers.csv), read once, and the quote arithmetic (change, percent, currency crosses) that the
 * feeds of QuoteFeed print. It is not the real service.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Market {

    static final String DATA = "stubs/server/data/";

    /** One instrument: what market.csv holds, and the figures the feeds derive from it. */
    static final class Quote {
        final String kind, symbol, eco, id, name, currency;
        final BigDecimal prev, last, high, low;
        final long volume;
        final LocalTime time;
        final List<String> indices;

        Quote(String kind, String symbol, String eco, String id, String name, String currency, BigDecimal prev,
                BigDecimal last, BigDecimal high, BigDecimal low, long volume, LocalTime time, List<String> indices) {
            if (low.compareTo(last) > 0 || high.compareTo(last) < 0 || prev.signum() <= 0) {
                throw new IllegalArgumentException("market data: bad range for " + symbol);
            }
            this.kind = kind;
            this.symbol = symbol;
            this.eco = eco;
            this.id = id;
            this.name = name;
            this.currency = currency;
            this.prev = prev;
            this.last = last;
            this.high = high;
            this.low = low;
            this.volume = volume;
            this.time = time;
            this.indices = indices;
        }

        BigDecimal change() {
            return last.subtract(prev);
        }

        BigDecimal percent() {
            return change().multiply(BigDecimal.valueOf(100)).divide(prev, 2, RoundingMode.HALF_UP);
        }

        boolean is(String... kinds) {
            return Arrays.asList(kinds).contains(kind);
        }

        boolean isSpanish() {
            return is("IBEX", "MC", "MAB");
        }

        boolean inIndex(String index) {
            return indices.contains(index) || (index.equals("^IBEX") && kind.equals("IBEX"));
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("H:mm:ss");
    static final List<Quote> QUOTES = load();

    private Market() {
    }

    /** The ";"-separated rows of a data file, without comment lines. */
    static List<String[]> rows(String file) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split(";", -1));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Quote> load() {
        List<Quote> quotes = new ArrayList<>();
        for (String[] r : rows("market.csv")) {
            quotes.add(new Quote(r[0], r[1], r[2], r[3], r[4], r[5], new BigDecimal(r[6]), new BigDecimal(r[7]),
                    new BigDecimal(r[8]), new BigDecimal(r[9]), Long.parseLong(r[10]), LocalTime.parse(r[11], TIME),
                    r[12].isEmpty() ? List.of() : Arrays.asList(r[12].split("\\|"))));
        }
        return quotes;
    }

    static List<Quote> ofKind(String... kinds) {
        List<Quote> out = new ArrayList<>();
        for (Quote q : QUOTES) {
            if (q.is(kinds)) {
                out.add(q);
            }
        }
        return out;
    }

    /** The instrument whose JSON-feed name ("np") is eco, or null. */
    static Quote byEco(String eco) {
        for (Quote q : QUOTES) {
            if (!q.eco.isEmpty() && q.eco.equals(eco)) {
                return q;
            }
        }
        return null;
    }

    /** The elEconomista quote id, as in the chart URL idQuote, or null. */
    static Quote byId(String id) {
        for (Quote q : QUOTES) {
            if (q.id.equalsIgnoreCase(id)) {
                return q;
            }
        }
        return null;
    }

    private static final Pattern PAIR = Pattern.compile("([A-Za-z]{3})([A-Za-z]{3})=X");

    /**
     * The instrument of a Yahoo-style symbol ("SAN.MC", "^GDAXI", "EURUSD=X", an ISIN), or of an
     * index name as the search feed lists it ("FTSE 100"); null if there is none. Currency pairs
     * are computed from the value in EUR of both currencies.
     */
    static Quote bySymbol(String symbol) {
        for (Quote q : QUOTES) {
            if (!q.is("FX") && q.symbol.equalsIgnoreCase(symbol)) {
                return q;
            }
        }
        Matcher m = PAIR.matcher(symbol);
        if (m.matches()) {
            return pair(m.group(1).toUpperCase(Locale.ROOT), m.group(2).toUpperCase(Locale.ROOT));
        }
        for (Quote q : QUOTES) {
            if (q.is("INDEX") && q.name.equalsIgnoreCase(symbol)) {
                return q;
            }
        }
        return null;
    }

    /** The rate of from in to units ("EURUSD=X": dollars per euro), or null for an unknown currency. */
    static Quote pair(String from, String to) {
        Quote a = currency(from);
        Quote b = currency(to);
        if (a == null || b == null || from.equals(to)) {
            return null;
        }
        LocalTime time = a.time == null ? b.time : b.time == null || a.time.isAfter(b.time) ? a.time : b.time;
        return new Quote("FX", from + to + "=X", "", from + to, from + " to " + to, to, rate(a.prev, b.prev),
                rate(a.last, b.last), rate(a.high, b.low), rate(a.low, b.high), 0, time, List.of());
    }

    /** A currency's value in EUR: a row of kind FX, or EUR itself. */
    private static Quote currency(String code) {
        if (code.equals("EUR")) {
            BigDecimal one = BigDecimal.ONE;
            return new Quote("FX", "EUR", "", "EUR", "Euro", "EUR", one, one, one, one, 0, null, List.of());
        }
        for (Quote q : ofKind("FX")) {
            if (q.symbol.equals(code)) {
                return q;
            }
        }
        return null;
    }

    /** a/b with 2 decimals from 100 up, 4 from 1 up, and 5 significant digits below 1. */
    private static BigDecimal rate(BigDecimal a, BigDecimal b) {
        BigDecimal r = a.divide(b, MathContext.DECIMAL64);
        if (r.compareTo(BigDecimal.ONE) < 0) {
            return r.round(new MathContext(5, RoundingMode.HALF_UP));
        }
        return r.setScale(r.compareTo(BigDecimal.valueOf(100)) >= 0 ? 2 : 4, RoundingMode.HALF_UP);
    }
}
