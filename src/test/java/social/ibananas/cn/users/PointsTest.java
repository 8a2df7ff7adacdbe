/*
 * Tests the points exchange for seed users against a stub server: the gift list, the checks that
 * refuse an exchange, and a confirmed exchange that takes points, lowers stock and stores an
 * order. gifts() opens the list and waits for its three gifts, and exchange() taps a row's
 * exchange button, which opens GiftExChangeActivity or shows a refusal dialog or toast. On the
 * gift screen the address comes from the kept address, or else from the location, whose reply a
 * system property sets. The dialogText(), type() and field() helpers read the dialog and the
 * screen's InputView fields.
 */
package social.ibananas.cn.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.Screens;
import social.ibananas.cn.Session;
import social.ibananas.cn.Wait;
import social.ibananas.cn.activity.GiftExChangeActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.widget.InputView;
import stubserver.StubServer;

/** Points: the gift list, its checks, and an exchange that takes the points and makes an order. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start().useAsProxy();
        Session.loginAs(RuntimeEnvironment.getApplication(), 1, 0);
    }

    @After
    public void tearDown() {
        // The location reply is set through a system property, so it is cleared here to stop one
        // test's location from reaching the next.
        System.clearProperty(AMapLocationClient.PROPERTY);
        server.stop();
    }

    private static IntegralExchangeActivity gifts() throws Exception {
        IntegralExchangeActivity gifts = Robolectric.buildActivity(IntegralExchangeActivity.class).setup().get();
        ListView list = gifts.findViewById(R.id.loadListView);
        // All three seeded gifts must be listed before a row index is used.
        Wait.until(() -> Users.rows(list) == 3);
        return gifts;
    }

    private static void exchange(IntegralExchangeActivity gifts, int row) {
        ListView list = gifts.findViewById(R.id.loadListView);
        // Only the exchange text inside the row starts the exchange, so the row itself is never
        // clicked.
        Users.row(list, row).findViewById(R.id.integralExchangeText).performClick();
    }

    private static String dialogText() {
        Dialog d = Users.dialog();
        // Gives null when the latest dialog has been closed, so a refusal that shows no dialog
        // cannot be mistaken for one.
        return d.isShowing() ? ((TextView) d.findViewById(R.id.contentView)).getText().toString() : null;
    }

    /**
     * Child 1 of an InputView is taken to be its EditText, so the text goes into the field rather
     * than its label.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) ((InputView) a.findViewById(id)).getChildAt(1)).setText(text);
    }

    private static String field(Activity a, int id) {
        return ((InputView) a.findViewById(id)).getRightEdit();
    }

    @Test
    public void exchangeTakesThePointsAndReachesTheDailyLimit() throws Exception {
        IntegralExchangeActivity gifts = gifts();
        // User 1 starts with 120 points.
        assertTrue(Screens.texts(gifts).contains("我的积分:120"));
        exchange(gifts, 0);
        GiftExChangeActivity gift = Screens.next(gifts);
        // The kept address arrives later than the screen, so confirming before this wait would
        // submit without it.
        Wait.until(() -> "北京市朝阳区香蕉路1号".equals(field(gift, R.id.ReceivingAddress)));
        assertEquals("情侣钥匙扣", ((TextView) gift.findViewById(R.id.goodsName)).getText().toString());
        assertEquals("顺丰快递", field(gift, R.id.TransportMode));

        gift.findViewById(R.id.ConfirmPayment).performClick();
        Wait.until(() -> "兑换成功!".equals(Users.toast()));
        // Idling the main looper for 250 ms runs the delayed close of the screen after the success
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(gift.isFinishing());
        JSONObject u = server.store.user(1);
        // 120 - 70 = 50, which is the points that one exchange of this gift took.
        assertEquals(70, u.getIntValue("banana"));
        assertEquals(9, server.store.gifts.get(1).getIntValue("stock"));
        assertEquals("张三", server.store.orders.get(0).getString("name"));

        // A second exchange on the same day is refused by the daily limit even though the points
        // would still cover it.
        exchange(gifts, 0);
        assertEquals("陛下,你今天的兑换限额已经满了哦!", dialogText());
        Users.dialog().dismiss();
        // After raising the points to 500 and reloading the list, another gift is refused as well,
        // so the limit counts exchanges per day and not per gift or per point balance.
        u.put("banana", 500);
        exchange(gifts(), 1);
        assertEquals("陛下,你今天的兑换限额已经满了哦!", dialogText());
    }

    @Test
    public void addressComesFromTheLocationWhenNoneIsKept() throws Exception {
        // The last field of the property is the address the screen is expected to show.
        System.setProperty(AMapLocationClient.PROPERTY, "31.23,121.47,上海市,上海市,黄浦区,上海市黄浦区南京东路1号");
        // User 2 keeps no address, so the address field falls back to the location.
        Session.loginAs(RuntimeEnvironment.getApplication(), 2, 1);
        IntegralExchangeActivity gifts = gifts();
        exchange(gifts, 0);
        GiftExChangeActivity gift = Screens.next(gifts);
        Wait.until(() -> "上海市黄浦区南京东路1号".equals(field(gift, R.id.ReceivingAddress)));

        // A one-character name is refused with a toast before any request is made.
        type(gift, R.id.Consignee, "李");
        gift.findViewById(R.id.ConfirmPayment).performClick();
        assertEquals("输入的收件人姓名必须是2个字或以上!", Users.toast());
        type(gift, R.id.Consignee, "李四");
        type(gift, R.id.ContactInformation, "13900000002");
        gift.findViewById(R.id.ConfirmPayment).performClick();
        // An order only exists after the server's reply, hence the wait and no direct check.
        Wait.until(() -> server.store.orders.size() == 1);
        assertEquals("上海市黄浦区南京东路1号", server.store.orders.get(0).getString("address"));
        // The order carries the located address, and the same address is also saved as the user's
        // kept address.
        assertEquals("上海市黄浦区南京东路1号", server.store.user(2).getString("receiveAddress"));
    }

    @Test
    public void theWaitingTextIsNoAddress() throws Exception {
        // Without a kept address and without a location, the address field keeps its waiting text.
        Session.loginAs(RuntimeEnvironment.getApplication(), 2, 1); // no kept address, no location
        IntegralExchangeActivity gifts = gifts();
        exchange(gifts, 0);
        GiftExChangeActivity gift = Screens.next(gifts);
        Wait.until(() -> field(gift, R.id.ReceivingAddress).startsWith("请稍候"));
        type(gift, R.id.Consignee, "李四");
        type(gift, R.id.ContactInformation, "13900000002");
        gift.findViewById(R.id.ConfirmPayment).performClick();
        // The waiting text is treated as too short an address, so confirming is refused on the
        // screen.
        assertEquals("地址输入不够详细,请检查!", Users.toast());
        // The 200 ms settle would let a late order show up; none does.
        Wait.settle(200);
        assertEquals(0, server.store.orders.size());
    }

    @Test
    public void soldOutTooFewPointsBannedAndLoggedOutAreStopped() throws Exception {
        IntegralExchangeActivity gifts = gifts();
        // Row 2 is sold out and row 1 costs more points than user 1 has; each is refused with its
        // own dialog.
        exchange(gifts, 2);
        assertEquals("陛下,该商品被抢光了啊!", dialogText());
        Users.dialog().dismiss();
        exchange(gifts, 1);
        assertEquals("陛下,你的积分不足哦!", dialogText());
        // The too-few-points dialog's close button leads to PointsRuleActivity.
        Users.dialog().findViewById(R.id.closeButton).performClick();
        assertEquals(PointsRuleActivity.class.getName(), shadowOf(gifts).getNextStartedActivity().getComponent().getClassName());

        // With isReport at 1 the exchange is blocked by a toast; setting it back to 0 lets the
        // next tap reach the login check.
        BaseApplication.isReport = 1;
        exchange(gifts, 0);
        assertEquals("您已被封号24小时,不能进行任何操作！", Users.toast());
        BaseApplication.isReport = 0;
        BaseApplication.islogin = -1;
        exchange(gifts, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(gifts).getNextStartedActivity().getComponent().getClassName());
        // None of the refused exchanges stored an order.
        assertEquals(0, server.store.orders.size());
    }
}
