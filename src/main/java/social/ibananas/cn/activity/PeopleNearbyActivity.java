/*
 * Lists nearby users 20 per page, with a filter panel for sex and online state. The filter button
 * and the mask toggle the panel, and the selection buttons update sexSelect and isOnline without
 * fetching anything. Confirming hides the panel, resets to page one and refetches. getData sends
 * pageIndex and both filters. The callbacks create the adapter, replace its items or append to
 * them, and on failure lower pageIndex, closing the screen when the first page could not load.
 */
package social.ibananas.cn.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.adapter.PeopleNearbyAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.NearbyPeople;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.widget.LoadListView.LoadListView;
import social.ibananas.cn.widget.SelectButton;
import social.ibananas.cn.widget.TitleBarView;

/**
 * 附近小伙伴
 */
public class PeopleNearbyActivity extends FrameActivity {

    @InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
    @InjectView(click = true, id = R.id.screeningPeople)
    private ImageView screeningPeople;
    @InjectView(click = true, id = R.id.maskView)
    private View maskView;
    @InjectView(id = R.id.relaLayout)
    private RelativeLayout relaLayout;
    @InjectView(click = true, id = R.id.screenSexAll)
    private SelectButton screenSexAll;
    @InjectView(click = true, id = R.id.screenSexMan)
    private SelectButton screenSexMan;
    @InjectView(click = true, id = R.id.screenSexWoman)
    private SelectButton screenSexWoman;
    @InjectView(click = true, id = R.id.stateAll)
    private SelectButton stateAll;
    @InjectView(click = true, id = R.id.stateOnline)
    private SelectButton stateOnline;
    @InjectView(click = true, id = R.id.screenOk)
    private TextView screenOk;

