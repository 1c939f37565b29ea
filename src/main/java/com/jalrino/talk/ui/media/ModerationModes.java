/*
 * Turns a capabilities object and an error code into LEGACY, MANAGED or UNAVAILABLE.
 * resolveNamedMode applies the same rules to prefixed mode and enabled fields, and falls back to
 * the global fields when neither prefixed field exists.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;

public final class ModerationModes {
  private ModerationModes() {}

  public static String resolveMode(JsonObject capabilities, String errorCode) {
    // CAPABILITY_ABSENT is the only error code that yields LEGACY; every other code yields
    // UNAVAILABLE.
    if ("CAPABILITY_ABSENT".equals(errorCode)) return "LEGACY";
    if (errorCode != null || capabilities == null) return "UNAVAILABLE";
    // A missing or mistyped field throws from the accessors and falls into the catch below as
    // UNAVAILABLE.
    try {
      if (capabilities.get("protocol").getAsInt() != 1) {
        return "UNAVAILABLE";
      }
      String mode = capabilities.get("mode").getAsString();
      if ("OFF".equals(mode) || "OBSERVE".equals(mode)) {
        return "LEGACY";
      }
      if ("ENFORCE".equals(mode) && capabilities.get("enabled").getAsBoolean()) {
        return "MANAGED";
      }
      return "UNAVAILABLE";
    } catch (RuntimeException ignored) {
      return "UNAVAILABLE";
    }
  }

  public static String resolveNamedMode(
      JsonObject capabilities, String errorCode, String prefix) {
    if (prefix == null || prefix.isEmpty()) return resolveMode(capabilities, errorCode);
    if (errorCode != null || capabilities == null) return resolveMode(capabilities, errorCode);
    String modeName = prefix + "Mode";
    String enabledName = prefix + "Enabled";
    if (!capabilities.has(modeName) && !capabilities.has(enabledName)) {
      return resolveMode(capabilities, errorCode);
    }
    try {
      // If only one prefixed field exists, the other is added as JSON null. For example, fooMode
      // OFF with no fooEnabled still gives LEGACY, but ENFORCE with no fooEnabled gives
      // UNAVAILABLE.
      JsonObject scoped = new JsonObject();
      scoped.add("protocol", capabilities.get("protocol"));
      scoped.add("mode", capabilities.get(modeName));
      scoped.add("enabled", capabilities.get(enabledName));
      return resolveMode(scoped, null);
    } catch (RuntimeException ignored) {
      return "UNAVAILABLE";
    }
  }
}
