package com.jalrino.talk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/** Reads Serializable objects kept as files in the app's private files directory. */
public class ObjectStorage {

    private ObjectStorage() {
    }

    /** The object stored under name, or null when there is none or it cannot be read. */
    public static Object readObject(Context context, String name) {
        if (context == null || name == null) return null;
        File file = new File(context.getFilesDir(), name);
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
