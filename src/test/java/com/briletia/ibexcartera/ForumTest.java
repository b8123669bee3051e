/*
 * Robolectric tests drive the forum screens against the local stub servers and compute their
 * expectations from the same forum.tsv records the server is seeded from, so topic order, reply
 * counts and post order follow the data file. setUp starts the servers, clears the forum service's
 * state and sets the device's ANDROID_ID; the server keys registration and aliases on that id. The
 * seed helpers rebuild the topic list and a topic's post order as the app should show them.
 * openTopic builds TopicActivity from the same extras ForumActivity sends and waits for its
 * asynchronously filled adapter. The tests then follow topic list, topic, posting and a user's
 * history.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.ForumService;

/** The forum: topic list, reading and posting in a topic, a user's messages. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * ANDROID_ID used by default; after ForumService.reset the tests treat it as unknown to the
     * server, so opening the forum registers it and the alias box starts editable.
     */
    private static final String NEW_DEVICE = "0a1b2c3d4e5f6a06";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset comes after the servers are up and before each test, so registrations and posts
        // from one test do not change the counts that later tests take as "before".
        AppTest.startServers();
        ForumService.reset();
        // Set before any activity is built, because the screens read the id when they register or
        // post.
        device(NEW_DEVICE);
    }

    private void device(String id) {
        // Activities built after this call see the new id; test one relies on that to open a
        // second ForumActivity as another device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Records of forum.tsv of one kind, split by tabs. */
    private static List<String[]> seed(String kind) throws Exception {
        // Each line is split on tabs and field 0 is the record kind. The callers use these post
        // fields: 1 = topic id, 2 = post id, 3 = device id, 4 = timestamp. They use these topic
        // fields: 1 = forum, 2 = topic id, 3 = title.
        return Files.readAllLines(Path.of("stubs/server/data/forum.tsv")).stream().map(l -> l.split("\t"))
                .filter(f -> f[0].equals(kind)).collect(Collectors.toList());
    }

    /** Topics of forum 2 as the app lists them: by their first post, oldest first ({id, title, replies}). */
    private static List<String[]> topicsOfForum2() throws Exception {
        // Groups posts by their topic id, so each topic's first post and reply count can be looked
        // up.
        Map<String, List<String[]>> posts = seed("post").stream().collect(Collectors.groupingBy(p -> p[1]));
        // Keeps topics of forum "2" that have posts, which also keeps min().get() from failing on
        // an empty group. It sorts them by their earliest timestamp compared as strings. Replies
        // are the post count minus one, for the opening post, so a topic with 4 posts gives
        // "Mensajes: 3".
        return seed("topic").stream().filter(t -> t[1].equals("2") && posts.containsKey(t[2]))
                .sorted(Comparator.comparing(t -> posts.get(t[2]).stream().map(p -> p[4]).min(String::compareTo).get()))
                .map(t -> new String[] {t[2], t[3], String.valueOf(posts.get(t[2]).size() - 1)})
                .collect(Collectors.toList());
    }

    /** Post ids of a topic, oldest first. */
    private static List<String> postIds(String topic) throws Exception {
        // Oldest first by string comparison of the timestamp field; only the post ids are kept.
        return seed("post").stream().filter(p -> p[1].equals(topic)).sorted(Comparator.comparing(p -> p[4]))
                .map(p -> p[2]).collect(Collectors.toList());
    }

    private static List<String> rowIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item must be a Forum.Message; any other item type makes the cast throw.
            ids.add(((Forum.Message) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private TopicActivity openTopic(String id, String name, int position) {
        // Extras "id", "nametopic" and "position" are the keys test one finds in the intent that
        // ForumActivity starts.
        Intent intent = new Intent(app, TopicActivity.class).putExtra("id", id).putExtra("nametopic", name)
                .putExtra("position", position);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        ListView list = topic.findViewById(R.id.listview);
        // Posts load off the main thread, so callers get the activity only once the list has an
        // adapter.
        AppTest.until(() -> list.getAdapter() != null);
        return topic;
    }

    @Test
    public void topicListRegistersListsForum2AndCarriesASharedText() throws Exception {
        // The package is set so the share can resolve only to this app's activities.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Mirad esto")
                .setPackage(app.getPackageName());
        assertEquals(ForumActivity.class.getName(),
                app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        ActivityController<ForumActivity> controller = Robolectric.buildActivity(ForumActivity.class, share).setup();
        ForumActivity forum = controller.get();
        ListView list = forum.findViewById(R.id.listview);
        // Registration happens as part of the same load, so both the server and the preference can
        // be checked once the list is filled.
        AppTest.until(() -> list.getAdapter() != null);
        assertTrue(ForumService.isRegistered(NEW_DEVICE));
        assertTrue(Prefs.isForumRegistered(app));

        List<String[]> expected = topicsOfForum2();
        assertEquals(expected.size(), list.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            // A fresh row for each position (null convertView), so each row reflects its own
            // topic.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected.get(i)[1], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("Mensajes: " + expected.get(i)[2], ((TextView) row.findViewById(R.id.description)).getText().toString());
        }
        // a new device has no alias yet: the user may type one, kept when the screen is left
        EditText alias = forum.findViewById(R.id.alias);
        assertTrue(alias.isEnabled());
        alias.setText("Tester");
        // Taps the third topic; its id, title and position must reach TopicActivity as extras.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Pausing the screen is what stores the typed alias in Prefs.
        controller.pause();
        assertEquals("Tester", Prefs.getAliasForum(app));
        Intent open = shadowOf(forum).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(expected.get(2)[0], open.getStringExtra("id"));
        assertEquals(expected.get(2)[1], open.getStringExtra("nametopic"));
        assertEquals(2, open.getIntExtra("position", -1));
        assertEquals("Mirad esto", open.getStringExtra("MESSAGE"));
        // The shared text travels on as the "MESSAGE" extra and prefills the message box.
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, open).setup().get();
        assertEquals("Mirad esto", ((EditText) topic.findViewById(R.id.message)).getText().toString());

        // a device the server knows by its alias gets it, locked
        device("3f9a1c0e7b2d4a01");
        ForumActivity known = Robolectric.buildActivity(ForumActivity.class).setup().get();
        EditText knownAlias = known.findViewById(R.id.alias);
        // The server's alias reaches the screen asynchronously; the box is disabled once it has
        // been filled in.
        AppTest.until(() -> !knownAlias.isEnabled());
        assertEquals("Pepe", knownAlias.getText().toString());
    }

    @Test
    public void topicReadsOlderPostsAtTheTopPostsOnceAndSwitchesTopic() throws Exception {
        // Sets an alias beforehand, so sending needs no typing in ForumActivity.
        Prefs.setAliasForum(app, "Tester");
        TopicActivity topic = openTopic("1", "IBEX 35 IBEXAPP", 0);
        // The header is the forums string plus the topic name without its last word, for example
        // "IBEX 35 IBEXAPP" gives "IBEX 35 ".
        assertEquals(app.getString(R.string.forums) + "IBEX 35 ", ((TextView) topic.findViewById(R.id.titulo)).getText());
        ListView list = topic.findViewById(R.id.listview);
        List<String> all = postIds("1");
        // The first load holds only the newest 10 posts, oldest first: with N posts, the ids at
        // positions N-10 to N-1. The topic needs at least 10 posts or subList throws.
        assertEquals(all.subList(all.size() - 10, all.size()), rowIds(list));
        View last = list.getAdapter().getView(9, null, list);
        // Rows read "(alias)text", and the date column uses dd/MM/yyyy HH:mm.
        assertEquals("(AnaBolsa)Buenos días, apertura en rojo.", ((TextView) last.findViewById(R.id.description)).getText().toString());
        assertEquals("04/01/2024 09:05", ((TextView) last.findViewById(R.id.pub)).getText().toString());
        // on a first visit every post counts as read: the plain row
        assertNull(last.getBackground());

        // the user scrolls to the top: older posts come in above
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports the list at its top (first visible 0, 5 visible, 10 in all); the idle state that
        // follows triggers loading older posts.
        scroll.onScroll(list, 0, 5, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // the list lays out (the progress bar shows) only once the worker has them
        for (int i = 0; i < 1000 && topic.forum.messages.size() < all.size(); i++) {
            Thread.sleep(10);
        }
        AppTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == all.size());
        assertEquals(all, rowIds(list));

        EditText message = topic.findViewById(R.id.message);
        message.setText("Hola a todos");
        // The send button is the second child of the message box's parent, so this depends on the
        // layout's child order.
        View send = ((ViewGroup) message.getParent()).getChildAt(1);
        send.performClick();
        // An empty box marks a completed send.
        AppTest.until(() -> message.getText().length() == 0);
        assertEquals(app.getString(R.string.mensajeenviado), ShadowToast.getTextOfLatestToast());
        // postTexts lists a topic's texts newest first, so index 0 is the post just sent.
        assertEquals("Hola a todos", ForumService.postTexts("1").get(0));
        // Sending also gives the alias to the server for this device.
        assertEquals("Tester", ForumService.aliasOf(NEW_DEVICE));
        int n = list.getAdapter().getCount();
        View mine = list.getAdapter().getView(n - 1, null, list);
        assertEquals("(Tester)Hola a todos", ((TextView) mine.findViewById(R.id.description)).getText().toString());
        // newer than the last post read: the highlighted row
        assertNotNull(mine.getBackground());

        // the same text again is not sent; a new one goes with the keyboard's send key
        message.setText("Hola a todos");
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The repeated text is dropped without a request, so it appears exactly once.
        assertEquals(1, ForumService.postTexts("1").stream().filter("Hola a todos"::equals).count());
        message.setText("Otro mensaje");
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppTest.until(() -> message.getText().length() == 0);
        assertEquals("Otro mensaje", ForumService.postTexts("1").get(0));

        // after these reloads the spinner still switches topic
        List<String[]> topics = topicsOfForum2();
        Spinner spinner = topic.findViewById(R.id.spinner);
        // The spinner holds forum 2's topics in the same order as the list screen.
        assertEquals(topics.size(), spinner.getCount());
        spinner.setSelection(3);
        // Selecting the entry starts the other topic asynchronously, so the test waits for it.
        AppTest.until(() -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent other = shadowOf(topic).getNextStartedActivity();
        assertEquals(topics.get(3)[0], other.getStringExtra("id"));
        assertEquals(topics.get(3)[1], other.getStringExtra("nametopic"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        TopicActivity topic = openTopic("90", "Telefónica IBEXAPP", 2);
        // Counted after the topic has loaded, so only a send could change it.
        int before = ForumService.postTexts("90").size();
        ((ViewGroup) topic.findViewById(R.id.message).getParent()).getChildAt(1).performClick();
        assertNull(ShadowToast.getLatestToast());
        // The progress bar never shows because no request is made for an empty box.
        assertEquals(View.GONE, topic.findViewById(R.id.progressBar).getVisibility());
        assertEquals(before, ForumService.postTexts("90").size());
    }

    @Test
    public void aPostTheServerRefusesShowsAnErrorAndKeepsTheText() throws Exception {
        TopicActivity topic = openTopic("90", "Telefónica IBEXAPP", 2);
        int before = ForumService.postTexts("90").size();
        // Clears the server's registrations after the topic has loaded, so the post is refused.
        ForumService.reset(); // the server no longer knows this device
        EditText message = topic.findViewById(R.id.message);
        message.setText("Nadie me lee");
        ((ViewGroup) message.getParent()).getChildAt(1).performClick();
        // The bar hides again once the refused request returns.
        AppTest.until(() -> topic.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
        assertEquals("Nadie me lee", message.getText().toString());
        assertEquals(before, ForumService.postTexts("90").size());
    }

    @Test
    public void tappedPostShowsItsUsersHistoryAndBack() throws Exception {
        TopicActivity topic = openTopic("90", "Telefónica IBEXAPP", 2);
        ListView list = topic.findViewById(R.id.listview);
        // Finds the row of post "114" by id rather than by position, so the test holds whatever
        // the list order is.
        int row = rowIds(list).indexOf("114");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(topic).getNextStartedActivity();
        assertEquals(MessageForumActivity.class.getName(), intent.getComponent().getClassName());
        // "userid" is the poster's alias, and "content" is the row text, "(alias)text".
        assertEquals("Inversor80", intent.getStringExtra("userid"));
        String content = intent.getStringExtra("content");
        assertEquals("(Inversor80)Análisis técnico: soporte en 3,60 €.", content);

        MessageForumActivity message = Robolectric.buildActivity(MessageForumActivity.class, intent).setup().get();
        TextView text = message.findViewById(R.id.mensaje);
        Button toggle = message.findViewById(R.id.ultimosmensajes);
        assertEquals(content, text.getText().toString());
        // the user taps "Mensajes Anteriores" (again, until the history has arrived)
        AppTest.until(() -> {
            toggle.performClick();
            if (text.getText().length() > 0) {
                return true;
            }
            toggle.performClick();
            return false;
        });
        // The expected history is every post by that device id, newest first by timestamp string.
        List<String[]> his = seed("post").stream().filter(p -> p[3].equals("b71d0e9c3a5f6e03"))
                .sorted(Comparator.comparing((String[] p) -> p[4]).reversed()).collect(Collectors.toList());
        String[] lines = text.getText().toString().split("\n");
        assertEquals(his.size(), lines.length);
        // History lines read "dd/MM/yyyy HH:mm topic: text", one line for each post.
        assertEquals("03/01/2024 17:35 IBEX 35: Cierre: +0,3 %. Mañana más.", lines[0]);
        assertTrue(Arrays.asList(lines).contains("03/01/2024 09:40 Telefónica: Análisis técnico: soporte en 3,60 €."));
        assertEquals("Mensaje", toggle.getText().toString());
        toggle.performClick();
        assertEquals(content, text.getText().toString());
        assertEquals("Mensajes Anteriores", toggle.getText().toString());

        // After one vote, both vote buttons are disabled.
        message.findViewById(R.id.votopositivo).performClick();
        assertFalse(message.findViewById(R.id.votopositivo).isEnabled());
        assertFalse(message.findViewById(R.id.votonegativo).isEnabled());
    }
}
