/*
 * Keeps one process-wide list of official sticker packs for the current account, first filled from
 * a per-account JSON snapshot in SharedPreferences or the app's cached sticker response, then
 * replaced by revisioned syncs through StickerPackSync. Disk reads, image refreshes and pack
 * deletions run on StickerPackSync.EXECUTOR and post results back through a main-looper handler.
 * revision is bumped on each account switch, and with userKey it lets every queued result be
 * discarded once the account has changed. Listeners hear every change; ready is true only while
 * none are registered, and only then are packs removed by a sync deleted from disk.
 */
package com.jalrino.talk.ui.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.member.bean.CXStickerResponse;
import com.jalrino.talk.utils.StickerDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/** 官方表情目录：封装账号快照、增量同步和被动回填。 */
public final class OfficialStickerCatalog {
    /**
     * The message is null for an ordinary change, or an error text to show.
     */
    public interface CatalogListener { void changed(@Nullable String message); }
    public interface AddCallback { void onResult(boolean success); }

    private static final OfficialStickerCatalog INSTANCE = new OfficialStickerCatalog();
    public static OfficialStickerCatalog getInstance() { return INSTANCE; }

    private final List<CatalogListener> listeners = new ArrayList<>();
    /**
     * Links of packs removed by server deletions, held until saveCatalogAsync deletes their files.
     */
    private final StickerKeySet remoteCache = new StickerKeySet();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Server revision and ordered keys; replaced with a fresh state on every account switch.
     */
    private StickerSyncState catalogState = new StickerSyncState();
    private List<CXStickerResponse.ListBean> catalog = new ArrayList<>();
    /**
     * False while any listener is registered, which holds back pack deletions that could affect a
     * visible screen.
     */
    private volatile boolean ready = true;
    private boolean initialized;
    private boolean syncing;
    private boolean loaded;
    /**
     * Bumped only on an account switch; async work captures it and isCurrent drops its result once
     * it has moved on.
     */
    private volatile long revision;
    private volatile String userKey = "";
    /**
     * SharedPreferences key of the account's snapshot, taken from StickerPackSync.getUserApiUrl.
     */
    private String prefsKey = "";

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences("official_sticker_accounts_v1", Context.MODE_PRIVATE);
    }

    /**
     * Registering holds back deletions, then refreshes so a new listener sees current data.
     */
    public void addListener(CatalogListener l) { ready = false; if (!listeners.contains(l)) listeners.add(l); refresh(); }
    /**
     * Removing the last listener sets ready and flushes queued deletions.
     */
    public void removeListener(CatalogListener l) { listeners.remove(l); ready = listeners.isEmpty(); if (ready) saveCatalogAsync(); }
    public List<CXStickerResponse.ListBean> getCatalog() { return new ArrayList<>(catalog); }

    public void refresh() {
        String account = StickerPackSync.getCurrentAccount();
        // Same account: refetches only if loaded and over 60 s since the last sync; a refresh 30 s
        // after a sync does nothing.
        if (account.equals(userKey) && initialized) {
            if (loaded && SystemClock.elapsedRealtime() - lastSyncTime > 60_000) fetchRemote();
            return;
        }
        userKey = account;
        prefsKey = StickerPackSync.getUserApiUrl();
        catalogState = new StickerSyncState();
        catalog = new ArrayList<>();
        initialized = true;
        syncing = false;
        hasServerData = false;
        loaded = false;
        lastSyncTime = 0;
        long current = ++revision; String prefKey = prefsKey;
        // Listeners get the empty catalog at once, so the previous account's packs disappear
        // before the disk read finishes.
        notifyListeners(null);
        StickerPackSync.EXECUTOR.execute(() -> {
            List<CXStickerResponse.ListBean> cached = new ArrayList<>();
            JSONObject snapshot = null;
            // A missing or unparsable snapshot leaves it null.
            try { String raw = prefs().getString(prefKey, null); if (raw != null) snapshot = new JSONObject(raw); } catch (Exception ignored) {}
            final JSONObject finalSnapshot = snapshot;
            // Falls back to the app's in-memory response, then the stored sticker list JSON; any
            // error leaves the list empty.
            try { CXStickerResponse response = AppApplication.getmCXStickerResponse(); if (response == null) response = new Gson().fromJson(AppPrefs.getStickerList(), CXStickerResponse.class); if (response != null && response.getList() != null) cached.addAll(response.getList()); } catch (Exception ignored) {}
            // Fills missing pack keys from the link and refreshes local image state off the main
            // thread.
            for (CXStickerResponse.ListBean pack : cached) if (pack != null) { if (pack.getPack_key() == null) pack.setPack_key(packKeyOf(pack)); pack.refreshLocalImages(); }
            handler.post(() -> {
                if (!isCurrent(current)) return;
                // Applied with replaceSnapshot false, so hasServerData stays false and the
                // snapshot is not rewritten.
                if (finalSnapshot != null) applyServerJson(finalSnapshot, false);
                // The cached list is used only when the snapshot gave no revision.
                if (!catalogState.hasRevision()) for (CXStickerResponse.ListBean pack : cached) if (pack != null) catalog.add(pack);
                // Setting loaded first lets fetchRemote proceed.
                loaded = true; notifyListeners(null); fetchRemote();
            });
        });
    }
    /**
     * Server key order once a revision exists, otherwise the catalog's own order.
     */
    public List<String> getPackKeys() { if (catalogState.hasRevision()) return catalogState.getPackKeys(); List<String> keys = new ArrayList<>(); for (CXStickerResponse.ListBean pack : catalog) keys.add(packKeyOf(pack)); return keys; }
    public boolean isLoadedAndIdle() { return loaded && hasServerData && !syncing; }
    public void refreshIfLoaded() { if (loaded) fetchRemote(); }
    /**
     * Works on a copy, so the catalog can be replaced meanwhile; listeners are told only if the
     * account is unchanged.
     */
    public void refreshLocalImages() { long current = revision; List<CXStickerResponse.ListBean> snapshot = getCatalog(); StickerPackSync.EXECUTOR.execute(() -> { for (CXStickerResponse.ListBean pack : snapshot) pack.refreshLocalImages(); handler.post(() -> { if (isCurrent(current)) notifyListeners(null); }); }); }
    public long getRevision() { return catalogState.getRevision(); }
    /**
     * Picks the first pack for each key; keys with no pack in the catalog are skipped.
     */
    public List<CXStickerResponse.ListBean> getOrderedPacks() { List<CXStickerResponse.ListBean> ordered = new ArrayList<>(); for (String key : getPackKeys()) for (CXStickerResponse.ListBean pack : catalog) if (key.equals(packKeyOf(pack))) { ordered.add(pack); break; } return ordered; }
    private long lastSyncTime;
    /**
     * Set only when a server response is accepted, never from the disk snapshot; addPacks refuses
     * until then.
     */
    private boolean hasServerData;

    public void fetchRemote() {
        // One sync at a time, and only after the local load.
        if (syncing || !loaded) return;
        lastSyncTime = SystemClock.elapsedRealtime(); syncing = true; long current = revision;
        // With no server revision yet, locally known keys are passed as fallback; otherwise null.
        List<String> fallback = !catalogState.hasRevision() && !getPackKeys().isEmpty() ? getPackKeys() : null;
        StickerPackSync.syncPacks(false, catalogState.getRevision(), fallback, (data, error) -> {
            // A stale result is dropped whole; refresh already reset syncing when the account
            // changed.
            if (!isCurrent(current)) return; syncing = false; if (data != null) applyServerJson(data, true); notifyListeners(error);
        });
    }
    private boolean isCurrent(long value) { return value == revision && userKey.equals(StickerPackSync.getCurrentAccount()); }
    public boolean isSyncing() { return syncing; }
    /**
     * Iterates a copy, so a listener may add or remove listeners while being told.
     */
    private void notifyListeners(@Nullable String error) { for (CatalogListener l : new ArrayList<>(listeners)) l.changed(error); }

    /** 尚无服务端快照时，用聊天消息带来的表情列表回填目录。 */
    public void onResponse(@Nullable CXStickerResponse response) {
        // Ignored before the first refresh and once a server revision exists, so server data is
        // never overwritten by this list.
        if (!initialized || catalogState.hasRevision() || response == null || response.getList() == null) return;
        long current = revision;
        List<CXStickerResponse.ListBean> incoming = new ArrayList<>(response.getList());
        StickerPackSync.EXECUTOR.execute(() -> {
            for (CXStickerResponse.ListBean pack : incoming) if (pack != null) { if (pack.getPack_key() == null) pack.setPack_key(packKeyOf(pack)); pack.refreshLocalImages(); }
            handler.post(() -> {
                // Rechecked after the executor, since a sync may have supplied a revision
                // meanwhile.
                if (!isCurrent(current) || catalogState.hasRevision()) return;
                catalog = new ArrayList<>();
                for (CXStickerResponse.ListBean pack : incoming) if (pack != null) catalog.add(pack);
                notifyListeners(null);
            });
        });
    }

    /**
     * Downloaded packs in server order, with the pinned pack moved to the front.
     */
    public List<CXStickerResponse.ListBean> getDownloadedPacks() { List<CXStickerResponse.ListBean> ready = new ArrayList<>(); for (CXStickerResponse.ListBean pack : getOrderedPacks()) if (pack.isDownload()) ready.add(pack); return StickerOrder.moveToFront(ready, OfficialStickerCatalog::packKeyOf); }
    public void addPacks(List<String> packKeys) { addPacks(packKeys, null); }
    public void addPacks(List<String> packKeys, @Nullable AddCallback callback) {
        // Proceeds only when StickerSyncState.isFirstWithoutSecond(hasServerData, syncing) holds;
        // otherwise it reports, starts a sync if none runs, and fails the callback.
        if (!StickerSyncState.isFirstWithoutSecond(hasServerData, syncing)) { notifyListeners("请先完成同步后重试"); if (!syncing) fetchRemote(); if (callback != null) callback.onResult(false); return; }
        // syncing blocks fetchRemote and further adds until the result arrives.
        syncing = true; notifyListeners(null); long current = revision;
        StickerPackSync.syncPacks(true, catalogState.getRevision(), packKeys, (data, error) -> {
            if (!isCurrent(current)) return; syncing = false;
            // On failure a full fetch runs, which is allowed now that syncing is cleared.
            if (data != null) { applyServerJson(data, true); notifyListeners(null); if (callback != null) callback.onResult(true); }
            else { notifyListeners(error); if (callback != null) callback.onResult(false); fetchRemote(); }
        });
    }

    private void applyServerJson(JSONObject json, boolean replaceSnapshot) {
        try {
            // Any missing field throws and lands in the catch, leaving the catalog unchanged.
            List<String> keys = toStringList(json.getJSONArray("pack_keys")); List<String> deleted = toStringList(json.getJSONArray("deleted_keys"));
            List<CXStickerResponse.ListBean> packs = new ArrayList<>(); JSONArray array = json.getJSONArray("catalog");
            for (int i = 0; i < array.length(); i++) {
                CXStickerResponse.ListBean pack = new Gson().fromJson(array.getJSONObject(i).toString(), CXStickerResponse.ListBean.class);
                // Entries without pack_key are skipped.
                if (pack.getPack_key() == null) continue;
                // Reuses local image state from an old pack with the same key and link; a changed
                // link starts fresh.
                for (CXStickerResponse.ListBean old : catalog) if (packKeyOf(old).equals(packKeyOf(pack)) && Objects.equals(old.getLink(), pack.getLink())) { pack.copyLocalImagesFrom(old); break; }
                packs.add(pack);
            }
            // Old packs still listed in pack_keys, not deleted and absent from the payload carry
            // over, so a partial payload keeps them.
            for (CXStickerResponse.ListBean old : catalog) if (keys.contains(packKeyOf(old)) && !deleted.contains(packKeyOf(old)) && !containsKey(packs, packKeyOf(old))) packs.add(old);
            // catalogState.update decides whether the payload is accepted; when it returns false
            // nothing is changed.
            if (!catalogState.update(json.getLong("revision"), keys, deleted, json.optBoolean("complete"))) return;
            // Links of deleted packs are queued for file deletion.
            for (CXStickerResponse.ListBean old : catalog) if (deleted.contains(packKeyOf(old))) remoteCache.add(old.getLink());
            // The stored JSON's catalog is replaced by the merged list, so a cold start sees
            // carried-over packs; only server payloads set hasServerData and rewrite the snapshot.
            catalog = packs; if (replaceSnapshot) hasServerData = true; if (ready) saveCatalogAsync(); json.put("catalog", new JSONArray(new Gson().toJson(packs))); String key = prefsKey, data = json.toString(); long current = revision; List<CXStickerResponse.ListBean> snapshot = new ArrayList<>(catalog);
            // The write rechecks account and revision, so a switch during the wait does not store
            // data under the new account.
            StickerPackSync.EXECUTOR.execute(() -> { if (!userKey.equals(StickerPackSync.getCurrentAccount()) || current != revision) return; if (replaceSnapshot) prefs().edit().putString(key, data).apply(); for (CXStickerResponse.ListBean pack : snapshot) pack.refreshLocalImages(); handler.post(() -> { if (isCurrent(current)) notifyListeners(null); }); });
        } catch (Exception e) { notifyListeners("同步数据无效，保留已有表情"); }
    }
    private static boolean containsKey(List<CXStickerResponse.ListBean> packs, String key) { for (CXStickerResponse.ListBean pack : packs) if (key.equals(packKeyOf(pack))) return true; return false; }
    /**
     * Each queued link goes to a callback that cancels its download and deletes the pack,
     * declining while ready is false.
     */
    private void saveCatalogAsync() { StickerPackSync.EXECUTOR.execute(() -> remoteCache.removeMatching(ready, link -> { if (!ready) return false; StickerDownloadManager manager = StickerDownloadManager.getInstance(); manager.cancel(link); return manager.deletePack(link); })); }
    private static List<String> toStringList(JSONArray array) throws Exception { List<String> values = new ArrayList<>(); for (int i = 0; i < array.length(); i++) values.add(array.getString(i)); return values; }
    /**
     * Without a pack key the key is the link's file name minus .zip; e.g. a link ending in
     * cats.zip gives cats, and no link gives an empty string.
     */
    public static String packKeyOf(CXStickerResponse.ListBean pack) { if (pack.getPack_key() != null) return pack.getPack_key(); String link = pack.getLink(); if (link == null) return ""; String name = link.substring(link.lastIndexOf('/') + 1); return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name; }
}
