/*
 * Drives the message screens with Robolectric against a stub server set up as the proxy, starting
 * each test as seed user 1. The messages() helper builds the main screen, waits for its
 * notification-count request and lets the reply settle, then taps the message button and returns
 * the MessageActivity that the tap started. Tests check the counts on each entry, that tapping an
 * entry starts its screen and blanks its count, and that loading system notices saves a notice id
 * that keeps the count blank afterwards. Other tests cover the banana and @ lists opening posts
 * and people, and empty lists finishing with a toast.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.AtPeopleActivity;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.MainActivity;
import social.ibananas.cn.activity.MessageActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.ReceivedBananaActivity;
import social.ibananas.cn.activity.ReviewActivity;
import social.ibananas.cn.activity.SendBananasActivity;
import social.ibananas.cn.activity.SystemNotificationActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.utils.sp.SavePreference;
import stubserver.StubServer;

/** Messages: the counts from the main screen, each list, and the notice id that clears the count. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * A fresh stub server is made for each test and stopped in tearDown, so stored data and
     * recorded calls never carry over from one test to the next.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        // Tests that need another account call loginAs again at their start, which replaces this
        // login.
        Session.loginAs(app, 1, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MessageActivity messages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The counts are read later, so the click must come after the count request has been made;
        // the 200 ms settle gives its reply time to reach the views.
        Wait.until(() -> server.calls.contains("user/getnotifycount.json"));
        Wait.settle(200);
        main.findViewById(R.id.messageBtn).performClick();
        // Screens.next turns the activity that the click started into a built screen, so callers
        // get a live MessageActivity rather than an Intent.
        return Screens.next(main);
    }

    /**
     * An entry row is looked up by its id and its count label is read from inside it; an empty
     * string means no count is shown.
     */
    private static String count(Activity a, int item) {
        return ((TextView) a.findViewById(item).findViewById(R.id.concatcs_count)).getText().toString();
    }

    @Test
    public void countsShownAndEachListOpens() throws Exception {
        MessageActivity messages = messages();
        assertEquals("2", count(messages, R.id.sysItemNotice));
        assertEquals("1", count(messages, R.id.getBananas));
        assertEquals("2", count(messages, R.id.sendBananas));

        // items and screens are parallel arrays: the entry at index i must start the activity
        // class at index i.
        int[] items = {R.id.sendBananas, R.id.getBananas, R.id.sysItemNotice, R.id.Evaluation, R.id.getAt};
        Class<?>[] screens = {SendBananasActivity.class, ReceivedBananaActivity.class, SystemNotificationActivity.class,
                ReviewActivity.class, AtPeopleActivity.class};
        for (int i = 0; i < items.length; i++) {
            messages.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
            // The click reuses the same messages screen, so a blank label here shows that opening
            // an entry clears its own count at once.
            assertEquals("", count(messages, items[i]));
        }
    }

    @Test
    public void systemNoticesSearchedOpenedAndTheirCountCleared() throws Exception {
        SystemNotificationActivity notices = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.loadListView);
        // Loading the two seeded notices saves the id 2 under SNotifyId in preferences, and the
        // last step relies on this.
        Wait.until(() -> Users.rows(list) == 2);
        assertEquals(2, SavePreference.getInt(app, "SNotifyId"));

        ((EditText) notices.findViewById(R.id.editSearchNotification)).setText("欢迎");
        // The search keeps only the notice whose text matches, so one row is left.
        notices.findViewById(R.id.searchNotification).performClick();
        assertEquals(1, Users.rows(list));
        Users.row(list, 0).performClick();
        // The tapped notice opens WebUrlActivity, which gets the notice's page address in the
        // webUrl extra.
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebUrlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.shop-demo.example/app/newhand.html", web.getStringExtra("webUrl"));

        // A fresh main screen and messages screen now show a blank system count, because of the
        // notice id saved above.
        assertEquals("", count(messages(), R.id.sysItemNotice));
    }

    @Test
    public void bananasReceivedAndSentOpenPostsAndPeople() throws Exception {
        ReceivedBananaActivity in = Robolectric.buildActivity(ReceivedBananaActivity.class).setup().get();
        ListView inList = in.findViewById(R.id.loadListView);
        Wait.until(() -> Users.rows(inList) == 1);
        Users.row(inList, 0).performClick();
        Intent post = shadowOf(in).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        // The post id travels as an int extra named topicId, while the person id below travels as
        // the string OthersUserId.
        assertEquals(2, post.getIntExtra("topicId", 0));
        // Only the avatar inside the row opens the person; a tap on the row itself opens the post.
        Users.row(inList, 0).findViewById(R.id.bananaUserImage).performClick();
        Intent liker = shadowOf(in).getNextStartedActivity();
        assertEquals(FriendHomeActivity.class.getName(), liker.getComponent().getClassName());
        assertEquals("2", liker.getStringExtra("OthersUserId"));

        SendBananasActivity out = Robolectric.buildActivity(SendBananasActivity.class).setup().get();
        ListView outList = out.findViewById(R.id.loadListView);
        Wait.until(() -> Users.rows(outList) == 2);
        Users.row(outList, 0).performClick();
        // The first row of the sent list points at post 5, a different post from the received
        // list's.
        assertEquals(5, shadowOf(out).getNextStartedActivity().getIntExtra("topicId", 0));
    }

    @Test
    public void atMeListsThePostsIWasAskedToSee() throws Exception {
        // User 2 is the account whose @ list holds exactly one post.
        Session.loginAs(app, 2, 1);
        AtPeopleActivity at = Robolectric.buildActivity(AtPeopleActivity.class).setup().get();
        ListView list = at.findViewById(R.id.loadListView);
        Wait.until(() -> Users.rows(list) == 1);
        Users.row(list, 0).performClick();
        assertEquals(2, shadowOf(at).getNextStartedActivity().getIntExtra("topicId", 0));
    }

    @Test
    public void emptyListsSayWhyAndClose() throws Exception {
        // User 4 has no bananas and has never been @-ed, so each list screen shows its toast and
        // finishes itself instead of staying open empty.
        Session.loginAs(app, 4, 1);
        ReceivedBananaActivity in = Robolectric.buildActivity(ReceivedBananaActivity.class).setup().get();
        Wait.until(in::isFinishing);
        assertEquals("目前没有人送给你香蕉哦!", Users.toast());
        AtPeopleActivity at = Robolectric.buildActivity(AtPeopleActivity.class).setup().get();
        Wait.until(at::isFinishing);
        assertEquals("还没有人@过你哦!", Users.toast());
        // The request recorded here is the one the @ screen sends for its list.
        assertTrue(server.calls.contains("user/getnotifyofinviteanswer.json"));
    }
}
