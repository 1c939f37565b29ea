/*
 * Wraps the SDK's connection and database calls so that failures are logged or turned into null
 * instead of thrown. Database closing runs on its own thread, so the caller does not wait for it.
 */
package com.jalrino.talk.ui.chat;

import android.content.Context;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.app.AppApplication;

/** Opens and releases IM connection and database resources. */
public final class ImDbConnections {
    private ImDbConnections() {
    }

    /**
     * Any Throwable from disconnect is logged and swallowed, so the caller always continues.
     */
    public static void disconnectMqtt() {
        try {
            ChatManager.Instance().disconnect();
            AppApplication.watchdogLog("已断开上一条 MQTT 连接");
        } catch (Throwable t) {
            AppApplication.watchdogLog("断开上一条 MQTT 连接时跳过：" + t);
        }
    }

    /**
     * Returns null on any failure, so callers must check the result; the query helpers in this
     * package throw IllegalStateException when given a null database.
     */
    public static ImDataBase openDatabase(Context context) {
        try {
            return DBHelper.getInstance(context).getDb();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Closes the prior account database on a background thread. */
    public static void closeDatabase(ImDataBase roomDatabase) {
        if (roomDatabase == null) {
            return;
        }
        // Starts a new named thread on every call; the isOpen check skips databases that are
        // already closed.
        new Thread(() -> {
            try {
                if (roomDatabase.isOpen()) {
                    roomDatabase.close();
                    AppApplication.watchdogLog("已关闭上一个 RoomDatabase");
                }
            } catch (Throwable t) {
                AppApplication.watchdogLog("关闭上一个 RoomDatabase 失败：" + t);
            }
        }, "im-db-close").start();
    }
}
