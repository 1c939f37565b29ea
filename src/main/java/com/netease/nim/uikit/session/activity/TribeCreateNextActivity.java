/*
 * Second step of creating a tribe: the user enters a name and an introduction, may pick a province
 * and city, and picks an avatar from a bottom sheet that opens a camera or gallery picker with a
 * square 720×720 crop. How the avatar is uploaded depends on the profile mode that
 * refreshAvatarPolicy fetches. In MANAGED mode uploadCreationAvatar sends it through
 * AvatarUploader and keeps a hash proof; in any other ready mode onActivityResult sends it through
 * FileUploadHelper and keeps the returned URL. updateSubmitButton is the single gate over the
 * policy, upload and submit flags. uploadGeneration and creationScope let late callbacks and
 * restored drafts be thrown away.
 */
package com.netease.nim.uikit.session.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.media.AvatarUploader;
import com.jalrino.talk.ui.media.IconUpdate;
import com.jalrino.talk.ui.media.TribeProfileSync;
import com.jalrino.talk.ui.friendscircle.utils.FileUploadHelper;
import com.jalrino.talk.ui.region.RegionSelectionActivity;
import com.jalrino.talk.ui.region.RegionFormatter;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.RequestTracker;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.glide.GlideEngine;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import im.mina.chat.R;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class TribeCreateNextActivity extends BaseActivity {
    @BindView(R.id.tv_introduce_num)
    TextView tv_introduce_num;
    @BindView(R.id.et_tribe_name)
    EditText et_tribe_name;
    @BindView(R.id.et_tribe_introduce)
    EditText et_tribe_introduce;
    @BindView(R.id.upload_head)
    HeadImageView upload_head;
    @BindView(R.id.scrollview)
    ScrollView scrollview;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(com.netease.nim.uikit.R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.rl_head)
    RelativeLayout rl_head;
    @BindView(R.id.tv_tribe_name)
    TextView tv_tribe_name;
    @BindView(R.id.tv_city)
    TextView tv_city;

    @BindView(R.id.btn_complete)
    Button btn_complete;
    /**
     * Request code shared by the camera and gallery pickers; onActivityResult matches results
     * against it.
     */
    private final static int PICK_AVATAR_REQUEST = 0x0e;//图片选择请求ID
    /**
     * Province and city start empty and are sent to createTribeFull as they are when no region was
     * chosen.
     */
    private String url_head, strProvince = "", strCity = "";
    /**
     * avatarPolicyReady is true only after the mode query returned LEGACY or MANAGED;
     * managedCreationAvatar selects the hash-proof upload path.
     */
    private boolean uploading, submitting, avatarPolicyReady, managedCreationAvatar;
    boolean avatarSelectionFailed;
    /**
     * path is the local avatar file and avatarProof the hash returned by a managed upload; both
     * are saved and restored across recreation.
     */
    String path = "", avatarProof;
    private TribeTypeBean.ResultDataBean.ListBean listBean;
    private Dialog dialog;
    /**
     * Each upload captures the value it incremented this to. Reset, destroy or a newer upload
     * bumps it, so older callbacks see a mismatch and do nothing.
     */
    private volatile int uploadGeneration;
    /**
     * Hands out the id for each create request; TribeCreateCallback checks that id before acting.
     */
    final RequestTracker submission = new RequestTracker();
    public static final String TAG = TribeCreateNextActivity.class.getSimpleName();
    public static final String EXTRA_DATA_LIST_BEAN = "EXTRA_DATA_LIST_BEAN";

    /**
     * The list bean travels as a serializable extra and is read back in initPresenter; without it
     * listBean stays null and the complete button never enables.
     */
    public static void start(Activity context, TribeTypeBean.ResultDataBean.ListBean listBean) {
        Intent intent = new Intent(context, TribeCreateNextActivity.class);
        intent.putExtra(EXTRA_DATA_LIST_BEAN, listBean);
        context.startActivity(intent);
    }


    private void initListener() {
        View reset = findViewById(R.id.tribe_create_avatar_reset);
        reset.setOnClickListener(view -> resetCreationAvatar());
        Observable<CharSequence> tribeNameChangeObservable = RxTextView.textChanges(et_tribe_name);
        // updateSubmitButton recomputes every condition itself, so the boolean produced by the
        // lambda is never read.
        mRxManager.add(tribeNameChangeObservable.map(charSequence -> !TextUtils.isEmpty(charSequence.toString()) && !TextUtils.isEmpty(url_head)).subscribe(aBoolean -> updateSubmitButton()));
        Observable<CharSequence> tribeIntroduceChangeObservable = RxTextView.textChanges(et_tribe_introduce);
        mRxManager.add(tribeIntroduceChangeObservable.map(charSequence -> {
            // Shows the current introduction length against 100, for example "37/100".
            tv_introduce_num.setText(charSequence.toString().length() + "/" + 100);
            return !TextUtils.isEmpty(charSequence.toString());
        }).subscribe(aBoolean -> { }));
    }

    /**
     * Any reply other than LEGACY or MANAGED, including null, leaves the policy not ready. The
     * hint then asks for a tap on the avatar, and that tap calls this method again. The finishing
     * check stops a late reply from touching views that are gone.
     */
    final void refreshAvatarPolicy() {
        TextView hint = findViewById(R.id.tribe_create_avatar_hint);
        hint.setText("正在读取头像设置…");
        TribeProfileSync.queryProfileMode(mode -> {
            if (isFinishing() || isDestroyed()) return;
            avatarPolicyReady = "LEGACY".equals(mode) || "MANAGED".equals(mode);
            managedCreationAvatar = "MANAGED".equals(mode);
            final String text;
            if (!avatarPolicyReady) text = "头像设置暂不可用，点按头像重试";
            else if (uploading) text = "头像上传中…";
            else if (avatarSelectionFailed) text = "上传未完成，点按头像重试";
            else text = "上传或更换头像";
            hint.setText(text);
            // Reset is offered only in managed mode and only once a local avatar file has been
            // chosen.
            findViewById(R.id.tribe_create_avatar_reset).setVisibility(
                    managedCreationAvatar && !TextUtils.isEmpty(path) ? View.VISIBLE : View.GONE);
            updateSubmitButton();
        });
    }

    /**
     * Ignored while a create request is in flight. Bumping the generation makes any running
     * upload's callback return early instead of restoring uploading or the proof.
     */
    private void resetCreationAvatar() {
        if (submitting) return;
        uploadGeneration++;
        uploading = false;
        avatarSelectionFailed = false;
        avatarProof = null;
        path = "";
        url_head = "";
        // Clearing the pending Glide request first keeps an unfinished load from replacing the
        // placeholder afterwards.
        com.bumptech.glide.Glide.with(this).clear(upload_head);
        upload_head.setImageResource(R.drawable.im_avatar_v4_tribe);
        ((TextView) findViewById(R.id.tribe_create_avatar_hint)).setText("上传或更换头像");
        findViewById(R.id.tribe_create_avatar_reset).setVisibility(View.GONE);
        updateSubmitButton();
    }

    /**
     * Locks every input while a create request is running. TribeCreateCallback calls it with false
     * on failure, so the form can be edited again.
     */
    final void setSubmitting(boolean value) {
        submitting = value;
        et_tribe_name.setEnabled(!value);
        et_tribe_introduce.setEnabled(!value);
        upload_head.setEnabled(!value);
        findViewById(R.id.rl_tribe_location).setEnabled(!value);
        updateSubmitButton();
    }

    //弹出底部对话框
    private void showBottomDialog() {
        // Kept in a field so onDestroy can dismiss a sheet that is still showing.
        dialog = new Dialog(this, R.style.CommonDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_release_dynamic, null);
        dialog.setContentView(view);
        RelativeLayout camera = (RelativeLayout) view.findViewById(R.id.camera);
        RelativeLayout photo = (RelativeLayout) view.findViewById(R.id.photo);
        RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The picker opens only when the Boolean callback receives true; otherwise a
                    // toast asks the user to grant the permissions.
                    mRxPermissions.request(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? new String[]{Manifest.permission.CAMERA}
                                    : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        PictureSelector.create(TribeCreateNextActivity.this)
                                                .openCamera(PictureMimeType.ofImage())
                                                .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                                                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                                                .selectionMode(PictureConfig.SINGLE)
                                                .isEnableCrop(true)
                                                .isUseCustomCamera(true)
                                                .setCaptureLoadingColor(ContextCompat.getColor(TribeCreateNextActivity.this, com.netease.nim.uikit.R.color._556eb0))
                                                .withAspectRatio(1, 1)
                                                .cropImageWideHigh(720, 720)
                                                .cutOutQuality(100)
                                                .forResult(PICK_AVATAR_REQUEST);
                                    } else {
                                        ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                                    }
                                }
                            });
                } else {
                    PictureSelector.create(TribeCreateNextActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                            .selectionMode(PictureConfig.SINGLE)
                            .isEnableCrop(true)
                            .isUseCustomCamera(true)
                            .setCaptureLoadingColor(ContextCompat.getColor(TribeCreateNextActivity.this, com.netease.nim.uikit.R.color._556eb0))
                            .withAspectRatio(1, 1)
                            .cropImageWideHigh(720, 720)
                            .cutOutQuality(100)
                            .forResult(PICK_AVATAR_REQUEST);
                }
                // Runs as soon as the click is handled, without waiting for the Boolean callback.
                dialog.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 13 and later read images through READ_MEDIA_IMAGES; earlier versions
                    // ask for WRITE_EXTERNAL_STORAGE.
                    String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    mRxPermissions.request( permission)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        PictureSelector.create(TribeCreateNextActivity.this)
                                                .openGallery(PictureMimeType.ofImage())
                                                .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                                                .imageSpanCount(4)
                                                .imageEngine(GlideEngine.createGlideEngine())
                                                .isCamera(false)
                                                .selectionMode(PictureConfig.SINGLE)
                                                .isEnableCrop(true)
                                                .withAspectRatio(1, 1)
                                                .cropImageWideHigh(720, 720)
                                                .cutOutQuality(100)
                                                .forResult(PICK_AVATAR_REQUEST);
                                    } else {
                                        ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                                    }
                                }
                            });
                } else {
                    PictureSelector.create(TribeCreateNextActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                            .imageSpanCount(4)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .isCamera(false)
                            .selectionMode(PictureConfig.SINGLE)
                            .isEnableCrop(true)
                            .withAspectRatio(1, 1)
                            .cropImageWideHigh(720, 720)
                            .cutOutQuality(100)
                            .forResult(PICK_AVATAR_REQUEST);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window attributes are adjusted after show so the sheet spans the full width, sits at
        // the bottom and uses the bottom-to-top animation.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (int) getResources().getDimension(com.netease.nim.uikit.R.dimen.y484);
        params.windowAnimations = R.style.BottomToTopAnim;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void initPresenter() {
        // Only reads the bean; a missing extra leaves listBean null, which blocks submission.
        if (getIntent() != null) {
            listBean = (TribeTypeBean.ResultDataBean.ListBean) getIntent().getSerializableExtra(EXTRA_DATA_LIST_BEAN);
        }
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        initListener();
        refreshAvatarPolicy();
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_tribe_name.getText().toString());
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // Colours only the first character of the label red.
        builder.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tribe_name.setText(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave all avatar and region state untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_AVATAR_REQUEST) {
                List<LocalMedia> pictures = PictureSelector.obtainMultipleResult(data);
                if (pictures == null) {
                    Toast.makeText(TribeCreateNextActivity.this, com.netease.nim.uikit.R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // An image picked while the policy is still unknown is dropped, and the mode query
                // runs again.
                if (!avatarPolicyReady) { refreshAvatarPolicy(); return; }
                if (managedCreationAvatar) {
                    if (pictures.isEmpty()) return;
                    // Only the first picture is used; the cropped file is preferred, and the
                    // original path is the fallback.
                    LocalMedia selected = pictures.get(0);
                    String selectedPath = TextUtils.isEmpty(selected.getCutPath())
                            ? selected.getPath() : selected.getCutPath();
                    if (TextUtils.isEmpty(selectedPath)) { ToastUtils.show("头像文件不可用，请重新选择"); return; }
                    uploadCreationAvatar(new File(selectedPath));
                    return;
                }
                // Each picture overwrites path and takes a new generation, so only the last
                // upload's callbacks count. For example, generations 5 and 6 start and the reply
                // for 5 is ignored.
                for (LocalMedia media : pictures) {
                    path = media.getCutPath();
                    File picPath = new File(path);
                    int upload = ++uploadGeneration;
                    uploading = true;
                    updateSubmitButton();
                    DialogMaker.showProgressDialog(TribeCreateNextActivity.this, "文件上传中...", false);
                    FileUploadHelper.uploadFile(CosUploader.Scene.TRIBE_AVATAR, picPath.getPath(), new ApiUtils.ResultCallback<String>() {
                        @Override
                        public void onFailed(String serverStatusCode, final String errorInfo) {
                            runOnUiThread(() -> {
                                // Callbacks are moved to the UI thread and dropped if the activity
                                // is closing or a newer upload or reset has happened.
                                if (!isFinishing() && !isDestroyed() && upload == uploadGeneration) {
                                    DialogMaker.dismissProgressDialog();
                                    uploading = false;
                                    updateSubmitButton();
                                    ToastUtils.show(errorInfo);
                                }
                            });
                        }
                        @Override
                        public void onSuccess(String object) {
                            runOnUiThread(() -> {
                                if (!isFinishing() && !isDestroyed() && upload == uploadGeneration) {
                                    DialogMaker.dismissProgressDialog();
                                    uploading = false;
                                    // An empty URL counts as a failure and leaves url_head as it
                                    // was, so the button stays disabled if no earlier upload
                                    // succeeded.
                                    if (!TextUtils.isEmpty(object)) {
                                        url_head = object;
                                        com.bumptech.glide.Glide.with(TribeCreateNextActivity.this).load(object).into(upload_head);
                                    } else {
                                        ToastUtils.show("头像上传失败，请重试");
                                    }
                                    updateSubmitButton();
                                }
                            });
                        }
                    });
                }
            } else if (requestCode == RegionSelectionActivity.REQUEST_CODE) {
                // Both extras must be non-empty; otherwise the previous province and city stay in
                // place.
                if (data != null) {
                    String province = data.getStringExtra("region_province");
                    String city = data.getStringExtra("region_city");
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        strProvince = province;
                        strCity = city;
                        tv_city.setText(RegionFormatter.format(province, city));
                    }
                }
            }
        }
    }

    private void updateSubmitButton() {
        // In managed mode the avatar is optional: with no path it passes, and with a path it needs
        // a proof and no failure. Legacy mode always needs url_head. For example, managed mode
        // with a path, a null proof and uploading false keeps the button disabled.
        boolean media = managedCreationAvatar
                ? TextUtils.isEmpty(path) || (!avatarSelectionFailed && !TextUtils.isEmpty(avatarProof))
                : !TextUtils.isEmpty(url_head);
        btn_complete.setEnabled(avatarPolicyReady && !submitting && !uploading && listBean != null && media
                && !TextUtils.isEmpty(et_tribe_name.getText().toString()));
        btn_complete.setBackgroundResource(R.drawable.im_page_action);
        // Submitting takes priority over uploading when choosing the label.
        btn_complete.setText(submitting ? "提交中…" : uploading ? "头像上传中…" : "完成创建");
    }

    /**
     * Rejects a missing or empty file before any state changes. Otherwise it clears the previous
     * proof and URL and shows the local file as a preview right away.
     */
    private void uploadCreationAvatar(File file) {
        if (!file.isFile() || file.length() == 0L) { ToastUtils.show("头像文件不可用，请重新选择"); return; }
        int upload = ++uploadGeneration;
        // Captured so a reply is ignored if the account or tokens change while the upload runs.
        String scope = creationScope();
        path = file.getPath();
        avatarProof = null; url_head = ""; avatarSelectionFailed = false; uploading = true;
        AvatarLoader.loadAvatarWithFallback(upload_head, path, "tribe-draft", true);
        ((TextView) findViewById(R.id.tribe_create_avatar_hint)).setText("头像上传中…");
        findViewById(R.id.tribe_create_avatar_reset).setVisibility(View.VISIBLE); updateSubmitButton();
        // The first lambda reports whether this upload is still current; the second receives the
        // hash, URL and error, and repeats the same check before touching state.
        AvatarUploader.uploadAvatar(this, file, () -> !isFinishing() && !isDestroyed()
                && upload == uploadGeneration && scope.equals(creationScope()),
                (hash, url, error) -> {
                    if (isFinishing() || isDestroyed() || upload != uploadGeneration || !scope.equals(creationScope())) return;
                    // A failed upload keeps the path but marks the selection failed, which keeps
                    // submission blocked until a retry or a reset.
                    uploading = false; avatarSelectionFailed = error != null;
                    if (error == null) { avatarProof = hash; url_head = url; } else ToastUtils.show(error);
                    ((TextView) findViewById(R.id.tribe_create_avatar_hint)).setText(error == null ? "上传或更换头像" : "上传未完成，点按头像重试");
                    updateSubmitButton();
                });
    }

    @OnClick({R.id.btn_complete, R.id.rl_tribe_location, R.id.upload_head})
    public void onClick(View view) {
        if (submitting) return;
        switch (view.getId()) {
            case R.id.btn_complete:
                // Repeats the enable conditions, since a click can arrive after the state changed.
                if (btn_complete.isEnabled() && !uploading && avatarPolicyReady && listBean != null && !TextUtils.isEmpty(et_tribe_name.getText().toString())) {
                    long request = submission.begin();
                    // A zero id from begin means no request may start, so the click does nothing.
                    if (request == 0L) return;
                    setSubmitting(true); DialogMaker.showProgressDialog(this, "提交中...", true);
                    // Managed mode sends an empty URL plus the proof; legacy mode sends the URL
                    // and a null proof.
                    String managed = managedCreationAvatar ? "" : url_head;
                    TribeApi.createTribeFull(listBean.getId(), et_tribe_name.getText().toString(), managed, et_tribe_introduce.getText().toString(), strProvince, strCity, managedCreationAvatar ? avatarProof : null, new TribeCreateCallback(this, request));
                }
                break;
            case R.id.rl_tribe_location:
                RegionSelectionActivity.start(this, "部落位置", strProvince, strCity, true);
                break;
            case R.id.upload_head:
                // While the policy is unknown, tapping the avatar retries the mode query instead
                // of opening the picker.
                if (!avatarPolicyReady) { refreshAvatarPolicy(); return; }
                // Rapid repeat taps are ignored so the sheet is not opened twice.
                if (BaseUtil.isFastClick()) return;
                //弹出选择拍照和相册的对话框
                showBottomDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the request and bumping the generation make pending create and upload
        // callbacks return without touching the finished activity.
        submission.cancel(); uploadGeneration++;
        DialogMaker.dismissProgressDialog();
        if (dialog != null) { if (dialog.isShowing()) dialog.dismiss(); dialog = null; }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_create_next;
    }

    /**
     * Joins the account, a fixed endpoint string, the user token generation and the raw IM token.
     * A change in any of them gives a different string, which marks uploads and saved drafts as
     * belonging to another session.
     */
    private String creationScope() {
        return UserSession.getAccount() + "|https://api.chatapp.example/app/apis/|" + UserSession.getUserTokenGeneration() + "|" + UserSession.getImTokenRaw();
    }

    @Override
    public void onCreate(android.os.Bundle state) {
        super.onCreate(state);
        // A fresh launch has nothing to restore.
        if (state == null) return;
        // The draft avatar comes back only under the same scope, so after a change of account or
        // token it is dropped while the region below is still restored.
        if (creationScope().equals(state.getString("tribe_draft_scope"))) {
            String savedPath = state.getString("tribe_draft_avatar_path", "");
            IconUpdate restored = IconUpdate.create(savedPath, state.getString("tribe_draft_avatar_proof"),
                    state.getString("tribe_draft_avatar_url"), !TextUtils.isEmpty(savedPath) && new File(savedPath).isFile());
            path = restored.value; avatarProof = restored.url; url_head = restored.key; avatarSelectionFailed = restored.pending;
            // The preview is reloaded only when a path is set and the restored pending flag is
            // false.
            if (!TextUtils.isEmpty(path) && !restored.pending) AvatarLoader.loadAvatarWithFallback(upload_head, path, "tribe-draft", true);
        }
        strProvince = state.getString("tribe_draft_province", ""); strCity = state.getString("tribe_draft_city", "");
        if (!TextUtils.isEmpty(strProvince) && !TextUtils.isEmpty(strCity)) tv_city.setText(RegionFormatter.format(strProvince, strCity));
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle out) {
        // The scope is saved next to the draft so onCreate can decide whether the avatar fields
        // still apply.
        out.putString("tribe_draft_scope", creationScope());
        out.putString("tribe_draft_avatar_path", path);
        out.putString("tribe_draft_avatar_proof", avatarProof);
        out.putString("tribe_draft_avatar_url", url_head);
        out.putString("tribe_draft_province", strProvince);
        out.putString("tribe_draft_city", strCity);
        super.onSaveInstanceState(out);
    }
}
