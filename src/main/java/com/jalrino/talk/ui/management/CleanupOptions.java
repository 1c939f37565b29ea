/*
 * Holds the mutable choices of a cleanup request, checks whether they form a valid combination,
 * and picks the confirm label from the same flags.
 */
package com.jalrino.talk.ui.management;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CleanupOptions {
    public boolean deleteMessages;
    public boolean cleanMessages;
    public boolean limitByType = true;
    public boolean removeMembers;
    public boolean banMembers;
    public long retentionSeconds = 600;
    public String timeRange = "24h";
    public final Map<String, Boolean> typeFilters = new LinkedHashMap<>();

    public CleanupOptions() {
        // Every type starts enabled, and the filters keep this fixed insertion order.
        for (String key : Arrays.asList("text", "image", "video", "audio", "file", "other")) {
            typeFilters.put(key, true);
        }
    }

    public void setRemoveMembers(boolean banned) {
        removeMembers = banned;
        // Turning member removal on also turns type limiting off. Turning it off leaves
        // limitByType as it was.
        if (banned) limitByType = false;
    }

    public boolean isValid() {
        if (cleanMessages && !Arrays.asList("24h", "7d", "all").contains(timeRange)) return false;
        // These checks apply only to removal without a ban. Retention must be one of the listed
        // second counts or -1. With type limiting on, at least one type filter must be false.
        if (removeMembers && !banMembers) {
            if (!Arrays.asList(600L, 3_600L, 86_400L, 604_800L, -1L).contains(retentionSeconds)) return false;
            if (limitByType && !typeFilters.containsValue(false)) return false;
        }
        return deleteMessages || cleanMessages || removeMembers;
    }

    public String getActionLabel() {
        boolean messageAction = deleteMessages || cleanMessages;
        // For example, removal with a ban and deleteMessages set gives "删除并封禁成员". Without removal,
        // the label depends only on cleanMessages.
        return removeMembers
                ? (messageAction ? "删除并" : "") + (banMembers ? "封禁成员" : "限制成员")
                : (cleanMessages ? "确认清理" : "确认删除");
    }
}
