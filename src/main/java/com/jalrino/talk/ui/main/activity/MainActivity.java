/*
 * Hosts the four tab fragments and routes toolbar, "+" menu and back-key actions to them. initView
 * wires the views, builds the tabs through switchTab(0), registers the badge and friend-request
 * listeners, connects IM, asks for the floating icons and opens any conversation named by a
 * notification; onDestroy removes those listeners. switchTab is the one path for changing pages:
 * it reuses fragments the FragmentManager restored by tag, cancels a running selection and
 * re-filters the floating controls. Conversation selection goes out through the registered
 * EditActionListener and comes back through setConversationSelectionMode and onSelectedSession.
 */
package com.jalrino.talk.ui.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.lib_push.store.TokenManager;
import com.jalrino.tablayout.CommonTabLayout;
import com.jalrino.tablayout.listener.CustomTabEntity;
import com.jalrino.tablayout.listener.OnTabSelectListener;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.PushRouterActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationListFragment;
import com.jalrino.talk.ui.cxim.viewmodel.ConversationListViewModel;
import com.jalrino.talk.ui.main.EditActionListener;
import com.jalrino.talk.ui.main.TabLayoutHelper;
import com.jalrino.talk.ui.main.fragment.CpuAdFragment;
import com.jalrino.talk.ui.personal.activity.QRCodeActivity;
import com.jalrino.talk.ui.personal.fragment.PersonalFragment;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse.ResultDataEntity.FloatingIconBean;
import com.jalrino.talk.ui.search.GlobalSearchNewImActivity;
import com.jalrino.talk.ui.sharing.ShareLinkHandler;
import com.jalrino.talk.ui.team.activity.AddFriendActivity;
import com.jalrino.talk.utils.ScanJoinHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.UserCache;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.helper.FxScopeHelper;
import com.petterp.floatingx.listener.IFxViewLifecycle;
import com.petterp.floatingx.listener.control.IFxScopeControl;
import com.netease.nim.uikit.contact.ContactsListNewFragment;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.reminder.ReminderId;
import com.netease.nim.uikit.reminder.ReminderItem;
import com.netease.nim.uikit.reminder.ReminderManager;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.CreateGroupCallBack;
import com.selbelia.mpImSdk.Remote.OnFriendRequestReceiveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Main shell: four bottom tabs ("message", "contact", "middle", "mine"), the toolbar search key and "+" menu,
 * the conversation multi-select bar and "read all", and the MQTT connect with the stored IM token.
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /** Tab keys, the page names the floating controls are configured with. */
    public static final String TAB_MESSAGE = "message";
    public static final String TAB_CONTACT = "contact";
    public static final String TAB_MIDDLE = "middle";
    public static final String TAB_MINE = "mine";

    /**
     * Request code of the group member picker, matched in onActivityResult.
     */
    private static final int REQUEST_CREATE_GROUP = 0x1001;
    /** The scanner (CaptureActivity) started for its result by the scan entries. */
    public static final int REQUEST_SCAN = 0x1002;

    /**
     * initView reads these views without assigning them, so they must already be set when it runs.
     */
    AppBarLayout appBarLayout;
    CommonTabLayout ctab_layout;
    LinearLayout layoutMainBlank;
    RelativeLayout rel_parent;
    MyToolbar myToolbar;
    TextView title;
    RelativeLayout layoutMenu;
    RelativeLayout layoutSingle;
    RelativeLayout layoutGroup;
    RelativeLayout layoutCode;
    RelativeLayout rel_delete_session;
    Button btn_delete_session;

    /**
     * Indexed in the same order as tabTitles, the icon arrays and fragments. Each key is also the
     * FragmentManager tag, which lets switchTab find fragments restored after the activity was
     * recreated.
     */
    private final String[] tabKeys = {TAB_MESSAGE, TAB_CONTACT, TAB_MIDDLE, TAB_MINE};
    private final String[] tabTitles = {"消息", "通讯录", "资讯", "我的"};
    private final int[] tabIconsSelected = {R.drawable.main_shell_tab_message_selected, R.drawable.main_shell_tab_contact_selected,
            R.drawable.main_shell_tab_middle_selected, R.drawable.main_shell_tab_mine_selected};
    private final int[] tabIconsUnselected = {R.drawable.main_shell_tab_message, R.drawable.main_shell_tab_contact,
            R.drawable.main_shell_tab_middle, R.drawable.main_shell_tab_mine};
    /**
     * Tab fragments by position. switchTab fills a slot from the FragmentManager's tag lookup or
     * from createFragment, and a slot is never cleared.
     */
    private final Fragment[] fragments = new Fragment[4];
    /**
     * Stays -1 until the first switchTab, so switchTab(0) in initTabs is never skipped. initTabs
     * runs before loadFloatingIcons, and showFloatingIcons needs that order because it indexes
     * tabKeys with this value.
     */
    private int currentTab = -1;

    /**
     * Set only when createFragment builds the fragment. A fragment restored by tag leaves these
     * null, which is why readAll looks the message fragment up by its tag.
     */
    private ConversationListFragment conversationListFragment;
    private ContactsListNewFragment contactsListFragment;
    private CpuAdFragment cpuAdFragment;
    private PersonalFragment personalFragment;

    /**
     * clearDeleteSessionListener clears it only when the same listener asks, so a newer
     * registration survives an older listener's cleanup.
     */
    private EditActionListener mDeleteSessionListener;
    /**
     * Mirrors the last setConversationSelectionMode call. switchTab and the back key check it to
     * cancel a running selection.
     */
    private boolean selectionMode;

    /**
     * The contacts tab badge shows the sum of this count and teamMsgNoticeCount. It starts at 0
     * and changes only through the reminder callback or clearNewContactMsgNoticeCount.
     */
    private int newContactMsgNoticeCount;
    private int teamMsgNoticeCount;
    /**
     * The last count passed to showNewImUnreadCount; the message tab badge is set from it
     * directly.
     */
    private int imUnreadCount;

    /** Floating controls from the update check; each fragment shows or hides them by its page key. */
    private final List<CheckForUpdateResponse.ResultDataEntity.FloatingControlBean> controlList = new ArrayList<>();

    /**
     * Only NEW_CONTACT and TEAM_NEW_MSG_NOTICE affect the contacts badge; other reminder ids are
     * ignored.
     */
    private final ReminderManager.UnreadNumChangedCallback unreadNumChangedCallback = new ReminderManager.UnreadNumChangedCallback() {
        @Override
        public void onUnreadNumChanged(ReminderItem item) {
            if (item.getId() == ReminderId.NEW_CONTACT) {
                newContactMsgNoticeCount = item.getUnread();
                showContactNoticeCount();
            } else if (item.getId() == ReminderId.TEAM_NEW_MSG_NOTICE) {
                teamMsgNoticeCount = item.getUnread();
                showContactNoticeCount();
            }
        }
    };

    /** The SDK's friend-request notice raises the new-friend badge of the contacts tab. */
    private final OnFriendRequestReceiveListener friendRequestListener = new OnFriendRequestReceiveListener() {
        @Override
        public void FriendRequestReceive(int count) {
            // The count goes through ReminderManager rather than straight to the badge. It then
            // comes back through unreadNumChangedCallback and is added to the team notices there.
            ReminderManager.getInstance().updateNewContactUnreadNum(count);
        }

        // Group notifications change no badge here.
        @Override
        public void GroupNotificationReceive(int count) {
        }
    };

    /**
     * Once the IM connection is up, the vendor push token goes to the IM server, and again when it
     * changes (a change while offline is sent at the next connect).
     */
    private final ConnectionStatusListener pushTokenHandOver = new ConnectionStatusListener() {
        @Override
        public void onConnectSuccess() {
            // The token listener is only installed after a successful connect. A RuntimeException
            // from the SDK while sending is logged instead of escaping to whoever reports the new
            // token.
            TokenManager.getInstance().setListener(token -> {
                try {
                    ChatManager.Instance().updatePushToken(token);
                } catch (RuntimeException e) {
                    Log.e(TAG, "push token not sent", e);
                }
            });
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void ConnectionStatusChanged(int status, String reason) {
        }
    };

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP removes the activities above an existing shell and
        // hands this intent to its onNewIntent, so no second shell is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_shell;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        // Turns off swipe-back so the shell cannot be dismissed by a swipe.
        setSwipeBackEnable(false);
        // The title starts on the message tab, matching the switchTab(0) that initTabs makes.
        title.setText(tabTitles[0]);
        layoutMenu.setVisibility(View.GONE);
        rel_delete_session.setVisibility(View.GONE);
        View addMenu = findViewById(R.id.main_shell_add);
        // The add key may be absent from the layout. When it is present it toggles the "+" menu.
        if (addMenu != null) {
            addMenu.setOnClickListener(v -> layoutMenu.setVisibility(
                    layoutMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        }
        // The search is told whether the contacts tab (index 1) is the current one.
        findViewById(R.id.main_shell_search).setOnClickListener(v ->
                GlobalSearchNewImActivity.start(this, false, currentTab == 1));
        View selectAll = findViewById(R.id.main_shell_select_all);
        if (selectAll != null) {
            selectAll.setOnClickListener(v -> {
                if (mDeleteSessionListener != null) {
                    mDeleteSessionListener.onSelectAll();
                }
            });
        }
        View selectCancel = findViewById(R.id.main_shell_select_cancel);
        if (selectCancel != null) {
            // With no listener registered, cancel still leaves selection mode locally, so the
            // selection bar can always be dismissed.
            selectCancel.setOnClickListener(v -> {
                if (mDeleteSessionListener != null) {
                    mDeleteSessionListener.onCancel();
                } else {
                    setConversationSelectionMode(false);
                }
            });
        }
        // initTabs has to come before loadFloatingIcons, because that reply reads currentTab.
        initTabs();
        ReminderManager.getInstance().registerUnreadNumChangedCallback(unreadNumChangedCallback);
        ChatManager.Instance().addFriendRequestListener(friendRequestListener);
        // Team notices that already exist are read once here; later changes arrive through the
        // callback.
        teamMsgNoticeCount = ReminderManager.getInstance().getTeamNewMsgNoticeUnreadNum();
        showContactNoticeCount();
        connectIm();
        loadFloatingIcons();
        // Handles a launch from a notification. Taps that reach a shell already running arrive
        // through onNewIntent.
        openPushTarget(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent.
        setIntent(intent);
        openPushTarget(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share link saved by the splash opens its card once the user is signed in.
        ShareLinkHandler.showPendingCard(this, !TextUtils.isEmpty(UserPrefs.getToken()));
    }

    /** A notification tap (PushRouterActivity) names the conversation to open. */
    private void openPushTarget(Intent intent) {
        String convId = intent == null ? null : intent.getStringExtra(PushRouterActivity.EXTRA_CONV_ID);
        // A null intent or a missing or empty id opens nothing.
        if (TextUtils.isEmpty(convId)) {
            return;
        }
        // The extra is removed so that handling the same Intent object again opens nothing.
        intent.removeExtra(PushRouterActivity.EXTRA_CONV_ID);
        // convType is 0 when the extra is missing.
        startActivity(new Intent(this, ConversationActivity.class)
                .putExtra("target", convId)
                .putExtra("convType", intent.getIntExtra(PushRouterActivity.EXTRA_CONV_TYPE, 0)));
    }

    private void initTabs() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            final int index = i;
            // Each entity captures its own index, so its title and icons come from the same
            // position in the parallel arrays.
            tabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return tabTitles[index];
                }

                @Override
                public int getTabSelectedIcon() {
                    return tabIconsSelected[index];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return tabIconsUnselected[index];
                }
            });
        }
        ctab_layout.setTabData(tabEntities);
        TabLayoutHelper.setupTabLayout(rel_parent, ctab_layout);
        ctab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Taps reach switchTab only through this callback; reselecting the current tab
                // does nothing.
                switchTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        switchTab(0);
    }

    /**
     * Builds a new page and remembers it in the matching typed field. Every position above 2 gives
     * the personal page.
     */
    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                conversationListFragment = new ConversationListFragment();
                return conversationListFragment;
            case 1:
                contactsListFragment = new ContactsListNewFragment();
                return contactsListFragment;
            case 2:
                cpuAdFragment = new CpuAdFragment();
                return cpuAdFragment;
            default:
                personalFragment = new PersonalFragment();
                return personalFragment;
        }
    }

    private void switchTab(int position) {
        // Reselecting the same tab starts no transaction and leaves the floating icons as they
        // are.
        if (position == currentTab) {
            return;
        }
        // Leaving the message tab ends a running selection.
        if (selectionMode && mDeleteSessionListener != null) {
            mDeleteSessionListener.onCancel();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Empty slots are first filled from the FragmentManager by tag, so restored fragments are
        // reused rather than added twice. Every other tab that is still visible is then hidden.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = fm.findFragmentByTag(tabKeys[i]);
            }
            if (i != position && fragments[i] != null && !fragments[i].isHidden()) {
                ft.hide(fragments[i]);
            }
        }
        // A page that has never existed is added under its tag; one that exists is only shown.
        if (fragments[position] == null) {
            fragments[position] = createFragment(position);
            ft.add(R.id.layoutMainBlank, fragments[position], tabKeys[position]);
        } else {
            ft.show(fragments[position]);
        }
        // Lets the switch commit even after the state has been saved, accepting that it may be
        // lost if the activity is later restored.
        ft.commitAllowingStateLoss();
        currentTab = position;
        // Keeps the tab bar in step when the switch comes from code (openContactsForChat, readAll,
        // multi-select) rather than from a tap.
        ctab_layout.setCurrentTab(position);
        title.setText(tabTitles[position]);
        // The toolbar belongs to the message and contact tabs; the news and mine pages bring
        // their own headers.
        appBarLayout.setVisibility(position <= 1 ? View.VISIBLE : View.GONE);
        // Closes the "+" menu so it does not stay open over another page.
        layoutMenu.setVisibility(View.GONE);
        showFloatingIconsOf(tabKeys[position]);
    }

    /**
     * MQTT login with the IM token stored at login. ChatManager is initialised by the application
     * (or by the consent dialog) before any login can have stored the token.
     */
    private void connectIm() {
        String imToken = UserPrefs.getImToken();
        // Without a token nothing connects, and the push-token listener is not installed either.
        if (TextUtils.isEmpty(imToken)) {
            Log.e(TAG, "connectIm: no IM token");
            return;
        }
        try {
            // The status listener is set before connect, so a fast success still reaches
            // onConnectSuccess.
            ChatManager.Instance().setConnectionStatusListener(pushTokenHandOver);
            ChatManager.Instance().connect(imToken);
        } catch (RuntimeException e) {
            // An SDK failure is logged and the shell keeps running without IM.
            Log.e(TAG, "connectIm failed", e);
        }
    }

    /** The update check, asked in the background (it leaves any progress dialog alone), carries the floating icons. */
    private void loadFloatingIcons() {
        UserApi.requestAppUpgrade("1.0.14", new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Views are touched only inside runOnUiThread. A reply without resultData, or a
                // failed request, leaves the shell without floating icons.
                CheckForUpdateResponse reply = new Gson().fromJson(result, CheckForUpdateResponse.class);
                if (reply.getResultData() != null) {
                    runOnUiThread(() -> showFloatingIcons(reply.getResultData().getFloatingIcons()));
                }
            }

            @Override
            public void onFailed(String code, String errorMessage) {
            }
        }, false);
    }

    /** One control per icon, placed by its position and bound by the FloatIconBinder of that corner. */
    private void showFloatingIcons(List<FloatingIconBean> icons) {
        // Nothing is built once the activity is finishing, since every control is attached to this
        // activity.
        if (isFinishing() || icons == null) {
            return;
        }
        // The display density is handed to every binder.
        float scale = getResources().getDisplayMetrics().density;
        for (int i = 0; i < icons.size(); i++) {
            FloatingIconBean icon = icons.get(i);
            IFxViewLifecycle binder;
            FxGravity gravity;
            // String.valueOf turns a null position into "null", which falls to default like any
            // unknown code. Each binder gets the whole list and its index i, so indices stay
            // aligned even when icons are skipped.
            switch (String.valueOf(icon.getPosition())) {
                case "lt":
                    binder = new FloatIconBinder(this, icons, i, scale);
                    gravity = FxGravity.LEFT_OR_TOP;
                    break;
                case "rt":
                    binder = new FloatIconBinderAlt(this, icons, i, scale);
                    gravity = FxGravity.RIGHT_OR_TOP;
                    break;
                case "lb":
                    binder = new FloatIconBinderSecond(this, icons, i, scale);
                    gravity = FxGravity.LEFT_OR_BOTTOM;
                    break;
                case "rb":
                    binder = new FloatIconBinderThird(this, icons, i, scale);
                    gravity = FxGravity.RIGHT_OR_BOTTOM;
                    break;
                default:
                    // No control is built for an icon without a known corner.
                    continue;
            }
            // BaseFragment.showFloatingWindow's offsets: 250 below the top, 150 above the bottom.
            IFxScopeControl control = FxScopeHelper.builder().setLayout(R.layout.item_floating_custom)
                    .setGravity(gravity).setOffsetXY(-10f, gravity.isTop() ? 250f : -150f).setEdgeOffset(-20f).setViewLifecycle(binder).build().toControl(this);
            // Each control is kept with its page list so showFloatingIconsOf can filter it;
            // controlList only ever grows here.
            controlList.add(new CheckForUpdateResponse.ResultDataEntity.FloatingControlBean(control, icon.getPages()));
        }
        // Applies the current page at once, so icons meant for other tabs do not appear over this
        // one.
        showFloatingIconsOf(tabKeys[currentTab]);
    }

    /**
     * Shows the floating icons of the page on show and hides the others, as each tab's fragment
     * does when it comes back (a tab opened for the first time is not told).
     */
    private void showFloatingIconsOf(String page) {
        // An icon listed for several pages shows on each of them, and one listed for none stays
        // hidden. Example: pages ["message", "mine"] shows it on tabs 0 and 3 and hides it on 1
        // and 2.
        for (CheckForUpdateResponse.ResultDataEntity.FloatingControlBean control : controlList) {
            if (control.getPages().contains(page)) {
                control.getiFxScopeControl().show();
            } else {
                control.getiFxScopeControl().hide();
            }
        }
    }

    public List<CheckForUpdateResponse.ResultDataEntity.FloatingControlBean> getControlList() {
        // Returns the live list, so a caller sees controls added after it asked.
        return controlList;
    }

    /** Used by the empty conversation list's "start chat" button: goes to the contacts tab. */
    public void openContactsForChat() {
        switchTab(1);
    }

    public void setmDeleteSessionListener(EditActionListener listener) {
        mDeleteSessionListener = listener;
    }

    public void clearDeleteSessionListener(EditActionListener listener) {
        // Ignores a stale listener, so a fragment clearing itself late cannot drop a newer
        // registration.
        if (mDeleteSessionListener == listener) {
            mDeleteSessionListener = null;
        }
    }

    /** Shows the selection bar in place of the tabs while conversations are being selected. */
    public void setConversationSelectionMode(boolean selecting) {
        // The flag is stored before the view check, so switchTab and the back key still see it if
        // the views are missing.
        selectionMode = selecting;
        if (rel_delete_session == null) {
            return;
        }
        // The selection bar takes the place of the tab bar.
        rel_delete_session.setVisibility(selecting ? View.VISIBLE : View.GONE);
        ctab_layout.setVisibility(selecting ? View.GONE : View.VISIBLE);
        layoutMenu.setVisibility(View.GONE);
        if (!selecting) {
            // Falls back to the first tab's title if no tab has been shown yet.
            title.setText(currentTab >= 0 ? tabTitles[currentTab] : tabTitles[0]);
            btn_delete_session.setText("删除");
            btn_delete_session.setEnabled(false);
        } else {
            // Selection starts with nothing chosen: "删除" disabled and the title "选择会话".
            onSelectedSession(0, false, false);
        }
    }

    public void onSelectedSession(int selectedCount, boolean deleting, boolean allSelected) {
        if (btn_delete_session == null) {
            return;
        }
        // Example: 3 selected while not deleting gives an enabled "删除(3)" and the title "已选择3项".
        // While a delete runs the button stays disabled whatever the count.
        btn_delete_session.setText(selectedCount > 0 ? "删除(" + selectedCount + ")" : "删除");
        btn_delete_session.setEnabled(selectedCount > 0 && !deleting);
        title.setText(selectedCount > 0 ? "已选择" + selectedCount + "项" : "选择会话");
        TextView selectAll = findViewById(R.id.main_shell_select_all);
        if (selectAll != null) {
            // Select-all is off once everything is selected or while a delete runs.
            selectAll.setEnabled(!allSelected && !deleting);
        }
    }

    public void showNewImUnreadCount(int count) {
        imUnreadCount = count;
        // Zero or a negative count hides the badge.
        if (count > 0) {
            ctab_layout.showMsg(0, count);
        } else {
            ctab_layout.hideMsg(0);
        }
    }

    public void clearNewContactMsgNoticeCount() {
        newContactMsgNoticeCount = 0;
        showContactNoticeCount();
    }

    public void clearTeamMsgNoticeCount() {
        teamMsgNoticeCount = 0;
        showContactNoticeCount();
    }

    private void showContactNoticeCount() {
        if (ctab_layout == null) {
            return;
        }
        // Example: 2 new-contact requests plus 3 team notices show 5 on tab 1, and 0 plus 0 hides
        // the badge.
        int count = newContactMsgNoticeCount + teamMsgNoticeCount;
        if (count > 0) {
            ctab_layout.showMsg(1, count);
        } else {
            ctab_layout.hideMsg(1);
        }
    }

    private void readAll() {
        // The typed field is null when the fragment was restored rather than created, so it is
        // looked up by its tag.
        if (conversationListFragment == null) {
            conversationListFragment = (ConversationListFragment) getSupportFragmentManager().findFragmentByTag(TAB_MESSAGE);
        }
        // Without a view the fragment's view model may not exist yet. The message tab is shown
        // instead and nothing is marked, so the user has to ask again.
        if (conversationListFragment == null || conversationListFragment.getView() == null) {
            switchTab(0);
            return;
        }
        // The list fragment has created its view model by now; the provider returns that one.
        ConversationListViewModel viewModel = new ViewModelProvider(conversationListFragment).get(ConversationListViewModel.class);
        // The toast and the list reload run on the main thread. An updatedCount of 0 means nothing
        // was unread.
        viewModel.markAllRead(updatedCount -> runOnUiThread(() -> {
            ToastUtils.show(updatedCount > 0 ? "已全部标为已读" : "没有未读消息");
            viewModel.reloadConversationList();
        }));
    }

    private void createGroup() {
        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
        option.title = "发起群聊";
        option.multi = true;
        // The picker enforces at least two contacts and shows minSelectedTip otherwise.
        option.minSelectNum = 2;
        option.minSelectedTip = "请至少选择2个联系人";
        option.rightBtnText = "确定";
        option.createHead = true;
        ContactSelectNewActivity.startActivityForResult(this, option, REQUEST_CREATE_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are checked on every result, and at most one can match.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            ScanJoinHelper.onScanned(this, data.getStringExtra(CaptureActivity.INTENT_EXTRA_KEY_QR_SCAN));
        }
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == RESULT_OK && data != null) {
            ArrayList<String> accounts = data.getStringArrayListExtra(ContactSelectNewActivity.RESULT_DATA);
            // A missing or empty selection creates no group.
            if (accounts == null || accounts.isEmpty()) {
                return;
            }
            // The picker names the group after the chosen friends (CREATE_TEAM_NAME).
            String name = data.getStringExtra(ContactSelectNewActivity.CREATE_TEAM_NAME);
            try {
                // A missing name becomes empty text and the group URL extra is passed on
                // unchanged. Both callbacks show their toast on the main thread, the failure one
                // with the SDK's own message.
                ChatManager.Instance().customCreateGroup(accounts, name == null ? "" : name,
                        data.getStringExtra(ContactSelectNewActivity.CREATE_TEAM_URL), new CreateGroupCallBack() {
                    @Override
                    public void onSuccess(GroupDB groupDB) {
                        runOnUiThread(() -> ToastUtils.show("群聊已创建"));
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        runOnUiThread(() -> ToastUtils.show(errMsg));
                    }
                });
            } catch (RuntimeException e) {
                // An exception thrown by the SDK call is logged without a toast.
                Log.e(TAG, "createGroup failed", e);
            }
        }
    }

    /**
     * Each "+" menu row closes the menu before it acts; the delete button leaves the menu alone.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutMenu) {
            layoutMenu.setVisibility(View.GONE);
        } else if (id == R.id.layoutSingle) {
            layoutMenu.setVisibility(View.GONE);
            AddFriendActivity.startAction(this);
        } else if (id == R.id.layoutGroup) {
            layoutMenu.setVisibility(View.GONE);
            createGroup();
        } else if (id == R.id.layoutCode) {
            layoutMenu.setVisibility(View.GONE);
            // Camera permission is requested on every tap. A granted scan comes back to
            // onActivityResult under REQUEST_SCAN.
            mRxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                if (granted) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                } else {
                    ToastUtils.showShort("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                }
            });
        } else if (id == R.id.layoutMyQRCode) {
            layoutMenu.setVisibility(View.GONE);
            QRCodeActivity.startActivity(this, true, UserCache.getAccount());
        } else if (id == R.id.layoutMicroGroupBuying) {
            // Group buying has no screen in this build.
            layoutMenu.setVisibility(View.GONE);
        } else if (id == R.id.layoutMultiSelect) {
            layoutMenu.setVisibility(View.GONE);
            // Multi-select shows the message tab first, then calls onDelete on the listener if one
            // is registered.
            if (currentTab != 0) {
                switchTab(0);
            }
            if (mDeleteSessionListener != null) {
                mDeleteSessionListener.onDelete();
            }
        } else if (id == R.id.layoutReadAll) {
            layoutMenu.setVisibility(View.GONE);
            readAll();
        } else if (id == R.id.btn_delete_session) {
            if (mDeleteSessionListener != null) {
                // The delete button hands the current selection to the listener's onComplete.
                mDeleteSessionListener.onComplete();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the "+" menu first, then a running selection, and otherwise sends the task
        // to the background. Every Back press is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layoutMenu != null && layoutMenu.getVisibility() == View.VISIBLE) {
                layoutMenu.setVisibility(View.GONE);
                return true;
            }
            if (selectionMode && mDeleteSessionListener != null) {
                mDeleteSessionListener.onCancel();
                return true;
            }
            // Back leaves the app in the background instead of finishing the shell.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initView and connectIm, so the managers stop holding
        // this activity.
        ReminderManager.getInstance().unregisterUnreadNumChangedCallback(unreadNumChangedCallback);
        ChatManager.Instance().removeFriendRequestListener(friendRequestListener);
        ChatManager.Instance().removeConnectionStatusListener(pushTokenHandOver);
        super.onDestroy();
    }
}
