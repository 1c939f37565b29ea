/*
 * Contacts screen that combines a list of notice entries with a three-tab pager of friend, group
 * and tribe pages. initView builds the pager and tab strip and creates the entry adapter. It then
 * fills the entries from ContactEntryConfig.visibleTypes and registers click handling plus a
 * ChatManager friend-request listener. That listener's callbacks set the friend and group badge
 * counts on the entry adapter through the UI thread, and the listener is removed in onDestroyView.
 * Showing the fragment again refreshes all three pages and the floating view. Hiding it calls
 * isRequestData(false) on the friend page.
 */
package com.netease.nim.uikit.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.OnFriendRequestReceiveListener;
import com.jalrino.tablayout.SlidingTabLayout;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.cxim.activity.TeamNewMsgNoticeActivity;
import com.jalrino.talk.ui.cxim.contact.fragment.MyTribeNewFragment;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse;
import com.jalrino.talk.widget.NoScrollViewPager;
import com.netease.nim.uikit.activity.FriendRequestMessageActivity;
import com.netease.nim.uikit.contact.adapter.ContactListTypeAdapter;
import com.netease.nim.uikit.contact.bean.ConstactTypeListBean;
import com.netease.nim.uikit.reminder.ReminderManager;
import com.petterp.floatingx.listener.control.IFxScopeControl;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsListNewFragment extends BaseFragment implements OnFriendRequestReceiveListener{
    public static final String TAG = ContactsListNewFragment.class.getSimpleName();

    private MyPagerAdapter mAdapter;
    /**
     * Indexed by page position, so the order must match the fragments added in initView.
     */
    private final String[] mTitles = {"好友", "群聊","部落"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept apart from mFragments so onHiddenChanged can call into each page. instantiateItem
     * repoints these fields to the instances the pager actually attaches.
     */
    private MyFriendNewFragment mMyFriendNewFragment;
    private MyTeamNewFragment mMyTeamNewFragment;
    private MyTribeNewFragment mMyTribeNewFragment;
    @BindView(R.id.sliding_tab_layout)
    SlidingTabLayout sliding_tab_layout;
    @BindView(R.id.mViewPager_fh)
    NoScrollViewPager mViewPager_fh;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * Entry rows shown by mContactListTypeAdapter, rebuilt on each initView from the configured
     * types.
     */
    private List<ConstactTypeListBean> mConstactTypeListBeans=new ArrayList<>();
    private ContactListTypeAdapter mContactListTypeAdapter;

    /**
     * Reads floating-view rules from MainActivity. For each rule that has pages, its control is
     * shown if any page is "contact" and hidden otherwise. Pages ["home","contact"] call hide and
     * then show, so the control ends shown; ["home"] ends hidden. A rule with no pages is left as
     * it was. Outside MainActivity the list stays empty and nothing changes.
     */
    private  void controlFloatingView() {
        List<CheckForUpdateResponse.ResultDataEntity.FloatingControlBean> mFloatingControlBeans=new ArrayList<>();
        if (getActivity() instanceof MainActivity){
             mFloatingControlBeans=((MainActivity) getActivity()).getControlList();
        }
        if (!mFloatingControlBeans.isEmpty()){
            for (int i = 0; i < mFloatingControlBeans.size(); i++) {
                IFxScopeControl iFxScopeControl= mFloatingControlBeans.get(i).getiFxScopeControl();
                List<String> pages = mFloatingControlBeans.get(i).getPages();
                if (pages.size()==0)
                    continue;
                for (int j=0;j<pages.size();j++){
                    if (pages.get(j).equals("contact")){
                        iFxScopeControl.show();
                        break;
                    }else{
                        iFxScopeControl.hide();
                    }
                }

            }
        }
    }

    /**
     * Adds one entry per configured type, so types 1 and 2 appear in that order, then refreshes.
     * The adapter must already exist, which initView ensures.
     */
    private void initData() {
        for (int entry : ContactEntryConfig.visibleTypes()) {
            ConstactTypeListBean mConstactTypeListBean= new ConstactTypeListBean();
            mConstactTypeListBean.setType(entry);
            mConstactTypeListBeans.add(mConstactTypeListBean);
        }
        mContactListTypeAdapter.notifyDataSetChanged();
    }
    private void initListener() {
        mContactListTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 1 entry: zeroes the friend badge and the stored unread count, opens the
                // friend request screen, then tells MainActivity to clear its own count. The host
                // activity must be MainActivity for that cast to work.
                if (mConstactTypeListBeans.get(position).getType() == 1) {//添加朋友
                    mContactListTypeAdapter.setFriendNoticeCount(0);
                    ReminderManager.getInstance().clearNewContactUnreadNum();
                    FriendRequestMessageActivity.start(getActivity());
                    ((MainActivity) getActivity()).clearNewContactMsgNoticeCount();
                } else if (mConstactTypeListBeans.get(position).getType() == 2) {//群通知
                    // Type 2 entry: opens the team notice screen, then clears the group badge, the
                    // stored count and MainActivity's count.
                    TeamNewMsgNoticeActivity.start(getActivity());
                    mContactListTypeAdapter.setGroupNoticeCount(0);
                    ReminderManager.getInstance().clearTeamNewMsgNoticeUnreadNum();
                    ((MainActivity) getActivity()).clearTeamMsgNoticeCount();
                }
            }
        });
        // Registered once per initView and removed in onDestroyView, so each view lifetime holds
        // exactly one registration.
        ChatManager.Instance().addFriendRequestListener(this);
    }

    @Override
    public void FriendRequestReceive(final int count) {
        // getActivity returns null once the fragment is detached, and the count is then dropped.
        // Otherwise the badge update is posted with runOnUiThread, so the adapter changes on the
        // main thread whichever thread delivers the callback.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContactListTypeAdapter.setFriendNoticeCount(count);
                }
            });
        }
    }

    @Override
    public void GroupNotificationReceive(final int count) {
        // Follows the same path as FriendRequestReceive, but updates the group notice badge.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContactListTypeAdapter.setGroupNoticeCount(count);
                }
            });
        }
    }

    @Override
    protected void initView() {
        mFragments.clear();
        // Both lists are cleared so a recreated view starts with three pages and two entries,
        // without duplicates.
        mConstactTypeListBeans.clear();
        mMyFriendNewFragment = new MyFriendNewFragment();
        mMyTeamNewFragment = new MyTeamNewFragment();
        mMyTribeNewFragment = new MyTribeNewFragment();
        mFragments.add(mMyFriendNewFragment);
        mFragments.add(mMyTeamNewFragment);
        mFragments.add(mMyTribeNewFragment);
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager_fh.setAdapter(mAdapter);
        mViewPager_fh.setNoScroll(true);
        // An offscreen limit of three keeps every page alive, so switching tabs does not rebuild
        // them.
        mViewPager_fh.setOffscreenPageLimit(mFragments.size());
        sliding_tab_layout.setViewPager(mViewPager_fh);
        sliding_tab_layout.setIndicatorHeight(42);
        sliding_tab_layout.setIndicatorMargin(0, 6, 0, 6);
        sliding_tab_layout.setTextsize(14f);
        // Only the first tab title is bolded, which is the page the pager opens on.
        sliding_tab_layout.getTitleView(0).getPaint().setFakeBoldText(true);

        //去除间隔
        for (int i = 0; i < sliding_tab_layout.getTabCount(); i++) {
            // Each title view's parent must sit in a LinearLayout, because its params are cast to
            // LinearLayout.LayoutParams.
            View tabView = (View)sliding_tab_layout.getTitleView(i).getParent();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            tabView.setLayoutParams(params);
        }
       //标签容器填满高度
        View tabStrip = sliding_tab_layout.getChildAt(0);
        ViewGroup.LayoutParams params = tabStrip.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT; // 设为 MATCH_PARENT
        tabStrip.setLayoutParams(params);

        // Created before initData and initListener run, because both of them use it.
        mContactListTypeAdapter = new ContactListTypeAdapter(com.netease.nim.uikit.R.layout.func_contacts_item_new, mConstactTypeListBeans);
        recyclerview.setAdapter(mContactListTypeAdapter);
        // The group badge starts from the stored team notice unread number, while the friend badge
        // waits for FriendRequestReceive.
        mContactListTypeAdapter.setGroupNoticeCount(ReminderManager.getInstance().getTeamNewMsgNoticeUnreadNum());
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        initData();
        initListener();
    }



    @Override
    public void onDestroyView() {
        ChatManager.Instance().removeFriendRequestListener(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the friend page gets isRequestData(true) before getData, the group and tribe
        // pages reload through initData, and the floating view is updated. The null checks cover a
        // call that arrives before initView has created the pages.
        if (!hidden){
            if (mMyFriendNewFragment!=null){
                mMyFriendNewFragment.isRequestData(true);
                mMyFriendNewFragment.getData();
            }
            if (mMyTeamNewFragment!=null){
                mMyTeamNewFragment.initData();
            }

            if(mMyTribeNewFragment!=null){
                mMyTribeNewFragment.initData();
            }

            //悬浮窗
            controlFloatingView();
        }else{
            // On hide, only the friend page is told, through isRequestData(false).
            if (mMyFriendNewFragment!=null){
                mMyFriendNewFragment.isRequestData(false);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contacts_list_new;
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
            return mTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, the pager can reuse fragments restored by the FragmentManager
            // instead of calling getItem. The fields are therefore pointed at whichever instance
            // is actually returned.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof MyFriendNewFragment) {
                mMyFriendNewFragment = (MyFriendNewFragment) obj;
            }
            if (obj instanceof MyTeamNewFragment) {
                mMyTeamNewFragment = (MyTeamNewFragment) obj;
            }
            if (obj instanceof MyTribeNewFragment) {
                mMyTribeNewFragment = (MyTribeNewFragment) obj;
            }
            return obj;
        }
    }
}
