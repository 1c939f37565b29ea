/*
 * Turns the server's MCP availability state and URL into a base URL and a display message. baseUrl
 * stays empty unless the state is configured and the URL passes isValidUrl, and isConfigured only
 * tests for that.
 */
package com.jalrino.talk.ui.agent;

import androidx.annotation.Nullable;

import java.net.URI;

final class McpEndpoint {
    final String baseUrl;
    final String message;

    private McpEndpoint(String baseUrl, String message) {
        this.baseUrl = baseUrl;
        this.message = message;
    }

    static McpEndpoint fromState(String state, @Nullable String mcpUrl) {
        if ("disabled".equals(state)) {
            return new McpEndpoint("", "MCP 接入暂未开放");
        }
        if ("unconfigured".equals(state)) {
            return new McpEndpoint("", "服务地址未配置，请联系管理员");
        }
        if ("configured".equals(state) && isValidUrl(mcpUrl)) {
            // A valid URL serves as both the base URL and the message shown.
            return new McpEndpoint(mcpUrl, mcpUrl);
        }
        return new McpEndpoint("", "服务地址暂不可用，请刷新后重试");
    }

    boolean isConfigured() {
        return !baseUrl.isEmpty();
    }

    private static boolean isValidUrl(@Nullable String value) {
        try {
            if (value == null || value.length() > 2048) {
                return false;
            }
            URI uri = new URI(value);
            // Only https URLs with a host and a path of exactly /mcp pass, with no user info,
            // query or fragment. A trailing slash or any query fails, and an explicit port must be
            // 1 to 65535.
            return "https".equalsIgnoreCase(uri.getScheme())
                    && uri.getHost() != null
                    && uri.getRawUserInfo() == null
                    && uri.getRawQuery() == null
                    && uri.getRawFragment() == null
                    && "/mcp".equals(uri.getRawPath())
                    && (uri.getPort() == -1 || (uri.getPort() > 0 && uri.getPort() <= 65535));
        } catch (Exception ignored) {
            return false;
        }
    }
}
