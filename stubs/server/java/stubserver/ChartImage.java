/*
 * Stand-in for the chart image hosts: www.reuters.wallst.com (/enhancements/chartapi/
 * index_chart_api.asp?symbol=), chart.finance.yahoo.com (/z?s=) and www.eleconomista.es
 * (/Graficos/...?idQuote=). It is not a chart renderer: it answers a small PNG, encoded here,
 * with a line from the previous close through the day's low and high to the last price of the
 * instrument in Market (green up, red down; a flat grey line for an unknown symbol).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Market.Quote;

final class ChartImage implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = StubServer.query(exchange.getRequestURI().getRawQuery());
        byte[] png = null;
        if (path.equals("/enhancements/chartapi/index_chart_api.asp")) {
            String symbol = params.getOrDefault("symbol", "");
            // Reuters writes an index as ".IBEX" where the app has "%5EIBEX".
            png = png(Market.bySymbol(symbol.startsWith(".") ? "^" + symbol.substring(1) : symbol),
                    size(params.get("width"), 540), size(params.get("height"), 249));
        } else if (path.equals("/z")) {
            // Only s is read: the time-range and size parameters the real Yahoo host takes are
            // ignored, and the image is always 512 by 288.
            png = png(Market.bySymbol(params.getOrDefault("s", "")), 512, 288);
        } else if (path.startsWith("/Graficos/")) {
            png = png(Market.byId(params.getOrDefault("idQuote", "")), 300, 150);
        }
        if (png == null) {
            StubServer.send(exchange, 404, "text/plain", "Error 404", StandardCharsets.UTF_8);
        } else {
            StubServer.send(exchange, 200, "image/png", png);
        }
    }

    private static int size(String s, int otherwise) {
        try {
            return s == null ? otherwise : Math.max(16, Math.min(1200, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A w x h chart of q (or of nothing) as PNG bytes. */
    static byte[] png(Quote q, int w, int h) throws IOException {
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xFFFFFF);
        int m = Math.max(2, Math.min(w, h) / 10);
        if (q == null) {
            line(rgb, w, m, h / 2, w - m, h / 2, 0x999999);
        } else {
            boolean up = q.last.compareTo(q.prev) >= 0;
            // A real chart plots prices across the day; here an up day is drawn prev, low, high,
            // last and a down day prev, high, low, last, at even spacing with no time axis.
            double[] path = {q.prev.doubleValue(), (up ? q.low : q.high).doubleValue(),
                (up ? q.high : q.low).doubleValue(), q.last.doubleValue()};
            double top = Math.max(q.high.doubleValue(), q.prev.doubleValue());
            double bottom = Math.min(q.low.doubleValue(), q.prev.doubleValue());
            double span = top > bottom ? top - bottom : 1;
            int[] ys = new int[path.length];
            for (int i = 0; i < path.length; i++) {
                ys[i] = m + (int) Math.round((top - path[i]) / span * (h - 2 * m - 1));
            }
            for (int x = m; x < w - m; x += 6) {
                line(rgb, w, x, ys[0], Math.min(x + 2, w - m), ys[0], 0xBBBBBB);
            }
            for (int i = 1; i < path.length; i++) {
                int x0 = m + (i - 1) * (w - 2 * m - 1) / (path.length - 1);
                int x1 = m + i * (w - 2 * m - 1) / (path.length - 1);
                line(rgb, w, x0, ys[i - 1], x1, ys[i], up ? 0x2E9E2E : 0xCC1100);
            }
        }
        return encode(rgb, w, h);
    }

    private static void line(int[] rgb, int w, int x0, int y0, int x1, int y1, int color) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int s = 0; s <= steps; s++) {
            int x = x0 + (steps == 0 ? 0 : (x1 - x0) * s / steps);
            int y = y0 + (steps == 0 ? 0 : (y1 - y0) * s / steps);
            rgb[y * w + x] = color;
            if (y + 1 < rgb.length / w) {
                rgb[(y + 1) * w + x] = color;
            }
        }
    }

    /** PNG: 8-bit RGB, no interlace, filter 0 on every row. */
    private static byte[] encode(int[] rgb, int w, int h) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    row[1 + 3 * x] = (byte) (c >> 16);
                    row[2 + 3 * x] = (byte) (c >> 8);
                    row[3 + 3 * x] = (byte) c;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
