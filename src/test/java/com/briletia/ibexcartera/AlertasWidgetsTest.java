/*
 * Robolectric tests drive the price-alert screens, the background alert check and the four widget
 * providers, reading expected quotes through ListadoValoresIbex so the assertions follow whatever
 * the StubServer feed returns rather than fixed numbers. Alert state lives in numbered Prefs slots
 * that each test writes directly or through the screens; alertAlarm and tick turn the scheduled
 * AlarmManager entry into one run of AlertService. For widgets, routeProviderUpdates must be
 * installed on the AppWidgetManager before placeAndUpdate, which reads a provider's
 * appwidget-provider metadata, runs any configure screen, runs the UpdateService by hand and
 * returns the view the shadow holds. The main looper is paused, so most steps are followed by
 * idle().
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/** Price alerts (list, create, edit, delete, the background check) and the four home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class AlertasWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the application's alarm and notification services, read to see what the code
     * under test scheduled and posted.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() {
        // AppTest starts StubServer only once per JVM, so every test can call this before any
        // screen fetches a quote.
        AppTest.startServers();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A null convertView makes the adapter inflate a new row on every call, so the view reflects
     * the adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The repeating alarm MyScheduleReceiver arms: every 5 minutes, to MyStartServiceReceiver. */
    private ShadowAlarmManager.ScheduledAlarm alertAlarm() {
        // Idles first so a receiver or screen that arms the alarm from a posted task has run
        // before the queue is peeked; a null result means nothing is armed, and only a non-null
        // alarm has its interval (5 × 60 × 1000 = 300000 ms) and target checked.
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm != null) {
            assertEquals(5 * 60 * 1000, alarm.interval);
            assertEquals(MyStartServiceReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return alarm;
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertListShowsSlotsWithASymbolColouredByStateAndOpensEditorAndManager() {
        // The second argument is the condition, not the slot: the three calls fill slots 0, 1 and
        // 2 in order, so after slot 0 is dropped the list shows BBVA (slot 1, fired) then ITX
        // (slot 2, active).
        Prefs.setAlerta(app, "SAN.MC", 0, "4.2", "", false, true);
        Prefs.setAlerta(app, "BBVA.MC", 3, "", "1.5", false, true);
        Prefs.setAlerta(app, "ITX.MC", 1, "30", "", false, true);
        Prefs.dropAlerta(app, 0);   // deleted: not listed
        Prefs.cancelAlerta(app, 1); // fired: red

        IBEXActivity home = Robolectric.buildActivity(IBEXActivity.class).setup().get();
        home.findViewById(R.id.btn_alertas).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertasActivity.class.getName(), open.getComponent().getClassName());
        AlertasActivity screen = Robolectric.buildActivity(AlertasActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // Only slots that still hold a symbol are listed, hence 2 rows for the 3 alerts written.
        assertEquals(2, list.getAdapter().getCount());
        TextView fired = row(list, 0).findViewById(R.id.condicion);
        assertEquals("BBVA.MC", text(row(list, 0), R.id.simbolo));
        assertEquals("Cotización < 1.5%", fired.getText().toString());
        // The fired alert's condition is drawn in 0xffcc1100 and the active one in 0xff4cbb17;
        // condition 3 renders as a percentage below and condition 1 as a euro price below.
        assertEquals(0xffcc1100, fired.getCurrentTextColor());
        TextView active = row(list, 1).findViewById(R.id.condicion);
        assertEquals("Cotización < 30€", active.getText().toString());
        assertEquals(0xff4cbb17, active.getCurrentTextColor());

        // Row position 1 maps to slot 2 because the dropped slot 0 is skipped; the editor receives
        // the slot number, not the row position, as idalerta.
        list.performItemClick(row(list, 1), 1, 1);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditarAlerta.class.getName(), edit.getComponent().getClassName());
        assertEquals("ITX.MC", edit.getStringExtra("simbolo"));
        assertEquals(2, edit.getIntExtra("idalerta", -1));

        // The options menu is built by hand with RoboMenu; its edit item leads to GestionAlertas,
        // the screen that creates and deletes alerts.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals("Editar", menu.findItem(R.id.action_edit).getTitle().toString());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        assertEquals(GestionAlertas.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAnAlertWithTheLiveQuoteSavesTheSlotAndArmsTheAlarm() {
        // The spinner index is also the index into simbolos_array, and NuevaAlerta takes the
        // display name from the same index of valores_array.
        int san = Arrays.asList(app.getResources().getStringArray(R.array.simbolos_array)).indexOf("SAN.MC");
        GestionAlertas gestion = Robolectric.buildActivity(GestionAlertas.class).setup().get();
        ((Spinner) gestion.findViewById(R.id.spinneralarma)).setSelection(san);
        // The spinner's selection listener runs on the main looper, so the test waits until the
        // screen's seleccion field has caught up before clicking.
        AppTest.until(() -> gestion.seleccion == san);
        gestion.findViewById(R.id.nuevaalarma).performClick();
        Intent intent = shadowOf(gestion).getNextStartedActivity();
        assertEquals("SAN.MC", intent.getStringExtra("simbolonuevo"));

        NuevaAlerta nueva = Robolectric.buildActivity(NuevaAlerta.class, intent).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.valores_array)[san], text(nueva.getWindow().getDecorView(), R.id.tv_nuevaalerta));
        TextView cotizacion = nueva.findViewById(R.id.cotizacionactual);
        // The live quote is loaded on a worker thread; until returns once its text appears, and
        // the expected "price€ time" string comes from a fresh fetch of the same symbol.
        AppTest.until(() -> cotizacion.length() > 0);
        Valor quote = new ListadoValoresIbex(app).obtenerValor("SAN.MC");
        assertEquals(quote.getCotizacion() + "€ " + quote.getHora(), cotizacion.getText().toString());

        ((Spinner) nueva.findViewById(R.id.condition)).setSelection(1); // price below
        // Choosing condition 1 (price below) hides the percentage field; idle lets the spinner's
        // listener apply that.
        idle();
        assertEquals(View.GONE, nueva.findViewById(R.id.porcentajereferencialayout).getVisibility());
        ((EditText) nueva.findViewById(R.id.precioref)).setText("4.3");
        nueva.findViewById(R.id.btn_nuevaalerta).performClick();

        // The new alert goes into the first free slot, 0 here, with both the active and
        // notification flags on, and saving returns to GestionAlertas and arms the five-minute
        // alarm.
        assertEquals("SAN.MC", Prefs.getAlertaSimbolo(app, 0));
        assertEquals(1, Prefs.getAlertaCondicion(app, 0));
        assertEquals("4.3", Prefs.getAlertaPrecioReferencia(app, 0));
        assertTrue(Prefs.getAlertaActiva(app, 0) && Prefs.getAlertaNotificacion(app, 0));
        assertEquals(GestionAlertas.class.getName(), shadowOf(nueva).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alertAlarm() != null);
    }

    @Test
    public void savingAnAlertWithBothReferencesEmptyDoesNothing() {
        Intent intent = new Intent(app, NuevaAlerta.class).putExtra("simbolonuevo", "SAN.MC").putExtra("valornuevo", "BANCO SANTANDER");
        NuevaAlerta nueva = Robolectric.buildActivity(NuevaAlerta.class, intent).setup().get();
        nueva.findViewById(R.id.btn_nuevaalerta).performClick();
        // An empty symbol in slot 0 shows nothing was written; the screen stays open and no alarm
        // is armed.
        assertEquals("", Prefs.getAlertaSimbolo(app, 0));
        assertNull(shadowOf(nueva).getNextStartedActivity());
        assertNull(alertAlarm());
    }

    @Test
    public void editAFiredAlertRewritesAndReactivatesItAndArmsTheAlarmAgain() {
        Prefs.setAlerta(app, "SAN.MC", 0, "4.2", "", false, true);
        // cancelAlerta marks slot 0 as fired (inactive) but keeps its price, which the editor then
        // pre-fills.
        Prefs.cancelAlerta(app, 0);
        Intent intent = new Intent(app, EditarAlerta.class).putExtra("simbolo", "SAN.MC").putExtra("idalerta", 0);
        EditarAlerta editar = Robolectric.buildActivity(EditarAlerta.class, intent).setup().get();
        assertEquals("4.2", text(editar.getWindow().getDecorView(), R.id.precioref));

        ((Spinner) editar.findViewById(R.id.condition)).setSelection(2); // % above
        // Idle lets the listener for condition 2 (percentage above) show the percentage field
        // before it is typed into.
        idle();
        ((EditText) editar.findViewById(R.id.porcentajeref)).setText("0.5");
        editar.findViewById(R.id.btn_nuevaalerta).performClick();

        assertEquals(2, Prefs.getAlertaCondicion(app, 0));
        // Switching to a percentage condition clears the stored price, and saving the same slot
        // makes it active again.
        assertEquals("", Prefs.getAlertaPrecioReferencia(app, 0));
        assertEquals("0.5", Prefs.getAlertaPorcentajeReferencia(app, 0));
        assertTrue(Prefs.getAlertaActiva(app, 0));
        assertEquals(AlertasActivity.class.getName(), shadowOf(editar).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alertAlarm() != null);
    }

    @Test
    public void manageAlertsKeepsTheAddressAndDeletesAnAlert() {
        Prefs.setEmailTo(app, "old@example.com");
        Prefs.setAlerta(app, "SAN.MC", 0, "4.2", "", true, true);
        Prefs.setAlerta(app, "BBVA.MC", 1, "9", "", false, true);
        GestionAlertas gestion = Robolectric.buildActivity(GestionAlertas.class).setup().get();
        EditText email = gestion.findViewById(R.id.emailto);
        assertEquals("old@example.com", email.getText().toString());
        // The address is stored as it is typed, with no save action pressed.
        email.setText("yo@example.com");
        assertEquals("yo@example.com", Prefs.getEmailTo(app));

        ListView list = gestion.findViewById(R.id.listborraralertas);
        View san = row(list, 0);
        assertEquals("Cotización > 4.2€", text(san, R.id.condicion));
        // Deleting clears slot 0's symbol and active flag but does not shift the other alerts
        // down: BBVA stays in slot 1.
        san.findViewById(R.id.btnRemove).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", Prefs.getAlertaSimbolo(app, 0));
        assertFalse(Prefs.getAlertaActiva(app, 0));
        assertEquals("BBVA.MC", Prefs.getAlertaSimbolo(app, 1));
    }

    /** One alarm tick as the framework runs it: the alarm's broadcast, the receiver, the IntentService. */
    private void tick(ShadowAlarmManager.ScheduledAlarm alarm) {
        // fireAlarm only sends the alarm's broadcast; idle runs MyStartServiceReceiver, whose
        // startService is only recorded, so the test builds AlertService itself and calls
        // onHandleIntent on this thread.
        alarms.fireAlarm(alarm);
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(AlertService.class, start).create().get().onHandleIntent(start);
    }

    @Test
    public void backgroundCheckNotifiesEachMetConditionAndStopsWhenNoAlertIsLeft() {
        // Thresholds sit 0.01 either side of the live price p and percentage v, so conditions 0 to
        // 3 in slots 0 to 3 are met whatever the feed returns; slot 4 asks for a price above p + 1
        // and is not.
        Valor san = new ListadoValoresIbex(app).obtenerValor("SAN.MC");
        double p = san.getCotizacionD();
        double v = san.getPorcentajeD();
        Prefs.setAlerta(app, "SAN.MC", 0, String.valueOf(p - 0.01), "", false, true);
        Prefs.setAlerta(app, "SAN.MC", 1, String.valueOf(p + 0.01), "", false, true);
        Prefs.setAlerta(app, "SAN.MC", 2, "", String.valueOf(v - 0.01), false, true);
        Prefs.setAlerta(app, "SAN.MC", 3, "", String.valueOf(v + 0.01), false, true);
        Prefs.setAlerta(app, "SAN.MC", 0, String.valueOf(p + 1), "", false, true); // not met
        // The "ibex.alert" broadcast arms the alarm that tick then fires.
        app.sendBroadcast(new Intent("ibex.alert"));
        tick(alertAlarm());
        // One notification per met alert and each met slot switched off; the unmet slot 4 stays
        // active, which keeps the alarm armed.
        assertEquals(4, notifications.size());
        for (int i = 0; i < 4; i++) {
            assertFalse(Prefs.getAlertaActiva(app, i));
        }
        assertTrue(Prefs.getAlertaActiva(app, 4));
        // Notification ids follow slots: id 1 is slot 1's price-below alert, whose title carries
        // the threshold p + 0.01 (after two spaces) and the difference, and whose tap opens
        // FichaValor for the symbol.
        Notification below = notifications.getNotification(1);
        assertTrue(below.extras.getString(Notification.EXTRA_TITLE).startsWith("SAN.MC Cotización <  " + (p + 0.01) + "€ (dif: "));
        Intent open = shadowOf(below.contentIntent).getSavedIntent();
        assertEquals(FichaValor.class.getName(), open.getComponent().getClassName());
        assertEquals("SAN.MC", open.getStringExtra("simbolo"));
        assertTrue(alertAlarm() != null);

        // The user deletes the last one; the next tick finds nothing to check and cancels the alarm.
        Prefs.cancelAlerta(app, 4);
        Prefs.dropAlerta(app, 4);
        tick(alertAlarm());
        assertNull(alertAlarm());
    }

    @Test
    public void anAlertWhoseQuoteCannotBeFetchedStaysActiveWithoutNotifying() {
        // No quote exists for NOPE.MC, so the check can neither decide the condition nor switch
        // the alert off; it stays active for the next tick.
        Prefs.setAlerta(app, "NOPE.MC", 1, "1000", "", false, true);
        app.sendBroadcast(new Intent("ibex.alert"));
        tick(alertAlarm());
        assertTrue(Prefs.getAlertaActiva(app, 0));
        assertEquals(0, notifications.size());
    }

    // ---- widgets ----

    /** As the home screen does: a push for a whole provider is applied to each of its widgets. */
    private static void routeProviderUpdates(AppWidgetManager manager) throws Exception {
        // IBEXAppWidgetService is not public API, so it is loaded by name and implemented with a
        // dynamic Proxy that replaces the manager's private mService field; every call the manager
        // makes to its service lands in this handler.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (self, m, args) -> {
            // A provider-wide push arrives as updateAppWidgetProvider(component, views); it is
            // replayed through the id-based updateAppWidget for each widget of that component,
            // where getViewFor later reads the views.
            if (m.getName().equals("updateAppWidgetProvider")) {
                manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            }
            // Any other call gets a default: a proxy returning null for a boolean, int or long
            // method would throw when the result is unboxed, while other return types get null.
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
        Field field = AppWidgetManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(manager, proxy);
    }

    /**
     * Places a widget as the home screen does (the receiver found for APPWIDGET_UPDATE, with the
     * initial layout its appwidget-provider XML names; its onUpdate arms the 15-minute alarm), runs
     * the UpdateService that alarm starts, and returns the widget's view as the home screen shows it.
     */
    private View placeAndUpdate(AppWidgetManager manager, Class<? extends AppWidgetProvider> provider,
            Class<? extends IntentService> service) throws Exception {
        // The provider is found among this package's receivers for APPWIDGET_UPDATE, matched by
        // class name; if none matches, layout stays 0 and there is no configure screen.
        PackageManager pm = app.getPackageManager();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        int layout = 0;
        String configure = null;
        for (ResolveInfo r : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            if (r.activityInfo.name.equals(provider.getName())) {
                XmlResourceParser xml = r.activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
                // Skips to the first start tag, the appwidget-provider element, whose
                // android:configure and android:initialLayout attributes are read; a missing
                // initialLayout yields 0.
                while (xml.next() != XmlResourceParser.START_TAG) {
                }
                configure = xml.getAttributeValue(ANDROID, "configure");
                layout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
            }
        }
        // createWidget binds a new widget id to the provider with that layout; the configure
        // screen must hand the same id back.
        int id = shadowOf(manager).createWidget(provider, layout);
        if (configure != null) {
            // the home screen opens the configuration screen, and places the widget only on RESULT_OK with its id
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName())
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // The configure intent must resolve to exactly the activity the metadata names, and
            // that screen must finish with RESULT_OK carrying the widget id.
            assertEquals(configure, pm.resolveActivity(intent, 0).activityInfo.name);
            Activity settings = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent).setup().get();
            // The first child of the content root is the screen's layout, and its first child
            // holds the title text.
            ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Widget IBEX 35", ((TextView) root.getChildAt(0)).getText().toString());
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Of all scheduled alarms, the last whose PendingIntent targets the given UpdateService is
        // kept; its interval must be 15 × 60 × 1000 = 900000 ms.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                alarm = a;
            }
        }
        assertEquals(15 * 60 * 1000, alarm.interval);
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        // the alarm fires in a process started for the service alone: no provider callback has run
        provider.getDeclaredField("context").set(null, null);
        // onHandleIntent is protected on IntentService, so it is called reflectively through the
        // base-class method, which dispatches to the subclass override.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildIntentService(service, start).create().get(), start);
        // The shadow returns the view rebuilt from the last RemoteViews applied to this widget id.
        return shadowOf(manager).getViewFor(id);
    }

    private void assertOpensHome(View widget) {
        // Idle lets the click's pending intent be delivered before the started activity is read.
        widget.findViewById(R.id.button).performClick();
        idle();
        assertEquals(IBEXActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertRefreshRestarts(View widget, Class<?> service) {
        // The refresh button must restart the same UpdateService the alarm runs.
        widget.findViewById(R.id.actualizar_btn).performClick();
        idle();
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachWidgetShowsTheIbexQuoteAndThePortfolioAndItsButtonsWork() throws Exception {
        // Two Spanish lots go into portfolio 0's file "Valores" before any widget runs, so the
        // portfolio figures are non-zero.
        SQLiteDatabase db = new ValoresDBAdapter(app, "Valores", null).getWritableDatabase();
        db.execSQL("INSERT INTO Cartera (simbolo,nombre,preciocompra,titulos,mc) VALUES ('SAN.MC','BANCO SANTANDER',4.0,1000,1)");
        db.execSQL("INSERT INTO Cartera (simbolo,nombre,preciocompra,titulos,mc) VALUES ('BBVA.MC','BBVA',10.5,100,1)");
        db.close();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        routeProviderUpdates(manager);
        // Expected values are fetched the same way as the widgets' data, so the assertions hold
        // for any feed contents.
        Valor ibex = new ListadoValoresIbex(app).obtenerCotizacionIbex();
        ListadoValoresIbex cartera = new ListadoValoresIbex(app, new ListadoValoresIbex(app).obtenerCotizacionesCarteraAgrupada());
        assertTrue(cartera.valorMercadoCartera() > 0);

        for (View small : new View[] {
                placeAndUpdate(manager, IBEXAppWidgetProvider.class, IBEXAppWidgetProvider.UpdateService.class),
                placeAndUpdate(manager, IBEXAppWidgetProviderNormal.class, IBEXAppWidgetProviderNormal.UpdateService.class)}) {
            // The two small widgets show the IBEX percentage without a % sign, unlike the large
            // one.
            assertEquals(ibex.getCotizacion(), text(small, R.id.cotizacion));
            assertEquals(ibex.getPorcentaje(), text(small, R.id.porcentaje));
            assertEquals(ibex.getHora(), text(small, R.id.hora));
            assertOpensHome(small);
        }

        View large = placeAndUpdate(manager, IBEXAppWidgetProviderLarge.class, IBEXAppWidgetProviderLarge.UpdateService.class);
        assertEquals(ibex.getCotizacion(), text(large, R.id.cotizacion));
        assertEquals(ibex.getPorcentaje() + "%", text(large, R.id.porcentaje));
        assertEquals(cartera.totalRentabilidadP() + "%", text(large, R.id.carteraprofit));
        assertOpensHome(large);
        assertRefreshRestarts(large, IBEXAppWidgetProviderLarge.UpdateService.class);

        View carteraWidget = placeAndUpdate(manager, IBEXAppWidgetProviderLargeCartera.class, IBEXAppWidgetProviderLargeCartera.UpdateService.class);
        assertEquals(cartera.totalRentabilidadP() + "%", text(carteraWidget, R.id.carteraprofit));
        assertEquals(cartera.totalRentabilidad() + "€", text(carteraWidget, R.id.rentabilidad));
        // The market value is rounded to cents as a double and printed with Double.toString, so
        // 643.7049 becomes 64370 / 100.0 = 643.7 and shows as "643.7€", with no trailing zero.
        assertEquals(Math.round(cartera.valorMercadoCartera() * 100) / 100.0 + "€", text(carteraWidget, R.id.market_value));
        assertOpensHome(carteraWidget);
        assertRefreshRestarts(carteraWidget, IBEXAppWidgetProviderLargeCartera.UpdateService.class);

        // the last widget of each kind is removed: a new provider gets APPWIDGET_DISABLED and stops the alarm
        for (Class<?> provider : new Class<?>[] {IBEXAppWidgetProvider.class, IBEXAppWidgetProviderNormal.class,
                IBEXAppWidgetProviderLarge.class, IBEXAppWidgetProviderLargeCartera.class}) {
            ((AppWidgetProvider) provider.getDeclaredConstructor().newInstance()).onDisabled(app);
        }
        // After each provider's onDisabled, no scheduled alarm may still target a class whose name
        // ends in $UpdateService; the providers are fresh instances, so onDisabled must work
        // without state left by onUpdate.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertFalse(shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("$UpdateService"));
        }
    }
}
