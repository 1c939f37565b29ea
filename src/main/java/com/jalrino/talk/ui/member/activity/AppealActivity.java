/*
 * Screen for submitting an account appeal with a recorded video and a chosen friend-count range.
 * Tapping the add-photo frame starts the system video recorder under request code 4097.
 * onActivityResult turns the returned content URI into a file path in mPicPath and shows a
 * preview. Commit validates both inputs, passes mPicPath and DEFAULT_OUT_PATH to VideoCompress,
 * and on its success callback calls commitAppeal. commitAppeal submits through AccountApi and
 * deletes the output file whatever the result.
 */
package com.jalrino.talk.ui.member.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bilibili.boxing.BoxingMediaLoader;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AccountApi;
import com.jalrino.talk.utils.boxing.ImagePickerConfig;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

public class AppealActivity extends BaseActivity {
    /**
     * Built once when the class is initialised, so its timestamp is fixed and every submission in
     * the same process uses this same file path under external storage.
     */
    private static final String DEFAULT_OUT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "im.mina.chat" + File.separatorChar + "video" + File.separatorChar + System.currentTimeMillis() + ".mp4";
    /**
     * List order maps the checked radio button to the submitted count. rab_friend_amount_three is
     * at index 2 and is sent as "3"; an id not in the list gives index -1 and is sent as "0".
     */
    private List<Integer> ragFriendAmountsIDs = Arrays.asList(R.id.rab_friend_amount_one, R.id.rab_friend_amount_two, R.id.rab_friend_amount_three, R.id.rab_friend_amount_four);
    @BindView(R.id.img_appeal_photo)
    ImageView imgAppealPhoto;
    @BindView(R.id.txt_appeal_add_photo)
    TextView txtAppealAddPhoto;
    @BindView(R.id.frl_appeal_add_photo)
    FrameLayout frlAppealAddPhoto;
    @BindView(R.id.txt_appeal_add_photo_hint)
    TextView txtAppealAddPhotoHint;
    @BindView(R.id.btn_appeal_commit)
    Button btnAppealCommit;
    @BindView(R.id.txt_appeal_photo_hint)
    TextView txtAppealPhotoHint;
    @BindView(R.id.txt_appeal_bank_hint)
    TextView txtAppealBankHint;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.rag_friend_amount)
    RadioGroup ragFriendAmount;
    /**
     * Path of the recorded video read back from the media store; it stays empty until a capture
     * returns a DATA value.
     */
    private String mPicPath;
    /**
     * Account sent with the appeal; empty when there is no intent, and null when the intent lacks
     * the "kAccount" extra.
     */
    private String mAccount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appeal;
    }


    @Override
    public void initPresenter() {
        mAccount = getIntent() != null ? getIntent().getStringExtra("kAccount") : "";
        BoxingMediaLoader.getInstance().init(new ImagePickerConfig());
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        txtAppealPhotoHint.setText(Html.fromHtml("● 特殊纸张：在该纸张上手写“<font color='#04C655'>用于Mina账户申诉</font>”字样，并<font color='#04C655'>注明当天日期并朗读出来</font>。"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled capture leaves mPicPath and the button
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtils.show(getResources().getString(R.string.picker_image_error));
                return;
            }
            if (requestCode == 4097) {
                Uri videoUri = data.getData();
                // The recorder returns a content URI, so the file path is looked up through the
                // resolver. If the query gives no row, mPicPath keeps its previous value.
                Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    // 视频ID
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // 视频的路径
                    mPicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (!TextUtils.isEmpty(mPicPath)) {
                    ImageLoader.load(mContext, imgAppealPhoto, mPicPath);
                    txtAppealAddPhoto.setVisibility(View.GONE);
                }
                if (btnAppealCommit != null) {
                    // Recomputed after each capture so the button is enabled only when a
                    // friend-count option is checked and a video path exists. Commit checks the
                    // same two conditions again.
                    btnAppealCommit.setEnabled(ragFriendAmount != null && ragFriendAmount.getCheckedRadioButtonId() != -1 && !TextUtils.isEmpty(mPicPath));
                }
            }
        }
    }

    @OnClick({R.id.frl_appeal_add_photo, R.id.btn_appeal_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.frl_appeal_add_photo:
                // From Android 6.0 on, camera access (before Android 10 storage access too) must be
                // granted at runtime, so capture starts only when the granted flag is true. On older
                // versions the install-time grant is enough and the intent is launched directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mRxPermissions.request(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? new String[]{Manifest.permission.CAMERA}
                                    : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if (granted) {
                                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                        //视频质量为高画质
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                        // 录制时长上限 30 秒
                                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                                        startActivityForResult(intent, 4097);
                                    } else {
                                        ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                                    }
                                }
                            });

                } else {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    //视频质量为高画质
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // 录制时长上限 30 秒
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                    startActivityForResult(intent, 4097);
                }
                break;
            case R.id.btn_appeal_commit:
                // The friend count is checked before the video, so when neither is present only
                // the friend-count toast appears.
                if (ragFriendAmount == null || ragFriendAmount.getCheckedRadioButtonId() == -1) {
                    ToastUtils.show("请选择您的帐户好友人数");
                    return;
                }
                if (TextUtils.isEmpty(mPicPath)) {
                    ToastUtils.show("请先上传视频");
                    return;
                }
                // The listener drives the progress dialog, and only onSuccess submits; onFail just
                // closes the dialog and nothing is sent.
                VideoCompress.compressVideoMedium(mPicPath, DEFAULT_OUT_PATH, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        // Compressing Start
                        DialogMaker.showProgressDialog(AppealActivity.this, "压缩中...", false);
                    }

                    @Override
                    public void onSuccess() {
                        DialogMaker.showProgressDialog(AppealActivity.this, "提交中...", false);
                        // The submitted file is DEFAULT_OUT_PATH, not the original recording, and
                        // the card type is always "1". The friend count is the ragFriendAmountsIDs
                        // index plus one.
                        commitAppeal(mAccount, ragFriendAmountsIDs.indexOf(ragFriendAmount.getCheckedRadioButtonId()) + 1 + "", "1", Arrays.asList(DEFAULT_OUT_PATH));
                    }

                    @Override
                    public void onFail() {
                        DialogMaker.dismissProgressDialog();
                        // Compress Failed!
                    }

                    @Override
                    public void onProgress(float percent) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The listed files are deleted on both success and failure, skipping empty entries. The
     * recording at mPicPath is not in the list and stays, so a later commit can reuse it.
     */
    private void commitAppeal(String mAccount, String friendCount, String cardType, final List<String> mFileUrls) {
        AccountApi.submitAppeal(mAccount, friendCount, cardType, mFileUrls, new AccountApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                DialogMaker.dismissProgressDialog();
                ToastUtils.show("提交成功");
                for (String fileUrl : mFileUrls) {
                    if (TextUtils.isEmpty(fileUrl)) {
                        continue;
                    }
                    File file = new File(fileUrl);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                DialogMaker.dismissProgressDialog();
                for (String fileUrl : mFileUrls) {
                    if (TextUtils.isEmpty(fileUrl)) {
                        continue;
                    }
                    File file = new File(fileUrl);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // A "400" code shows a dialog whose button closes it and finishes the screen. Any
                // other code only shows a toast and keeps the screen open for another attempt.
                if (TextUtils.equals("400", code)) {
                    showHintDialog("提示", errorMsg, "", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                            finish();
                        }
                    });
                } else {
                    ToastUtils.show(errorMsg);
                }
            }
        });
    }
}
