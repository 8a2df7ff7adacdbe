/*
 * Drives a ViewPager whose pages are Fragments held in a replaceable list. instantiateItem and
 * destroyItem only queue add, attach or detach steps on one shared FragmentTransaction, which
 * finishUpdate commits and runs at once. setPrimaryItem keeps track of the one page whose menu and
 * user-visible hint are switched on.
 */
package social.ibananas.cn.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页 ViewPager 的适配器。MainActivity 切换底部标签时用 setFragments 换成另一组
 * Fragment 并重新 setAdapter，所以这里按 Fragment 实例(而不是按位置)管理页面:
 * 离开的 Fragment 只 detach，再次显示同一实例时 attach，未加过的才 add。
 * (support-v4 r7 的 FragmentPagerAdapter 按 "位置" 找 Fragment，换组后会显示旧组的页面。)
 */
public class HomePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by the first instantiateItem or destroyItem of an update pass and cleared in
     * finishUpdate, so every page change of one pass goes into a single commit.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * The page currently marked visible; any other page that gets instantiated starts hidden.
     */
    private Fragment mCurrentPrimaryItem = null;
    private List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this.mFragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * 换成另一组 Fragment。调用后需再 viewPager.setAdapter(this)(MainActivity 就是这样做的):
     * ViewPager 会按实例 detach 旧组的页面，再显示新组。
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment that is not in the current list gets POSITION_NONE, so the pager drops it.
        // For example, after setFragments with a new group, an old fragment's indexOf is -1, which
        // maps to POSITION_NONE.
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A detached fragment still belongs to the manager, so it is reattached rather than added
        // a second time. Only a fragment that was never added goes into the container's id.
        if (fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            mCurTransaction.add(container.getId(), fragment);
        }
        // Pages other than the primary start with their menu and hint off, so an off-screen
        // fragment does not act as visible until setPrimaryItem turns it on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach keeps the Fragment instance in the manager and removes its view, so a later
        // instantiateItem can attach the same instance again.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The method acts only when the primary changes: the old page is hidden before the new one
        // is shown. A null object just hides the old page.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // has been saved. executePendingTransactions then runs it immediately instead of
            // leaving it posted.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the fragment's root view, which is null until the fragment has created
        // its view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across save and restore.
        return null;
    }
}
