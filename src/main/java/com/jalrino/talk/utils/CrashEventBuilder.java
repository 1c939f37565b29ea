/*
 * Builds and sanitizes JSON crash events. An event comes from a live Throwable, from the text of
 * an older crash log, or from a stored event that normalizeEvent rebuilds field by field. All
 * paths start from newEvent and keep only exception types, stack frames and device strings that
 * pass whitelists and length caps, so no free-form text is carried. fingerprint hashes source,
 * time, version code and exceptions into a short key. isDue decides when another attempt may run
 * after failures.
 */
package com.jalrino.talk.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrashEventBuilder {
  public static final String DIAGNOSTIC_BUILD = "crash-r1-20261123";
  /**
   * Upper bound on the UTF-8 size of a normalized event, in bytes.
   */
  private static final int MAX_SIZE = 16 * 1024;
  /**
   * MAX_FRAMES caps frames per exception; MAX_PAYLOAD_FRAMES caps them across all exceptions of
   * one event.
   */
  private static final int MAX_FRAMES = 20;
  private static final int MAX_PAYLOAD_FRAMES = 48;
  /**
   * Counts throwables examined per event, causes included. In fromThrowable, skipped ones count
   * too.
   */
  private static final int MAX_EXCEPTIONS = 4;

  /**
   * Requires at least two characters. validIdentifier also demands a dot, so a class without a
   * package is rejected.
   */
  private static final Pattern IDENTIFIER =
      Pattern.compile("[A-Za-z_$][A-Za-z0-9_.$-]{1,180}");

  /**
   * Accepts only the class.method(location) shape, for example com.a.B.run(B.java:42). The other
   * allowed locations are (Unknown Source) and (Native Method), and any extra text fails the full
   * match.
   */
  private static final Pattern FRAME =
      Pattern.compile(
          "[A-Za-z_$][A-Za-z0-9_.$-]{0,160}\\.[A-Za-z0-9_$<>-]{1,100}\\((?:"
              + "[A-Za-z0-9_.$-]{1,100}(?::-?[0-9]{1,10})?|Unknown Source|Native Method)\\)");

  // Frames containing a run of 11 digits are rejected.
  private static final Pattern PHONE_FRAME = Pattern.compile("[0-9]{11}");

  /**
   * Captures a three-part version name and a numeric code from the old log's header.
   */
  private static final Pattern VERSION_HEADER =
      Pattern.compile("版本：([0-9]+\\.[0-9]+\\.[0-9]+) \\(([0-9]+)\\)");

  /**
   * Only these types are taken from old log text. normalizeEvent applies the same list to events
   * whose source is legacy.
   */
  private static final Set<String> KNOWN_LEGACY_TYPES =
      new HashSet<>(
          Arrays.asList(
              "java.lang.RuntimeException",
              "java.lang.NullPointerException",
              "java.lang.IllegalStateException",
              "java.lang.IllegalArgumentException",
              "java.lang.IndexOutOfBoundsException",
              "java.lang.ArrayIndexOutOfBoundsException",
              "java.lang.StringIndexOutOfBoundsException",
              "java.lang.ClassCastException",
              "java.lang.UnsupportedOperationException",
              "java.lang.OutOfMemoryError",
              "java.lang.StackOverflowError",
              "java.lang.NoSuchMethodError",
              "java.lang.VerifyError",
              "java.util.ConcurrentModificationException",
              "java.io.IOException",
              "java.io.FileNotFoundException",
              "com.google.gson.JsonSyntaxException",
              "com.google.gson.JsonParseException",
              "com.google.gson.stream.MalformedJsonException",
              "android.database.sqlite.SQLiteException",
              "android.database.sqlite.SQLiteConstraintException",
              "android.database.sqlite.SQLiteDiskIOException",
              "android.content.res.Resources$NotFoundException",
              "android.view.WindowManager$BadTokenException"));

  /**
   * Truncates first, then replaces every character outside letters, digits and _. /()- with an
   * underscore, so the result never exceeds max; "Galaxy™" becomes "Galaxy_". Null or empty input
   * gives "unknown".
   */
  private static String safe(String value, int max) {
    if (value == null) return "unknown";
    String trimmed = value.substring(0, Math.min(value.length(), max));
    String cleaned = trimmed.replaceAll("[^A-Za-z0-9_. /()-]", "_");
    return cleaned.isEmpty() ? "unknown" : cleaned;
  }

  private static boolean validIdentifier(String value) {
    return value != null && value.contains(".") && IDENTIFIER.matcher(value).matches();
  }

  /**
   * Joins the JSON text of four fields, where a missing field renders as "null". It keeps the
   * first 16 bytes of the SHA-256 digest as 32 lowercase hex characters. Because recordedAt is
   * included, the same crash recorded at two times gives two fingerprints.
   */
  public static String fingerprint(JsonObject event) {
    String stable =
        event.get("source")
            + "|"
            + event.get("recordedAt")
            + "|"
            + event.get("sourceVersionCode")
            + "|"
            + event.get("exceptions");
    try {
      byte[] hash =
          MessageDigest.getInstance("SHA-256").digest(stable.getBytes(StandardCharsets.UTF_8));
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < 16; i++) {
        out.append(String.format(Locale.ROOT, "%02x", hash[i] & 0xff));
      }
      return out.toString();
    } catch (NoSuchAlgorithmException impossible) {
      // Every Java platform must provide SHA-256, so this only satisfies the checked exception.
      throw new IllegalStateException(impossible);
    }
  }

  /**
   * Both version pairs start equal to the running app. The legacy and normalize paths overwrite
   * sourceVersion and sourceVersionCode with the crash's own values. The eventId is a random UUID
   * without dashes, 32 hex characters, which is exactly the form normalizeEvent requires.
   */
  private static JsonObject newEvent(
      long recordedAt, AppDeviceInfo deviceInfo, String source, boolean accountKnown) {
    JsonObject event = new JsonObject();
    event.addProperty("schema", 1);
    event.addProperty("eventId", UUID.randomUUID().toString().replace("-", ""));
    event.addProperty("recordedAt", recordedAt);
    event.addProperty("version", deviceInfo.version);
    event.addProperty("versionCode", deviceInfo.versionCode);
    event.addProperty("sourceVersion", deviceInfo.version);
    event.addProperty("sourceVersionCode", deviceInfo.versionCode);
    event.addProperty("diagnosticBuild", DIAGNOSTIC_BUILD);
    event.addProperty("source", source);
    event.addProperty("sourceAccountKnown", accountKnown);
    event.addProperty("screen", safe(deviceInfo.screen, 120));
    event.addProperty("manufacturer", safe(deviceInfo.manufacturer, 40));
    event.addProperty("model", safe(deviceInfo.model, 80));
    event.addProperty("sdk", deviceInfo.sdk);
    event.addProperty("android", safe(deviceInfo.android, 40));
    event.add("exceptions", new JsonArray());
    event.add("exits", new JsonArray());
    return event;
  }

  /**
   * The 240-character cap and the 11-digit check apply on top of the shape match.
   */
  private static boolean validFrame(String frame) {
    return frame != null
        && frame.length() <= 240
        && FRAME.matcher(frame).matches()
        && !PHONE_FRAME.matcher(frame).find();
  }

  /**
   * Walks the cause chain starting from the outer throwable. Returns null for null input, or when
   * none of the first four throwables has a valid type.
   */
  public static JsonObject fromThrowable(
      Throwable throwable, long recordedAt, AppDeviceInfo deviceInfo, boolean accountKnown) {
    if (throwable == null) return null;
    JsonObject event = newEvent(recordedAt, deviceInfo, "java", accountKnown);
    JsonArray exceptions = event.getAsJsonArray("exceptions");
    IdentityHashMap<Throwable, Boolean> seen = new IdentityHashMap<>();
    Throwable current = throwable;
    int frameCount = 0;
    for (int depth = 0; current != null && depth < MAX_EXCEPTIONS; depth++) {
      // Uses identity rather than equals, so a cause chain that loops back stops here instead of
      // repeating.
      if (seen.put(current, true) != null) break;
      String type = current.getClass().getName();
      // A type that fails the check is skipped, yet it still uses up one of the MAX_EXCEPTIONS
      // steps and its cause is still followed.
      if (validIdentifier(type)) {
        JsonObject exception = new JsonObject();
        exception.addProperty("type", type);
        JsonArray frames = new JsonArray();
        for (StackTraceElement element : current.getStackTrace()) {
          String frame = element.toString();
          // Invalid frames are dropped without counting. Once either cap is reached, the rest of
          // the trace is still iterated but ignored.
          if (validFrame(frame)
              && frames.size() < MAX_FRAMES
              && frameCount < MAX_PAYLOAD_FRAMES) {
            frames.add(frame);
            frameCount++;
          }
        }
        exception.add("frames", frames);
        exceptions.add(exception);
      }
      current = current.getCause();
    }
    return exceptions.size() == 0 ? null : event;
  }

  /**
   * Recovers the version header, the time line and known exception type names from an older text
   * log, but never frames. Returns null for empty text or when no known type appears.
   */
  public static JsonObject fromLegacyText(
      String text, long fallbackWhen, AppDeviceInfo deviceInfo) {
    if (text == null || text.isEmpty()) return null;
    // Only the first 128K characters are scanned.
    String capped = text.substring(0, Math.min(128 * 1024, text.length()));
    JsonObject event = newEvent(fallbackWhen, deviceInfo, "legacy", false);
    Matcher version = VERSION_HEADER.matcher(capped);
    if (version.find()) {
      // A version code too large for int throws here, leaving the running app's values in place.
      try {
        event.addProperty("sourceVersion", version.group(1));
        event.addProperty("sourceVersionCode", Integer.parseInt(version.group(2)));
      } catch (RuntimeException ignored) {
      }
    }
    Matcher date = Pattern.compile("时间：([^\\r\\n]+)").matcher(capped);
    if (date.find()) {
      try {
        // Parsing is strict, so a time that does not fit the pattern leaves fallbackWhen as
        // recordedAt.
        SimpleDateFormat legacyDate =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.ROOT);
        legacyDate.setLenient(false);
        event.addProperty("recordedAt", legacyDate.parse(date.group(1)).getTime());
      } catch (Exception ignored) {
      }
    }
    // The running app's screen says nothing about the old crash, so it is replaced.
    event.addProperty("screen", "unknown");
    JsonArray exceptions = event.getAsJsonArray("exceptions");
    // Each line is cut at its first colon, so "Caused by: java.io.IOException: disk full" yields
    // java.io.IOException. The same type on two lines is added twice, up to four entries.
    for (String line : capped.split("\\r?\\n")) {
      line = line.trim();
      if (line.startsWith("Caused by: ")) line = line.substring("Caused by: ".length());
      if (line.startsWith("at ")) continue;
      int colon = line.indexOf(':');
      String type = colon >= 0 ? line.substring(0, colon) : line;
      if (KNOWN_LEGACY_TYPES.contains(type) && exceptions.size() < MAX_EXCEPTIONS) {
        JsonObject exception = new JsonObject();
        exception.addProperty("type", type);
        exception.add("frames", new JsonArray());
        exceptions.add(exception);
      }
    }
    return exceptions.size() == 0 ? null : event;
  }

  /**
   * A missing key, a JSON null or a non-primitive value all throw inside and yield the fallback.
   */
  private static String string(JsonObject object, String name, String fallback) {
    try {
      return object.get(name).getAsString();
    } catch (RuntimeException ignored) {
      return fallback;
    }
  }

  /**
   * Rebuilds a stored event through newEvent instead of copying it, so only known fields survive
   * and every list is filtered again. A missing or wrongly typed required field, such as
   * versionCode, sdk, recordedAt or an exit's time, throws, and the catch turns that into null.
   */
  public static JsonObject normalizeEvent(JsonObject raw) {
    if (raw == null) return null;
    try {
      AppDeviceInfo deviceInfo = new AppDeviceInfo(
          string(raw, "version", "1.0.14"),
          raw.get("versionCode").getAsInt(),
          string(raw, "screen", "unknown"),
          string(raw, "manufacturer", "unknown"),
          string(raw, "model", "unknown"),
          raw.get("sdk").getAsInt(),
          string(raw, "android", "unknown"));
      long recordedAt = raw.get("recordedAt").getAsLong();
      boolean accountKnown =
          raw.has("sourceAccountKnown") && raw.get("sourceAccountKnown").getAsBoolean();
      JsonObject event =
          newEvent(recordedAt, deviceInfo, string(raw, "source", "java"), accountKnown);
      // Replaces newEvent's random id with the stored one to keep the event's identity. Anything
      // other than 32 lowercase hex characters discards the whole event.
      String eventId = string(raw, "eventId", "");
      if (!eventId.matches("[a-f0-9]{32}")) return null;
      event.addProperty("eventId", eventId);
      event.addProperty("sourceVersion", string(raw, "sourceVersion", deviceInfo.version));
      event.addProperty("sourceVersionCode", raw.get("sourceVersionCode").getAsInt());
      int frameCount = 0;
      JsonArray outExceptions = event.getAsJsonArray("exceptions");
      if (raw.has("exceptions") && raw.get("exceptions").isJsonArray()) {
        for (JsonElement exceptionElement : raw.getAsJsonArray("exceptions")) {
          if (outExceptions.size() >= MAX_EXCEPTIONS) break;
          if (!exceptionElement.isJsonObject()) continue;
          JsonObject inputException = exceptionElement.getAsJsonObject();
          String type = string(inputException, "type", "");
          if (!validIdentifier(type)) continue;
          // Legacy events keep only listed types and never frames, matching what fromLegacyText
          // produces.
          if ("legacy".equals(string(raw, "source", "")) && !KNOWN_LEGACY_TYPES.contains(type)) continue;
          JsonObject outputException = new JsonObject();
          outputException.addProperty("type", type);
          JsonArray outFrames = new JsonArray();
          if (!"legacy".equals(string(raw, "source", ""))
              && inputException.has("frames")
              && inputException.get("frames").isJsonArray()) {
            for (JsonElement frameElement : inputException.getAsJsonArray("frames")) {
              // The frame caps mirror fromThrowable: 20 per exception and 48 in total.
              if (frameCount >= MAX_PAYLOAD_FRAMES || outFrames.size() >= MAX_FRAMES) break;
              if (frameElement.isJsonPrimitive()
                  && frameElement.getAsJsonPrimitive().isString()
                  && validFrame(frameElement.getAsString())) {
                outFrames.add(frameElement.getAsString());
                frameCount++;
              }
            }
          }
          outputException.add("frames", outFrames);
          outExceptions.add(outputException);
        }
      }
      JsonArray outExits = event.getAsJsonArray("exits");
      if (raw.has("exits") && raw.get("exits").isJsonArray()) {
        for (JsonElement exitElement : raw.getAsJsonArray("exits")) {
          // Keeps at most four exits and only reasons 4 and 5, each reduced to time, reason and
          // status.
          if (outExits.size() >= 4) break;
          if (!exitElement.isJsonObject()) continue;
          JsonObject exit = exitElement.getAsJsonObject();
          int reason = exit.get("reason").getAsInt();
          if (reason != 4 && reason != 5) continue;
          JsonObject outExit = new JsonObject();
          outExit.addProperty("time", exit.get("time").getAsLong());
          outExit.addProperty("reason", reason);
          outExit.addProperty("status", exit.get("status").getAsInt());
          outExits.add(outExit);
        }
      }
      // An event must carry at least one exception or exit.
      if (event.getAsJsonArray("exceptions").size() == 0
          && event.getAsJsonArray("exits").size() == 0)
        return null;
      // Size is measured on the rebuilt event, so a larger input passes if filtering brings it
      // under 16 KiB.
      if (event.toString().getBytes(StandardCharsets.UTF_8).length > MAX_SIZE) return null;
      return event;
    } catch (RuntimeException ignored) {
      return null;
    }
  }

  /**
   * Starts with empty exception and exit lists and a source version code of 0. normalizeEvent
   * would return null for it until an exit with reason 4 or 5 is added.
   */
  public static JsonObject systemExitEvent(long recordedAt, AppDeviceInfo deviceInfo) {
    JsonObject event = newEvent(recordedAt, deviceInfo, "system-exit", false);
    event.addProperty("sourceVersionCode", 0);
    return event;
  }

  // Due after a day, or after 30 seconds while fewer than three failures have occurred.
  public static boolean isDue(int failures, long lastAttemptAt, long now) {
    // No earlier attempt or no recorded failure means due at once, and a clock earlier than the
    // last attempt is never due. For example, 2 failures with 45 seconds elapsed is due, while 3
    // failures with 45 seconds elapsed waits for the full day.
    if (lastAttemptAt <= 0 || failures <= 0) return true;
    if (now < lastAttemptAt) return false;
    long elapsed = now - lastAttemptAt;
    if (elapsed >= 24 * 60 * 60 * 1000L) return true;
    return failures < 3 && elapsed >= 30 * 1000L;
  }

  /**
   * Carries device and build values unchanged. newEvent reads the package-private fields directly,
   * and only the string fields are passed through safe there.
   */
  public static final class AppDeviceInfo {
    final String version;
    final int versionCode;
    final String screen;
    final String manufacturer;
    final String model;
    final int sdk;
    final String android;

    public AppDeviceInfo(
        String version,
        int versionCode,
        String screen,
        String manufacturer,
        String model,
        int sdk,
        String android) {
      this.version = version;
      this.versionCode = versionCode;
      this.screen = screen;
      this.manufacturer = manufacturer;
      this.model = model;
      this.sdk = sdk;
      this.android = android;
    }
  }
}
