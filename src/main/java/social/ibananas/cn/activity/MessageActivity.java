/*
 * Shows five message categories, each an ItemMenuView carrying an unread count taken from intent
 * extras. Tapping a category opens its screen and sets its count to 0. After any click, if four of
 * the counts are zero, it posts MsgRemindEvent(false).
 */
package social.ibananas.cn.activity;

import android.view.View;

import de.greenrobot.event.EventBus;

import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.NotifyCount;
import social.ibananas.cn.event.MsgRemindEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.widget.ItemMenuView;

/**
 * 消息
 */
public class MessageActivity extends FrameActivity {

    @InjectView(click = true, id = R.id.sendBananas)
    private ItemMenuView sendBananas;
    @InjectView(click = true, id = R.id.getBananas)
    private ItemMenuView getBananas;
    @InjectView(click = true, id = R.id.Evaluation)
    private ItemMenuView Evaluation;
    @InjectView(click = true, id = R.id.sysItemNotice)
    private ItemMenuView sysItemNotice;
    @InjectView(click = true, id = R.id.getAt)
    private ItemMenuView getAt;

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Each case opens the category's screen first and then clears that category's count.
        // Clicks on other views match no case and only reach the check below.
        switch (v.getId()) {
            case R.id.sendBananas:
                startAct(SendBananasActivity.class);
                sendBananas.setNotifyCount(0);
                break;
            case R.id.getBananas:
                startAct(ReceivedBananaActivity.class);
                getBananas.setNotifyCount(0);
                break;
            case R.id.sysItemNotice:
                startAct(SystemNotificationActivity.class);
                sysItemNotice.setNotifyCount(0);
                break;
            case R.id.Evaluation:
                startAct(ReviewActivity.class);
                Evaluation.setNotifyCount(0);
                break;
            case R.id.getAt:
                startAct(AtPeopleActivity.class);
                getAt.setNotifyCount(0);
                break;
        }
        /**
         * 该计数变为0之后,返回主页之后,提示消失
         */
        if (getBananas.getNotifyCount() == 0 && sendBananas.getNotifyCount() == 0 && Evaluation.getNotifyCount() == 0 && sysItemNotice.getNotifyCount() == 0) {
            EventBus.getDefault().post(new MsgRemindEvent(false));
        }
    }

    /**
     * Each field is routed to one item: supportIn goes to getBananas, supportOut to sendBananas,
     * comment to Evaluation, system to sysItemNotice, and at to getAt. The two support fields are
     * easy to swap by mistake.
     */
    public void setData(NotifyCount notifyCount) {
        getBananas.setNotifyCount(notifyCount.getSupportInCount());
        sendBananas.setNotifyCount(notifyCount.getSupportOutCount());
        Evaluation.setNotifyCount(notifyCount.getCommentCount());
        sysItemNotice.setNotifyCount(notifyCount.getSystemCount());
        getAt.setNotifyCount(notifyCount.getAtCount());
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.fragment_message);
    }

    @Override
    public void initData() {
        super.initData();
        NotifyCount notifyCount = new NotifyCount();
        // Any missing extra defaults to 0, so a launch without extras starts every count at 0.
        notifyCount.setAtCount(getIntent().getIntExtra("atCount", 0));
        notifyCount.setCommentCount(getIntent().getIntExtra("commentCount", 0));
        notifyCount.setSupportInCount(getIntent().getIntExtra("supportInCount", 0));
        notifyCount.setSupportOutCount(getIntent().getIntExtra("supportOutCount", 0));
        notifyCount.setSystemCount(getIntent().getIntExtra("systemCount", 0));
        setData(notifyCount);
    }
}
