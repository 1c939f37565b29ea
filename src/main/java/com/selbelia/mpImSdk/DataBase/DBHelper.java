package com.selbelia.mpImSdk.DataBase;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the open account database. connectDatabase(userId) opens "<userId>_db" (the previous
 * account's database is left for its owner to close); db and imDAO are public so the app can wrap
 * the DAO or drop the references.
 */
public class DBHelper {
    private static volatile DBHelper instance;

    private final Context context;
    public volatile ImDataBase db;
    public volatile ImDAO imDAO;

    private DBHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    public synchronized void connectDatabase(String userId) {
        String name = userId + "_db";
        ImDataBase current = db;
        if (current != null && name.equals(current.getOpenHelper().getDatabaseName())) {
            return;
        }
        // ChatManager and the app read and write from the main thread as well as from workers.
        ImDataBase opened = Room.databaseBuilder(context, ImDataBase.class, name)
                .allowMainThreadQueries()
                .build();
        db = opened;
        imDAO = opened.imDAO();
    }

    public ImDataBase getDb() {
        return db;
    }

    public ImDAO getImDAO() {
        return imDAO;
    }
}
