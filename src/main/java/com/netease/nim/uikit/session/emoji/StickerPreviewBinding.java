/*
 * Loads one sticker preview from its local source first and, if that fails, makes at most one
 * retry from a remote URL built by fallback. Each bind or release bumps generation, and every
 * request's callback carries its own ticket, so results from older requests are swallowed. When
 * the view is not yet attached, bind parks the source and onAttached starts it later. A failed
 * local load parks the remote URL in pendingFallback and posts it through the Loader, so the retry
 * runs outside the failing callback.
 */
package com.netease.nim.uikit.session.emoji;

import java.net.URI;

/** 镜像预览的本地到远程状态机。 */
public final class StickerPreviewBinding {
    /**
     * Every view and image-library action goes through this interface, so the binding itself never
     * touches a view.
     */
    public interface Loader {
        /** 描述加载器和承载视图是否仍属于当前界面。 */
        boolean alive();
        /** 表示图像视图是否可接收视图树回调。 */
        boolean attached();
        /** 取消该项拥有的异步传输。 */
        void clear();
        /** 异步发布一次性回调。 */
        void post(Runnable task);
        /** 按来源发起加载请求。 */
        void load(String source, boolean remote, Callback callback);
    }
    /**
     * The Loader reports each load's single outcome here; this binding's own callback returns true
     * for stale or repeated results.
     */
    public interface Callback {
        /** 返回 true 以抑制默认的结果显示。 */
        boolean ready(String source);
        /** 返回 true 以抑制默认故障占位图行为。 */
        boolean failed(Throwable cause);
    }
    public interface Events {
        /** 按照资源类型记录阶段事件。 */
        void record(String phase, boolean remote, String source, Throwable cause);
    }

    /**
     * Each request captures the value current when it starts; any later bind or release makes that
     * request stale.
     */
    private long generation;
    /** 附着前挂起的远程回退基址 */
    private String pendingBase;
    /** 附着前挂起的本地来源 */
    private String pendingLocal;
    /**
     * The remote URL waiting after a local failure; the posted task clears it when it runs, so a
     * second post finds null and does nothing.
     */
    private String pendingFallback;
    /**
     * Set by release and cleared by bind; while it is true, current() fails and onAttached returns
     * early.
     */
    private boolean released;
    private final Loader loader;
    private final Events events;

    public StickerPreviewBinding(Loader loader, Events events) {
        this.loader = loader;
        this.events = events;
    }

    /** 返回保留标准镜像资源名称的远程预览 URL。 */
    public static String fallback(String base, String local) {
        try {
            URI uri = new URI(base);
            // Only a plain https base with a host and no user info, query or fragment is accepted;
            // anything else gives no fallback.
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getUserInfo() != null || uri.getQuery() != null
                    || uri.getFragment() != null) {
                return null;
            }
            String name = local.substring(local.lastIndexOf('/') + 1);
            // Rejects names that would climb or change the path or add a query or fragment.
            if (name.isEmpty() || name.equals(".") || name.equals("..")
                    || name.indexOf('\\') >= 0 || name.indexOf('?') >= 0
                    || name.indexOf('#') >= 0) {
                return null;
            }
            String path = uri.getPath();
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            // Rebuilding from scheme, host, port and path alone quotes illegal characters, and
            // toASCIIString also encodes non-ASCII ones.
            return new URI("https", null, uri.getHost(), uri.getPort(), path + name,
                    null, null).toASCIIString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /** 加载来源；本地失败时最多回退一次到远程。 */
    private void load(String source, boolean remote, String fallback, long ticket) {
        loader.load(source, remote, new Callback() {
            // Makes sure only the first outcome a loader reports for this request is handled.
            private boolean completed;
            @Override public boolean ready(String resource) {
                if (completed || !current(ticket)) return true;
                completed = true;
                events.record(remote ? "sticker.preview.remote.ready" :
                        "sticker.preview.local.ready", remote, resource, null);
                return false;
            }
            @Override public boolean failed(Throwable cause) {
                if (completed || !current(ticket)) return true;
                completed = true;
                events.record(remote ? "sticker.preview.remote.failure" :
                        "sticker.preview.local.failure", remote, "NONE", cause);
                // Remote failures, and local failures with no fallback URL, return false so the
                // loader shows its failure image.
                if (remote || fallback == null) return false;
                // Returning true keeps the failure image hidden while the posted remote retry is
                // pending.
                pendingFallback = fallback;
                postFallback(ticket);
                return true;
            }
        });
    }

    private boolean current(long ticket) {
        return !released && ticket == generation && loader.alive();
    }

    private void postFallback(long ticket) {
        loader.post(() -> {
            // If the view is only detached, pendingFallback stays set and onAttached posts it
            // again.
            if (!current(ticket) || !loader.attached() || pendingFallback == null) return;
            String fallback = pendingFallback;
            pendingFallback = null;
            events.record("sticker.preview.fallback", true, "NONE", null);
            // Passing a null fallback means a remote failure ends the chain, so there is at most
            // one retry per bind.
            load(fallback, true, null, ticket);
        });
    }

    public void bind(String preferredLocal, String fallbackBase) {
        released = false;
        // Bumping generation first stops all earlier requests before the new one starts.
        long ticket = ++generation;
        pendingBase = null;
        pendingLocal = null;
        pendingFallback = null;
        // Cancels the previous transfer so its image cannot land on this slot.
        loader.clear();
        if (!loader.alive() || preferredLocal == null || preferredLocal.isEmpty()) return;
        if (loader.attached()) {
            load(preferredLocal, false, fallback(fallbackBase, preferredLocal), ticket);
        } else {
            // onAttached later starts this load, using the generation current at that time.
            pendingLocal = preferredLocal;
            pendingBase = fallbackBase;
        }
    }

    public void onAttached() {
        if (!loader.alive() || !loader.attached() || released) return;
        String local = pendingLocal;
        if (local != null) {
            String fallbackBase = pendingBase;
            pendingBase = null;
            pendingLocal = null;
            // Parked values exist only after bind, and release clears them, so generation here
            // still equals bind's ticket.
            load(local, false, fallback(fallbackBase, local), generation);
        } else if (pendingFallback != null) {
            postFallback(generation);
        }
    }

    public void release() {
        released = true;
        // Even if a later bind clears released, the bumped generation keeps in-flight callbacks
        // stale.
        ++generation;
        pendingBase = null;
        pendingLocal = null;
        pendingFallback = null;
        loader.clear();
    }
}
