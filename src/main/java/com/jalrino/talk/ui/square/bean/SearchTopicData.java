/*
 * Holds a reply envelope of code, msg and a result with a list of topic entries. Getters hand back
 * the stored references and setters keep the objects they are given. A caller that changes the
 * returned list therefore changes this object.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** Topics matching a search (searchTopic / searchTopics). */
public class SearchTopicData implements Serializable {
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
         * Null until set, and null is a different state from an empty list, so callers check it
         * before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Has the same fields as the topic beans in SquareHomeData and SquareDynamicData but is a
         * separate type. The adapters bound to those types cannot take it without copying.
         */
        public static class ListBean implements Serializable {
            /**
             * The string fields stay null when absent. The int fields below read as 0 when absent,
             * so a zero count and a missing count look the same.
             */
            private String name;
            private String image_url;
            private String create_time;
            private int id;
            private int views;
            /**
             * rank, like the other ints here, is stored as given with no range check.
             */
            private int rank;
            private int type;
            private int score;
            private int comments;
            private int likes;
            private int status;
            private int recommend;
            private int posts;
            /**
             * hot_type, image_url and create_time keep their underscore names, and their getters
             * and setters follow the same spelling.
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
    }
}
