/*
 * Maps a backend RID status, an optional error text and an optional claim state into one bundle of
 * display text, action label, action hint, claim line and busy and retry flags. fromState and
 * fromStateAndClaim choose one fixed preset per case and pass it to the private constructor. The
 * constructor derives statusLabel, and from that the tone through toneOf, so the label and colour
 * always follow the preset. isSafeHttpsUrl depends on httpsCheckEnabled, which is fixed at
 * construction, so links are accepted only for a ready, unclaimed status.
 */
package com.jalrino.talk.ui.member;

import java.net.URI;

public final class RidStatus {
    /**
     * Holds the real RID only when isStateKnown is true; in every other preset it carries the
     * short status label passed as the first argument.
     */
    public final String rid;
    public final String message;
    public final String actionLabel;
    public final String actionHint;
    public final String statusText;
    /**
     * True only for the ready-with-RID presets; it decides whether statusLabel is taken from
     * statusText or from rid.
     */
    public final boolean isStateKnown;
    public final boolean isBusy;
    public final boolean isRetryable;
    /**
     * 仅在已就绪且待领取时开启，决定 isSafeHttpsUrl 是否放行链接。
     */
    private final boolean httpsCheckEnabled;
    /**
     * Derived in the constructor and never passed in; tone is computed from it, so the two always
     * change together.
     */
    public final String statusLabel;
    public final String tone;

    private RidStatus(String rid,
                      String message,
                      String actionLabel,
                      String actionHint,
                      String statusText,
                      boolean isStateKnown,
                      boolean isBusy,
                      boolean isRetryable,
                      boolean httpsCheckEnabled) {
        this.rid = rid;
        this.message = message;
        this.actionLabel = actionLabel;
        this.actionHint = actionHint;
        this.statusText = statusText;
        this.isStateKnown = isStateKnown;
        this.isBusy = isBusy;
        this.isRetryable = isRetryable;
        this.httpsCheckEnabled = httpsCheckEnabled;
        // 已就绪时从领取状态提示中去掉前缀作为标签，其余情况直接以首个参数作为标签。
        String label;
        // For example, claimState "claimed" gives statusText "领取状态：已领取", label "已领取" and tone
        // "success". A null claimState gives an empty statusText, so the label falls back to
        // "状态待更新" and the tone to "neutral".
        if (isStateKnown) {
            if (statusText.isEmpty()) {
                label = "状态待更新";
            } else {
                label = statusText.replace("领取状态：", "");
            }
        } else {
            // Here rid is the preset label, so the pending default "待分配" gets tone "info".
            label = rid;
        }
        this.statusLabel = label;
        this.tone = toneOf(label);
    }

    /**
     * 状态标签到 UI 配色 tone 的映射表。
     */
    public static String toneOf(String statusLabel) {
        // Matching is exact. Null, "已过期", "已解绑" and any other label fall through to "neutral".
        // "绑定待核对" is produced by both pending review and conflict, so both show as warnings.
        if ("已领取".equals(statusLabel)) return "success";
        if ("待领取".equals(statusLabel)
                || "绑定待核对".equals(statusLabel)
                || "分配重试中".equals(statusLabel)) return "warning";
        if ("已冻结".equals(statusLabel)) return "error";
        if ("领取处理中".equals(statusLabel) || "待分配".equals(statusLabel)) return "info";
        return "neutral";
    }

    /**
     * Returns a prefixed line that the constructor strips again. A null or unrecognised state
     * yields an empty string, which becomes the "状态待更新" label for ready presets.
     */
    private static String claimLabel(String claimState) {
        if ("claimed".equals(claimState)) return "领取状态：已领取";
        if ("unclaimed".equals(claimState)) return "领取状态：待领取";
        if ("expired".equals(claimState)) return "领取状态：已过期";
        if ("processing".equals(claimState)) return "领取状态：领取处理中";
        return "";
    }

    /**
     * Passes no claim state, so a ready status always gets an empty statusText, the label "状态待更新",
     * isBusy false and links disabled.
     */
    public static RidStatus fromState(String status, String errorText, String rid) {
        return fromStateAndClaim(status, errorText, rid, null);
    }

