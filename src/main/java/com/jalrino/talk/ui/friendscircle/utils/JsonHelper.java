package com.jalrino.talk.ui.friendscircle.utils;

import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import java.util.List;

/** JSON form of a moment's media list as the addMoment endpoint takes it ("images"). */
final class JsonHelper {
    private JsonHelper() {
    }

    static String toJson(List<MomentsBean.ImagesBean> images) {
        return ImagesJsonConverter.toJson2(images);
    }
}
