/*
 * Drives the settings screen under Robolectric and checks three things: the preferences it stores,
 * the Intents its buttons launch, and how backup files move between the app's database folder and
 * the public Downloads folder. Screens are opened with CarteraTest.open. Button checks go through
 * two helpers: sent clicks a view and takes the next started activity from the shadow, and chosen
 * unwraps a chooser to the Intent inside it. The first test ends on the home screen to show that
 * the stored index and hot-news choice take effect there. The backup test puts one lot in each of
 * two portfolios, so the restore can be checked portfolio by portfolio.
 */
package com.briletia.ibexcartera;

import static com.briletia.ibexcartera.CarteraTest.lote;
import static com.briletia.ibexcartera.CarteraTest.open;
import static com.briletia.ibexcartera.CarteraTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The settings screen (Menu): stored choices, the Intents it sends, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Robolectric gives each test a fresh application, so preferences, files and permissions set
     * in one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.startServers();
    }

    @Test
    public void settingsAreStoredShownOnTheHomeScreenAndSendTheirIntents() {
        // Set before the menu is opened, so the deviceid field and the copied clip both hold this
        // known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6789");
        Menu menu = open(Menu.class, null);
        // The checkbox starts unchecked, so one click turns hot news on.
        menu.findViewById(R.id.hotnews).performClick();
        assertTrue(PrefsUser.isEnabledHotNews(app));
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(Mercados.getPositionIndex("^GDAXI"));
        // Spinner delivers its selection callback through a posted message, so the main looper
        // must run before the stored index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("^GDAXI", PrefsUser.getIndex(app));

        assertEquals("0a1b2c3d4e5f6789", text(menu, R.id.deviceid));
        menu.findViewById(R.id.copy_deviceid).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0a1b2c3d4e5f6789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copiado", ShadowToast.getTextOfLatestToast());

        // Feedback goes through a chooser wrapping ACTION_SEND, with the address as the first
        // EXTRA_EMAIL entry.
        Intent feedback = chosen(sent(menu, R.id.feedback));
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Rate, follow, the two store links and exit launch their Intents directly, so their data
        // is read from the sent Intent itself. Share, like feedback, is unwrapped from a chooser
        // first.
        assertEquals("market://details?id=com.briletia.ibexcartera", sent(menu, R.id.rateus).getDataString());
        assertTrue(chosen(sent(menu, R.id.share)).getStringExtra(Intent.EXTRA_TEXT).startsWith("IBEX. Bolsa y Cartera"));
        assertEquals("https://twitter.com/example_cartera", sent(menu, R.id.folowUs).getDataString());
        assertTrue(sent(menu, R.id.english).getDataString().endsWith("id=com.example.pronunciation"));
        assertTrue(sent(menu, R.id.creamunapps).getDataString().endsWith("developer?id=ExampleDev"));
        // Exit is clicked last because it also finishes the menu.
        Intent home = sent(menu, R.id.exit);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(menu.isFinishing());

        // A new home screen reads the stored choices: "^GDAXI" is shown by its name, and the news
        // block is visible because hot news was enabled above.
        IBEXActivity inicio = open(IBEXActivity.class, null);
        assertEquals("DAX", text(inicio, R.id.indice_nombre));
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.noticias_inicio).getVisibility());
    }

    @Test
    public void withoutTheStoragePermissionTheBackupButtonsAreOffAndItIsAskedFor() {
        // Built through a controller rather than open so the same instance can be paused and
        // resumed later. No storage permission is granted, so all three backup buttons must be
        // disabled and a request with code 1000 made.
        ActivityController<Menu> screen = Robolectric.buildActivity(Menu.class).setup();
        Menu menu = screen.get();
        assertFalse(menu.findViewById(R.id.doBackup).isEnabled());
        assertFalse(menu.findViewById(R.id.restoreBackup).isEnabled());
        assertFalse(menu.findViewById(R.id.emailBackup).isEnabled());
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);

        // Denied for good (no rationale): the request pauses and resumes the screen, which asks no more.
        menu.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // assertSame shows the resume issued no new request. A second request would replace the
        // recorded one.
        screen.pause().resume();
        assertSame(asked, shadowOf(menu).getLastRequestedPermission());
        assertFalse(menu.findViewById(R.id.doBackup).isEnabled());
    }

    @Test
    public void backupRestoreAndEmailCopyThePortfolioFiles() throws Exception {
        // Granting the permission up front enables the backup buttons and lets the backup write to
        // Downloads.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Portfolio 0 gets one lot. The second portfolio is then selected and gets its own lot,
        // and the selection goes back to 0, so each database file holds one symbol.
        lote("SAN.MC", "BANCO SANTANDER", "4.00", "100", 1);
        Prefs.setCartera(app, "Bolsa");
        Prefs.setCarteraSeleccionada(app, 1);
        lote("TEF.MC", "TELEFONICA", "3.50", "50", 1);
        Prefs.setCarteraSeleccionada(app, 0);

        Menu menu = open(Menu.class, null);
        assertTrue(menu.findViewById(R.id.doBackup).isEnabled());
        menu.findViewById(R.id.doBackup).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The backup must copy each portfolio database byte for byte. Portfolio 0 is "Valores" and
        // portfolio 1 is "Valores1".
        for (String name : Arrays.asList("Valores", "Valores1")) {
            assertArrayEquals(Files.readAllBytes(app.getDatabasePath(name).toPath()),
                    Files.readAllBytes(new File(downloads, name).toPath()));
        }

        // The email carries both copies as file Uris in the order Valores, Valores1.
        Intent email = chosen(sent(menu, R.id.emailBackup));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(new File(downloads, "Valores")), Uri.fromFile(new File(downloads, "Valores1"))),
                email.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Restore on a phone that has neither the files nor the portfolio names.
        app.deleteDatabase("Valores");
        app.deleteDatabase("Valores1");
        app.getSharedPreferences("counter", 0).edit().clear().commit();
        menu.findViewById(R.id.restoreBackup).performClick();
        // With the stored names cleared, the restore yields the default names, not the "Bolsa" set
        // earlier.
        assertEquals(Arrays.asList("Principal", "Cartera 1"), Prefs.getAllCarteras(app));
        // The selection is still 0 from before the menu opened. Switching to 1 shows the second
        // file was restored too.
        assertEquals("SAN.MC", simbolos().get(0));
        Prefs.setCarteraSeleccionada(app, 1);
        assertEquals(Arrays.asList("TEF.MC"), simbolos());
    }

    /**
     * Reads the currently selected portfolio, so the result depends on the last
     * Prefs.setCarteraSeleccionada call.
     */
    private List<String> simbolos() {
        List<String> simbolos = new java.util.ArrayList<>();
        for (Valor v : new ListadoValoresIbex(app).leerValoresCartera()) simbolos.add(v.getSimbolo());
        return simbolos;
    }

    /**
     * Each call consumes one entry from the shadow's queue of started activities. The result is
     * null if the click started nothing.
     */
    private static Intent sent(Menu menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Fails unless the Intent is a chooser, then returns the Intent it wraps.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
