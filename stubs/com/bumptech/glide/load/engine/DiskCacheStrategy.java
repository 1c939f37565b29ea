// Stand-in for Glide 4's com.bumptech.glide.load.engine.DiskCacheStrategy. Only the downloaded data
// is cached on disk here, so the strategies differ in whether they keep it.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false);
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy(false);
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true);

    private final boolean cachesData;

    private DiskCacheStrategy(boolean cachesData) {
        this.cachesData = cachesData;
    }

    /** True when downloaded source data is written to the disk cache. */
    public boolean isDataCacheable() {
        return cachesData;
    }
}
