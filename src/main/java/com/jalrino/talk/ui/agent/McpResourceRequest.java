/*
 * Wraps one server resource path in a request gate. The constructor accepts only a fixed set of
 * MCP resource shapes and reads the session account and token once. send then checks each method
 * and sub-path against what that resource allows before handing the call to BotManagementClient.
 * Rejected requests never reach the client and get a fixed invalid-format message. Server errors
 * are rewritten through AgentStatusMessages using the response's error field.
 */
package com.jalrino.talk.ui.agent;

import androidx.annotation.Nullable;

import com.jalrino.talk.ui.account.UserSession;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

final class McpResourceRequest {
    private final String resource;
    private final BotManagementClient client;
    private final String account;
    private final String login;

    McpResourceRequest(String resource) {
        this(resource, null);
    }

    McpResourceRequest(String resource, @Nullable ExecutorService executor) {
        // The whole string must match one alternative. For example, mcp/groups/g1/policy passes,
        // while mcp/groups/g1/other or a group id longer than 128 characters throws.
        if (!resource.matches(
                "mcp/connection|mcp/grants|mcp/consents/con_[a-f0-9]{32}"
                        + "|agents/bot_[a-f0-9]{32}/mcp/grants"
                        + "|mcp/groups/[A-Za-z0-9_.:-]{1,128}/(?:grants|policy)"
        )) {
            throw new IllegalArgumentException("Invalid MCP resource");
        }
        this.resource = resource;
        client = executor == null ? new BotManagementClient(resource) : new BotManagementClient(resource, executor);
        // Credentials are captured here, so this object keeps using them even if the session later
        // changes.
        account = UserSession.getAccount();
        login = UserSession.getToken();
    }

    void send(String method, String path, JSONObject body, BotManagementClient.ResponseCallback callback) {
        // Group policy resources allow only GET or PUT on the resource itself, with an empty path.
        if (resource.endsWith("/policy")) {
            if (path.isEmpty() && ("GET".equals(method) || "PUT".equals(method))) {
                client.execute(account, login, method, path, body, null, (data, error) -> {
                    String message = null;
                    if (error != null) {
                        message = data == null ? null : data.optString("error");
                        message = AgentStatusMessages.messageForErrorCode(message, error);
                    }
                    callback.onResult(data, message);
                });
            } else {
                callback.onResult(null, "授权请求格式无效");
            }
            return;
        }
        boolean consentResource = resource.startsWith("mcp/consents/");
        boolean connectionResource = "mcp/connection".equals(resource);
        boolean valid;
        // Per-resource allowlists: the connection is GET-only. A consent allows GET of itself or
        // of its choices for one bot id, and POST of claim, approve, reject or choices. Grant
        // collections allow GET, and DELETE of a grant or of one of its destinations.
        if (connectionResource) {
            valid = "GET".equals(method)
                    && path.isEmpty();
        } else if (consentResource) {
            valid = ("GET".equals(method)
                    && (path.isEmpty()
                    || path.matches("/choices\\?bot_id=bot_[a-f0-9]{32}")))
                    || ("POST".equals(method) && path.matches("/(claim|approve|reject|choices)"));
        } else {
            valid = ("GET".equals(method)
                    && path.isEmpty())
                    || ("DELETE".equals(method)
                    && path.matches("/grt_[a-f0-9]{32}(?:/destinations/dst_[a-f0-9]{32})?"));
        }
        // Grant collections additionally accept grant updates and record deletions
        if (valid
                || (!consentResource && (resource.equals("mcp/grants") || resource.startsWith("agents/"))
                && McpGrantUtils.isGrantWrite(method, path))) {
            client.execute(account, login, method, path, body, null, (data, error) -> {
                if (error != null) {
                    // The error code from the response body, or null when there is no body, is
                    // passed with the client error to pick the message shown to the caller.
                    String code = data == null ? null : data.optString("error");
                    error = AgentStatusMessages.messageForErrorCode(code, error);
                }
                callback.onResult(data, error);
            });
        } else {
            callback.onResult(null, "授权请求格式无效");
        }
    }

    @Nullable
    static JSONArray agentList(@Nullable JSONObject data) {
        // Returns null when data is null or has no agents array.
        return data == null ? null : data.optJSONArray("agents");
    }
}
