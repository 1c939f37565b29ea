/*
 * Shows the signed-in user's profile header (avatar, display name, auth badge, Talk number) above
 * a short menu list, and sends menu taps to other screens. getUsrInfo shows a profile from the
 * shared static cache right away, then hands a load to a single background worker. That load reads
 * the local friend record and, when needed, asks ChatManager for a remote refresh, and its results
 * come back to the main thread through applyProfile. Every async result is checked by
 * isProfileRequestCurrent against a view generation counter and the current user id. A per-load
 * request counter and a 10-second timeout make sure only the latest load can clear the loading
 * flag, and onDestroyView bumps both counters so late results are dropped.
 */
package com.jalrino.talk.ui.personal.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.activity.CaptureActivity;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.AliPay.AliPayActivity;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.bean.PersonalTemplate;
import com.jalrino.talk.ui.agent.AiAssistantsActivity;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletActivity;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.design.AuthBadgeBinder;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.media.ProfileSync;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.performance.TimedListCache;
import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;
import com.jalrino.talk.ui.personal.activity.FavoritesNewActivity;
import com.jalrino.talk.ui.personal.activity.NewMessageSetActivity;
import com.jalrino.talk.ui.personal.activity.SafetyAndPrivacyActivity;
import com.jalrino.talk.ui.personal.activity.SettingActivity;
import com.jalrino.talk.ui.personal.activity.UserProfileSettingActivity;
import com.jalrino.talk.ui.personal.adapter.PersonalAdapterNew;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse;
import com.jalrino.talk.ui.square.DragPhotoNewActivity;
import com.jalrino.talk.ui.team.activity.FeedBackChooseActivity;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;
import com.jalrino.talk.ui.wallet.activity.SetPayPsdActivity;
import com.jalrino.talk.ui.wallet.activity.WalletActivity;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.DialogHelper;
import com.jalrino.talk.utils.PreferenceStore;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.petterp.floatingx.listener.control.IFxScopeControl;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.jalrino.talk.ui.account.MinaApi;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Menu tags stored in PersonalTemplate and matched in onListItemClick; they only need to be
     * distinct, and initItems adds just a few of them to the list.
     */
    public static final int TAG_HEAD = 1;
    public static final int TAG_CHANGE = 2;
    public static final int TAG_SCAN = 3;
    public static final int TAG_MSG_SET = 4;
    public static final int TAG_SAFE_SECRET = 5;
    public static final int TAG_GLOBAL = 6;
    public static final int TAG_HELP = 7;
    public static final int TAG_FEED_BACK = 8;
    public static final int TAG_OPERATION_CONTROL = 9;
    public static final int TAG_CHANGE_WALLET = 19;         //变更钱包账户
    public static final int TAG_FAVORITES = 20;             //收藏
    public static final int TAG_ALIPAY_RED_PACKET = 16;     //支付宝红包
    public static final int TAG_ORDER_CENTER = 17;          //订单中心
    /**
     * Request code handed to the authentication screen by skipToAuth.
     */
    public static final int KEY_REQ_AUTH = 0x1001;
    public static final int TAG_AI_ASSISTANTS = 0x201;
    public static final int TAG_SIGN_MONEY = 21;  //签到领币
    /**
     * Read once at class initialisation, so NimUIKit's context must already be set before this
     * class is first used.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    /**
     * Profile currently on screen; assigned on the main thread from the cache in getUsrInfo or in
     * applyProfile, and never reset to null in this code.
     */
    FriendBean mFriendBean;
    PersonalAdapterNew adapter;
    private String channelId = "";
    private RecyclerView mRecyclerView;
    private HeadImageView head_image;
    private TextView head_title_name;
    private ImageView iv_sex;
    TextView head_detail_label;
    private RelativeLayout rl_user;
    private ImageView iv_fictitious;
    private TextView iv_certification;
    private LinearLayout ll_sign_money;     //签到金额

    /**
     * Static, so it is shared by every instance of this fragment and survives view recreation;
     * built with 1 and 5 × 60,000 = 300,000 ms, keyed by profileScope plus "self", and read and
     * written with elapsedRealtime timestamps.
     */
    private static final TimedListCache<FriendBean> PROFILE_CACHE = new TimedListCache<>(1, 5 * 60_000L);
    /**
     * Worker results, timeouts and error handling are posted here so that profile state and views
     * change only on the main thread.
     */
    final Handler profileMain = new Handler(Looper.getMainLooper());
    /**
     * One thread, so profile loads run one at a time in submission order; it is shut down in
     * onDestroy, after which getUsrInfo starts nothing.
     */
    private final ExecutorService profileWorker = Executors.newSingleThreadExecutor();
    /**
     * Volatile because callbacks may check these from other threads; the generation is bumped in
     * initPresenter and onDestroyView so captured values go stale.
     */
    private volatile boolean profileViewAlive;
    private volatile long profileViewGeneration;
    /**
     * profileLoading blocks a second load while one is in flight; profileRequest numbers loads so
     * that superseded results and timeouts can recognise themselves and do nothing.
     */
    boolean profileLoading;
    long profileRequest;
    /**
     * Scope, avatar timestamp and earliest retry time of the last remote fetch; a repeat remote
     * fetch for the same scope and avatar version is held off for 5 s unless forced, and -1 means
     * none has run yet.
     */
    private String profileRemoteScope;
    private long profileRemoteAvatarVersion = -1;
    private long profileRemoteRetryAfter;
    /**
     * The same list instance is handed to the adapter, so initItems changes the adapter's data in
     * place.
     */
    private List<PersonalTemplate> items = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_personal;
    }

    @Override
    public void initPresenter() {
        // Starts a new generation for this view; the callback captures it with the uid, so a
        // result that arrives after the view is destroyed or the account changes is ignored.
        profileViewAlive = true;
        final long generation = ++profileViewGeneration;
        final String uid = ChatManager.Instance().getUserId();
        MinaApi.thirdLogin(new MinaApi.ResultCallback<String>() {
            @Override
            public void onSuccess(final String channel) {
                if (!isProfileRequestCurrent(generation, uid)) return;
                channelId = channel;
            }

            @Override
            public void onFailed(String errno, final String strMsg) {
                if (!isProfileRequestCurrent(generation, uid)) return;
                ToastUtils.showToast(strMsg);
            }

        });
    }

    @Override
    public void initView() {
        // Reuses the current generation rather than starting a new one, so this query is dropped
        // by the same events as the initPresenter call.
        final long generation = profileViewGeneration;
        final String uid = ChatManager.Instance().getUserId();
        initUI();
        rl_user.setOnClickListener(this);
        head_image.setOnClickListener(this);
        // Shows the virtual-account badge only when is_virtual equals 1, and fills the Talk number
        // label, which setUserInfo may overwrite later from the profile's ext data.
        TribeApi.getOtherUserState(UserCache.getAccount(), new MinaApi.ResultCallback<UserOtherStateEntity>() {
            @Override
            public void onSuccess(UserOtherStateEntity obj) {
                if (!isProfileRequestCurrent(generation, uid)) return;
                if (null != iv_fictitious) {
                    iv_fictitious.setVisibility(obj.getResultData().getIs_virtual() == 1 ? View.VISIBLE : View.GONE);
                }
                String cxno = obj.getResultData().getCx_no();
                head_detail_label.setText("Talk号：" + cxno);
            }

            @Override
            public void onFailed(String errno, String strMsg) {
                if (!isProfileRequestCurrent(generation, uid)) return;
                ToastUtils.showToast(strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user:
                UserProfileSettingActivity.start(getActivity(), UserCache.getAccount());
                break;
            case R.id.head_image:   //点击头像
                FragmentActivity context = getActivity();
                HeadImageView imageView = head_image;
                String uid = ChatManager.Instance().getUserId();
                FriendBean friend = mFriendBean;
                // Prefers the avatar URL that ProfileSync has cached for this uid; it falls back
                // to the loaded profile's avatar, or "" when no profile has loaded yet.
                String url = ProfileSync.getCachedValue(uid, friend != null ? friend.getAvatar() : "");
                DragPhotoNewActivity.start(context, imageView, url, true);
                break;
        }
    }

    private void initAdapter() {
        adapter = new PersonalAdapterNew(R.layout.person_item_base, items);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        // The header is inflated with no parent, and every header view field is bound here, so
        // initUI must run before initView attaches click listeners or setUserInfo touches these
        // views.
        View header = View.inflate(getActivity(), R.layout.person_head_view, null);
        rl_user = header.findViewById(R.id.rl_user);
        head_image = header.findViewById(R.id.head_image);
        head_title_name = header.findViewById(R.id.head_title_name);
        iv_sex = header.findViewById(R.id.iv_sex);
        head_detail_label = header.findViewById(R.id.head_detail_label);
        iv_certification = header.findViewById(R.id.iv_certification);
        iv_fictitious = header.findViewById(R.id.iv_fictitious);

        adapter.addHeaderView(header);
        adapter.addFooterView(View.inflate(getActivity(), R.layout.im_page_mine_footer, null));

        AppPrefs.getSxyBindState();
        AppPrefs.getSxyWalletId();
    }

    private void initItems() {
        // Clearing first keeps repeated calls from duplicating entries; the menu ends up as
        // divider, favorites, divider, help, feedback, settings, divider.
        items.clear();
        items.add(PersonalTemplate.divider());
        AppPrefs.getSxyBindState();
        AppPrefs.getSxyWalletId();
        items.add(new PersonalTemplate(TAG_FAVORITES, "收藏"));
        items.add(PersonalTemplate.divider());
        items.add(new PersonalTemplate(TAG_HELP, "帮助"));
        items.add(new PersonalTemplate(TAG_FEED_BACK, "意见反馈"));
        items.add(new PersonalTemplate(TAG_GLOBAL, "设置"));
        items.add(PersonalTemplate.divider());
    }

    private void initUI() {
        // Order matters: items are filled before the adapter wraps them, and mRecyclerView must be
        // found before initAdapter uses it.
        initItems();
        mRecyclerView = rootView.findViewById(R.id.settings_recycler);
        initAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                // Looks the tapped entry up by adapter position in items; unmatched tags such as
                // dividers fall through to the default case.
                PersonalTemplate tmpl = items.get(position);
                onListItemClick(tmpl);
            }
        });

        // 0 is the vertical orientation of the overscroll helper.
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);
    }

    /**
     * True only while the view is alive, the captured generation is still current, the fragment is
     * added, the uid is non-empty and is still the signed-in user, and ImageLoaderUtils accepts
     * the activity. For example, a callback that captured generation 3 returns here after
     * onDestroyView moved it to 4, gets false and does nothing.
     */
    final boolean isProfileRequestCurrent(final long generation, final String uid) {
        return profileViewAlive && generation == profileViewGeneration && isAdded() &&
                !TextUtils.isEmpty(uid) && TextUtils.equals(uid, ChatManager.Instance().getUserId()) &&
                ImageLoaderUtils.assertValidRequest(getActivity());
    }

    // itemClick
    private void onListItemClick(PersonalTemplate tmpl) {
        if (tmpl == null) {
            return;
        }
        switch (tmpl.getTag()) {
            case TAG_SIGN_MONEY:
                // Only records an event; both callbacks deliberately do nothing.
                MinaApi.addEventLog(getActivity(), "weal_center", new MinaApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFailed(String errno, String strMsg) {
                    }
                });
                break;
            case TAG_FAVORITES: //收藏
                Intent favoritesIntent = new Intent(getActivity(), FavoritesNewActivity.class);
                startActivity(favoritesIntent);
                break;
            case TAG_ALIPAY_RED_PACKET:        //支付宝红包
                Intent intent = new Intent(getActivity(), AliPayActivity.class);
                startActivity(intent);
                break;
            case TAG_HEAD:
                UserProfileSettingActivity.start(getActivity(), UserCache.getAccount());
                break;

            case TAG_CHANGE:        //钱包
                // Only the exact string "false" shows the set-password prompt; any other value,
                // including empty, opens the wallet.
                if (TextUtils.equals(AppPrefs.getPayPwdSet(), "false")) {
                    //检测支付密码
                    ShowAleryDialog("提示", "为了您的账户安全，请先设置支付密码", "取消", "去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(SetPayPsdActivity.class);
                        }
                    });
                } else {
                    startActivity(WalletActivity.class);
                }
                break;

            case TAG_SCAN:          //扫一扫
                // From API 23 on, the camera permission is requested at run time and a denial
                // shows a toast; below that it is granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new RxPermissions(getActivity())
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        startActivity(new Intent(getActivity(), CaptureActivity.class));
                                    } else {
                                        ToastUtils.showToast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                                    }
                                }
                            });
                } else {
                    startActivity(new Intent(getActivity(), CaptureActivity.class));
                }
                break;

            case TAG_MSG_SET:       //消息设置
                startActivity(new Intent(getActivity(), NewMessageSetActivity.class));
                break;

            case TAG_SAFE_SECRET:   //安全与隐私
                startActivity(new Intent(getActivity(), SafetyAndPrivacyActivity.class));
                break;
            case TAG_GLOBAL:        //设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case TAG_FEED_BACK:
                startActivity(FeedBackChooseActivity.class);
                break;
            case TAG_HELP:
                Intent webIntent = new Intent(getActivity(), X5WebViewActivity.class);
                webIntent.putExtra("title", "帮助");
                webIntent.putExtra("url", "https://talk.example/help.html");
                startActivity(webIntent);
                break;
            case TAG_CHANGE_WALLET: //变更钱包账户
                // Requires auth state "1", otherwise the auth dialog is shown. Then bind state "1"
                // together with a non-empty wallet id opens the balance wallet, and anything else
                // opens authorization.
                if (!TextUtils.equals("1", AppPrefs.getUserAuthState())) {
                    skipToAuth();
                    return;
                }
                String sxyBindState = AppPrefs.getSxyBindState();
                String sxyWalletId = AppPrefs.getSxyWalletId();
                startActivity(TextUtils.equals("1", sxyBindState) && !TextUtils.isEmpty(sxyWalletId) ?
                        BalanceWalletActivity.class : BalanceWalletAuthorizationActivity.class);
                break;
            case TAG_AI_ASSISTANTS:     //AI助理
                AiAssistantsActivity.start(getActivity());
                break;
            case TAG_OPERATION_CONTROL:     //运营助手
                ToastUtils.showToast("该服务已停用");
                break;
            case TAG_ORDER_CENTER:          //订单中心
                ToastUtils.showToast("该服务已停用");
                break;
            default:
                break;
        }
    }

    private String profileScope(String uid) {
        // Joins uid, the API base path, the token generation and the raw IM token with "|", so
        // switching user or refreshing a token changes the scope. That both empties the cache key
        // and invalidates in-flight loads.
        return uid + "|https://api.talk.example/talk/apis/|" + AppPrefs.getUserTokenGeneration() + "|" + AppPrefs.getImTokenRaw();
    }

    private void setUserInfo(boolean fromRemote) {
        // Does nothing without a profile or when the view is no longer current.
        if (mFriendBean == null || !isProfileRequestCurrent(profileViewGeneration, ChatManager.Instance().getUserId())) {
            return;
        }
        //更新用户头像信息
        String url = ProfileSync.getCachedValue(ChatManager.Instance().getUserId(), mFriendBean.getAvatar());

        // The chosen URL is also saved under "head_url" in preferences.
        PreferenceStore.putString(AppApplication.getInstance(), "head_url", url);
        AvatarLoader.loadAvatarWithFallback(head_image, url, ChatManager.Instance().getUserId(), false);
        //更新用户昵称
        head_title_name.setText(mFriendBean.getDisplay_name());
        //更新用户认证状态
        AuthBadgeBinder.bindAuthBadge(iv_certification, TextUtils.equals(AppPrefs.getUserAuthState(), "1"));
        //更新用户编号
        try {
            // The Talk number is read from the "cxh" key of the profile's remoteExt JSON. When it
            // is absent, only a profile that came from a load (fromRemote) triggers updateEx, so
            // showing a cached profile never starts a query. Malformed JSON is caught and leaves
            // the label unchanged.
            String remoteExt = mFriendBean.getRemoteExt();
            if (!TextUtils.isEmpty(remoteExt)) {
                JSONObject jsonObject1 = new JSONObject(remoteExt);
                String cxh = jsonObject1.optString("cxh");
                if (!TextUtils.isEmpty(cxh)) {
                    head_detail_label.setText("Talk号：" + cxh);
                } else if (fromRemote) {
                    updateEx();
                }
            } else if (fromRemote) {
                updateEx();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void skipToAuth() {
        // Confirming opens the authentication screen with KEY_REQ_AUTH, passing
        // BalanceWalletAuthorizationActivity as a class argument.
        DialogHelper.showMessageDialog(getActivity(), "提示", "为了您的资金安全，请先完成实名认证", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //前往实名认证
                CxAuthenticationStateActivity.startActivity(getActivity(), KEY_REQ_AUTH, Boolean.FALSE, BalanceWalletAuthorizationActivity.class);
            }
        });
    }

    private void updateEx() {
        final long generation = profileViewGeneration;
        final String uid = ChatManager.Instance().getUserId();
        if (!isProfileRequestCurrent(generation, uid)) {
            return;
        }
        // Queries status for the profile's own uid; CxNumberCallback shows the returned number and
        // writes it back into the ext data.
        TribeApi.getOtherUserState(mFriendBean.getFriend_uid(), new CxNumberCallback(this, generation, uid));
    }

    public void getPersonInfo() {
        // Public entry point that always asks for a remote refresh.
        getUsrInfo(true);
    }

    private void controlFloatingView() {
        // For each floating-control entry, its view ends up shown if the entry's pages contain
        // "mine" and hidden otherwise. For example, pages ["chat","mine"] hide at j=0, then show
        // at j=1 and break, so the view ends shown. An empty pages list leaves the view untouched,
        // and a host other than MainActivity gives an empty list, so nothing changes.
        List<CheckForUpdateResponse.ResultDataEntity.FloatingControlBean> controlList = new ArrayList<>();
        if (getActivity() instanceof MainActivity) {
            controlList = ((MainActivity) getActivity()).getControlList();
        }
        if (!controlList.isEmpty()) {
            for (int i = 0; i < controlList.size(); i++) {
                IFxScopeControl hidefloatingView = controlList.get(i).getiFxScopeControl();
                List<String> controls = controlList.get(i).getPages();
                if (controls.size() != 0) {
                    for (int j = 0; j < controls.size(); j++) {
                        if (controls.get(j).equals("mine")) {
                            hidefloatingView.show();
                            break;
                        } else {
                            hidefloatingView.hide();
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUsrInfo() {
        getUsrInfo(false);
    }

    @Override
    public void onDestroyView() {
        // Invalidates everything in flight: bumping the generation fails isProfileRequestCurrent,
        // and bumping the request drops pending applies. Clearing the loading flag lets the next
        // view start a fresh load, and removing callbacks cancels the posted timeout.
        profileViewAlive = false;
        ++profileViewGeneration;
        profileLoading = false;
        ++profileRequest;
        profileMain.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Interrupts a running load and rejects new ones; getUsrInfo checks isShutdown before
        // executing.
        profileWorker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API level 10 or lower the adapter and header are rebuilt; otherwise the existing
        // adapter is only refreshed. Either way the profile is reloaded on every resume.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            adapter = null;
            initAdapter();
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        getUsrInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies floating-view visibility each time the fragment becomes visible again.
        if (!hidden) {//恢复可视状态
            controlFloatingView();
        }
    }

    private void getUsrInfo(final boolean forceRemote) {
        final long generation = profileViewGeneration;
        final String uid = ChatManager.Instance().getUserId();
        if (!isProfileRequestCurrent(generation, uid)) {
            return;
        }

        String scope = profileScope(uid);
        long localStarted = PerformanceLog.now();
        //获取用户昵称与头像  local
        List<FriendBean> cachedProfile = PROFILE_CACHE.get(scope, "self", SystemClock.elapsedRealtime());
        if (cachedProfile != null && !cachedProfile.isEmpty()) {
            mFriendBean = cachedProfile.get(0);
            setUserInfo(false);
            PerformanceLog.recordTrace("profile.cached.first", localStarted, 1);
        } else {
            AvatarLoader.loadAvatarWithFallback(head_image, null, uid, false);
        }

        long avatarTs = ProfileSync.getCacheTimestamp(uid);

        long now = SystemClock.elapsedRealtime();
        // A load wants remote data when it is forced, when there is no cached profile, or when
        // ProfileSync says a refresh is due.
        boolean fetchRemote = forceRemote || cachedProfile == null || cachedProfile.isEmpty() || ProfileSync.isCacheValid(uid);
        // A remote fetch is then skipped if the same scope and avatar timestamp were already
        // fetched less than 5 s ago. For example, with a cache hit and needsRefresh true, the same
        // scope and avatarTs, and the last fetch 2 s ago, now is before profileRemoteRetryAfter,
        // so needsRemote is false and the worker only reads local data.
        final boolean needsRemote = fetchRemote && (forceRemote
                || !TextUtils.equals(scope, profileRemoteScope) || avatarTs != profileRemoteAvatarVersion || now >= profileRemoteRetryAfter);

        // Only one load at a time; while one is in flight this call only refreshes the display
        // from the cache. The retry fields are recorded only when a load actually starts.
        if (!profileLoading && !profileWorker.isShutdown()) {
            if (needsRemote) {
                profileRemoteScope = scope;
                profileRemoteAvatarVersion = avatarTs;
                profileRemoteRetryAfter = now + 5000;
            }
            profileLoading = true;
            final long request = ++profileRequest;
            final Runnable timeout = new ProfileTimeoutTask(this, request, generation, uid);
            // The 10-second timeout is posted before the work is queued, so a stuck load still
            // clears profileLoading; the task carries the same request and generation so it can
            // tell whether it is stale.
            profileMain.postDelayed(timeout, 10000);
            long started = PerformanceLog.now();
            profileWorker.execute(new ProfileLoadTask(this, scope, uid, started, generation, request, needsRemote, avatarTs));
        }
    }

    public void loadProfile(final String scope, final String uid, final long started, final long generation, final long request, boolean needsRemote, final long avatarTs) {
        final boolean refreshRemote = needsRemote;
        try {
            // Stops if the user or tokens changed since the load was queued.
            if (!TextUtils.equals(scope, profileScope(ChatManager.Instance().getUserId()))) {
                return;
            }
            FriendBean cached = ChatManager.Instance().getLocalFriendInfo(uid);
            PerformanceLog.recordTrace("profile.local", started, cached == null ? 0 : 1);
            if (cached != null) {
                // A local hit is applied and marked terminal when no remote refresh is needed, so
                // that apply clears the loading flag. With a refresh pending, the remote callback
                // is responsible for ending the load.
                applyProfile(cached, generation, uid, scope, request, !refreshRemote, false, avatarTs);
            }
            if (cached != null && !refreshRemote) return;
            // Reached when there is no local record, even if no remote refresh was wanted, so a
            // missing record always triggers a fetch.
            ChatManager.Instance().updateMyInfo(new GetMyInfoCallback(this, generation, uid, scope, request, avatarTs));
        } catch (final RuntimeException ex) {
            final String message = "Profile local read failed: " + ex.getClass().getSimpleName();
            // On a local read failure, the loading flag is cleared only if this is still the
            // latest request for a current view; otherwise the newer load or the timeout owns it.
            profileMain.post(() -> {
                if (request == profileRequest && isProfileRequestCurrent(generation, uid)) {
                    profileLoading = false;
                }
            });
        }
    }

    final void applyProfile(final FriendBean bean, final long generation, final String uid, final String scope, final long request, final boolean terminal, final boolean remote, final long avatarTs) {
        profileMain.post(() -> {
            // Ignores results from a superseded request, a stale view, or a scope that changed
            // after the load began.
            if (request != profileRequest) return;
            if (!isProfileRequestCurrent(generation, uid) || !TextUtils.equals(scope, profileScope(uid))) return;
            // A terminal result ends the load before the bean checks, so a null or mismatched
            // terminal result still clears the flag.
            if (terminal) profileLoading = false;
            if (bean == null || !TextUtils.equals(uid, bean.getFriend_uid())) return;
            // Only remote results are written back to the shared cache and to ProfileSync, with
            // the avatar timestamp read when the load started; local results are only displayed.
            if (remote) {
                PROFILE_CACHE.put(scope, "self", Collections.singletonList(bean), SystemClock.elapsedRealtime());
                ProfileSync.setCachedValue(uid, avatarTs, bean.getAvatar());
            }
            mFriendBean = bean;
            setUserInfo(true);
        });
    }

    public void onProfileTimeout(final long request, final long generation, final String uid) {
        // Acts only if this timeout belongs to the latest load and that load is still running.
        if (request != profileRequest || !profileLoading) return;
        if (!isProfileRequestCurrent(generation, uid)) return;
        profileLoading = false;
        // Bumping the request makes applyProfile drop the late result when it arrives, so the
        // profile already on screen is kept.
        ++profileRequest;
        ToastUtils.showToast("个人资料更新超时，已保留现有信息");
    }
}
