/*
 * Shows the signed-in user's profile page and routes taps on its items to other screens. getData
 * builds the request URL and an MD5 cache key from it, first fills the page from the stored copy
 * through loadCache, then requests the same data from the network. On success it saves the head,
 * name and banana count to preferences, redraws the page through UserCache and stores the result
 * under the same key. UserCache also writes sex and level into BaseApplication and fills
 * meDataCount, which widgetClick reads to decide whether a tap opens a list or only shows a toast.
 * LoginForGetData and setGroupNums let other code change parts of the page directly.
 */
package social.ibananas.cn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.AboutActivity;
import social.ibananas.cn.activity.AddAtttentionActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.MeAttentionActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.MeFansActivity;
import social.ibananas.cn.activity.MeGroupActivity;
import social.ibananas.cn.activity.MePostListActivity;
import social.ibananas.cn.activity.SettingActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.db.LocalCache;
import social.ibananas.cn.db.MeCacheBusiness;
import social.ibananas.cn.entity.UserSpaceInfo;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.secarity.BananaMD5Utils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.ItemMenuViewMin;
import social.ibananas.cn.widget.ItemTextView;
import social.ibananas.cn.widget.UmengAlertDialog;

/**
 * 我 fragment
 */
public class MeFragment extends FrameFragmentV4 {

    /**
     * Each field marked click = true has a matching case in widgetClick; the others are only
     * written to by UserCache and the update methods.
     */
    @InjectView(id = R.id.relayout_MeInfo)
    private RelativeLayout relayout_MeInfo;  //上部分
    @InjectView(click = true, id = R.id.tv_MeEdit)
    private TextView tv_MeEdit; //编辑资料
    @InjectView(id = R.id.userImageView)
    private RoundedImageView userImageView; //头像
    @InjectView(id = R.id.userName)
    public TextView userName;//user 名字
    @InjectView(id = R.id.levelCount)
    private TextView levelCount; //等级图标
    @InjectView(id = R.id.levelContent)
    private TextView levelContent; //等级内容

    /**
     * Set from the bean's tips in UserCache; it is public and not read anywhere in this class.
     */
    public String userTips;
    @InjectView(id = R.id.userBrief)
    public TextView userBrief; //个人简介


    @InjectView(click = true, id = R.id.tv_MeFans)
    private TextView tv_MeFans; //粉丝

    @InjectView(click = true, id = R.id.tv_MeAttention)
    private TextView tv_MeAttention; //关注

    //我的数据
    @InjectView(click = true, id = R.id.itv_MeRelease)
    private ItemTextView itv_MeRelease; //发布
    @InjectView(click = true, id = R.id.itv_MeGrade)
    private ItemTextView itv_MeGrade; //等级
    @InjectView(click = true, id = R.id.itv_MeGroup)
    private ItemTextView itv_MeGroup; //小组
    @InjectView(click = true, id = R.id.itv_MeIntegral)
    private ItemTextView itv_MeIntegral; //积分


    //更多
    @InjectView(click = true, id = R.id.imv_MyOrderForm)
    private ItemMenuViewMin imv_MyOrderForm; //我的订单
    @InjectView(click = true, id = R.id.imv_NoviceReading)
    private ItemMenuViewMin imv_NoviceReading; //新手必读
    @InjectView(click = true, id = R.id.imv_Setting)
    private ItemMenuViewMin imv_Setting; //设置
    @InjectView(click = true, id = R.id.imv_ShareIt)
    private ItemMenuViewMin imv_ShareIt; //分享
    @InjectView(click = true, id = R.id.imv_About)
    private ItemMenuViewMin imv_About; //关于

    /**
     * Stays an empty string until UserCache runs with cached or network data.
     */
    public String uBirthday = "" ;

    /**
     * Recomputed on every getData call, so it always matches the URL of the latest request.
     */
    private String cacheKey;

    /**
     * Slots hold fans, attention, topics, level, groups and banana count, in that order;
     * widgetClick reads slots 0, 1, 2 and 4 to gate navigation.
     */
    private int[] meDataCount = new int[6];//我的数据

