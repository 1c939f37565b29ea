/*
 * Declares close and delete, both without checked exceptions, unlike java.io.Closeable.
 */
package com.jalrino.talk.utils;

public interface Closeable {

    void close();

    void delete();
}
