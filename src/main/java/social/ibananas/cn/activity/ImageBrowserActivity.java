/*
 * Full-screen image viewer. The intent's imageList array is both the page source and the counter's
 * total, and imageIndex picks the starting page. Each page is an ImageView created when needed and
 * removed when the pager drops it. Every image has the activity as its click listener, and
 * widgetClick closes the viewer for any click.
 */
package social.ibananas.cn.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;

/**
 * 看大图: extras imageList (图片地址数组), imageIndex (先显示第几张); 左右滑动翻页, 点图片关闭
 */
public class ImageBrowserActivity extends FrameActivity {

    @InjectView(id = R.id.imageViewPager)
    private ViewPager imageViewPager;

    @InjectView(id = R.id.imageIndexText)
    private TextView imageIndexText;

    /**
     * Read once in initData, then used by the adapter count, page building and the counter text.
     */
    private String[] imageList;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_image_browser);
    }

    @Override
    public void initData() {
        imageList = getIntent().getStringArrayExtra("imageList");
        imageViewPager.setAdapter(new ImagePagerAdapter());
        int index = getIntent().getIntExtra("imageIndex", 0);
        // Must come after setAdapter, because the pager has no pages before that. The counter is
        // set directly so it is correct before any swipe.
        imageViewPager.setCurrentItem(index);
        showIndex(index);
    }

    @Override
    public void initWidget() {
        imageViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        finish();
    }

    private void showIndex(int position) {
        // Shows a 1-based index: position 0 of 5 images reads "1/5".
        imageIndexText.setText((position + 1) + "/" + imageList.length);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageBrowserActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The activity handles the click, and widgetClick ignores which view was clicked, so
            // tapping any image closes the viewer.
            imageView.setOnClickListener(ImageBrowserActivity.this);
            PicLoadingUtils.initImageLoader(imageList[position], imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager has dropped, so only pages near the current one stay
            // attached.
            container.removeView((View) object);
        }
    }
}
