/*
 * Shows the settings screen for a one-to-one chat with the account passed in the intent. initView
 * reads the account, sets the pin and mute switches from the stored conversation, and then
 * attaches listeners that push switch changes to ChatManager. Each resume renders the local friend
 * record, then asks for the remote friend info and the server-side public profile. A generation
 * counter is bumped on pause, destroy, account change and each refresh, and it drops answers from
 * earlier requests. Click handlers clear history, open the profile, report or search screens, or
 * pick contacts for a new group, which onActivityResult creates and opens.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.CreateGroupCallBack;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.ConvDeleteNotifier;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.state.ToggleState;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.team.activity.ChatBackgroundActivity;
import com.jalrino.talk.ui.team.activity.P2PReportAndComplaintChooseActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ChatInfoNewImActivity extends BaseActivity {
    /**
     * Read once when the class loads, through the UI kit context; getDimension gives pixels and
     * the cast drops the fraction. Sets the size of avatar loads.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    private static final int REQUEST_CODE_ADVANCED = 2;
    /**
     * Both codes are 2, so the contact picker started with REQUEST_CODE_ADVANCED lands in the
     * REQUEST_CREATE_GROUP case.
     */
    private static final int REQUEST_CREATE_GROUP = 2;

    @BindView(R.id.textName)
    TextView textName;

    @BindView(R.id.headImage)
    HeadImageView headImage;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    private String account;
    private ArrayList<String> memberAccounts = new ArrayList<>();
    /**
     * Local friend record, replaced by the remote one when it matches the account.
     */
    private FriendBean displayedFriend;
    private String publicAvatar;
    private String publicName;
    /**
     * Once true, the public avatar and name take precedence over the friend record in
     * renderProfile.
     */
    private boolean publicProfileLoaded;
    /**
     * True only between onResume and onPause or onDestroy; profile answers that arrive outside
     * that window are discarded.
     */
    private boolean profileResumed;
    /**
     * Token compared in acceptProfileResult; any increment invalidates every request already in
     * flight.
     */
    private int profileRequestGeneration;

    @BindView(R.id.switchTop)
    SwitchCompat switchTop;
    @BindView(R.id.switchDisturb)
    SwitchCompat switchDisturb;
    @BindView(R.id.switchBurn)
    SwitchCompat switchBurn;
    @BindView(R.id.layoutClear)
    RelativeLayout layoutClear;

    @BindView(R.id.btnAdd)
    TextView btnAdd;
    @BindView(R.id.layoutComplaint)
    RelativeLayout layoutComplaint;

    public static void startAction(Activity activity, String account) {
        Intent intent = new Intent(activity, ChatInfoNewImActivity.class);
        intent.putExtra("account", account);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_info_new_im;
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(myToolbar, options);
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        account = getIntent().getStringExtra("account");
        loadRecent();
        initListener();
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that report success are handled; cancelled picks do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CREATE_GROUP:
                    final ArrayList<String> members = data.getStringArrayListExtra("RESULT_DATA");
                    final String teamName = data.getStringExtra("CREATE_TEAM_URL");
                    final String openToSearchOrAllowBeInvited = data.getStringExtra("CREATE_TEAM_NAME");
                    DialogMaker.showProgressDialog(ChatInfoNewImActivity.this, "创建中", false);
                    // A null extra is passed as an empty string; the progress dialog stays up
                    // until one of the callbacks dismisses it.
                    ChatManager.Instance().customCreateGroup(members, openToSearchOrAllowBeInvited == null ? "" : openToSearchOrAllowBeInvited, teamName, new CreateGroupCallBack() {
                        @Override
                        public void onFail(int code, String msg) {
                            DialogMaker.dismissProgressDialog();
                            // The server message is shown when present; otherwise the code is
                            // mapped to a message.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show( msg);
                            } else {
                                ToastUtils.show(ErrorMessageResolver.getInstance(ChatInfoNewImActivity.this).getMessage(code));
                            }
                        }

                        @Override
                        public void onSuccess(GroupDB result) {
                            DialogMaker.dismissProgressDialog();
                            ToastUtils.show( "群组创建成功");
                            String uniq_id =  result.getGroup_id();
                            // 跳转到该聊天界面
                            Intent intent = new Intent(ChatInfoNewImActivity.this, ConversationActivity.class);
                            // Opens the new group's conversation as convType 1, with the group id
                            // as the target.
                            intent.putExtra("target",uniq_id);
                            intent.putExtra("convType",1);
                            intent.putExtra("fromTargetMid", 0);
                            startActivity(intent);
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        profileResumed = false;
        // Bumping the generation makes pending profile callbacks fail acceptProfileResult once the
        // screen is gone.
        profileRequestGeneration++;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newAccount = intent.getStringExtra("account");
        // An intent without an account leaves the current screen unchanged.
        if (TextUtils.isEmpty(newAccount)) return;
        setIntent(intent);
        if (!TextUtils.equals(account, newAccount)) {
            profileRequestGeneration++;
            account = newAccount;
            // The listeners are detached before the switches are reset and reloaded, so setChecked
            // here sends no set or cancel calls for the new account; initListener reattaches them
            // afterwards.
            switchTop.setOnCheckedChangeListener(null);
            switchDisturb.setOnCheckedChangeListener(null);
            switchTop.setChecked(false);
            switchDisturb.setChecked(false);
            loadRecent();
            initListener();
        }
        // While paused, onResume performs the refresh instead.
        if (profileResumed) refreshProfile();
    }

    @Override
    protected void onPause() {
        profileResumed = false;
        // Invalidates pending requests so that answers arriving while paused are not rendered.
        profileRequestGeneration++;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        profileResumed = true;
        refreshProfile();
    }

    @OnClick({R.id.btnAdd,
            R.id.headImage,
            R.id.layoutClear,
            R.id.layoutSearchChatHistory,
            R.id.layoutComplaint
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutClear:
                // Confirming deletes the messages, notifies with the conversation's last message
                // id (0 when there is no conversation), and posts a ToggleState set on through
                // EventBus.
                ShowAleryDialog("提示", "确定要清空吗？", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除会话消息
                       ChatManager.Instance().deleteConvMessage(account);
                        ConversationBean conversationBeanNew = ChatManager.Instance().getConversation(account);
                        ConvDeleteNotifier.notifyDeleted(account, conversationBeanNew == null
                                ? 0 : conversationBeanNew.getLastMid());

                        ToggleState toggleState = new ToggleState();
                        toggleState.setOn(true);
                        EventBus.getDefault().post(toggleState);

                    }
                });
                break;
            case R.id.headImage:
                UserDataActivity.startAction(this,account);
                break;
            case R.id.btnAdd:
                // 添加
                ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                option.title = NimUIKit.getContext().getString(R.string.invite_member);
                option.itemFilter = null;
                option.alreadySelectedAccounts = new ArrayList<>();
                option.alreadySelectedAccounts.add(account);
                // The same list serves as both the preselection and the disable filter, so the
                // current chat partner is preselected and also passed as disabled.
                option.itemDisableFilter = option.alreadySelectedAccounts;
                option.headCanClick = false;
                option.allowSelectEmpty = false;
                option.createHead=true;
                option.minSelectNum = 2;

                ContactSelectNewActivity.startActivityForResult(this,option,REQUEST_CODE_ADVANCED);


                break;
            case R.id.layoutComplaint:
                P2PReportAndComplaintChooseActivity.startAction(this, account);
                break;
            case R.id.layoutSearchChatHistory:
                SearchMessageNewImActivity.startAction(this, account, 0);
                break;
        }
    }

    private void initListener() {
        // 监听会话置顶的切换事件
        switchTop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A checked switch pins the conversation and an unchecked one unpins it; the callbacks
            // receive this activity.
            if (isChecked) {
                ChatManager.Instance().setConvTop(account, new SessionTopSetCallback(this));
            } else {
                ChatManager.Instance().cancelConvTop(account, new SessionTopCancelCallback(this));
            }
        });

        // 监听消息免打扰的事件
        switchDisturb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ChatManager.Instance().setConvMute(account, new SessionDisturbSetCallback(this));
            } else {
                ChatManager.Instance().CancelConvMute(account, new SessionDisturbCancelCallback(this));
            }
        });
    }


    private void loadRecent(){

        // When there is no stored conversation, the switches keep whatever state they already
        // have.
        ConversationBean conversationBean = ChatManager.Instance().getConversation(account);

        if (conversationBean != null) {
            // 更新置顶消息的切换键
            switchTop.setChecked(conversationBean.isTop == 1);
            // 更新免打扰的切换键
            switchDisturb.setChecked(conversationBean.isSilent == 1);
        }
    }

    /**
     * Accepts an answer only under all of these conditions: the screen is resumed and not
     * finishing, the answer belongs to the latest request and to the same chat account, and both
     * the app account and the IM user id still match those captured when the request was made.
     */
    private boolean acceptProfileResult(int generation, String requestAccount,
                                        String appUserId, String imUserId) {
        return profileResumed && !isFinishing() && !isDestroyed()
                && generation == profileRequestGeneration
                && TextUtils.equals(requestAccount, account)
                && TextUtils.equals(appUserId, UserPrefs.getAccount())
                && TextUtils.equals(imUserId, ChatManager.Instance().getUserId());
    }

    private void refreshProfile() {
        // A missing account or an unbound head image skips the refresh.
        if (TextUtils.isEmpty(account) || headImage == null) return;
        String requestAccount = account;
        String appUserId = UserPrefs.getAccount();
        String imUserId = ChatManager.Instance().getUserId();
        // The pre-increment gives this request the newest generation, which invalidates any
        // earlier refresh still in flight.
        int requestGeneration = ++profileRequestGeneration;
        // Clearing the flag shows the local record until the public profile for this request
        // arrives; the old publicAvatar and publicName are ignored meanwhile.
        publicProfileLoaded = false;
        displayedFriend = ChatManager.Instance().getLocalFriendInfo(requestAccount);
        renderProfile();
        ChatManager.Instance().getRemoteFriendInfo(requestAccount, new GetFriendInfoCallBack() {
            // Failures leave the data already rendered in place.
            @Override public void onFail(int code, String msg) { }

            @Override public void onSuccess(FriendBean friend) {
                // runOnUiThread moves the check and the render to the UI thread, where the fields
                // are read and the views updated.
                runOnUiThread(() -> {
                    if (!acceptProfileResult(requestGeneration, requestAccount,
                            appUserId, imUserId) || friend == null) return;
                    // A friend without a uid is accepted; one with a different uid is ignored.
                    if (!TextUtils.isEmpty(friend.getFriend_uid())
                            && !TextUtils.equals(requestAccount, friend.getFriend_uid())) return;
                    displayedFriend = friend;
                    renderProfile();
                });
            }
        });
        TribeApi.getOtherUserStateAlt(requestAccount, new ServerApi.ResultCallback<UserOtherStateEntity>() {
            @Override
            public void onSuccess(UserOtherStateEntity entity) {
                runOnUiThread(() -> {
                    if (!acceptProfileResult(requestGeneration, requestAccount,
                            appUserId, imUserId)
                            || entity == null || entity.getResultData() == null) return;
                    publicProfileLoaded = true;
                    publicAvatar = entity.getResultData().getIcon();
                    publicName = entity.getResultData().getName();
                    renderProfile();
                });
            }

            @Override public void onFailed(String errorCode, String errorMessage) { }
        });
    }

    private void renderProfile() {
        // The avatar comes from the public profile once it has loaded, else from the friend
        // record. Glide shows the account's default avatar resource while loading or on error.
        String avatar = publicProfileLoaded
                ? publicAvatar
                : (displayedFriend == null ? null : displayedFriend.getAvatar());
        String publicDisplayName = publicProfileLoaded
                ? publicName
                : (displayedFriend == null ? null : displayedFriend.getDisplay_name());
        String localAlias = displayedFriend == null ? null : displayedFriend.getAlias();
        Glide.with(this).asBitmap()
                .load(avatar)
                .apply(new RequestOptions().centerCrop()
                        .placeholder(AvatarLoader.avatarResource(account, false))
                        .error(AvatarLoader.avatarResource(account, false))
                        .override(DEFAULT_AVATAR_THUMB_SIZE, DEFAULT_AVATAR_THUMB_SIZE))
                .into(headImage);
        // Name precedence is local alias, then the public or friend display name, then the raw
        // account. For example, no alias and an empty public name show the account.
        textName.setText(!TextUtils.isEmpty(localAlias) ? localAlias
                : TextUtils.isEmpty(publicDisplayName) ? account : publicDisplayName);
        // Keeps memberAccounts holding exactly the current account.
        memberAccounts.clear();
        memberAccounts.add(account);
    }

    public void onSetChatBackground(View view){
        // Forwards this screen's intent extras, including the account, to the background screen.
        startActivity(ChatBackgroundActivity.class, getIntent().getExtras());
    }
}
