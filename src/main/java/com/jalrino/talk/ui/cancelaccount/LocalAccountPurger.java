/*
 * Deletes a signed-in or previously accepted account's local data in a way that survives
 * interruption. Each account id is first marked in a private preferences file; the mark is removed
 * only after the account's database files are gone, so resumeCleanupAll can retry anything left
 * unfinished. handleAccepted uses a SessionGuard on the main thread: it always clears the
 * account's actor data in the background, and only if the same user and token generation are still
 * signed in does it purge, log out and open the login screen. purgeCurrentAccount disconnects the
 * IM SDK, detaches the open IM database and hands both to cleanupAccountData's worker thread.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;

import java.lang.reflect.Field;

import org.greenrobot.greendao.database.Database;

public final class LocalAccountPurger {
    private LocalAccountPurger() {}

    public static void handleAccepted(Context context, String accountId, String ownerId, String sessionToken) {
        final var applicationContext = context.getApplicationContext();
        // Building the guard validates accountId and throws IllegalArgumentException before
        // anything is marked.
        final var session = new SessionGuard(accountId, ownerId, sessionToken);
        // commit() writes synchronously, so the mark is stored before any cleanup is scheduled and
        // a process death afterwards still leaves it for resumeCleanupAll.
        deletedAccountPrefs(applicationContext).edit().putBoolean(accountId, true).commit();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The live user id and token generation are read when the posted task runs, not when
            // handleAccepted was called.
            session.runIfSessionMatches(UserSession.getUserId(), UserSession.getUserTokenGeneration(), () -> new Thread(() -> {
                try { ManagementRepository.clearActorData(applicationContext, accountId); } catch (Exception ignored) {}
            }, "accepted-old-subject").start(), () -> {
                // purgeCurrentAccount takes its account from UserSession.getAccount(), not from
                // accountId, so it is called ahead of ApiUtils.logout().
                purgeCurrentAccount(applicationContext);
                ApiUtils.logout();
                Intent intent = new Intent(applicationContext, LoginRegisterActivity.class);
                // NEW_TASK is required to start an activity from an application context, and
                // CLEAR_TASK removes the existing back stack behind the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                applicationContext.startActivity(intent);
            });
        });
    }

    /**
     * Keys are account ids and every value is true; only whether a key is present is ever checked.
     */
    private static SharedPreferences deletedAccountPrefs(Context context) {
        return context.getSharedPreferences("mina_deleted_local_accounts", Context.MODE_PRIVATE);
    }

    public static void resumeCleanupAll(Context context) {
        final var applicationContext = context.getApplicationContext();
        for (String accountId : deletedAccountPrefs(applicationContext).getAll().keySet()) {
            // Keys that fail validation are skipped and stay in the file.
            try { LocalAccountStorage.validateAccountId(accountId); }
            catch (IllegalArgumentException invalid) { continue; }
            if (accountId.equals(UserSession.getAccount())) UserSession.clearAllPrefs();
            // A null database is passed, so no IM database is closed; the worker clears data and
            // deletes files only.
            cleanupAccountData(applicationContext, accountId, null);
        }
    }

    public static void logoutIfDeleted(Context context) {
        String accountId = UserSession.getAccount();
        // Only the session preferences are cleared; no cleanup starts and the screen does not
        // change.
        if (accountId != null && deletedAccountPrefs(context).contains(accountId)) UserSession.clearAllPrefs();
    }

    public static void purgeCurrentAccount(Context context) {
        final var applicationContext = context.getApplicationContext();
        final var accountId = UserSession.getAccount();
        // A null or malformed current account returns before anything is marked.
        try { LocalAccountStorage.validateAccountId(accountId); }
        catch (IllegalArgumentException invalid) { return; }
        deletedAccountPrefs(applicationContext).edit().putBoolean(accountId, true).commit();
        boolean activeDatabaseClosed;
        ImDataBase database = null;
        try {
            ChatManager sdk = ChatManager.Instance();
            // The SDK is shut down only when it is signed in as this same account; a session for
            // another account is left running.
            if (accountId.equals(sdk.getUserId())) {
                sdk.disconnect();
                // Passing null removes every pending callback and message, so queued SDK work
                // cannot run after the disconnect.
                if (sdk.getWorkHandler() != null) sdk.getWorkHandler().removeCallbacksAndMessages(null);
                if (sdk.getMainHandler() != null) sdk.getMainHandler().removeCallbacksAndMessages(null);
                // Blank the SDK's cached credentials so it cannot reconnect as this account
                for (String name : new String[]{"userId", "token", "clientId"}) {
                    // A missing field throws NoSuchFieldException; the catch below then leaves the
                    // remaining fields as they are, and the database step still runs.
                    Field field = ChatManager.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(sdk, "");
                }
            }
        } catch (Exception ignored) {}
        try {
            DBHelper helper = DBHelper.getInstance(applicationContext);
            // Holding the helper's monitor makes the name check and both null assignments one step
            // for other code that locks on the same helper.
            synchronized (helper) {
                // Detach this account's open IM database; the cleanup thread closes it
                if (helper.db != null && (accountId + "_db").equals(helper.db.getOpenHelper().getDatabaseName())) {
                    database = helper.db;
                    helper.db = null;
                    helper.imDAO = null;
                }
                // This is true even when nothing was detached; it becomes false only if the helper
                // lookup throws, and then no worker starts and the mark waits for
                // resumeCleanupAll.
                activeDatabaseClosed = true;
            }
        } catch (Exception ignored) { activeDatabaseClosed = false; }
        if (activeDatabaseClosed) cleanupAccountData(applicationContext, accountId, database);
    }

    /**
     * Everything runs on one new thread in a fixed order: the detached database is closed before
     * its files are deleted. Any exception stops the remaining steps and keeps the mark, so a
     * later resumeCleanupAll retries.
     */
    private static void cleanupAccountData(Context context, String accountId, ImDataBase activeDatabase) {
        new Thread(() -> {
            try {
                if (activeDatabase != null && activeDatabase.isOpen()) activeDatabase.close();
                ManagementRepository.clearActorData(context, accountId);
                // This is the app's DAO session database, not the per-account IM database closed
                // above.
                Database rawDatabase = AppApplication.getDaoSession().getDatabase();
                // The transaction commits the table, the insert, both triggers and the delete
                // together, or none of them.
                rawDatabase.beginTransaction();
                try {
                    rawDatabase.execSQL("CREATE TABLE IF NOT EXISTS MINA_DELETED_ACCOUNTS(actor TEXT PRIMARY KEY)");
                    // OR IGNORE keeps a repeat run for the same account from failing on the
                    // primary key.
                    rawDatabase.execSQL("INSERT OR IGNORE INTO MINA_DELETED_ACCOUNTS(actor) VALUES(?)", new Object[]{accountId});
                    // Triggers drop any later notice rows written for a deleted account
                    for (String operation : new String[]{"INSERT", "UPDATE"}) {
                        // In a BEFORE trigger, RAISE(IGNORE) skips the row's write without
                        // reporting an error; the match is on SPARE_FIELD1.
                        rawDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS MINA_DELETED_NOTICES_" + operation
                                + " BEFORE " + operation + " ON FRIEND_CIRCLE_NOTICE_DATABASE_ENTITY"
                                + " WHEN EXISTS(SELECT 1 FROM MINA_DELETED_ACCOUNTS WHERE actor=NEW.SPARE_FIELD1)"
                                + " BEGIN SELECT RAISE(IGNORE); END");
                    }
                    // The triggers already exist inside this transaction, so no matching row can
                    // be written again once these are removed.
                    rawDatabase.execSQL("DELETE FROM FRIEND_CIRCLE_NOTICE_DATABASE_ENTITY WHERE SPARE_FIELD1=?", new Object[]{accountId});
                    rawDatabase.setTransactionSuccessful();
                } finally { rawDatabase.endTransaction(); }
                // getParentFile of the database path gives the databases directory; the mark is
                // removed only when all four files are absent or deleted.
                if (LocalAccountStorage.deleteLocalDatabaseFiles(
                        context.getDatabasePath(accountId + "_db").getParentFile(), accountId)) {
                    deletedAccountPrefs(context).edit().remove(accountId).commit();
                }
            } catch (Exception ignored) {}
        }, "accepted-account-cleanup").start();
    }
}
