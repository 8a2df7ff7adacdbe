/*
 * Message center menu with six entries. A click opens the matching screen and sets that entry's
 * badge to 0. setData fills five badges from a NotifyCount, and initData sets the chat badge from
 * the IM kit's unread count. Views are injected by the framework, and their clicks are routed to
 * widgetClick.
 */
package social.ibananas.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.AtPeopleActivity;
import social.ibananas.cn.activity.ReceivedBananaActivity;
import social.ibananas.cn.activity.ReviewActivity;
import social.ibananas.cn.activity.SendBananasActivity;
import social.ibananas.cn.activity.SystemNotificationActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.NotifyCount;
import social.ibananas.cn.event.MsgRemindEvent;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.widget.ItemMenuView;

public class MessageFragment extends FrameFragmentV4 {
    private View view;
    @InjectView(id = R.id.getBananas, click = true)
    private ItemMenuView getBananas;
    @InjectView(id = R.id.sendBananas, click = true)
    private ItemMenuView sendBananas;
    @InjectView(id = R.id.Evaluation, click = true)
    private ItemMenuView Evaluation;
    @InjectView(id = R.id.sysItemNotice, click = true)
    private ItemMenuView sysItemNotice;
    @InjectView(id = R.id.latelyChat, click = true)
    private ItemMenuView latelyChat;
    @InjectView(id = R.id.getAt, click = true)
    private ItemMenuView getAt;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        // Items are matched by view id, and each one is bound with click enabled through its
        // InjectView annotation.
        switch (v.getId()) {
            case R.id.sendBananas:
                ((FrameActivity) getActivity()).startAct(SendBananasActivity.class);
                // The badge is only cleared on screen here. Nothing is sent to the server from
                // this method.
                sendBananas.setNotifyCount(0);
                break;

            case R.id.getBananas:
                ((FrameActivity) getActivity()).startAct(ReceivedBananaActivity.class);
                getBananas.setNotifyCount(0);
                break;

            case R.id.sysItemNotice:
                ((FrameActivity) getActivity()).startAct(SystemNotificationActivity.class);
                sysItemNotice.setNotifyCount(0);
                break;

            case R.id.Evaluation:
                ((FrameActivity) getActivity()).startAct(ReviewActivity.class);
                Evaluation.setNotifyCount(0);
                break;

            case R.id.latelyChat:
                // isReport 0 allows chat. Any other value shows a toast saying the account is
                // banned for 24 hours, and the chat badge keeps its count.
                if (BaseApplication.isReport == 0) {
                    latelyChat.setNotifyCount(0);
                    Intent intent = BaseApplication.mIMKit.getConversationActivityIntent();
                    startActivity(intent);
                } else {
                    showToast("您已被封号24小时,不能进行任何操作！");
                }
                break;


            case R.id.getAt:
                ((FrameActivity) getActivity()).startAct(AtPeopleActivity.class);
                getAt.setNotifyCount(0);
                break;
        }

        // Only four badges are checked, so the chat and @ counts have no effect. For example, with
        // getAt at 3 and the other four at 0, MsgRemindEvent(false) is still posted. The check
        // also runs after a blocked chat click.
        if (getBananas.getNotifyCount() == 0 && sendBananas.getNotifyCount() == 0 && Evaluation.getNotifyCount() == 0 && sysItemNotice.getNotifyCount() == 0) {
            EventBus.getDefault().post(new MsgRemindEvent(false));
        }
    }

    /**
     * The chat badge is not touched here. It is set only in initData and cleared when the chat
     * item is clicked.
     */
    public void setData(NotifyCount notifyCount) {
        //赠送香蕉（订单）表示收到：SupportInCount
        getBananas.setNotifyCount(notifyCount.getSupportInCount());

        //赠送香蕉（订单）表示赠送：SupportOutCount
        sendBananas.setNotifyCount(notifyCount.getSupportOutCount());

        //评论
        Evaluation.setNotifyCount(notifyCount.getCommentCount());

        //系统通知
        sysItemNotice.setNotifyCount(notifyCount.getSystemCount());

        //@我的
        getAt.setNotifyCount(notifyCount.getAtCount());
    }

    @Override
    protected void initData() {
        super.initData();
        // The unread chat count is read once when the data is set up. setData does not refresh it.
        latelyChat.setNotifyCount(BaseApplication.mIMKit.getUnreadCount());
    }
}
