/*
 * Checks the fans list, the follows list and the three-tab add-follows screen against a local
 * server, asserting the follow records in server.store after each tap. setUp starts the server,
 * keeps the application and logs in as user 1. Rows are read through the Users helpers, and rowOf
 * finds a data row by the text in a given TextView.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import social.ibananas.cn.R;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.AddAtttentionActivity;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.MeAttentionActivity;
import social.ibananas.cn.activity.MeFansActivity;
import stubserver.StubServer;

/** Fans, follows and adding follows: each change shows in both users' lists on the server. */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        Session.loginAs(app, 1, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The data row of list showing the name, or -1. */
    private static int rowOf(ListView list, String name, int nameId) {
        // A linear scan that returns the first row whose name view matches exactly.
        for (int i = 0; i < Users.rows(list); i++) {
            if (name.equals(text(Users.row(list, i), nameId))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void fansPagedSearchedFollowedBackAndDropped() throws Exception {
        // Adds 20 new users, each linked to user 1 by a follow record; with the 2 already there,
        // the fans list has 22 rows: 20, then 2 on the next page.
        for (int i = 0; i < 20; i++) {
            JSONObject u = server.store.newUser();
            u.put("nickName", "新粉丝" + i);
            JSONObject f = new JSONObject();
            f.put("userId", 1);
            f.put("friendId", u.getIntValue("userId"));
            server.store.follows.add(f);
        }
        MeFansActivity fans = Robolectric.buildActivity(MeFansActivity.class).setup().get();
        ListView list = fans.findViewById(R.id.loadListView);
        Wait.until(() -> Users.rows(list) == 20);
        Users.loadMore(list);
        Wait.until(() -> Users.rows(list) == 22);

        ((EditText) fans.findViewById(R.id.editSearchFans)).setText("新粉丝0");
        fans.findViewById(R.id.searchFans).performClick();
        assertEquals("新粉丝0", text(Users.row(list, 0), R.id.fans_name));
        ((EditText) fans.findViewById(R.id.editSearchFans)).setText("阿强");
        fans.findViewById(R.id.searchFans).performClick();
        // Searching "阿强" leaves exactly one row, user 3.
        assertEquals(1, Users.rows(list));
        Users.row(list, 0).findViewById(R.id.attention_fans).performClick();
        Wait.until(() -> "关注阿强成功".equals(Users.toast()));
        // Following back from the fans list creates the follow from user 1 to user 3.
        assertTrue(server.store.follows(1, 3));

        ((EditText) fans.findViewById(R.id.editSearchFans)).setText("小美");
        fans.findViewById(R.id.searchFans).performClick();
        // 小美 is already followed, so the button reads "取消关注", and tapping it drops the follow from
        // user 1 to user 2.
        assertEquals("取消关注", text(Users.row(list, 0), R.id.attention_fans));
        Users.row(list, 0).findViewById(R.id.attention_fans).performClick();
        Wait.until(() -> "取消关注 小美 成功!".equals(Users.toast()));
        assertFalse(server.store.follows(1, 2));

        // The filtered list still shows 小美, so tapping the row opens user 2's home page.
        Users.tapRow(list, 0);
        Intent home = shadowOf(fans).getNextStartedActivity();
        assertEquals(FriendHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("OthersUserId"));
    }

    @Test
    public void followsListedAndDropped() throws Exception {
        MeAttentionActivity follows = Robolectric.buildActivity(MeAttentionActivity.class).setup().get();
        ListView list = follows.findViewById(R.id.loadListView);
        // User 1 follows only 小美 at the start.
        Wait.until(() -> Users.rows(list) == 1);
        assertEquals("小美", text(Users.row(list, 0), R.id.fans_name));

        Users.row(list, 0).findViewById(R.id.cancle_fans).performClick();
        Wait.until(() -> Users.rows(list) == 0);
        assertFalse(server.store.follows(1, 2));
        // Dropping the follow removes it from both sides: user 1's follows and user 2's fans.
        assertFalse(server.store.fansOf(2).contains(1));
    }

    @Test
    public void addFollowsOnOneTabShowsOnTheOthers() throws Exception {
        AddAtttentionActivity add = Robolectric.buildActivity(AddAtttentionActivity.class).setup().get();
        ListView[] tabs = new ListView[3];
        for (int i = 0; i < 3; i++) {
            // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position,
            // which is how the three tabs' lists are found.
            Fragment f = add.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            tabs[i] = f.getView().findViewById(R.id.llv_attRecommendListView);
        }
        // The tabs load independently, so all three counts must be reached before asserting.
        Wait.until(() -> Users.rows(tabs[0]) == 2 && Users.rows(tabs[1]) == 2 && Users.rows(tabs[2]) == 1);
        assertEquals("小美", text(Users.row(tabs[2], 0), R.id.invitation_name)); // same city
        assertEquals("已关注", text(Users.row(tabs[2], 0), R.id.invitation_att));

        // Looked up by name because the tab's row order is not fixed by this test.
        int onActive = rowOf(tabs[1], "阿强", R.id.invitation_name);
        assertEquals("+ 关注", text(Users.row(tabs[1], onActive), R.id.invitation_att));
        Users.row(tabs[1], onActive).findViewById(R.id.invitation_att).performClick();
        Wait.until(() -> "关注成功!".equals(Users.toast()));
        assertTrue(server.store.fansOf(3).contains(1));
        // The follow made on tab 1 also shows as "已关注" on tab 0.
        int onRecommend = rowOf(tabs[0], "阿强", R.id.invitation_name);
        assertEquals("已关注", text(Users.row(tabs[0], onRecommend), R.id.invitation_att));
    }
}
