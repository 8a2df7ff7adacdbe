/*
 * Search screen with three tabbed pages for posts, users and groups, held in a ViewPager. The
 * query in editSearch goes to the fragment of the current page when the search button or the
 * keyboard's search key is pressed. It goes again when the user switches to a page whose last
 * query differs from the text. fragmentList keeps the fragments in a fixed order, posts at 0,
 * users at 1 and groups at 2, and every cast by index depends on that order. tabChange keeps the
 * tab colours in step with the selected page.
 */
package social.ibananas.cn.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.fragment.SearchGroupFragment;
import social.ibananas.cn.fragment.SearchPostFragment;
import social.ibananas.cn.fragment.SearchUserFragment;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.FrameFragmentV4;
import social.ibananas.cn.utils.phone.AppUtils;

/**
 * 搜索界面
 */
public class SearchTActivity extends FrameActivity {
    @InjectView(id = R.id.editSearch)
    private EditText editSearch;
    @InjectView(click = true, id = R.id.searchButton)
    private TextView searchButton;
    @InjectView(click = true, id = R.id.groupSearch)
    private LinearLayout groupSearch;//圈子搜索
    @InjectView(click = true, id = R.id.userSearch)
    private LinearLayout userSearch;//用户搜索
    @InjectView(click = true, id = R.id.postSearch)
    private LinearLayout postSearch;//帖子搜索
    @InjectView(id = R.id.postSearchText)
    private TextView postSearchText;
    @InjectView(id = R.id.postSearchView)
    private View postSearchView;
    @InjectView(id = R.id.userSearchText)
    private TextView userSearchText;
    @InjectView(id = R.id.userSearchView)
    private View userSearchView;
    @InjectView(id = R.id.groupSearchText)
    private TextView groupSearchText;
    @InjectView(id = R.id.groupSearchView)
    private View groupSearchView;
    @InjectView(id = R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(id = R.id.viewsContainer)
    private View viewsContainer;
    /**
     * Pager pages in index order. instantiateItem replaces entries with restored fragments, so
     * look fragments up through this list rather than holding separate references.
     */
    private List<FrameFragmentV4> fragmentList;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_search_t);
    }

    @Override
    public void initData() {
        super.initData();
        BaseApplication.mShareAPI = UMShareAPI.get(SearchTActivity.this);
        // Sizes the placeholder view to the status bar height, reserving that strip at the top of
        // the layout.
        viewsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusHeight(this)));
        viewPager.setOffscreenPageLimit(2);//三个页面都保留
        InitViewPager();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.searchButton://点击搜索
                // An empty box only shows a toast; any non-empty text, even spaces alone, starts a
                // search.
                if (editSearch.getText().length() > 0) {
                    // The progress dialog is shown here before the search; searches started from
                    // tabChange show none.
                    showProDialogCloseTouch("正在搜索...");
                    switch (viewPager.getCurrentItem()) {//从当前page搜索
                        case 0://搜索帖子
                            ((SearchPostFragment) fragmentList.get(0)).startSearch(editSearch.getText().toString());
                            break;
                        case 1://搜索用户
                            ((SearchUserFragment) fragmentList.get(1)).startSearch(editSearch.getText().toString());
                            break;
                        case 2://搜索圈子
                            ((SearchGroupFragment) fragmentList.get(2)).startSearch(editSearch.getText().toString());
                            break;
                    }
                } else {
                    showToast("请输入有效内容");
                }
                break;
            // Tab headers only switch the page; the highlight and any pending search follow from
            // onPageSelected calling tabChange.
            case R.id.postSearch:
                viewPager.setCurrentItem(0);//切换到第一页
                break;
            case R.id.userSearch:
                viewPager.setCurrentItem(1);//切换到第二页
                break;
            case R.id.groupSearch:
                viewPager.setCurrentItem(2);//切换到第三页
                break;
        }
    }

    /**
     * 给viewpage初始化
     */
    private void InitViewPager() {
        // The order of these adds fixes the page index of each search type, as used by
        // widgetClick, tabChange and the editor listener.
        fragmentList = new ArrayList<>();
        fragmentList.add(new SearchPostFragment());//搜索帖子
        fragmentList.add(new SearchUserFragment());//搜索用户
        fragmentList.add(new SearchGroupFragment());//搜索圈子
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // The adapter calls this only when the fragment manager holds no fragment for the
                // position; otherwise instantiateItem returns the existing one.
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建后页面用的是恢复的fragment，列表里也换成它
                FrameFragmentV4 fragment = (FrameFragmentV4) super.instantiateItem(container, position);
                fragmentList.set(position, fragment);
                return fragment;
            }
        });
        viewPager.setCurrentItem(0);
        // The page listener is attached only afterwards, so the first tab is coloured by calling
        // tabChange directly. With the box still empty, no search runs.
        tabChange(0);
        // Only onPageSelected does any work; scroll progress and state changes are ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Colours the chosen tab's text and underline with the title colour and greys out the other
     * two. It then reruns the search on that page only when the box has text and the page's
     * SearchKey is null or different. Example: after searching posts for "abc", moving to users
     * with a null SearchKey searches users for "abc"; moving back to posts does nothing if its
     * SearchKey already equals "abc".
     */
    private void tabChange(int position) {
        switch (position) {
            case 0:
                postSearchText.setTextColor(getResources().getColor(R.color.title_bg_day));
                postSearchView.setBackgroundColor(getResources().getColor(R.color.title_bg_day));
                userSearchText.setTextColor(getResources().getColor(R.color.gray_9));
                userSearchView.setBackgroundColor(getResources().getColor(R.color.transparent));
                groupSearchText.setTextColor(getResources().getColor(R.color.gray_9));
                groupSearchView.setBackgroundColor(getResources().getColor(R.color.transparent));
                if ((((SearchPostFragment) fragmentList.get(0)).SearchKey == null || !((SearchPostFragment) fragmentList.get(0)).SearchKey.equals(editSearch.getText().toString()))
                        && editSearch.getText().length() > 0) {
                    ((SearchPostFragment) fragmentList.get(0)).startSearch(editSearch.getText().toString());
                }
                break;
            case 1:
                userSearchText.setTextColor(getResources().getColor(R.color.title_bg_day));
                userSearchView.setBackgroundColor(getResources().getColor(R.color.title_bg_day));
                postSearchText.setTextColor(getResources().getColor(R.color.gray_9));
                postSearchView.setBackgroundColor(getResources().getColor(R.color.transparent));
                groupSearchText.setTextColor(getResources().getColor(R.color.gray_9));
                groupSearchView.setBackgroundColor(getResources().getColor(R.color.transparent));

                if ((((SearchUserFragment) fragmentList.get(1)).SearchKey == null || !((SearchUserFragment) fragmentList.get(1)).SearchKey.equals(editSearch.getText().toString()))
                        && editSearch.getText().length() > 0) {
                    ((SearchUserFragment) fragmentList.get(1)).startSearch(editSearch.getText().toString());
                }
                break;
            case 2:
                groupSearchText.setTextColor(getResources().getColor(R.color.title_bg_day));
                groupSearchView.setBackgroundColor(getResources().getColor(R.color.title_bg_day));
                userSearchText.setTextColor(getResources().getColor(R.color.gray_9));
                userSearchView.setBackgroundColor(getResources().getColor(R.color.transparent));
                postSearchText.setTextColor(getResources().getColor(R.color.gray_9));
                postSearchView.setBackgroundColor(getResources().getColor(R.color.transparent));
                if ((((SearchGroupFragment) fragmentList.get(2)).SearchKey == null || !((SearchGroupFragment) fragmentList.get(2)).SearchKey.equals(editSearch.getText().toString()))
                        && editSearch.getText().length() > 0) {
                    ((SearchGroupFragment) fragmentList.get(2)).startSearch(editSearch.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share API bound to this activity in initData.
        BaseApplication.mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Turns off the base activity's swipe-back gesture on this screen.
        swipeBackLayout.setEnableGesture(false);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled, and it repeats the search button
                // logic for the current page.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击键盘搜索

                    if (editSearch.getText().length() > 0) {

                        showProDialogCloseTouch("正在搜索...");
                        switch (viewPager.getCurrentItem()) {//从当前page搜索
                            case 0://搜索帖子
                                ((SearchPostFragment) fragmentList.get(0)).startSearch(editSearch.getText().toString());
                                break;
                            case 1://搜索用户
                                ((SearchUserFragment) fragmentList.get(1)).startSearch(editSearch.getText().toString());
                                break;
                            case 2://搜索圈子
                                ((SearchGroupFragment) fragmentList.get(2)).startSearch(editSearch.getText().toString());
                                break;
                        }
                    } else {
                        showToast("请输入有效内容");
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }
}
