/*
 * Exercises FrameActivity's request helpers against StubServer to pin its reply rules: code 1000
 * hands a parsed entity to successResponse, another code hands the raw reply to failResponse, and
 * a server that cannot be reached ends in endResponse. A bare Screen subclass hosts the calls, and
 * Result records which callback ran so each test can wait on it through Wait.until and then
 * assert. Lists are covered too, for one item and for none.
 */
package social.ibananas.cn.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import social.ibananas.cn.Wait;
import social.ibananas.cn.entity.ReportReason;
import social.ibananas.cn.entity.UserInfo;
import stubserver.StubServer;

/** The reply rules every screen rests on, through FrameActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    private static final String API = "https://interface3.0.0.1.shop-demo.example/api/";

    /**
     * A minimal concrete FrameActivity: setRootView installs only an empty FrameLayout, so no app
     * layout or screen logic runs during these tests.
     */
    public static class Screen extends FrameActivity {
        @Override
        public void setRootView() {
            setContentView(new FrameLayout(this));
        }
    }

    /** Records which callback ran, and with what. */
    static class Result<T> implements Y_NetWorkSimpleResponse<T>, Y_NetWorkResponse<T> {
        /**
         * Name of the last callback that ran, "success", "fail" or "end"; await polls it for
         * non-null, and a later callback overwrites an earlier one.
         */
        String called;
        T bean;
        List<T> list;
        String raw;
        org.json.JSONObject failed;

        public void successResponse(T data) {
            called = "success";
            bean = data;
        }

        /**
         * The list form keeps both the parsed items and the raw reply text.
         */
        public void successResponse(List<T> data, String rawData) {
            called = "success";
            list = data;
            raw = rawData;
        }

        public void failResponse(org.json.JSONObject rawData) {
            called = "fail";
            failed = rawData;
        }

        public void endResponse() {
            called = "end";
        }
    }

    private StubServer server;
    private Screen screen;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns as soon as any callback has run, and fails the test after Wait.until's 15 seconds.
     */
    private void await(final Result<?> r) throws Exception {
        Wait.until(() -> r.called != null);
    }

    @Test
    public void code1000ReachesSuccessWithTheParsedEntity() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Imei", "imei-frame-test");
        map.put("Imsi", "");
        map.put("UserId", "0");
        Result<UserInfo> r = new Result<UserInfo>();
        screen.postData(API + "user/activateuser.json", "userInfo", UserInfo.class, map, r);
        await(r);

        assertEquals("success", r.called);
        // The userId parsed into UserInfo from the userInfo key must match the user the server
        // stored under the posted Imei.
        assertEquals(server.store.userByImei("imei-frame-test").getIntValue("userId"), r.bean.getUserId());
    }

    @Test
    public void otherCodeReachesFailWithTheRawReply() throws Exception {
        Result<JSONObject> r = new Result<JSONObject>();
        // With UserId 999999 the server answers with a code other than 1000; failResponse receives
        // the whole reply, whose code is checked to be present and not 1000.
        screen.getData(API + "user/getsexisnull.json?UserId=999999", "userSexInfo", r, JSONObject.class);
        await(r);

        assertEquals("fail", r.called);
        assertTrue(r.failed.getString("code").length() > 0);
        assertTrue(!"1000".equals(r.failed.getString("code")));
    }

    @Test
    public void unreachableServerReachesEnd() throws Exception {
        // Stopping the server before the request makes the connection fail, which must end in
        // endResponse with no bean set.
        server.stop();
        Result<UserInfo> r = new Result<UserInfo>();
        screen.postData(API + "user/activateuser.json", "userInfo", UserInfo.class, new HashMap<String, String>(), r);
        await(r);

        assertEquals("end", r.called);
        assertNull(r.bean);
    }

    @Test
    public void listWithOneItemAndWithNone() throws Exception {
        // Keeps only the first report reason, so the reply's list, read from reportReasonList then
        // reportReason, holds exactly one item.
        server.store.reportReasons.subList(1, server.store.reportReasons.size()).clear();
        Result<ReportReason> one = new Result<ReportReason>();
        screen.getTwoData(API + "group/getreportreasonlist.json", "reportReasonList", "reportReason", one, ReportReason.class);
        await(one);
        assertEquals("success", one.called);
        assertEquals(1, one.list.size());
        assertEquals(server.store.reportReasons.get(0).getString("content"), one.list.get(0).getContent());

        // With no reasons at all the reply must carry code 1010 and reach failResponse, not
        // success with an empty list.
        server.store.reportReasons.clear();
        Result<ReportReason> none = new Result<ReportReason>();
        screen.getTwoData(API + "group/getreportreasonlist.json", "reportReasonList", "reportReason", none, ReportReason.class);
        await(none);
        assertEquals("fail", none.called);
        assertEquals("1010", none.failed.getString("code"));
    }
}
