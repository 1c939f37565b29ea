/*
 * Copies one sticker of a sticker pack into the managed favorites. The first page (the pack sync
 * state) must still list the pack, otherwise the copy ends with PACK_CHANGED. The sticker is then
 * prepared (the preload step answers with its digest), the favorites are paged through "list"
 * (at most 128 pages) looking for an asset row that already carries that digest, which is
 * reported as the result; without one the create step uploads the prepared file and its answer
 * is reported. Every callback checks the finished flag and the owner's activity, so the
 * completion fires at most once; expire ends the copy silently.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

/**
 * Runs a chain of asynchronous steps in which each step starts only from the previous step's
 * callback. start fetches the sync state, and the preload callback stores digest before fetchPage
 * runs. fetchPage then calls itself with each page's nextBefore cursor until a row matches or
 * paging ends, and runCreate takes over. The shared finished flag stops the chain: finish sets it
 * before reporting, and expire sets it without reporting. Every callback, and finish itself,
 * returns early once the flag is set or isActive is false, so an inactive owner gets no
 * completion. started turns repeated start calls into no-ops.
 */
final class StickerPackLoader {
    interface PagedSource {
        void fetchFirst(FavoriteListSync.ResultCallback callback);

        void fetchPage(String cursor, FavoriteListSync.ResultCallback callback);
    }

    interface Step {
        void run(FavoriteListSync.ResultCallback callback);
    }

    private final String packId;
    private final int revision;
    private final String fallbackKey;
    private final PagedSource source;
    private final Step preload;
    private final Step create;
    private final BooleanSupplier isActive;
    private final FavoriteListSync.ResultCallback completion;
    private String digest;
    /**
     * Counts fetchPage calls across the whole paging chain and is never reset, so the page limit
     * applies to the copy as a whole.
     */
    private int pageCount;
    private boolean started;
    private boolean finished;

    StickerPackLoader(String packId, int revision, String fallbackKey, PagedSource source, Step preload,
                      Step create, BooleanSupplier isActive, FavoriteListSync.ResultCallback completion) {
        // Only these two values are validated here; the steps and callbacks are used as given.
        if (packId == null || packId.isEmpty() || fallbackKey == null || fallbackKey.isEmpty()) {
            throw new IllegalArgumentException("Invalid sticker pack");
        }
        this.packId = packId;
        this.revision = revision;
        this.fallbackKey = fallbackKey;
        this.source = source;
        this.preload = preload;
        this.create = create;
        this.isActive = isActive;
        this.completion = completion;
    }

    void start() {
        if (started) return;
        started = true;
        source.fetchFirst((state, error) -> {
            if (!canContinue()) return;
            if (error != null) {
                finish(null, error);
                return;
            }
            try {
                if (!listsPack(state)) {
                    finish(null, "PACK_CHANGED");
                    return;
                }
            } catch (RuntimeException parseError) {
                finish(null, "PACK_CHANGED");
                return;
            }
            preload.run((ready, preloadError) -> {
                if (!canContinue()) return;
                if (preloadError != null) {
                    finish(null, preloadError);
                    return;
                }
                try {
                    // A null preload result or a missing digest throws here as well, so both end
                    // as PACK_PREPARATION_FAILED; only 64 lowercase hex characters pass.
                    digest = ready.get("digest").getAsString();
                    if (!digest.matches("[a-f0-9]{64}")) throw new IllegalArgumentException();
                } catch (RuntimeException parseError) {
                    finish(null, "PACK_PREPARATION_FAILED");
                    return;
                }
                fetchPage(null);
            });
        });
    }

    void expire() {
        finished = true;
    }

    private boolean canContinue() {
        return !finished && isActive.getAsBoolean();
    }

    private void finish(JsonObject value, String error) {
        // Activity is checked again here, so a completion for an owner that is no longer active is
        // dropped instead of delivered.
        if (!canContinue()) return;
        finished = true;
        completion.onResult(value, error);
    }

    /**
     * The state lists packs in pack_keys (or catalog entries with an id); a state without either
     * list is accepted as it is.
     */
    private boolean listsPack(JsonObject state) {
        if (state == null) return false;
        JsonObject data = state.has("resultData") && state.get("resultData").isJsonObject()
                ? state.getAsJsonObject("resultData") : state;
        boolean listed = false;
        if (data.has("pack_keys") && data.get("pack_keys").isJsonArray()) {
            listed = true;
            for (JsonElement key : data.getAsJsonArray("pack_keys")) {
                if (key.isJsonPrimitive() && packId.equals(key.getAsString())) return true;
            }
        }
        if (data.has("catalog") && data.get("catalog").isJsonArray()) {
            listed = true;
            for (JsonElement entry : data.getAsJsonArray("catalog")) {
                if (!entry.isJsonObject()) continue;
                JsonObject pack = entry.getAsJsonObject();
                JsonElement id = pack.get("id");
                if (id != null && id.isJsonPrimitive() && packId.equals(id.getAsString())) {
                    JsonElement packRevision = pack.get("revision");
                    // The pack is accepted when its listed revision is not newer than the
                    // requested one, or when no revision was requested. For example, listed 5 with
                    // requested 3 returns false and the copy ends with PACK_CHANGED, while
                    // requested 0 always passes.
                    return packRevision == null || !packRevision.isJsonPrimitive()
                            || packRevision.getAsInt() <= revision || revision <= 0;
                }
            }
        }
        // If either list was present and did not name the pack, the pack is rejected; if neither
        // list is present, nothing contradicts the pack.
        return !listed;
    }

    private void fetchPage(String cursor) {
        if (!canContinue()) return;
        // The 129th call skips the fetch and goes straight to create, so at most 128 pages are
        // read.
        if (++pageCount > 128) {
            runCreate();
            return;
        }
        source.fetchPage(cursor, (list, error) -> {
            if (!canContinue()) return;
            if (error != null) {
                finish(null, error);
                return;
            }
            try {
                JsonArray rows = list.getAsJsonArray("rows");
                if (rows == null) throw new IllegalArgumentException();
                for (JsonElement value : rows) {
                    JsonObject row = value.getAsJsonObject();
                    JsonElement rowDigest = row.get("digest");
                    if (row.has("assetId") && rowDigest != null && rowDigest.isJsonPrimitive()
                            && digest.equals(rowDigest.getAsString())) {
                        finish(row, null);
                        return;
                    }
                }
                JsonElement next = list.get("nextBefore");
                String nextBefore = next == null || next.isJsonNull() ? "" : next.getAsString();
                // A cursor equal to the one just used stops paging, so a server that repeats its
                // cursor cannot cause a loop; the copy then moves on to create.
                if (!nextBefore.isEmpty() && !nextBefore.equals(cursor)) {
                    fetchPage(nextBefore);
                    return;
                }
            } catch (RuntimeException parseError) {
                // A null list, a non-object row or a non-string cursor throws and ends up here.
                finish(null, "FAVORITE_INVALID_RESULT");
                return;
            }
            runCreate();
        });
    }

    private void runCreate() {
        if (!canContinue()) return;
        create.run((created, error) -> {
            if (!canContinue()) return;
            // An error takes precedence: the created result is passed on only when error is null.
            finish(error == null ? created : null, error);
        });
    }
}
