// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.CacheDoubleStaticUtils (com.blankj:utilcodex):
// put(key, Serializable) into memory and into a file under cacheDir/cacheUtils; getSerializable(key),
// from memory or else from that file (null when neither has it).
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class CacheDoubleStaticUtils {
    private static final Map<String, Object> MEMORY = new HashMap<>();

    private CacheDoubleStaticUtils() {
    }

    public static void put(String key, Serializable value) {
        synchronized (MEMORY) {
            MEMORY.put(key, value);
        }
        File file = fileFor(key);
        if (value == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception ignored) {
            // The value stays in memory only.
        }
    }

    public static Object getSerializable(String key) {
        synchronized (MEMORY) {
            Object value = MEMORY.get(key);
            if (value != null) return value;
        }
        File file = fileFor(key);
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object value = in.readObject();
            synchronized (MEMORY) {
                MEMORY.put(key, value);
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    private static File fileFor(String key) {
        return new File(new File(Utils.getApp().getCacheDir(), "cacheUtils"), "se_" + key.hashCode());
    }
}
