/*
 * Serializes moment images into a JSON array with one object per image, holding url, thumbnail,
 * width and height. Entries whose isVideo() is true also get media_type "video", video_url,
 * duration_ms and media_bytes. Each entry is a LinkedHashMap, so every JSON object keeps this key
 * order.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import com.google.gson.Gson;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import java.util.List;

public final class ImagesJsonConverter {
    public static String toJson2(List<MomentsBean.ImagesBean> images) {
        java.util.List<java.util.Map<String, Object>> list = new java.util.ArrayList<>();
        for (MomentsBean.ImagesBean img : images) {
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            map.put("url", img.getUrl());
            map.put("thumbnail", img.getThumbnail());
            map.put("width", img.getWidth());
            map.put("height", img.getHeight());
            if (img.isVideo()) {
                map.put("media_type", "video");
                map.put("video_url", img.getVideo_url());
                map.put("duration_ms", img.getDuration_ms());
                map.put("media_bytes", img.getMedia_bytes());
            }
            list.add(map);
        }
        return new Gson().toJson(list);
    }
}
