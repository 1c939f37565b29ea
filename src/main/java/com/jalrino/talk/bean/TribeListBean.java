/*
 * Holds one page of the tribe search or list reply: code and msg, and resultData wrapping the list
 * of tribe rows. Each ListBean row carries the tribe's identity, display fields, member count,
 * level rule and official flags, plus a highlight count and an apply status. All row fields are
 * boxed types, so a missing value stays null instead of 0 or false and must be checked before
 * unboxing.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of the tribe search / list (TRIBE_SEARCH), one page. */
public class TribeListBean {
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

    public static class ResultDataBean {
        /**
         * Kept in the order set; an unset list is null, not empty.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Serializable together with its TribeLevelInfo level, so a whole row can be serialized on
         * its own, while ResultDataBean and the outer reply cannot.
         */
        public static class ListBean implements Serializable {
            /**
             * Boxed Integer: assigning a null id to an int throws NullPointerException.
             */
            private Integer id;
            private String tid;
            private String name;
            private String icon;
            private String city;
            private String intro;
            private String cate_name;
            private Integer members;
            /**
             * Holds the full level rule, name and member range included, not just a code.
             */
            private TribeLevelInfo level;
            /**
             * An Integer kept as set; no comparison with members happens in this class.
             */
            private Integer level_minimum_visible_members;
            /**
             * Boxed Boolean: test it with Boolean.TRUE.equals, since unboxing null throws
             * NullPointerException.
             */
            private Boolean official;
            /**
             * A Long rather than an Integer, so values beyond the int range fit.
             */
            private Long official_revision;
            /**
             * Null when unset; reading it into a plain int throws on null, so check it first.
             */
            private Integer highlight_count;
            /**
             * A Double with no named values in this class, so a caller compares it as a
             * floating-point number and must guard against null first, since unboxing null throws.
             */
            private Double apply_status;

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

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public String getCate_name() {
                return cate_name;
            }

            public void setCate_name(String cate_name) {
                this.cate_name = cate_name;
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

            public Integer getHighlight_count() {
                return highlight_count;
            }

            public void setHighlight_count(Integer highlight_count) {
                this.highlight_count = highlight_count;
            }

            public Double getApply_status() {
                return apply_status;
            }

            public void setApply_status(Double apply_status) {
                this.apply_status = apply_status;
            }
        }
    }
}
