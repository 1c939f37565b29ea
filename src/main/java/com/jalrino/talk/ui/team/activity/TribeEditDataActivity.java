/*
 * Edits one tribe's profile. It loads the profile through TribeApi and shows a loading, failed or
 * content state with a retry button. Child screens edit the name, type, intro and region, and
 * their results come back through onActivityResult keyed by request code. A new avatar goes from
 * the picker through an upload, guarded by timers and a generation counter so that late callbacks
 * are dropped. Busy flags stop a fetch, avatar save or region save from starting while the same
 * one is still running.
 */
package com.jalrino.talk.ui.team.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.avatar.AvatarImageLoader;
import com.jalrino.talk.ui.avatar.AvatarUploadView;
import com.jalrino.talk.ui.cxim.event.GroupRefreshEvent;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.friendscircle.utils.FileUploadHelper;
import com.jalrino.talk.ui.media.TribeProfileSync;
import com.jalrino.talk.ui.region.RegionFormatter;
import com.jalrino.talk.ui.region.RegionSelectionActivity;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.glide.GlideEngine;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.session.activity.TribeIntroduceActivity;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TribeEditDataActivity extends BaseActivity{
    public static final String TAG = TribeEditDataActivity.class.getSimpleName();

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    /**
     * Read from the "tid" extra; tribeRequestActive compares every callback's captured tribe id
     * against it.
     */
    private String tid;
    private String name;

    @BindView(R.id.tribe_name)
    TextView tribe_name;

    @BindView(R.id.head_image)
    HeadImageView head_image;

    @BindView(R.id.tribe_type)
    TextView tribe_type;

    @BindView(R.id.tv_introduce)
    TextView tv_introduce;

    @BindView(R.id.tribe_location)
    TextView tribe_location;

    // 当前使用中的相册Dialog
    private Dialog dialog;

    /**
     * Last loaded profile values, passed to the child editors as their starting values and updated
     * from their results.
     */
    private String icon;
    private String province;
    private String city;
    private int cid;
    private String cidName;
    private String intro;
    /**
     * True only while a region update with both province and city is in flight; it blocks opening
     * the region picker again.
     */
    private boolean locationUpdating;
    /**
     * profileLoading stops a second fetch while one runs. profileLoaded becomes true after the
     * first successful fetch and never goes back, and it gates clicks and content visibility.
     */
    private boolean profileLoading;
    private boolean profileLoaded;
    /**
     * True from the start of an avatar save until finishTribeAvatar runs.
     */
    private boolean avatarBusy;
    private AvatarUploadView avatarIndicator;
    private AvatarImageLoader avatarReplacement;
    /**
     * Each avatar callback captures this value when it starts and acts only while it is unchanged.
     * A new save, the wait deadline and onDestroy all increment it, so older callbacks become
     * no-ops.
     */
    private volatile int avatarGeneration;

    /**
     * Main-looper handler, so the slow-notice and deadline runnables touch views on the UI thread.
     */
    private final Handler avatarWaitHandler = new Handler(Looper.getMainLooper());
    private Runnable avatarSlowNotice;
    private Runnable avatarWaitDeadline;
    /**
     * Set when the 45 s deadline gives up on a save, and reset only when the next save starts.
     * Until then, every onResume with no save running fetches the profile again.
     */
    private boolean avatarResultUnconfirmed;

    /**
     * Request codes that onActivityResult switches on. It also handles RegionSelectionActivity's
     * REQUEST_CODE.
     */
    public static final int PICK_TRIBE_AVATAR_REQUEST = 14;

    public static final int UPDATE_TRIBE_NAME = 1;
    public static final int UPDATE_TRIBE_INTRO = 2;
    public static final int UPDATE_TRIBE_TYPE = 3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_edit_data;
    }

    @Override
    public void initPresenter() {
        if(getIntent() != null){
            tid = getIntent().getStringExtra("tid");
        }
    }

    @Override
    public void initView() {
        // The indicator and replacement loader must exist before getTribeInfo, because the success
        // path of a reload uses avatarReplacement. Retry reuses getTribeInfo, whose profileLoading
        // check drops repeated taps.
        setToolBar(myToolbar, new ToolBarOptions());
        avatarIndicator = AvatarUploadView.fromHeadImage(this);
        avatarReplacement = new AvatarImageLoader(head_image);
        findViewById(R.id.tribe_profile_retry).setOnClickListener(v -> getTribeInfo());
        getTribeInfo();
    }

    /**
     * Fetches the profile for tid and fills the views. The user id and tribe id are captured so
     * that a reply arriving after a logout, account switch or finished activity is discarded.
     */
    private void getTribeInfo() {
        final String userId = ChatManager.Instance().getUserId();
        final String tribeId = tid;
        if (profileLoading || !tribeRequestActive(userId, tribeId)) {
            return;
        }
        profileLoading = true;
        showProfileLoadState(true, false);
        // Captured before the request and passed with the fetched icon to
        // PortraitNotifier.saveIcon. icon is then read back through getIcon, and if that comes
        // back empty the fetched icon is used instead.
        final long epoch = TribePortraitCache.getGeneration();
        // The first load draws the avatar with AvatarLoader. Later reloads use avatarReplacement
        // with a guard that the avatar generation still matches and no save has started since the
        // request.
        final boolean hadLoaded = profileLoaded;
        final int requestGeneration = avatarGeneration;
        TribeApi.loadTribeData(tid, false, new MinaApi.ResultCallback<TribeDataBean>() {
            @Override public void onSuccess(TribeDataBean tribeDataBean) {
                if (!tribeRequestActive(userId, tribeId)) return;
                profileLoading = false;
                // A null bean, result or tribe is treated as a failure: the retry state is shown
                // and profileLoaded is left as it was.
                if (tribeDataBean == null || tribeDataBean.getResultData() == null
                        || tribeDataBean.getResultData().getTribe() == null) {
                    showProfileLoadState(false, true);
                    return;
                }
                TribeDataBean.ResultDataBean.TribeBean tribe = tribeDataBean.getResultData().getTribe();
                TribePortraitCache.putPortraitIfNewer(tribeId, tribe.getIcon(), epoch);
                icon = TribePortraitCache.getPortrait(tribeId);
                if (TextUtils.isEmpty(icon)) icon = tribe.getIcon();
                name = tribe.getName();
                province = tribe.getProvince();
                city = tribe.getCity();
                cid = tribe.getCid();
                cidName = tribe.getCate_name();
                intro = tribe.getIntro();
                setProfileValue(tribe_name, name);
                setProfileValue(tribe_type, cidName);
                if (!TextUtils.isEmpty(intro)) {
                    tv_introduce.setText(intro);
                } else {
                    tv_introduce.setText(R.string.tribe_profile_intro_empty);
                }
                setProfileValue(tribe_location, RegionFormatter.format(province, city));
                profileLoaded = true;
                showProfileLoadState(false, false);
                // A fetched icon is not drawn while a save is running, so it cannot replace the
                // image being uploaded.
                if (!avatarBusy && !isFinishing() && !isDestroyed()) {
                    if (hadLoaded) avatarReplacement.loadWithOptions(icon, tribeId, true, () -> avatarCurrent(userId, tribeId, requestGeneration) && !avatarBusy, loaded -> {});
                    else AvatarLoader.loadTribeAvatar(head_image, tid, icon);
                }
            }

            @Override public void onFailed(String code, String msg) {
                if (!tribeRequestActive(userId, tribeId)) return;
                profileLoading = false;
                showProfileLoadState(false, true);
                if (!TextUtils.isEmpty(msg)) ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * The state panel shows while loading or failed, the spinner only while loading, and retry
     * only on failure. Content depends on profileLoaded alone. For example, a reload after a
     * success passes loading=true with profileLoaded=true, so the spinner and the old content show
     * together.
     */
    private void showProfileLoadState(boolean loading, boolean failed) {
        findViewById(R.id.tribe_profile_load_state).setVisibility(loading || failed ? View.VISIBLE : View.GONE);
        findViewById(R.id.tribe_profile_load_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.tribe_profile_retry).setVisibility(failed ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tribe_profile_load_label)).setText(loading
                ? R.string.tribe_profile_loading : R.string.tribe_profile_load_failed);
        findViewById(R.id.tribe_profile_content).setVisibility(profileLoaded ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty values show the "unset" string instead of a blank row.
     */
    private void setProfileValue(TextView view, String value) {
        view.setText(TextUtils.isEmpty(value) ? getString(R.string.tribe_profile_unset) : value);
    }

    /**
     * True only if ImageLoaderUtils.assertValidRequest accepts this activity, a user is logged in,
     * that user is still the captured one and tid still equals the captured tribe id.
     */
    private boolean tribeRequestActive(String userId, String tribeId) {
        return ImageLoaderUtils.assertValidRequest(this) && !TextUtils.isEmpty(userId)
                && TextUtils.equals(userId, ChatManager.Instance().getUserId()) && TextUtils.equals(tribeId, tid);
    }

    /**
     * Starts an avatar save from a picked file. A busy save, a path that is not a file, or a
     * zero-length file all get the same "choose again" toast.
     */
    private void saveTribeAvatar(File input) {
        if (avatarBusy || !input.isFile() || input.length() == 0) {
            ToastUtils.showShort("头像文件不可用，请重新选择");
            return;
        }
        final String userId = ChatManager.Instance().getUserId(), tribeId = tid;
        if (!tribeRequestActive(userId, tribeId)) return;
        // Pre-increment makes this save's generation the newest, so callbacks from any earlier
        // save or replacement load fail avatarCurrent.
        final int generation = ++avatarGeneration;
        // Cancels a pending profile-driven avatar load so it cannot overwrite the new image, then
        // marks the save busy.
        avatarReplacement.cancel(); avatarBusy = true; avatarResultUnconfirmed = false; avatarIndicator.setUploading(true);
        // At 8 s, if this save is still current and busy, the progress label switches to the
        // slow-upload text.
        avatarSlowNotice = () -> {
            if (avatarCurrent(userId, tribeId, generation) && avatarBusy) ((TextView) findViewById(R.id.avatar_update_label)).setText(R.string.tribe_avatar_slow);
        };
        // At 45 s, if still busy, the generation is bumped so the upload's late reply is ignored.
        // The result is marked unconfirmed, the save ends with the unconfirmed message and the
        // profile is fetched to show what was stored.
        avatarWaitDeadline = () -> { if (avatarCurrent(userId, tribeId, generation) && avatarBusy) { avatarGeneration++; avatarReplacement.cancel(); avatarResultUnconfirmed = true; finishTribeAvatar(getString(R.string.tribe_avatar_unconfirmed)); getTribeInfo(); } };
        // Both timers are removed in clearAvatarWait, so a save that finishes earlier cancels
        // them.
        avatarWaitHandler.postDelayed(avatarSlowNotice, 8_000); avatarWaitHandler.postDelayed(avatarWaitDeadline, 45_000);
        // uploadIcon receives a liveness check, a result callback and a runnable that uploads
        // through FileUploadHelper with AvatarUploadCallback. In the result callback a stale
        // generation does nothing, an error ends the save with that text, and a URL goes on to
        // showSavedTribeAvatar.
        TribeProfileSync.uploadIcon(this, tid, input, () -> avatarCurrent(userId, tribeId, generation), (url, error) -> { if (!avatarCurrent(userId, tribeId, generation)) return; if (error != null) finishTribeAvatar(error); else showSavedTribeAvatar(url, userId, tribeId, generation); },
                () -> FileUploadHelper.uploadFile(CosUploader.Scene.TRIBE_AVATAR, input.getPath(), new AvatarUploadCallback(this, userId, tribeId, generation)));
    }

    /**
     * Ends a save: the timers are cleared, busy is unset and the indicator is hidden. A null
     * message shows no toast, and an empty one is replaced by a generic retry text.
     */
    final void finishTribeAvatar(String message) { clearAvatarWait(); avatarBusy = false; avatarIndicator.setUploading(false); if (message != null) ToastUtils.showShort(TextUtils.isEmpty(message) ? "头像保存未完成，请稍后重试" : message); }
    /**
     * An empty URL ends the save with a message. Otherwise the URL is cached and handed to
     * PortraitNotifier, and the save stays busy until the image load reports, so the 45 s deadline
     * still applies during the load. getGroupInfo(true, ...) is then called, and both of its
     * callbacks are empty.
     */
    final void showSavedTribeAvatar(String url, String userId, String tribeId, int generation) {
        if (TextUtils.isEmpty(url)) { finishTribeAvatar("头像保存结果不可用，请刷新查看"); return; }
        icon = url;
        TribePortraitCache.putPortrait(tribeId, url);
        avatarReplacement.loadWithOptions(url, tribeId, true, () -> avatarCurrent(userId, tribeId, generation), loaded -> finishTribeAvatar(loaded ? null : "头像已保存，图片暂未加载，请稍后查看"));
        ChatManager.Instance().getGroupInfo(true, tribeId, new GetGroupInfoWithMemberTotalCallBack() { @Override public void onSuccess(GroupDB groupDB, int totalMember) {} @Override public void onFail(int errorCode, String errorMsg) {} });
    }
    /**
     * Both checks are needed: the generation catches a newer save, deadline or destroy, and
     * tribeRequestActive catches a user or tribe change.
     */
    final boolean avatarCurrent(String userId, String tribeId, int generation) {
        return generation == avatarGeneration && tribeRequestActive(userId, tribeId);
    }
    /**
     * Safe to call with no save running, because each runnable is removed only if it is set.
     */
    private void clearAvatarWait() {
        if (avatarSlowNotice != null) { avatarWaitHandler.removeCallbacks(avatarSlowNotice); } if (avatarWaitDeadline != null) { avatarWaitHandler.removeCallbacks(avatarWaitDeadline); }
        avatarSlowNotice = null; avatarWaitDeadline = null;
    }

    @OnClick({R.id.rl_tribe_name, R.id.rl_head_image, R.id.rl_tribe_type, R.id.rl_tribe_introduce, R.id.rl_tribe_location})
    public void onClick(View view) {
        // Edits are ignored until the first load succeeds and while a reload runs, so child
        // screens always start from loaded values.
        if (!profileLoaded || profileLoading) return;
        switch (view.getId()){
            case R.id.rl_tribe_name:
                TribeNameActivity.start(this, tid, name, UPDATE_TRIBE_NAME);
                break;
            case R.id.rl_head_image:
                // A running save or a quick repeated tap does not open a second chooser dialog.
                if (avatarBusy) return;
                if (BaseUtil.isFastClick()) return;
                showBottomDialog();
                break;
            case R.id.rl_tribe_type:
                TribeTypeActivity.start(this, tid, cid, UPDATE_TRIBE_TYPE);
                break;
            case R.id.rl_tribe_introduce:
                TribeIntroduceActivity.start(this, tid, intro, UPDATE_TRIBE_INTRO);
                break;
            case R.id.rl_tribe_location:
                if (locationUpdating) {
                    ToastUtils.showShort("部落位置正在保存，请稍候");
                    break;
                }
                RegionSelectionActivity.start(this, "部落位置", province, city, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Incrementing the generation first makes every in-flight avatar callback a no-op. The
        // null checks cover a destroy that happens before initView has created the loaders.
        avatarGeneration++; clearAvatarWait(); if (avatarReplacement != null) avatarReplacement.cancel(); if (avatarIndicator != null) avatarIndicator.setUploading(false);
        if (dialog != null) { if (dialog.isShowing()) dialog.dismiss(); dialog = null; }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches after a save the deadline could not confirm.
        if (avatarResultUnconfirmed && !avatarBusy) getTribeInfo();
        // Member type 2, 1 or 0 shows the owner, admin or member label. A missing member or any
        // other type hides the role view.
        GroupMemberDb member = ChatManager.Instance().getGroupMemberInfo(tid, ChatManager.Instance().getUserId());
        TextView role = findViewById(R.id.im_tribe_v3_role); role.setVisibility(member != null && member.getType() >= 0 && member.getType() <= 2 ? View.VISIBLE : View.GONE);
        if (member != null) role.setText(member.getType() == 2 ? "当前身份：部落主" : member.getType() == 1 ? "当前身份：管理员" : "当前身份：成员");
    }

    /**
     * Builds a new chooser dialog each time and keeps it in the field so onDestroy can dismiss it.
     */
    private void showBottomDialog() {
        dialog = new Dialog(mContext, R.style.CommonDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_release_dynamic, null);
        dialog.setContentView(view);

        RelativeLayout camera = view.findViewById(R.id.camera);
        RelativeLayout photo = view.findViewById(R.id.photo);
        RelativeLayout cancel = view.findViewById(R.id.cancel);
        camera.setOnClickListener(v -> {
            // From API R only CAMERA is requested, and from M to Q WRITE_EXTERNAL_STORAGE is
            // requested as well. Below M there are no runtime permissions, so the camera opens
            // directly with a single 1:1 crop to 720x720 at quality 90, returning under
            // PICK_TRIBE_AVATAR_REQUEST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mRxPermissions.request(Manifest.permission.CAMERA)
                            .subscribe(new AvatarCameraPermissionAction(this));
                } else {
                    mRxPermissions.request(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new CameraPermissionAction(this));
                }
            } else {
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(PictureConfig.SINGLE)
                        .isEnableCrop(true)
                        .isUseCustomCamera(true)
                        .setCaptureLoadingColor(ContextCompat.getColor(this, R.color._556eb0))
                        .withAspectRatio(1, 1)
                        .cropImageWideHigh(720, 720)
                        .cutOutQuality(90)
                        .forResult(PICK_TRIBE_AVATAR_REQUEST);
            }
            dialog.dismiss();
        });
        photo.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From TIRAMISU on, READ_MEDIA_IMAGES is requested. From M up to that level,
                // WRITE_EXTERNAL_STORAGE is requested. Below M the gallery opens directly with the
                // same crop settings as the camera and the in-gallery camera disabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mRxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES)
                            .subscribe(new AvatarGalleryPermissionAction(this));
                } else {
                    mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new GalleryPermissionAction(this));
                }
            } else {
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                        .imageSpanCount(4)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCamera(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .isEnableCrop(true)
                        .withAspectRatio(1, 1)
                        .cropImageWideHigh(720, 720)
                        .cutOutQuality(90)
                        .forResult(PICK_TRIBE_AVATAR_REQUEST);
            }
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window attributes are set after show(): full width, height taken from y484, pinned
        // to the bottom, with a bottom-to-top animation.
        Window dialogWindow = dialog.getWindow();
        //得到Window对象的布局参数
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = (int) mContext.getResources().getDimension(R.dimen.y484);
        //设置窗口动画
        p.windowAnimations = R.style.BottomToTopAnim;
        //窗口显示在底部
        p.gravity = Gravity.BOTTOM;
        //将以上属性设置给dialogWindow
        dialogWindow.setAttributes(p);
    }


    // 提交部落资料修改
    private void updateTribe(String groupId, int type, String name, String icon, String introduce, String province, String city) {
        // The only caller passes type 0 and empty name, icon and intro with a region. A region
        // update is counted only when both province and city are non-empty, and only then is
        // locationUpdating set.
        final String userId = ChatManager.Instance().getUserId();
        final boolean locationUpdate = !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city);
        if (locationUpdate) locationUpdating = true;
        TribeApi.updateTribe(groupId, type, name, icon, introduce, province, city, false, new MinaApi.ResultCallback<Void>() {
            @Override public void onSuccess(Void result) {
                // The flag is cleared before the liveness check, so it is reset even if the
                // activity has gone or the user changed.
                if (locationUpdate) locationUpdating = false;
                if (isFinishing() || isDestroyed() || !TextUtils.equals(userId, ChatManager.Instance().getUserId())) return;
                ToastUtils.showShort("修改成功");
                if (locationUpdate) {
                    TribeEditDataActivity.this.province = province;
                    TribeEditDataActivity.this.city = city;
                    tribe_location.setText(RegionFormatter.format(province, city));
                }
                // A non-empty icon is registered with PortraitNotifier and drawn with Glide. The
                // region path passes "", so it skips this step.
                if (!TextUtils.isEmpty(icon)) { TribePortraitCache.putPortrait(groupId, icon); Glide.with(TribeEditDataActivity.this).load(icon).into(head_image); }
                ChatManager.Instance().getGroupInfo(true, groupId, new GetGroupInfoWithMemberTotalCallBack() { @Override public void onSuccess(GroupDB groupDB, int totalMember) {} @Override public void onFail(int errorCode, String errorMsg) {} });
            }

            @Override public void onFailed(String code, String msg) {
                if (locationUpdate) locationUpdating = false;
                if (!isFinishing() && !isDestroyed() && TextUtils.equals(userId, ChatManager.Instance().getUserId())) ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * Opens the editor for one tribe; the caller's requestCode returns with this screen's result.
     */
    public static void start(Activity activity, String tid, int requestCode) {
        Intent intent = new Intent(activity, TribeEditDataActivity.class);
        intent.putExtra("tid", tid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or a result with no data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode){
            case UPDATE_TRIBE_NAME:
                name = data.getStringExtra("name");
                tribe_name.setText(name);
                // After a rename, a GroupRefreshEvent with refresh type 0 is posted as a sticky event.
                GroupRefreshEvent groupRefreshEvent = new GroupRefreshEvent();
                groupRefreshEvent.setRefreshType(0);
                EventBus.getDefault().postSticky(groupRefreshEvent);
                break;
            case UPDATE_TRIBE_TYPE:
                // A missing cid extra becomes 0.
                cid = data.getIntExtra("cid", 0);
                cidName = data.getStringExtra("cidName");
                tribe_type.setText(cidName);
                break;
            case UPDATE_TRIBE_INTRO:
                intro = data.getStringExtra("intro");
                if (TextUtils.isEmpty(intro)) {
                    tv_introduce.setText(R.string.tribe_profile_intro_empty);
                } else tv_introduce.setText(intro);
                break;
            // A result carrying region_province and region_city. Both must be non-empty before
            // updateTribe saves them, and only its success updates the shown region.
            case RegionSelectionActivity.REQUEST_CODE:
                String pendingProvince = data != null ? data.getStringExtra("region_province") : null;
                String pendingCity = data != null ? data.getStringExtra("region_city") : null;
                if (!TextUtils.isEmpty(pendingProvince) && !TextUtils.isEmpty(pendingCity)) updateTribe(tid, 0, "", "", "", pendingProvince, pendingCity);
                break;
            // A null list shows the picker error toast, and an empty list or a running save is
            // ignored. The cropped path is preferred: with cutPath empty and path "a.jpg", "a.jpg"
            // is used.
            case PICK_TRIBE_AVATAR_REQUEST:
                List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                if (medias == null) { Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show(); return; }
                if (medias.isEmpty() || avatarBusy) return;
                LocalMedia media = medias.get(0);
                String path = TextUtils.isEmpty(media.getCutPath()) ? media.getPath() : media.getCutPath();
                if (TextUtils.isEmpty(path)) { ToastUtils.showShort("头像文件不可用，请重新选择"); return; }
                saveTribeAvatar(new File(path));
                break;
        }
    }
}
