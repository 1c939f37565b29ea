/*
 * Models one notice about a friends-circle moment as plain Serializable beans: the notice has an
 * id, a numeric time and a content object. The content names the sending user, the moment
 * concerned with its images, an operation code with its message, a reply id and a string operation
 * time. Several fields are typed Object, so they hold whatever value was put there and must be
 * type-checked before use. Getters and setters only store and return values; none validates,
 * copies or converts them.
 */
package com.jalrino.talk.ui.friendscircle.entity;

import java.io.Serializable;
import java.util.List;

public class FrienCircleNoticeEntity implements Serializable {
    /**
     * Kept fixed so stored instances stay readable across builds while fields remain compatible;
     * changing it makes older serialized data fail to load.
     */
    private static final long serialVersionUID = -6335209046909229111L;

    private ContentBean content;
    private int id;
    /**
     * Held as a number, unlike the string optime and create_time fields below; nothing here
     * converts between them.
     */
    private long time;

    public ContentBean getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unlike the other setters it returns this, so it can be chained after construction.
     */
    public FrienCircleNoticeEntity setTime(long time) {
        this.time = time;
        return this;
    }

    /**
     * Every nested class below is Serializable too, so the whole notice graph can be written by
     * Java serialization.
     */
    public static class ContentBean implements Serializable {

        private static final long serialVersionUID = -4544204647520074684L;

        private FromuserBean fromuser;
        private String rtc;
        private MomentBean moment;
        /**
         * Typed Object, so Java serialization of the notice throws NotSerializableException if
         * this holds a value that is not Serializable; the same holds for every Object field in
         * MomentBean.
         */
        private Object replytouser;
        /**
         * Integer operation code that stays 0 until set.
         */
        private int op;
        private String opmsg;
        /**
         * Stays 0 until set, since an int field cannot be null.
         */
        private int rid;
        /**
         * Kept as the raw string; no parsing happens here.
         */
        private String optime;

        public FromuserBean getFromuser() {
            return fromuser;
        }

        public String getRtc() {
            return rtc;
        }

        public MomentBean getMoment() {
            return moment;
        }

        public Object getReplytouser() {
            return replytouser;
        }

        public int getOp() {
            return op;
        }

        public String getOpmsg() {
            return opmsg;
        }

        public int getRid() {
            return rid;
        }

        public String getOptime() {
            return optime;
        }

        public void setFromuser(FromuserBean fromuser) {
            this.fromuser = fromuser;
        }

        public void setRtc(String rtc) {
            this.rtc = rtc;
        }

        public void setMoment(MomentBean moment) {
            this.moment = moment;
        }

        public void setReplytouser(Object replytouser) {
            this.replytouser = replytouser;
        }

        public void setOp(int op) {
            this.op = op;
        }

        public void setOpmsg(String opmsg) {
            this.opmsg = opmsg;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setOptime(String optime) {
            this.optime = optime;
        }

        /**
         * Sender of the notice; int fields stay 0 and String fields null until set.
         */
        public static class FromuserBean implements Serializable {
            private static final long serialVersionUID = 8792606931349235717L;

            private int id;
            private String name;
            private String icon;
            private String accid;
            private int gender;
            /**
             * Raw string time, not parsed here.
             */
            private String create_time;
            private int status;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getAccid() {
                return accid;
            }

            public int getGender() {
                return gender;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getStatus() {
                return status;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Unlike FromuserBean it also carries text content, images and Object-typed counters.
         */
        public static class MomentBean implements Serializable {
            private static final long serialVersionUID = 2728428699689419062L;

            private int id;
            private int user_id;
            private String name;
            private String icon;
            private String content;
            private String create_time;
            private String accid;
            /**
             * The Object-typed fields from here on must have their runtime type checked before
             * casting, since a wrong cast throws ClassCastException.
             */
            private Object link;
            private Object likes;
            private Object likeid;
            private Object replies;
            private Object link_type;
            private int status;
            private Object likenum;
            private Object replynum;
            /**
             * Null until set; the setter stores the given list itself, so later changes to that
             * list show through the getter.
             */
            private List<ImagesBean> images;

            public int getId() {
                return id;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getAccid() {
                return accid;
            }

            public Object getLink() {
                return link;
            }

            public Object getLikes() {
                return likes;
            }

            public Object getLikeid() {
                return likeid;
            }

            public Object getReplies() {
                return replies;
            }

            public Object getLink_type() {
                return link_type;
            }

            public int getStatus() {
                return status;
            }

            public Object getLikenum() {
                return likenum;
            }

            public Object getReplynum() {
                return replynum;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public void setLink(Object link) {
                this.link = link;
            }

            public void setLikes(Object likes) {
                this.likes = likes;
            }

            public void setLikeid(Object likeid) {
                this.likeid = likeid;
            }

            public void setReplies(Object replies) {
                this.replies = replies;
            }

            public void setLink_type(Object link_type) {
                this.link_type = link_type;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setLikenum(Object likenum) {
                this.likenum = likenum;
            }

            public void setReplynum(Object replynum) {
                this.replynum = replynum;
            }

            public void setImages(List<ImagesBean> images) {
                this.images = images;
            }

            /**
             * One image of the moment; width and height stay 0 until set.
             */
            public static class ImagesBean implements Serializable {
                private static final long serialVersionUID = -4547493233071228198L;

                private String url;
                private int width;
                private int height;
                /**
                 * Separate string from url; both are stored exactly as given.
                 */
                private String thumbnail;

                public String getUrl() {
                    return url;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }

                public String getThumbnail() {
                    return thumbnail;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public void setThumbnail(String thumbnail) {
                    this.thumbnail = thumbnail;
                }
            }
        }
    }
}
