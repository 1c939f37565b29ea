/*
 * Serializable model for a sticker list response. Each ListBean carries pack metadata plus a
 * transient list of local image paths, which is not serialized and must be filled by
 * refreshLocalImages before getImages or isDownload report anything. The refresh asks
 * StickerDownloadManager for asset stickers when the pack key taken from link is a built-in pack,
 * and otherwise for downloaded files. It then swaps in an unmodifiable copy with a single write.
 */
package com.jalrino.talk.ui.member.bean;

import com.jalrino.talk.utils.StickerDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CXStickerResponse implements Serializable {
    private static final long serialVersionUID = 3298762175865743100L;

    /**
     * Null until setList is called; getList returns it as it is, with no empty default.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private static final long serialVersionUID = 2724452677650726043L;

        private String front;
        private String link;
        private String name;
        private String ossurl;
        private String pack_key;
        private int version;
        // 本地图片路径（非序列化），由 refreshLocalImages 刷新
        private transient volatile List<String> cachedImages = Collections.emptyList();

        /** 拷贝另一个 ListBean 的本地图片缓存 */
        public void copyLocalImagesFrom(ListBean o) {
            // Shares the other bean's list reference instead of copying it; every list stored in
            // this field is unmodifiable, so neither bean can change the other's paths.
            this.cachedImages = o.cachedImages;
        }

        public String getFront() {
            return front;
        }

        public List<String> getImages() {
            // After deserialization the transient field is null, because field initializers do not
            // run, so this guard returns an empty list instead.
            return cachedImages == null ? Collections.emptyList() : cachedImages;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public String getOssurl() {
            return ossurl;
        }

        public String getPack_key() {
            return pack_key;
        }

        public int getVersion() {
            return version;
        }

        public boolean isDownload() {
            // True once a refresh has found at least one image; a freshly deserialized bean reads
            // false until it is refreshed.
            return cachedImages != null && !cachedImages.isEmpty();
        }

        /** 刷新本地图片列表 */
        public void refreshLocalImages() {
            List<String> files = null;
            try {
                // The branch depends on the pack key extracted from link; an exception from either
                // lookup is caught and treated as no images.
                if (StickerDownloadManager.builtinPackIds.contains(StickerDownloadManager.getInstance().extractPackKey(link))) {
                    files = StickerDownloadManager.getInstance().listAssetStickers(link);
                } else {
                    files = StickerDownloadManager.getInstance().listStickerFiles(link);
                }
            } catch (Exception ignored) {
                files = null;
            }
            // Copies into a new list, wraps it as unmodifiable and publishes it with one volatile
            // write, so readers see either the old list or the new one whole.
            cachedImages = files == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(files));
        }

        public void setFront(String front) {
            this.front = front;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOssurl(String ossurl) {
            this.ossurl = ossurl;
        }

        public void setPack_key(String pack_key) {
            this.pack_key = pack_key;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
