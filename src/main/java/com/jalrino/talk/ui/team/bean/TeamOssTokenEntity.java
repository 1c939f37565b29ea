/*
 * Holds the upload-credential reply: a code and msg envelope, and a resultData with a key pair, a
 * session token, an expiry, a bucket, a region and a host. Every credential field is a plain
 * String with no parsing.
 */
package com.jalrino.talk.ui.team.bean;

/**
 * Reply of the tribe upload-token request (TRIBE_OSS_TOKEN): temporary storage credentials.
 */
public class TeamOssTokenEntity {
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
         * Unlike bucket, region and host, these four fields start with a capital letter, and their
         * getters, setters and parameter names follow that spelling.
         */
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        /**
         * The expiry is kept as an unparsed string; nothing here compares it with the clock, so
         * callers decide when the credentials are stale.
         */
        private String Expiration;
        private String bucket;
        private String region;
        private String host;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        /**
         * The parameter shares the field's capitalised name, which is why the this. qualifier is
         * needed; without it the assignment would do nothing.
         */
        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }
}
