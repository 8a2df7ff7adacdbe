/*
 * Supplies a custom chat view for IM messages whose body is JSON with a msgSendBanana field. The
 * text of that field is shown in a prompt layout, and tapping it opens PointsRuleActivity. Any
 * other message gets null from this method.
 */
package social.ibananas.cn.alisample;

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

public class ChattingOperationCustomSample extends IMChattingPageOperateion {

	public ChattingOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomMessageViewWithoutHead(final Fragment fragment,
			final YWMessage message, YWConversation conversation) {
		View view = null;
		String msgSendBanana =null;
		// A body that is not JSON, or that lacks the key, throws JSONException. The exception is
		// caught, so msgSendBanana stays null and no view is built.
		try {
			String content = message.getMessageBody().getContent();
			JSONObject json = new JSONObject(content);
			 msgSendBanana = json.getString("msgSendBanana");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty string is treated like a missing field.
		if (!TextUtils.isEmpty(msgSendBanana)) {
				// The view is inflated with a null parent, so the layout root's parameters are not
				// resolved against any container.
				view = (RelativeLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.chat_sendbanana_prompt_layout, null);
				TextView msgContent =(TextView)view.findViewById(R.id.msgContent);
				msgContent.setText(msgSendBanana);
                msgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is started from the fragment that shows the chat.
                        fragment.startActivity(new Intent(fragment.getActivity(),
                                PointsRuleActivity.class));
                    }
                });
		}
		return view;
	}

}
