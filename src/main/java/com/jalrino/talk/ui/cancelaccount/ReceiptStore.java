/*
 * Keeps the deletion receipt issued for each account, a pointer to the latest receipt and the last
 * saved progress JSON per receipt, through a pluggable key-value backend. issueReceipt is called
 * first to obtain a receipt. getLatestReceipt and getProgress then read it back, and saveProgress
 * stores fetched status under it.
 */
package com.jalrino.talk.ui.cancelaccount;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ReceiptStore {
    public interface ReceiptBackend {
        boolean save(Map<String, String> values);

        String get(String key);
    }

    /**
     * Static, so issuance is serialized across every ReceiptStore in the process, not just per
     * instance.
     */
    private static final Object LOCK = new Object();

    private final ReceiptBackend storage;

    public ReceiptStore(ReceiptBackend backend) {
        storage = backend;
    }

    public String issueReceipt(String currentAccountId) {
        synchronized (LOCK) {
            if (currentAccountId == null || !currentAccountId.matches("[0-9]{1,20}")) {
                throw new IllegalStateException("Missing account identity");
            }
            String subjectKey = "subject_" + currentAccountId;
            String receipt = storage.get(subjectKey);
            // Reissuing for the same account returns its stored receipt; a new one is generated
            // only when none exists or the stored value is malformed.
            if (!ReceiptTokens.isValidReceipt(receipt)) {
                receipt = ReceiptTokens.generateReceipt();
            }
            Map<String, String> values = new HashMap<>();
            values.put(subjectKey, receipt);
            values.put("latest", receipt);
            if (!storage.save(values)) {
                throw new IllegalStateException("Unable to save deletion receipt");
            }
            return receipt;
        }
    }

    public String getProgress(String latestReceipt) {
        return ReceiptTokens.isValidReceipt(latestReceipt)
                ? storage.get("progress_" + latestReceipt) : null;
    }

    public String getLatestReceipt() {
        String receipt = storage.get("latest");
        return ReceiptTokens.isValidReceipt(receipt) ? receipt : null;
    }

    public void saveProgress(String latestReceipt, String progress) {
        if (!ReceiptTokens.isValidReceipt(latestReceipt)) {
            throw new IllegalArgumentException("Invalid receipt");
        }
        if (!storage.save(Collections.singletonMap("progress_" + latestReceipt, progress))) {
            throw new IllegalStateException("Unable to save deletion status");
        }
    }
}
