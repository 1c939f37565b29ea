/*
 * Lists every member of a group chat in a grid, with a search box that filters members by alias,
 * and opens a member's profile on tap. The caller passes the member list and group data as intent
 * extras through startActionFroResult, and initView reads them. Text changes feed a lazily created
 * MemberFilter, which filters a one-time snapshot of the members on a background thread and then
 * replaces the adapter's data on the main thread. Tapping a member first fetches group info to
 * choose the private-message flag, then opens UserDataActivity for a result. A returning OK
 * refreshes that member's row.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.adapter.TeamHeadNewAdapter;
import com.jalrino.talk.ui.cxim.bean.TeamHeadBeanNew;
import com.jalrino.talk.ui.design.AdaptiveGridController;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.contact.core.query.TextQuery;
import com.netease.nim.uikit.contact.core.query.TextSearcher;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoreMemberActivity extends BaseActivity {

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edt_search)
    ClearEditText edt_search;

    private TeamHeadNewAdapter mTeamHeadNewAdapter;
    /**
     * This holds the members from the intent. It is the list handed to the adapter, indexed by the
     * click handler, and copied into the filter snapshot.
     */
    private ArrayList<TeamHeadBeanNew> arrayTribeMember = new ArrayList<>();
    private String teamId;
    private String extra;
    private boolean isManager;
    private TeamHeadBeanNew mTeamHeadBeanNew;
    private static final int REQUEST_CODE_USER_DATA = 1022;

    private AdaptiveGridController memberGrid;

    /**
     * The filter is created on the first text change, not in initView.
     */
    private Filter mFilter;
    /**
     * This snapshot is copied from arrayTribeMember on the first filtering pass only, so later
     * changes to that list are not seen by searches.
     */
    private ArrayList<TeamHeadBeanNew> mTribeOriginalValues;
    /**
     * performFiltering runs on a worker thread, so the snapshot's creation and every copy taken
     * from it are guarded by this lock.
     */
    private final Object mLock = new Object();


    private void search(){
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFilter == null) {
                    mFilter = new MoreMemberActivity.MemberFilter();
                }
                // Trimming makes whitespace-only input count as empty, which restores the full
                // member list.
                String content = s.toString().trim();
                mFilter.filter(content);
            }
        });
    }

    private class MemberFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // When the screen is not from the new IM, the result stays empty with null values, and
            // publishResults ignores it because of the same flag.
            if (isFromNewIm) {
                if (mTribeOriginalValues == null) {
                    synchronized (mLock) {
                        mTribeOriginalValues =
                                new ArrayList<>(arrayTribeMember);
                    }
                }
                // An empty query returns a copy of the whole snapshot, not the snapshot itself.
                if (constraint == null || constraint.length() == 0) {
                    ArrayList<TeamHeadBeanNew> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(mTribeOriginalValues);
                    }
                    filterResults.values = list;
                    filterResults.count = list.size();
                } else {
                    ArrayList<TeamHeadBeanNew> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(mTribeOriginalValues);
                    }
                    int count = list.size();
                    ArrayList<TeamHeadBeanNew> nlist = new ArrayList<>();
                    String filterableString;
                    for (int i = 0; i < count; i++) {
                        TeamHeadBeanNew value = list.get(i);
                        // Only the member alias is matched against the query.
                        filterableString = value.getGroupMemberDb().getAlias();
                        // A member is kept when TextSearcher.contains accepts its alias against
                        // both the t9 form and the text form of the query. A new TextQuery is
                        // built for each form on every member.
                        if (TextSearcher.contains(new TextQuery(constraint.toString()).t9, filterableString, new TextQuery(constraint.toString()).text)) {
                            nlist.add(value);
                        }
                    }
                    filterResults.values = nlist;
                    filterResults.count = nlist.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // On the main thread, the adapter's own data list is cleared and refilled with the
            // matches, then the whole grid is redrawn.
            if (results != null && isFromNewIm) {
                List<TeamHeadBeanNew> dataList = (List<TeamHeadBeanNew>) results.values;
                mTeamHeadNewAdapter.getData().clear();
                if (dataList != null && !dataList.isEmpty()) {
                    mTeamHeadNewAdapter.getData().addAll(dataList);
                }
                //刷新控件，使过滤得到的数据及时显示
                mTeamHeadNewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * These extra keys must match the ones initView reads, and the members must be serializable to
     * travel in the intent.
     */
    public static void startActionFroResult(Activity context, ArrayList<TeamHeadBeanNew> arrayList, String teamId, String extra, boolean isFromNewIm, boolean isManager, int requestCode) {
        Intent intent = new Intent(context, MoreMemberActivity.class);
        intent.putExtra("all_tribe_members", arrayList);
        intent.putExtra("teamId", teamId);
        intent.putExtra("extra", extra);
        intent.putExtra("isFromNewIm", isFromNewIm);
        intent.putExtra("isManager", isManager);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Every way of closing this screen reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * This is set from the intent in initView, and MemberFilter also reads it on its worker
     * thread.
     */
    private boolean isFromNewIm = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_member;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        if (getIntent() != null) {
            isFromNewIm = getIntent().getBooleanExtra("isFromNewIm", false);
            if (isFromNewIm) {
                // The extra is cast to a collection of TeamHeadBeanNew. The title count shows the
                // full list size and does not change while searching.
                arrayTribeMember.addAll((Collection<? extends TeamHeadBeanNew>) getIntent().getSerializableExtra("all_tribe_members"));
                title.setText("聊天成员(" + arrayTribeMember.size() + ")");
                mTeamHeadNewAdapter = new TeamHeadNewAdapter();
                teamId = getIntent().getStringExtra("teamId");
                extra = getIntent().getStringExtra("extra");
            }
            isManager = getIntent().getBooleanExtra("isManager", false);
        }
        // If initView runs again, the earlier grid controller is released before a new one wraps
        // the RecyclerView.
        if (memberGrid != null) {
            memberGrid.release();
        }
        memberGrid = new AdaptiveGridController(recyclerView);
        if (isFromNewIm) {
            recyclerView.setAdapter(mTeamHeadNewAdapter);
            mTeamHeadNewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped member is kept in a field so onActivityResult can find it again
                    // once the profile screen returns.
                    mTeamHeadBeanNew = arrayTribeMember.get(position);
                    if (mTeamHeadBeanNew == null) {
                        return;
                    }

                    // Tapping your own entry does nothing; the member's mid is compared with the
                    // logged-in user id from ChatManager.
                    if (TextUtils.equals(mTeamHeadBeanNew.getGroupMemberDb().getMid(), ChatManager.Instance().getUserId())){
                        //是自己 不响应
                        return;
                    }

                    // The private-message flag comes from the fetched group's remote ext. If the
                    // fetch fails, it falls back to the extra string from the intent. Both paths
                    // open the same profile screen with REQUEST_CODE_USER_DATA.
                    ChatManager.Instance().getGroupInfo(false, teamId, new GetGroupInfoWithMemberTotalCallBack() {
                        @Override
                        public void onSuccess(GroupDB groupDB, int i) {
                            //跳转到个人资料界面
                            UserDataActivity.startActivityForResult(MoreMemberActivity.this, teamId, mTeamHeadBeanNew.getGroupMemberDb().getMid(),
                                    "群聊", isManager, false, TeamDataCache.getInstance().isPMopen(groupDB.getRemoteExt()), REQUEST_CODE_USER_DATA);
                        }

                        @Override
                        public void onFail(int i, String s) {
                            UserDataActivity.startActivityForResult(MoreMemberActivity.this, teamId, mTeamHeadBeanNew.getGroupMemberDb().getMid(),
                                    "群聊", isManager, false, TeamDataCache.getInstance().isPMopen(extra), REQUEST_CODE_USER_DATA);
                        }
                    });
                }
            });
            mTeamHeadNewAdapter.setAdmin(false);
            // The adapter is given arrayTribeMember as its data.
            mTeamHeadNewAdapter.setNewData(arrayTribeMember);
        }
        // The search listener is attached after the adapter exists, since publishResults uses
        // mTeamHeadNewAdapter.
        search();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the profile screen started by the click handler leads to a
        // refresh.
        if (requestCode == REQUEST_CODE_USER_DATA && resultCode == Activity.RESULT_OK) {
            if (isFromNewIm && mTeamHeadBeanNew != null) {
                //拿到成员与adapter中的数据进行匹配并刷新该项
                int index = arrayTribeMember.indexOf(mTeamHeadBeanNew);
                mTeamHeadBeanNew.setGroupMemberDb(mTeamHeadBeanNew.getGroupMemberDb());
                if (mTeamHeadNewAdapter != null)
                    mTeamHeadNewAdapter.notifyItemChanged(index);
            }
        }
    }
}
