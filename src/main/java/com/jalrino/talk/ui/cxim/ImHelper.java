/*
 * Wraps IM SDK calls so that no Throwable reaches the caller: disconnecting logs either outcome,
 * opening the database yields null on failure, and closing runs on a separate thread.
 */
package com.jalrino.talk.ui.cxim;

import android.content.Context;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.app.AppApplication;

/**
 * IM 连接与本地数据库的辅助调用。
 */
public final class ImHelper {

    private ImHelper() {
    }

    /**
     * 断开上一次建立的 MQTT 连接，失败时只记录日志。
     */
    public static void disconnectMqtt() {
        // Catching Throwable covers Errors as well as exceptions, so a failure here never
        // interrupts the caller.
        try {
            ChatManager.Instance().disconnect();
            AppApplication.watchdogLog("已断开上一条 MQTT 连接");
        } catch (Throwable e) {
            AppApplication.watchdogLog("断开上一条 MQTT 连接时跳过：" + e);
        }
    }

    /**
     * 取得当前的 RoomDatabase；获取失败时返回 null。
     */
    public static ImDataBase openDatabase(Context context) {
        try {
            return DBHelper.getInstance(context).getDb();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 在后台线程关闭一个 RoomDatabase，不占调用方线程。
     */
    public static void closeDatabaseAsync(ImDataBase database) {
        if (database == null) {
            return;
        }
        // Each call starts its own thread named im-db-close. A database that is already closed is
        // left alone, and failures are only logged.
        new Thread(() -> {
            try {
                if (database.isOpen()) {
                    database.close();
                    AppApplication.watchdogLog("已关闭上一个 RoomDatabase");
                }
            } catch (Throwable e) {
                AppApplication.watchdogLog("关闭上一个 RoomDatabase 失败：" + e);
            }
        }, "im-db-close").start();
    }
}
