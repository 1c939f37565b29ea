/*
 * Holds the square home reply in a code, msg and result envelope. The result bundles two topic
 * lists, a default topic, the user's square identity and state, two tip strings and the user's
 * post count. HotTopicRankAdapter binds the hot list by rank, name and comments.
 * RecommandTopicAdapter binds the recommended list by name, views and image_url. The three topic
 * types share one field set but are separate classes, so each list only fits the adapter typed on
 * it.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** Square home (getSquareHome): hot and recommended topics, the user's square identity and state, tips, default topic and post count. */
public class SquareHomeData implements Serializable {
    private String code;
    private String msg;
    /**
     * Null until set, so code reading the lists must check getResultData first.
     */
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
         * Passed to HotTopicRankAdapter, whose rows show each rank as sent. The list order sets
         * the row order, and nothing here sorts by rank.
         */
        private List<HotTopicListBean> hotTopicList;
        /**
         * Passed to RecommandTopicAdapter, which prefixes each name with "#" and loads image_url
         * when it is not empty.
         */
        private List<RecommendTopicListBean> recommendTopicList;
        /**
         * The user's square identity with its notify and freeze fields; null when the reply has
         * none.
         */
        private UserBean user;
        /**
         * Both tip strings are kept as received and stay null when absent.
         */
        private String square_tips;
        private String topic_tips;
        /**
         * A single topic with the same fields as the list entries, held in its own type.
         */
        private DefaultTopicBean defaultTopic;
        /**
         * An int, so a missing count and a count of zero both read as 0.
         */
        private int userPostCount;

        /**
         * Returns the stored list itself, not a copy, so changes made through it are seen by every
         * holder of this bean.
         */
        public List<HotTopicListBean> getHotTopicList() {
            return hotTopicList;
        }

        /**
         * Keeps the given list without copying it.
         */
        public void setHotTopicList(List<HotTopicListBean> hotTopicList) {
            this.hotTopicList = hotTopicList;
        }

        public List<RecommendTopicListBean> getRecommendTopicList() {
            return recommendTopicList;
        }

