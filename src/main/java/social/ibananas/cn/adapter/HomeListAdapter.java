/*
 * Turns a list of home-feed recommendation items into list rows, choosing one of seven row layouts
 * from each item's display type and reusing recycled rows through per-layout holder objects. The
 * constructor builds one set of shared click listeners. getView attaches them to each new row and,
 * on every bind, stores the row's position (or, for video rows, a web URL) in view tags that the
 * listeners read back. Taps open post, group, web, login or profile screens through the hosting
 * FrameActivity. A like tap updates the button before any reply, then postData sends the add or
 * cancel request and writes the server's count and like flag back into the item.
 */
package social.ibananas.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.entity.GroupTopicSupport;
import social.ibananas.cn.entity.IndexRecommend;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.BottomMoreView;
import social.ibananas.cn.widget.LeftTextButton;
import social.ibananas.cn.widget.ToastView;

/**
 * 类说明：首页适配器
 */
public class HomeListAdapter extends BaseAdapter {
    /**
     * Must be a FrameActivity: every listener and postData cast it to FrameActivity to call
     * startAct or postData, so any other Context would fail with a ClassCastException on the first
     * tap.
     */
    private Context context;
    /**
     * Held by reference, not copied, so addData grows the caller's list as well, and item objects
     * changed by postData are the same objects the caller holds.
     */
    private List<IndexRecommend> indexRecommends; //数据源
    /**
     * Opens the tapped item's target according to its type, and is shared by every row layout
     * except the video one.
     */
    private View.OnClickListener PostOnClick;
    /**
     * Opens the creator's profile, or the login screen when no one is logged in.
     */
    private View.OnClickListener UserCenterOnClick;
    /**
     * Toggles the like state of the tapped item, first on screen and then on the server through
     * postData.
     */
    private View.OnClickListener SupportOnclick;
    /**
     * Opens the post detail screen for commenting, after the same login check as the profile
     * listener.
     */
    private View.OnClickListener CommentOnclick;
    /**
     * Height in pixels for the large image of display type 4, set once by initDensity in the
     * constructor.
     */
    private int view04ImgHeight;

    /**
     * Opens a WebUrlActivity with the video URL stored in a view tag, not with a row position.
     */
    private View.OnClickListener PlayMovieClick;