    /**
     * Checks run in a fixed order and the first match returns; a null or unrecognised status
     * reaches the final "状态待更新" preset.
     */
    public static RidStatus fromStateAndClaim(String status, String errorText, String rid, String claimState) {
        // A ready status with a null or empty rid skips this branch and falls through every later
        // check to the final fallback preset.
        if ("ready".equals(status) && rid != null && !rid.isEmpty()) {
            String statusText = claimLabel(claimState);
            // Expired is checked before processing; neither preset sets httpsCheckEnabled, so
            // isSafeHttpsUrl rejects every link for them.
            if ("expired".equals(claimState)) {
                return new RidStatus(
                        rid,
                        "领取资格已过期，暂不可领取。后续处理请以数字域名平台规则为准。",
                        "复制数字域名(RID)",
                        "",
                        statusText,
                        true,
                        false,
                        false,
                        false
                );
            }
            if ("processing".equals(claimState)) {
                return new RidStatus(
                        rid,
                        "领取正在处理中，请稍后刷新查看结果。",
                        "复制数字域名(RID)",
                        "",
                        statusText,
                        true,
                        true,
                        false,
                        false
                );
            }
            // Covers claimed, unclaimed and null or unknown claim states; only "unclaimed" turns
            // on both isBusy and link checking.
            return new RidStatus(
                    rid,
                    "可使用数字域名(RID)加验证码或Mina密码登录。",
                    "复制数字域名(RID)",
                    "",
                    statusText,
                    true,
                    "unclaimed".equals(claimState),
                    false,
                    "unclaimed".equals(claimState)
            );
        }
        // All pending presets use the "allocate" hint, isBusy true and an empty statusText.
        // errorText selects the preset, and only "review" is not retryable.
        if ("pending".equals(status)) {
            if ("review".equals(errorText)) {
                return new RidStatus(
                        "绑定待核对",
                        "数字域名(RID)绑定状态待核对，您仍可使用手机号登录。系统会自动重新核对，也可点击下方按钮刷新核对结果。",
                        "重新核对",
                        "allocate",
                        "",
                        false,
                        true,
                        false,
                        false
                );
            }
            if ("retrying".equals(errorText)) {
                return new RidStatus(
                        "分配重试中",
                        "数字域名(RID)分配暂未完成，系统正在重试。您可以继续使用手机号登录。",
                        "立即重试",
                        "allocate",
                        "",
                        false,
                        true,
                        true,
                        false
                );
            }
            return new RidStatus(
                    "待分配",
                    "正在为您分配数字域名(RID)，您可以继续使用手机号登录。完成后将自动更新。",
                    "重试分配",
                    "allocate",
                    "",
                    false,
                    true,
                    true,
                    false
            );
        }
        // The remaining presets share the "my" hint. Their claimLabel value fills statusText but
        // cannot change statusLabel, because isStateKnown is false.
        if ("unbound".equals(status)) {
            return new RidStatus(
                    "已解绑",
                    "数字域名(RID)已解绑，当前账号仍可使用手机号登录。",
                    "刷新状态",
                    "my",
                    claimLabel(claimState),
                    false,
                    false,
                    false,
                    false
            );
        }
        if ("transferred".equals(status)) {
            return new RidStatus(
                    "已转让",
                    "数字域名(RID)归属已变更，当前账号仍可使用手机号登录。",
                    "刷新状态",
                    "my",
                    claimLabel(claimState),
                    false,
                    false,
                    false,
                    false
            );
        }
        if ("frozen".equals(status)) {
            return new RidStatus(
                    "已冻结",
                    "数字域名(RID)已冻结，请在数字域名(RID)平台处理后刷新状态。",
                    "刷新状态",
                    "my",
                    claimLabel(claimState),
                    false,
                    false,
                    false,
                    false
            );
        }
        if ("conflict".equals(status)) {
            return new RidStatus(
                    "绑定待核对",
                    "数字域名(RID)绑定信息待核对，您仍可使用手机号登录。请联系客服处理后刷新状态。",
                    "刷新状态",
                    "my",
                    claimLabel(claimState),
                    false,
                    false,
                    false,
                    false
            );
        }
        if ("unsupported".equals(status)) {
            return new RidStatus(
                    "暂不支持",
                    "当前手机号地区暂未开放数字域名(RID)功能。",
                    "刷新状态",
                    "my",
                    claimLabel(claimState),
                    false,
                    false,
                    false,
                    false
            );
        }
        if ("disabled".equals(status)) {
            return new RidStatus(
                    "暂未开放",
                    "数字域名(RID)功能暂未开放。",
                    "刷新状态",
                    "my",
                    claimLabel(claimState),
                    false,
                    false,
                    false,
                    false
            );
        }
        return new RidStatus(
                "状态待更新",
                "暂未获取到完整数字域名(RID)状态，请刷新后重试。",
                "刷新状态",
                "my",
                claimLabel(claimState),
                false,
                false,
                false,
                false
        );
    }

    /**
     * Returns false at once unless links were enabled. URI.create throws IllegalArgumentException
     * on bad syntax and NullPointerException on null; both are caught as RuntimeException and
     * reported as false.
     */
    public boolean isSafeHttpsUrl(String url) {
        if (!httpsCheckEnabled) {
            return false;
        }
        try {
            URI uri = URI.create(url);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && uri.getHost() != null
                    && uri.getRawUserInfo() == null
                    && (uri.getPort() == -1 || uri.getPort() == 443);
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
