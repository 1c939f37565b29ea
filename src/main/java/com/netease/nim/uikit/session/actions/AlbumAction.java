/*
 * Sends photos and videos picked from the device gallery into the current conversation. onClick
 * makes sure the media-read permissions are held, then opens the picker with request code 9.
 * onActivityResult turns each selected item into a message. Images go through SendImageNewHelper.
 * Videos up to 25 MiB are sent as they are, videos above 200 MiB are refused, and videos in
 * between are first passed to VideoCompress.compressVideoLow while a shared progress dialog stays up. When a
 * mention draft exists on the input panel, it is sent once the counted image sends have been
 * reported.
 */
package com.netease.nim.uikit.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.PermissionUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.util.StoragePaths;
import com.jalrino.talk.ui.agent.SelectionCounter;
import com.jalrino.talk.ui.agent.Notice;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.widget.InputPanel;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.glide.GlideEngine;
import com.netease.nim.uikit.session.helper.SendImageNewHelper;
import com.vincent.videocompressor.VideoCompress;
import com.vincent.videocompressor.VideoController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumAction extends BaseAction {
    /**
     * Fragment hosting the input panel. It supplies the activity for the picker and, when it is a
     * ConversationFragment, the conversation type, target and input panel used in
     * onActivityResult.
     */
    private Fragment mFragment;

    public AlbumAction(Fragment fragment) {
        super(R.drawable.icon_chat_image_new, R.string.input_panel_album);
        mFragment = fragment;
    }

    /**
     * If the fragment is detached (getActivity() is null), nothing happens. If no runtime
     * permission applies or all are already granted, the gallery opens at once; otherwise a
     * permission request is made and the gallery opens from its callback.
     */
    @Override
    public void onClick() {
        // 打开图片选择器
        if (mFragment.getActivity() == null) {
            return;
        }
        String[] permissions = requiredMediaPermissions(Build.VERSION.SDK_INT);
        // An empty array means the device is below API 23, so no runtime grant is needed and the
        // gallery opens directly.
        if (permissions.length == 0 || PermissionUtils.isGranted(permissions)) {
            openGallery();
            return;
        }

        PermissionUtils.permission(permissions)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(java.util.List<String> permissionsGranted) {
                        // Both conditions are checked again because the fragment may have been
                        // removed while the system dialog was up. On API 33+ the user may also
                        // grant only one of the two media permissions; in that case the gallery
                        // stays closed.
                        if (mFragment.isAdded() && PermissionUtils.isGranted(permissions)) {
                            openGallery();
                        }
                    }

                    // Both "denied" and "denied forever" land here; the gallery is not opened
                    // either way.
                    @Override
                    public void onDenied(java.util.List<String> permissionsDeniedForever,
                            java.util.List<String> permissionsDenied) {
                        ToastUtils.showShort("请允许访问照片和视频后重试");
                    }
                })
                .request();
    }

    /**
     * 打开图片视频选择器
     */
    private void openGallery() {
        // Slide animations for the picker activity's enter and exit transitions.
        PictureWindowAnimationStyle pictureWindowAnimationStyle = new PictureWindowAnimationStyle();
        pictureWindowAnimationStyle.activityEnterAnimation = im.mina.chat.R.anim.left_in;
        pictureWindowAnimationStyle.activityExitAnimation = im.mina.chat.R.anim.left_out;

        // Images and videos may be mixed, up to 9 items in total, with no camera tile and with
        // original-size and editor options shown. The result comes back to onActivityResult under
        // code 9.
        PictureSelector.create(mFragment.getActivity())
                .openGallery(PictureMimeType.ofAll())
                .imageSpanCount(4)
                .minVideoSelectNum(0) // 视频最小选择
                .maxVideoSelectNum(9) // 视频最大选择
                .maxSelectNum(9) // 最大图片选择数量
                .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                .isWithVideoImage(true) // 支持图片和视频同时选择
                .isGif(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(true)  // 是否显示原图选择按钮
                .isDisplayOriginalSize(true) // 是否显示原图大小
                .isEditorImage(true) // 是否编辑模式
                .isCamera(false) // 是否显示拍照按钮
                .imageEngine(GlideEngine.createGlideEngine()) // 自定义图片加载引擎
                .setPictureWindowAnimationStyle(pictureWindowAnimationStyle)
                .forResult(makeRequestCode(9));
    }

    /**
     * Chooses permissions from the SDK level passed in rather than from Build, so any level can be
     * evaluated. For example, 33 or higher gives READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, 30 gives
     * READ_EXTERNAL_STORAGE, and 22 gives nothing.
     */
    static String[] requiredMediaPermissions(int sdkInt) {
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            return new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }
        if (sdkInt >= Build.VERSION_CODES.M) {
            return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[0];
    }

    /**
     * Only acts when the fragment is a ConversationFragment that still has a context and the
     * result is RESULT_OK with request code 9. The app context, conversation type, target and
     * mention draft are read once up front, because the later send callbacks may run after the
     * fragment is gone.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragment instanceof ConversationFragment) {
            Fragment conversationFragment = mFragment;
            if (conversationFragment.getContext() == null) {
                return;
            }
            // The application context is used for sending, so the callbacks do not depend on the
            // fragment's own context staying valid.
            Context appContext = conversationFragment.getContext().getApplicationContext();
            int convType = ((ConversationFragment) conversationFragment).ConvType;
            String target = ((ConversationFragment) conversationFragment).getTarget();
            // The draft is built from the input panel before any send starts. It is null when
            // there is no input panel, and then nothing is consumed later.
            Notice entryAttachmentDraft =
                    ((ConversationFragment) conversationFragment).inputPanelFrameLayout == null ? null : ((ConversationFragment) conversationFragment).inputPanelFrameLayout.buildMentionRequest();
            // A weak reference lets the fragment be collected while image sends are still pending.
            // The draft runnable then does nothing when get() returns null.
            WeakReference<Fragment> conversationFragmentRef = new WeakReference<>(mFragment);

            // Sends the captured draft through the current input panel. This only happens when the
            // draft exists and the fragment is still a live ConversationFragment.
            Runnable maybeConsumeAttachmentDraftAfterPhotoSelected = () -> {
                Fragment fragment = conversationFragmentRef.get();
                if (entryAttachmentDraft != null && fragment instanceof
                        ConversationFragment) {
                    final InputPanel inputPanel =
                            ((ConversationFragment) fragment).inputPanelFrameLayout;
                    if (inputPanel != null) {
                        inputPanel.sendAgentMessage(entryAttachmentDraft);
                    }
                }
            };
            super.onActivityResult(requestCode, resultCode, data);
            // The result is handled only when requestCode equals 9, the same number passed to
            // makeRequestCode in openGallery.
            if (resultCode == Activity.RESULT_OK && requestCode == 9) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null) return;
                //本次选多张，则扣减一次机会
                int selectedPictureNum = 0;
                // Only images are counted; videos never advance the draft counter.
                for (LocalMedia media : selectList) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        selectedPictureNum += 1;
                    }
                }
                // No counter is made when no image was picked, so a video-only selection never
                // sends the draft.
                SelectionCounter selectionCounter = selectedPictureNum == 0 ? null
                        : new SelectionCounter(selectedPictureNum);

                // Handed to every image send as its completion callback. The draft runnable runs
                // only when incrementUntilLimit returns true, so with three images the draft is
                // tied to the counter reaching its limit of 3.
                Runnable maybeConsumeAttachmentDraftAfterPhotoSequence = () -> {
                    if (selectionCounter != null
                            && selectionCounter.incrementUntilLimit()) {
                        maybeConsumeAttachmentDraftAfterPhotoSelected.run();
                    }
                };

                if (selectList == null) {
                    Toast.makeText(mFragment.getActivity(), R.string.picker_image_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Collects the videos that will be compressed: strictly larger than 25 MiB
                    // (26,214,400 bytes) and smaller than 200 MiB (209,715,200 bytes). Its size is
                    // the number of compression callbacks expected before the progress dialog is
                    // dismissed.
                    List<LocalMedia> videos = new ArrayList<>();
                    for (LocalMedia media : selectList) {
                        if (PictureMimeType.isHasVideo(media.getMimeType()) && media.getSize() > 25 * 1024 * 1024 && media.getSize() < 200 * 1024 * 1024) {
                            videos.add(media);
                        }
                    }
                    // Single-element array, so the anonymous listeners can change the shared
                    // completion count.
                    int[] ints = {0};
                    for (LocalMedia media : selectList) {
                        if (PictureMimeType.isHasImage(media.getMimeType())) {
                            boolean isOriginal = media.isOriginal();
                            // The isOriginal flag from the picker is passed on. The file handed
                            // back through the Callback is what sendImageWithFallback sends,
                            // together with the draft and the counter runnable.
                            SendImageNewHelper.sendImageAfterSelfImagePicker(appContext,
                                    media, isOriginal, new SendImageNewHelper.Callback() {
                                        @Override
                                        public void sendImage(File file, boolean isOriginal) {
                                            ManagementMessageSender.getInstance().sendImageWithFallback(appContext,
                                                    convType, target, file,
                                                    entryAttachmentDraft,
                                                    maybeConsumeAttachmentDraftAfterPhotoSequence);
                                        }
                                    });
                        } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                            // For example, a 10 MiB video is sent from its real path with no
                            // further processing.
                            if (media.getSize() <= 25 * 1024 * 1024) {
                                File sourceFile = new File(media.getRealPath());
                                ManagementMessageSender.getInstance().sendVideoMessage(appContext, convType,
                                        target, sourceFile, null);
                            } else {
                                // For example, a 250 MiB video is rejected with a message, while a
                                // 30 MiB one continues to the compression branch.
                                if (media.getSize() > 200 * 1024 * 1024) {
                                    ToastUtils.showShort("无法发送大于200M的视频");
                                } else {
                                    // The output name is the current time in milliseconds with
                                    // .mp4, placed under StoragePaths.videoDir.
                                    String desFilePath = StoragePaths.videoDir + File.separatorChar + System.currentTimeMillis() +
                                            ".mp4";
                                    DialogMaker.showProgressDialog(mFragment.getContext(), "处理中...", false);
                                    // The progress dialog is shown once per video in this range,
                                    // and all of them share the one ints counter.
                                    VideoCompress.compressVideoLow(media.getRealPath(), desFilePath, new VideoCompress.CompressListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess() {
                                            // Success and failure both count as done. With two
                                            // videos, the first callback makes the count 1 and the
                                            // second makes it 2, which equals videos.size(); the
                                            // count then resets to 0 and the dialog is dismissed.
                                            ints[0]++;
                                            if (ints[0] == videos.size()) {
                                                ints[0] = 0;
                                                DialogMaker.dismissProgressDialog();
                                            }
                                            // The message is built from the path read off
                                            // VideoController.cachedFile, not from desFilePath.
                                            File sourceFile = new File(VideoController.cachedFile.getPath());
                                            ManagementMessageSender.getInstance().sendVideoMessage(appContext, convType,
                                                    target, sourceFile, null);
                                        }

                                        @Override
                                        public void onFail() {
                                            ints[0]++;
                                            if (ints[0] == videos.size()) {
                                                ints[0] = 0;
                                                DialogMaker.dismissProgressDialog();
                                            }
                                        }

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
        }

    }


}
