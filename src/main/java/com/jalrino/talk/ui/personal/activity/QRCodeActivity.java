/*
 * Builds a personal QR card. initQRcode encrypts a small JSON payload into a link and draws it
 * with CardBitmapUtil. loadUser fills in the name and avatar, first from the local friend record
 * and then from the remote one. qrReady is set only once the bitmap is drawn, and it gates both
 * saving and sharing. Saving captures the card view on a worker thread and inserts it into
 * MediaStore. Sharing opens a bottom sheet of recent conversations; a tap captures the card,
 * writes it to a PNG on a worker thread and sends it as an image message back on the UI thread.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.utils.InnerAES;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetConversationListCallBack;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.ui.cxim.adapter.BottomShareContactNewAdapter;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.sharing.CardBitmapUtil;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人二维码名片: the avatar, name and a QR code that opens this account's profile when scanned
 * (payload tag "0" with the account id, the same link form as the group QR). The card can be saved
 * to the gallery or sent as an image to a recent conversation.
 */
public class QRCodeActivity extends BaseActivity {

    private ImageView img_head;
    private TextView tribe_name;
    private ImageView img_qr_code;
    private View rel_qrcode;
    private TextView btnShare;

    /**
     * Account whose card is shown.
     */
    private String account;
    private boolean isFromNewIm;
    /**
     * True once the QR bitmap is drawn; save and share stay off until then.
     */
    private volatile boolean qrReady;
    /**
     * Set on the UI thread before the save thread starts and cleared after saveImage's finally, so
     * a second tap during a save is ignored.
     */
    private boolean saveInFlight;
    /**
     * The share sheet, kept so that a second one cannot open while it shows and so that onDestroy
     * can dismiss it.
     */
    private Dialog dialog;
    private BottomShareContactNewAdapter shareAdapter;

