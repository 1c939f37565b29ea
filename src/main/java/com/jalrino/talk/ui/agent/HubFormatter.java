/*
 * Stateless static helpers that turn hub flags, states and ids into Chinese display strings, an
 * ordered config map and the names of navigation steps.
 */
package com.jalrino.talk.ui.agent;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class HubFormatter {

    private HubFormatter() {}

    /**
     * Checks run in a fixed order and the first false flag decides the text; for example, enabled
     * with transport not ready gives the service-not-open text even when connected is true. Only a
     * fully ready connection looks at clientType, matched case-insensitively by substring,
     * OpenClaw before Hermes.
     */
    static String connectionStatus(boolean enabled, boolean transportReady,
                                   boolean connected, boolean chatReady, String clientType) {
        if (!enabled) return "已停用";
        if (!transportReady) return "服务未开放";
        if (!connected) return "未连接";
        if (!chatReady) return "已连接 · 聊天未就绪";
        String type = clientType == null ? "" : clientType.toLowerCase(Locale.ROOT);
        if (type.contains("openclaw")) return "已连接 OpenClaw";
        if (type.contains("hermes")) return "已连接 Hermes";
        return "已连接";
    }

    static Map<String, Object> gatewayConfigMap(String gateway, String appId, String botId,
                                                String ownerId, long credentialVersion) {
        // LinkedHashMap keeps insertion order, so iteration yields gateway, app_id, bot_id,
        // owner_id, credential_version.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("gateway", gateway);
        map.put("app_id", appId);
        map.put("bot_id", botId);
        map.put("owner_id", ownerId);
        map.put("credential_version", credentialVersion);
        return map;
    }

    static String agentTypeName(String clientType) {
        // A null or blank type gives the not-yet-connected label; otherwise the type is matched by
        // substring, as in connectionStatus.
        if (clientType == null || clientType.trim().isEmpty()) return "尚未接入 Agent";
        String type = clientType.toLowerCase(Locale.ROOT);
        if (type.contains("openclaw")) return "OpenClaw";
        if (type.contains("hermes")) return "Hermes";
        return "Agent";
    }

    static String authSummary(String state, int activeCount) {
        // "authorized" with an active count of zero falls through to the pending-sync label.
        if ("authorized".equals(state) && activeCount > 0) return "已授权 " + activeCount + " 个应用";
        if ("not_authorized".equals(state)) return "未授权";
        if ("disabled".equals(state)) return "未开放";
        if ("unavailable".equals(state)) return "暂无法读取";
        return "状态待同步";
    }

    static String configSummary(String gateway, String appId, String botId,
                                String ownerId, long credentialVersion) {
        return "消息网关：" + gateway + "\nAppID：" + appId + "\n助理 ID：" + botId
                + "\n所有者 ID：" + ownerId + "\n凭证版本：" + credentialVersion;
    }

    static String nextStep(String step, boolean refreshing) {
        // list, or detail while refreshing, goes to finish; connect, settings and edit go to
        // detail. Anything else, including detail when not refreshing and null, goes to list.
        if ("list".equals(step) || ("detail".equals(step) && refreshing)) return "finish";
        if ("connect".equals(step) || "settings".equals(step) || "edit".equals(step)) return "detail";
        return "list";
    }

    static boolean allReady(boolean hasBaseUrl, boolean hasAppId, boolean hasOwnerId, boolean hasToken) {
        return hasBaseUrl && hasAppId && hasOwnerId && hasToken;
    }
}
