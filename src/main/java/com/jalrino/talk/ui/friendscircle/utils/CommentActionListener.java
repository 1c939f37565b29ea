package com.jalrino.talk.ui.friendscircle.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleCommentAdapter;
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsCommentAdapter;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import org.jetbrains.annotations.Nullable;

//评论功能接口
public interface CommentActionListener {
    //发表评论
    void onComment(@Nullable MomentsBean momentsBean,
                   @Nullable RecyclerView recyclerView);


    //回复评论
    void onReplyComment(@Nullable String content,
                        @Nullable MomentsBean.RepliesBean repliesBean,
                        @Nullable FriendCircleCommentAdapter commentAdapter,
                        @Nullable FriendCircleDetailsCommentAdapter detailsCommentAdapter);

    //隐藏评论
    void onHideComment(int momentsId);

    //删除动态回调
    void onDeleteMoment();
}
