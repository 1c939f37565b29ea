/*
 * Serializable upload credential: bucket, region, host, provider and allowed key prefixes, plus a
 * nested Credentials object with a temporary secret id, key, session token and validity times.
 * Setters fill it, isUsable checks the fields needed to start an upload, and getters expose the
 * parts.
 */
package com.jalrino.talk.storage;

import java.io.Serializable;

/**
 * 上传凭证 (STS 临时密钥 + 存储桶信息)
 */
public class UploadToken implements Serializable {

    /**
     * Both classes fix serialVersionUID at 1; Credentials must itself be Serializable, or
     * serializing a token with non-null credentials throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private String bucket;

    private String region;

    private String host;

    private String provider;

    private String[] allowPrefixes;

    private Credentials credentials;

    /** 是否具备发起上传的必要信息 */
    public boolean isUsable() {
        // Only credentials, its secret id, bucket and region are checked for null; secret key,
        // session token, host and the times are not, so true says nothing about whether the
        // credentials have expired.
        return credentials != null
                && credentials.getTmpSecretId() != null
                && bucket != null
                && region != null;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this token; the
     * setter keeps the passed array the same way.
     */
    public String[] getAllowPrefixes() {
        return allowPrefixes;
    }

    public void setAllowPrefixes(String[] allowPrefixes) {
        this.allowPrefixes = allowPrefixes;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * STS 临时密钥
     */
    public static class Credentials implements Serializable {

        /**
         * Plain field holder; expiredTime is documented in seconds, while startTime has no stated
         * unit.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 临时密钥id
         */

        private String tmpSecretId;

        /**
         * 临时密钥key
         */

        private String tmpSecretKey;

        /**
         * 临时会话token
         */

        private String sessionToken;

        /**
         * 过期时间（单位秒）
         */

        private long expiredTime;

        /**
         * 起始时间
         */

        private long startTime;

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getTmpSecretId() {
            return tmpSecretId;
        }

        public String getTmpSecretKey() {
            return tmpSecretKey;
        }

        public void setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setTmpSecretId(String tmpSecretId) {
            this.tmpSecretId = tmpSecretId;
        }

        public void setTmpSecretKey(String tmpSecretKey) {
            this.tmpSecretKey = tmpSecretKey;
        }
    }
}
