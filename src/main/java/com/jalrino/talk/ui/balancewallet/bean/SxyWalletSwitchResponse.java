/*
 * Holds the wallet switch response: a code, a message and a list of ResultDataBean entries. Each
 * entry carries block-level values (id, key, name, status) next to its own key, name, status,
 * system type and a min/max version pair. The classes only store values through plain getters and
 * setters, with no checks or defaults. Both implement Serializable with fixed version ids, so
 * instances can be written with Java serialization, for example into an Intent extra.
 */
package com.jalrino.talk.ui.balancewallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 钱包-开关信息
 */
public class SxyWalletSwitchResponse implements Serializable {


    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible. Changing it makes copies written earlier fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7578898951177098944L;
    private String code;
    private String msg;
    /**
     * Null until set. The getter returns this same list, so changes made by a caller are seen by
     * every holder of the response.
     */
    private List<ResultDataBean> resultData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultDataBean> getResultData() {
        return resultData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultData(List<ResultDataBean> resultData) {
        this.resultData = resultData;
    }

    /**
     * One entry of resultData. The numeric fields default to 0 when a value is never set, so 0
     * cannot be told apart from a missing value.
     */
    public static class ResultDataBean implements Serializable {

        /**
         * The nested class needs its own serialVersionUID because each list element is serialized
         * as a separate object.
         */
        private static final long serialVersionUID = 2175616824799133667L;
        private int block_id;
        private String block_key;
        private String block_name;
        private int block_status;
        private String key;
        /**
         * Versions are kept as plain strings. Any comparison with an app version has to be done by
         * the caller, since nothing here parses them.
         */
        private String max_version;
        private String min_version;
        private String name;
        private int status;
        private int sys_type;

        public int getBlock_id() {
            return block_id;
        }

        public String getBlock_key() {
            return block_key;
        }

        public String getBlock_name() {
            return block_name;
        }

        public int getBlock_status() {
            return block_status;
        }

        public String getKey() {
            return key;
        }

        public String getMax_version() {
            return max_version;
        }

        public String getMin_version() {
            return min_version;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public int getSys_type() {
            return sys_type;
        }

        public void setBlock_id(int block_id) {
            this.block_id = block_id;
        }

        public void setBlock_key(String block_key) {
            this.block_key = block_key;
        }

        public void setBlock_name(String block_name) {
            this.block_name = block_name;
        }

        public void setBlock_status(int block_status) {
            this.block_status = block_status;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setMax_version(String max_version) {
            this.max_version = max_version;
        }

        public void setMin_version(String min_version) {
            this.min_version = min_version;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys_type(int sys_type) {
            this.sys_type = sys_type;
        }
    }
}
