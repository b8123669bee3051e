/*
 * Exercises the news screens against the stub server: the hub's buttons, a source's article list,
 * a stock's news, the article viewer, radio playback and the hot news on the home screen. Expected
 * titles are read straight from the stub's news.tsv data file, so they match what the server
 * serves. loadNews builds NoticiasActivity and waits with AppTest.until for the asynchronous load,
 * and rowTexts renders every adapter row to read one TextView. NewsFeeds request counters are
 * reset before each test, so a count of 1 means one request made by that test alone. The radio
 * test plays the stream through BackgroundAudioService with Robolectric's ShadowMediaPlayer.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.NewsFeeds;

/** News hub, a source's list, a stock's news, the article viewer, Capital Radio and hot news on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.startServers();
        // Without this reset, requests from earlier tests would break the exact counts asserted
        // below.
        NewsFeeds.resetViews();
    }

    /** Titles and summaries of news.tsv for a source key (or a Spanish Yahoo symbol), newest first. */
    private static List<String[]> articles(String source, String symbol) throws Exception {
        return Files.readAllLines(Path.of("stubs/server/data/news.tsv")).stream()
                .filter(l -> !l.startsWith("#")).map(l -> l.split("\t"))
                .filter(f -> source != null ? List.of(f[2].split(",")).contains(source)
                        : List.of(f[3].split(",")).contains(symbol) && f[4].equals("es"))
                .sorted((a, b) -> b[1].compareTo(a[1])).collect(Collectors.toList());
    }

    /**
     * Asks the adapter for every position with no recycled view, so all rows are read, not only
     * those laid out on screen. The id must name a TextView, or the cast fails.
     */
    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The feed loads in the background, so the test waits until an adapter is set. By then the
     * progress bar must be hidden.
     */
    private static NoticiasActivity loadNews(Intent intent) {
        NoticiasActivity news = Robolectric.buildActivity(NoticiasActivity.class, intent).setup().get();
        ListView list = news.findViewById(R.id.listview);
        AppTest.until(() -> list.getAdapter() != null);
        assertEquals(View.GONE, news.findViewById(R.id.progressBar).getVisibility());
        return news;
    }

    @Test
    public void hubButtonsOpenTheirSourceOrTheRadio() {
        Activity hub = Robolectric.buildActivity(NoticiasMainActivity.class).setup().get();
        // Each pair is a button and the "fuente" extra it must send. Only the capitalradio entry
        // is expected to open RadioPlayerActivity.
        int[][] buttons = {{R.id.lomasleido, 7}, {R.id.cincodias, 0}, {R.id.expansion, 1}, {R.id.eleconomista, 2},
            {R.id.bolsamania, 3}, {R.id.invertia, 4}, {R.id.norbolsa, 5}, {R.id.bolsacanaria, 6},
            {R.id.gurusblog, 11}, {R.id.mercadosencontinuo, 15}, {R.id.capitalradio, 10}};
        for (int[] b : buttons) {
            hub.findViewById(b[0]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            Class<?> screen = b[1] == NoticiasFuentes.CAPITALRADIO ? RadioPlayerActivity.class : NoticiasActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // The default -1 differs from every expected key, so a missing extra cannot pass.
            assertEquals(b[1], next.getIntExtra("fuente", -1));
            // every news source has its own feed with news in it
            assertTrue(screen == RadioPlayerActivity.class || !new NoticiasFuentes().getNoticias(b[1]).isEmpty());
        }
        // Clicked again because the loop already took the radio's Intent from the queue. This time
        // its url and titulo extras are checked.
        hub.findViewById(R.id.capitalradio).performClick();
        Intent radio = shadowOf(hub).getNextStartedActivity();
        assertEquals(NoticiasFuentes.URL_CAPITALRADIO, radio.getStringExtra("url"));
        assertEquals("Capital Radio", radio.getStringExtra("titulo"));
    }

    @Test
    public void sourceListsItsFeedOverHttpAndHttpsAndOpensTheArticle() throws Exception {
        String[][] sources = {{"0", "cincodias"}, {"3", "bolsamania"}}; // https, http
        for (String[] s : sources) {
            int fuente = Integer.parseInt(s[0]);
            NoticiasActivity news = loadNews(new Intent(app, NoticiasActivity.class).putExtra("fuente", fuente));
            assertEquals(NoticiasFuentes.getName(fuente), news.getActionBar().getTitle());
            ListView list = news.findViewById(R.id.listview);
            List<String[]> expected = articles(s[1], null);
            // Every title must appear in newest-first order. Only the first summary is checked,
            // and it is trimmed because the row text may carry surrounding whitespace.
            assertEquals(expected.stream().map(f -> f[5]).collect(Collectors.toList()), rowTexts(list, R.id.title));
            assertEquals(expected.get(0)[6], rowTexts(list, R.id.description).get(0).trim());
            // One screen load makes exactly one feed request.
            assertEquals(1, NewsFeeds.sourceViews(fuente));

            // Opening an article passes its URL, which holds "/n" plus the row's id, along with
            // its title and the same source key.
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent open = shadowOf(news).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getStringExtra("url").contains("/n" + expected.get(0)[0] + "-"));
            assertEquals(expected.get(0)[5], open.getStringExtra("titulo"));
            // The default -2 cannot be mistaken for any source key, including the -1 used for
            // stock news.
            assertEquals(fuente, open.getIntExtra("fuente", -2));
        }
    }

    @Test
    public void stockMenuNewsListsTheSymbolsHeadlines() throws Exception {
        Intent ficha = new Intent(app, FichaValor.class).putExtra("simbolo", "TEF.MC").putExtra("nombreValor", "TELEFONICA");
        FichaValor valor = Robolectric.buildActivity(FichaValor.class, ficha).setup().get();
        // The news menu item opens NoticiasActivity, and its Intent is then used to build the news
        // screen.
        valor.onOptionsItemSelected(new RoboMenuItem(R.id.news));
        Intent intent = shadowOf(valor).getNextStartedActivity();
        assertEquals(NoticiasActivity.class.getName(), intent.getComponent().getClassName());

        NoticiasActivity news = loadNews(intent);
        ListView list = news.findViewById(R.id.listview);
        // A null source switches the helper to the symbol filter, keeping only Spanish rows for
        // this symbol.
        List<String[]> expected = articles(null, "TEF.MC");
        assertEquals(expected.stream().map(f -> f[5]).collect(Collectors.toList()), rowTexts(list, R.id.title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertTrue(open.getStringExtra("url").startsWith("https://finance.yahoo.com/news/n" + expected.get(0)[0] + "-"));
        // The default 0 is a real source key, so the extra must be present and equal -1 to pass.
        assertEquals(-1, open.getIntExtra("fuente", 0));
    }

    @Test
    public void articleIsLoadedAndItsViewCounted() {
        String url = "https://cincodias.elpais.com/mercados/n1007-wall-street-el-s-p-500-cierra-en-maximos.html";
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("url", url).putExtra("fuente", 0)
                .putExtra("titulo", "Wall Street: el S&P 500 cierra en máximos");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.webview);
        // Robolectric's WebView only records the URL it is given. The view count awaited below
        // therefore comes from a separate request the screen makes.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Wall Street: el S&P 500 cierra en máximos", browser.getTitle().toString());
        AppTest.until(() -> NewsFeeds.articleViews(url) == 1);
    }

    @Test
    public void capitalRadioPlaysInTheServiceAndStops() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer created so the test can read the state of the one the service
        // makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // ShadowMediaPlayer fails on data sources it does not know. This registers the stream with
        // a 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NoticiasFuentes.URL_CAPITALRADIO),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        Intent intent = new Intent(app, RadioPlayerActivity.class).putExtra("fuente", 10)
                .putExtra("url", NoticiasFuentes.URL_CAPITALRADIO).putExtra("titulo", "Capital Radio");
        // Only create runs here, so the start button can be checked before the rest of the
        // lifecycle has run.
        ActivityController<RadioPlayerActivity> screen = Robolectric.buildActivity(RadioPlayerActivity.class, intent).create();
        RadioPlayerActivity radio = screen.get();
        // play and stop only work once the stream's address is known
        assertEquals(radio.playbackServiceIntent != null, radio.findViewById(R.id.start).isEnabled());
        screen.start().postCreate(null).resume().visible();
        assertEquals("Capital Radio", radio.getTitle().toString());
        AppTest.until(() -> NewsFeeds.sourceViews(10) == 1);
        // The service Intent is set up once the stream address is known. Only then may start be
        // enabled.
        AppTest.until(() -> radio.playbackServiceIntent != null);
        assertTrue(radio.findViewById(R.id.start).isEnabled());

        radio.findViewById(R.id.start).performClick();
        // Robolectric records a startService call but does not run the service. The test builds
        // the service from the captured Intent and delivers its start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundAudioService.class.getName(), started.getComponent().getClassName());
        assertEquals(NoticiasFuentes.URL_CAPITALRADIO, started.getStringExtra("stream_url"));
        ServiceController<BackgroundAudioService> service =
                Robolectric.buildService(BackgroundAudioService.class, started).create().startCommand(0, 1);
        TextView info = radio.findViewById(R.id.textInfo);
        // The status text turns to "Reproduciendo" once the player is running. The first player
        // created must be in the STARTED state.
        AppTest.until(() -> info.getText().toString().equals("Reproduciendo"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        // Stop is also only recorded. Destroying the service by hand must release the player,
        // which leaves it in the END state, and clear the status text.
        radio.findViewById(R.id.stop).performClick();
        assertEquals(BackgroundAudioService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals("", info.getText().toString());
    }

    @Test
    public void hotNewsOnTheHomeScreenFollowTheSettingsCheckbox() {
        // The expected hot news are fetched directly, so the count and first title can be compared
        // with the home screen.
        List<Noticia> masLeidas = new NoticiasFuentes().getNoticias(NoticiasFuentes.MASLEIDAS);
        CheckBox hotnews = Robolectric.buildActivity(Menu.class).setup().get().findViewById(R.id.hotnews);
        hotnews.performClick();
        IBEXActivity home = Robolectric.buildActivity(IBEXActivity.class).setup().get();
        LinearLayout noticias = home.findViewById(R.id.noticias_inicio);
        // Child 0 is not an article. Articles start at index 1, which is why the expected count is
        // one more than the list size.
        AppTest.until(() -> noticias.getChildCount() > 1);
        assertEquals(View.VISIBLE, noticias.getVisibility());
        assertEquals(masLeidas.size() + 1, noticias.getChildCount());
        TextView first = (TextView) noticias.getChildAt(1);
        assertEquals(masLeidas.get(0).title, first.getText().toString());
        first.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(masLeidas.get(0).link, open.getStringExtra("url"));

        // A new menu reads the stored choice, so the box shows checked. One more click turns hot
        // news off, and a new home screen hides the block.
        hotnews = Robolectric.buildActivity(Menu.class).setup().get().findViewById(R.id.hotnews);
        assertTrue(hotnews.isChecked());
        hotnews.performClick();
        IBEXActivity home2 = Robolectric.buildActivity(IBEXActivity.class).setup().get();
        LinearLayout noticias2 = home2.findViewById(R.id.noticias_inicio);
        assertEquals(View.GONE, noticias2.getVisibility());
        assertFalse(PrefsUser.isEnabledHotNews(app));
    }
}
