/*
 * Derives a lower-case file extension from a name, path or URL and maps it to a display category.
 * It also offers helpers to normalize http(s) links, format byte counts, and pick an existing file
 * path or a fallback. typeOf builds on extension, and both return a value for null or odd input
 * rather than throwing.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** 根据聊天附件名称和格式计算展示分类，并提供 HTTP 链接标准化工具。 */
public final class ChatAttachmentInfo {
    public enum Type {
        WORD, SHEET, SLIDES, PDF, TEXT, WEB, IMAGE, AUDIO, VIDEO,
        ARCHIVE, INSTALLER, CODE, OTHER
    }

    private ChatAttachmentInfo() {
    }

    public static String extension(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes become slashes so Windows paths also split on their last separator. Query
        // and fragment are cut only when the text contains "://".
        String text = value.trim().replace('\\', '/');
        if (text.contains("://")) {
            int end = text.length();
            int query = text.indexOf('?');
            int fragment = text.indexOf('#');
            if (query >= 0) {
                end = Math.min(end, query);
            }
            if (fragment >= 0) {
                end = Math.min(end, fragment);
            }
            text = text.substring(0, end);
        }
        String fileName = text.substring(text.lastIndexOf('/') + 1)
                .toLowerCase(Locale.ROOT);
        // Compound archive suffixes are checked first, so "Logs.TAR.GZ" yields "tar.gz" rather
        // than "gz".
        for (String multiPart : new String[]{"tar.gz", "tar.bz2", "tar.xz", "tar.zst"}) {
            if (fileName.endsWith("." + multiPart)) {
                return multiPart;
            }
        }
        int index = fileName.lastIndexOf('.');
        // index > 0 treats a leading dot as part of the name, so ".gitignore" gives "", and so
        // does a trailing dot as in "readme.".
        return index > 0 && index < fileName.length() - 1 ? fileName.substring(index + 1) : "";
    }

    public static Type typeOf(String value) {
        String extension = extension(value);
        // Categories are tested in this order and the first match wins; an unlisted or empty
        // extension ends as OTHER.
        if (containsWord(extension, "doc docx dot dotx odt pages rtf")) {
            return Type.WORD;
        }
        if (containsWord(extension, "xls xlsx xlsm xlsb ods numbers csv tsv")) {
            return Type.SHEET;
        }
        if (containsWord(extension, "ppt pptx pps ppsx odp keynote")) {
            return Type.SLIDES;
        }
        if ("pdf".equals(extension)) {
            return Type.PDF;
        }
        if (containsWord(extension, "txt md markdown log")) {
            return Type.TEXT;
        }
        if (containsWord(extension, "html htm mhtml")) {
            return Type.WEB;
        }
        if (containsWord(extension, "jpg jpeg png gif bmp webp heic heif avif tif tiff svg")) {
            return Type.IMAGE;
        }
        if (containsWord(extension, "mp3 wav aac m4a flac ogg opus amr aif aiff")) {
            return Type.AUDIO;
        }
        if (containsWord(extension, "mp4 mov m4v mkv avi webm wmv mpeg mpg 3gp flv rmvb")) {
            return Type.VIDEO;
        }
        if (containsWord(extension, "zip rar 7z tar gz gzip tgz bz2 tbz2 xz txz zst z arj"
                + " tar.gz tar.bz2 tar.xz tar.zst")) {
            return Type.ARCHIVE;
        }
        if (containsWord(extension, "apk apks xapk aab exe msi dmg pkg deb rpm ipa")) {
            return Type.INSTALLER;
        }
        if (containsWord(extension, "xml json yaml yml java kt js ts py css sql sh")) {
            return Type.CODE;
        }
        return Type.OTHER;
    }

    public static String normalizeUrl(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        String text = value.trim();
        if (text.startsWith("//")) {
            text = "https:" + text;
        } else if (!text.matches("(?i)^[a-z][a-z0-9+.-]*:.*")
                || text.matches("^[^/:?#]+:[0-9]+(?:[/?#].*)?$")) {
            text = "https://" + text;
        }
        try {
            URI uri = new URI(text);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getRawAuthority() != null
                    && !uri.getRawAuthority().isEmpty()) {
                return scheme.toLowerCase(Locale.ROOT) + text.substring(scheme.length());
            }
        } catch (URISyntaxException ignored) {
        }
        return "";
    }

    private static boolean containsWord(String value, String allowedWords) {
        // Padding both sides with spaces makes this a whole-word match, so "do" does not match
        // "doc". The empty string is rejected explicitly.
        return !value.isEmpty() && (" " + allowedWords + " ").contains(" " + value + " ");
    }

    public static String formatSize(long bytes) {
        if (bytes < 0) {
            return "";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value drops below 1024 or the unit reaches EB; for example
        // 1536 becomes 1.5 and prints "1.5 KB". "0.#" keeps at most one decimal, Locale.ROOT
        // forces a dot separator, and negative sizes return "".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("0.#",
                DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format.format(value) + " " + units[unit];
    }

    public static String existingFileOr(String path, String fallback) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            // A zero-length file counts as missing, so the fallback is used instead; a null
            // fallback becomes "".
            if (file.isFile() && file.length() > 0) {
                return path;
            }
        }
        return fallback == null ? "" : fallback;
    }
}
