package com.jalrino.talk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrino.talk.greendao.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's greenDAO database. On a schema upgrade it keeps the stored rows and creates
 * the tables that do not exist yet.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
