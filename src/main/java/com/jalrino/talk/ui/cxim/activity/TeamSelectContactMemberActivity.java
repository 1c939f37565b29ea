/*
 * Shows a team's members as a sorted, searchable list so the user can pick several, and returns
 * the picked accounts to the caller as the activity result. initData loads members through two
 * chained ChatManager requests, and getGroupMemberInfo turns each batch into ContactEntity rows.
 * Those rows feed the member adapter and, for preselected accounts, the horizontal avatar strip.
 * Item clicks keep mContactEntitieAvatars and both adapters in step, and the menu title shows the
 * running count. In mention mode (AIT_TEAM_MEMBER) an extra status view, a retry footer and an
 * optional mention-all header are driven by the membersLoading and membersLoadFailed flags.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.agent.AssistantNameResolver;
import com.jalrino.talk.ui.chat.ContactLetterComparator;
import com.jalrino.talk.ui.cxim.adapter.ContactSelectAvatarNewAdapter;
import com.jalrino.talk.ui.cxim.adapter.ContactSelectMemberNewAdapter;
import com.jalrino.talk.ui.cxim.bean.MentionMemberEntity;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.SideBar;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择群成员界面
 */
public class TeamSelectContactMemberActivity extends BaseActivity {
    /**
     * Computed once at class load from the NimUIKit context; getDimension gives pixels and the int
     * cast truncates any fraction.
     */
    public final static int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);

    @BindView(R.id.rv_select)
    RecyclerView rv_select;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.edt_search)
    ClearEditText edt_search;

    /**
     * Kept so the side bar can scroll the member list to a letter's first row.
     */
    private LinearLayoutManager mLinearLayoutManager;//滑动指示
    private List<ContactEntity> mContactEntities = new ArrayList<>();//好友对象数组
    private List<ContactEntity> mSearchContactEntities = new ArrayList<>();//搜索好友数组
    /**
     * Selected contacts. getGroupMemberInfo hands this same list to the avatar adapter, and clicks
     * then add to or remove from it.
     */
    private List<ContactEntity> mContactEntitieAvatars = new ArrayList<>();//已选好友对象数组
    private ContactLetterComparator mPinyinComparator;//排序类
    private ContactSelectMemberNewAdapter mContactSelectMemberNewAdapter;//好友列表适配器
    private ContactSelectAvatarNewAdapter mContactSelectAvatarNewAdapter;//已选好友列表适配器
    private ContactSelectNewActivity.Option option;
    /**
     * Stays null until onPrepareOptionsMenu runs, so every title update checks it first.
     */
    private MenuItem item;
    /**
     * Accounts preselected by the caller; getGroupMemberInfo copies matching members into the
     * selection.
     */
    private ArrayList<String> alreadySelectedAccounts;
    private String target;
    /**
     * Empty-state view, inflated only in mention mode; updateMentionStatus sets its progress,
     * title, hint and retry button.
     */
    private View mentionStatus;
    /**
     * Footer, inflated only in mention mode, shown when a load fails after rows are already
     * listed.
     */
    private View mentionRetryFooter;
    private boolean membersLoading;
    private boolean membersLoadFailed;

    /**
     * The extras written here are read back in initPresenter under the same keys. The result comes
     * back to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity context, String teamId, ContactSelectNewActivity.Option option, int requestCode) {
        Intent intent = new Intent(context, TeamSelectContactMemberActivity.class);
        intent.putExtra("target", teamId);
        intent.putExtra("option", option);
        context.startActivityForResult(intent, requestCode);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_team_select_contact_member;
    }
    @Override
    public void initPresenter() {
        // option must be non-null before initView, which dereferences it straight away.
        target = getIntent().getStringExtra("target");
        option = (ContactSelectNewActivity.Option) getIntent().getSerializableExtra("option");
    }
    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        mPinyinComparator = new ContactLetterComparator();
        // Default tips are built from the limits, e.g. maxSelectNum 9 gives "最多选择9人".
        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }
        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }
        textTitle.setText(option.title);
        initRV();
        if (isMentionPicker()) {
            edt_search.setHint(R.string.mention_search_hint);
            edt_search.setBackgroundResource(R.drawable.bg_search_pill_mina);
            edt_search.setCompoundDrawablesWithIntrinsicBounds(R.drawable.im_chat_search, 0, 0, 0);
            // 16 dp in pixels. At density 2.0 that is 32 px, so margins and padding are 32/16 px
            // and the minimum height is 96 px.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) edt_search.getLayoutParams();
            params.setMargins(padding, padding / 2, padding, padding / 2);
            edt_search.setLayoutParams(params);
            edt_search.setMinHeight(padding * 3);
            edt_search.setPadding(padding, padding / 2, padding, padding / 2);
            edt_search.setTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
            edt_search.setHintTextColor(ContextCompat.getColor(this, R.color.im_text_secondary));
            mentionStatus.findViewById(R.id.mention_retry).setOnClickListener(v -> initData());
        }
        // Starts loading before listeners are attached. Results arrive in callbacks that replace
        // the adapter data.
        initData();
        initListener();
        if (item != null) {
            item.setTitle(getOKBtnText(0));
        }
        sideBar.setTextView(dialog);
    }
    /**
     * Also the retry handler. It resets the flags first so the status view shows progress again
     * while the new load runs.
     */
    private void initData() {
        membersLoading = true;
        membersLoadFailed = false;
        updateMentionStatus();
        // The first request passes false. Any rows it returns are shown at once, and a second
        // request with true then replaces them. A failure here ends the load without making the
        // second request.
        ChatManager.Instance().getGroupMemberList(false, target, 1, 500, new GetGroupMemberListCallBack() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                memberLoadFinished(true);
                if (!TextUtils.isEmpty(errorMsg)){
                    ToastUtils.show(errorMsg);
                }else {
                    ToastUtils.show(ErrorMessageHelper.from(TeamSelectContactMemberActivity.this).messageFor(errorCode));
                }
            }
            @Override
            public void onSuccess(List<GroupMemberDb> groupMemberDbs) {
                if (!groupMemberDbs.isEmpty()){
                    // Rows from the first request are shown now, but membersLoading stays true
                    // until the second request reports back.
                    getGroupMemberInfo(groupMemberDbs);
                    ChatManager.Instance().getGroupMemberList(true, target, 1, 500, new GetGroupMemberListCallBack() {
                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            memberLoadFinished(true);
                            if (!TextUtils.isEmpty(errorMsg)){
                                ToastUtils.show(errorMsg);
                            }else {
                                ToastUtils.show(ErrorMessageHelper.from(TeamSelectContactMemberActivity.this).messageFor(errorCode));
                            }
                        }
                        @Override
                        public void onSuccess(List<GroupMemberDb> groupMemberDbs) {
                            // The flags are updated before the new rows are applied. In mention
                            // mode getGroupMemberInfo ends with search, which refreshes the status
                            // again against the new data.
                            memberLoadFinished(false);
                            if (!groupMemberDbs.isEmpty()){
                                getGroupMemberInfo(groupMemberDbs);
                            }
                        }
                    });
                }else {
                    // Same second request as above. With no rows from the first request, only this
                    // one can fill the list.
                    ChatManager.Instance().getGroupMemberList(true, target, 1, 500, new GetGroupMemberListCallBack() {
                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            memberLoadFinished(true);
                            if (!TextUtils.isEmpty(errorMsg)){
                                ToastUtils.show(errorMsg);
                            }else {
                                ToastUtils.show(ErrorMessageHelper.from(TeamSelectContactMemberActivity.this).messageFor(errorCode));
                            }
                        }
                        @Override
                        public void onSuccess(List<GroupMemberDb> groupMemberDbs) {
                            // An empty second result leaves the adapter as it was. In mention mode
                            // the empty status view then shows R.string.mention_empty.
                            memberLoadFinished(false);
                            if (!groupMemberDbs.isEmpty()){
                                getGroupMemberInfo(groupMemberDbs);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * 初始化 recyclerView
     */
    private void initRV() {
        mContactSelectAvatarNewAdapter = new ContactSelectAvatarNewAdapter();
        rv_select.setAdapter(mContactSelectAvatarNewAdapter);
        rv_select.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter is told whether it is in mention mode when constructed, before any data is
        // set.
        mContactSelectMemberNewAdapter = new ContactSelectMemberNewAdapter(isMentionPicker());
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        if (isMentionPicker()) {
            mentionStatus = getLayoutInflater().inflate(R.layout.view_mention_status, recyclerView, false);
            mentionRetryFooter = getLayoutInflater().inflate(R.layout.view_mention_retry_footer, recyclerView, false);
            mentionRetryFooter.findViewById(R.id.mention_retry).setOnClickListener(v -> initData());
            // Lets the empty view show while the mention-all header is present, so status stays
            // visible above zero rows.
            mContactSelectMemberNewAdapter.setHeaderAndEmpty(true);
            mContactSelectMemberNewAdapter.setEmptyView(mentionStatus);
        }
        recyclerView.setAdapter(mContactSelectMemberNewAdapter);

        mContactSelectMemberNewAdapter.setMulti(option.multi);
        alreadySelectedAccounts = option.alreadySelectedAccounts;
        // An empty or absent preselection list is not passed to the adapter.
        if (alreadySelectedAccounts != null && !alreadySelectedAccounts.isEmpty()) {
            mContactSelectMemberNewAdapter.setAlreadySelectedAccounts(alreadySelectedAccounts);
        }
        if (option.type == ContactSelectNewActivity.ContactSelectType.AIT_TEAM_MEMBER) {
            // Builds the mention-all header. Picking it returns a MentionMemberEntity with
            // mentionAll set instead of a list of accounts.
            View header = View.inflate(this, R.layout.item_mention_member, null);
            header.findViewById(R.id.tag).setVisibility(View.GONE);
            header.setContentDescription(getString(R.string.mention_all) + "，" + getString(R.string.mention_all_hint));
            GroupMemberDb groupMemberInfo = ChatManager.Instance().getGroupMemberInfo(target, ChatManager.Instance().getUserId());
            // The header is only added when the current user's member record has type 1 or 2. It
            // is still configured below either way.
            if (groupMemberInfo != null && (groupMemberInfo.getType() == 1 || groupMemberInfo.getType() == 2)) {
                mContactSelectMemberNewAdapter.addHeaderView(header);
            }
            ImageView imgSelect = header.findViewById(R.id.imgSelect);
            imgSelect.setVisibility(View.GONE);
            HeadImageView head = header.findViewById(R.id.img_head);
            // Loads the group portrait into the header avatar. A failure only toasts, and the
            // header keeps whatever image it had.
            ChatManager.Instance().getGroupInfo(true, target, new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    if (!TextUtils.isEmpty(errorMsg)){
                        ToastUtils.show(errorMsg);
                    }else {
                        ToastUtils.show(ErrorMessageHelper.from(TeamSelectContactMemberActivity.this).messageFor(errorCode));
                    }
                }
                @Override
                public void onSuccess(GroupDB groupDB, int totalMember) {
                    String portrait = groupDB.getPortrait();
                    AvatarLoader.loadAvatarWithFallback(head, portrait, target, true);
                }
            });
            TextView nickname = (TextView) header.findViewById(R.id.tv_nickname);
            nickname.setText(R.string.mention_all);
            // Finishes immediately with RESULT_OK and ignores any members already selected.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    MentionMemberEntity mentionMemberEntity = new MentionMemberEntity();
                    mentionMemberEntity.setMentionAll(true);
                    intent.putExtra("RESULT_DATA", mentionMemberEntity);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
    /**
     * 列表监听
     */
    private void initListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // getPositionForSection returns -1 when no row has that letter. The list then
                // stays where it is.
                int position = mContactSelectMemberNewAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mContactSelectMemberNewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's current data, so while a search is active the position
                // refers to the filtered list.
                ContactEntity contactEntity = (ContactEntity) mContactSelectMemberNewAdapter.getData().get(position);
                if (mContactSelectMemberNewAdapter.isSelected(position)) {
                    mContactSelectMemberNewAdapter.cancelItem(position);
                    // Removes every selected entry with the same uid, so duplicates added from
                    // preselection are all cleared.
                    Iterator<ContactEntity> iterator = mContactEntitieAvatars.iterator();
                    while (iterator.hasNext()) {
                        ContactEntity item = iterator.next();
                        if (TextUtils.equals(item.getFriend_uid(), contactEntity.getFriend_uid())) {
                            iterator.remove();
                        }
                    }
                } else {
                    // The limit is checked against the avatar adapter's data size. With
                    // maxSelectNum 3 and three picked, a fourth click only shows maxSelectedTip.
                    if (mContactSelectAvatarNewAdapter.getData().size() < option.maxSelectNum) {
                        mContactSelectMemberNewAdapter.selectItem(position);
                        mContactEntitieAvatars.add(contactEntity);
                    } else {
                        ToastUtils.show(option.maxSelectedTip);
                    }
                }
                // Both adapters are fully refreshed, because a toggle changes the row's check
                // state and the avatar strip.
                mContactSelectMemberNewAdapter.notifyDataSetChanged();
                mContactSelectAvatarNewAdapter.notifyDataSetChanged();
                if (isMentionPicker()) rv_select.setVisibility(mContactEntitieAvatars.isEmpty() ? View.GONE : View.VISIBLE);
                if (item != null) item.setTitle(getOKBtnText(mContactSelectAvatarNewAdapter.getData().size()));
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including when the text is cleared, which restores the full
                // list.
                search(s);
            }
        });
    }
    /**
     * 搜索
     */
    private void search(Editable s) {
        // Matches are rebuilt from mContactEntities each time, so narrowing or widening the query
        // both work.
        mSearchContactEntities.clear();
        if (!TextUtils.isEmpty(s)) {
            for (ContactEntity contactEntity : mContactEntities) {
                // Case-insensitive substring match on the alias. In mention mode a bot also
                // matches on its uid, e.g. query "Bo" matches alias "bob".
                if (matchesMemberSearch(contactEntity.getFriend_uid(), contactEntity.getAlias(), s.toString(), isMentionPicker())) {
                    mSearchContactEntities.add(contactEntity);
                }
            }
            Collections.sort(mSearchContactEntities, mPinyinComparator);
            // Search results are sorted with the same comparator as the full list, so section
            // letters stay grouped.
            mContactSelectMemberNewAdapter.setNewData(mSearchContactEntities);
        } else {
            mContactSelectMemberNewAdapter.setNewData(mContactEntities);
        }
        // Refreshes the empty-state text so a search with no matches shows the no-results title
        // and its hint.
        updateMentionStatus();
    }
    /**
     * 最重要的地方 拿到group的memberinfo
     */
    private void getGroupMemberInfo(List<GroupMemberDb> groupMemberDbs) {
        // Each batch replaces the previous one completely. The selection is rebuilt only from
        // alreadySelectedAccounts, so clicks made before a later batch arrives are dropped.
        mContactEntities.clear();
        mContactEntitieAvatars.clear();
        if (option.type == ContactSelectNewActivity.ContactSelectType.TEAM_MEMBER ||
                option.type == ContactSelectNewActivity.ContactSelectType.AIT_TEAM_MEMBER) {
            // Removes the current user from the passed list itself, so callers see the shortened
            // list.
            Iterator<GroupMemberDb> iter = groupMemberDbs.iterator();
            while (iter.hasNext()) {
                GroupMemberDb item = iter.next();
                if (item.getMid().equals(ChatManager.Instance().getUserId())) {
                    iter.remove();
                }
            }
        }
        for (GroupMemberDb groupMemberDb : groupMemberDbs) {
            ContactEntity contactEntity = new ContactEntity();
            String alias = groupMemberDb.getAlias();
            // In mention mode a bot's alias goes through AssistantNameResolver, and the resolved
            // name is used for display, sorting and search.
            if (isMentionPicker() && AgentOutbox.isBotId(groupMemberDb.getMid())) {
                alias = AssistantNameResolver.resolveName(alias, null);
            }
            String pinyin = BaseUtil.getPinyin(alias);
            if (!TextUtils.isEmpty(pinyin)) {
                // The section letter is the pinyin's first character in upper case. Pinyin "abc"
                // gives "A", while "1abc" or an empty pinyin gives "#".
                String letters = pinyin.substring(0, 1).toUpperCase();
                if (letters.matches("[A-Z]")) {
                    contactEntity.setLetters(letters.toUpperCase());
                } else {
                    contactEntity.setLetters("#");
                }
            } else {
                contactEntity.setLetters("#");
            }
            contactEntity.setAvatar(groupMemberDb.getAvatar());
            contactEntity.setAlias(alias);
            contactEntity.setStatus(groupMemberDb.getStatus());
            contactEntity.setDisplay_name(alias);
            contactEntity.setFriend_uid(groupMemberDb.getMid());
            contactEntity.setType(0);
            mContactEntities.add(contactEntity);
            // A preselected account listed twice adds the same contact to the selection twice.
            if (alreadySelectedAccounts != null && !alreadySelectedAccounts.isEmpty()) {
                for (String alreadySelect : alreadySelectedAccounts) {
                    if (TextUtils.equals(alreadySelect, groupMemberDb.getMid())) {
                        mContactEntitieAvatars.add(contactEntity);
                    }
                }
            }
        }
        // Sorted before the adapter gets it, because the side bar's letter lookup relies on
        // sections being contiguous.
        Collections.sort(mContactEntities, mPinyinComparator);
        mContactSelectMemberNewAdapter.setNewData(mContactEntities);
        mContactSelectAvatarNewAdapter.setNewData(mContactEntitieAvatars);
        if (isMentionPicker()) {
            rv_select.setVisibility(mContactEntitieAvatars.isEmpty() ? View.GONE : View.VISIBLE);
            // Reapplies any query already typed, so a late-arriving batch does not show unfiltered
            // rows under an active search.
            search(edt_search.getText());
        }
    }
    private boolean isMentionPicker() {
        return option.type == ContactSelectNewActivity.ContactSelectType.AIT_TEAM_MEMBER;
    }
    /**
     * Static and free of view state. A null alias never matches unless the member is a bot that
     * matches on uid.
     */
    private static boolean matchesMemberSearch(String uid, String alias, String query, boolean mentionPicker) {
        boolean botMember = mentionPicker && AgentOutbox.isBotId(uid);
        if (botMember) {
            alias = AssistantNameResolver.resolveName(alias, null);
        }
        // Locale.ROOT keeps lowercasing independent of the device language for both query and
        // names.
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        return (alias != null && alias.toLowerCase(Locale.ROOT).contains(lowerQuery))
                || (botMember && uid.toLowerCase(Locale.ROOT).contains(lowerQuery));
    }
    private void memberLoadFinished(boolean failed) {
        membersLoading = false;
        membersLoadFailed = failed;
        updateMentionStatus();
    }
    /**
     * True only when loading is over, the last request failed and rows are still listed, e.g.
     * first request gave rows and the second failed.
     */
    private static boolean showMentionRetryFooter(boolean loading, boolean failed, boolean empty) {
        return !loading && failed && !empty;
    }
    private void updateMentionStatus() {
        // Only mention mode has these views. Late callbacks after finish are ignored.
        if (!isMentionPicker() || isFinishing() || isDestroyed()) return;
        boolean empty = mContactSelectMemberNewAdapter.getData().isEmpty();
        // The side bar is hidden on an empty list or during a search, where letter jumps would not
        // make sense.
        sideBar.setVisibility(empty || !TextUtils.isEmpty(edt_search.getText()) ? View.GONE : View.VISIBLE);
        boolean requestFailedAfterRows = showMentionRetryFooter(membersLoading, membersLoadFailed, empty);
        // The getParent check stops the footer from being added twice or removed when it is
        // absent.
        if (requestFailedAfterRows && mentionRetryFooter.getParent() == null) {
            mContactSelectMemberNewAdapter.addFooterView(mentionRetryFooter);
        } else if (!requestFailedAfterRows && mentionRetryFooter.getParent() != null) {
            mContactSelectMemberNewAdapter.removeFooterView(mentionRetryFooter);
        }
        mentionStatus.findViewById(R.id.mention_progress).setVisibility(membersLoading ? View.VISIBLE : View.GONE);
        // Title precedence is loading, then failed, then no search results, then plain empty.
        boolean searching = !TextUtils.isEmpty(edt_search.getText());
        ((TextView) mentionStatus.findViewById(R.id.mention_status_title)).setText(membersLoading ? R.string.mention_loading
                : membersLoadFailed ? R.string.mention_load_failed
                : searching ? R.string.mention_no_results : R.string.mention_empty);
        // The hint only goes with the no-results title. The retry button shows only after a failed
        // load that has finished.
        mentionStatus.findViewById(R.id.mention_status_hint).setVisibility(!membersLoading && !membersLoadFailed && searching ? View.VISIBLE : View.GONE);
        mentionStatus.findViewById(R.id.mention_retry).setVisibility(membersLoading || !membersLoadFailed ? View.GONE : View.VISIBLE);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Caches the menu item so clicks can update its title later.
        item = menu.findItem(R.id.action_next);
        int count = mContactSelectAvatarNewAdapter.getData().size();
        item.setTitle(getOKBtnText(count));
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * 创建菜单按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aa_select_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no network nothing is returned and the screen stays open.
        if (!isFinishing() && !NetworkUtil.isNetAvailable(this)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            return super.onOptionsItemSelected(item);
        }
        // An empty title marks the button as disabled, which getOKBtnText produces when the
        // selection is empty and allowSelectEmpty is false.
        if (item.getItemId() == R.id.action_next && !TextUtils.isEmpty(item.getTitle())) {
            List<ContactEntity> list = mContactSelectAvatarNewAdapter.getData();
            ArrayList<String> selected = new ArrayList<>();
            for (ContactEntity contactEntity : list) {
                selected.add(contactEntity.getFriend_uid());
            }
            onSelected(selected);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * With rightBtnText unset and count 2, maxSelectNum 5 and maxSelectNumVisible, a
     * non-TEAM_MEMBER picker shows "完成 (2/5)". TEAM_MEMBER uses "删除" instead.
     */
    private String getOKBtnText(int count) {
        if (!option.allowSelectEmpty && count < 1) {
            return "";
        } else {
            String text = !TextUtils.isEmpty(option.rightBtnText) ? option.rightBtnText :
                    (option.type == ContactSelectNewActivity.ContactSelectType.TEAM_MEMBER) ? "删除" : "完成";
            StringBuilder sb = new StringBuilder(text);
            if (count > 0) {
                sb.append(" (");
                sb.append(count);
                if (option.maxSelectNumVisible) {
                    sb.append("/");
                    sb.append(option.maxSelectNum);
                }
                sb.append(")");
            }
            return sb.toString();
        }
    }
    /**
     * Mention mode returns a MentionMemberEntity; every other type returns the raw account list
     * under the same "RESULT_DATA" key.
     */
    public void onSelected(ArrayList<String> selectedAccounts) {
        Intent intent = new Intent();
        if (option.type == ContactSelectNewActivity.ContactSelectType.AIT_TEAM_MEMBER) {
            MentionMemberEntity mentionMemberEntity = new MentionMemberEntity();
            mentionMemberEntity.setMentionAll(false);
            mentionMemberEntity.setAccount(selectedAccounts);
            // The alias map follows the sorted order of mContactEntities, not the order of
            // selection. An account missing from the loaded members gets no alias.
            Map<String,String> maps = new LinkedHashMap<>();
            for (ContactEntity contactEntity : mContactEntities) {
                if (selectedAccounts.contains(contactEntity.getFriend_uid())) {
                    maps.put(contactEntity.getFriend_uid(), contactEntity.getAlias());
                }
            }
            mentionMemberEntity.setAliases(maps);
            intent.putExtra("RESULT_DATA", mentionMemberEntity);
        } else {
            intent.putStringArrayListExtra("RESULT_DATA", selectedAccounts);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * Pushes the title into the custom toolbar as well. While myToolbar is still unbound (null),
     * only the base implementation runs.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (myToolbar != null) {
            myToolbar.setTitle(title);
            myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
        }
    }
}
