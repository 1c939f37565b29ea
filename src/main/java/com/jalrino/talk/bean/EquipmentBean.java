/*
 * Holds the reply of the signed-in devices list: code, msg and resultData, with no logic. Here
 * resultData is the list of device rows itself, not an object wrapping a list.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of the signed-in devices list (deviceToken/show). */
public class EquipmentBean {
    private String code;
    private String msg;
    /**
     * Null until set, so callers must tell a missing list from an empty one before iterating.
     */
    private List<resultDataEntity> resultData;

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

    public List<resultDataEntity> getResultData() {
        return resultData;
    }

    public void setResultData(List<resultDataEntity> resultData) {
        this.resultData = resultData;
    }

    /**
     * One device row, with the lowercase type name used as it stands; being Serializable, a row
     * can be serialized without the outer reply.
     */
    public static class resultDataEntity implements Serializable {
        /**
         * A primitive int, so a new row reads 0 until setId is called, which looks the same as a
         * real id of 0.
         */
        private int id;
        private String device_name;
        private String createtime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDevice_name() {
            return device_name;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
