package com.netease.nim.uikit.file;

import com.netease.nim.uikit.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileIcons {

    /** Returned for image files, which are shown as a thumbnail of the file itself. */
    public static final int TYPE_IMAGE = -1001;
    /** Returned for video files, which are shown as a thumbnail of the file itself. */
    public static final int TYPE_VIDEO = -1002;

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "m4v", "webm");

    /**
     * TYPE_IMAGE or TYPE_VIDEO by the file name's extension, otherwise the generic file icon's
     * drawable resource.
     */
    public static int disposeFileType(String fileName) {
        String ext = "";
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }
        if (IMAGES.contains(ext)) {
            return TYPE_IMAGE;
        }
        if (VIDEOS.contains(ext)) {
            return TYPE_VIDEO;
        }
        return R.mipmap.ic_file_type_unknown;
    }
}
