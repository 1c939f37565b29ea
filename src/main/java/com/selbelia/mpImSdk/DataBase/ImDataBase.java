/*
 * Declares the Room database over the five entity classes at schema version 1, with no exported
 * schema; Room generates the concrete subclass at build time.
 */
package com.selbelia.mpImSdk.DataBase;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;

/**
 * The per-account IM database ("<userId>_db"): messages, conversations, friends, groups and group
 * members.
 */
@Database(entities = {MessageDB.class, ConversationBean.class, FriendBean.class, GroupDB.class, GroupMemberDb.class},
        version = 1, exportSchema = false)
public abstract class ImDataBase extends RoomDatabase {
    // Room implements this accessor; the returned DAO is how callers reach queries on these
    // tables.
    public abstract ImDAO imDAO();
}
