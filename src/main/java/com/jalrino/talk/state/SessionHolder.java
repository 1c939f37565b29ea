package com.jalrino.talk.state;

/**
 * Holds whether the H5 page of this session has finished loading.
 */
public class SessionHolder {
    private static final SessionHolder INSTANCE = new SessionHolder();

    private volatile boolean mLoaded;

    private SessionHolder() {
    }

    public static SessionHolder getInstance() {
        return INSTANCE;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }
}
