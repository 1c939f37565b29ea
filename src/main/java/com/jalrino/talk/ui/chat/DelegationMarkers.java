/*
 * Flags messages whose remote extension JSON carries a delegation marker. cacheDelegation must run
 * on a loaded list first, because isDelegated only reads the cache. The cache is a synchronized
 * weak-keyed map, so an entry disappears once its message object is no longer referenced
 * elsewhere, and lookups use the bean's equals and hashCode.
 */
package com.jalrino.talk.ui.chat;

import com.alibaba.fastjson.JSON;
import com.selbelia.mpImSdk.DataBase.Entities.MinaMessageMetadata;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.ui.performance.RecallMessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DelegationMarkers {
    private DelegationMarkers() {
    }

    /**
     * Only a boolean true under the marker key counts. A string "true", a missing key, null text
     * or malformed JSON all yield false, and parse errors are caught.
     */
    static boolean hasDelegationMarker(String remoteExt) {
        try {
            return remoteExt != null && Boolean.TRUE.equals(
                    JSON.parseObject(remoteExt).get("_mina_mcp_delegation_v1"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void cacheDelegation(List<QueryMessageBean> list) {
        if (list == null) {
            return;
        }
        for (QueryMessageBean message : list) {
            if (message != null) {
                delegationCache.put(message, hasDelegationMarker(MinaMessageMetadata.remoteExt(message)));
            }
        }
    }

    /**
     * Requires content type 1, 3 or 5, a message that is not recalled, and a cached true. A
     * message that was never cached returns false, and a null message throws.
     */
    public static boolean isDelegated(QueryMessageBean message) {
        int type = message.getContent_type();
        return (type == 1 || type == 3 || type == 5)
                && !RecallMessageUtils.isRecalled(message)
                && Boolean.TRUE.equals(delegationCache.get(message));
    }

    private static final Map<QueryMessageBean, Boolean> delegationCache =
            Collections.synchronizedMap(new WeakHashMap<>());

}
