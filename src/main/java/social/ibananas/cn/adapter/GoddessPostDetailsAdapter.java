/*
 * Pages through a list of ContentList items, using one ImageView per item that shows the big image
 * of its first picture. All views are built, and their images requested, once in the constructor.
 * instantiateItem and destroyItem only add or remove the prebuilt view for a position.
 * isViewFromObject works because instantiateItem returns that same view as the page key.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.entity.ContentList;
import social.ibananas.cn.utils.PicLoadingUtils;

public class GoddessPostDetailsAdapter extends PagerAdapter {

    private ImageView[] postDetailViews;
    private Context context;
    private List<ContentList> contentLists;

    public GoddessPostDetailsAdapter(Context context, List<ContentList> contentLists) {
        this.context = context;
        this.contentLists = contentLists;
        // One view per item, sized from the list at construction; items added to the list later
        // get no view.
        postDetailViews = new ImageView[contentLists.size()];

        for (int i = 0; i < postDetailViews.length; i++) {
            postDetailViews[i] = new ImageView(context);
            postDetailViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An item with an empty picture list shows the pictures_no placeholder instead.
            if (contentLists.get(i).getPictureList().size() > 0) {
                PicLoadingUtils.initImageLoader(contentLists.get(i).getPictureList().get(0).getBigImgUrl(), postDetailViews[i]);
            } else {
                postDetailViews[i].setImageResource(R.mipmap.pictures_no);
            }

        }
    }

    @Override
    public int getCount() {
        return contentLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(postDetailViews[position % postDetailViews.length]);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(postDetailViews[position % postDetailViews.length], 0);
        // position % length maps the page back into the array. Because getCount equals the list
        // size, the result is the position itself, so page 2 of 5 gives index 2.
        return postDetailViews[position % postDetailViews.length];
    }
}
