/*
 * Builds a tabbed pager of eight channel pages, each an AdFragment that receives a channel id in
 * its arguments, and shows a fixed heading above it. initView fills the page list and the
 * tab-title list in the same loop, so tab i names page i. Each time the fragment is shown again
 * after being hidden, it reads the floating-button rules held by MainActivity. It then shows or
 * hides each rule's button depending on whether that rule's page list contains "middle".
 */
package com.jalrino.talk.ui.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.main.fragment.adFrgment.ADBean;
import com.jalrino.talk.ui.main.fragment.adFrgment.AdFragment;
import com.jalrino.talk.ui.main.fragment.adFrgment.FragmentViewpager;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse;

import java.util.ArrayList;
import java.util.List;

public class CpuAdFragment extends BaseFragment {
    public static final String TAG = CpuAdFragment.class.getSimpleName();


    /**
     * CpuAdFragment_ViewBinding fills these fields from the inflated layout; of them, only
     * index_title, tab_layout and viewPager are used in this class.
     */
    @BindView(R.id.index_title)
    TextView index_title;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.layoutMenu)
    RelativeLayout layoutMenu;
    @BindView(R.id.cpuDataContainer)
    LinearLayout cpuDataContainer;
    @BindView(R.id.tab_layout)
    TabLayout tab_layout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.rl_back)
    RelativeLayout rl_back;
    private LinearLayout linearLayout;

    /**
     * Heading put into index_title; if it were empty, index_title would keep the visibility set by
     * the layout.
     */
    private String mTitle = "热门资讯";

    /**
     * 根据悬浮球配置的页面列表，控制本页面上悬浮球的显示与隐藏
     */
    private void controlFloatingView() {
        // Starts empty so that when the host activity is not MainActivity the method does nothing.
        List<CheckForUpdateResponse.ResultDataEntity.FloatingControlBean> floatingControlBeanList = new ArrayList<>();
        if (getActivity() instanceof MainActivity) {
            MainActivity rootActivity = (MainActivity) getActivity();
            floatingControlBeanList = rootActivity.getControlList();
        }
        if (!floatingControlBeanList.isEmpty()) {
            //遍历配置，控制悬浮球的 显示与否
            for (int i = 0; i < floatingControlBeanList.size(); i++) {
                com.petterp.floatingx.listener.control.IFxScopeControl iFxScopeControl = floatingControlBeanList.get(i).getiFxScopeControl();
                List<String> pages = floatingControlBeanList.get(i).getPages();
                // A rule with an empty page list is skipped, and its button is neither shown nor
                // hidden.
                if (pages.size() != 0) {
                    // The button is hidden once for each page name before the first "middle" and
                    // then shown at the match; for example, pages ["home", "middle"] give hide
                    // then show, while ["home"] leaves it hidden.
                    for (int j = 0; j < pages.size(); j++) {
                        if (pages.get(j).equals("middle")) {
                            iFxScopeControl.show();
                            break;
                        } else {
                            iFxScopeControl.hide();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_cpu_ad;
    }

    @Override
    protected void initView() {
        if (!TextUtils.isEmpty(mTitle)) {
            index_title.setText(mTitle);
            index_title.setVisibility(View.VISIBLE);
        }


        List<String> strings = new ArrayList<>();
        List<Fragment> list = new ArrayList<>();

        List<ADBean> channelBean = new ArrayList<>();
        channelBean.add(new ADBean(1022, "推荐"));
        channelBean.add(new ADBean(1021, "热点"));
        channelBean.add(new ADBean(1001, "娱乐"));
        channelBean.add(new ADBean(1057, "视频"));
        channelBean.add(new ADBean(1025, "搞笑"));
        channelBean.add(new ADBean(1035, "生活"));
        channelBean.add(new ADBean(1007, "汽车"));
        channelBean.add(new ADBean(1002, "体育"));

        // Each channel yields one AdFragment with "channelId" in its arguments and one tab title,
        // added in the same order so the two lists stay index-aligned.
        for (int i = 0; i < channelBean.size(); i++) {
            int channelId = channelBean.get(i).getChannelId();
            String channelName = channelBean.get(i).getChannelName();
            Fragment fragment = new AdFragment();
            Bundle args = new Bundle();
            args.putInt("channelId", channelId);
            fragment.setArguments(args);
            list.add(fragment);
            strings.add(channelName);
        }
        // The child fragment manager is used because the pages live inside this fragment.
        FragmentViewpager fragmentViewpager = new FragmentViewpager(getChildFragmentManager(), list, strings);
        viewPager.setAdapter(fragmentViewpager);
        // This runs after the adapter is set, so the tabs are built from the pager's current
        // pages.
        tab_layout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The rules are applied only when the fragment becomes visible, not when it is hidden;
        // onResume does not apply them.
        if (!hidden) {
            controlFloatingView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
