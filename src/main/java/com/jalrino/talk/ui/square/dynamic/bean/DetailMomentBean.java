/*
 * Holds the reply for one square post together with one page of its comments, as plain getters and
 * setters with no checks. The post reuses the feed's PostsBean type, and each comment carries its
 * author as the feed's UserBean. Because the class is Serializable, every nested type, including
 * the borrowed PostsBean and UserBean, must also be Serializable for Java serialization of the
 * whole object to succeed.
 */
package com.jalrino.talk.ui.square.dynamic.bean;

import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.io.Serializable;
import java.util.List;

/** A square post with one page of its comments (getMomentDetail / getCommentList). */
public class DetailMomentBean implements Serializable {
    /**
     * code and msg are the reply's status fields, kept as strings; nothing in this class checks
     * them, and resultData stays null until it is set.
     */
    private String code;
    private String msg;
    private ResultDataBean resultData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataBean implements Serializable {
        /**
         * The same type the feed list uses for its entries, so one post object can be handled the
         * same way in both places.
         */
        private SquareDynamicData.ResultDataBean.PostsBean post;
        /**
         * Null until set, so code that walks the comments must allow for a missing list as well as
         * an empty one.
         */
        private List<CommentBean> comments;

        public SquareDynamicData.ResultDataBean.PostsBean getPost() {
            return post;
        }

        public void setPost(SquareDynamicData.ResultDataBean.PostsBean post) {
            this.post = post;
        }

        public List<CommentBean> getComments() {
            return comments;
        }

        public void setComments(List<CommentBean> comments) {
            this.comments = comments;
        }

        /**
         * One comment: its id, like count, text, creation time and author, each stored exactly as
         * set.
         */
        public static class CommentBean implements Serializable {
            private int id;
            private int reply_id;
            private int likes;
            /**
             * Stored as an int rather than a boolean; the setter accepts any value and enforces no
             * range.
             */
            private int is_like;
            private String message;
            /**
             * Kept as a string and never parsed here, so any date handling happens wherever it is
             * shown.
             */
            private String create_time;
            private SquareDynamicData.ResultDataBean.PostsBean.UserBean user;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getReply_id() {
                return reply_id;
            }

            public void setReply_id(int reply_id) {
                this.reply_id = reply_id;
            }

            public int getLikes() {
                return likes;
            }

            public void setLikes(int likes) {
                this.likes = likes;
            }

            public int getIs_like() {
                return is_like;
            }

            public void setIs_like(int is_like) {
                this.is_like = is_like;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public SquareDynamicData.ResultDataBean.PostsBean.UserBean getUser() {
                return user;
            }

            public void setUser(SquareDynamicData.ResultDataBean.PostsBean.UserBean user) {
                this.user = user;
            }
        }
    }
}
