/*
 * Robolectric tests drive the dividend screens against a portfolio database that setUp seeds
 * before each test. Each test builds an activity, reads texts by view id through the text helpers,
 * and follows navigation through the next intent the shadow recorded. The expected totals and
 * yields all come from the seeded rows. The tests cover the overview and its calendar, one value's
 * payments, recording a payment through GestionDividendos and NuevoDividendoActivity, deleting
 * one, the empty-spinner case and checkConn with only Wi-Fi up.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Dividends: the overview with the upcoming-dividends calendar, one value's payments, recording and deleting. */
@RunWith(RobolectricTestRunner.class)
public class DividendosTest {

    @Before
    public void setUp() {
        AppTest.startServers();
        // Two Spanish holdings (SAN bought in two lots: 900 €; BBVA: 400 €) and a foreign one, with three payments.
        SQLiteDatabase db = new ValoresDBAdapter(RuntimeEnvironment.getApplication(), "Valores", null).getWritableDatabase();
        // The mc column marks Spanish holdings with 1. Purchase cost is price times shares: SAN
        // 4×100 + 5×100 = 900, BBVA 8×50 = 400, so the Spanish total is 1300, and AAPL (mc=0)
        // counts in none of them.
        String cartera = "INSERT INTO Cartera (simbolo,nombre,preciocompra,titulos,mc) VALUES (?,?,?,?,?)";
        db.execSQL(cartera, new Object[] {"SAN.MC", "BANCO SANTANDER", 4.0, 100, 1});
        db.execSQL(cartera, new Object[] {"SAN.MC", "BANCO SANTANDER", 5.0, 100, 1});
        db.execSQL(cartera, new Object[] {"BBVA.MC", "BBVA", 8.0, 50, 1});
        db.execSQL(cartera, new Object[] {"AAPL", "Apple Inc.", 150.0, 10, 0});
        String dividendo = "INSERT INTO Dividendos (simbolo,nombre,dividendo,titulos,mc) VALUES (?,?,?,?,?)";
        // Payment totals are dividend times shares: SAN 0.10×100 + 0.20×200 = 10 + 40 = 50, and
        // BBVA 0.25×120 = 30, in insertion order SAN, SAN, BBVA.
        db.execSQL(dividendo, new Object[] {"SAN.MC", "BANCO SANTANDER", 0.10, 100, 1});
        db.execSQL(dividendo, new Object[] {"SAN.MC", "BANCO SANTANDER", 0.20, 200, 1});
        db.execSQL(dividendo, new Object[] {"BBVA.MC", "BBVA", 0.25, 120, 1});
        db.close();
    }

