// Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelectionModel: the chained picker
// options. forResult() starts the system gallery or camera intent; the crop options are applied
// when the result is read back (see PictureResultReader). Look-and-feel options are kept but the
// system picker draws its own UI.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.io.File;
import java.util.List;

public class PictureSelectionModel {

    private final PictureSelector selector;
    final int chooseMode;
    final boolean camera;

    int selectionMode = PictureConfig.MULTIPLE;
    int maxSelectNum = 9;
    int minVideoSelectNum;
    int maxVideoSelectNum;
    int imageSpanCount = 4;
    boolean isCamera = true;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    int cropWidth;
    int cropHeight;
    int cropQuality = 90;
    boolean compress;
    boolean gif;
    boolean withVideoImage;
    boolean originalControl;
    boolean displayOriginalSize;
    boolean editorImage;
    boolean useCustomCamera;
    int captureLoadingColor;
    int recordVideoSecond;
    int videoMaxSecond;
    int requestedOrientation = -1;
    ImageEngine imageEngine;
    PictureSelectorUIStyle uiStyle;
    PictureWindowAnimationStyle windowAnimationStyle;

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    public PictureSelectionModel setPictureUIStyle(PictureSelectorUIStyle style) {
        this.uiStyle = style;
        return this;
    }

    public PictureSelectionModel setPictureWindowAnimationStyle(PictureWindowAnimationStyle style) {
        this.windowAnimationStyle = style;
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minVideoSelectNum(int num) {
        this.minVideoSelectNum = num;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int num) {
        this.maxVideoSelectNum = num;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        this.imageSpanCount = count;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        this.cropQuality = quality;
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel isWithVideoImage(boolean withVideoImage) {
        this.withVideoImage = withVideoImage;
        return this;
    }

    public PictureSelectionModel isOriginalImageControl(boolean originalControl) {
        this.originalControl = originalControl;
        return this;
    }

    public PictureSelectionModel isDisplayOriginalSize(boolean displayOriginalSize) {
        this.displayOriginalSize = displayOriginalSize;
        return this;
    }

    public PictureSelectionModel isEditorImage(boolean editorImage) {
        this.editorImage = editorImage;
        return this;
    }

    public PictureSelectionModel isUseCustomCamera(boolean useCustomCamera) {
        this.useCustomCamera = useCustomCamera;
        return this;
    }

    public PictureSelectionModel setCaptureLoadingColor(int color) {
        this.captureLoadingColor = color;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        this.recordVideoSecond = seconds;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        this.videoMaxSecond = seconds;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        this.requestedOrientation = orientation;
        return this;
    }

    private boolean single() {
        return selectionMode == PictureConfig.SINGLE || maxSelectNum <= 1;
    }

    /** Starts the system picker for requestCode; its answer arrives in the caller's onActivityResult. */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // isUseCustomCamera does not change which intent is built here, and the camera path uses
        // the system capture intents whatever it is set to, whereas PictureSelector opens its own
        // camera screen when that option is set.
        Intent intent = camera ? cameraIntent(activity) : galleryIntent();
        PictureResultReader.sPending = this;
        try {
            Fragment fragment = selector.getFragment();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            if (windowAnimationStyle != null && windowAnimationStyle.activityEnterAnimation != 0) {
                activity.overridePendingTransition(windowAnimationStyle.activityEnterAnimation, 0);
            }
        } catch (ActivityNotFoundException e) {
            PictureResultReader.sPending = null;
        }
    }

    private Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (chooseMode == PictureConfig.TYPE_IMAGE) {
            intent.setType("image/*");
        } else if (chooseMode == PictureConfig.TYPE_VIDEO) {
            intent.setType("video/*");
            if (videoMaxSecond > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoMaxSecond);
            }
        } else if (chooseMode == PictureConfig.TYPE_AUDIO) {
            intent.setType("audio/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // The system picker only learns whether more than one item may be picked; the intent
        // carries no maxSelectNum limit, unlike PictureSelector, whose own picker stops selection
        // once that count is reached.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single());
        return intent;
    }

    private Intent cameraIntent(Context context) {
        if (chooseMode == PictureConfig.TYPE_VIDEO) {
            return videoCaptureIntent();
        }
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "picture_selector");
        }
        dir.mkdirs();
        File output = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        PictureResultReader.sCameraOutput = output.getAbsolutePath();
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", output);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(output);
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (chooseMode == PictureConfig.TYPE_ALL) {
            // Photo or video: the system lets the user pick which camera action to run.
            Intent chooser = Intent.createChooser(capture, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{videoCaptureIntent()});
            return chooser;
        }
        return capture;
    }

    private Intent videoCaptureIntent() {
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int limit = recordVideoSecond > 0 ? recordVideoSecond : videoMaxSecond;
        if (limit > 0) {
            video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limit);
        }
        return video;
    }

    /** Shows the item at position with the system viewer for its type. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        Activity activity = selector.getActivity();
        if (activity == null || medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        // Only the one item at position is handed to the system viewer, so the user cannot page
        // through the rest of medias, unlike PictureSelector, whose preview screen pages through
        // the whole list starting at position.
        LocalMedia media = medias.get(position);
        String path = !TextUtils.isEmpty(media.getCutPath()) ? media.getCutPath() : media.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        String type = TextUtils.isEmpty(media.getMimeType()) ? "image/*" : media.getMimeType();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
