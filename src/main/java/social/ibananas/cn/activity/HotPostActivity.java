/*
 * Forum screen with three post lists in a ViewPager, switched by three tab buttons, plus a button
 * to create a post. tabChange keeps the tab styling in step with the page, whether the change
 * comes from a tap or a swipe, and setVisibility animates the header and create button in or out.
 * The activity is subscribed to EventBus from setRootView until onDestroy. Like and comment events
 * are pushed to all three fragments, and a picked photo is shrunk and sent to a square crop whose
 * result onActivityResult passes to PopUserDataView.updatePopHead.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.appenum.LoginPopCameraType;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.event.BaseEvent;
import social.ibananas.cn.event.EventBusEntity;
import social.ibananas.cn.event.PostCommentEvent;
import social.ibananas.cn.event.PostLoveEvent;
import social.ibananas.cn.fragment.CrossPostFragment;
import social.ibananas.cn.fragment.HotPostFragment;
import social.ibananas.cn.fragment.NewPostFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.io.ImageUtils;
import social.ibananas.cn.utils.phone.AppUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.PopUserDataView;

/**
 *  描述 论坛
 */

public class HotPostActivity extends FrameActivity {

    @InjectView(click = true, id = R.id.tab0)
    private Button tab0;

    @InjectView(click = true, id = R.id.tab1)
    private Button tab1;

    @InjectView(click = true, id = R.id.tab2)
    private Button tab2;

    @InjectView(id = R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(click = true,id = R.id.createPost)
    private ImageView createPost;
    @InjectView(id = R.id.lineLayout)
    private LinearLayout lineLayout;
    /**
     * Enter and exit animations for the header row (line_*) and the create button (ring_*); they
     * are loaded once in initData and used by setVisibility.
     */
    private Animation line_in,line_out,ring_in,ring_out;

    public int sex=0;

    /**
     * Pages in fixed order: 0 new, 1 hot, 2 cross. onEventMainThread casts by these indexes, so
     * the order here and there must match.
     */
    private List<Fragment> fragmentList;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_hotpost);
        // Registering here pairs with the unregister in onDestroy; events arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }



    @Override
    public void initData() {
        super.initData();

        // Top padding of the status bar height plus 5 dp keeps the header below the status bar.
        lineLayout.setPadding(0, AppUtils.getStatusHeight(this)+ DensityUtils.dp2px(5, this),0,0);

        line_in= AnimationUtils.loadAnimation(this,R.anim.home_line_in);
        line_out= AnimationUtils.loadAnimation(this,R.anim.home_line_out);
        ring_in= AnimationUtils.loadAnimation(this,R.anim.home_ring_in);
        ring_out= AnimationUtils.loadAnimation(this,R.anim.home_ring_out);

        // With three pages, a limit of 2 keeps every page within reach of any current page, so
        // none is torn down while swiping; for example, from page 0, page 2 is two away.
        viewPager.setOffscreenPageLimit(2);
        InitViewPager();
    }