    /**
     * Finds a TextView under any view, so the same lookup serves whole screens and single list
     * rows built by row().
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns the intent the click started, or null when it started none, and takes it off the
     * shadow's queue.
     */
    private static Intent clicked(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Builds a fresh row view straight from the adapter with no recycled view, so a row can be
     * read without the ListView being laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void overviewShowsTotalsYieldsAndTheUpcomingCalendarAndARowOpensTheValue() {
        // The button on the main IBEX screen and the one on the portfolio screen must both open
        // DividendosActivity, and the first intent is reused to build it.
        Intent open = clicked(Robolectric.buildActivity(IBEXActivity.class).setup().get(), R.id.btn_dividendos);
        assertEquals(DividendosActivity.class.getName(), open.getComponent().getClassName());
        Activity cartera = Robolectric.buildActivity(ValoresCarteraActivity.class).setup().get();
        assertEquals(DividendosActivity.class.getName(), clicked(cartera, R.id.dividendos).getComponent().getClassName());
        DividendosActivity screen = Robolectric.buildActivity(DividendosActivity.class, open).setup().get();
        ListView calendario = screen.findViewById(R.id.listcalendario);
        // The calendar adapter is set only once loading finishes, so the test waits for it before
        // reading any totals.
        AppTest.until(() -> calendario.getAdapter() != null);

        // 50 + 30 = 80 € over the 1300 € of Spanish purchases (AAPL, mc=0, is left out): 6.2 %.
        assertEquals("Total: 80.00€", text(screen, R.id.totaldividendos));
        // 80 / 1300 = 6.15 %, shown with one decimal as 6.2%.
        assertEquals(": 6.2%", text(screen, R.id.rpd));
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("BANCO SANTANDER", text(row(list, 0), R.id.nombre));
        assertEquals("50.00", text(row(list, 0), R.id.dividendototal));
        // Yield per row is the value's payments over its own cost: 50 / 900 = 5.56 → 5.6%, and for
        // BBVA 30 / 400 = 7.5%.
        assertEquals("5.6%", text(row(list, 0), R.id.rpd));
        View bbva = row(list, 1);
        assertEquals("BBVA", text(bbva, R.id.nombre));
        assertEquals("30.00", text(bbva, R.id.dividendototal));
        assertEquals("7.5%", text(bbva, R.id.rpd));

        // The calendar shows what the app's parser reads from the feed, unconfirmed rows dimmed.
        List<DividendoProximo> feed = new ListadoValoresIbex(screen).obtenerCalendarioDividendos();
        // The calendar must list every entry the parser returns, here 8. The first row is drawn at
        // full alpha and the last (index 7) at 0.5.
        assertEquals(8, feed.size());
        assertEquals(feed.size(), calendario.getAdapter().getCount());
        View first = row(calendario, 0);
        assertEquals(new ValoresXML(screen).getNombreXML(feed.get(0).simbolo), text(first, R.id.nombre));
        assertEquals(feed.get(0).dividendo + "€", text(first, R.id.dividendo));
        assertEquals(feed.get(0).fecha, text(first, R.id.hora));
        assertEquals(1f, first.getAlpha(), 0);
        assertEquals(0.5f, row(calendario, 7).getAlpha(), 0);

        // A row click passes the value's symbol and name as the "simbolo" and "nombrevalor"
        // extras.
        list.performItemClick(bbva, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DividendosValor.class.getName(), next.getComponent().getClassName());
        assertEquals("BBVA.MC", next.getStringExtra("simbolo"));
        assertEquals("BBVA", next.getStringExtra("nombrevalor"));
    }

    @Test
    public void oneValueListsItsPaymentsWithTotalAndYieldAndARowOpensItsSheet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DividendosValor.class)
                .putExtra("simbolo", "SAN.MC").putExtra("nombrevalor", "BANCO SANTANDER");
        DividendosValor screen = Robolectric.buildActivity(DividendosValor.class, intent).setup().get();

        assertEquals("Total: 50.00€", text(screen, R.id.totaldividendos));
        // 50 / 900, the same 5.6% as the overview's row.
        assertEquals(": 5.6%", text(screen, R.id.rpd));
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(list, 1);
        // The per-share amount keeps its own decimals ("0.2 €"), while the row total 0.2×200 = 40
        // is formatted with two decimals.
        assertEquals("0.2 €", text(second, R.id.dividendo));
        assertEquals("200", text(second, R.id.titulos));
        assertEquals("40.00", text(second, R.id.dividendototal));

