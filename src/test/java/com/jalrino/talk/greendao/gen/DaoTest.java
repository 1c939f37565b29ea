/*
 * Stores and queries rows through the greenDAO session that AppApplication provides, using the
 * same query shapes as the app. The first test writes cached moments for two accounts and reads
 * one account's rows back from the database. The second marks cleared-conversation deletions as
 * synced and checks that they drop out of the unsynced query while staying stored.
 */
package com.jalrino.talk.greendao.gen;

import static org.junit.Assert.assertEquals;

import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.greendao.Entity.DeletedAndClearedMessages;
import com.jalrino.talk.greendao.Entity.FriendCircleListDatabaseEntity;
import com.jalrino.talk.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Rows in the app's own greenDAO database, stored and queried the way the app does it. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIn.start();
    }

    /**
     * Every text column is derived from id, so moment("1", "me", 3) reads back as 1, me, n1, c1,
     * l1, 3 likes, status 1 and {"id":1}, the pipe-joined string checked below.
     */
    private static FriendCircleListDatabaseEntity moment(String id, String accid, int likes) {
        return new FriendCircleListDatabaseEntity().setMoment_id(id).setAccid(accid).setName("n" + id)
                .setContent("c" + id).setLink("l" + id).setLikenum(likes).setStatus(1).setmFullData("{\"id\":" + id + "}");
    }

    @Test
    public void cachedMomentsComeBackPerViewingAccountWithEveryColumn() {
        FriendCircleListDatabaseEntityDao dao = AppApplication.getDaoSession().getFriendCircleListDatabaseEntityDao();
        // FriendCircleListCallback caches a first page; FriendCircleActivity / CircleDraftStore read it back by Accid.
        dao.insertOrReplaceInTx(Arrays.asList(moment("1", "me", 3), moment("2", "me", 0), moment("3", "other", 9)));
        // Emptying the session's entity cache makes the query build fresh objects from the stored
        // rows instead of returning the ones just inserted.
        AppApplication.getDaoSession().clear();

        List<FriendCircleListDatabaseEntity> mine = dao.queryBuilder()
                .where(FriendCircleListDatabaseEntityDao.Properties.Accid.eq("me"))
                .orderAsc(FriendCircleListDatabaseEntityDao.Properties.Moment_id).list();
        // Of the three rows only ids 1 and 2 belong to "me", and the ascending order puts id 1
        // first.
        assertEquals(2, mine.size());
        FriendCircleListDatabaseEntity first = mine.get(0);
        assertEquals("1|me|n1|c1|l1|3|1|{\"id\":1}", first.getMoment_id() + "|" + first.getAccid() + "|" + first.getName()
                + "|" + first.getContent() + "|" + first.getLink() + "|" + first.getLikenum() + "|" + first.getStatus()
                + "|" + first.getMFullData());

        // Deleting those two leaves only the "other" row, so the count is 1.
        dao.deleteInTx(mine);
        assertEquals(1, dao.count());
    }

    @Test
    public void unsyncedDeletionsAreFoundByFlagNewestFirstAndLeaveOnceSynced() {
        DeletedAndClearedMessagesDao dao = AppApplication.getDaoSession().getDeletedAndClearedMessagesDao();
        // Of these, s1 (time 100) and s2 (time 300) have flag "1" and sync false; s3 has flag "0"
        // and s4 is already synced, so the query keeps two rows with s2 first.
        dao.insertInTx(Arrays.asList(
                new DeletedAndClearedMessages(null, "s1", null, 100L, "1", false),
                new DeletedAndClearedMessages(null, "s2", null, 300L, "1", false),
                new DeletedAndClearedMessages(null, "s3", "m9", 200L, "0", false),
                new DeletedAndClearedMessages(null, "s4", null, 400L, "1", true)));

        // The query of AppApplication.uploadDeletedMessages (cleared conversations, flag "1").
        List<DeletedAndClearedMessages> cleared = dao.queryBuilder()
                .where(DeletedAndClearedMessagesDao.Properties.Sync.eq("FALSE"), DeletedAndClearedMessagesDao.Properties.Flag.eq("1"))
                .orderDesc(DeletedAndClearedMessagesDao.Properties.Timetag).list();
        assertEquals("s2", cleared.get(0).getSessionId());
        assertEquals(2, cleared.size());

        for (DeletedAndClearedMessages row : cleared) {
            row.setSync(true);
        }
        // The rows carry their keys from the query, so insert-or-replace overwrites them: all four
        // rows remain and none matches the unsynced query.
        dao.insertOrReplaceInTx(cleared);
        assertEquals(0, dao.queryBuilder()
                .where(DeletedAndClearedMessagesDao.Properties.Sync.eq("FALSE"), DeletedAndClearedMessagesDao.Properties.Flag.eq("1"))
                .count());
        assertEquals(4, dao.count());
    }
}