    private void InitViewPager() {

        fragmentList=new ArrayList<Fragment>();
        Fragment newPostFragment=new NewPostFragment();
        Fragment hotPostFragment=new HotPostFragment();
        Fragment crossPostFragment=new CrossPostFragment();

        fragmentList.add(newPostFragment);
        fragmentList.add(hotPostFragment);
        fragmentList.add(crossPostFragment);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return fragmentList.get(position);
            }
            @Override
            public int getCount()
            {
                return fragmentList.size();
            }
        });
        // The listener is attached only after this call, so tabChange(1) is called directly to
        // style the initial hot tab.
        viewPager.setCurrentItem(1);
        tabChange(1);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Keeps the tab styling in step when the user swipes between pages.
            tabChange(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
       switch (v.getId()){
           case R.id.createPost:
               startAct(PostCreateActivity.class);
               break;

           // Each tab tap styles the tab, then moves the pager; setCurrentItem fires
           // onPageSelected when the page actually changes, which repeats tabChange with the same
           // index.
           case R.id.tab0:
               tabChange(0);
               viewPager.setCurrentItem(0);
               break;
           case R.id.tab1:
               tabChange(1);
               viewPager.setCurrentItem(1);
               break;
           case R.id.tab2:
               tabChange(2);
               viewPager.setCurrentItem(2);
               break;
       }
    }

    private void tabChange(int onchange)
    {
       // The chosen tab gets the me_tab_layout background with black text, and the other two get a
       // black background with white text; any index other than 0 to 2 leaves the styling
       // unchanged.
       switch (onchange){
           case 0:
               tab0.setBackgroundResource(R.drawable.me_tab_layout);
               tab0.setTextColor(Color.BLACK);
               tab1.setBackgroundColor(Color.BLACK);
               tab1.setTextColor(Color.WHITE);
               tab2.setBackgroundColor(Color.BLACK);
               tab2.setTextColor(Color.WHITE);
               break;
           case 1:
               tab1.setBackgroundResource(R.drawable.me_tab_layout);

               tab1.setTextColor(Color.BLACK);
               tab0.setBackgroundColor(Color.BLACK);
               tab0.setTextColor(Color.WHITE);
               tab2.setBackgroundColor(Color.BLACK);
               tab2.setTextColor(Color.WHITE);
               break;
           case 2:
               tab2.setBackgroundResource(R.drawable.me_tab_layout);
               tab2.setTextColor(Color.BLACK);
               tab0.setBackgroundColor(Color.BLACK);
               tab0.setTextColor(Color.WHITE);
               tab1.setBackgroundColor(Color.BLACK);
               tab1.setTextColor(Color.WHITE);
               break;
       }
        // 切换tab时显示 lineLayout  createPost
        lineLayout.setVisibility(View.VISIBLE);
        createPost.setVisibility(View.VISIBLE);
    }


    public void setVisibility(boolean isVisibility){
        // Stops any animation still running so it does not overlap the next one; the state checks
        // below make repeated calls with the same value do nothing, so setVisibility(true) twice
        // animates only once.
        lineLayout.clearAnimation();
        createPost.clearAnimation();
        if(isVisibility){
            if(lineLayout.getVisibility()==View.INVISIBLE){
                lineLayout.setVisibility(View.VISIBLE);
                lineLayout.startAnimation(line_in);
                createPost.setVisibility(View.VISIBLE);
                createPost.startAnimation(ring_in);
            }
        }else{
            if(lineLayout.getVisibility()==View.VISIBLE){
                lineLayout.setVisibility(View.INVISIBLE);
                lineLayout.startAnimation(line_out);
                createPost.setVisibility(View.INVISIBLE);
                createPost.startAnimation(ring_out);
            }
        }
    }

    /**
     * umeng分享|裁剪头像专用 需要写到所用的activity回调里面
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /***********************分享回调代码区域**********************/
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
        // Crop.start in the cropping library reports its result under Crop.REQUEST_CROP.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK && PopUserDataView.updatePopHead!=null)
            {
                // The path matches the crop destination set in onEventMainThread; the update is
                // skipped when no updatePopHead listener is set.
                PopUserDataView.updatePopHead.updateHead(Environment.getExternalStorageDirectory().getPath() +"/bananas/cache/headimg.jpg");
            }
        }



    }

    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PostLoveEvent) {
            ((NewPostFragment)fragmentList.get(0)).setIsSupport(((PostLoveEvent) event).getIsSupport(),((PostLoveEvent) event).getSupportCount(),((PostLoveEvent) event).getPosition(),((PostLoveEvent) event).getTopicId());
            ((HotPostFragment)fragmentList.get(1)).setIsSupport(((PostLoveEvent) event).getIsSupport(),((PostLoveEvent) event).getSupportCount(),((PostLoveEvent) event).getPosition(),((PostLoveEvent) event).getTopicId());
            ((CrossPostFragment)fragmentList.get(2)).setIsSupport(((PostLoveEvent) event).getIsSupport(),((PostLoveEvent) event).getSupportCount(),((PostLoveEvent) event).getPosition(),((PostLoveEvent) event).getTopicId());
        }else if (event instanceof PostCommentEvent){
            ((NewPostFragment)fragmentList.get(0)).setCommentCount((PostCommentEvent)event);
            ((HotPostFragment)fragmentList.get(1)).setCommentCount((PostCommentEvent)event);
            ((CrossPostFragment)fragmentList.get(2)).setCommentCount((PostCommentEvent)event);
        }else if (event instanceof EventBusEntity) {
            // Only picks tagged with LoginPopCameraType.hotpost are handled here; an empty list is
            // ignored, and only the first picture is used.
            if (((EventBusEntity) event).getLoginPopCameraType() == LoginPopCameraType.hotpost) {
                List<String> pics = ((EventBusEntity) event).getDatas();
                if (pics.size() != 0) {
                    // 规定压缩后的宽度  大小 500
                    String head = (String) ImageUtils.getSmallImage(HotPostActivity.this, pics.get(0), 500).get("file");
                    // getSmallImage returns a map whose file entry is the path of the compressed
                    // copy; a null path skips the crop.
                    if (head != null) {
                        //判断裁剪的文件夹是否存在
                        File file= new File(Environment.getExternalStorageDirectory().getPath() +"/bananas/cache/");
                        // Makes the cache folder that the crop writes headimg.jpg into.
                        if(!file.exists()){
                            file.mkdir();
                        }
                        Uri destination = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() +"/bananas/cache/headimg.jpg");
                        // Starts a square crop from the compressed file into headimg.jpg; the
                        // result comes back through onActivityResult under Crop.REQUEST_CROP.
                        Crop.of(Uri.parse("file://" + head), destination)
                                .asSquare()
                                .start(HotPostActivity.this);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
