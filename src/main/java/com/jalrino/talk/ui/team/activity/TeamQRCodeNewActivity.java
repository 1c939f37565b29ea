/*
 * Shows the QR card of a group or tribe and lets the user save it to the gallery or share it as an
 * image. initPresenter reads the launch extras, and initView shows placeholder texts with sharing
 * disabled. getTeamInfo then runs only with isFromNewIm and a non-empty tid: it fetches group info
 * to fill the card and calls initQRcode, which encodes an encrypted parameter string into a QR
 * bitmap and fetches the scan flag. Both callbacks are tagged with one request generation.
 * qrEnabled gates the share sheet, the save button and the menu item, and worker threads capture
 * the card for saving or sharing.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.utils.InnerAES;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetConversationListCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.cxim.adapter.BottomShareContactNewAdapter;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.management.RestrictedSendHelper;
import com.jalrino.talk.ui.sharing.CardBitmapUtil;
import com.jalrino.talk.ui.sharing.ShareDialogs;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.DialogHelper;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.RoundedSquareImageView;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 群二维码
//群跟部落的二维码全放这个界面显示！
public class TeamQRCodeNewActivity extends BaseActivity {
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/";

    @BindView(R.id.img_head)
    RoundedSquareImageView img_head;
    @BindView(R.id.tribe_name)
    TextView tribe_name;
    @BindView(R.id.img_qr_code)
    ImageView img_qr_code;

    /**
     * Team id from the launch intent; every request sends it and the staleness check compares
     * against it, so an empty value leaves the card unfilled.
     */
    private String tid;

    /**
     * Bottom share sheet; kept so openshareDialog can refuse to open a second one and onDestroy
     * can dismiss it.
     */
    private Dialog dialog;
    private RecyclerView recyclerview;
    private RelativeLayout rl_cx_friend,rl_save;
    private TextView cancel;
    private View shareView;

    /**
     * Launches without the isFromNewIm and isTribe extras, so initPresenter leaves both at false.
     */
    public static void start(Context context, String tid) {
        Intent intent = new Intent(context, TeamQRCodeNewActivity.class);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    public static void start(Context context, String tid, boolean isFromNewIm, boolean isTribe) {
        Intent intent = new Intent(context, TeamQRCodeNewActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("isFromNewIm", isFromNewIm);
        intent.putExtra("isTribe", isTribe);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_qrcode_new;
    }

    @Override
    public void initPresenter() {
        // isTribe falls back to its current value and is only an initial guess, since the group
        // info callback overwrites it from the group's remote extension.
        if(getIntent()!=null){
            tid = getIntent().getStringExtra("tid");
            isFromNewIm = getIntent().getBooleanExtra("isFromNewIm",false);
            isTribe = getIntent().getBooleanExtra("isTribe",isTribe);
        }
    }

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.rel_qrcode)
    RelativeLayout rel_qrcode;

    @BindView(R.id.iv_tribe_angle_mark)
    ImageView iv_tribe_angle_mark;

    @BindView(R.id.txt_qr_code_type)
    TextView txt_qr_code_type;

    @BindView(R.id.txt_qr_code_status)
    TextView txt_qr_code_status;

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    @BindView(R.id.btnShare)
    TextView btnShare;

    /**
     * Gates every remote call: group info, QR generation and the recent conversation list all run
     * only when it is true.
     */
    private boolean isFromNewIm = false;

    private BottomShareContactNewAdapter mBottomShareContactNewAdapter;
    private boolean isTribe=false;
    /**
     * Applies group or tribe wording from the launch flag and keeps sharing disabled, the QR image
     * invisible and the level chip empty until the fetched group info and scan check update them.
     */
    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        title.setText(isTribe?"部落二维码":"群二维码");
        // Keeps the QR frame square, with its side set to the frame's current width capped at
        // 250dp; e.g. with density 3 the cap is 750px, so a 1080px wide frame becomes 750x750
        // while a 600px one becomes 600x600. Params are only set when they differ, so the relayout
        // this triggers does not loop.
        findViewById(R.id.frl_qr_code).addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int maxSize = Math.round(250 * getResources().getDisplayMetrics().density);
            int size = Math.min(right - left, maxSize);
            if (size > 0 && (v.getLayoutParams().width != size || v.getLayoutParams().height != size)) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.width = size;
                params.height = size;
                v.setLayoutParams(params);
            }
        });
        ((TextView) findViewById(R.id.im_account_qr_kind)).setText(isTribe?"兴趣部落":"群聊");
        ((TextView) findViewById(R.id.im_account_qr_lead)).setText(isTribe?"兴趣让我们相遇":"邀请伙伴，一起交流");
        ((TextView) findViewById(R.id.im_account_qr_intro)).setText(isTribe?"把这个部落，分享给同频的朋友。":"把这个群聊，分享给同频的朋友。");
        txt_qr_code_type.setText(isTribe?"扫描二维码，发现共同兴趣":"扫描二维码，加入群聊");
        txt_qr_code_status.setText(isTribe?"部落群聊二维码已被部落群主停用":"群聊二维码已被群主停用");
        iv_tribe_angle_mark.setVisibility(isTribe ? View.VISIBLE : View.GONE);
        btnShare.setEnabled(false);
        btnShare.setAlpha(0.45f);
        img_qr_code.setVisibility(View.INVISIBLE);
        TribeLevelViews.bindLevelChip(rel_qrcode, null);
        getTeamInfo();
    }



    /**
     * Gallery URI string returned by the last insertImage call in saveImage.
     */
    private String mUrl;



    /**
     * Request generation; getTeamInfo bumps it, and isCurrentTeamRequest discards callbacks
     * carrying an older value.
     */
    private int teamInfoRequest;

    /**
     * Set once a QR bitmap has been placed in img_qr_code; qrEnabled can only become true after
     * that.
     */
    private volatile boolean qrReady;

    //获取部落的信息。
    private void getTeamInfo(){
        // The generation is bumped before the empty tid check, so even an aborted call invalidates
        // callbacks still pending from an earlier one. The tid and user id are captured so a
        // result for another team or after an account switch is ignored.
        int requestId = ++teamInfoRequest;
        final String requestTid = tid;
        final String requestUserId = ChatManager.Instance().getUserId();
        if(TextUtils.isEmpty(tid)){
            return;
        }
        if(isFromNewIm){
            ChatManager.Instance().getGroupInfo(true, tid, new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onFail(int errorCode, String msg) {
                    if (!isCurrentTeamRequest(requestId, requestTid, requestUserId)) {
                        return;
                    }
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showToast(msg);
                    }else {
                        ToastUtils.showToast(ErrorMessageResolver.getInstance(TeamQRCodeNewActivity.this).getMessage(errorCode));
                    }
                }

                @Override
                public void onSuccess(GroupDB groupDB, int totalCount) {
                    // View updates are posted to the UI thread, and the staleness check runs there
                    // too so it compares against the current generation and tid.
                    runOnUiThread(() -> {
                        if (!isCurrentTeamRequest(requestId, requestTid, requestUserId) || groupDB == null) {
                            return;
                        }
                        // The tribe flag is re-derived from the group's remote extension, and
                        // every text set in initView is rewritten to match it.
                        isTribe = TeamDataCache.getInstance().isTribe(groupDB.getRemoteExt());
                        title.setText(isTribe ? "部落二维码" : "群二维码");
                        ((TextView) findViewById(R.id.im_account_qr_kind)).setText(isTribe ? "兴趣部落" : "群聊");
                        ((TextView) findViewById(R.id.im_account_qr_lead)).setText(isTribe ? "兴趣让我们相遇" : "邀请伙伴，一起交流");
                        ((TextView) findViewById(R.id.im_account_qr_intro)).setText(isTribe ? "把这个部落，分享给同频的朋友。" : "把这个群聊，分享给同频的朋友。");
                        txt_qr_code_type.setText(isTribe ? "扫描二维码，发现共同兴趣" : "扫描二维码，加入群聊");
                        txt_qr_code_status.setText(isTribe ? "部落群聊二维码已被部落群主停用" : "群聊二维码已被群主停用");
                        iv_tribe_angle_mark.setVisibility(isTribe ? View.VISIBLE : View.GONE);
                        // A negative total means no count is known and becomes null, which
                        // bindLevelChip and describeMemberCount receive as the missing case.
                        Integer officialTotal = totalCount >= 0 ? totalCount : null;
                        // level chip only on the tribe QR.
                        TribeLevelViews.bindLevelChip(rel_qrcode, isTribe ? officialTotal : null);
                        String teamIcon = groupDB.getPortrait();
                        AvatarLoader.loadAvatar(img_head,teamIcon,tid,true);
                        String teamName = groupDB.getName();
                        tribe_name.setText(teamName);
                        OfficialBadgeHelper.applyBadgeQuick(tribe_name, isTribe ? tid : null);
                        // member count label.
                        TextView members = findViewById(R.id.im_account_qr_members);
                        members.setVisibility(View.VISIBLE);
                        members.setText(TribeLevelViews.describeMemberCount(officialTotal));
                        // Long press on the card is only wired once group info has arrived.
                        rel_qrcode.setOnLongClickListener(new TeamQRCodeLongClickListener(new ShareDialogOwner(TeamQRCodeNewActivity.this)));
                    });
                }
            });
            // Runs right after the request is sent, without waiting for its result; initQRcode
            // issues its own group info request under the same generation.
            initQRcode();
        }
    }

    private void initQRcode(){
        // Reuses the generation without bumping it, so its callback stays valid alongside
        // getTeamInfo's and both are invalidated together by the next getTeamInfo.
        int requestId = teamInfoRequest;
        final String requestTid = tid;
        final String requestUserId = ChatManager.Instance().getUserId();
        DialogMaker.showProgressDialog(this, "加载中...", false);

        Map<String, Object> param = new HashMap<>();

        // The payload holds id, tag and soc; e.g. tid 123 gives the JSON of id 123, tag 3 and soc
        // 1 in HashMap order, which is AES-encrypted and appended as the p query parameter of the
        // encoded link.
        if(isFromNewIm){
            param.put("id", tid);
            param.put("tag", "3");
        }

        String url=null;
        Map<String,Object> qrCodeParam = new HashMap<>();
        qrCodeParam.putAll(param);
        qrCodeParam.put("soc", "1");
        try{
            String originalJsonRequest = new JSONObject(qrCodeParam).toString();
            String encodedUrlParamP = InnerAES.encrypt(originalJsonRequest, "AES_KEY_PLACEHOLDER", "UTF-8");
            url = "https://app.example/new/launchApp.html?mobid=&p=" + encodedUrlParamP;
        }catch (Exception e){
            DialogMaker.dismissProgressDialog();
            ToastUtils.showToast("二维码生成失败，请重试");
            return;
        }

        // The bitmap is built synchronously on the UI thread; if it comes back null, qrReady stays
        // false and the later scan check keeps the code hidden even when scanning is allowed.
        Bitmap qr = CardBitmapUtil.createQrWithLogo(this, url);
        DialogMaker.dismissProgressDialog();
        if (qr != null && img_qr_code != null) {
            img_qr_code.setImageBitmap(qr);
            qrReady = true;
        }

        // read the group's scan flag to decide whether the QR code may be used
        if (isFromNewIm) {
            ChatManager.Instance().getGroupInfo(true, tid, new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onFail(int errorCode, String msg) {
                    if (!isCurrentTeamRequest(requestId, requestTid, requestUserId)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(msg);
                    } else {
                        ToastUtils.showToast(ErrorMessageResolver.getInstance(TeamQRCodeNewActivity.this).getMessage(errorCode));
                    }
                }

                @Override
                public void onSuccess(GroupDB groupDB, int totalCount) {
                    runOnUiThread(() -> {
                        if (!isCurrentTeamRequest(requestId, requestTid, requestUserId) || groupDB == null) {
                            return;
                        }
                        int scan = groupDB.getScan();
                        // Sharing needs both scan == 1 and a generated bitmap, while the disabled
                        // notice depends on the scan flag alone, so a failed bitmap with scan 1
                        // shows neither the code nor the notice.
                        qrEnabled = scan == 1 && qrReady;
                        btnShare.setEnabled(qrEnabled);
                        findViewById(R.id.im_account_save_qr).setEnabled(qrEnabled);
                        findViewById(R.id.im_account_save_qr).setAlpha(qrEnabled ? 1f : 0.45f);
                        btnShare.setAlpha(qrEnabled ? 1f : 0.45f);
                        // Re-runs onPrepareOptionsMenu so the menu item's enabled state follows
                        // qrEnabled.
                        invalidateOptionsMenu();
                        img_qr_code.setVisibility(qrEnabled ? View.VISIBLE : View.INVISIBLE);
                        if (txt_qr_code_status != null) {
                            txt_qr_code_status.setVisibility(scan == 1 ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    // drops callbacks of stale requests, of another team or of a switched account
    private boolean isCurrentTeamRequest(int requestId, String requestTid, String requestUserId) {
        // A finished or destroyed activity also rejects the result, so no view is touched after
        // teardown.
        return !isFinishing() && !isDestroyed()
                && requestId == teamInfoRequest
                && TextUtils.equals(requestTid, tid)
                && TextUtils.equals(requestUserId, ChatManager.Instance().getUserId());
    }


    /**
     * Fills the share sheet's contact row; it must run after openshareDialog has created
     * mBottomShareContactNewAdapter, since onSuccess writes into it.
     */
    private void loadRecent() {
        if(isFromNewIm){
            ChatManager.Instance().getConversationList(new GetConversationListCallBack() {
                @Override
                public void onFail(int errorCode, String msg) {
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtils.showToast(msg);
                    }else {
                        ToastUtils.showToast(ErrorMessageResolver.getInstance(TeamQRCodeNewActivity.this).getMessage(errorCode));
                    }
                }

                @Override
                public void onSuccess(List<ConversationListBean> conversationListBeans) {
                    mBottomShareContactNewAdapter.setNewData(conversationListBeans);
                }
            });
        }
    }

    /**
     * Two-item menu alternative to the share sheet: saving goes through requestSaveImage's
     * single-flight guard, while sharing starts share on a new thread directly.
     */
    private void openDialog() {
        DialogHelper.DialogOptions dialogOptions = new DialogHelper.DialogOptions();
        dialogOptions.addItem(new DialogHelper.DialogOptions.DialogItem("保存图片", new CustomAlertDialog.onSeparateItemClickListener() {

            @Override
            public void onClick() {
                requestSaveImage();
            }
        }));
        dialogOptions.addItem(new DialogHelper.DialogOptions.DialogItem("分享", new CustomAlertDialog.onSeparateItemClickListener() {

            @Override
            public void onClick() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        share();

                    }
                }).start();
            }
        }));

        DialogHelper.showDialog(this,dialogOptions);
    }

    /**
     * Request code checked in onActivityResult to report a successful share.
     */
    public static final int REQ_SHARE_PIC = 0x1001;

    /**
     * Returns early while the QR is disabled or a sheet is already visible, so repeated taps never
     * stack sheets. Each open creates a new adapter, and loadRecent refills it with the
     * conversation list.
     */
    final void openshareDialog() {
        if (!qrEnabled) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this, R.style.CommonDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_qrcode, null);
        dialog.setContentView( contentView );
        recyclerview = contentView.findViewById( im.mina.chat.R.id.recyclerview );
        shareView  =contentView.findViewById( R.id.view );
        rl_cx_friend = (RelativeLayout) contentView.findViewById( R.id.rl_cx_friend );
        rl_save = (RelativeLayout) contentView.findViewById( R.id.rl_save );
        cancel = (TextView) contentView.findViewById( R.id.cancel );
        LinearLayoutManager lm = new LinearLayoutManager( TeamQRCodeNewActivity.this );
        lm.setOrientation( RecyclerView.HORIZONTAL );
        recyclerview.setLayoutManager( lm );
        mBottomShareContactNewAdapter= new BottomShareContactNewAdapter();
        // The contact row only gets the adapter when isFromNewIm, matching loadRecent, which also
        // only loads in that case.
        if(isFromNewIm){
            recyclerview.setAdapter(mBottomShareContactNewAdapter);
        }
        mBottomShareContactNewAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            ConversationListBean conversationListBean = (ConversationListBean) mBottomShareContactNewAdapter.getData().get(position);
            int conversationType = conversationListBean.getConvType();
            String targetId = conversationListBean.getConvId();
            // capture the QR card before the confirm dialog is shown.
            final Bitmap qrSnapshot;
            // A capture failure ends the tap with a toast and no confirm dialog.
            try {
                qrSnapshot = CardBitmapUtil.captureView(this, rel_qrcode, btnShare);
            } catch (Exception e) {
                ToastUtils.showToast("二维码图片未就绪，请重试");
                return;
            }
            // preview uses the captured bitmap.
            Drawable preview = new BitmapDrawable(getResources(), qrSnapshot);
            ShareDialogs.showFriendCardDialog(this, ShareDialogs.newOperationId(),
                    conversationListBean.getTitle(), "[二维码图片] " + tribe_name.getText(), preview, targetId,
                    conversationType, () -> {
                // On confirm the sheet closes first; the snapshot is written as a timestamped PNG
                // under ConfigKeys.runtimeKeyC on a worker thread, and the send is posted back to
                // the UI thread with that file.
                dialog.dismiss();
                new Thread(() -> {
                    try {
                        File file = saveFile(qrSnapshot, ConfigKeys.runtimeKeyC, "appQr" + System.currentTimeMillis() + ".png");
                        runOnUiThread(() -> RestrictedSendHelper.getInstance().sendImageMessage(TeamQRCodeNewActivity.this, conversationType, targetId,
                                file, new TeamSendMessageCallback(new SendMessageOwner(this))));
                    } catch (Exception e) {
                        runOnUiThread(() -> ToastUtils.showToast("图片导出失败，请重试"));
                    }
                }, "app-qr-share").start();
            }, null);
        });
        loadRecent();
        rl_cx_friend.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share dismisses this progress dialog on both its success and failure paths.
                DialogMaker.showProgressDialog(TeamQRCodeNewActivity.this, "请稍候...", false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        share();

                    }
                }).start();
                // The sheet closes at once while share runs in the background.
                dialog.dismiss();

            }
        } );

        rl_save.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaveImage();
                dialog.dismiss();
            }
        } );

        cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        } );

        // Window params are set after show() so the sheet spans the full width at the bottom with
        // the slide animation.
        dialog.setCancelable( true );
        dialog.setCanceledOnTouchOutside( true );
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.BottomToTopAnim;//添加动画
        lp.gravity = Gravity.BOTTOM;  //设置弹出框的位置
        window.setAttributes( lp );
    }

    /**
     * Only RESULT_OK for REQ_SHARE_PIC shows the success toast; other results pass through
     * silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SHARE_PIC) {
                ToastUtils.showToast("分享成功");
            }
        }
    }

    /**
     * Last card capture; written by getQRcodeBitmap and read by saveImage and share, which are
     * synchronized so one worker does not replace it while the other uses it.
     */
    private Bitmap caheBitmap;

    /**
     * Share opens the sheet, which checks qrEnabled itself; save checks it here before
     * requestSaveImage.
     */
    @OnClick({R.id.btnShare, R.id.im_account_save_qr})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                openshareDialog();
                break;
            case R.id.im_account_save_qr:
                if (!qrEnabled) {
                    return;
                }
                requestSaveImage();
                break;
        }
    }

    /**
     * Throws while the QR is disabled, so callers fall into their failure path instead of
     * capturing a card without a usable code.
     */
    private void getQRcodeBitmap() {
        if (!qrEnabled) {
            throw new IllegalStateException("QR disabled");
        }
        caheBitmap = CardBitmapUtil.captureView(this, rel_qrcode, btnShare);
    }


    /**
     * Volatile because worker threads read it in getQRcodeBitmap while the UI thread writes it in
     * the scan callback.
     */
    private volatile boolean qrEnabled;

    /**
     * Only touched on the UI thread; it keeps a second save from starting until the first worker's
     * finally block clears it.
     */
    private boolean saveInFlight;

    /**
     * Posts to the UI thread so the guard and the button state change there even when called from
     * a dialog callback; the save button stays disabled until saveImage finishes.
     */
    private void requestSaveImage() {
        runOnUiThread(() -> {
            if (saveInFlight || !qrEnabled) {
                return;
            }
            saveInFlight = true;
            findViewById(R.id.im_account_save_qr).setEnabled(false);
            new Thread(this::saveImage, "app-qr-save-worker").start();
        });
    }

    /**
     * Creates the directory if missing and writes the bitmap as PNG, where the quality value 100
     * is ignored because PNG is lossless; the stream is closed even if compress throws, and IO
     * errors reach the caller.
     */
    private File saveFile(Bitmap bitmap, String path, String fileName) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(path, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return f;
    }
    /**
     * Runs on a worker thread: captures the card, inserts it into MediaStore, asks the media
     * scanner to index the URI, then recycles the capture. Any exception, including the
     * IllegalStateException from getQRcodeBitmap when the QR is disabled, ends in the storage
     * permission toast.
     */
    private synchronized void saveImage() {
        try {
            //把这个分享布局转为bitmap保存到相册
            getQRcodeBitmap();
            if (caheBitmap != null) {
                mUrl = MediaStore.Images.Media.insertImage( TeamQRCodeNewActivity.this.getContentResolver(), caheBitmap, "", "" );
            }
            if (!TextUtils.isEmpty( mUrl )) {
                //扫描图片
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(TeamQRCodeNewActivity.this, new String[]{mUrl}, null, null);
                } else {
                    Intent intent;
                    if (TextUtils.isEmpty(mUrl)) {
                        intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                        intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                        intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
                    } else {
                        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.parse(mUrl));
                    }
                    sendBroadcast(intent);
                }
                runOnUiThread( () -> ToastUtils.showToast("图片已经成功保存至相册") );
                if (rel_qrcode != null) {
                    runOnUiThread( () -> rel_qrcode.destroyDrawingCache() );
                }
                /**释放资源*/
                if (caheBitmap != null){
                    // Recycled once the insert has used it; the next save or share captures a
                    // fresh bitmap.
                    caheBitmap.recycle();
                }
            } else {
                runOnUiThread( () -> ToastUtils.showToast("保存失败！") );
            }
        } catch (Exception e) {
            runOnUiThread(() -> ToastUtils.showToast("保存失败，请检查存储权限后重试"));
        } finally {
            // Clears the guard and re-enables the save button by the current qrEnabled on the UI
            // thread, on success and failure alike.
            runOnUiThread(() -> {
                saveInFlight = false;
                if (!isFinishing()) {
                    findViewById(R.id.im_account_save_qr).setEnabled(qrEnabled);
                }
            });
        }
    }

    private String imgUrl;

    /**
     * Captures the card, writes it as a timestamped PNG under ConfigKeys.runtimeKeyC and wraps the
     * file path in a content type 3 message with an empty remotePath, which
     * ChooseSessionNewActivity receives to pick a target. Every path dismisses the progress dialog
     * shown by the caller.
     */
    private synchronized void share() {
        try {
            getQRcodeBitmap();
            File f = saveFile( caheBitmap, ConfigKeys.runtimeKeyC, "userQrcode" + System.currentTimeMillis() + ".png" );
            if (f != null) {
                imgUrl = f.getAbsolutePath();
            }
            if (!TextUtils.isEmpty( imgUrl )) {
                QueryMessageBean imgMessage = new QueryMessageBean();
                imgMessage.setContent_type(3);
                com.google.gson.JsonObject localMediaObj = new com.google.gson.JsonObject();
                localMediaObj.addProperty("remotePath", "");
                localMediaObj.addProperty("localPath", imgUrl);
                imgMessage.setContent(localMediaObj.toString());
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        runOnUiThread( () -> ChooseSessionNewActivity.startAction( TeamQRCodeNewActivity.this, imgMessage, imgUrl ,false,true) );
                    }
                } );
            } else {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        ToastUtils.showToast("发送失败");
                    }
                } );
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    ToastUtils.showToast("发送失败");
                }
            } );
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-open share sheet so its window is not left attached to the destroyed
        // activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.btn_right) {
            // Rapid repeat taps are swallowed.
            if (BaseUtil.isFastClick()) {
                return true;
            }
            openshareDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the item stays disabled until the scan
        // check enables the QR.
        MenuItem menuItem = menu.findItem(R.id.btn_right);
        menuItem.setIcon(R.mipmap.icon_more);
        menuItem.setTitle("更多");
        menuItem.setEnabled(qrEnabled);
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            // mutate gives this icon its own drawable state, so the color filter does not tint
            // other users of the same resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.im_text_primary), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Gives the QR card's long-press listener the activity whose share sheet it opens.
     */
    static final class ShareDialogOwner {
        final TeamQRCodeNewActivity activity;

        ShareDialogOwner(TeamQRCodeNewActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The activity a QR image was sent from; the send callback only reports the result.
     */
    static final class SendMessageOwner {
        final TeamQRCodeNewActivity activity;

        SendMessageOwner(TeamQRCodeNewActivity activity) {
            this.activity = activity;
        }
    }
}
