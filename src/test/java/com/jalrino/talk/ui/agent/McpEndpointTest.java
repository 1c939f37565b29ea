/*
 * Pins the rule McpEndpoint.fromState applies to a state word and a URL: which pairs give a
 * configured endpoint, and what its baseUrl then holds.
 */
package com.jalrino.talk.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class McpEndpointTest {
    @Test
    public void onlyAConfiguredHttpsMcpUrlBecomesTheBaseUrl() {
        McpEndpoint ok = McpEndpoint.fromState("configured", "https://bots.example/mcp");
        assertTrue(ok.isConfigured());
        assertEquals("https://bots.example/mcp", ok.baseUrl);

        // Each rejected case changes one thing from the accepted pair: plain http, a trailing
        // slash, a query string, or a state other than "configured".
        assertFalse(McpEndpoint.fromState("configured", "http://bots.example/mcp").isConfigured());
        assertFalse(McpEndpoint.fromState("configured", "https://bots.example/mcp/").isConfigured());
        assertFalse(McpEndpoint.fromState("configured", "https://bots.example/mcp?a=1").isConfigured());
        assertFalse(McpEndpoint.fromState("disabled", "https://bots.example/mcp").isConfigured());
    }
}
