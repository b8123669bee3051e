/*
 * Robolectric tests drive the portfolio screens against the per-portfolio database files that
 * ValoresDBAdapter creates, named from Prefs' selected slot ("Valores" for slot 0, then
 * "Valores1", "Valores2", ...). Lots are entered through the forms or written straight into the
 * selected portfolio's Cartera table by lote, and screens are checked through the helpers open,
 * click, next, row and text. The portfolio and chart screens load on worker threads, so cargada
 * and grafico wait until their progress bar is gone before any total is read. Expected figures
 * come from the market.csv quotes named in the comments or from a fresh ListadoValoresIbex fetch.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

/** Portfolios and their lots, through GestionCartera, NuevaCartera and the lot forms. */
@RunWith(RobolectricTestRunner.class)
public class CarteraTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppTest starts StubServer only once per JVM, so every test can call this before the
        // screens fetch quotes.
        AppTest.startServers();
    }

    @Test
    public void newPortfolioIsSelectedAndShownEmptyAndTheNextTakesTheNextSlot() {
        // The lot goes into portfolio 0, the one selected at start; crearCartera then creates
        // portfolio 1 and selects it.
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        Intent shown = crearCartera("Bolsa");
        // The new portfolio's slot is passed as the cartera extra, and the opened screen selects
        // that slot and shows it with no lots and a 0.00€ market value.
        assertEquals(1, shown.getIntExtra("cartera", -1));
        ValoresCarteraActivity cartera = cargada(open(ValoresCarteraActivity.class, shown));
        Spinner selector = cartera.findViewById(R.id.spinnercarteras);
        assertEquals(1, selector.getSelectedItemPosition());
        assertEquals("Bolsa", selector.getSelectedItem());
        assertEquals(0, ((ListView) cartera.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("0.00€", text(cartera, R.id.valormercadocartera));
        int[] botones = {R.id.editar, R.id.nuevacartera, R.id.dividendos, R.id.seguidos};
        Class<?>[] pantallas = {GestionCartera.class, NuevaCartera.class, DividendosActivity.class, GestionValoresSeguidos.class};
        // Each of the four buttons must start its own screen; next consumes each started intent,
        // so the checks go in order.
        for (int i = 0; i < botones.length; i++) {
            click(cartera, botones[i], pantallas[i]);
        }
        // The selector's position is the slot: back to portfolio 0 and its lot.
        selector.setSelection(0);
        // The selection change reloads on a worker thread: idle delivers the listener, and cargada
        // waits for the reload before the selected file and the row are read.
        shadowOf(Looper.getMainLooper()).idle();
        cargada(cartera);
        assertEquals("Valores", Prefs.getCarteraSeleccionadaFichero(app));
        assertEquals("SAN.MC", text(row(cartera, R.id.list, 0), R.id.nombre));

        // Slots are handed out in sequence, so the third portfolio is slot 2 with file "Valores2",
        // and creating it also selects it.
        assertEquals(2, crearCartera("Otra").getIntExtra("cartera", -1));
        assertEquals(Arrays.asList("Principal", "Bolsa", "Otra"), Prefs.getAllCarteras(app));
        assertEquals("Valores2", Prefs.getCarteraSeleccionadaFichero(app));
    }

    @Test
    public void renamingTheSelectedPortfolioIsSavedOnPause() {
        // setCartera appends "Bolsa" after "Principal" as slot 1, which is then selected so
        // GestionCartera edits its name.
        Prefs.setCartera(app, "Bolsa");
        Prefs.setCarteraSeleccionada(app, 1);
        ActivityController<GestionCartera> gestion = Robolectric.buildActivity(GestionCartera.class).setup();
        EditText nombre = gestion.get().findViewById(R.id.etNombreCartera);
        assertEquals("Bolsa", nombre.getText().toString());
        nombre.setText("Ahorro");
        // The edited name is written only when the screen pauses, which also shows the saved
        // toast.
        gestion.pause();
        assertEquals(Arrays.asList("Principal", "Ahorro"), Prefs.getAllCarteras(app));
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSpanishLotIsAddedFromGestionCarteraAndValued() {
        GestionCartera gestion = open(GestionCartera.class, null);
        // The spinner index is also the position of the symbol in simbolos_array.
        int san = Arrays.asList(app.getResources().getStringArray(R.array.simbolos_array)).indexOf("SAN.MC");
        ((Spinner) gestion.findViewById(R.id.spinnercartera)).setSelection(san);
        // Idle delivers the spinner's selection to its listener before the add button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        NuevoValorCarteraActivity form = open(NuevoValorCarteraActivity.class,
                click(gestion, R.id.nuevocartera, NuevoValorCarteraActivity.class));
        assertEquals("BANCO SANTANDER", text(form, R.id.tv_nuevovalorcartera));
        type(form, R.id.preciocompra, "4.00");
        type(form, R.id.titulos, "100");
        GestionCartera lista = open(GestionCartera.class, click(form, R.id.btn_nuevovalorcartera, GestionCartera.class));
        // Returning from the form restores the spinner to the value just added.
        assertEquals(san, ((Spinner) lista.findViewById(R.id.spinnercartera)).getSelectedItemPosition());
        View fila = row(lista, R.id.listborrarcartera, 0);
        assertEquals("SAN.MC", text(fila, R.id.simbolo));
        // Price and titles come back from REAL and INTEGER columns, so "4.00" shows as 4.0, in the
        // format "price x titles".
        assertEquals("4.0 x 100", text(fila, R.id.preciocompraborrar));

        // market.csv: SAN.MC last 4.512.
        View valorado = row(cargada(open(ValoresCarteraActivity.class, null)), R.id.list, 0);
        assertEquals("SAN.MC", text(valorado, R.id.nombre));
        assertEquals("4.512", text(valorado, R.id.cotizacion));
        // Profit (4.512 − 4.0) × 100 = 51.20, and 0.512 / 4.0 = 12.8%.
        assertEquals("51.20", text(valorado, R.id.rentabilidad));
        assertEquals("12.8%", text(valorado, R.id.rentabilidadp));
    }

    @Test
    public void aForeignLotAddedFromFichaValorIsValuedInEuros() {
        Intent aapl = new Intent(app, FichaValor.class).putExtra("simbolo", "AAPL").putExtra("valor_espana", false);
        FichaValor ficha = open(FichaValor.class, aapl);
        // The quote sheet's menu item is invoked directly; for a foreign value it passes mc 0 to
        // the form, which stores it with the lot.
        ficha.onOptionsItemSelected(new RoboMenuItem(R.id.anadiracartera));
        Intent nuevo = next(ficha, NuevoValorCarteraActivity.class);
        assertEquals(0, nuevo.getIntExtra("mc", 1));
        NuevoValorCarteraActivity form = open(NuevoValorCarteraActivity.class, nuevo);
        type(form, R.id.preciocompra, "180");
        type(form, R.id.titulos, "10");
        Intent vuelta = click(form, R.id.btn_nuevovalorcartera, FichaValor.class);
        assertEquals("AAPL", vuelta.getStringExtra("simbolo"));
        assertFalse(vuelta.getBooleanExtra("valor_espana", true));

        // market.csv: AAPL last 189.50 USD; the rate is the USDEUR=X quote.
        ValoresCarteraActivity cartera = cargada(open(ValoresCarteraActivity.class, null));
        View fila = row(cartera, R.id.list, 0);
        assertEquals("AAPL", text(fila, R.id.nombre));
        // Foreign rows put titles before price, and profit stays in the quote currency: (189.50 −
        // 180) × 10 = 95.00.
        assertEquals("10 x 180.0", text(fila, R.id.preciocompra));
        assertEquals("189.50", text(fila, R.id.cotizacion));
        assertEquals("95.00", text(fila, R.id.rentabilidad));
        // Portfolio totals convert to euros with the live USDEUR=X rate: 10 × 189.50 = 1895 and 10
        // × 180 = 1800, each times that rate, rounded by euros.
        double usdeur = Double.parseDouble(new ListadoValoresIbex(app).obtenerValorYahoo("USDEUR=X").getCotizacion());
        assertEquals(euros(1895 * usdeur), text(cartera, R.id.valormercadocartera));
        assertEquals(euros(1800 * usdeur), text(cartera, R.id.comprascartera));
    }

    @Test
    public void holdingDetailShowsTheQuoteEachLotAndToday() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        lote("SAN.MC", "BANCO SANTANDER", "4.20", "50", 1);
        Intent san = new Intent(app, ValorCarteraActivity.class).putExtra("simbolo", "SAN.MC")
                .putExtra("valor", "BANCO SANTANDER").putExtra("mc", 1);
        ValorCarteraActivity detalle = open(ValorCarteraActivity.class, san);
        ListView lotes = detalle.findViewById(R.id.list);
        // The lot list's adapter is set only after the worker-thread load, so its presence marks
        // the screen as loaded.
        AppTest.until(() -> lotes.getAdapter() != null);
        Valor quote = new ListadoValoresIbex(app).obtenerValor("SAN.MC");
        assertEquals(quote.getCotizacion(), text(detalle, R.id.cotizacion));
        assertEquals(quote.getCambio(), text(detalle, R.id.cambio));
        assertEquals(quote.getPorcentaje() + "%", text(detalle, R.id.porcentaje));
        assertEquals(2, lotes.getAdapter().getCount());
        View lote = row(detalle, R.id.list, 1);
        // Second lot: 4.2 × 50 = 210; 4.512 × 50 = 225.6, shown whole as 226; profit 225.6 − 210 =
        // 15.60; 15.6 / 210 = 0.07428 → 7.43%.
        assertEquals("210 EUR = 4.2 EUR x 50", text(lote, R.id.preciocompra));
        assertEquals("226 EUR = 4.512 EUR x 50", text(lote, R.id.valormercado));
        assertEquals("15.60", text(lote, R.id.rentabilidad));
        assertEquals("7.43%", text(lote, R.id.rentabilidadp));
        // Today: the first lot's 100 shares times the change 4.512 - 4.478.
        assertEquals(app.getString(R.string.hoy) + ": +" + quote.getPorcentaje() + "% 3.40€", text(detalle, R.id.hoy));

        // Each button must start its screen; the chart and dividends buttons pass the holding's
        // symbol, and dividends also its name.
        click(detalle, R.id.editar, GestionCartera.class);
        assertEquals("SAN.MC", click(detalle, R.id.vergrafico, FichaValor.class).getStringExtra("simbolo"));
        click(detalle, R.id.btn_cartera, ValoresCarteraActivity.class);
        Intent dividendos = click(detalle, R.id.btn_dividendos, DividendosValor.class);
        assertEquals("SAN.MC", dividendos.getStringExtra("simbolo"));
        assertEquals("BANCO SANTANDER", dividendos.getStringExtra("nombrevalor"));
    }

    @Test
    public void portfolioTotalsAndTheHomeSummary() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        lote("TEF.MC", "TELEFONICA", "3.50", "50", 1);
        // market.csv: SAN.MC 4.478 -> 4.512, TEF.MC 3.871 -> 3.850.
        ValoresCarteraActivity cartera = cargada(open(ValoresCarteraActivity.class, null));
        // Market value 100 × 4.512 + 50 × 3.850 = 451.20 + 192.50 = 643.70; purchases 400 + 175 =
        // 575.00; profit 68.70.
        assertEquals("643.70€", text(cartera, R.id.valormercadocartera));
        assertEquals("575.00€", text(cartera, R.id.comprascartera));
        assertEquals("68.70€", text(cartera, R.id.rentabilidadcartera));
        // 68.70 / 575 is kept to 4 decimals (0.1195) before the percentage gets 1 decimal.
        assertEquals("12.0%", text(cartera, R.id.rentabilidadpcartera));
        // Today: 100 × (4.512 − 4.478) = 3.40 plus 50 × (3.850 − 3.871) = −1.05 gives +2.35.
        assertEquals("+2.35€", text(cartera, R.id.hoycartera));
        ListView lista = cartera.findViewById(R.id.list);
        // Row 1 is TEF.MC; tapping it opens its detail with the symbol, name and mc of that row.
        lista.performItemClick(row(cartera, R.id.list, 1), 1, 1);
        Intent detalle = next(cartera, ValorCarteraActivity.class);
        assertEquals("TEF.MC", detalle.getStringExtra("simbolo"));
        assertEquals("TELEFONICA", detalle.getStringExtra("valor"));
        assertEquals(1, detalle.getIntExtra("mc", 0));

        IBEXActivity inicio = open(IBEXActivity.class, null);
        LinearLayout resumen = inicio.findViewById(R.id.cartera_inicio);
        // The home summary fills on a worker thread; two children means both holdings are there,
        // TEF second, with profit 192.50 − 175 = 17.50 and today 50 × −0.021 = −1.05.
        AppTest.until(() -> resumen.getChildCount() == 2);
        View tef = resumen.getChildAt(1);
        assertEquals("TEF.MC", text(tef, R.id.nombre));
        assertEquals("17.50", text(tef, R.id.rentabilidad));
        assertEquals("-1.05", text(tef, R.id.rentabilidadhoy));
        tef.performClick();
        assertEquals("TEF.MC", next(inicio, ValorCarteraActivity.class).getStringExtra("simbolo"));
    }

    @Test
    public void aHoldingTheFeedDoesNotKnowLeavesTheOthersQuoted() {
        lote("XXX.MC", "AAA DESCONOCIDA", "1.00", "10", 1);
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        ValoresCarteraActivity cartera = cargada(open(ValoresCarteraActivity.class, null));
        // 451.20 is SAN.MC's 100 × 4.512 alone: the unknown XXX.MC adds nothing and does not stop
        // the other holding from being valued.
        assertEquals("451.20€", text(cartera, R.id.valormercadocartera));
    }

    @Test
    public void editingALotUpdatesItsRow() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        GestionCartera gestion = open(GestionCartera.class, null);
        // The edit form is pre-filled from the stored row, and saving rewrites that row in place
        // rather than adding another.
        row(gestion, R.id.listborrarcartera, 0).findViewById(R.id.btnEditar).performClick();
        EditarValorCarteraActivity form = open(EditarValorCarteraActivity.class, next(gestion, EditarValorCarteraActivity.class));
        assertEquals("BANCO SANTANDER", text(form, R.id.tv_nuevovalorcartera));
        assertEquals("4.0", text(form, R.id.preciocompra));
        assertEquals("100", text(form, R.id.titulos));
        type(form, R.id.preciocompra, "5.5");
        type(form, R.id.titulos, "200");
        GestionCartera lista = open(GestionCartera.class, click(form, R.id.btn_nuevovalorcartera, GestionCartera.class));
        assertEquals("5.5 x 200", text(row(lista, R.id.listborrarcartera, 0), R.id.preciocompraborrar));
    }

    @Test
    public void deletingALotRemovesItsRowAndOnlyIt() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        lote("TEF.MC", "TELEFONICA", "3.50", "50", 1);
        GestionCartera gestion = open(GestionCartera.class, null);
        ListView lista = gestion.findViewById(R.id.listborrarcartera);
        // Removing row 0 (SAN.MC) must delete just that lot from the table, leaving TEF.MC.
        row(gestion, R.id.listborrarcartera, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        List<Valor> quedan = new ListadoValoresIbex(app).leerValoresCartera();
        assertEquals(1, quedan.size());
        assertEquals("TEF.MC", quedan.get(0).getSimbolo());
    }

    @Test
    public void onlyTheLastPortfolioCanBeDeletedAndPortfolioZeroIsShownAfter() {
        Prefs.setCartera(app, "Bolsa");
        // With portfolio 0 selected the remove item is hidden; only the last slot, 1 here, may be
        // removed.
        assertFalse(opciones(open(GestionCartera.class, null)).findItem(R.id.action_remove).isVisible());
        Prefs.setCarteraSeleccionada(app, 1);
        // The lot is written into "Valores1" because slot 1 is now selected, so the file exists
        // before deletion.
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);

        GestionCartera gestion = open(GestionCartera.class, null);
        assertTrue(opciones(gestion).findItem(R.id.action_remove).isVisible());
        // The remove item asks first: the dialog title is the remove string plus the portfolio
        // name, and only the positive button deletes.
        shadowOf(gestion).clickMenuItem(R.id.action_remove);
        AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.remove) + " Bolsa", shadowOf(pregunta).getTitle().toString());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ValoresCarteraActivity cartera = open(ValoresCarteraActivity.class, next(gestion, ValoresCarteraActivity.class));
        // Deletion removes both the Valores1 database file and the slot's name key carteranombre1
        // in the "counter" preferences, and the selection falls back to slot 0.
        assertFalse(app.getDatabasePath("Valores1").exists());
        assertFalse(app.getSharedPreferences("counter", 0).contains("carteranombre1"));
        Spinner selector = cartera.findViewById(R.id.spinnercarteras);
        assertEquals(1, selector.getCount());
        assertEquals("Principal", selector.getSelectedItem());
        assertEquals("Valores", Prefs.getCarteraSeleccionadaFichero(app));
    }

    @Test
    public void watchListAddsOnceAndRemoves() {
        GestionValoresSeguidos gestion = open(GestionValoresSeguidos.class, null);
        int tef = Arrays.asList(app.getResources().getStringArray(R.array.simbolos_array)).indexOf("TEF.MC");
        ((Spinner) gestion.findViewById(R.id.spinner)).setSelection(tef);
        // Idle delivers the spinner's selection before the add button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        gestion.findViewById(R.id.nuevo).performClick();
        // The second click on the same value must not add a duplicate.
        gestion.findViewById(R.id.nuevo).performClick();
        ListView lista = gestion.findViewById(R.id.listborrar);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("TEF.MC", text(row(gestion, R.id.listborrar, 0), R.id.simbolo));
        // A foreign value followed from its quote sheet: mc 0.
        FichaValor aapl = open(FichaValor.class, new Intent(app, FichaValor.class)
                .putExtra("simbolo", "AAPL").putExtra("valor_espana", false));
        // Following from the quote sheet stores AAPL with mc 0, which later sets valor_espana on
        // the home screen.
        aapl.onOptionsItemSelected(new RoboMenuItem(R.id.anadiraseguidos));

        IBEXActivity inicio = open(IBEXActivity.class, null);
        LinearLayout seguidos = inicio.findViewById(R.id.seguidos);
        // Home's watch list loads on a worker thread; AAPL comes first and TEF.MC second.
        AppTest.until(() -> seguidos.getChildCount() == 2);
        Valor quote = new ListadoValoresIbex(app).obtenerValor("TEF.MC");
        assertEquals("TELEFONICA", text(seguidos.getChildAt(1), R.id.nombre));
        assertEquals(quote.getCotizacion(), text(seguidos.getChildAt(1), R.id.cotizacion));
        assertEquals(quote.getPorcentaje() + "%", text(seguidos.getChildAt(1), R.id.porcentaje));
        assertEquals("189.50", text(seguidos.getChildAt(0), R.id.cotizacion));
        seguidos.getChildAt(0).performClick();
        Intent ficha = next(inicio, FichaValor.class);
        assertEquals("AAPL", ficha.getStringExtra("simbolo"));
        // Tapping a followed value opens its quote sheet with valor_espana false for the mc 0
        // value and true for the Spanish one.
        assertFalse(ficha.getBooleanExtra("valor_espana", true));
        seguidos.getChildAt(1).performClick();
        assertTrue(next(inicio, FichaValor.class).getBooleanExtra("valor_espana", false));

        // Removing TEF.MC's row leaves the management list empty while the Seguidos table still
        // holds AAPL.
        row(gestion, R.id.listborrar, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals(0, lista.getAdapter().getCount());
        List<Valor> quedan = new ListadoValoresIbex(app).leerValoresSeguidos();
        assertEquals(1, quedan.size());
        assertEquals("AAPL", quedan.get(0).getSimbolo());
    }

    @Test
    public void chartsHoldTheSeriesOfTheHoldingsAndShareTheScreen() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        lote("TEF.MC", "TELEFONICA", "3.50", "50", 1);
        // A dividend of 0.10 on 100 shares, 10.00 in all, is written for SAN.MC in portfolio 0's
        // Dividendos table.
        SQLiteDatabase db = new ValoresDBAdapter(app, "Valores", null).getWritableDatabase();
        db.execSQL("INSERT INTO Dividendos (simbolo, nombre, dividendo, titulos, mc) VALUES (?,?,?,?,?)",
                new Object[] {"SAN.MC", "BANCO SANTANDER", "0.10", "100", "1"});
        db.close();
        ValoresCarteraActivity cartera = cargada(open(ValoresCarteraActivity.class, null));
        // Market value 451.20 + 192.50 = 643.70; purchases 400 + 175 = 575.
        ChartActivity composicion = grafico(click(cartera, R.id.graficos, ChartActivity.class));
        // Composition shares: 451.20 / 643.70 ≈ 70.1% → 70% and 192.50 / 643.70 ≈ 29.9% → 30%.
        assertEquals(Arrays.asList("SAN.MC 70%: 451.20", "TEF.MC 30%: 192.50"), lineas(composicion));
        ChartActivity rentabilidad = grafico(click(composicion, R.id.btn_performance, ChartActivity.class));
        // Performance lines round to whole euros and use the symbol without its suffix: 192.50 →
        // 193.00, and SAN's market value plus dividends 451.20 + 10 = 461.20 → 461.00.
        assertEquals(Arrays.asList("Inversión SAN: 400.00", "Inversión TEF: 175.00",
                "Valor de mercado SAN: 451.00", "Valor de mercado TEF: 193.00",
                "Valor de mercado + dividendos SAN: 461.00", "Valor de mercado + dividendos TEF: 193.00"),
                lineas(rentabilidad));
        Intent investment = click(rentabilidad, R.id.btn_investment, ChartActivity.class);
        ChartActivity inversion = grafico(investment);
        // Investment shares: 400 / 575 ≈ 69.6% → 70% and 175 / 575 ≈ 30.4% → 30%.
        assertEquals(Arrays.asList("SAN.MC 70%: 400.00", "TEF.MC 30%: 175.00"), lineas(inversion));

        // Share starts a chooser whose wrapped intent carries a JPEG of the chart; the file it
        // points to must hold some bytes.
        Intent share = click(inversion, R.id.share, Intent.class).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(jpeg.length() > 0);

        // back from the share chooser the chart is drawn again, not stacked on the old one
        ActivityController<ChartActivity> back = Robolectric.buildActivity(ChartActivity.class, investment).setup();
        // Pause then resume redraws the chart; a single child in the chart layout shows the old
        // view was replaced.
        back.pause().resume();
        AppTest.until(() -> back.get().findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(1, ((LinearLayout) back.get().findViewById(R.id.chart)).getChildCount());
    }

    @Test
    public void aLotSavedWithAnEmptyPriceCountsNoPurchaseAndNoPercentage() {
        NuevoValorCarteraActivity form = open(NuevoValorCarteraActivity.class, new Intent(app, NuevoValorCarteraActivity.class)
                .putExtra("simbolonuevo", "SAN.MC").putExtra("valornuevo", "BANCO SANTANDER"));
        // No price is typed, only titles.
        type(form, R.id.titulos, "100");
        GestionCartera lista = open(GestionCartera.class, click(form, R.id.btn_nuevovalorcartera, GestionCartera.class));
        // The empty price is stored as 0.0.
        assertEquals("0.0 x 100", text(row(lista, R.id.listborrarcartera, 0), R.id.preciocompraborrar));

        ValoresCarteraActivity cartera = cargada(open(ValoresCarteraActivity.class, null));
        assertEquals("0.00€", text(cartera, R.id.comprascartera));
        // With no purchase cost, profit is the whole market value 451.20 and the total percentage
        // is 0.0% rather than a division by zero; the row shows no percentage.
        assertEquals("451.20€", text(cartera, R.id.rentabilidadcartera));
        assertEquals("0.0%", text(cartera, R.id.rentabilidadpcartera));
        assertEquals("", text(row(cartera, R.id.list, 0), R.id.rentabilidadp));

        lote("TEF.MC", "TELEFONICA", "3.50", "50", 1);
        cartera = cargada(open(ValoresCarteraActivity.class, null));
        ListView list = cartera.findViewById(R.id.list);
        // Row order is not assumed: SAN's position is looked up from the adapter's items.
        int san = "SAN.MC".equals(((Valor) list.getItemAtPosition(0)).getSimbolo()) ? 0 : 1;
        // A row handed back for reuse that still shows TEF's percentage.
        View reused = list.getAdapter().getView(1 - san, null, list);
        // getView must clear the percentage when the lot has none, not leave the recycled text.
        assertEquals("", text(list.getAdapter().getView(san, reused, list), R.id.rentabilidadp));
    }

    // ---- helpers ----

    private static ValoresCarteraActivity cargada(ValoresCarteraActivity cartera) {
        // Waits for the worker-thread load; the progress bar is hidden once totals and rows are
        // set.
        AppTest.until(() -> cartera.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return cartera;
    }

    private static ChartActivity grafico(Intent intent) {
        ChartActivity chart = open(ChartActivity.class, intent);
        AppTest.until(() -> chart.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return chart;
    }

    /**
     * The chart is the first child of the chart layout; its getLines gives the labelled values the
     * assertions compare.
     */
    private static List<String> lineas(ChartActivity chart) {
        return ((GraphicalView) ((LinearLayout) chart.findViewById(R.id.chart)).getChildAt(0)).getLines();
    }

    private static String euros(double amount) {
        // new BigDecimal(double) keeps the exact binary value before HALF_UP to two decimals, so
        // 1705.5 becomes "1705.50€".
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString() + "€";
    }

    private Intent crearCartera(String nombre) {
        // Names and saves a portfolio through NuevaCartera and returns the intent to
        // ValoresCarteraActivity, whose cartera extra is the new slot.
        NuevaCartera nueva = open(NuevaCartera.class, null);
        type(nueva, R.id.nombre, nombre);
        return click(nueva, R.id.btn_nuevacartera, ValoresCarteraActivity.class);
    }

    /** A lot in the selected portfolio, stored as NuevoValorCarteraActivity stores it. */
    static void lote(String simbolo, String nombre, String precio, String titulos, int mc) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes to whichever portfolio is selected at call time; the string values are stored as
        // numbers by the columns' REAL and INTEGER types.
        SQLiteDatabase db = new ValoresDBAdapter(app, Prefs.getCarteraSeleccionadaFichero(app), null).getWritableDatabase();
        db.execSQL("INSERT INTO Cartera (simbolo, nombre,preciocompra,titulos,mc) VALUES (?, ?, ?, ?, ?)",
                new Object[] {simbolo, nombre, precio, titulos, String.valueOf(mc)});
        db.close();
    }

    /** The options menu as the action bar builds it. */
    static android.view.Menu opciones(Activity activity) {
        // Lets a test check which menu items are visible for the screen's current state.
        android.view.Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup creates, starts and resumes the screen; idle then runs what it posted to the main
        // looper, though worker-thread loads may still be pending.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent click(Activity activity, int button, Class<?> screen) {
        activity.findViewById(button).performClick();
        return next(activity, screen);
    }

    /** The Intent the screen started last: for screen, or a chooser when screen is Intent. */
    static Intent next(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // For a share chooser the action is checked instead of a component, and the chooser intent
        // itself is returned.
        if (screen == Intent.class) {
            assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
            return intent;
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView gives a freshly inflated row each call.
        return list.getAdapter().getView(position, null, list);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
