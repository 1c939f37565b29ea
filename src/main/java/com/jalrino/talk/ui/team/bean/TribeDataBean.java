/*
 * Holds the tribe info reply: a code and msg envelope, and a resultData wrapping a single
 * TribeBean. Most numeric and flag fields in TribeBean are boxed (Integer, Boolean, Long), so a
 * value missing from the reply stays null rather than becoming 0 or false. Callers therefore have
 * to null-check before unboxing. cid is the one exception: as a primitive int it reads 0 when
 * missing.
 */
package com.jalrino.talk.ui.team.bean;

import com.jalrino.talk.bean.TribeLevelInfo;

import java.io.Serializable;

/**
 * Reply of the tribe info request (TRIBE_DATA): code, msg and resultData.tribe.
 */
public class TribeDataBean {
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
         * Null when the reply carries no tribe, so check it before calling any getter on it.
         */
        private TribeBean tribe;

        public TribeBean getTribe() {
            return tribe;
        }

        public void setTribe(TribeBean tribe) {
            this.tribe = tribe;
        }

        public static class TribeBean implements Serializable {
            /**
             * Boxed, so it can be null; assigning getId() to an int when it is null throws
             * NullPointerException.
             */
            private Integer id;
            /**
             * tid is a String here, whereas TeamSameBean's rows hold it as a long.
             */
            private String tid;
            private String name;
            private String icon;
            private String intro;
            /**
             * A primitive int, so an absent value reads 0 rather than null, unlike the boxed
             * fields around it.
             */
            private int cid;
            /**
             * The getters and setters keep the underscore spelling of these field names, for
             * example getCate_name.
             */
            private String cate_name;
            private String cate_icon;
            private String province;
            private String city;
            /**
             * Boxed: the member count is null when absent, so comparisons such as members >=
             * level_minimum_visible_members need both values checked for null first.
             */
            private Integer members;
            /**
             * A nested TribeLevelInfo object that may be null when the reply has no level.
             */
            private TribeLevelInfo level;
            private Integer level_minimum_visible_members;
            /**
             * apply_status and join_approval are numeric codes stored without interpretation. As
             * Integers, they unbox with an exception when null.
             */
            private Integer apply_status;
            private Integer join_approval;
            /**
             * Has three states (true, false and null); Boolean.TRUE.equals(getOfficial()) treats
             * null as false without throwing.
             */
            private Boolean official;
            /**
             * Boxed Long, so a missing revision is null rather than 0.
             */
            private Long official_revision;

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public int getCid() {
                return cid;
            }

            public void setCid(int cid) {
                this.cid = cid;
            }

            public String getCate_name() {
                return cate_name;
            }

            public void setCate_name(String cate_name) {
                this.cate_name = cate_name;
            }

            public String getCate_icon() {
                return cate_icon;
            }

            public void setCate_icon(String cate_icon) {
                this.cate_icon = cate_icon;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public Integer getMembers() {
                return members;
            }

            public void setMembers(Integer members) {
                this.members = members;
            }

            public TribeLevelInfo getLevel() {
                return level;
            }

            public void setLevel(TribeLevelInfo level) {
                this.level = level;
            }

            public Integer getLevel_minimum_visible_members() {
                return level_minimum_visible_members;
            }

            public void setLevel_minimum_visible_members(Integer level_minimum_visible_members) {
                this.level_minimum_visible_members = level_minimum_visible_members;
            }

            public Integer getApply_status() {
                return apply_status;
            }

            public void setApply_status(Integer apply_status) {
                this.apply_status = apply_status;
            }

            public Integer getJoin_approval() {
                return join_approval;
            }

            public void setJoin_approval(Integer join_approval) {
                this.join_approval = join_approval;
            }

            public Boolean getOfficial() {
                return official;
            }

            public void setOfficial(Boolean official) {
                this.official = official;
            }

            public Long getOfficial_revision() {
                return official_revision;
            }

            public void setOfficial_revision(Long official_revision) {
                this.official_revision = official_revision;
            }
        }
    }
}
