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
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Portfolios and their lots, through GestionCartera, NuevaCartera and the lot forms. */
@RunWith(RobolectricTestRunner.class)
public class CarteraTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.startServers();
    }

    @Test
    public void newPortfolioIsSelectedAndShownEmptyAndTheNextTakesTheNextSlot() {
        Intent shown = crearCartera("Bolsa");
        assertEquals(1, shown.getIntExtra("cartera", -1));
        ValoresCarteraActivity cartera = open(ValoresCarteraActivity.class, shown);
        AppTest.until(() -> cartera.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        Spinner selector = cartera.findViewById(R.id.spinnercarteras);
        assertEquals(1, selector.getSelectedItemPosition());
        assertEquals("Bolsa", selector.getSelectedItem());
        assertEquals(0, ((ListView) cartera.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("0.00€", text(cartera, R.id.valormercadocartera));

        assertEquals(2, crearCartera("Otra").getIntExtra("cartera", -1));
        assertEquals(Arrays.asList("Principal", "Bolsa", "Otra"), Prefs.getAllCarteras(app));
        assertEquals("Valores2", Prefs.getCarteraSeleccionadaFichero(app));
    }

    @Test
    public void renamingTheSelectedPortfolioIsSavedOnPause() {
        Prefs.setCartera(app, "Bolsa");
        Prefs.setCarteraSeleccionada(app, 1);
        ActivityController<GestionCartera> gestion = Robolectric.buildActivity(GestionCartera.class).setup();
        EditText nombre = gestion.get().findViewById(R.id.etNombreCartera);
        assertEquals("Bolsa", nombre.getText().toString());
        nombre.setText("Ahorro");
        gestion.pause();
        assertEquals(Arrays.asList("Principal", "Ahorro"), Prefs.getAllCarteras(app));
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSpanishLotIsAddedFromGestionCartera() {
        GestionCartera gestion = open(GestionCartera.class, null);
        int san = Arrays.asList(app.getResources().getStringArray(R.array.simbolos_array)).indexOf("SAN.MC");
        ((Spinner) gestion.findViewById(R.id.spinnercartera)).setSelection(san);
        shadowOf(Looper.getMainLooper()).idle();
        gestion.findViewById(R.id.nuevocartera).performClick();
        NuevoValorCarteraActivity form = open(NuevoValorCarteraActivity.class, next(gestion, NuevoValorCarteraActivity.class));
        assertEquals("BANCO SANTANDER", text(form, R.id.tv_nuevovalorcartera));
        type(form, R.id.preciocompra, "4.00");
        type(form, R.id.titulos, "100");
        form.findViewById(R.id.btn_nuevovalorcartera).performClick();

        GestionCartera lista = open(GestionCartera.class, next(form, GestionCartera.class));
        assertEquals(san, ((Spinner) lista.findViewById(R.id.spinnercartera)).getSelectedItemPosition());
        View fila = row(lista, R.id.listborrarcartera, 0);
        assertEquals("SAN.MC", text(fila, R.id.simbolo));
        assertEquals("4.0 x 100", text(fila, R.id.preciocompraborrar));
    }

    @Test
    public void editingALotUpdatesItsRow() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        GestionCartera gestion = open(GestionCartera.class, null);
        row(gestion, R.id.listborrarcartera, 0).findViewById(R.id.btnEditar).performClick();
        EditarValorCarteraActivity form = open(EditarValorCarteraActivity.class, next(gestion, EditarValorCarteraActivity.class));
        assertEquals("BANCO SANTANDER", text(form, R.id.tv_nuevovalorcartera));
        assertEquals("4.0", text(form, R.id.preciocompra));
        assertEquals("100", text(form, R.id.titulos));
        type(form, R.id.preciocompra, "5.5");
        type(form, R.id.titulos, "200");
        form.findViewById(R.id.btn_nuevovalorcartera).performClick();

        GestionCartera lista = open(GestionCartera.class, next(form, GestionCartera.class));
        assertEquals("5.5 x 200", text(row(lista, R.id.listborrarcartera, 0), R.id.preciocompraborrar));
    }

    @Test
    public void deletingALotRemovesItsRowAndOnlyIt() {
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        lote("TEF.MC", "TELEFONICA", "3.50", "50", 1);
        GestionCartera gestion = open(GestionCartera.class, null);
        ListView lista = gestion.findViewById(R.id.listborrarcartera);
        row(gestion, R.id.listborrarcartera, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        List<Valor> quedan = new ListadoValoresIbex(app).leerValoresCartera();
        assertEquals(1, quedan.size());
        assertEquals("TEF.MC", quedan.get(0).getSimbolo());
    }

    @Test
    public void onlyTheLastPortfolioCanBeDeletedAndPortfolioZeroIsShownAfter() {
        Prefs.setCartera(app, "Bolsa");
        assertFalse(opciones(open(GestionCartera.class, null)).findItem(R.id.action_remove).isVisible());
        Prefs.setCarteraSeleccionada(app, 1);
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);

        GestionCartera gestion = open(GestionCartera.class, null);
        assertTrue(opciones(gestion).findItem(R.id.action_remove).isVisible());
        shadowOf(gestion).clickMenuItem(R.id.action_remove);
        AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.remove) + " Bolsa", shadowOf(pregunta).getTitle().toString());
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ValoresCarteraActivity cartera = open(ValoresCarteraActivity.class, next(gestion, ValoresCarteraActivity.class));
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
        shadowOf(Looper.getMainLooper()).idle();
        gestion.findViewById(R.id.nuevo).performClick();
        gestion.findViewById(R.id.nuevo).performClick();
        ListView lista = gestion.findViewById(R.id.listborrar);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("TEF.MC", text(row(gestion, R.id.listborrar, 0), R.id.simbolo));

        row(gestion, R.id.listborrar, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals(0, lista.getAdapter().getCount());
        assertTrue(new ListadoValoresIbex(app).leerValoresSeguidos().isEmpty());
    }

    // ---- helpers ----

    private Intent crearCartera(String nombre) {
        NuevaCartera nueva = open(NuevaCartera.class, null);
        type(nueva, R.id.nombre, nombre);
        nueva.findViewById(R.id.btn_nuevacartera).performClick();
        return next(nueva, ValoresCarteraActivity.class);
    }

    /** A lot in the selected portfolio, stored as NuevoValorCarteraActivity stores it. */
    static void lote(String simbolo, String nombre, String precio, String titulos, int mc) {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new ValoresDBAdapter(app, Prefs.getCarteraSeleccionadaFichero(app), null).getWritableDatabase();
        db.execSQL("INSERT INTO Cartera (simbolo, nombre,preciocompra,titulos,mc) VALUES (?, ?, ?, ?, ?)",
                new Object[] {simbolo, nombre, precio, titulos, String.valueOf(mc)});
        db.close();
    }

    /** The options menu as the action bar builds it. */
    static android.view.Menu opciones(Activity activity) {
        android.view.Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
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
