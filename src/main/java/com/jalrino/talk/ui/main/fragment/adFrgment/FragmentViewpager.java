/*
 * Feeds a fixed list of fragments to a ViewPager, one page per entry, and takes each page title
 * from the same index of a parallel list.
 */
package com.jalrino.talk.ui.main.fragment.adFrgment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; titles[i] names page i.
 */
public class FragmentViewpager extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public FragmentViewpager(FragmentManager manager, List<Fragment> fragments, List<String> titles) {
        // This behavior resumes only the current page and leaves the others merely started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or shorter title list gives null titles, so three fragments with two titles
        // leave page 2 untitled.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
