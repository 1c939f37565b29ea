/*
 * Stores send records in a SQLite table keyed by scope and operation id. Each whole record is
 * saved as Gson JSON, with selected fields copied into columns for filtering and ordering. Inserts
 * cap each scope at 200 pending rows, and updates use a revision number as an optimistic lock.
 * Reads rebuild records from the JSON column. Terminal or legacy rows become eligible for deletion
 * once they are older than seven days.
 */
package com.jalrino.talk.ui.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public final class ModerationJournal extends SQLiteOpenHelper {
  private static final Gson gson = new Gson();

  public ModerationJournal(Context context) {
    // Uses the application context so the helper does not hold a caller's activity. The schema is
    // version 1.
    super(context.getApplicationContext(), "mina_moderated_sends.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // UNIQUE(scope,seq) makes a second record with the same client sequence in a scope fail to
    // insert, just like a repeated operation id.
    db.execSQL("CREATE TABLE sends(scope TEXT NOT NULL,operation_id TEXT NOT NULL,seq TEXT NOT NULL,local_revision INTEGER NOT NULL,terminal INTEGER NOT NULL,legacy INTEGER NOT NULL,created_ms INTEGER NOT NULL,json TEXT NOT NULL,PRIMARY KEY(scope,operation_id),UNIQUE(scope,seq))");
    db.execSQL("CREATE INDEX sends_pending ON sends(scope,terminal,legacy,created_ms)");
    db.execSQL("CREATE INDEX sends_recent ON sends(scope,created_ms)");
    db.execSQL("CREATE INDEX sends_cleanup ON sends(terminal,created_ms)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any schema version change fails, because no migration exists.
    throw new IllegalStateException("Unsupported moderation journal migration");
  }

  /**
   * New records must start at revision 0. updateEntry then counts up from there.
   */
  public void insertEntry(StatusRules.LocalRecord entry) {
    if (entry.scope == null || entry.operationId == null || entry.clientSeq == null
        || entry.localRevision != 0) throw new IllegalArgumentException("Invalid send journal entry");
    SQLiteDatabase db = getWritableDatabase();
    // The cap check and the insert share one transaction. A failed check, or a key conflict thrown
    // by insertOrThrow, leaves nothing written.
    db.beginTransaction();
    try {
      try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sends WHERE scope=? AND terminal=0 AND legacy=0",
          new String[] {entry.scope})) {
        // Only non-terminal, non-legacy rows in this scope count. With 200 of them, the next
        // insert throws.
        if (cursor.moveToFirst() && cursor.getInt(0) >= 200)
          throw new IllegalStateException("Too many pending sends");
      }
      db.insertOrThrow("sends", null, toContentValues(entry));
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Compare-and-set on local_revision. An entry at revision 3 is written as 4 only where the
   * stored row still has 3. If another writer already stored 4, zero rows change, the in-memory
   * revision goes back to 3 and the call throws. The payload is scrubbed before serializing, so
   * the stored JSON is the scrubbed form.
   */
  public void updateEntry(StatusRules.LocalRecord entry) {
    long expected = entry.localRevision;
    entry.localRevision = expected + 1;
    StatusRules.scrubPayload(entry);
    ContentValues values = toContentValues(entry);
    int changed = getWritableDatabase().update("sends", values,
        "scope=? AND operation_id=? AND local_revision=?",
        new String[] {entry.scope, entry.operationId, Long.toString(expected)});
    if (changed != 1) {
      entry.localRevision = expected;
      throw new ConcurrentModificationException("Send journal changed");
    }
  }

  /**
   * Returns null when no row matches.
   */
  public StatusRules.LocalRecord findEntry(String scope, String operationId) {
    try (Cursor cursor = getReadableDatabase().rawQuery(
        "SELECT json FROM sends WHERE scope=? AND operation_id=?",
        new String[] {scope, operationId})) {
      return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), StatusRules.LocalRecord.class)
          : null;
    }
  }

  /**
   * Returns the oldest pending records first. The limit of 200 matches the insert cap.
   */
  public List<StatusRules.LocalRecord> listPending(String scope) {
    List<StatusRules.LocalRecord> out = new ArrayList<>();
    try (Cursor cursor = getReadableDatabase().rawQuery(
        "SELECT json FROM sends WHERE scope=? AND terminal=0 AND legacy=0 ORDER BY created_ms LIMIT 200",
        new String[] {scope})) {
      while (cursor.moveToNext())
        out.add(gson.fromJson(cursor.getString(0), StatusRules.LocalRecord.class));
    }
    return out;
  }

  /**
   * Returns the newest records first, whatever their state. limit must be between 1 and 1000.
   */
  public List<StatusRules.LocalRecord> listRecent(String scope, int limit) {
    if (limit < 1 || limit > 1000) throw new IllegalArgumentException("Journal bound");
    List<StatusRules.LocalRecord> out = new ArrayList<>();
    try (Cursor cursor = getReadableDatabase().rawQuery(
        "SELECT json FROM sends WHERE scope=? ORDER BY created_ms DESC LIMIT ?",
        new String[] {scope, Integer.toString(limit)})) {
      while (cursor.moveToNext())
        out.add(gson.fromJson(cursor.getString(0), StatusRules.LocalRecord.class));
    }
    return out;
  }

  /**
   * The cutoff is now minus 604,800,000 ms (seven days). Pending rows are never deleted here,
   * however old they are.
   */
  public int deleteExpired(long nowMs) {
    return getWritableDatabase().delete("sends",
        "(terminal=1 OR legacy=1) AND created_ms<?",
        new String[] {Long.toString(nowMs - 7L * 24L * 60L * 60L * 1000L)});
  }

  private static ContentValues toContentValues(StatusRules.LocalRecord entry) {
    ContentValues values = new ContentValues();
    values.put("scope", entry.scope);
    values.put("operation_id", entry.operationId);
    values.put("seq", entry.clientSeq);
    values.put("local_revision", entry.localRevision);
    // The terminal flag is derived from the state on each write, so the indexed columns follow the
    // JSON.
    values.put("terminal", StatusRules.isTerminal(entry.state) ? 1 : 0);
    values.put("legacy", entry.legacy ? 1 : 0);
    values.put("created_ms", entry.createdAtMs);
    values.put("json", gson.toJson(entry));
    return values;
  }
}
