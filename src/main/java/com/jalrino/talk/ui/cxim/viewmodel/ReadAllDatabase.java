/*
 * Adapts the snapshot taken in markAllRead to ReadStateUpdater's store: listUnread returns that
 * fixed list, transactions run in Room, and each row becomes an UPDATE on conv.
 */
package com.jalrino.talk.ui.cxim.viewmodel;

import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.ui.chat.ReadStateUpdater;

import java.util.List;

class ReadAllDatabase implements ReadStateUpdater.ReadStateStore {
    final ConversationListViewModel outer;
    final ImDataBase database;
    final List<ReadStateUpdater.MessageRow> read;

    ReadAllDatabase(ConversationListViewModel outer,
                    ImDataBase database, List<ReadStateUpdater.MessageRow> read) {
        this.outer = outer;
        this.database = database;
        this.read = read;
    }

    @Override public void runInTransaction(Runnable block) { database.runInTransaction(block); }
    @Override public List<ReadStateUpdater.MessageRow> listUnread() { return read; }
    /**
     * messageId carries the conversation id and sequence carries the last mid. unreadCount drops
     * to the number of direction 0 messages after that mid and never rises: 5 unread with two such
     * messages becomes 2.
     */
    @Override public void markMessageRead(ReadStateUpdater.MessageRow row) {
        database.getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE conv SET unreadCount=MIN(unreadCount,"
                        + "(SELECT COUNT(*) FROM message WHERE convId=? AND direction=0 AND mid>?)), "
                        + "isMentioned=CASE WHEN lastMid<=? THEN 0 ELSE isMentioned END "
                        + "WHERE convId=?",
                new Object[]{row.messageId, row.sequence, row.sequence,
                        row.messageId});
    }
}
