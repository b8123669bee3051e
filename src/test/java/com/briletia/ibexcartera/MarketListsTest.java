/*
 * Robolectric tests open each market data screen, wait for its asynchronously set adapter and
 * compare the rows with a fresh ListadoValoresIbex parser reading the same local servers, so
 * expectations follow the served data rather than fixed values. setUp starts the servers before
 * any screen is built. loaded() is the shared wait: it ends once a list holds an adapter other
 * than the given one, which is also how reloads (refresh, paging, search, inverse rates) are
 * detected. Helpers turn adapters into symbol lists, read row texts and arrow drawables, tap rows
 * or menu items and check the started intent's class and extras. Several helpers are
 * package-visible static methods.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** The quote lists, search, currencies, Euribor, ETFs, funds, commodities, risk premiums and ads. */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

    /**
     * The application context, used for ValoresXML, preferences and the interstitial counter.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's own parser, new each time: some lists it returns are its own, refilled by the next call. */
    static ListadoValoresIbex feed() {
        // Each call makes a new parser, so comparing with one result cannot be disturbed by
        // another call that refills a list the parser owns.
        return new ListadoValoresIbex(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() {
        AppTest.startServers();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible, so loads started in
        // those steps have begun.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's list once a load other than the one shown (old) is in it. */
    static ListView loaded(Activity screen, int id, Adapter old) {
        ListView list = screen.findViewById(id);
        // Compares by identity, so a reload counts only if the screen installs a new adapter
        // object; a screen that refilled the old one would never satisfy this.
        AppTest.until(() -> list.getAdapter() != null && list.getAdapter() != old);
        return list;
    }

    private static ListView loaded(Activity screen) {
        return loaded(screen, R.id.list, null);
    }

    static List<String> symbols(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Quote rows hold Valor and market rows hold Mercado, and both map to their symbol;
            // anything else, such as suggestion strings, maps to its toString().
            out.add(item instanceof Valor ? ((Valor) item).getSimbolo()
                    : item instanceof Mercado ? ((Mercado) item).getSimbolo() : item.toString());
        }
        return out;
    }

    static List<String> symbols(List<Valor> values) {
        List<String> out = new ArrayList<>();
        values.forEach(v -> out.add(v.getSimbolo()));
        return out;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static int arrow(View row) {
        // Uses the resource id the arrow's drawable was created from, so rows can be checked
        // against R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.flechavalor)).getDrawable()).getCreatedFromResId();
    }

    /** Taps row i and returns the screen it starts. */
    static Intent tap(Activity screen, ListView list, int i) {
        // The clicked view is a fresh row for position i. getNextStartedActivity removes the
        // intent it returns and gives null if nothing was started.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(screen).getNextStartedActivity();
    }

    static Intent menu(Activity screen, int item) {
        // A RoboMenuItem carrying only the id is enough for handlers that switch on getItemId.
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(screen).getNextStartedActivity();
    }

    static RoboMenu optionsMenu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        // Fills the menu through the screen's own onCreateOptionsMenu, so item visibility can be
        // read and changed by later selections.
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The intent starts screen with these extras (name, value, name, value...). */
    static void assertOpens(Class<?> screen, Intent intent, Object... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // Pairs are (name, expected value), and the name is the failure message. For example
            // ("mercado", true) passes when the extra is a Boolean true. An odd-length list throws
            // on extras[i + 1].
            assertEquals((String) extras[i], extras[i + 1], intent.getExtras().get((String) extras[i]));
        }
    }

    @Test
    public void homeButtonsOpenTheseScreensAndTheHeaderOpensTheIndexAsAMarket() {
        IBEXActivity home = open(IBEXActivity.class, new Intent());
        // Waits for the header to load, because it carries the quote opened at the end of this
        // test.
        AppTest.until(() -> text(home, R.id.indice_cotizacion).length() > 0);
        // Parallel arrays: button i must start screens.get(i), eleven of each.
        int[] buttons = {R.id.btn_ibex, R.id.btn_mercadocontinuo, R.id.btn_mab, R.id.btn_internacional, R.id.btn_buscar,
            R.id.btn_divisas, R.id.btn_euribor, R.id.btn_etfs, R.id.btn_fondos, R.id.btn_materias, R.id.btn_primas};
        List<Class<?>> screens = Arrays.asList(Lista.class, MercadoContinuo.class, MAB.class, ListaInternacional.class,
                BusquedaValoresActivity.class, DivisasActivity.class, EuriborActivity.class, ETFsActivity.class,
                FondosActivity.class, MateriasActivity.class, PrimasRiesgoActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertOpens(screens.get(i), shadowOf(home).getNextStartedActivity());
        }
        home.findViewById(R.id.cabecera).performClick();
        // The header opens the index as a market on the elecon feed, with the encoded symbol.
        assertOpens(FichaValor.class, shadowOf(home).getNextStartedActivity(), "simbolo", "%5EIBEX", "nombreValor",
                "IBEX 35", "mercado", true, "feed", "elecon");
    }

    @Test
    public void ibexListShowsTheFeedRowsAndItsMenuAndRowsOpenScreens() {
        Lista lista = open(Lista.class, new Intent());
        ListView list = loaded(lista);
        List<Valor> ibex = feed().obtenerCotizacionesValoresIBEX();
        assertEquals(symbols(ibex), symbols(list.getAdapter()));
        // The rows are drawn on screen, under the action bar and beside the (empty) banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
        ValoresXML names = new ValoresXML(context);
        for (int i = 0; i < ibex.size(); i++) {
            Valor v = ibex.get(i);
            View row = list.getAdapter().getView(i, null, list);
            String xml = names.getNombreXML(v.getSimbolo());
            // The name comes from ValoresXML by symbol and falls back to the feed's name when that
            // lookup is empty.
            assertEquals(xml.isEmpty() ? v.nombre : xml, text(row, R.id.nombre));
            // Concatenating the three fields checks quote, percentage with "%" and time in one
            // comparison.
            assertEquals(v.getCotizacion() + v.getPorcentaje() + "%" + v.getHora(),
                    text(row, R.id.cotizacion) + text(row, R.id.porcentaje) + text(row, R.id.hora));
            assertEquals(v.esNegativo() ? R.drawable.flecharojapeq : R.drawable.flechaverdepeq, arrow(row));
            // Falls are red (0xFFCC1100) and anything else is green (0xFF4CBB17), the same colours
            // the premiums test builds with Color.rgb.
            assertEquals(v.esNegativo() ? 0xFFCC1100 : 0xFF4CBB17,
                    ((TextView) row.findViewById(R.id.porcentaje)).getCurrentTextColor());
        }
        Intent ficha = tap(lista, list, 2);
        assertOpens(FichaValor.class, ficha, "simbolo", ibex.get(2).getSimbolo());
        // A quote from the IBEX list opens without the "valor_espana" extra.
        assertFalse(ficha.hasExtra("valor_espana"));

        RoboMenu menu = optionsMenu(lista);
        assertTrue(menu.findItem(R.id.mc).isVisible() && menu.findItem(R.id.seleccion).isVisible());
        assertOpens(BusquedaValoresActivity.class, menu(lista, R.id.action_search));
        assertOpens(MercadoContinuo.class, menu(lista, R.id.mc));
        assertOpens(Destacados.class, menu(lista, R.id.seleccion));
        // Refresh: hidden while the list loads again, shown once it is in.
        Adapter old = list.getAdapter();
        // Selecting refresh hides its own item until the new adapter is in, then shows it again.
        lista.onOptionsItemSelected(menu.findItem(R.id.actualizar));
        assertFalse(menu.findItem(R.id.actualizar).isVisible());
        loaded(lista, R.id.list, old);
        assertTrue(menu.findItem(R.id.actualizar).isVisible());
        assertEquals(ibex.size(), list.getAdapter().getCount());
    }

    @Test
    public void topMoversSortRisesFirstAndOpenTheListAndTheQuoteSheet() {
        Destacados destacados = open(Destacados.class, new Intent());
        ListView list = loaded(destacados);
        // Copied before sorting, so the parser's own list is not reordered.
        List<Valor> sorted = new ArrayList<>(feed().obtenerCotizacionesValoresIBEX());
        // Uses Valor's natural order, which the screen must match.
        Collections.sort(sorted);
        assertEquals(symbols(sorted), symbols(list.getAdapter()));
        Valor top = sorted.get(0);
        // The data must hold at least one rise and one fall for these checks to mean anything.
        assertTrue(top.esPositivo() && sorted.get(sorted.size() - 1).esNegativo());
        for (Valor v : sorted) {
            // Every non-falling value is at most the first one's percentage, so the biggest rise
            // leads.
            assertTrue(v.esNegativo() || v.getPorcentajeD() <= top.getPorcentajeD());
        }
        assertEquals(top.getSimbolo(), tap(destacados, list, 0).getStringExtra("simbolo"));
        destacados.findViewById(R.id.lista).performClick();
        assertOpens(Lista.class, shadowOf(destacados).getNextStartedActivity());
    }

    @Test
    public void continuousMarketListsEveryValueAndMabOnlyThoseOfMabArray() throws Exception {
        MercadoContinuo mc = open(MercadoContinuo.class, new Intent());
        ListView list = loaded(mc);
        List<Valor> continuo = feed().obtenerCotizacionesValoresMercadoContinuo();
        assertEquals(symbols(continuo), symbols(list.getAdapter()));
        // Row 40 requires at least 41 continuous-market values.
        assertOpens(FichaValor.class, tap(mc, list, 40), "simbolo", continuo.get(40).getSimbolo());
        assertOpens(Lista.class, menu(mc, R.id.action_ibex));

        MAB mab = open(MAB.class, new Intent());
        list = loaded(mab);
        List<String> mabSymbols = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/market.csv"))) {
            // MAB symbols are field 1 of the "MAB;" lines of market.csv, in file order, and the
            // screen must keep that order.
            if (line.startsWith("MAB;")) {
                mabSymbols.add(line.split(";")[1]);
            }
        }
        assertEquals(mabSymbols, symbols(list.getAdapter()));
        assertEquals(mabSymbols.get(1), tap(mab, list, 1).getStringExtra("simbolo"));
        assertOpens(Lista.class, menu(mab, R.id.action_ibex));
    }

    @Test
    public void internationalMarketsListEleconThenYahooAndOpenThemAsMarkets() {
        ListaInternacional internacional = open(ListaInternacional.class, new Intent());
        ListView list = loaded(internacional);
        List<Mercado> expected = feed().obtenerCotizacionesMercadosElecon();
        // Elecon markets appear in reverse feed order, then the other feed's markets in their own
        // order; "yahoo" marks where the second group starts.
        Collections.reverse(expected);
        int yahoo = expected.size();
        expected.addAll(feed().obtenerCotizacionesMercados());
        List<String> names = new ArrayList<>();
        expected.forEach(m -> names.add(m.getSimbolo()));
        assertEquals(names, symbols(list.getAdapter()));

        Mercado elecon = expected.get(0);
        View row = list.getAdapter().getView(0, null, list);
        // Elecon rows add "Vol: " and the volume with dots to the quote and percentage.
        assertEquals(elecon.getCotizacion() + elecon.getPorcentaje() + "%Vol: " + elecon.getVolumenConPuntos(),
                text(row, R.id.cotizacion) + text(row, R.id.porcentaje) + text(row, R.id.volumen));
        // A recycled row hides the volume of a market without one and shows it again for the next.
        View volumen = list.getAdapter().getView(yahoo, row, list).findViewById(R.id.volumen);
        assertEquals(View.GONE, volumen.getVisibility());
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, volumen.getVisibility());

        assertOpens(FichaValor.class, tap(internacional, list, 0), "simbolo", elecon.getSimbolo(), "mercado", true,
                "feed", "elecon");
        Mercado dax = expected.get(yahoo);
        // The second group opens with "^" encoded as "%5E" and passes its name, because its
        // symbols carry a raw caret.
        assertOpens(FichaValor.class, tap(internacional, list, yahoo), "simbolo", dax.getSimbolo().replace("^", "%5E"),
                "nombreValor", dax.getNombre(), "mercado", true, "feed", "yahoo");
    }

    @Test
    public void searchListsMatchesFromDropdownAndButtonAndAnEmptyResultShowsError() {
        BusquedaValoresActivity busqueda = open(BusquedaValoresActivity.class, new Intent());
        AutoCompleteTextView box = busqueda.findViewById(R.id.search_box);
        // Suggestions load asynchronously, and buscar("") returns the full list that the box
        // offers.
        AppTest.until(() -> box.getAdapter() != null);
        List<String> all = symbols(feed().buscar(""));
        assertEquals(all, symbols(box.getAdapter()));
        // A pick from the dropdown: the box holds the pick when the listener runs.
        box.setText("NASDAQ-100");
        box.getOnItemClickListener().onItemClick(null, null, all.indexOf("NASDAQ-100"), 0);
        assertOpens(FichaValor.class, shadowOf(busqueda).getNextStartedActivity(), "simbolo",
                Tickers.getSimboloYahoo("NASDAQ-100"), "mercado", true, "valor_espana", false, "feed", "yahoo");

        // The search button, with a query holding a space.
        box.setText("banco santander");
        ((ViewGroup) box.getParent()).getChildAt(1).performClick();
        ListView results = loaded(busqueda, R.id.listview, null);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(symbols(feed().buscar("banco santander")), symbols(results.getAdapter()));
        // A Spanish result opens with "valor_espana" true and "mercado" false, with its name in
        // upper case and dashes instead of spaces.
        assertOpens(FichaValor.class, tap(busqueda, results, 0), "simbolo", "SAN.MC", "nombreValor", "BANCO-SANTANDER",
                "valor_espana", true, "mercado", false);

        // Nothing matches: the code's "Error" toast; the last results stay and still open.
        Adapter old = results.getAdapter();
        box.setText("zzzz");
        // Calls the button handler directly; the view argument is not needed for the search to
        // run.
        busqueda.search(null);
        AppTest.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // The failed search keeps the previous adapter object, so the earlier results still open.
        assertSame(old, results.getAdapter());
        assertOpens(FichaValor.class, tap(busqueda, results, 0), "valor_espana", true);
    }

    @Test
    public void currenciesOpenOnTheDirectPairsAndToggleToTheInverse() throws Exception {
        DivisasActivity divisas = open(DivisasActivity.class, new Intent());
        ListView list = loaded(divisas);
        List<Valor> direct = feed().obtenerDivisas();
        assertEquals(symbols(direct), symbols(list.getAdapter()));
        assertEquals("EURUSD=X", symbols(direct).get(0));
        // The shown name drops every "to" from the feed name.
        assertEquals(direct.get(0).nombre.replace("to", ""), text(list.getAdapter().getView(0, null, list), R.id.nombre));
        assertOpens(FichaValor.class, tap(divisas, list, 0), "simbolo", "EURUSD=X", "valor_espana", false);

        divisas.findViewById(R.id.inversa_btn).performClick();
        // The inverse rates are in, but not on screen yet: a tap still opens the row shown.
        for (int i = 0; i < 1000 && symbols(divisas.listaValores).get(0).equals("EURUSD=X"); i++) {
            Thread.sleep(10);
        }
        // Taps use the adapter on screen, so the direct pair still opens.
        assertOpens(FichaValor.class, tap(divisas, list, 0), "simbolo", "EURUSD=X", "valor_espana", false);
        // Passing the current adapter waits for the inverse list to be installed.
        list = loaded(divisas, R.id.list, list.getAdapter());
        assertEquals(symbols(feed().obtenerDivisasInv()), symbols(list.getAdapter()));
        assertEquals("USDEUR=X", symbols(list.getAdapter()).get(0));
    }

    @Test
    public void euriborShowsDailyHistoryTodayMonthlyLastMonthAndProvisionalAverage() {
        EuriborActivity euribor = open(EuriborActivity.class, new Intent());
        AppTest.until(() -> text(euribor, R.id.euriborHoy).length() > 0);
        // Each feed: a header, the dates, "12m" on a new line, the rates.
        List<String> daily = Arrays.asList(feed().obtenerEuribor());
        List<String> monthly = Arrays.asList(feed().obtenerEuriborMensual());
        // Each array holds a header, then the dates, then the "\r\n12m" marker at index d, then
        // one rate for each date. Date i pairs with rate d + i, so with d = 4 the dates are 1 to 3
        // and the rates 5 to 7, and the newest date (3) goes with 2d - 1 = 7.
        int d = daily.indexOf("\r\n12m"), m = monthly.indexOf("\r\n12m");
        String[] months = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre",
            "Octubre", "Noviembre", "Diciembre"};
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Today shows the day (first two characters) of the newest date with the current calendar
        // month's name and the newest rate.
        assertEquals(daily.get(d - 1).substring(0, 2) + " " + months[month - 1] + " : " + daily.get(2 * d - 1) + "%",
                text(euribor, R.id.euriborHoy));
        double sum = 0;
        int count = 0;
        for (int i = d - 1; i > 0; i--) {
            // Each daily line is the date's first five characters, two spaces, and the rate with
            // "%".
            assertTrue(text(euribor, R.id.euribor).contains(daily.get(i).substring(0, 5) + "  " + daily.get(d + i) + "%"));
            // Characters 3 to 5 are the month, and only dates in the current month count toward
            // the provisional average.
            if (Integer.parseInt(daily.get(i).substring(3, 5)) == month) {
                sum += Double.parseDouble(daily.get(d + i));
                count++;
            }
        }
        // The mean is rounded to 3 decimals HALF_DOWN and printed as a double, so rates 3.10 and
        // 3.20 give 3.15. At least one daily date must fall in the current month, or count is 0.
        assertEquals(months[month - 1] + ": " + new BigDecimal(sum / count).setScale(3, RoundingMode.HALF_DOWN)
                .doubleValue() + "%", text(euribor, R.id.euriborProvisional));
        String last = monthly.get(1);
        // The first three letters give the month's position in the packed string, divided by 3:
        // "MAR" is found at 6, so index 2 gives "Marzo". The year is " 20" plus the characters
        // after them.
        String lastMonth = months["JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC".indexOf(last.substring(0, 3).toUpperCase()) / 3]
                + " 20" + last.substring(3);
        // monthly.get(m + 1) is the rate of the first monthly entry, the one named at index 1.
        assertEquals(lastMonth + ":  " + monthly.get(m + 1) + "%", text(euribor, R.id.euriborMesPasado));
        assertTrue(text(euribor, R.id.euriborMensual).contains("\n" + lastMonth + "  " + monthly.get(m + 1) + "%"));
    }

    /** Pages forward and back by 100 (atras first, on the first page: nothing happens) and searches by text. */
    private <T extends Activity> void pagesAndSearches(Class<T> screen, BiFunction<Integer, Integer, List<Valor>> page,
            Function<String, List<Valor>> search, String query, Function<T, Runnable> atras) throws Exception {
        T activity = open(screen, new Intent());
        ListView list = loaded(activity);
        // page takes (offset, count), so (0, 100) is the first page and (100, 100) the second.
        List<Valor> first = page.apply(0, 100);
        assertEquals(symbols(first), symbols(list.getAdapter()));
        assertEquals(first.get(0).nombre, text(list.getAdapter().getView(0, null, list), R.id.nombre));
        Adapter shown = list.getAdapter();
        // On the first page atras must not reload. The pause gives a wrongly started load time to
        // finish before the adapter's identity is checked.
        atras.apply(activity).run();
        Thread.sleep(300);
        AppTest.until(() -> true);
        assertSame(shown, list.getAdapter());
        // sig and ant are selected through onOptionsItemSelected, and each must install a new
        // adapter.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sig));
        list = loaded(activity, R.id.list, shown);
        assertEquals(symbols(page.apply(100, 100)), symbols(list.getAdapter()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ant));
        list = loaded(activity, R.id.list, list.getAdapter());
        assertEquals(symbols(first), symbols(list.getAdapter()));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_search).getVisibility());
        EditText edit = activity.findViewById(R.id.edit_query);
        edit.setText(query);
        // Enter in the query field runs the search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list = loaded(activity, R.id.list, list.getAdapter());
        List<Valor> found = search.apply(query);
        // The query must match some rows but fewer than a page, so a real filter is shown rather
        // than an empty or unchanged list.
        assertTrue(found.size() > 0 && found.size() < first.size());
        assertEquals(symbols(found), symbols(list.getAdapter()));
    }

    @Test
    public void etfsPageByHundredAndSearchByText() throws Exception {
        // Each method reference binds its own new parser. atras gets a null view, which its
        // handler does not need.
        pagesAndSearches(ETFsActivity.class, feed()::obtenerETFs, feed()::buscarETFs, "ishares core", a -> () -> a.atras(null));
    }

    @Test
    public void fundsPageByHundredAndSearchByText() throws Exception {
        pagesAndSearches(FondosActivity.class, feed()::obtenerFondos, feed()::buscarFondos, "bolsa", a -> () -> a.atras(null));
    }

    @Test
    public void commoditiesAndRiskPremiumsShowTheirFeedsPremiumsWithColoursInverted() {
        MateriasActivity materias = open(MateriasActivity.class, new Intent());
        ListView list = loaded(materias);
        List<Valor> commodities = feed().obtenerMateriasPrimas();
        assertEquals(symbols(commodities), symbols(list.getAdapter()));
        assertEquals(commodities.get(0).getCotizacion(), text(list.getAdapter().getView(0, null, list), R.id.cotizacion));

        PrimasRiesgoActivity primas = open(PrimasRiesgoActivity.class, new Intent());
        list = loaded(primas);
        List<Valor> premiums = feed().obtenerPrimasRiesgo();
        assertEquals(symbols(premiums), symbols(list.getAdapter()));
        boolean rise = false, fall = false;
        for (int i = 0; i < premiums.size(); i++) {
            Valor v = premiums.get(i);
            View row = list.getAdapter().getView(i, null, list);
            TextView cambio = row.findViewById(R.id.porcentaje);
            // A falling premium shows "-" before its change; rises show the change alone.
            assertEquals((v.esNegativo() ? "-" : "") + v.getCambio(), cambio.getText().toString());
            // Colours are the reverse of quote rows: a fall is green and a rise is red, and the
            // arrows follow the same rule.
            assertEquals(v.esNegativo() ? Color.rgb(76, 187, 23) : Color.rgb(204, 17, 0), cambio.getCurrentTextColor());
            assertEquals(v.esNegativo() ? R.drawable.flechaverdepeq : R.drawable.flecharojapeq, arrow(row));
            rise |= !v.esNegativo();
            fall |= v.esNegativo();
        }
        // The premiums must include both a rise and a fall, so both branches are checked.
        assertTrue(rise && fall);
    }

    @Test
    public void everyDataScreenAddsTheBanner() {
        for (Class<? extends Activity> screen : Arrays.asList(Lista.class, Destacados.class, MercadoContinuo.class,
                MAB.class, ListaInternacional.class, BusquedaValoresActivity.class, DivisasActivity.class,
                EuriborActivity.class, ETFsActivity.class, FondosActivity.class, MateriasActivity.class,
                PrimasRiesgoActivity.class, FichaValor.class)) {
            // Only create() runs, so the banner must be added during onCreate; the "simbolo" extra
            // is what FichaValor needs to start.
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("simbolo", "SAN.MC")).create().get();
            LinearLayout main = activity.findViewById(R.id.mainLayout);
            // The banner must be the last child of mainLayout; the screen's name is the failure
            // message.
            assertTrue(screen.getSimpleName(), main.getChildAt(main.getChildCount() - 1) instanceof AdView);
        }
    }

    @Test
    public void afterTheTrialTopMoversAndSearchAskForAnInterstitialThatNeverComesAndGoOn() {
        GlobalVariablesApplication app = (GlobalVariablesApplication) context;
        // During the 100-screen trial no interstitial is asked for.
        loaded(open(Destacados.class, new Intent()));
        // The first screen shown after install counts as 1 and asks for no interstitial.
        assertEquals(0, app.getInterstitials());
        assertEquals(1, Prefs.getContadorPantallasDesdeInstalacion(context));

        // commit() writes synchronously, so the next screen sees the counter at 100, where the
        // trial ends.
        context.getSharedPreferences("counter", 0).edit().putInt("contadorpantallas", 100).commit();
        Destacados destacados = open(Destacados.class, new Intent());
        ListView list = loaded(destacados);
        assertEquals(1, app.getInterstitials());
        // Asking for an interstitial does not stop the list from loading in full.
        assertEquals(feed().obtenerCotizacionesValoresIBEX().size(), list.getAdapter().getCount());
        BusquedaValoresActivity busqueda = open(BusquedaValoresActivity.class, new Intent());
        AutoCompleteTextView box = busqueda.findViewById(R.id.search_box);
        AppTest.until(() -> box.getAdapter() != null);
        assertEquals(2, app.getInterstitials());
        // The ad stand-in has no ad: each request fails and neither screen moves on.
        assertEquals(2, ShadowLog.getLogsForTag("ADMOB Interstitial").size());
        assertNull(shadowOf(destacados).getNextStartedActivity());
        assertNull(shadowOf(busqueda).getNextStartedActivity());
    }
}
