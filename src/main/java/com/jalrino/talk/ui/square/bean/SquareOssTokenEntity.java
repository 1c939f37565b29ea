/*
 * Holds a response envelope of a code string, a message string and a nested ResultDataBean of
 * seven string credential fields, all reached through plain getters and setters with no checks or
 * conversions. Both levels implement Serializable, so a whole instance can travel in a Bundle or
 * Intent extra.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** Temporary upload credential for square media (getOssToken). */
public class SquareOssTokenEntity implements Serializable {
    /**
     * Stored as a string, so any comparison against a status must be a string comparison, not a
     * numeric one.
     */
    private String code;
    private String msg;
    /**
     * Stays null until set, so callers must check it before reading any credential from it.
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

    /**
     * The class is static, so it can be built without an outer instance. It must itself be
     * Serializable, because Java serialization of the outer object fails on any field whose type
     * is not.
     */
    public static class ResultDataBean implements Serializable {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        /**
         * Kept as raw text and never parsed here; any expiry check must parse it itself.
         */
        private String expiration;
        private String bucket;
        private String endpoint;
        private String host;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }
}
