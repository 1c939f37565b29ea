/*
 * Holds the upload credential that requestToken builds with Gson from the result field of the
 * token response. Gson fills the private fields by name, so the JSON keys must match names such as
 * bucket, host, region and credentials. The nested CredentialsBean supplies the secret id, key,
 * session token and expiry used to build the session credentials.
 */
package com.selbelia.mpImSdk.OSS;

/**
 * 服务端下发的 COS 上传凭证实体（字段取自接口中的临时密钥 JSON）。
 */
public class OssTokenEntity {

    /**
     * 允许上传的前缀（目录）列表
     */
    private String[] allowPrefixes;

    /**
     * 桶名称
     */
    private String bucket;

    /**
     * 临时密钥凭证
     */
    private CredentialsBean credentials;

    /**
     * 文件访问地址的 host
     */
    private String host;

    /**
     * OSS 厂商
     */
    private String provider;

    /**
     * 地域，如 ap-guangzhou
     */
    private String region;

    /**
     * 临时密钥凭证
     */
    public static class CredentialsBean {
        /**
         * 凭证过期时间戳（UNIX 秒）
         */
        private long expiredTime;
        /**
         * 临时 token
         */
        private String sessionToken;
        /**
         * 凭证起始时间戳
         */
        private long startTime;
        /**
         * 临时 SecretId
         */
        private String tmpSecretId;
        /**
         * 临时 SecretKey
         */
        private String tmpSecretKey;

        /**
         * Compared by isCacheUsable against the current time plus the 300-second margin, and also
         * passed as the expiry of the session credentials.
         */
        public long getExpiredTime() {
            return expiredTime;
        }

        /**
         * Passed together with the temporary secret id and key into SessionQCloudCredentials.
         */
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

    public String[] getAllowPrefixes() {
        return allowPrefixes;
    }

    /**
     * Bucket that put names in the PutObjectRequest.
     */
    public String getBucket() {
        return bucket;
    }

    /**
     * Null when the response JSON has no credentials object; requestToken and isCacheUsable both
     * check for this.
     */
    public CredentialsBean getCredentials() {
        return credentials;
    }

    /**
     * Base of the returned file URL; buildUrl strips trailing slashes from it before appending the
     * key.
     */
    public String getHost() {
        return host;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Region set in the COS service config built by cache.
     */
    public String getRegion() {
        return region;
    }

    public void setAllowPrefixes(String[] allowPrefixes) {
        this.allowPrefixes = allowPrefixes;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCredentials(CredentialsBean credentials) {
        this.credentials = credentials;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
