package com.selbelia.mpImSdk.DataBase.Entities;

/**
 * Reads the metadata a message carries in its remoteExt column.
 */
public final class MinaMessageMetadata {

    private MinaMessageMetadata() {
    }

    /**
     * The message's remoteExt text, or null for a null message.
     */
    public static String remoteExt(QueryMessageBean message) {
        return message == null ? null : message.remoteExt;
    }
}