    /**
     * account may be null or empty; the card then shows the logged-in user.
     */
    public static void startActivity(Context context, boolean isFromNewIm, String account) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("isFromNewIm", isFromNewIm);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_qrcode_new;
    }

    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            account = getIntent().getStringExtra("account");
            isFromNewIm = getIntent().getBooleanExtra("isFromNewIm", false);
        }
        // Falls back to the logged-in account when no account was passed.
        if (TextUtils.isEmpty(account)) {
            account = UserCache.getAccount();
        }
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        img_head = findViewById(R.id.img_head);
        tribe_name = findViewById(R.id.tribe_name);
        img_qr_code = findViewById(R.id.img_qr_code);
        rel_qrcode = findViewById(R.id.rel_qrcode);
        btnShare = findViewById(R.id.btnShare);
        // Only the title depends on whether the card is the user's own; the other texts are the
        // same either way.
        boolean self = TextUtils.equals(account, UserCache.getAccount());
        ((TextView) findViewById(R.id.title)).setText(self ? "我的二维码" : "二维码名片");
        ((TextView) findViewById(R.id.im_account_qr_kind)).setText("个人名片");
        ((TextView) findViewById(R.id.im_account_qr_lead)).setText("扫一扫，加我为好友");
        ((TextView) findViewById(R.id.im_account_qr_intro)).setText("把这张名片，分享给想认识的朋友。");
        ((TextView) findViewById(R.id.txt_qr_code_type)).setText("扫描二维码，添加好友");
        // Views this personal card does not use are hidden.
        findViewById(R.id.txt_qr_code_status).setVisibility(View.GONE);
        findViewById(R.id.iv_tribe_angle_mark).setVisibility(View.GONE);
        findViewById(R.id.im_account_qr_members).setVisibility(View.GONE);
        findViewById(R.id.im_tribe_level_chip).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        btnShare.setOnClickListener(v -> openShareDialog());
        findViewById(R.id.im_account_save_qr).setOnClickListener(v -> requestSaveImage());
        // Both buttons start disabled, and initQRcode enables them only if the bitmap was created.
        setQrEnabled(false);
        loadUser();
        initQRcode();
    }

    private void loadUser() {
        // Local data is shown at once, and the remote reply replaces it when it arrives.
        FriendBean local = ChatManager.Instance().getLocalFriendInfo(account);
        if (local != null) {
            bindUser(local);
        }
        // The account at request time is kept so that a reply is bound only while it still matches
        // account.
        final String requested = account;
        ChatManager.Instance().getRemoteFriendInfo(account, new GetFriendInfoCallBack() {
            @Override
            public void onSuccess(FriendBean friendBean) {
                runOnUiThread(() -> {
                    // Ignored once the activity is finishing or destroyed, or when the reply
                    // carries no friend data.
                    if (!isFinishing() && !isDestroyed() && TextUtils.equals(requested, account) && friendBean != null) {
                        bindUser(friendBean);
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // The locally known name and avatar stay; the QR code does not depend on them.
            }
        });
    }

    private void bindUser(FriendBean bean) {
        // The alias wins over the display name; with neither, the account id is shown.
        String name = !TextUtils.isEmpty(bean.getAlias()) ? bean.getAlias() : bean.getDisplay_name();
        tribe_name.setText(TextUtils.isEmpty(name) ? account : name);
        AvatarLoader.loadAvatarWithFallback(img_head, bean.getAvatar(), account, false);
    }

    /**
     * The scanner reads the encrypted payload {"id": account, "tag": "0", "soc": "1"} from the p
     * parameter; tag "0" opens the user's profile.
     */
    private void initQRcode() {
        Map<String, Object> param = new HashMap<>();
        param.put("id", account);
        param.put("tag", "0");
        param.put("soc", "1");
        String url;
        try {
            // If encryption fails, qrReady stays false, so save and share stay disabled and the
            // toast is the only sign.
            String encoded = InnerAES.encrypt(new JSONObject(param).toString(), "AES_KEY_PLACEHOLDER", "UTF-8");
            url = "https://app.example/new/launchApp.html?mobid=&p=" + encoded;
        } catch (Exception e) {
            ToastUtils.showToast("二维码生成失败，请重试");
            return;
        }
        // A null bitmap also leaves qrReady false; setQrEnabled below applies whichever state
        // resulted.
        Bitmap qr = CardBitmapUtil.createQrWithLogo(this, url);
        if (qr != null) {
            img_qr_code.setImageBitmap(qr);
            img_qr_code.setVisibility(View.VISIBLE);
            qrReady = true;
        }
        setQrEnabled(qrReady);
    }

    private void setQrEnabled(boolean enabled) {
        btnShare.setEnabled(enabled);
        // Disabled buttons are also dimmed to 45% opacity.
        btnShare.setAlpha(enabled ? 1f : 0.45f);
        View save = findViewById(R.id.im_account_save_qr);
        save.setEnabled(enabled);
        save.setAlpha(enabled ? 1f : 0.45f);
    }

    private void openShareDialog() {
        // Ignored before the QR is ready or while a sheet is already showing, so taps never stack
        // dialogs.
        if (!qrReady || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(this, R.style.CommonDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_qrcode, null);
        dialog.setContentView(contentView);
        RecyclerView recyclerview = contentView.findViewById(im.mina.chat.R.id.recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.HORIZONTAL);
        recyclerview.setLayoutManager(lm);
        // Each opening gets a new adapter; the conversation list loads asynchronously and fills it
        // when it arrives.
        shareAdapter = new BottomShareContactNewAdapter();
        recyclerview.setAdapter(shareAdapter);
        shareAdapter.setOnItemClickListener(new ShareListener());
        // rl_cx_friend is hidden. The save row dismisses the sheet and then runs the same save as
        // the page button.
        contentView.findViewById(R.id.rl_cx_friend).setVisibility(View.GONE);
        contentView.findViewById(R.id.rl_save).setOnClickListener(v -> {
            dialog.dismiss();
            requestSaveImage();
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        ChatManager.Instance().getConversationList(new GetConversationListCallBack() {
            @Override
            public void onFail(int errorCode, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(msg);
                }
            }

            @Override
            public void onSuccess(List<ConversationListBean> conversationListBeans) {
                // The list is set on the UI thread, since the callback may arrive on another
                // thread.
                runOnUiThread(() -> {
                    if (shareAdapter != null) {
                        shareAdapter.setNewData(conversationListBeans);
                    }
                });
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window attributes are set after show, so the sheet spans the full width, wraps its
        // height, sits at the bottom and slides up.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.BottomToTopAnim;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * A tap on a recent conversation sends the captured card there as an image message; the
     * result is shown by QrMessageSendCallback.
     */
    class ShareListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped conversation's type and id are read before the dialog closes.
            ConversationListBean bean = (ConversationListBean) adapter.getData().get(position);
            final int convType = bean.getConvType();
            final String targetId = bean.getConvId();
            final Bitmap snapshot;
            try {
                // The card is captured on the UI thread before the sheet is dismissed. If the
                // capture fails, the sheet stays open and a retry message is shown.
                snapshot = CardBitmapUtil.captureView(QRCodeActivity.this, rel_qrcode, btnShare);
            } catch (Exception e) {
                ToastUtils.showToast("二维码图片未就绪，请重试");
                return;
            }
            dialog.dismiss();
            new Thread(() -> {
                try {
                    // The file is written on a worker thread. Its name carries the current time in
                    // milliseconds, so each share writes a new file under runtimeKeyC.
                    File file = saveFile(snapshot, ConfigKeys.runtimeKeyC, "userQrcode" + System.currentTimeMillis() + ".png");
                    // Sending is posted back to the UI thread once the file exists.
                    runOnUiThread(() -> ImSendMessageHelper.getInstance().sendImageMessage(QRCodeActivity.this,
                            convType, targetId, file, new QrMessageSendCallback(ShareListener.this)));
                } catch (Exception e) {
                    runOnUiThread(() -> ToastUtils.showToast("图片导出失败，请重试"));
                }
            }, "user-qr-share").start();
        }
    }

    private void requestSaveImage() {
        // Blocks a second save while one runs, and any save before the QR exists.
        if (saveInFlight || !qrReady) {
            return;
        }
        saveInFlight = true;
        // The save button stays disabled while the save runs and is re-enabled from saveImage's
        // finally.
        findViewById(R.id.im_account_save_qr).setEnabled(false);
        new Thread(this::saveImage, "user-qr-save").start();
    }

    private void saveImage() {
        try {
            Bitmap bitmap = CardBitmapUtil.captureView(this, rel_qrcode, btnShare);
            // insertImage returns the new image's URI string, or null when the insert fails, which
            // leads to the failure toast.
            String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
            runOnUiThread(() -> ToastUtils.showToast(TextUtils.isEmpty(uri) ? "保存失败！" : "图片已经成功保存至相册"));
        } catch (Exception e) {
            runOnUiThread(() -> ToastUtils.showToast("保存失败，请检查存储权限后重试"));
        } finally {
            // Posted whether the save succeeded or threw, so saveInFlight is always cleared; the
            // button is re-enabled only if the activity is not finishing.
            runOnUiThread(() -> {
                saveInFlight = false;
                if (!isFinishing()) {
                    findViewById(R.id.im_account_save_qr).setEnabled(qrReady);
                }
            });
        }
    }

    /**
     * Creates the directory if needed and writes the bitmap as a PNG, where the quality value of
     * 100 has no effect. An IOException goes to the share thread, which shows the export failure
     * toast.
     */
    private File saveFile(Bitmap bitmap, String path, String fileName) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
        return f;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the sheet from outliving the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }
}
