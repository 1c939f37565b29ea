/*
 * Holds one page of feed posts in a code, msg and result envelope. Each post carries its counts,
 * text, author, images and topics as nested beans. SquareDynamicListAdapter reads the author,
 * time, text, topic names and the three counts to build a row. Every nested type is Serializable,
 * because serializing a post walks into its user, images and topics. Getters return the stored
 * references and setters keep the given objects without copying.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** Square feed page (getSquareDynamics / getPostList): the posts of one page with their author, images and topics. */
public class SquareDynamicData implements Serializable {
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
         * Null until set, so callers check it before using the posts.
         */
        private List<PostsBean> posts;

        public List<PostsBean> getPosts() {
            return posts;
        }

        public void setPosts(List<PostsBean> posts) {
            this.posts = posts;
        }

        public static class PostsBean implements Serializable {
            /**
             * id and user_id are plain ints, so an absent value reads as 0.
             */
            private int id;
            private int user_id;
            /**
             * likes, comments and views appear in that order in the adapter's count line.
             */
            private int likes;
            private int comments;
            private int views;
            /**
             * is_like is kept as the int received; nothing here maps it to a boolean.
             */
            private int is_like;
            private String content;
            private String address;
            /**
             * Kept as text. It is turned into a display form only by MomentTimeFormatter in the
             * adapter.
             */
            private String create_time;
            /**
             * May be null; the adapter then shows an empty nickname and skips the avatar.
             */
            private UserBean user;
            /**
             * Each image keeps its own width and height next to its url.
             */
            private List<ImagesBean> images;
            /**
             * May be null; the adapter treats null the same as an empty list.
             */
            private List<TopicsBean> topics;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getLikes() {
                return likes;
            }

            public void setLikes(int likes) {
                this.likes = likes;
            }

            public int getComments() {
                return comments;
            }

            public void setComments(int comments) {
                this.comments = comments;
            }

            public int getViews() {
                return views;
            }

            public void setViews(int views) {
                this.views = views;
            }

            public int getIs_like() {
                return is_like;
            }

            public void setIs_like(int is_like) {
                this.is_like = is_like;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            /**
             * Returns the same UserBean the post holds, so edits made through it change the post.
             */
            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public void setImages(List<ImagesBean> images) {
                this.images = images;
            }

            /**
             * The adapter walks this list in order, so the tag order on screen follows the list
             * order.
             */
            public List<TopicsBean> getTopics() {
                return topics;
            }

            public void setTopics(List<TopicsBean> topics) {
                this.topics = topics;
            }

            /**
             * Author of a post. It has a shorter field set than SquareHomeData's UserBean and is a
             * different type, so the two are not interchangeable.
             */
            public static class UserBean implements Serializable {
                private int id;
                private int gender;
                private String accid;
                private String nickname;
                /**
                 * The adapter loads the avatar only when this is non-empty; otherwise the avatar
                 * view is left untouched.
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

            /**
             * One picture of a post: its url, with width and height as sent. Unset sizes read as
             * 0.
             */
            public static class ImagesBean implements Serializable {
                private String url;
                private int width;
                private int height;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }
            }

            /**
             * Has the same fields as the topic beans in SquareHomeData and SearchTopicData but is
             * a separate type. The adapter reads only name from it.
             */
            public static class TopicsBean implements Serializable {
                private String name;
                private String image_url;
                private String create_time;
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
                /**
                 * Like every int field here, hot_type reads as 0 when absent.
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
}
