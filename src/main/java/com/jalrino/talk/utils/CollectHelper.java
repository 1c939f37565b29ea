package com.jalrino.talk.utils;

/**
 * Collect (favourite) action of the share sheet; the sheet offers the collect entry only when it
 * has one.
 */
public class CollectHelper {
}
