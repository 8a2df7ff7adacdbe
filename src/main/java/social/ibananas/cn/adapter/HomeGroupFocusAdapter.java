/*
 * Backs a banner pager. One ImageView per banner is built up front, loaded with its image and
 * given a click action chosen by the banner's type. The pager then adds and removes those same
 * views, indexing them by position modulo the array length. Types 1 and 2 open a post or a group
 * by object id, 3 opens a web page, 4, 5, 6 and 8 open fixed screens, and any other type does
 * nothing.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import social.ibananas.cn.activity.GroupPostActivity;
import social.ibananas.cn.activity.IntegralExchangeActivity;
import social.ibananas.cn.activity.MeDataActivity;
import social.ibananas.cn.activity.PeopleNearbyActivity;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.activity.PostDetailsActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.entity.GroupBanner;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;

/**
 * @Description 首页帖子界面的焦点适配器
 */
public class HomeGroupFocusAdapter extends PagerAdapter {
    //焦点图的集合
    private List<GroupBanner> groupBannerList;
    //return 的类型数组
    private ImageView mImageViews[];

    /**
     * The view array is sized once from the list here, while getCount reads the list's current
     * size each time.
     */
    public HomeGroupFocusAdapter(final Context context, final List<GroupBanner> groupBannerList) {
        this.groupBannerList = groupBannerList;
        //实例化焦点图
        mImageViews = new ImageView[groupBannerList.size()];

        //对焦点图的集合进行遍历,实例化焦点图的图片
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = new ImageView(context);
            mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // finalI gives each listener its own fixed index; the banner is looked up at tap time,
            // not when the listener is built.
            final int finalI = i;
            mImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (groupBannerList.get(finalI).getType()) {
                        case 1: {
                            Bundle bundle = new Bundle();
                            bundle.putInt("topicId", groupBannerList.get(finalI).getObjectId());
                            // Topic type 2 adds an isWeb flag for the post detail screen; other
                            // topic types send only the id.
                            if (groupBannerList.get(finalI).getTopicType() == 2) {
                                bundle.putBoolean("isWeb", true);
                            }
                            ((FrameActivity) context).startAct(PostDetailsActivity.class, bundle);
                            break;
                        }
                        case 2: {
                            Bundle bundle = new Bundle();
                            bundle.putInt("groupId", groupBannerList.get(finalI).getObjectId());
                            // The group name passed is a fixed recommended-group label, not a name
                            // taken from the banner.
                            bundle.putString("groupName", "推荐小组");
                            ((FrameActivity) context).startAct(GroupPostActivity.class, bundle);
                            break;
                        }
                        case 3: {
                            Bundle bundle = new Bundle();
                            bundle.putString("webUrl", groupBannerList.get(finalI).getWebUrl());
                            ((FrameActivity) context).startAct(WebUrlActivity.class, bundle);
                            break;
                        }
                        case 4:
                            ((FrameActivity) context).startAct(PeopleNearbyActivity.class);
                            break;
                        case 5:
                            ((FrameActivity) context).startAct(IntegralExchangeActivity.class);
                            break;
                        case 6:
                            ((FrameActivity) context).startAct(MeDataActivity.class);
                            break;
                        case 8:
                            ((FrameActivity) context).startAct(PointsRuleActivity.class);
                            break;
                    }
                }
            });

            // Each image is requested once, at construction, not each time the pager instantiates
            // its page.
            PicLoadingUtils.initImageLoader(groupBannerList.get(i).getImgUrl(), mImageViews[i]);
        }
    }

    @Override
    public int getCount() {
        return groupBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the ImageViews themselves, so an identity check is enough to match a view to
        // its key.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
    }

    /**
     * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
        // The added view is also returned as the page key that isViewFromObject compares; with
        // three banners, position 4 maps to view 1.
        return mImageViews[position % mImageViews.length];
    }

    public List<GroupBanner> getGroupBannerList() {
        return groupBannerList;
    }
}
