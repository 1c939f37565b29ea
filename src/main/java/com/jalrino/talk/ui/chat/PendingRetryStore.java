package com.jalrino.talk.ui.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PendingRetryStore {
    private static final int MAX_ENTRIES = 512;
    private static final int MAX_PER_ACCOUNT = 128;

    public static final class RetryEntry {
        public String account;
        public String endpoint;
        public String target;
        public long cutoff;
        public long nextAt;
        public int attempts;
    }

    public interface RetryStorage {
        Map<String, String> loadEntries();

        boolean saveEntry(String key, String json);

        boolean remove(String key);
    }

    private final RetryStorage storage;
    private final Map<String, RetryEntry> entries = new LinkedHashMap<>();

    public PendingRetryStore(RetryStorage storage) {
        this.storage = storage;
        Map<String, String> loaded = storage.loadEntries();
        for (Map.Entry<String, String> item : loaded.entrySet()) {
            try {
                RetryEntry entry = fromJson(item.getValue());
                entry.attempts = Math.max(0, Math.min(20, entry.attempts));
                entry.nextAt = Math.max(0, Math.min(System.currentTimeMillis() + 300000L, entry.nextAt));
                if (isValid(entry) && item.getKey().equals(keyOf(entry)) && entries.size() < MAX_ENTRIES) {
                    entries.put(item.getKey(), entry);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    public boolean enqueue(String account, String endpoint, String target, long cutoff) {
        RetryEntry incoming = new RetryEntry();
        incoming.account = account;
        incoming.endpoint = endpoint;
        incoming.target = target;
        incoming.cutoff = cutoff;
        if (!isValid(incoming)) {
            return false;
        }
        String key = keyOf(incoming);
        RetryEntry current = entries.get(key);
        if (current != null && current.cutoff >= cutoff) {
            return true;
        }
        if (current == null) {
            int accountCount = 0;
            for (RetryEntry entry : entries.values()) {
                if (account.equals(entry.account)) {
                    accountCount++;
                }
            }
            if (entries.size() >= MAX_ENTRIES || accountCount >= MAX_PER_ACCOUNT) {
                return false;
            }
        }
        if (!storage.saveEntry(key, toJson(incoming))) {
            return false;
        }
        entries.put(key, incoming);
        return true;
    }

    public RetryEntry findEarliest(String account, String endpoint) {
        RetryEntry result = null;
        for (RetryEntry entry : entries.values()) {
            if (!entry.account.equals(account) || !entry.endpoint.equals(endpoint)) {
                continue;
            }
            if (result == null || entry.nextAt < result.nextAt) {
                result = entry;
            }
        }
        return result;
    }

    public boolean removeEntry(RetryEntry expected) {
        String key = keyOf(expected);
        RetryEntry current = entries.get(key);
        if (current == null || current.cutoff != expected.cutoff) {
            return true;
        }
        if (!storage.remove(key)) {
            return false;
        }
        entries.remove(key);
        return true;
    }

    public boolean reschedule(RetryEntry expected, long now) {
        String key = keyOf(expected);
        RetryEntry current = entries.get(key);
        if (current == null || current.cutoff != expected.cutoff) {
            return true;
        }
        RetryEntry next = new RetryEntry();
        next.account = current.account;
        next.endpoint = current.endpoint;
        next.target = current.target;
        next.cutoff = current.cutoff;
        next.attempts = Math.min(20, current.attempts + 1);
        // Exponential backoff capped at five minutes.
        next.nextAt = now + Math.min(300000L, 1000L << Math.min(9, next.attempts - 1));
        if (!storage.saveEntry(key, toJson(next))) {
            return false;
        }
        entries.put(key, next);
        return true;
    }

    private static String keyOf(RetryEntry entry) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((entry.account + '\u0000' + entry.endpoint + '\u0000' + entry.target).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder("pending:");
            for (byte value : digest) {
                builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            }
            return builder.toString();
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static boolean isValid(RetryEntry entry) {
        return entry != null
                && isLengthWithin(entry.account, 256)
                && isLengthWithin(entry.endpoint, 2048)
                && isLengthWithin(entry.target, 256)
                && entry.cutoff > 0
                && entry.attempts >= 0
                && entry.attempts <= 20
                && entry.nextAt >= 0;
    }

    private static boolean isLengthWithin(String value, int maxLength) {
        return value != null && !value.isEmpty() && value.length() <= maxLength;
    }

    private static String toJson(RetryEntry entry) {
        JsonObject object = new JsonObject();
        object.addProperty("account", entry.account);
        object.addProperty("endpoint", entry.endpoint);
        object.addProperty("target", entry.target);
        object.addProperty("cutoff", entry.cutoff);
        object.addProperty("attempts", entry.attempts);
        object.addProperty("nextAt", entry.nextAt);
        return object.toString();
    }

    private static RetryEntry fromJson(String json) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        RetryEntry entry = new RetryEntry();
        entry.account = object.get("account").getAsString();
        entry.endpoint = object.get("endpoint").getAsString();
        entry.target = object.get("target").getAsString();
        entry.cutoff = Long.parseLong(object.get("cutoff").getAsString());
        entry.attempts = Integer.parseInt(object.get("attempts").getAsString());
        entry.nextAt = Long.parseLong(object.get("nextAt").getAsString());
        return entry;
    }
}
