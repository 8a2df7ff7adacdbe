/*
 * Supplies the chat page with a custom view for messages whose body is JSON containing a
 * "msgSendBanana" string. That string is shown in an inflated prompt layout, and tapping it opens
 * PointsRuleActivity from the chat fragment. Any other message gets null.
 */
package social.ibananas.cn.aliopenim;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import org.json.JSONException;
import org.json.JSONObject;

import social.ibananas.cn.R;
import social.ibananas.cn.activity.PointsRuleActivity;

public class ChattingOperationCustomSample extends IMChattingPageOperateion{

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomMessageViewWithoutHead(final Fragment fragment, YWMessage message, YWConversation conversation) {
        RelativeLayout chat_sendbanana_prompt_layout = null;
        String msgSendBanana = null;
        // If the content is not JSON or has no "msgSendBanana" key, a JSONException is thrown and
        // caught here, and msgSendBanana stays null.
        try {
            String content = message.getMessageBody().getContent();
            JSONObject object = new JSONObject(content);
            msgSendBanana = object.getString("msgSendBanana");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty string is treated like a missing key, so no view is built.
        if (!TextUtils.isEmpty(msgSendBanana)){
            // The layout is inflated with a null parent, so layout parameters from the XML root
            // element are not applied.
            chat_sendbanana_prompt_layout = (RelativeLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_sendbanana_prompt_layout,null);
            TextView msgContent = (TextView) chat_sendbanana_prompt_layout.findViewById(R.id.msgContent);
            msgContent.setText(msgSendBanana);
            msgContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.startActivity(new Intent(fragment.getActivity(),PointsRuleActivity.class));
                }
            });
        }
        // The result is null for any message that lacks the banana prompt text.
        return chat_sendbanana_prompt_layout;
    }
}
