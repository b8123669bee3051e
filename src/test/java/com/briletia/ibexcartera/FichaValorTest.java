/*
 * Robolectric tests open the quote sheet (FichaValor) for a Spanish stock, a foreign stock and two
 * markets, then the enlarged chart (Grafico). They compare what is shown with what the app's own
 * parsers return from the shared feed() helper. open waits until both the name and the chart are
 * shown. reloads clears the chart first, so each wait can only end on a newly loaded image. Menu,
 * tap and open helpers come from MarketListsTest, and assertOpens checks an intent's target class
 * and extras.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.briletia.ibexcartera.MarketListsTest.assertOpens;
import static com.briletia.ibexcartera.MarketListsTest.feed;
import static com.briletia.ibexcartera.MarketListsTest.menu;
import static com.briletia.ibexcartera.MarketListsTest.optionsMenu;
import static com.briletia.ibexcartera.MarketListsTest.symbols;
import static com.briletia.ibexcartera.MarketListsTest.tap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The quote sheet (FichaValor) of a stock, a foreign stock and markets, and its enlarged chart (Grafico). */
@RunWith(RobolectricTestRunner.class)
public class FichaValorTest {

    /**
     * Used to find the database file of the currently selected portfolio when checking the
     * followed list.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.startServers();
    }

    /** The quote sheet once its data and chart are shown. */
    private static FichaValor open(Intent intent) {
        // Data and chart load asynchronously, and either can arrive first, so both are awaited.
        FichaValor ficha = Robolectric.buildActivity(FichaValor.class, intent).setup().get();
        AppTest.until(() -> text(ficha, R.id.nombrevalor).length() > 0 && chart(ficha, R.id.grafico) != null);
        return ficha;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Bitmap chart(Activity screen, int id) {
        ImageView image = screen.findViewById(id);
        // Null while no image is set. Otherwise the drawable is expected to be a BitmapDrawable.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Clears the chart, runs the action and waits for the next image from the stand-in. */
    private static Bitmap reloads(Activity screen, int id, Runnable action) {
        ((ImageView) screen.findViewById(id)).setImageDrawable(null);
        // The image was cleared just before, so the wait below cannot be satisfied by the bitmap
        // that was already there.
        action.run();
        AppTest.until(() -> chart(screen, id) != null);
        return chart(screen, id);
    }

    /** Name, change, %, price, time, daily and annual range as the sheet shows them. */
    private static void assertQuote(Activity ficha, String... expected) {
        // The order of ids matches the order of the expected values, and at least seven values are
        // needed.
        int[] ids = {R.id.nombrevalor, R.id.cambio, R.id.porcentaje, R.id.cotizacion, R.id.hora, R.id.rangodiario,
            R.id.rangoanual};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(ficha, ids[i]));
        }
    }

