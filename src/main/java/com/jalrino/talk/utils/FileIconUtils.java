package com.jalrino.talk.utils;

import com.jalrino.talk.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** File-type helpers for file messages. */
public class FileIconUtils {

    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "m4v", "webm");

    private FileIconUtils() {
    }

    /** The extension with its dot, e.g. ".jpg"; "" when the name has none. */
    public static String getSuffix(String path) {
        if (path == null) return "";
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot) : "";
    }

    /** The icon for a file name: the video icon for video files, the generic file icon otherwise. */
    public static int getFileIconRes(String fileName) {
        String ext = getSuffix(fileName);
        ext = ext.isEmpty() ? "" : ext.substring(1).toLowerCase(Locale.ROOT);
        return VIDEOS.contains(ext) ? R.mipmap.ic_file_type_video : R.mipmap.ic_file_type_unknown;
    }
}
