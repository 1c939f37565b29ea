// Stand-in for Glide 4's com.bumptech.glide.load.engine.DiskCacheStrategy under the R8-shortened
// field names the app uses: a = ALL, b = NONE, c = DATA, d = RESOURCE, e = AUTOMATIC. Only the
// downloaded data is cached on disk here, so the strategies differ in whether they keep it.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy a = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy b = new DiskCacheStrategy(false);
    public static final DiskCacheStrategy c = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy d = new DiskCacheStrategy(false);
    public static final DiskCacheStrategy e = new DiskCacheStrategy(true);

    private final boolean cachesData;

    private DiskCacheStrategy(boolean cachesData) {
        this.cachesData = cachesData;
    }

    /** True when downloaded source data is written to the disk cache. */
    public boolean isDataCacheable() {
        return cachesData;
    }
}
