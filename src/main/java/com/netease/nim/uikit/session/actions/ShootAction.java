/*
 * Takes a photo or records a video with the picker's custom camera and sends the result into the
 * current conversation. onClick checks the camera permission and opens the camera with request
 * code 8. onActivityResult sends images through sendImageWithFallback, together with the host's
 * group attachment draft. Videos follow the same size rules as the album: up to 25 MiB sent
 * directly, above 200 MiB refused, and in between passed through VideoCompress.compressVideoLow while a progress
 * dialog shows.
 */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.agent.SelectionCounter;
import com.jalrino.talk.ui.agent.Notice;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.glide.GlideEngine;
import com.vincent.videocompressor.VideoCompress;
import com.vincent.videocompressor.VideoController;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileWithBitmapResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShootAction extends BaseAction {

    private Fragment mFragment;
    /**
     * Permission groups still missing. It is filled by checkPermission and cleared only in the
     * grant callback.
     */
    private List<String> mLackedPermission = new ArrayList<>();

    public ShootAction(Fragment fragment) {
        super(R.drawable.icon_chat_shoot_new, R.string.input_panel_take);
        mFragment = fragment;
    }

    /**
     * Returns true below API 23 or when CAMERA is already held. Otherwise it requests CAMERA and
     * returns false, and onClick is re-entered from onGranted.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("CAMERA"))) {
                mLackedPermission.add("CAMERA");
            }
            // 申请权限
            if (!mLackedPermission.isEmpty()) {
                String[] permissions = mLackedPermission.toArray(new String[mLackedPermission.size()]);
                PermissionUtils.permission(permissions)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onDenied(java.util.List<String> permissionsGranted, java.util.List<String> permissionsDeniedForever) {
                                ToastUtils.showShort("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                            }

                            @Override
                            public void onGranted(java.util.List<String> permissionsDeniedForever) {
                                // The list passed to onGranted must contain every CAMERA
                                // permission before the list is cleared and onClick runs again.
                                if (permissionsDeniedForever.containsAll(Arrays
                                        .asList(PermissionConstants.getPermissions("CAMERA")))) {
                                    mLackedPermission.clear();
                                    onClick();
                                }
                            }
                        })
                        .request();
            }
            return mLackedPermission.isEmpty();
        }
        return true;
    }

    /**
     * Both images and video are allowed, recording is capped at 30 seconds, and the result returns
     * under code 8.
     */
    private void startCustomCamera() {
        PictureSelector.create(mFragment.getActivity())
                .openCamera(PictureMimeType.ofAll())
                .isUseCustomCamera(true) // 自定义拍照
                .imageEngine(GlideEngine.createGlideEngine()) // 自定义图片加载引擎
                .recordVideoSecond(30)
                .setCaptureLoadingColor(ContextCompat.getColor(mFragment.getActivity(), R.color._556eb0))
                .forResult(makeRequestCode(8));
    }

    /**
     * Acts only on RESULT_OK with request code 8 and non-null data. Conversation details are read
     * from the host once, before any asynchronous send starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A host other than a ConversationActivity is ignored, because the conversation
                // type, target and draft all come from it.
                if (!(mFragment.getActivity() instanceof ConversationActivity)) {
                    return;
                }
                final ConversationActivity host =
                        (ConversationActivity) mFragment.getActivity();
                final Context appContext = host.getApplicationContext();
                final int convType = host.convtype;
                final String conversationTarget = host.target;
                // The draft is captured from the host now and later passed to every image send. It
                // is consumed through consumeGroupAttachmentDraft.
                final Notice entryAttachmentDraft = host.groupAttachmentDraft();
                final WeakReference<ConversationActivity> hostRef = new WeakReference<>(host);

                // Uses a weak reference so pending sends do not keep the activity alive. The draft
                // is consumed only when the activity and the draft both still exist.
                final Runnable maybeConsumeAttachmentDraftAfterPhotoSequence = () -> {
                    final ConversationActivity current = hostRef.get();
                    if (current != null && entryAttachmentDraft != null) {
                        current.consumeGroupAttachmentDraft(entryAttachmentDraft);
                    }
                };

                List<LocalMedia> results = PictureSelector.obtainMultipleResult(data);
                if (results == null) return;
                //本次选多张，则扣减一次机会
                int selectedPictureNum = 0;
                // Only images advance the counter; with no images it stays null and the draft is
                // never consumed.
                for (LocalMedia media : results) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        selectedPictureNum += 1;
                    }
                }
                final SelectionCounter selectionCounter = selectedPictureNum == 0 ? null
                        : new SelectionCounter(selectedPictureNum);
                // Handed to each image send. The consume step runs only when incrementUntilLimit
                // returns true.
                final Runnable maybeConsumeAttachmentDraftAfterPhotoSelected = () -> {
                    if (selectionCounter != null
                            && selectionCounter.incrementUntilLimit()) {
                        maybeConsumeAttachmentDraftAfterPhotoSequence.run();
                    }
                };

                if (results == null) return;
                for (LocalMedia media : results) {
                    // Built from the real path for every item; images send the Tiny output file
                    // instead, while videos of 25 MiB or less send this file directly.
                    File sourceFile = new File(media.getRealPath());
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        // The file named by singleResult.outfile is the one sent, not the captured
                        // source file.
                        FileWithBitmapResult singleResult = Tiny.getInstance()
                                .source(sourceFile)
                                .asFile().compressWithReturnBitmapSync();
                        File outfile = new File(singleResult.outfile);
                        ManagementMessageSender.getInstance().sendImageWithFallback(appContext,
                                convType,
                                conversationTarget,
                                outfile,
                                entryAttachmentDraft,
                                maybeConsumeAttachmentDraftAfterPhotoSelected);
                    }
                    else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        // 25 * 1024 * 1024 = 26,214,400 bytes; for example, a 12 MiB clip is sent
                        // as it is.
                        if (media.getSize() <= 25 * 1024 * 1024) {
                            ManagementMessageSender.getInstance().sendVideoMessage(appContext,
                                    convType,
                                    conversationTarget,
                                    sourceFile, null);
                        } else {
                            // For example, a 250 MiB clip is skipped with a message and the loop
                            // moves on to the next item.
                            if (media.getSize() > 200 * 1024 * 1024) {
                                ToastUtils.showShort("无法发送大于200M的视频");

                                continue;
                            }
                            // The destination is the external storage root plus fixed folder
                            // names, ending in a millisecond timestamp with .mp4.
                            String desFilePath = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "com.example.app" + File.separatorChar + "video" + File.separatorChar + System.currentTimeMillis() +
                                    ".mp4";
                            // Each video in this range shows its own dialog, and each callback
                            // dismisses it on success or failure.
                            DialogMaker.showProgressDialog(mFragment.getActivity(), "处理中...", false);
                            VideoCompress.compressVideoLow(media.getRealPath(), desFilePath, new VideoCompress.CompressListener() {
                                //开始压缩
                                @Override
                                public void onStart() {

                                }

                                //压缩成功
                                @Override
                                public void onSuccess() {
                                    // The message is built from the path read off
                                    // VideoController.cachedFile, not from desFilePath.
                                    DialogMaker.dismissProgressDialog();
                                    File sourceFile = new File(VideoController.cachedFile.getPath());
                                    ManagementMessageSender.getInstance().sendVideoMessage(appContext,
                                            convType,
                                            conversationTarget,
                                            sourceFile, null);
                                }

                                //压缩失败
                                @Override
                                public void onFail() {
                                    // On failure nothing is sent; the dialog is closed and a
                                    // message is shown.
                                    DialogMaker.dismissProgressDialog();
                                    ToastUtils.showShort("视频处理失败");
                                }

                                //压缩进度
                                @Override
                                public void onProgress(float percent) {

                                }
                            });

                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the camera only when checkPermission returns true. If a request is pending, onGranted
     * calls onClick again once CAMERA is granted.
     */
    @Override
    public void onClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(!checkPermission()) return;
            startCustomCamera();
        } else {
            if (!checkPermission()) return;
            startCustomCamera();
        }
    }

}
