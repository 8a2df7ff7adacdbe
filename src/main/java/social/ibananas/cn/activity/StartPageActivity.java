/*
 * Shows a five-page swipeable intro while registering the device with the server to get a user id
 * and then checking whether the user's sex is set. initData builds the pager and starts
 * activateUser. Its success callback stores the id in BaseApplication and in preferences and only
 * then calls getSexData, which reads that id. The page listener keeps the dot indicator in step
 * and notifies the last fragment when it is shown.
 */
package social.ibananas.cn.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.UserInfo;
import social.ibananas.cn.entity.UserSexInfoEntity;
import social.ibananas.cn.fragment.StartFivesFragment;
import social.ibananas.cn.fragment.StartPageFourFragment;
import social.ibananas.cn.fragment.StartPageOneFragment;
import social.ibananas.cn.fragment.StartPageThreeFragment;
import social.ibananas.cn.fragment.StartPageTwoFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.framework.Y_NetWorkSimpleResponse;
import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.phone.DeviceUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.autoscrollviewpager.PageIndicatorView;

public class StartPageActivity extends FrameActivity {

    /**引导页*/
    @InjectView(id = R.id.focusmap)
    private ViewPager focusmap;
    @InjectView(id = R.id.pageView)
    private PageIndicatorView pageView;
    /**
     * Kept as a field so that MyOnPageChangeListener can call the last page directly.
     */
    private StartFivesFragment startFivesFragment;
    
    @Override
    public void setRootView() {
	setContentView(R.layout.activity_startpage);
    }

    @Override
    public void initData() {
    	//初始化引导页
    	initFragment();
    	
    	//第一次進入身分識別並且獲取UserID
    	activateUser();
    }
    
    /** 第一次進入身分識別並且獲取UserID*/
	private void activateUser() {
		//返回userID
		Map<String, String> map = new HashMap<String, String>();
		map.put("Imei", DeviceUtils.getIMEI(this));
		map.put("Imsi", DeviceUtils.getIMSI(this));
		map.put("UserId", "0");
		String url = "https://interface3.0.0.1.shop-demo.example/api/user/activateuser.json";
		// Only success moves the chain forward; failResponse and endResponse are empty, so a
		// failed request stores no user id and never asks for sex data.
		postData(url, "userInfo", UserInfo.class, map, new Y_NetWorkSimpleResponse<UserInfo>() {

			@Override
			public void successResponse(UserInfo bean) {
				BaseApplication.userid = bean.getUserId();
				SavePreference.save(StartPageActivity.this, "userid",
						bean.getUserId());
				
				// Called here, not from initData, because it needs the BaseApplication.userid
				// value set just above.
				getSexData();
			}

			@Override
			public void failResponse(JSONObject response) {
			}

			@Override
			public void endResponse() {
			}
		});
	}
	
	/**获取性别信息*/
	private void getSexData() {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("UserId", BaseApplication.userid);
		String url = "https://interface3.0.0.1.shop-demo.example/api/user/getsexisnull.json";

		url = PathParameterUtils.parameter(this, url, map, false);

		getData(url, "userSexInfo", new Y_NetWorkSimpleResponse<UserSexInfoEntity>() {

			@Override
			public void successResponse(UserSexInfoEntity bean) {
				// Zero means the server already has a sex value: it is cached in BaseApplication
				// and saved, and user_sex is saved as false. Any other value saves user_sex as
				// true and leaves sex untouched.
				if (bean.getSexIsnull() == 0) {
					BaseApplication.sex = bean.getSex();
					SavePreference.save(StartPageActivity.this, "sex",
							bean.getSex());
					SavePreference.save(StartPageActivity.this, "user_sex", false);
				} else {
					SavePreference.save(StartPageActivity.this, "user_sex",
							true);
				}
			}

			@Override
			public void failResponse(JSONObject response) {
				// A failure saves user_sex as false, the same as the branch where the sex is
				// known.
				SavePreference.save(StartPageActivity.this, "user_sex", false);
			}

			@Override
			public void endResponse() {
				SavePreference.save(StartPageActivity.this, "user_sex", false);
			}
		}, UserSexInfoEntity.class);
	}
    
    @Override
    public void initWidget() {
	super.initWidget();
	
	//關閉右滑退出的手勢
	swipeBackLayout.setEnableGesture(false);
    }
    
    
    /**Fragment*/
    private void initFragment() {
	   // List order is page order; startFivesFragment ends up at index 4, which onPageSelected
	   // checks for.
	   final List<FrameFragmentV4> fragmentList = new ArrayList<FrameFragmentV4>();
	   fragmentList.add(new StartPageOneFragment());
	   fragmentList.add(new StartPageTwoFragment());
	   fragmentList.add(new StartPageThreeFragment());
	   fragmentList.add(new StartPageFourFragment());
	   startFivesFragment = new StartFivesFragment();
       fragmentList.add(startFivesFragment);

	   focusmap.setAdapter(new FragmentPagerAdapter(
		getSupportFragmentManager()) {
	    @Override
	    public Fragment getItem(int i) {
		return fragmentList.get(i);
	    }

	    @Override
	    public int getCount() {
		return fragmentList.size();
	    }
	});
	
	   //设置滑动时候缓存的fragment数量
	   focusmap.setOffscreenPageLimit(4);
	    
	   //滚动点
	   pageView.setTotalPage(fragmentList.size());
	   // Starts at 0 to match the pager's first page; onPageSelected updates it from then on.
	   pageView.setCurrentPage(0);
	    
	   //设置滚动监听
	   focusmap.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			pageView.setCurrentPage(position);
			BananasLoger.debug("position"+position);
			// Index 4 is the last page; selecting it calls ShowPageTime and sets isFirves to true,
			// and selecting any other page sets it back to false. If the fragment list changes,
			// this index must change with it.
			if (position == 4) {
				startFivesFragment.ShowPageTime();
				startFivesFragment.isFirves = true;
			}else{
				startFivesFragment.isFirves = false;
			}
		}

    }

}