    private int pageIndex;
    private PeopleNearbyAdapter peopleNearbyAdapter;
    /**
     * This is true while the mask and relaLayout are visible. Every path that shows or hides them
     * updates it together with the button icon.
     */
    private boolean isShowScreen;
    //性别选择,默认为全部 男:0 女:1 全部:2
    private int sexSelect = 2;
    //状态选择 全部:0 在线:1
    private int isOnline;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_people_nearby);
    }

    @Override
    public void initData() {
        super.initData();
        // These initial selections match the defaults sexSelect 2 and isOnline 0.
        screenSexAll.setSelected(true);
        stateAll.setSelected(true);

        // Load-more stays off until a first page comes back full.
        loadListView.setPullLoadEnable(false);
        TitleBarView titleBarView = new TitleBarView(this, null, "附近小伙伴");
        loadListView.addHeaderView(titleBarView);

        pageIndex = 1;
        getData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        loadListView.setXListViewListener(new LoadListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before fetching. A failure lowers it again, so the same page
                // is retried.
                pageIndex++;
                getData();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.screeningPeople:
                // Both branches break, so the toggle never falls through into the maskView case.
                if (isShowScreen) {
                    maskView.setVisibility(View.INVISIBLE);
                    relaLayout.setVisibility(View.INVISIBLE);
                    screeningPeople.setImageResource(R.mipmap.ico_suspended_screening);
                    isShowScreen = false;
                    break;
                } else {
                    maskView.setVisibility(View.VISIBLE);
                    relaLayout.setVisibility(View.VISIBLE);
                    screeningPeople.setImageResource(R.mipmap.ico_suspended_button_exit);
                    isShowScreen = true;
                    break;
                }
            // Tapping the mask closes the panel just as the button does, but it keeps the chosen
            // filters and does not refetch.
            case R.id.maskView:
                maskView.setVisibility(View.INVISIBLE);
                relaLayout.setVisibility(View.INVISIBLE);
                screeningPeople.setImageResource(R.mipmap.ico_suspended_screening);
                isShowScreen = false;
                break;
            case R.id.screenSexAll:
                screenSexAll.setSelected(true);
                screenSexMan.setSelected(false);
                screenSexWoman.setSelected(false);
                // Choosing an option only records it. No request is made until screenOk is tapped.
                sexSelect = 2;
                break;
            case R.id.screenSexMan:
                screenSexAll.setSelected(false);
                screenSexMan.setSelected(true);
                screenSexWoman.setSelected(false);
                sexSelect = 0;
                break;
            case R.id.screenSexWoman:
                screenSexAll.setSelected(false);
                screenSexMan.setSelected(false);
                screenSexWoman.setSelected(true);
                sexSelect = 1;
                break;
            case R.id.stateAll:
                stateAll.setSelected(true);
                stateOnline.setSelected(false);
                isOnline = 0;
                break;
            case R.id.stateOnline:
                stateAll.setSelected(false);
                stateOnline.setSelected(true);
                isOnline = 1;
                break;
            case R.id.screenOk:
                maskView.setVisibility(View.INVISIBLE);
                relaLayout.setVisibility(View.INVISIBLE);
                screeningPeople.setImageResource(R.mipmap.ico_suspended_screening);
                // Resetting to page 1 makes the reply replace the list instead of appending to it.
                pageIndex = 1;
                isShowScreen = false;
                getData();
                break;
        }
    }

    private void getData() {
        // The progress dialog is shown only for the first page. Later pages rely on the list
        // footer's loading state.
        if (pageIndex == 1)
            showProgressDialog();
        String url = "https://api.example/api/user/getnearbypeoplelist.json";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", BaseApplication.userid);
        map.put("Sex", sexSelect);
        map.put("IsOnline", isOnline);
        map.put("PageIndex", pageIndex);
        map.put("PageSize", 20);
        url = PathParameterUtils.parameter(this, url, map, true);

        getTwoData(url, "nearbyPeopleList", "nearbyPeople", new Y_NetWorkResponse<NearbyPeople>() {
            @Override
            public void successResponse(List<NearbyPeople> datas, String result) {
                dismissProgressDialog();
                loadListView.stopLoadMore();
                // A new adapter is built only for a first page with default filters. Any other
                // first page replaces the items of the existing one. For example, confirming "man"
                // (sexSelect 0) goes through setItem, while confirming "all" and "all" again
                // builds a fresh adapter.
                if (pageIndex == 1 && sexSelect == 2 && isOnline == 0) {
                    peopleNearbyAdapter = new PeopleNearbyAdapter(PeopleNearbyActivity.this, datas);
                    loadListView.setAdapter(peopleNearbyAdapter);
                    // This branch only turns load-more on, for a full page of 20. It never turns
                    // it off.
                    if (datas.size() >= 20)
                        loadListView.setPullLoadEnable(true);
                } else {
                    if (pageIndex == 1) {
                        peopleNearbyAdapter.setItem(datas);
                        loadListView.setPullLoadEnable(datas.size() >= 20);
                    } else {
                        peopleNearbyAdapter.addItem(datas);
                        // A short page marks the end. For example, pages of 20, 20 and then 7
                        // switch load-more off after the third.
                        if (datas.size() < 20) {
                            loadListView.setPullLoadEnable(false);
                        }
                    }
                }
            }

            @Override
            public void failResponse(JSONObject result) {
                loadListView.loadMoreOver();
                // The rollback lets the next load-more retry this page. A failed first page brings
                // the value to 0.
                pageIndex--;
                dismissProgressDialog();
                // pageIndex has already been decremented, so 0 means the first page failed; a
                // filter's first page without users (the list exists) empties the list instead
                if (pageIndex == 0 && peopleNearbyAdapter == null) {
                    showToast("网络连接失败!");
                    finish();
                } else {
                    if (pageIndex == 0) peopleNearbyAdapter.setItem(new ArrayList<NearbyPeople>());
                    showToast("已加载全部用户，请稍候再试!");
                }
            }

            @Override
            public void endResponse() {
                loadListView.loadMoreOver();
                pageIndex--;
                dismissProgressDialog();
                // Unlike failResponse, this closes the screen whenever a first-page request ends
                // here, even if a list is already showing, such as after confirming a filter.
                if (pageIndex == 0) {
                    showToast("网络连接失败!");
                    finish();
                } else {
                    showToast("已加载全部用户，请稍候再试!");
                }
            }
        }, NearbyPeople.class);
    }
}