    @Test
    public void spanishStockShowsQuoteBrokersForumChartAndItsMenu() {
        FichaValor ficha = open(new Intent().putExtra("simbolo", "SAN.MC"));
        Valor san = feed().obtenerValor("SAN.MC");
        // For Spanish stocks the currency goes through Html.fromHtml before display; the foreign
        // sheet below shows it raw.
        assertQuote(ficha, san.getNombre(), san.getCambio(), san.getPorcentaje() + "%",
                san.getCotizacion() + " " + Html.fromHtml(san.getCurrency()), san.getHora(), san.getRangodiario(),
                san.getRangoanual());
        // The percentage is red (0xFFCC1100) when the change is negative and green (0xFF4CBB17)
        // otherwise.
        assertEquals(san.esNegativo() ? 0xFFCC1100 : 0xFF4CBB17,
                ((TextView) ficha.findViewById(R.id.porcentaje)).getCurrentTextColor());
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.volume).getVisibility());
        assertEquals(san.getVolumen(), text(ficha, R.id.volume));
        // The Reuters chart of the stand-in (540x249).
        assertEquals(540, chart(ficha, R.id.grafico).getWidth());

        // The brokers text is filled in before the button is pressed. Pressing it shows the text
        // and hides the button.
        View brokersBtn = ficha.findViewById(R.id.brokersBtn);
        assertEquals(View.VISIBLE, brokersBtn.getVisibility());
        assertEquals(feed().getBrokers("BANCO-SANTANDER"), text(ficha, R.id.brokers));
        brokersBtn.performClick();
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.brokers).getVisibility());
        assertEquals(View.GONE, brokersBtn.getVisibility());

        ficha.findViewById(R.id.forum).performClick();
        assertOpens(TopicActivity.class, shadowOf(ficha).getNextStartedActivity(), "id", ValorForum.getForum("SAN.MC"));

        RoboMenu menu = optionsMenu(ficha);
        // A stock offers "add to portfolio" and hides the constituents item; a market does the
        // reverse.
        assertTrue(menu.findItem(R.id.anadiracartera).isVisible() && !menu.findItem(R.id.valores).isVisible());
        // The add intent carries mc=1 for a Spanish stock, along with the symbol and the name from
        // the local XML.
        assertOpens(NuevoValorCarteraActivity.class, menu(ficha, R.id.anadiracartera), "mc", 1, "simbolonuevo", "SAN.MC",
                "valornuevo", new ValoresXML(ficha).getNombreXML("SAN.MC"));
        Intent web = menu(ficha, R.id.www);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.google.es/search?q=" + san.getNombre(), web.getDataString());
        assertOpens(NoticiasActivity.class, menu(ficha, R.id.news), "simbolo", "SAN.MC", "nombreValor", san.getNombre());
        // "Follow" shows an "OK" toast and writes the symbol with mc=1 into Seguidos in the
        // selected portfolio's database.
        menu(ficha, R.id.anadiraseguidos);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        try (Cursor c = new ValoresDBAdapter(context, Prefs.getCarteraSeleccionadaFichero(context), null)
                .getReadableDatabase().rawQuery("SELECT simbolo, mc FROM Seguidos", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SAN.MC 1", c.getString(0) + " " + c.getInt(1));
        }
    }

    @Test
    public void periodAndTypeSpinnersReloadTheChartAndTheZoomTakesThePeriod() {
        FichaValor ficha = open(new Intent().putExtra("simbolo", "TEF.MC"));
        // Period index 3 must give the zoom intent period "1y" with duration=365. Chart type index
        // 2 must give display=candlestick.
        reloads(ficha, R.id.grafico, () -> ((Spinner) ficha.findViewById(R.id.periodos)).setSelection(3));
        reloads(ficha, R.id.grafico, () -> ((Spinner) ficha.findViewById(R.id.spinnerTipoGrafico)).setSelection(2));
        ficha.findViewById(R.id.zoom).performClick();
        Intent grafico = shadowOf(ficha).getNextStartedActivity();
        assertOpens(Grafico.class, grafico, "simbolo", "TEF.MC", "periodo", "1y");
        assertTrue(grafico.getStringExtra("url").contains("symbol=TEF.MC&"));
        assertTrue(grafico.getStringExtra("url").endsWith("&duration=365&display=candlestick"));
    }

    @Test
    public void foreignStockReadsTheYahooFeedWithoutBrokersOrForum() {
        // valor_espana=false makes the sheet read the foreign quote path (obtenerValorYahoo).
        FichaValor ficha = open(new Intent().putExtra("simbolo", "AAPL").putExtra("valor_espana", false));
        Valor apple = feed().obtenerValorYahoo("AAPL");
        // The feed has no annual range: it stays empty rather than "0"; the volume is the parser's.
        assertQuote(ficha, apple.getNombre(), apple.getCambio(), apple.getPorcentaje() + "%",
                apple.getCotizacion() + " " + apple.getCurrency(), apple.getHora(), apple.getRangodiario(), "");
        assertEquals(apple.getVolumen(), text(ficha, R.id.volume));
        assertFalse(apple.getVolumen().isEmpty());
        // Foreign stocks hide the brokers and forum controls, and their add intent carries mc=0.
        assertEquals(View.GONE, ficha.findViewById(R.id.brokersBtn).getVisibility());
        assertEquals(View.GONE, ficha.findViewById(R.id.forum).getVisibility());
        assertOpens(NuevoValorCarteraActivity.class, menu(ficha, R.id.anadiracartera), "mc", 0);
    }

    @Test
    public void marketsFromBothFeedsShowTheirQuoteAndListTheirConstituents() {
        // %5E is the percent-encoded '^' of the index symbol. The "feed" extra picks which parser
        // serves the market.
        FichaValor ibex = open(new Intent().putExtra("simbolo", "%5EIBEX").putExtra("mercado", true)
                .putExtra("feed", "elecon"));
        Mercado elecon = feed().obtenerMercadoElecon("%5EIBEX");
        assertQuote(ibex, elecon.getNombre(), elecon.getCambio(), elecon.getPorcentaje() + "%", elecon.getCotizacion(),
                elecon.getHora(), elecon.getRangodiario(), elecon.getRangoanual());
        // Markets hide the volume, while the IBEX keeps its forum button.
        assertEquals(View.GONE, ibex.findViewById(R.id.volume).getVisibility());
        assertEquals(View.VISIBLE, ibex.findViewById(R.id.forum).getVisibility());

        // The Yahoo-feed market also needs "nombreValor": it feeds the parser lookup, the web
        // search and the news intent.
        FichaValor dax = open(new Intent().putExtra("simbolo", "%5EGDAXI").putExtra("nombreValor", "DAX")
                .putExtra("mercado", true).putExtra("feed", "yahoo"));
        Mercado yahoo = feed().obtenerMercado("%5EGDAXI", "DAX");
        assertQuote(dax, yahoo.getNombre(), yahoo.getCambio(), yahoo.getPorcentaje() + "%", yahoo.getCotizacion(),
                yahoo.getHora(), yahoo.getRangodiario(), "");
        RoboMenu menu = optionsMenu(dax);
        assertTrue(!menu.findItem(R.id.anadiracartera).isVisible() && menu.findItem(R.id.valores).isVisible());
        assertEquals("http://www.google.es/search?q=DAX", menu(dax, R.id.www).getDataString());
        assertEquals("DAX", menu(dax, R.id.news).getStringExtra("nombreValor"));

        // Constituents: Lista with the index symbol, without the IBEX-only items; its rows open foreign stocks.
        Intent valores = menu(dax, R.id.valores);
        assertOpens(Lista.class, valores, "simbolo", "%5EGDAXI");
        Lista lista = MarketListsTest.open(Lista.class, valores);
        ListView list = MarketListsTest.loaded(lista, R.id.list, null);
        List<String> components = symbols(feed().obtenerCotizacionesValoresIndice("%5EGDAXI"));
        assertFalse(components.isEmpty());
        assertEquals(components, symbols(list.getAdapter()));
        menu = optionsMenu(lista);
        // The mc and seleccion menu items are hidden for this index's constituent list.
        assertFalse(menu.findItem(R.id.mc).isVisible() || menu.findItem(R.id.seleccion).isVisible());
        // Constituent rows open a foreign quote sheet for the tapped symbol.
        assertOpens(FichaValor.class, tap(lista, list, 0), "simbolo", components.get(0), "valor_espana", false);
    }

    @Test
    public void enlargedChartLoadsANewImageForEachControlAndKeepsTheIndicators() {
        // The intent has the shape the zoom button sends: symbol, period and the Reuters chart
        // URL.
        Intent intent = new Intent().putExtra("simbolo", "SAN.MC").putExtra("periodo", "1y")
                .putExtra("url", "https://www.reuters.wallst.com/enhancements/chartapi/index_chart_api.asp?symbol=SAN.MC"
                        + "&headerType=quote&width=540&height=249&duration=365&display=Mountain");
        Grafico grafico = Robolectric.buildActivity(Grafico.class, intent).setup().get();
        AppTest.until(() -> chart(grafico, R.id.grafico) != null);
        // The first image is loaded from the given URL (540 wide). Every control afterwards
        // rebuilds image_URL on the Yahoo chart base, giving a 512-wide image.
        assertEquals(540, chart(grafico, R.id.grafico).getWidth());
        String base = "https://chart.finance.yahoo.com/z?s=SAN.MC&t=";
        // The Yahoo chart of the stand-in is 512 wide.
        assertEquals(512, reloads(grafico, R.id.grafico,
                () -> grafico.findViewById(R.id.checkbox_sma).performClick()).getWidth());
        // Checking SMA adds p=m50 and leaves the type (q=l), the l flag and the period (1y) as
        // they were.
        assertEquals(base + "1y&q=l&l=off&z=l&lang=es-ES&p=m50", grafico.image_URL);
        reloads(grafico, R.id.grafico, () -> grafico.findViewById(R.id.checkbox_macd).performClick());
        reloads(grafico, R.id.grafico, () -> grafico.findViewById(R.id.checkbox_rsi).performClick());
        // MACD and RSI are added together in one a= parameter, m26-12-9,r14, after the SMA part.
        String indicators = "&z=l&lang=es-ES&p=m50&a=m26-12-9,r14";
        assertEquals(base + "1y&q=l&l=off" + indicators, grafico.image_URL);
        // The toggle is the second child of the type spinner's parent, and clicking it changes
        // l=off to l=on.
        View toggle = ((ViewGroup) grafico.findViewById(R.id.tipo).getParent()).getChildAt(1);
        reloads(grafico, R.id.grafico, toggle::performClick);
        assertEquals(base + "1y&q=l&l=on" + indicators, grafico.image_URL);
        // Type index 2 changes q=l to q=c and keeps every indicator.
        reloads(grafico, R.id.grafico, () -> ((Spinner) grafico.findViewById(R.id.tipo)).setSelection(2));
        assertEquals(base + "1y&q=c&l=on" + indicators, grafico.image_URL);
        // The 5-day button swaps only the period (1y → 5d) and keeps the type, flag and
        // indicators.
        reloads(grafico, R.id.grafico, () -> grafico.findViewById(R.id.b5d).performClick());
        assertEquals(base + "5d&q=c&l=on" + indicators, grafico.image_URL);
        assertTrue(grafico.findViewById(R.id.grafico) instanceof TouchImageView);
    }
}
