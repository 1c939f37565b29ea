/*
 * Reports an empty list with no error immediately, without touching the given data source.
 */
package com.jalrino.talk.ui.agent;

import java.util.Collections;

public final class EmptyHubLoader {
    public static void loadEmpty(AssistantHubLoader.DataSource2 source,
                                 AssistantHubLoader.Callback2 callback) {
        callback.onResult(Collections.emptyList(), null);
    }
}
