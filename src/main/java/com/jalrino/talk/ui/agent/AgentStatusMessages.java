/*
 * Turns agent authorization statuses, server error codes and HTTP status codes into user-facing
 * Chinese messages. The helpers are stateless and static. messageForErrorCode takes its fallback
 * as an argument, so a generic text such as the result of messageForHttpStatus can be passed in
 * and used when the code is unknown.
 */
package com.jalrino.talk.ui.agent;

final class AgentStatusMessages {
    private AgentStatusMessages() {}

    /**
     * Only these four values count as known, and matching is case-sensitive. "revoked" and
     * "expired" have texts in describeStatus but return false here. Null returns false because
     * equals is called on the literal.
     */
    static boolean isKnownStatus(String status) {
        return "suspended".equals(status)
                || "active".equals(status)
                || "disabled".equals(status)
                || "invalidated".equals(status);
    }

    /**
     * Null and unrecognised statuses get different texts: only the unrecognised case asks the user
     * to refresh. For example, "Active" with a capital letter falls to the default branch.
     */
    static String describeStatus(String status) {
        if (status == null) return "状态暂不可用";
        switch (status) {
            case "active": return "授权有效";
            case "suspended": return "本群已停用";
            case "disabled": return "助手已停用";
            case "revoked": return "已撤销";
            case "expired": return "已过期，请重新授权";
            case "invalidated": return "已失效，需重新授权";
            default: return "状态暂不可用，请刷新";
        }
    }

    /**
     * A null or unlisted code returns fallback unchanged, which may itself be null. Many distinct
     * codes collapse into one text: the nine unavailable and busy codes share one message, and the
     * three rate codes share another.
     */
    static String messageForErrorCode(String code, String fallback) {
        if (code == null) return fallback;
        switch (code) {
            case "storage_unavailable":
            case "backend_unavailable":
            case "temporarily_unavailable":
            case "media_unavailable":
            case "im_unavailable":
            case "mcp_im_unavailable":
            case "dependencies_unavailable":
            case "service_unavailable":
            case "service_busy":
                return "服务暂不可用，请稍后重试";
            case "rate_limited":
            case "request_rate_limited":
            case "media_busy":
                return "操作过于频繁，请稍后重试";
            case "feature_unavailable":
                return "MCP 接入暂未开放";
            case "content_conflict":
                return "该请求已有确认结果，请返回浏览器查看";
            case "not_group_manager":
                return "只有群主和管理员可以管理本群授权";
            case "not_group_owner":
                return "只有当前群主可以管理本群授权";
            case "group_external_ai_disabled":
                return "本群已限制外部 AI 授权，请联系群主或管理员";
            case "external_ai_policy_changed":
                return "授权设置已被修改，请刷新后重试";
            case "personal_sender_unavailable":
                return "我的 Mina 代发暂不可用，请稍后重试或自行改选 AI助理";
            case "consent_unavailable":
                return "授权请求已处理、过期或属于其他账号，请返回浏览器查看状态或重新连接";
            case "authorization_revoked":
                return "授权已失效，请重新连接并授权";
            case "quota_exceeded":
                return "活动授权已达上限，请先撤销不再使用的授权";
            case "destination_unavailable":
                return "聊天目标已不可用，请检查群成员和授权设置";
            case "insufficient_scope":
                return "当前授权不允许此操作，请重新授权";
            default:
                return fallback;
        }
    }

    /**
     * Only the listed codes have their own text. 502 to 504 give the same text as the unavailable
     * error codes, while 500 and any other value, including 2xx, get the generic failure text.
     */
    static String messageForHttpStatus(int status) {
        switch (status) {
            case 400: return "请求内容无效，请检查后重试";
            case 401: return "登录已失效，请重新登录";
            case 403: return "当前账号没有操作权限";
            case 404: return "功能或记录暂不可用，请刷新";
            case 409: return "状态已变化，请刷新后重试";
            case 410: return "请求已过期，请重新发起";
            case 413: return "内容过大，请减少内容或附件大小";
            case 429: return "操作过于频繁，请稍后重试";
            case 502:
            case 503:
            case 504: return "服务暂不可用，请稍后重试";
            default: return "请求失败，请稍后重试";
        }
    }
}
