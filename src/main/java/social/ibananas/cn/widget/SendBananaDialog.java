/*
 * Shows a dialog for giving bananas to another chat user, identified by aliUserId. Four
 * SelectButtons choose the amount with one selected at a time, starting at 1. The confirm view
 * posts the amount through VolleyRequest, and a successful reply closes the dialog and sends a
 * custom message announcing the gift into a conversation with that user through
 * BaseApplication.imCore. A failure reply, and also the endResponse callback, open a
 * SelectDialogView that offers a way to PointsRuleActivity.
 */
package social.ibananas.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.VolleyRequest;

public class SendBananaDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String aliUserId;
    private String aliUserName;//对方名称
    private TextView bananaUse;
    private TextView screenOk;
    private SelectButton oneBananaBtn;
    private SelectButton fiveBananaBtn;
    private SelectButton tenBananaBtn;
    private SelectButton maxBananaBtn;

    /**
     * Amount sent by postData; it stays 1 until another button is tapped, matching oneBananaBtn
     * being preselected in the constructor.
     */
    private int sendBananaCount = 1;
    public SendBananaDialog(Context context,String aliUserId,String aliUserName) {
        super(context, R.style.transceiver_dialog);
        setContentView(R.layout.chat_send_banana_layout);
        this.context = context;
        this.aliUserId = aliUserId;
        this.aliUserName = aliUserName;

        oneBananaBtn = (SelectButton)findViewById(R.id.oneBananaBtn);
        fiveBananaBtn = (SelectButton)findViewById(R.id.fiveBananaBtn);
        tenBananaBtn = (SelectButton)findViewById(R.id.tenBananaBtn);
        maxBananaBtn = (SelectButton)findViewById(R.id.maxBananaBtn);

        oneBananaBtn.setOnClickListener(this);
        fiveBananaBtn.setOnClickListener(this);
        tenBananaBtn.setOnClickListener(this);
        maxBananaBtn.setOnClickListener(this);

        oneBananaBtn.setSelected(true);

        screenOk = (TextView)findViewById(R.id.screenOk);
        bananaUse = (TextView)findViewById(R.id.bananaUse);

        screenOk.setOnClickListener(this);
        bananaUse.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.screenOk:
                postData();
                break;
            case R.id.oneBananaBtn:
                // Each amount button sets the count and clears the other three selections, so
                // exactly one button shows as selected.
                sendBananaCount = 1;
                oneBananaBtn.setSelected(true);
                fiveBananaBtn.setSelected(false);
                tenBananaBtn.setSelected(false);
                maxBananaBtn.setSelected(false);
                break;
            case R.id.fiveBananaBtn:
                sendBananaCount = 5;
                oneBananaBtn.setSelected(false);
                fiveBananaBtn.setSelected(true);
                tenBananaBtn.setSelected(false);
                maxBananaBtn.setSelected(false);
                break;
            case R.id.tenBananaBtn:
                sendBananaCount = 10;
                oneBananaBtn.setSelected(false);
                fiveBananaBtn.setSelected(false);
                tenBananaBtn.setSelected(true);
                maxBananaBtn.setSelected(false);
                break;
            case R.id.maxBananaBtn:
                // nextInt(40) returns 0 to 39, so the count is 10 to 49; a draw of 25 gives 35.
                // Each tap on this button makes a new draw, and the last one is what confirming
                // sends.
                Random random = new Random();
                sendBananaCount = random.nextInt(40)+10;
                oneBananaBtn.setSelected(false);
                fiveBananaBtn.setSelected(false);
                tenBananaBtn.setSelected(false);
                maxBananaBtn.setSelected(true);
                break;
            case R.id.bananaUse:

                // Opens the points rules and closes this dialog without posting anything.
                context.startActivity(new Intent(context,PointsRuleActivity.class));
                SendBananaDialog.this.dismiss();

                break;
        }
    }

    private void postData() {

        String url = "https://api.example/api/user/givebanana.json";
        // Request form fields: the current user id, the recipient's aliUserId and the chosen
        // count, all as strings.
        Map<String,String> map = new HashMap<String,String>();
        map.put("UserId",BaseApplication.userid+"");
        map.put("BaichuanAccount",aliUserId);
        map.put("BananaCount",sendBananaCount+"");
        VolleyRequest.postData(context, url, map, new Y_NetWorkSimpleResponse<Status>() {
            @Override
            public void successResponse(Status bean) {
                // Dismissed before the chat message is built, so the dialog closes whatever the
                // send does.
                SendBananaDialog.this.dismiss();
                JSONObject object = new JSONObject();
                try {
                    // The text names the sender, the recipient and the count; a JSONException is
                    // only printed, which leaves the object without this key.
                    object.put("msgSendBanana", BaseApplication.userName + "送给了" + aliUserName + sendBananaCount+"个香蕉！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                YWMessageBody ywMessageBody = new YWMessageBody();
                // The JSON string becomes the body of a custom message rather than a plain text
                // one.
                ywMessageBody.setContent(object.toString());

                YWMessage ywMessage = YWMessageChannel.createTribeCustomMessage(ywMessageBody);
                YWConversationCreater conversationCreater = BaseApplication.imCore.getConversationService().getConversationCreater();
                // Reuses the conversation with aliUserId when one exists, otherwise creates it.
                YWConversation conversation = conversationCreater.createConversationIfNotExist(aliUserId);
                conversation.getMessageSender().sendMessage(ywMessage, 6000L, new IWxCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                            }

                            @Override
                            public void onProgress(int i) {
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        }
                );
            }

            @Override
            public void failResponse(JSONObject response) {
                // The prompt's yes button opens PointsRuleActivity and dismisses both dialogs; its
                // no button closes only the prompt and leaves the send dialog open for another
                // try.
                final SelectDialogView selectDialogView = new SelectDialogView(context,"你的香蕉不足哦!","赚香蕉去","关闭");
                // selectDialogView is final so the anonymous listeners can dismiss it.
                selectDialogView.setYesClick(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context,PointsRuleActivity.class));
                        SendBananaDialog.this.dismiss();
                        selectDialogView.dismiss();
                    }
                });
                selectDialogView.setNoClick(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectDialogView.dismiss();
                    }
                });
                selectDialogView.show();
            }

            @Override
            public void endResponse() {
                // Builds the same prompt, with the same two buttons and actions, as failResponse.
                final SelectDialogView selectDialogView = new SelectDialogView(context,"你的香蕉不足哦!","赚香蕉去","关闭");
                selectDialogView.setYesClick(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context,PointsRuleActivity.class));
                        SendBananaDialog.this.dismiss();
                        selectDialogView.dismiss();
                    }
                });
                selectDialogView.setNoClick(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectDialogView.dismiss();
                    }
                });
                selectDialogView.show();
            }
        });

    }

}
