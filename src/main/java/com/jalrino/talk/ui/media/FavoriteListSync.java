/*
 * Replaces a legacy favorite, found by its image URL, with its matching uploaded asset entry and
 * then deletes the legacy entry. The list is paged twice. The first pass stops at the first legacy
 * row with that URL and asks the asset lookup for its digest. The second pass restarts from the
 * first page to confirm the legacy row is unchanged and to find an asset row with that digest.
 * Only when both are seen does it call delete and report the asset row; every callback checks the
 * shared finished flag and activity, so the listener fires at most once.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class FavoriteListSync {
    @FunctionalInterface
    public interface ResultCallback {
        void onResult(JsonObject value, String reason);
    }

    @FunctionalInterface
    public interface RpcClient {
        void call(String action, Map<String, String> body, ResultCallback callback);
    }

    @FunctionalInterface
    public interface AssetLookup {
        void lookup(String imageUrl, ResultCallback callback);
    }

    private final String imageUrl;
    private final RpcClient rpc;
    private final AssetLookup assetLookup;
    private final BooleanSupplier isActive;
    private final ResultCallback listener;
    /**
     * Counts pages in the current pass and is reset to 0 when the second pass begins, so each pass
     * may fetch up to 128 pages.
     */
    private int pageCount;
    /**
     * target is the legacy row from the first pass, result is the last asset row that matched on
     * the second pass, and digest comes from the asset lookup.
     */
    private JsonObject target;
    private JsonObject result;
    private String digest;
    private boolean targetConfirmed;
    private boolean finished;
    private boolean started;

    public FavoriteListSync(
            String favorite,
            RpcClient client,
            AssetLookup lookup,
            BooleanSupplier activity,
            ResultCallback completion) {
        imageUrl = favorite;
        rpc = client;
        assetLookup = lookup;
        isActive = activity;
        listener = completion;
    }

    public void start() {
        if (started)
            return;
        started = true;
        fetchPage(null);
    }

    private boolean canContinue() {
        return !finished && isActive.getAsBoolean();
    }

    /**
     * Missing and JSON null fields both read as the empty string, so a missing cursor means no
     * more pages.
     */
    private static String stringField(JsonObject value, String name) {
        JsonElement element = value.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * An asset row must carry the looked-up digest, a valid id, revision 1, sides of 1 to 256 and
     * a GIF, PNG or JPEG type. A missing numeric field throws, and the page is then reported as
     * FAVORITE_INVALID_RESULT.
     */
    private boolean matchesAsset(JsonObject row) {
        return row.has("assetId")
                && digest.equals(stringField(row, "digest"))
                && stringField(row, "assetId").matches("[A-Za-z0-9_-]{1,64}")
                && row.get("assetRevision").getAsLong() == 1
                && row.get("width").getAsInt() > 0 && row.get("width").getAsInt() <= 256
                && row.get("height").getAsInt() > 0 && row.get("height").getAsInt() <= 256
                && Arrays.asList("image/gif", "image/png", "image/jpeg")
                        .contains(stringField(row, "mime"));
    }

    /**
     * The row with the target's id must still be a legacy row with the same expressionid and
     * imgurl.
     */
    private boolean matchesTarget(JsonObject row) {
        return !row.has("assetId")
                && stringField(target, "id").equals(stringField(row, "id"))
                && stringField(target, "expressionid")
                        .equals(stringField(row, "expressionid"))
                && stringField(target, "imgurl").equals(stringField(row, "imgurl"));
    }

    private void finish(JsonObject value, String error) {
        // Nothing is reported once the sync has finished or is no longer active.
        if (!canContinue())
            return;
        finished = true;
        listener.onResult(value, error);
    }

    private void fetchPage(String before) {
        if (!canContinue())
            return;
        if (++pageCount > 128) {
            finish(null, "FAVORITE_LIST_LIMIT");
            return;
        }
        // The first page has no cursor; later pages pass the previous response's nextBefore.
        Map<String, String> request = before == null ? Collections.emptyMap()
                : Collections.singletonMap("before", before);
        rpc.call("list", request, (list, error) -> {
            if (!canContinue())
                return;
            if (error != null) {
                finish(null, error);
                return;
            }
            try {
                JsonArray rows = list.getAsJsonArray("rows");
                if (rows == null)
                    throw new IllegalArgumentException();
                for (JsonElement value : rows) {
                    JsonObject row = value.getAsJsonObject();
                    // Only the first matching legacy row becomes the target. Its id must be a
                    // positive decimal with no leading zero, so "17" passes and "017" or "0"
                    // throws.
                    if (target == null && !row.has("assetId")
                            && Objects.equals(imageUrl, stringField(row, "imgurl"))) {
                        if (!stringField(row, "id").matches("[1-9][0-9]*"))
                            throw new IllegalArgumentException();
                        target = row;
                        assetLookup.lookup(stringField(row, "imgurl"), (asset, lookupError) -> {
                            if (!canContinue())
                                return;
                            if (lookupError != null) {
                                finish(null, lookupError);
                                return;
                            }
                            try {
                                digest = stringField(asset, "digest");
                                if (!digest.matches("[a-f0-9]{64}"))
                                    throw new IllegalArgumentException();
                                // The return below skips the rest of this page; listing restarts
                                // from the first page now that the digest is known.
                                pageCount = 0;
                                fetchPage(null);
                            } catch (RuntimeException parseError) {
                                finish(null, "FAVORITE_INVALID_RESULT");
                            }
                        });
                        return;
                    }
                    if (target != null) {
                        // Rows are compared only once the target is known, which on the second
                        // pass is every row.
                        if (stringField(target, "id").equals(stringField(row, "id"))) {
                            if (!matchesTarget(row)) {
                                finish(null, "FAVORITE_CHANGED");
                                return;
                            }
                            targetConfirmed = true;
                        }
                        if (matchesAsset(row))
                            result = row;
                    }
                }
                String nextBefore = stringField(list, "nextBefore");
                if (!nextBefore.isEmpty()) {
                    // The cursor must be a positive decimal that changes from page to page, so a
                    // server repeating the same cursor ends the sync instead of looping.
                    if (!nextBefore.matches("[1-9][0-9]*") || nextBefore.equals(before))
                        throw new IllegalArgumentException();
                    fetchPage(nextBefore);
                    return;
                }
                // Reaching the last page without seeing the target again or a matching asset row
                // reports FAVORITE_CHANGED.
                if (target == null || !targetConfirmed || result == null) {
                    finish(null, "FAVORITE_CHANGED");
                    return;
                }
                // The legacy entry is deleted by its collection id, and the asset row is reported
                // only when the reply says deleted is true.
                rpc.call("delete",
                        Collections.singletonMap("collectionId", stringField(target, "id")),
                        (deleteResult, deleteError) -> {
                            if (!canContinue())
                                return;
                            if (deleteError != null) {
                                finish(null, deleteError);
                                return;
                            }
                            try {
                                if (!deleteResult.get("deleted").getAsBoolean())
                                    throw new IllegalArgumentException();
                                finish(result, null);
                            } catch (RuntimeException deleteParseError) {
                                finish(null, "FAVORITE_INVALID_RESULT");
                            }
                        });
            } catch (RuntimeException parseError) {
                finish(null, "FAVORITE_INVALID_RESULT");
            }
        });
    }
}
