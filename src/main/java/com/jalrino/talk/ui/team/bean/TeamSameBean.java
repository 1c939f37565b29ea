/*
 * Holds the common-groups reply: an envelope, a resultData, and a joinTeams list whose rows also
 * implement MultiItemEntity. Because of that, the group rows can sit in one multi-type adapter
 * list next to TeamSameTitleBean rows.
 */
package com.jalrino.talk.ui.team.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the common-groups request (SAME_TEAMS): resultData.joinTeams lists the groups both accounts are in; each row is also a list item of type 2.
 */
public class TeamSameBean {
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
        private List<JoinTeamsBean> joinTeams;

        public List<JoinTeamsBean> getJoinTeams() {
            return joinTeams;
        }

        public void setJoinTeams(List<JoinTeamsBean> joinTeams) {
            this.joinTeams = joinTeams;
        }

        public static class JoinTeamsBean implements MultiItemEntity, Serializable {
            /**
             * tid is a long here, while TribeDataBean and TeamShareFileEssenceBean keep tid as a
             * String; converting between them needs an explicit parse or format.
             */
            private long tid;
            private String tname;
            private String icon;
            private String custom;
            /**
             * Defaults to 0 unless the reply or setItemType gives a value, so whoever builds the
             * list must set it (2 per the class comment) before handing rows to the adapter.
             */
            private int itemType;

            public long getTid() {
                return tid;
            }

            public void setTid(long tid) {
                this.tid = tid;
            }

            public String getTname() {
                return tname;
            }

            public void setTname(String tname) {
                this.tname = tname;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getCustom() {
                return custom;
            }

            public void setCustom(String custom) {
                this.custom = custom;
            }

            /**
             * The MultiItemEntity hook the adapter calls to choose each row's layout.
             */
            public int getItemType() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }
        }
    }
}
