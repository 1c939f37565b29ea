/*
 * Serializable data holder for one friends-circle post with its media, likes and replies, read
 * from and written to JSON by field name through Gson in CircleDraftStore. Besides the server
 * fields it carries client-side publish bookkeeping. client_operation_id ties a local draft to its
 * database row and its upload. publish_safety and publish_legacy_unknown record what is known
 * about a publish, and mSendState tracks the local send cycle. hasPublishedId tells an unpublished
 * draft from a post the server has accepted, and tryStartSending is the one guarded step into the
 * sending state. The nested beans describe attached media, likes and replies.
 */
package com.jalrino.talk.ui.friendscircle.entity;

import java.io.Serializable;
import java.util.List;

public class MomentsBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after fields are added or
     * removed, since the runtime would otherwise derive a different value from the class shape.
     */
    private static final long serialVersionUID = 5404883620556589684L;
    // entity 与 json 之间的映射字段
    private int id;
    private String create_time;
    private String user_id;
    private int status;
    private int replynum;
    private int likenum;
    private String accid;
    private String icon;
    private String name;
    private String content;
    /**
     * Per-post operation key; CircleDraftStore joins it with the owner accid as "accid:id" to find
     * the row and compares it on every save, update and delete, so it must stay the same for the
     * life of a draft.
     */
    private String client_operation_id;
    /**
     * Holds "UNKNOWN", "FAILED" or a publish phase name as written by CircleDraftStore; UNKNOWN is
     * stored for retryable outcomes and for back-filled old drafts.
     */
    private String publish_safety;
    /**
     * Set true when CircleDraftStore back-fills a missing client_operation_id on an unpublished
     * draft, together with publish_safety UNKNOWN.
     */
    private boolean publish_legacy_unknown;
    private List<ImagesBean> images;
    private List<LikesBean> likes;
    private List<RepliesBean> replies;
    private int likeid;
    private String link;
    private int link_type;
    /**
     * Send cycle values used in the code: 1 pending, 2 sending, -1 failed, 0 settled;
     * CircleDraftStore maps FAILED to -1, SUCCEEDED to 0 and any other phase to 2, and skips
     * back-filling rows at 0.
     */
    private int mSendState;
    private String[] mShowTime;
    private int mYear;
    /**
     * Transient, so neither Java serialization nor Gson (which skips transient fields by default)
     * stores it; the JSON in the database never carries the row id, and CircleDraftStore sets it
     * after each load or successful save.
     */
    private transient Long local_row_id;

    public String getAccid() {
        return accid;
    }

    public String getClient_operation_id() {
        return client_operation_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public int getLikeid() {
        return likeid;
    }

    public int getLikenum() {
        return likenum;
    }

    public List<LikesBean> getLikes() {
        return likes;
    }

    public String getLink() {
        return link;
    }

    public int getLink_type() {
        return link_type;
    }

    public Long getLocal_row_id() {
        return local_row_id;
    }

    public String getName() {
        return name;
    }

    public boolean getPublish_legacy_unknown() {
        return publish_legacy_unknown;
    }

    public String getPublish_safety() {
        return publish_safety;
    }

    public List<RepliesBean> getReplies() {
        return replies;
    }

    public int getReplynum() {
        return replynum;
    }

    public int getStatus() {
        return status;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getmSendState() {
        return mSendState;
    }

    public String[] getmShowTime() {
        return mShowTime;
    }

    public int getmYear() {
        return mYear;
    }

    /**
     * Server ids are positive; 0, the default for a moment that was never accepted, and negatives
     * count as unpublished. CircleDraftStore deletes only moments for which this is false.
     */
    public boolean hasPublishedId() {
        return id > 0;
    }

    /**
     * Some setters return this so calls can be chained, e.g. new
     * MomentsBean().setAccid(a).setLink(l); the others return void and end a chain.
     */
    public MomentsBean setAccid(String accid) {
        this.accid = accid;
        return this;
    }

    public void setClient_operation_id(String client_operation_id) {
        this.client_operation_id = client_operation_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public MomentsBean setLikeid(int likeid) {
        this.likeid = likeid;
        return this;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public void setLikes(List<LikesBean> likes) {
        this.likes = likes;
    }

    public MomentsBean setLink(String link) {
        this.link = link;
        return this;
    }

    public MomentsBean setLink_type(int link_type) {
        this.link_type = link_type;
        return this;
    }

    /**
     * A null row id means the moment has no known database row yet, so a save looks it up by
     * client_operation_id or inserts a new row.
     */
    public void setLocal_row_id(Long local_row_id) {
        this.local_row_id = local_row_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublish_legacy_unknown(boolean publish_legacy_unknown) {
        this.publish_legacy_unknown = publish_legacy_unknown;
    }

    public void setPublish_safety(String publish_safety) {
        this.publish_safety = publish_safety;
    }

    public MomentsBean setReplies(List<RepliesBean> replies) {
        this.replies = replies;
        return this;
    }

    public void setReplynum(int replynum) {
        this.replynum = replynum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * A plain write made outside the lock that tryStartSending takes; the guarded move from
     * pending or failed to sending goes through tryStartSending.
     */
    public MomentsBean setmSendState(int mSendState) {
        this.mSendState = mSendState;
        return this;
    }

    public MomentsBean setmShowTime(String[] mShowTime) {
        this.mShowTime = mShowTime;
        return this;
    }

    public MomentsBean setmYear(int mYear) {
        this.mYear = mYear;
        return this;
    }

    /**
     * The check and the set happen under the instance lock, so of two threads racing on a pending
     * moment only one sees 1 and returns true; the other then sees 2 and returns false. A settled
     * moment (0) or one already sending (2) also returns false and is left unchanged.
     */
    public synchronized boolean tryStartSending() {
        if (mSendState != 1 && mSendState != -1) {
            // Only Pending(1)/Failed(-1) moments can enter Sending(2); this prevents duplicate upload workers.
            return false;
        }
        mSendState = 2;
        return true;
    }

    /**
     * One attached media item; the numeric fields stay 0 when the JSON leaves them out.
     */
    public static class ImagesBean implements Serializable {
        private static final long serialVersionUID = -1417732680637544903L;
        private String url;
        private String thumbnail;
        private int width;
        private int height;
        // 媒体类型："video" 表示视频
        private String media_type;
        private String video_url;
        private long duration_ms;
        private long media_bytes;

        public long getDuration_ms() {
            return duration_ms;
        }

        public int getHeight() {
            return height;
        }

        public long getMedia_bytes() {
            return media_bytes;
        }

        public String getMedia_type() {
            return media_type;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Both conditions must hold: media_type "video" with a null or empty video_url returns
         * false, and the comparison is case-sensitive, so "Video" is not counted either.
         */
        public boolean isVideo() {
            return "video".equals(media_type) && video_url != null && !video_url.isEmpty();
        }

        public void setDuration_ms(long duration_ms) {
            this.duration_ms = duration_ms;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMedia_bytes(long media_bytes) {
            this.media_bytes = media_bytes;
        }

        public void setMedia_type(String media_type) {
            this.media_type = media_type;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Plain like record with no logic of its own; every field is filled straight from JSON.
     */
    public static class LikesBean implements Serializable {
        private static final long serialVersionUID = 4663320495410927564L;
        private int id;
        private String user_id;
        private int moment_id;
        private String name;
        private String create_time;
        private int status;
        private String accid;
        private String icon;

        public String getAccid() {
            return accid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public int getMoment_id() {
            return moment_id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMoment_id(int moment_id) {
            this.moment_id = moment_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }

    /**
     * One reply; unlike MomentsBean and LikesBean, user_id is an int here, as is to_user, while
     * the target's accid, icon and name are Strings.
     */
    public static class RepliesBean implements Serializable {
        private static final long serialVersionUID = 2746185685678425282L;
        private int id;
        private int user_id;
        private int moment_id;
        private String name;
        private String create_time;
        private int status;
        private String accid;
        private String content;
        private String icon;
        private int to_user;
        private String to_user_accid;
        private String to_user_icon;
        private String to_user_name;

        public String getAccid() {
            return accid;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public int getMoment_id() {
            return moment_id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public int getTo_user() {
            return to_user;
        }

        public String getTo_user_accid() {
            return to_user_accid;
        }

        public String getTo_user_icon() {
            return to_user_icon;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMoment_id(int moment_id) {
            this.moment_id = moment_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTo_user(int to_user) {
            this.to_user = to_user;
        }

        /**
         * Only this setter returns the reply for chaining; the others in this class return void.
         */
        public RepliesBean setTo_user_accid(String to_user_accid) {
            this.to_user_accid = to_user_accid;
            return this;
        }

        public void setTo_user_icon(String to_user_icon) {
            this.to_user_icon = to_user_icon;
        }

        public void setTo_user_name(String to_user_name) {
            this.to_user_name = to_user_name;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }
}
