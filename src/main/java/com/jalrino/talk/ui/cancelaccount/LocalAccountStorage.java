/*
 * Holds the rules for an account's on-device storage: which account ids are allowed, which
 * database files belong to an account, and the SQL that blocks and removes a deleted actor's rows
 * in a fixed set of tables. Table names in generated SQL come only from LOCAL_STORE_TABLES, and
 * ids pass validateAccountId before being joined into file names.
 */
package com.jalrino.talk.ui.cancelaccount;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocalAccountStorage {
    public static final List<String> LOCAL_STORE_TABLES = Collections.unmodifiableList(Arrays.asList(
            "hidden_ids", "deliveries", "clears", "operations", "events", "cursors", "tombstones"));

    private LocalAccountStorage() {}

    /**
     * Tries the base, -wal, -shm and -journal files even after an earlier one fails. It returns
     * true only if each one is missing or deleted; a directory at one of these paths counts as a
     * failure.
     */
    public static boolean deleteLocalDatabaseFiles(File databaseDirectory, String accountId) {
        validateAccountId(accountId);
        boolean allDeleted = true;
        for (String suffix : new String[]{"", "-wal", "-shm", "-journal"}) {
            File file = new File(databaseDirectory, accountId + "_db" + suffix);
            try {
                // Refuse to delete through symlinks
                File canonicalParent = file.getAbsoluteFile().getParentFile().getCanonicalFile();
                if (!file.getCanonicalFile().equals(new File(canonicalParent, file.getName()))) { allDeleted = false; continue; }
                if (!file.exists()) continue;
                if (!file.isFile() || !file.delete()) allDeleted = false;
            } catch (IOException failure) { allDeleted = false; }
        }
        return allDeleted;
    }

    public static void validateAccountId(String accountId) {
        // The range is 1 to 100 characters of letters, digits and _ . : @ -; a slash is not
        // allowed, so an id cannot reach another directory when joined to a path.
        if (accountId == null || !accountId.matches("[A-Za-z0-9_.:@-]{1,100}")) {
            throw new IllegalArgumentException("Invalid local account");
        }
    }

    /**
     * The table comes first so the triggers can refer to it, followed by a BEFORE INSERT and a
     * BEFORE UPDATE trigger per table: 1 + 7 × 2 = 15 statements.
     */
    public static List<String> buildSchemaStatements() {
        List<String> statements = new ArrayList<>();
        statements.add("CREATE TABLE IF NOT EXISTS deleted_accounts(actor TEXT PRIMARY KEY)");
        for (String table : LOCAL_STORE_TABLES) {
            for (String operation : Arrays.asList("INSERT", "UPDATE")) {
                statements.add("CREATE TRIGGER IF NOT EXISTS deleted_" + table + "_" + operation
                        + " BEFORE " + operation + " ON " + table
                        + " WHEN EXISTS(SELECT 1 FROM deleted_accounts WHERE actor=NEW.actor)"
                        + " BEGIN SELECT RAISE(IGNORE); END");
            }
        }
        return statements;
    }

    public static String buildDeleteStatement(String table) {
        // Any name not in the fixed list is rejected, so caller input never reaches the SQL text.
        if (!LOCAL_STORE_TABLES.contains(table)) throw new IllegalArgumentException("Unknown local store");
        return "DELETE FROM " + table + " WHERE actor=?";
    }
}