        // Tapping a payment opens the quote sheet of the value the screen was opened for.
        list.performItemClick(second, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FichaValor.class.getName(), next.getComponent().getClassName());
        assertEquals("SAN.MC", next.getStringExtra("simbolo"));
    }

    @Test
    public void recordADividendForASpanishHoldingAndSeeItListedAndCounted() {
        GestionDividendos gestion = Robolectric.buildActivity(GestionDividendos.class).setup().get();
        Spinner spinner = gestion.findViewById(R.id.spinnerdividendo);
        // Only the Spanish holdings, grouped: SAN and BBVA; AAPL (mc=0) is left out.
        assertEquals(2, spinner.getAdapter().getCount());
        // The spinner groups SAN's two lots into one entry, so BBVA sits at index 1.
        assertEquals("BBVA", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());
        spinner.setSelection(1);
        // seleccion3 is set by the spinner's selection listener, which runs after setSelection
        // returns, so the test waits for it before clicking.
        AppTest.until(() -> gestion.seleccion3 == 1);
        gestion.findViewById(R.id.nuevodividendo).performClick();

        Intent intent = shadowOf(gestion).getNextStartedActivity();
        // The chosen holding reaches the new-dividend screen as "simbolonuevo".
        assertEquals("BBVA.MC", intent.getStringExtra("simbolonuevo"));
        NuevoDividendoActivity nuevo = Robolectric.buildActivity(NuevoDividendoActivity.class, intent).setup().get();
        assertEquals("BBVA", text(nuevo, R.id.tv_nuevodividendo));
        ((EditText) nuevo.findViewById(R.id.dividendo)).setText("0.35");
        ((EditText) nuevo.findViewById(R.id.titulos)).setText("200");
        // Saving starts GestionDividendos again, and the intent carries the selection back: the
        // spinner reopens at position 1.
        nuevo.findViewById(R.id.btn_nuevodividendo).performClick();

        Intent back = shadowOf(nuevo).getNextStartedActivity();
        assertEquals(GestionDividendos.class.getName(), back.getComponent().getClassName());
        GestionDividendos again = Robolectric.buildActivity(GestionDividendos.class, back).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerdividendo)).getSelectedItemPosition());
        ListView list = again.findViewById(R.id.listborrardividendos);
        // Three seeded payments plus the new one make 4, with the new one last.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("0.35 € x 200", text(row(list, 3), R.id.dividendoporaccionborrar));
        // 30 € + 0.35 × 200 = 100 € for BBVA, in the overview's own totals.
        ListadoValoresIbex listado = new ListadoValoresIbex(again);
        // BBVA: 30 + 0.35×200 = 30 + 70 = 100, and the overall total 50 + 100 = 150.
        assertEquals(100.0, listado.totalDividendosValor("BBVA.MC"), 1e-9);
        assertEquals(150.0, listado.totalDividendos(), 1e-9);
    }

    @Test
    public void deleteADividendFromTheListAndTheDatabase() {
        GestionDividendos gestion = Robolectric.buildActivity(GestionDividendos.class).setup().get();
        ListView list = gestion.findViewById(R.id.listborrardividendos);
        // Rows follow insertion order, so index 2 is the single BBVA payment.
        View bbva = row(list, 2);
        assertEquals("BBVA.MC", text(bbva, R.id.simbolo));
        bbva.findViewById(R.id.btnRemove).performClick();

        // Removal must update the adapter in place (3 → 2 rows) and the table, which leaves BBVA
        // at 0 and the total at SAN's 50.
        assertEquals(2, list.getAdapter().getCount());
        ListadoValoresIbex listado = new ListadoValoresIbex(gestion);
        assertEquals(0.0, listado.totalDividendosValor("BBVA.MC"), 0);
        assertEquals(50.0, listado.totalDividendos(), 1e-9);
    }

    @Test
    public void newDividendDoesNothingWhileNoHoldingIsSelectable() {
        SQLiteDatabase db = new ValoresDBAdapter(RuntimeEnvironment.getApplication(), "Valores", null).getWritableDatabase();
        // With every mc=1 holding deleted only AAPL is left, which the spinner excludes, so it is
        // empty and the button must start nothing.
        db.execSQL("DELETE FROM Cartera WHERE mc=1");
        db.close();
        Activity gestion = Robolectric.buildActivity(GestionDividendos.class).setup().get();
        assertEquals(0, ((Spinner) gestion.findViewById(R.id.spinnerdividendo)).getAdapter().getCount());
        gestion.findViewById(R.id.nuevodividendo).performClick();
        assertNull(shadowOf(gestion).getNextStartedActivity());
    }

    @Test
    public void aConnectedWifiWithMobileDataOffCountsAsConnected() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported disconnected and Wi-Fi connected. Each screen's checkConn must
        // still return true.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DividendosActivity.checkConn(app));
        assertTrue(DividendosValor.checkConn(app));
        assertTrue(ValorCarteraActivity.checkConn(app));
    }
}