        public void setRecommendTopicList(List<RecommendTopicListBean> recommendTopicList) {
            this.recommendTopicList = recommendTopicList;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getSquare_tips() {
            return square_tips;
        }

        public void setSquare_tips(String square_tips) {
            this.square_tips = square_tips;
        }

        public String getTopic_tips() {
            return topic_tips;
        }

        public void setTopic_tips(String topic_tips) {
            this.topic_tips = topic_tips;
        }

        public DefaultTopicBean getDefaultTopic() {
            return defaultTopic;
        }

        public void setDefaultTopic(DefaultTopicBean defaultTopic) {
            this.defaultTopic = defaultTopic;
        }

        public int getUserPostCount() {
            return userPostCount;
        }

        public void setUserPostCount(int userPostCount) {
            this.userPostCount = userPostCount;
        }

        /**
         * One hot topic; HotTopicRankAdapter reads only rank, name and comments.
         */
        public static class HotTopicListBean implements Serializable {
            private String name;
            private String image_url;
            private String create_time;
            private int id;
            private int views;
            /**
             * Shown through String.valueOf in the rank column, so 0 appears when the field is
             * absent.
             */
            private int rank;
            private int type;
            private int score;
            /**
             * Shown as the count before the suffix, so 12 gives "12条热议".
             */
            private int comments;
            private int likes;
            private int status;
            private int recommend;
            private int posts;
            /**
             * Carried as a plain int with no mapping here.
             */
            private int hot_type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getViews() {
                return views;
            }

            public void setViews(int views) {
                this.views = views;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public int getComments() {
                return comments;
            }

            public void setComments(int comments) {
                this.comments = comments;
            }

            public int getLikes() {
                return likes;
            }

            public void setLikes(int likes) {
                this.likes = likes;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getRecommend() {
                return recommend;
            }

            public void setRecommend(int recommend) {
                this.recommend = recommend;
            }

            public int getPosts() {
                return posts;
            }

            public void setPosts(int posts) {
                this.posts = posts;
            }

            public int getHot_type() {
                return hot_type;
            }

            public void setHot_type(int hot_type) {
                this.hot_type = hot_type;
            }
        }

        /**
         * One recommended topic; RecommandTopicAdapter reads name, views and image_url.
         */
        public static class RecommendTopicListBean implements Serializable {
            private String name;
            /**
             * A null or empty value makes RecommandTopicAdapter skip the Glide load.
             */
            private String image_url;
            private String create_time;
            private int id;
            /**
             * Shown with a fixed suffix, so 350 gives "350次浏览".
             */
            private int views;
            private int rank;
            private int type;
            private int score;
            private int comments;
            private int likes;
            private int status;
            private int recommend;
            private int posts;
            private int hot_type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getViews() {
                return views;
            }

            public void setViews(int views) {
                this.views = views;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public int getComments() {
                return comments;
            }

            public void setComments(int comments) {
                this.comments = comments;
            }

            public int getLikes() {
                return likes;
            }

            public void setLikes(int likes) {
                this.likes = likes;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getRecommend() {
                return recommend;
            }

            public void setRecommend(int recommend) {
                this.recommend = recommend;
            }

            public int getPosts() {
                return posts;
            }

            public void setPosts(int posts) {
                this.posts = posts;
            }

            public int getHot_type() {
                return hot_type;
            }

            public void setHot_type(int hot_type) {
                this.hot_type = hot_type;
            }
        }

        /**
         * Has the same field set as the list entries but is kept as its own class; nothing here
         * converts between them.
         */
        public static class DefaultTopicBean implements Serializable {
            private String name;
            private String image_url;
            private String create_time;
            /**
             * Reads as 0 when absent, like every int field here.
             */
            private int id;
            private int views;
            private int rank;
            private int type;
            private int score;
            private int comments;
            private int likes;
            private int status;
            private int recommend;
            private int posts;
            private int hot_type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getViews() {
                return views;
            }

            public void setViews(int views) {
                this.views = views;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public int getComments() {
                return comments;
            }

            public void setComments(int comments) {
                this.comments = comments;
            }

            public int getLikes() {
                return likes;
            }

            public void setLikes(int likes) {
                this.likes = likes;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getRecommend() {
                return recommend;
            }

            public void setRecommend(int recommend) {
                this.recommend = recommend;
            }

            public int getPosts() {
                return posts;
            }

            public void setPosts(int posts) {
                this.posts = posts;
            }

            public int getHot_type() {
                return hot_type;
            }

            public void setHot_type(int hot_type) {
                this.hot_type = hot_type;
            }
        }

        /**
         * The user's square identity. Beyond the feed's UserBean it adds five int fields: status,
         * freeze_status, freeze_type, like_notify and comment_notify.
         */
        public static class UserBean implements Serializable {
            private int id;
            private int gender;
            private int status;
            /**
             * The freeze fields are plain ints as sent; nothing here interprets them.
             */
            private int freeze_status;
            private int freeze_type;
            /**
             * like_notify and comment_notify are ints as received; no boolean mapping is made
             * here.
             */
            private int like_notify;
            private int comment_notify;
            private String accid;
            private String nickname;
            /**
             * Kept as a url string; this class does not load it.
             */
            private String avatar;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getFreeze_status() {
                return freeze_status;
            }

            public void setFreeze_status(int freeze_status) {
                this.freeze_status = freeze_status;
            }

            public int getFreeze_type() {
                return freeze_type;
            }

            public void setFreeze_type(int freeze_type) {
                this.freeze_type = freeze_type;
            }

            public int getLike_notify() {
                return like_notify;
            }

            public void setLike_notify(int like_notify) {
                this.like_notify = like_notify;
            }

            public int getComment_notify() {
                return comment_notify;
            }

            public void setComment_notify(int comment_notify) {
                this.comment_notify = comment_notify;
            }

            public String getAccid() {
                return accid;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