    /**
     * Builds the listeners once, so every row shares the same instances, and reads the screen
     * width once for the display type 4 image height.
     */
    public HomeListAdapter(Context context, List<IndexRecommend> datas) {
        this.context = context;
        this.indexRecommends = datas;
        initDensity();

        //各种监听回调
        PostOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every view that carries this listener must hold an Integer position tag, which
                // getView sets on each bind; without the tag the cast fails.
                int position = (int) v.getTag();
                Bundle bundle = new Bundle();
                // Type 1 opens a post, type 2 a group and type 3 an external link; there is no
                // default branch, so any other type makes the tap do nothing.
                switch (indexRecommends.get(position).getType()) {
                    //本地文章
                    case 1:
                        bundle.putInt("topicId", indexRecommends.get(position).getTopicId());
                        // Putting the literal first means a null topic type only skips the isWeb
                        // flag instead of throwing.
                        if ("2".equals(indexRecommends.get(position).getTopicType()))
                            bundle.putBoolean("isWeb", true);
                        ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
                        break;
                    //本地小组
                    case 2:
                        // The group screen gets both the id and the display name, so it needs no
                        // separate lookup for its title.
                        bundle.putInt("groupId", indexRecommends.get(position).getGroupid());
                        bundle.putString("groupName", indexRecommends.get(position).getGroupName());
                        ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                        break;
                    //外部链接
                    case 3:
                        // Only the web URL is passed; topic and group ids are ignored for links.
                        bundle.putString("webUrl", indexRecommends.get(position).getWebUrl());
                        ((FrameActivity) context).startAct(WebUrlActivity.class, bundle);
                        break;
                }
            }
        };
        //个人中心
        UserCenterOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // A login state other than 1 sends the user to login, and no profile is opened.
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    // The creator id is a String, so the numeric user id is turned into text
                    // before comparing; for example, user id 42 matches only a creator of "42",
                    // and on a match the user's own data screen opens instead of a friend page.
                    if (!indexRecommends.get(position).getCreator().equals(BaseApplication.userid + "")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("OthersUserId", indexRecommends.get(position).getCreator());
                        ((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
                    } else {
                        ((FrameActivity) context).startAct(MeDataActivity.class);
                    }
                }
            }
        };
        //点赞
        SupportOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A report flag of 1 blocks the action with a toast before the login check, so no
                // request is sent and the button is left unchanged.
                if (BaseApplication.isReport == 1) {
                    ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
                } else {
                    int position = (int) v.getTag();
                    if (BaseApplication.islogin != 1) {
                        ((FrameActivity) context).startAct(LoginActivity.class);
                    } else {
                        // An item with isSupport 0 is liked on this tap. The button is redrawn at
                        // once with count plus one (5 becomes 6), while the item's own count and
                        // flag change only after the server replies in postData.
                        if (indexRecommends.get(position).getIsSupport() == 0) {
                            //选中
                            ((LeftTextButton) v).setEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                            ((LeftTextButton) v).setTextView(indexRecommends.get(position).getSupportCount() + 1);

                            // Passes the same item object, so a successful reply writes into the
                            // list entry that later binds read.
                            postData(v, true, indexRecommends.get(position));
                        } else {
                            //未选中
                            ((LeftTextButton) v).setEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                            ((LeftTextButton) v).setTextView(indexRecommends.get(position).getSupportCount() - 1);

                            postData(v, false, indexRecommends.get(position));
                        }
                    }
                }

            }
        };

        //评论
        CommentOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same Integer position tag as the other listeners and opens the post
                // detail screen, the same target as type 1 in PostOnClick.
                int position = (int) v.getTag();
                if (BaseApplication.islogin != 1)
                    ((FrameActivity) context).startAct(LoginActivity.class);
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("topicId", indexRecommends.get(position).getTopicId());
                    // Topic type "2" marks the topic as web content, which the detail screen
                    // receives as the isWeb flag.
                    if (indexRecommends.get(position).getTopicType().equals("2")) {
                        bundle.putBoolean("isWeb", true);
                    }
                    ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
                }
            }
        };

        //播放视频的监听
        PlayMovieClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is set on two kinds of view in the video row, so it has to find
                // the URL in two different places.
                Bundle bundle = new Bundle();
                // A RelativeLayout here is the whole row container, whose own tag is a position,
                // so the URL is read from its playMovie child; any other view is playMovie itself,
                // whose tag is the URL.
                if (v instanceof RelativeLayout) {
                    bundle.putString("webUrl", (String) v.findViewById(R.id.playMovie).getTag());
                } else {
                    bundle.putString("webUrl", (String) v.getTag());
                }
                ((FrameActivity) context).startAct(WebUrlActivity.class, bundle);
            }
        };
    }

    /**
     * Integer division runs before the multiply, giving a 4:3 box of screen width by three
     * quarters of it; for example, 1080 gives 1080/4 = 270, times 3 = 810, and 1081 also gives
     * 810.
     */
    private void initDensity() {
        //设置第四个图片的高度
        view04ImgHeight = DensityUtils.getScreenW(context) / 4 * 3;
    }

    /*添加数据*/
    public void addData(List<IndexRecommend> result) {
        // Appends into the list that was passed to the constructor or to setData, then refreshes
        // the rows already on screen.
        indexRecommends.addAll(result);
        notifyDataSetChanged();
    }

    public void setData(List<IndexRecommend> result) {
        // Swaps in a new list reference; later addData calls append to this new list, not to the
        // first one.
        indexRecommends = result;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // getView indexes the list by position, so the row count must stay equal to the list size.
        return indexRecommends.size();
    }

    @Override
    public IndexRecommend getItem(int position) {
        return indexRecommends.get(position);
    }

    //根据Id获取post
    public IndexRecommend getByTopicId(int topicId) {
        // Never returns null: with no match it returns a fresh empty IndexRecommend, and because
        // the loop does not stop early, the last item with that topic id wins when there are
        // duplicates.
        IndexRecommend indexRecommend = new IndexRecommend();
        for (int i = 0; i < indexRecommends.size(); i++) {
            if (indexRecommends.get(i).getTopicId() == topicId) {
                indexRecommend = indexRecommends.get(i);
            }
        }
        return indexRecommend;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData or reordering.
        return position;
    }

    /**
     * 每个convert view都会调用此方法，获得当前所需要的view样式
     */
    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is taken before the switch so that every branch binds from the same entry as
        // getItemViewType.
        IndexRecommend indexRecommend = indexRecommends.get(position);
        // Cases 0 to 6 match display types 1 to 7 through getItemViewType, and each case inflates
        // its own layout.
        switch (getItemViewType(position)) {

            case 0:
                View01Holder view01Holder;
                // A new row is inflated and its listeners wired only once; a recycled row keeps
                // its listeners, and only its text, images, state and tags are bound again below.
                if (convertView == null) {
                    view01Holder = new View01Holder();
                    // The row is inflated without a parent, so the layout's root layout parameters
                    // are not applied at this step.
                    convertView = View.inflate(context, R.layout.view01_layout, null);
                    view01Holder.topImageView = (RoundedImageView) convertView.findViewById(R.id.topImageView);
                    view01Holder.topImageView.setOnClickListener(PostOnClick);
                    view01Holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    view01Holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

                    view01Holder.bottomMoreView = (BottomMoreView) convertView.findViewById(R.id.bottomMoreView);
                    // The bottom bar receives the post, like and comment listeners in that order.
                    view01Holder.bottomMoreView.setBottomMoreClick(PostOnClick, SupportOnclick, CommentOnclick);

                    // The holder is stored in the row's tag so that a recycled row can skip the
                    // findViewById calls.
                    convertView.setTag(view01Holder);
                } else {
                    // The list view recycles rows only within one view type, so a recycled row
                    // reaching this branch was built here and its tag is a View01Holder.
                    view01Holder = (View01Holder) convertView.getTag();
                }
                view01Holder.titleTextView.setText(indexRecommend.getTitle());
                view01Holder.contentTextView.setText(indexRecommend.getContent());

                //设置底部自定义view
                view01Holder.bottomMoreView.setBottomMoreView(indexRecommend.getSupportCount(), indexRecommend.getCommentCount(), position);

                //点赞处理 根据服务器返回数据决定是否选中
                if (indexRecommend.getIsSupport() == 0) {
                    if (view01Holder.bottomMoreView.getZanEnabled()) {
                        view01Holder.bottomMoreView.setZanEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                    }
                } else {
                    if (!view01Holder.bottomMoreView.getZanEnabled()) {
                        view01Holder.bottomMoreView.setZanEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                    }
                }
                // The header image is loaded on every bind because the recycled view may still
                // hold another item's picture.
                PicLoadingUtils.initImageLoader(indexRecommend.getImgUrl(), view01Holder.topImageView);
                // PostOnClick reads this tag to find which item was tapped.
                view01Holder.topImageView.setTag(position);
                break;
            case 1:
                View02Holder view02Holder;
                if (convertView == null) {
                    view02Holder = new View02Holder();
                    convertView = View.inflate(context, R.layout.view02_layout, null);
                    view02Holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    view02Holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
                    view02Holder.userTextView = (TextView) convertView.findViewById(R.id.userTextView);

                    view02Holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
                    // The whole content area opens the item, and the avatar below opens the
                    // creator's profile instead.
                    view02Holder.relaLayout.setOnClickListener(PostOnClick);

                    view02Holder.rightImageView = (RoundedImageView) convertView.findViewById(R.id.rightImageView);
                    // The avatar receives UserCenterOnClick and gets its position tag further
                    // down.
                    view02Holder.rightImageView.setOnClickListener(UserCenterOnClick);

                    //点赞
                    view02Holder.zanLeftTextButton = (LeftTextButton) convertView.findViewById(R.id.zanLeftTextButton);
                    // Like and comment buttons get the shared listeners through setViewClick;
                    // their positions come later through setView.
                    view02Holder.zanLeftTextButton.setViewClick(SupportOnclick);
                    //评论
                    view02Holder.messageLeftTextButton = (LeftTextButton) convertView.findViewById(R.id.messageLeftTextButton);
                    view02Holder.messageLeftTextButton.setViewClick(CommentOnclick);
                    convertView.setTag(view02Holder);
                } else {
                    view02Holder = (View02Holder) convertView.getTag();
                }
                //设置数据
                if ((indexRecommend.getTitle()).length() < 13) {
                    // A title under 13 characters is shown whole; a longer one keeps its first 12
                    // characters plus "...", so a 20-character title shows as 15 characters.
                    view02Holder.titleTextView.setText(indexRecommend.getTitle());
                } else {
                    view02Holder.titleTextView.setText(indexRecommend.getTitle().substring(0, 12) + "...");
                }
                if ((indexRecommend.getContent()).length() < 61) {
                    // Content is cut the same way at 60 characters: a 61-character text shows its
                    // first 60 plus "...", while 60 or fewer are shown unchanged.
                    view02Holder.contentTextView.setText(indexRecommend.getContent());
                } else {
                    view02Holder.contentTextView.setText(indexRecommend.getContent().substring(0, 60) + "...");
                }


                // The creator's nickname is shown after a "by" prefix followed by two spaces.
                view02Holder.userTextView.setText("by  " + indexRecommend.getCreaterNickName());
                //设置按钮样式
                view02Holder.zanLeftTextButton.setView(indexRecommend.getSupportCount(), position);
                // The like and comment buttons both receive the row position along with their
                // counts.
                view02Holder.messageLeftTextButton.setView(indexRecommend.getCommentCount(), position);

                //点赞处理 根据服务器返回数据决定是否选中
                if (indexRecommend.getIsSupport() == 0) {
                    // Resets the like button from the item's isSupport so a recycled row does not
                    // keep the previous item's state.
                    if (view02Holder.zanLeftTextButton.isenabled()) {
                        view02Holder.zanLeftTextButton.setEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                    }
                } else {
                    if (!view02Holder.zanLeftTextButton.isenabled()) {
                        view02Holder.zanLeftTextButton.setEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                    }
                }
                // An empty head URL sets the default head image, which also replaces any avatar
                // left over from a recycled row.
                if (!TextUtils.isEmpty(indexRecommend.getHeadUrl())) {
                    PicLoadingUtils.initImageLoader(indexRecommend.getHeadUrl(), view02Holder.rightImageView);
                } else {
                    view02Holder.rightImageView.setImageResource(R.mipmap.default_head);
                }
                // Both tags are set on every bind, because the listeners wired when the row was
                // first built would otherwise read the old position.
                view02Holder.rightImageView.setTag(position);
                view02Holder.relaLayout.setTag(position);

                break;
            case 2:
                View03Holder view03Holder;
                if (convertView == null) {
                    view03Holder = new View03Holder();
                    convertView = View.inflate(context, R.layout.view03_layout, null);
                    // In this layout the top image gets no listener, so taps on it do nothing
                    // unless a parent handles them.
                    view03Holder.topImageView = (ImageView) convertView.findViewById(R.id.topImageView);

                    view03Holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
                    view03Holder.relaLayout.setOnClickListener(PostOnClick);


                    view03Holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    view03Holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

                    view03Holder.userName = (TextView) convertView.findViewById(R.id.userName);
                    // Both the name and the head image open the creator's profile, and each needs
                    // its own position tag.
                    view03Holder.userName.setOnClickListener(UserCenterOnClick);
                    view03Holder.userHeadImg = (RoundedImageView) convertView.findViewById(R.id.userHeadImg);
                    view03Holder.userHeadImg.setOnClickListener(UserCenterOnClick);


                    view03Holder.bottomMoreView = (BottomMoreView) convertView.findViewById(R.id.bottomMoreView);
                    view03Holder.bottomMoreView.setBottomMoreClick(PostOnClick, SupportOnclick, CommentOnclick);
                    convertView.setTag(view03Holder);
                } else {
                    view03Holder = (View03Holder) convertView.getTag();
                }
                view03Holder.titleTextView.setText(indexRecommend.getTitle());
                view03Holder.contentTextView.setText(indexRecommend.getContent());
                // The container and name tags are refreshed here; the head image tag is set after
                // the images are loaded.
                view03Holder.relaLayout.setTag(position);

                view03Holder.userName.setText(indexRecommend.getCreaterNickName());
                view03Holder.userName.setTag(position);

                //设置底部自定义view
                view03Holder.bottomMoreView.setBottomMoreView(indexRecommend.getSupportCount(), indexRecommend.getCommentCount(), position);

                //点赞处理 根据服务器返回数据决定是否选中
                if (indexRecommend.getIsSupport() == 0) {
                    if (view03Holder.bottomMoreView.getZanEnabled()) {
                        view03Holder.bottomMoreView.setZanEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                    }
                } else {
                    if (!view03Holder.bottomMoreView.getZanEnabled()) {
                        view03Holder.bottomMoreView.setZanEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                    }
                }
                // The top image is always loaded, while the head image falls back to the default
                // picture when its URL is empty.
                PicLoadingUtils.initImageLoader(indexRecommend.getImgUrl(), view03Holder.topImageView);
                if (!TextUtils.isEmpty(indexRecommend.getHeadUrl())) {
                    PicLoadingUtils.initImageLoader(indexRecommend.getHeadUrl(), view03Holder.userHeadImg);
                } else {
                    view03Holder.userHeadImg.setImageResource(R.mipmap.default_head);
                }
                view03Holder.userHeadImg.setTag(position);
                break;
            // Display type 4 is a single image sized to a 4:3 box; tapping it runs PostOnClick
            // with the row position.
            case 3:
                View04Holder view04Holder;
                if (convertView == null) {
                    view04Holder = new View04Holder();
                    convertView = View.inflate(context, R.layout.view04_layout, null);
                    view04Holder.centerImageView = (ImageView) convertView.findViewById(R.id.centerImageView);
                    // The new parameters replace the layout's own with full width and the
                    // precomputed height, set once when the row is first built.
                    view04Holder.centerImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view04ImgHeight));
                    view04Holder.centerImageView.setOnClickListener(PostOnClick);
                    convertView.setTag(view04Holder);
                } else {
                    view04Holder = (View04Holder) convertView.getTag();
                }
                // Only the image and its tag change between binds; this row shows no text or
                // counts.
                PicLoadingUtils.initImageLoader(indexRecommend.getImgUrl(), view04Holder.centerImageView);
                view04Holder.centerImageView.setTag(position);
                break;
            // Display type 5 shows text, the creator's avatar and the bottom bar, with PostOnClick
            // on the container and UserCenterOnClick on the avatar.
            case 4:
                View05Holder view05Holder;
                if (convertView == null) {
                    view05Holder = new View05Holder();
                    convertView = View.inflate(context, R.layout.view05_layout, null);
                    view05Holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    view05Holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
                    view05Holder.userTextView = (TextView) convertView.findViewById(R.id.userTextView);
                    view05Holder.userImageView = (RoundedImageView) convertView.findViewById(R.id.userImageView);
                    view05Holder.userImageView.setOnClickListener(UserCenterOnClick);

                    view05Holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
                    view05Holder.relaLayout.setOnClickListener(PostOnClick);

                    view05Holder.bottomMoreView = (BottomMoreView) convertView.findViewById(R.id.bottomMoreView);
                    view05Holder.bottomMoreView.setBottomMoreClick(PostOnClick, SupportOnclick, CommentOnclick);
                    convertView.setTag(view05Holder);
                } else {
                    view05Holder = (View05Holder) convertView.getTag();
                }
                view05Holder.titleTextView.setText(indexRecommend.getTitle());
                view05Holder.contentTextView.setText(indexRecommend.getContent());
                view05Holder.userTextView.setText("by  " + indexRecommend.getCreaterNickName());

                // An empty head URL puts back the default head image, so a recycled row does not
                // show another user's avatar.
                if (!TextUtils.isEmpty(indexRecommend.getHeadUrl())) {
                    PicLoadingUtils.initImageLoader(indexRecommend.getHeadUrl(), view05Holder.userImageView);
                } else {
                    view05Holder.userImageView.setImageResource(R.mipmap.default_head);
                }

                //设置底部自定义view
                view05Holder.bottomMoreView.setBottomMoreView(indexRecommend.getSupportCount(), indexRecommend.getCommentCount(), position);

                //点赞处理 根据服务器返回数据决定是否选中
                if (indexRecommend.getIsSupport() == 0) {
                    // The like state is synced the same way as in the other bottom-bar layouts.
                    if (view05Holder.bottomMoreView.getZanEnabled()) {
                        view05Holder.bottomMoreView.setZanEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                    }
                } else {
                    if (!view05Holder.bottomMoreView.getZanEnabled()) {
                        view05Holder.bottomMoreView.setZanEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                    }
                }
                // These are the two position tags read by UserCenterOnClick and PostOnClick for
                // this row.
                view05Holder.userImageView.setTag(position);
                view05Holder.relaLayout.setTag(position);
                break;
            // Display type 6 is a video row: both the play button and the container open the
            // video's web URL rather than a post.
            case 5:
                View06Holder view06Holder;
                if (convertView == null) {
                    view06Holder = new View06Holder();
                    convertView = View.inflate(context, R.layout.view06_layout, null);
                    view06Holder.MovieImage = (RoundedImageView) convertView.findViewById(R.id.MovieImage);
                    view06Holder.playMovie = convertView.findViewById(R.id.playMovie);
                    // The play button and the container share PlayMovieClick, which tells them
                    // apart by whether the tapped view is a RelativeLayout.
                    view06Holder.playMovie.setOnClickListener(PlayMovieClick);
                    view06Holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    view06Holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

                    view06Holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
                    view06Holder.relaLayout.setOnClickListener(PlayMovieClick);
                    convertView.setTag(view06Holder);
                } else {
                    view06Holder = (View06Holder) convertView.getTag();
                }
                view06Holder.titleTextView.setText(indexRecommend.getTitle());
                view06Holder.contentTextView.setText(indexRecommend.getContent());
                PicLoadingUtils.initImageLoader(indexRecommend.getImgUrl(), view06Holder.MovieImage);
                // The play button's tag is the URL itself, which PlayMovieClick reads directly, or
                // through the container when the container is tapped.
                view06Holder.playMovie.setTag(indexRecommend.getWebUrl());
                // PlayMovieClick reads the URL from the playMovie child, so this position tag on
                // the container is not what it uses.
                view06Holder.relaLayout.setTag(position);
                break;
            // Display type 7 combines a side image, the creator's name and avatar, and stand-alone
            // like and comment buttons.
            case 6:
                View07Holder view07Holder;
                if (convertView == null) {
                    view07Holder = new View07Holder();
                    convertView = View.inflate(context, R.layout.view07_layout, null);
                    view07Holder.leftImageView = (RoundedImageView) convertView.findViewById(R.id.leftImageView);
                    view07Holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    view07Holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

                    view07Holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relaLayout);
                    view07Holder.relaLayout.setOnClickListener(PostOnClick);

                    view07Holder.userName = (TextView) convertView.findViewById(R.id.userName);
                    view07Holder.userName.setOnClickListener(UserCenterOnClick);
                    view07Holder.userHeadImg = (RoundedImageView) convertView.findViewById(R.id.userHeadImg);
                    view07Holder.userHeadImg.setOnClickListener(UserCenterOnClick);
                    //点赞
                    view07Holder.zanLeftTextButton = (LeftTextButton) convertView.findViewById(R.id.zanLeftTextButton);
                    view07Holder.zanLeftTextButton.setViewClick(SupportOnclick);
                    //评论
                    view07Holder.messageLeftTextButton = (LeftTextButton) convertView.findViewById(R.id.messageLeftTextButton);
                    view07Holder.messageLeftTextButton.setViewClick(CommentOnclick);
                    convertView.setTag(view07Holder);
                } else {
                    view07Holder = (View07Holder) convertView.getTag();
                }
                view07Holder.titleTextView.setText(indexRecommend.getTitle());
                view07Holder.contentTextView.setText(indexRecommend.getContent());


                view07Holder.userName.setText(indexRecommend.getCreaterNickName());
                view07Holder.userName.setTag(position);
                //设置按钮样式
                view07Holder.zanLeftTextButton.setView(indexRecommend.getSupportCount(), position);
                view07Holder.messageLeftTextButton.setView(indexRecommend.getCommentCount(), position);

                //点赞处理 根据服务器返回数据决定是否选中
                if (indexRecommend.getIsSupport() == 0) {
                    // The like button is reset from isSupport in the same way as in display type
                    // 2.
                    if (view07Holder.zanLeftTextButton.isenabled()) {
                        view07Holder.zanLeftTextButton.setEnabled(R.mipmap.praise, R.color.me_bottom_item_time_color, false);
                    }
                } else {
                    if (!view07Holder.zanLeftTextButton.isenabled()) {
                        view07Holder.zanLeftTextButton.setEnabled(R.mipmap.praise_pre, R.color.home_zan_select, true);
                    }
                }
                view07Holder.relaLayout.setTag(position);
                // The side image is loaded only when its URL is not empty; otherwise no load call
                // is made and the view is left as it is.
                if (!TextUtils.isEmpty(indexRecommend.getImgUrl())) {
                    PicLoadingUtils.initImageLoader(indexRecommend.getImgUrl(), view07Holder.leftImageView);
                }
                if (!TextUtils.isEmpty(indexRecommend.getHeadUrl())) {
                    PicLoadingUtils.initImageLoader(indexRecommend.getHeadUrl(), view07Holder.userHeadImg);
                } else {
                    view07Holder.userHeadImg.setImageResource(R.mipmap.default_head);
                }
                view07Holder.userHeadImg.setTag(position);
                break;
        }
        // The row returned is either the recycled view or the one inflated in the branch above.
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of switch cases; getItemViewType has to return values from 0 to 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The server's display type starts at 1, so subtracting one gives the view type; for
        // example, display type 4 becomes view type 3, the single large image row.
        return indexRecommends.get(position).getDisplayType() - 1;
    }

    /**
     * Cached child views for display type 1; only the fields filled in getView are used.
     */
    private class View01Holder {
        public RelativeLayout relaLayout;
        public RoundedImageView topImageView;
        private TextView titleTextView;
        private TextView contentTextView;
        public BottomMoreView bottomMoreView;
    }

    /**
     * Cached child views for display type 2, including the two stand-alone like and comment
     * buttons.
     */
    private class View02Holder {
        private TextView titleTextView;
        private TextView contentTextView;
        private RoundedImageView rightImageView;
        private TextView userTextView;
        public RelativeLayout relaLayout;
        public LeftTextButton zanLeftTextButton;
        public LeftTextButton messageLeftTextButton;
    }

    /**
     * Cached child views for display type 3: a top image, creator name and avatar, and a bottom
     * bar.
     */
    private class View03Holder {
        public RelativeLayout relaLayout;
        private ImageView topImageView;
        private TextView titleTextView;
        private TextView contentTextView;
        private TextView userName;
        private RoundedImageView userHeadImg;
        public BottomMoreView bottomMoreView;
    }

    /**
     * Display type 4 needs only the one image.
     */
    private class View04Holder {
        private ImageView centerImageView;
    }

    /**
     * Cached child views for display type 5, the avatar and text row with a bottom bar.
     */
    private class View05Holder {
        public RelativeLayout relaLayout;
        private TextView titleTextView;
        private TextView contentTextView;
        private TextView userTextView;
        private RoundedImageView userImageView;
        public BottomMoreView bottomMoreView;
    }

    /**
     * Cached child views for the video row; playMovie's tag carries the URL.
     */
    private class View06Holder {
        private RoundedImageView MovieImage;
        private View playMovie;
        private TextView titleTextView;
        private TextView contentTextView;
        private RelativeLayout relaLayout;
    }

    /**
     * Cached child views for display type 7.
     */
    private class View07Holder {
        private RoundedImageView leftImageView;
        private TextView titleTextView;
        private TextView contentTextView;
        private RelativeLayout relaLayout;
        private RoundedImageView userHeadImg;
        private TextView userName;
        public LeftTextButton zanLeftTextButton;
        public LeftTextButton messageLeftTextButton;
    }


    /**
     * @param isLike:是点赞还是取消点赞
     */
    public void postData(final View v, final boolean isLike, final IndexRecommend indexRecommend) {
        // Disables the tapped button until a callback re-enables it, so repeated taps cannot send
        // overlapping requests for the same row.
        v.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        // User and topic ids are sent as decimal strings, for example a topic id of 7 is sent as
        // "7".
        map.put("UserId", BaseApplication.userid + "");
        map.put("TopicId", indexRecommend.getTopicId() + "");
        String url;
        // isLike picks the add endpoint and false picks the cancel endpoint; both use the same
        // parameters and response type.
        if (isLike) {
            url = "https://interface.app.example/api/group/addtopicsupport.json";
        } else {
            url = "https://interface.app.example/api/group/canceltopicsupport.json";
        }
        ((FrameActivity) context).postData(url, "topicSupport", GroupTopicSupport.class,
                map, new Y_NetWorkSimpleResponse<GroupTopicSupport>() {
                    // Only a successful reply changes the item. On failure the item keeps its old
                    // count and flag, so the next bind draws the row from those old values.
                    @Override
                    public void successResponse(GroupTopicSupport responseInfo) {
                        // The count stored in the item comes from the server reply, not from the
                        // plus or minus one shown at tap time.
                        indexRecommend.setSupportCount(responseInfo.getTopicSupportCount());
                        // Storing the new flag decides the branch the next tap takes in
                        // SupportOnclick and the state later binds draw.
                        indexRecommend.setIsSupport(isLike ? 1 : 0);
                        v.setEnabled(true);
                    }

                    @Override
                    public void failResponse(JSONObject response) {
                        // A failed request re-enables the button but leaves the optimistic icon
                        // and count on screen until the row is bound again.
                        v.setEnabled(true);
                    }

                    @Override
                    public void endResponse() {
                        // The button is re-enabled here as well, so it comes back whichever of the
                        // callbacks runs.
                        v.setEnabled(true);
                    }
                });
    }
}
