/*
 * Robolectric tests check the home screen's index header against the app's own parser,
 * ListadoValoresIbex, reading the same local servers that setUp starts. open() builds IBEXActivity
 * and waits until the quote field has text, because the header loads asynchronously. The first
 * test also checks that the launcher intent resolves to this screen. The second sets the index in
 * PrefsUser before the screen is built and expects that index's name and quote.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IBEXActivityTest {

    @Before
    public void setUp() {
        AppTest.startServers();
    }

    private IBEXActivity open() {
        IBEXActivity home = Robolectric.buildActivity(IBEXActivity.class).setup().get();
        TextView cotizacion = home.findViewById(R.id.indice_cotizacion);
        // The quote fills in asynchronously, so an empty field means the header is not loaded yet.
        AppTest.until(() -> cotizacion.getText().length() > 0);
        return home;
    }

    private static String text(IBEXActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensHomeWithTheIbexQuote() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.briletia.ibexcartera");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(IBEXActivity.class.getName(), found.get(0).activityInfo.name);

        IBEXActivity home = open();
        // "%5EIBEX" is the caret-prefixed index symbol in URL-encoded form, as this feed method
        // takes it.
        Mercado ibex = new ListadoValoresIbex(home).obtenerCotizacionMercadoElecon("%5EIBEX");
        assertEquals("IBEX 35", text(home, R.id.indice_nombre));
        assertEquals(ibex.getCotizacion(), text(home, R.id.indice_cotizacion));
        // The screen shows the parser's percentage with "%" appended.
        assertEquals(ibex.getPorcentaje() + "%", text(home, R.id.indice_porcentaje));
        assertFalse(text(home, R.id.indice_hora).isEmpty());
    }

    @Test
    public void headerFollowsTheIndexChosenInSettingsOnTheYahooFeed() {
        // Must be stored before open(), since the header reads the chosen index when it loads.
        PrefsUser.setINDEX(RuntimeEnvironment.getApplication(), "^GDAXI");
        IBEXActivity home = open();
        // This index is fetched through the parser's other feed method, with the caret unencoded.
        Mercado dax = new ListadoValoresIbex(home).obtenerCotizacionMercadoYahoo("^GDAXI");
        assertEquals("DAX", text(home, R.id.indice_nombre));
        assertEquals(dax.getCotizacion(), text(home, R.id.indice_cotizacion));
        assertTrue(text(home, R.id.indice_cambio).length() > 0);
    }
}
