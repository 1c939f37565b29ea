/*
 * Builds the user-facing progress text, in Chinese, from a DeletionStatus. An invalid status or an
 * unknown overall deletion_status gets a fixed retry message. Manual-mode requests get a short
 * accepted or in-progress text with the 14-day estimate. Automatic requests get a headline, an
 * optional source-retention note and one paragraph per step with its state and, for unfinished
 * steps, a reason.
 */
package com.jalrino.talk.ui.cancelaccount;

public final class DeletionMessages {
    private DeletionMessages() {
    }

    public static String buildMessage(DeletionStatus status) {
        // A null status, an invalid response or an overall status outside the four known values
        // all get the same retry text.
        if (status == null || !status.valid || !isProgressStatus(status.deletionStatus)) {
            return "暂时无法确认数据处理进度，请稍后重试。账号停用不代表全部数据已经删除。";
        }
        if (status.manualMode) {
            if (status.completed) {
                return "本次注销处理已完成。";
            }
            // Any manual status other than accepted, including a completed one that did not pass
            // verification, is shown as still being processed.
            return new StringBuilder(
                    "accepted".equals(status.manualStatus) ? "注销申请已受理。" : "注销申请正在人工处理中。")
                    .append("\n预计 14 个工作日内完成处理，可在登录页查看进度。受理不代表数据已经删除。")
                    .toString();
        }
        StringBuilder builder = new StringBuilder(status.completed
                ? "数据处理已完成。"
                : "账号已停用，数据处理尚未全部完成。\n部分记录可能需要等待处理规则确认。");
        if (status.sourceFilesRetained) {
            builder.append("\n附件源文件保留，本次不删除；数据处理完成不代表全部数据已清除。");
        }
        for (DeletionStatus.DeletionStep step : status.steps) {
            // A completed media_objects step is reworded when sources are retained, whether
            // reported overall or on that step, since its references were detached but files kept.
            builder.append("\n\n")
                    .append(domainLabel(step.domain))
                    .append("：")
                    .append("media_objects".equals(step.domain) && "completed".equals(step.state)
                            && (status.sourceFilesRetained || step.sourceRetained)
                            ? "已解除关联，源文件保留（本次不删除）"
                            : statusText(step.state));
            // Completed steps show no reason line; every other state, even an unknown one, gets
            // one, with unknown codes mapped to a generic check-later text.
            if (!"completed".equals(step.state)) {
                builder.append("\n")
                        .append(reasonText(step.reasonCode));
            }
        }
        return builder.toString();
    }

    private static boolean isProgressStatus(String status) {
        return "processing".equals(status) || "retryable_failed".equals(status)
                || "blocked".equals(status) || "completed".equals(status);
    }

    private static String reasonText(String reasonCode) {
        if ("policy_unconfirmed".equals(reasonCode)) {
            return "处理规则待确认";
        }
        if ("awaiting_session_deactivation".equals(reasonCode)
                || "session_deactivation_retrying".equals(reasonCode)) {
            return "正在完成账号与会话停用";
        }
        if ("schema_unavailable".equals(reasonCode)
                || "moments_bridge_not_configured".equals(reasonCode)) {
            return "处理条件尚未具备";
        }
        return "此项尚未完成，可稍后主动查询进度";
    }

    private static String statusText(String state) {
        if ("completed".equals(state)) {
            return "已完成";
        }
        if ("processing".equals(state)) {
            return "处理中";
        }
        if ("retryable_failed".equals(state)) {
            return "等待继续处理";
        }
        // Any state other than the three known ones, including null, reads as waiting to be
        // processed.
        return "待处理";
    }

    /**
     * Null and unrecognized domains share a generic other-data label, so the step list never
     * breaks on new domain names.
     */
    private static String domainLabel(String domain) {
        if (domain == null) {
            return "其他数据";
        }
        switch (domain) {
            case "account_sessions":
                return "账号与会话";
            case "api_device_bindings":
                return "设备绑定";
            case "moments_content":
                return "动态内容";
            case "api_profile":
                return "账号资料";
            case "im_profile":
                return "聊天资料";
            case "social_relations":
                return "社交关系";
            case "chat_content":
                return "聊天内容";
            case "media_objects":
                return "附件关联";
            case "identity_records":
                return "身份记录";
            case "financial_records":
                return "财务记录";
            case "report_evidence":
                return "举报与申诉记录";
            case "logs_backups":
                return "日志与备份";
            case "queued_push":
                return "待发通知";
            default:
                return "其他数据";
        }
    }
}
