/*
 * Sets the chat background for one conversation, identified by a team id or account id from the
 * launching intent. The choices are the featured screen, an album image, a camera photo, or the
 * default. Album and camera images are copied to a temp file in the cache dir, compressed with
 * Tiny, copied into files/chat_backgrounds, and recorded through StoreGuard.setVerified. The
 * default stores null instead. backgroundSaving disables the action buttons and blocks new
 * requests until completeSaving or onUseDefault resets it on the UI thread. The owner account
 * captured at start must still match the signed-in account before a result is stored or the
 * refreshChatBackground event is posted.
 */
package com.jalrino.talk.ui.team.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.baserx.CodeStore;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.team.background.ImageFileSaver;
import com.jalrino.talk.ui.team.background.StoreGuard;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import im.mina.chat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChatBackgroundActivity extends BaseActivity {
    /**
     * Request code for the album picker. The camera and permission codes are private to this
     * screen.
     */
    public static final int REQUEST_CODE_CHAT_BACKGROUND = 1023;
    private static final int REQUEST_CAMERA = 1024;
    private static final int REQUEST_CAMERA_PERMISSION = 1025;

    @BindView(R.id.mToolbar)
    MyToolbar mToolbar;

    /**
     * Absolute path of the empty file handed to the camera app. It is set before launch, cleared
     * when the result arrives, and kept in the instance state in case the activity is recreated
     * while the camera runs.
     */
    private String cameraPath;
    /**
     * Account that owned this screen when it opened. sameAccount compares it with the current
     * account.
     */
    private String backgroundAccount;
    /**
     * True while a save is running. Every action method and onActivityResult check it and do
     * nothing while it is set.
     */
    private boolean backgroundSaving;
    /**
     * Team id or account id of the conversation. It is empty when the intent carries neither, and
     * initView then closes the screen.
     */
    private String mSessionID;

    /**
     * Shows a success toast and reloads the preview from stored preferences.
     */
    private void backgroundChanged() {
        ToastUtils.showShort("设置成功");
        updateBackgroundPreview();
    }

    /**
     * Runs on the UI thread before compressAndSave. It disables the buttons and shows a progress
     * dialog, and completeSaving later undoes both.
     */
    private void beginSaving() {
        setBackgroundSaving(true);
        DialogMaker.showProgressDialog(this, "保存中...", false);
    }

    /**
     * Deletes the file only when it lies directly in the image cache directory. The path is
     * cleared either way.
     */
    private void clearCameraFile() {
        if (cameraPath != null && validCameraFile(new File(cameraPath))) {
            new File(cameraPath).delete();
        }
        cameraPath = null;
    }

    /**
     * Can be reached from worker threads, so all work is posted to the UI thread. The change event
     * is posted whenever storing succeeded for the same account, even while the screen is closing.
     * Only the dialog and view updates are skipped then.
     */
    private void completeSaving(boolean success, String imagePath) {
        runOnUiThread(() -> {
            if (success && sameAccount())
                publishBackgroundChanged(imagePath);
            // A finishing or destroyed activity has no usable views or dialog, so only the flag is
            // reset.
            if (isFinishing() || isDestroyed())
                backgroundSaving = false;
            else {
                DialogMaker.dismissProgressDialog();
                backgroundSaving = false;
                setBackgroundSaving(false);
                if (success)
                    backgroundChanged();
                else {
                    updateBackgroundPreview();
                    ToastUtils.showShort("保存失败，请重新选择图片");
                }
            }
        });
    }

    /**
     * Takes ownership of imageFile, a temp file in the cache dir, and deletes it on every path. It
     * exits early with a failure when the screen is gone or the account changed.
     */
    private void compressAndSave(File imageFile) {
        if (isFinishing() || isDestroyed() || !sameAccount()) {
            imageFile.delete();
            completeSaving(false, "");
            return;
        }

        com.zxy.tiny.Tiny.FileCompressOptions options = new com.zxy.tiny.Tiny.FileCompressOptions();
        // Quality 80 and size 1024 are handed to Tiny unchanged.
        options.quality = 80;
        options.size = 1024f;
        try {
            // outfile is a fresh cache temp file that is deleted in the finally block. The
            // compressor reports its own compressedPath, which may be a different file.
            options.outfile = newImageFile().getAbsolutePath();
            com.zxy.tiny.Tiny.getInstance()
                    .source(imageFile.getAbsolutePath())
                    .asFile()
                    .withOptions(options)
                    .compress((success, compressedPath, t) -> new Thread(() -> {
                        boolean stored = false;
                        File storedFile = null;
                        try {
                            if (success && !TextUtils.isEmpty(compressedPath)) {
                                // The kept copy goes to the private files dir rather than the
                                // cache, since the system may clear the cache and the stored path
                                // must stay valid.
                                File storeDirectory = new File(getFilesDir(), "chat_backgrounds");
                                if (!storeDirectory.isDirectory() && !storeDirectory.mkdirs())
                                    throw new IOException("Cannot create background directory");
                                storedFile = File.createTempFile("background_", ".jpg", storeDirectory);
                                ImageFileSaver.writeStream(new FileInputStream(compressedPath), storedFile);
                                // stored is true only if the account is unchanged and setVerified
                                // returns true. Otherwise the finally block removes the copy.
                                stored = sameAccount() &&
                                        StoreGuard.setVerified(mSessionID, storedFile.getAbsolutePath());
                            }
                        } catch (IOException | RuntimeException ignored) {
                            stored = false;
                        } finally {
                            // Temporary files are removed whether or not storing succeeded
                            imageFile.delete();
                            // Cleanup covers the source file, the outfile, and compressedPath
                            // unless it equals the source path that was already deleted.
                            if (!TextUtils.isEmpty(options.outfile))
                                new File(options.outfile).delete();
                            if (!TextUtils.isEmpty(compressedPath) &&
                                    !compressedPath.equals(imageFile.getAbsolutePath()))
                                new File(compressedPath).delete();
                            if (!stored && storedFile != null)
                                storedFile.delete();
                        }
                        // Passes the kept file's path on success and an empty string on failure.
                        completeSaving(stored, stored && storedFile != null ? storedFile.getAbsolutePath() : "");
                    }).start());
        } catch (IOException | RuntimeException e) {
            imageFile.delete();
            if (!TextUtils.isEmpty(options.outfile))
                new File(options.outfile).delete();
            completeSaving(false, "");
        }
    }

    /**
     * Does nothing while saving or when the screen is closing.
     */
    private void launchCamera() {
        if (backgroundSaving || isFinishing() || isDestroyed())
            return;
        try {
            // Creates an empty temp file for the camera to write into, exposed through the
            // FileProvider authority. The path is recorded before launch so onActivityResult can
            // find the file.
            File imageFile = newImageFile();
            cameraPath = imageFile.getAbsolutePath();
            Uri imageUri = FileProvider.getUriForFile(this, "im.mina.chat.fileProvider", imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Attaching the URI as ClipData lets the read/write grant flags apply to it. Those
            // flags cover the intent's data and clip data, not extras.
            intent.setClipData(ClipData.newRawUri("聊天背景照片", imageUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (IOException | RuntimeException e) {
            // Deletes the pre-created file when no camera app could be started.
            clearCameraFile();
            ToastUtils.showShort("无法打开相机，请确认已安装相机应用");
        }
    }

    /**
     * createTempFile gives a unique name such as background_<random>.jpg in the cache subfolder.
     * It throws IOException when the folder cannot be made.
     */
    private File newImageFile() throws IOException {
        File imageDirectory = new File(getCacheDir(), "chat_background_images");
        if (!imageDirectory.isDirectory() && !imageDirectory.mkdirs())
            throw new IOException("Cannot create image directory");
        return File.createTempFile("background_", ".jpg", imageDirectory);
    }

    /**
     * Creates a CodeStore if mRxManager is null, then posts the path under refreshChatBackground.
     * An empty path signals the default background.
     */
    private void publishBackgroundChanged(String imagePath) {
        if (mRxManager == null)
            mRxManager = new CodeStore();
        mRxManager.post("refreshChatBackground", imagePath);
    }

    /**
     * TextUtils.equals also returns true when both accounts are null.
     */
    private boolean sameAccount() {
        return TextUtils.equals(backgroundAccount, UserPrefs.getAccount());
    }

    /**
     * Toggles all four action buttons together. Each id must exist in the layout, since
     * findViewById results are used without a null check.
     */
    private void setBackgroundSaving(boolean saving) {
        backgroundSaving = saving;
        int[] actionIds = {com.jalrino.talk.R.id.im_bg_v3_featured, com.jalrino.talk.R.id.im_bg_v3_album,
                com.jalrino.talk.R.id.im_bg_v3_camera, com.jalrino.talk.R.id.im_bg_v3_default};
        for (int actionId : actionIds) {
            View view = findViewById(actionId);
            view.setEnabled(!saving);
            view.setAlpha(saving ? 0.5f : 1f);
        }
    }

    /**
     * Clears any pending Glide load first, so an older request cannot replace the new preview. A
     * value such as "42" is treated as resource id 42. A value that fails integer parsing is
     * loaded as an image path. An empty value leaves the preview blank.
     */
    private void updateBackgroundPreview() {
        ImageView previewView = findViewById(com.jalrino.talk.R.id.im_bg_v3_preview);
        String backgroundValue = UserPrefs.readUcChatConfigString(mSessionID);
        Glide.with(previewView).clear(previewView);
        previewView.setImageDrawable(null);
        if (TextUtils.isEmpty(backgroundValue))
            return;
        // A numeric value is a built-in resource, anything else is an image path
        try {
            ImageLoader.loadResource(this, previewView, Integer.parseInt(backgroundValue));
        } catch (NumberFormatException e) {
            ImageLoader.loadImage(this, previewView, backgroundValue);
        }
    }

    // Only files placed directly in the private image cache directory are accepted
    private boolean validCameraFile(File cameraFile) {
        try {
            // Canonical paths resolve ".." and symbolic links, so a path that only looks as if it
            // lies in the cache folder, or a file in a subfolder of it, is rejected.
            File parent = cameraFile.getCanonicalFile().getParentFile();
            File expectedParent = new File(getCacheDir(), "chat_background_images").getCanonicalFile();
            return parent.equals(expectedParent);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return com.jalrino.talk.R.layout.activity_chat_background;
    }

    @Override
    public void initPresenter() {
        // Captures the owner account. onCreate replaces it with the saved value after recreation.
        backgroundAccount = UserPrefs.getAccount();
        if (getIntent() != null) {
            Intent intent = getIntent();
            // teamId takes priority over account. If neither extra is present, the id is the empty
            // string.
            mSessionID = intent.hasExtra("teamId") ? getIntent().getStringExtra("teamId") : intent.hasExtra("account") ? getIntent().getStringExtra("account") : "";
        }
    }

    @Override
    public void initView() {
        // Without a conversation id nothing can be stored, so the screen closes.
        if (TextUtils.isEmpty(mSessionID)) {
            ToastUtils.showShort("获取会话信息失败，请稍候重试！");
            finish();
            return;
        }
        setToolBar(mToolbar, new ToolBarOptions());
        updateBackgroundPreview();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_CODE_CHAT_BACKGROUND && requestCode != REQUEST_CAMERA)
            return;
        if (resultCode != RESULT_OK) {
            // A cancelled photo leaves an empty pre-created file, which is removed here.
            if (requestCode == REQUEST_CAMERA)
                clearCameraFile();
            return;
        }
        // A result that arrives while a save is running is dropped.
        if (backgroundSaving)
            return;
        if (requestCode == REQUEST_CAMERA) {
            // cameraPath is cleared before the checks, so the same file is never processed twice.
            File imageFile = cameraPath == null ? null : new File(cameraPath);
            cameraPath = null;
            // Rejects a file that is missing, outside the cache folder, not a regular file, or
            // empty. Such a file is deleted only if it lies in the cache folder.
            if (imageFile == null || !validCameraFile(imageFile) || !imageFile.isFile() || imageFile.length() == 0) {
                if (imageFile != null && validCameraFile(imageFile))
                    imageFile.delete();
                ToastUtils.showShort("照片读取失败，请重新拍照");
                return;
            }
            beginSaving();
            compressAndSave(imageFile);
            return;
        }
        // The album result is the document URI returned in data.
        Uri images = data == null ? null : data.getData();
        if (images == null) {
            ToastUtils.showShort("图片读取失败，请重新选择");
            return;
        }
        beginSaving();
        // Copies the chosen document into a cache temp file off the UI thread. It then returns to
        // the UI thread for compressAndSave, whose isFinishing checks need that thread.
        new Thread(() -> {
            File localFile = null;
            try {
                localFile = newImageFile();
                InputStream inputStream = getContentResolver().openInputStream(images);
                ImageFileSaver.writeStream(inputStream, localFile);
                File selectedFile = localFile;
                runOnUiThread(() -> compressAndSave(selectedFile));
            } catch (IOException | RuntimeException e) {
                // Removes a partial copy, but only from the cache folder.
                if (localFile != null && validCameraFile(localFile))
                    localFile.delete();
                completeSaving(false, "");
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("backgroundCameraPath");
            backgroundAccount = savedInstanceState.getString("backgroundOwnerAccount");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog while the window still exists. A save thread may keep running, and
        // completeSaving then only resets the flag.
        if (backgroundSaving)
            DialogMaker.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                launchCamera();
            else
                ToastUtils.showShort("需要相机权限才能拍照");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the preview when returning, for example from the featured screen, unless a
        // save is running.
        if (!backgroundSaving && !TextUtils.isEmpty(mSessionID))
            updateBackgroundPreview();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putString("backgroundCameraPath", cameraPath);
        outState.putString("backgroundOwnerAccount", backgroundAccount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the system document picker for images, with the result arriving under
     * REQUEST_CODE_CHAT_BACKGROUND. A missing handler raises a RuntimeException, which is caught
     * here.
     */
    public void onSelectAlbum(android.view.View view) {
        if (backgroundSaving)
            return;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_CHAT_BACKGROUND);
        } catch (RuntimeException e) {
            ToastUtils.showShort("无法打开相册，请稍后重试");
        }
    }

    /**
     * If the camera permission is not yet granted, it is requested, and onRequestPermissionsResult
     * continues to launchCamera. Otherwise the camera opens at once.
     */
    public void onTakeAPhoto(android.view.View view) {
        if (backgroundSaving)
            return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            return;
        }
        launchCamera();
    }

    /**
     * Stores null through StoreGuard on a worker thread. The buttons are disabled, but no progress
     * dialog is shown.
     */
    public void onUseDefault(android.view.View view) {
        if (backgroundSaving || TextUtils.isEmpty(mSessionID))
            return;
        setBackgroundSaving(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean defaultSaved = false;
                try {
                    // A RuntimeException from the store counts as a failure, not a crash.
                    defaultSaved = sameAccount() && StoreGuard.setVerified(mSessionID, null);
                } catch (RuntimeException ignored) {
                }
                boolean finalDefaultSaved = defaultSaved;
                runOnUiThread(() -> {
                    if (finalDefaultSaved && sameAccount())
                        publishBackgroundChanged("");
                    // Like completeSaving: the event can be posted while the screen is closing,
                    // but the views are touched only while it is alive.
                    if (!isFinishing() && !isDestroyed()) {
                        setBackgroundSaving(false);
                        if (finalDefaultSaved)
                            backgroundChanged();
                        else {
                            updateBackgroundPreview();
                            ToastUtils.showShort("设置失败，请重试");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Passes this screen's extras, including teamId or account, on to the featured screen.
     */
    public void onUseFeatured(android.view.View view) {
        if (backgroundSaving)
            return;
        startActivity(FeatureChatBackgroudActivity.class, getIntent().getExtras());
    }
}