    private View view;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // 状态栏+ 头部 高度dp
        relayout_MeInfo.setPadding(0, AppUtils.getStatusHeight(getActivity()) + DensityUtils.dp2px(45.0F, getActivity()), 0, 0);
        getData();
    }

    /**
     * Runs the full getData again, so the cached copy is redrawn before the network reply arrives.
     */
    public void Refresh() {
        getData();
    }

    public void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", BaseApplication.userid);

        String url = PathParameterUtils.parameter(getActivity(), "https://interface.social-app.example/api/user/getuserspaceinfo.json", map, true);
        //获取缓存 key  地址+参数
        cacheKey = BananaMD5Utils.md5(url + "_userId=" + BaseApplication.userid);

        // Fills the page from the local store before the request, so it is not blank while
        // waiting; if nothing is stored, the page is left unchanged.
        loadCache(cacheKey);

        // Created before the request and declared final so the callback can fill in its result and
        // save it.
        final LocalCache cache = new LocalCache();
        cache.setKey(cacheKey);

        ((FrameActivity) getActivity()).getData(url, "userSpaceInfo", new Y_NetWorkSimpleResponse<UserSpaceInfo>() {
            @Override
            public void successResponse(UserSpaceInfo bean) {
                // The reply can arrive after the fragment is detached; then nothing is saved or
                // drawn.
                if (getActivity() == null) {
                    return;
                }
                //保存头像等信息到 SP
                SavePreference.save(getActivity(), "userhead", bean.getHeadUrl());
                SavePreference.save(getActivity(), "userName", bean.getNickName());
                // parseInt throws NumberFormatException on a null or non-numeric count, which
                // stops the callback before UserCache and the database save.
                SavePreference.save(getActivity(), "bananaCount", Integer.parseInt(bean.getBananaCount()));

                UserCache(bean);

                //保存到数据库
                cache.setResult(FastJSONParser.getJsonString(new UserSpaceInfo[]{bean}));
                // Uses the same key that loadCache queries, so this row is what the next getData
                // shows first.
                MeCacheBusiness.getInstance(getActivity()).createOrUpdate(cache);
            }

            // Both handlers are empty, so after a failed request the page keeps whatever loadCache
            // drew.
            @Override
            public void endResponse() {

            }

            @Override
            public void failResponse(JSONObject response) {

            }

        }, UserSpaceInfo.class);
    }

    private void loadCache(String query_key) {
        // A null row means nothing was stored for this key; a result that does not parse is
        // skipped the same way.
        LocalCache nc = MeCacheBusiness.getInstance(getActivity()).queryBykey(query_key);
        if (nc != null) {
            UserSpaceInfo userSpaceInfo = FastJSONParser.getBean(nc.getResult(), UserSpaceInfo.class);
            if (userSpaceInfo != null) {
                UserCache(userSpaceInfo);
            }
        }
    }

    /*
     保存用户信息并显示到界面
     */
    private void UserCache(UserSpaceInfo bean) {

        // Sex and level go both to the in-memory statics and to preferences, so other screens can
        // read either.
        BaseApplication.sex = bean.getSex();
        BaseApplication.level = bean.getLevel();
        SavePreference.save(getActivity(), "sex", bean.getSex());
        SavePreference.save(getActivity(), "level", bean.getLevel());

        // 头像
        BaseApplication.userHead = bean.getHeadUrl();

        uBirthday = bean.getBirthday();

        // A null or empty head URL falls back to the default head image.
        if (!TextUtils.isEmpty(bean.getHeadUrl())) {
            PicLoadingUtils.initImageLoader(bean.getHeadUrl(), userImageView);
        } else {
            userImageView.setImageResource(R.mipmap.default_head);
        }
        //标签
        userTips = bean.getTips();

        // Sets an empty string so a refresh clears the name left from earlier data.
        if (!TextUtils.isEmpty(bean.getNickName())) {
            userName.setText(bean.getNickName());
        } else {
            userName.setText("");
        }

        if (!TextUtils.isEmpty(bean.getDescription())) {
            userBrief.setText(bean.getDescription());
        } else {
            userBrief.setText("没个性，可交不到票");
        }

        // Level -1 selects the normal style. With any other level, only sex 0 or 1 changes the
        // styling; any other sex value keeps the previous backgrounds and colour.
        if (bean.getLevel() != -1) {
            switch (bean.getSex()) {
                case 0: //男
                    levelCount.setBackgroundResource(R.drawable.level_man);
                    levelCount.setTextColor(Color.parseColor("#00b7ee"));
                    levelContent.setBackgroundResource(R.drawable.level_text_man);
                    break;
                case 1: //女
                    levelCount.setBackgroundResource(R.drawable.level_woman);
                    levelCount.setTextColor(Color.parseColor("#e5004f"));
                    levelContent.setBackgroundResource(R.drawable.level_text_woman);
                    break;
            }
        } else {
            levelCount.setBackgroundResource(R.drawable.level_normal);
            levelCount.setTextColor(Color.parseColor("#ffd200"));
            levelContent.setBackgroundResource(R.drawable.level_text_normal);
        }

        // For example, level 3 shows "3 " and level -1 shows "v".
        if (bean.getLevel() != -1) {
            levelCount.setText(bean.getLevel() + " ");
        } else {
            levelCount.setText("v");
        }

        // An empty level name leaves the earlier text in place.
        if (!TextUtils.isEmpty(bean.getLevelName())) {
            levelContent.setText(bean.getLevelName());
        }

        meDataCount[0] = Integer.valueOf(bean.getFriendCount());
        tv_MeFans.setText(meDataCount[0] + " 粉丝");

        meDataCount[1] = Integer.valueOf(bean.getAttentionCount());
        tv_MeAttention.setText(meDataCount[1] + " 关注");

        meDataCount[2] = Integer.valueOf(bean.getTopicCount());
        itv_MeRelease.setItemTitleCount("发布", String.valueOf(meDataCount[2]));


        // Stores the raw level, so a level of -1 shows "-1" in the grade item while the header
        // shows "v".
        meDataCount[3] = bean.getLevel();
        itv_MeGrade.setItemTitleCount("等级", String.valueOf(meDataCount[3]));

        meDataCount[4] = Integer.valueOf(bean.getGroupCount());
        // Displays the bean's own string, while the slot keeps the parsed number.
        itv_MeGroup.setItemTitleCount("小组", bean.getGroupCount());

        meDataCount[5] = Integer.valueOf(bean.getBananaCount());
        itv_MeIntegral.setItemTitleCount("积分", String.valueOf(meDataCount[5]));

    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_MeEdit: //编辑资料
                ((FrameActivity) getActivity()).startAct(MeDataActivity.class);
                break;
            case R.id.tv_MeFans: //粉丝
                // With zero fans, only a toast is shown and no screen opens.
                if (meDataCount[0] != 0) {
                    ((FrameActivity) getActivity()).startAct(MeFansActivity.class);
                } else {
                    showToast("还没有人关注过您哦!");
                }
                break;
            case R.id.tv_MeAttention: //关注
                // With zero follows, the toast is shown and the add-attention screen is opened as
                // well.
                if (meDataCount[1] != 0) {
                    ((FrameActivity) getActivity()).startAct(MeAttentionActivity.class);
                } else {
                    //去 关注几个人
                    showToast("您还未关注过任何人哦，赶紧去关注几个吧!");
                    ((FrameActivity) getActivity()).startAct(AddAtttentionActivity.class);
                }
                break;
            case R.id.itv_MeRelease://发布
                if (meDataCount[2] != 0) {
                    ((FrameActivity) getActivity()).startAct(MePostListActivity.class);
                } else {
                    showToast("您还未发布帖子哦，快去发布吧!");
                }
                break;
            // Opens a web page with no count check; WebUrlActivity gets the page address and title
            // through the webUrl and webTitle keys.
            case R.id.itv_MeGrade://等级 V
                Bundle bundle1 = new Bundle();
                bundle1.putString("webUrl", "https://app.social-app.example/app/level.html");
                bundle1.putString("webTitle", "等级");
                ((FrameActivity) getActivity()).startAct(WebUrlActivity.class, bundle1);
                break;
            case R.id.itv_MeGroup://小组
                if (meDataCount[4] != 0) {
                    ((FrameActivity) getActivity()).startAct(MeGroupActivity.class);
                } else {
                    showToast("您还未加入过小组哦!");
                }
                break;
            // Always opens the exchange screen, whatever the banana count is.
            case R.id.itv_MeIntegral://积分
                ((FrameActivity) getActivity()).startAct(IntegralExchangeActivity.class);
                break;
            case R.id.imv_MyOrderForm://我的订单
                Bundle bundle2 = new Bundle();
                bundle2.putString("webUrl", "https://app.social-app.example/mine_new.aspx");
                bundle2.putString("webTitle", "我的订单");
                ((FrameActivity) getActivity()).startAct(WebUrlActivity.class, bundle2);
                break;
            case R.id.imv_NoviceReading://新手必读
                Bundle bundle3 = new Bundle();
                bundle3.putString("webUrl", "https://app.social-app.example/app/newhand.html");
                bundle3.putString("webTitle", "新手必读");
                ((FrameActivity) getActivity()).startAct(WebUrlActivity.class, bundle3);
                break;
            case R.id.imv_Setting://设置
                ((FrameActivity) getActivity()).startAct(SettingActivity.class);
                break;
            case R.id.imv_ShareIt://分享
                // Builds the share payload from the app name, fixed text, a download link and a
                // remote icon, then passes it to the share dialog instance with the app-share flag
                // set.
                ShareContent shareData = new ShareContent();
                shareData.mTitle = getString(R.string.app_name);
                shareData.mText = "两性情趣交流社区，有态度大胆聊!";
                shareData.mTargetUrl = "http://download.social-app.example";

                UMImage umImage = new UMImage(getActivity(), "http://base.social-app.example/files/icon/ic_launcher.png");
                shareData.mMedia = umImage;
                UmengAlertDialog.getInstance(getActivity()).setShareData(shareData).setAppShare(true);
                break;
            case R.id.imv_About://关于
                ((FrameActivity) getActivity()).startAct(AboutActivity.class);
                break;
        }

    }

    /**
     * Updates only the head image and the name; meDataCount, the statics and preferences are left
     * unchanged.
     */
    public void LoginForGetData(String nickName, String headUrl) {
        //头像
        PicLoadingUtils.initImageLoader(headUrl, userImageView);

        BananasLoger.debug("更新后的头像地址:" + headUrl);
        userName.setText(nickName);
    }

    /**
     * Changes the displayed group count and meDataCount[4], which the group-click check reads.
     */
    public void setGroupNums(int groupCount) {
        // For example, setGroupNums(0) makes a later tap on the group item show the toast instead
        // of opening the group list.
        meDataCount[4] = groupCount;
        itv_MeGroup.setItemTitleCount("小组", groupCount + "");
    }
}
