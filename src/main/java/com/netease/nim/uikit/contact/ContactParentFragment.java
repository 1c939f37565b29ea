/*
 * Two-tab contacts screen. initView fills a fragment list with a friends page and a team page,
 * hands that list to a pager adapter on the view pager, and links the sliding tab strip to the
 * pager. Tab titles are taken from mTitles at the same index as the fragment list.
 */
package com.netease.nim.uikit.contact;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.jalrino.tablayout.SlidingTabLayout;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.widget.NoScrollViewPager;

import im.mina.chat.R;

import java.util.ArrayList;

public class ContactParentFragment extends BaseFragment {

    private MyPagerAdapter mAdapter;
    private final String[] mTitles = {"好友", "群聊"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    @BindView(R.id.sliding_tab_layout)
    SlidingTabLayout sliding_tab_layout;
    @BindView(R.id.mViewPager_fh)
    NoScrollViewPager mViewPager_fh;
    @Override
    protected void initView() {
        // Cleared first so that running initView again does not append a second pair of pages.
        mFragments.clear();
        mFragments.add(new MyFriendNewFragment());
        mFragments.add(new MyTeamNewFragment());
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager_fh.setAdapter(mAdapter);
        mViewPager_fh.setNoScroll(true);
        // The offscreen limit equals the page count, so the pager keeps both pages alive instead
        // of recreating them when the tab changes.
        mViewPager_fh.setOffscreenPageLimit(mFragments.size());
        sliding_tab_layout.setViewPager(mViewPager_fh);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact_parent;
    }

    @Override
    public void initPresenter() {
        
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mTitles needs at least as many entries as mFragments, because getCount is taken from
            // the fragment list.
            return mTitles[position];
        }
    }

}
