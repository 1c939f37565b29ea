/*
 * Models the quote attached to a chat message: a display name, a text snippet, an optional
 * MessagePayload, and the source sender id, source message id and state when those are known.
 * serialize writes a header, then optional "[mina-source:v1:…]" and "[mina-quote:v2:…]" blocks
 * each ending in "]\n", then the reply body. parse reads that layout back into a ParsedMessage.
 * resolveState decides whether the source is still active, using a stored non-active state when
 * there is one and otherwise the process-wide StateResolver. An inactive quote is shown as a fixed
 * notice in place of its content.
 */
package com.jalrino.talk.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class QuotedMessage {
    /**
     * When parsing, each block ends at the first "]\n" after its prefix, so the JSON inside a
     * block cannot contain that sequence.
     */
    private static final String QUOTE_PREFIX = "[mina-quote:v2:";
    private static final String SOURCE_PREFIX = "[mina-source:v1:";

    public static final class ParsedMessage {
        public final String remainder;
        public final QuotedMessage message;

        private ParsedMessage(QuotedMessage quotedMessage, String body) {
            message = quotedMessage;
            remainder = body;
        }
    }

    public interface StateResolver {
        String resolve(String senderId, String messageId);
    }

    /**
     * Until setStateResolver replaces it, the default resolver reports every source as active. The
     * field is volatile, so a resolver set on one thread is seen on others. resolveState calls the
     * resolver whenever both ids are present and the stored state is active.
     */
    private static volatile StateResolver stateResolver =
            (senderId, messageId) -> "active";

    public static void setStateResolver(StateResolver resolver) {
        stateResolver = resolver;
    }

    private static final String STATE_ACTIVE = "active";
    private static final String STATE_RECALLED = "recalled";
    private static final String STATE_UNRESOLVED = "unresolved";

    public final String displayName;
    public final String content;
    public final MessagePayload quote;
    public final String senderId;
    public final String messageId;
    private final String state;

    private QuotedMessage(String name, String text) {
        this(name, text, null);
    }

    private QuotedMessage(String name, String text, MessagePayload payload) {
        this(name, text, payload, "", "", STATE_ACTIVE);
    }

    /**
     * Null ids become "", and a null or empty state becomes active. The name is capped at 40 code
     * points. In content, 」 is replaced with ） and the text is trimmed, but its length is not
     * capped.
     */
    private QuotedMessage(String name, String text, MessagePayload payload,
                          String senderId, String messageId, String state) {
        this.senderId = senderId == null ? "" : senderId;
        this.messageId = messageId == null ? "" : messageId;
        this.state = state == null || state.isEmpty() ? STATE_ACTIVE : state;
        this.quote = payload;
        this.displayName = sanitize(name, 40);
        this.content = text == null ? "" : text
                .replace('」', '）').trim();
    }

    public static QuotedMessage of(String name, String text) {
        return new QuotedMessage(name, text);
    }

    public static QuotedMessage create(String name, String text, String payloadJson) {
        return new QuotedMessage(name, text, MessagePayload.fromJson(payloadJson));
    }

    public QuotedMessage withSender(String senderId, String messageId, String state) {
        return new QuotedMessage(displayName, content, quote, senderId, messageId, state);
    }

    /**
     * A stored non-active state is returned as is. Missing ids count as active without asking the
     * resolver. Otherwise the resolver is asked again on every call, since its answer is not
     * cached.
     */
    public String resolveState() {
        if (!STATE_ACTIVE.equals(state)) {
            return state;
        }
        if (senderId.isEmpty() || messageId.isEmpty()) {
            return STATE_ACTIVE;
        }
        return stateResolver.resolve(senderId, messageId);
    }

    public boolean isActive() {
        return STATE_ACTIVE.equals(resolveState());
    }

    /**
     * A non-active quote is replaced by a copy whose content is a notice and whose payload is
     * dropped. "unresolved" maps to 引用来源无法确认, "recalled" to 原消息已撤回, and any other non-active state
     * to 原消息已删除.
     */
    public QuotedMessage withFallbackText() {
        if (isActive()) {
            return this;
        }
        String fallback = STATE_UNRESOLVED.equals(resolveState())
                ? "引用来源无法确认"
                : STATE_RECALLED.equals(resolveState())
                        ? "原消息已撤回"
                        : "原消息已删除";
        return new QuotedMessage(displayName, fallback, null, senderId, messageId,
                resolveState());
    }

    public QuotedMessage ensureResolved() {
        // When either id is missing, the ids are cleared and the state is set to unresolved, so
        // the result carries the 引用来源无法确认 notice. When both ids are present, the quote is returned
        // unchanged.
        return senderId.isEmpty() || messageId.isEmpty()
                ? withSender("", "", STATE_UNRESOLVED).withFallbackText()
                : this;
    }

    public String buildDisplayText() {
        String body;
        if (!isActive()) {
            body = STATE_UNRESOLVED.equals(resolveState())
                    ? "引用来源无法确认"
                    : STATE_RECALLED.equals(resolveState())
                            ? "原消息已撤回"
                            : "原消息已删除";
        } else {
            // For an active quote, a non-empty payload title is shown in place of the content, for
            // example a link card's cx_title.
            body = quote != null && !quote.title.isEmpty() ? quote.title : content;
        }
        return (displayName.isEmpty() ? "" : displayName) + "" + body;
    }

    public static boolean isSupportedType(int type) {
        // All 14 listed types are accepted. createFromType has its own cases for only some of
        // them; the rest fall to its default branch.
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 5
                || type == 6 || type == 9 || type == 10 || type == 13
                || type == 14 || type == 16 || type == 17 || type == 20
                || type == 22;
    }

    public static QuotedMessage createFromType(
            int type, String content, String name) {
        String snippet;
        switch (type) {
            case 1:
                // A type 1 text that itself begins with a quote header is reduced to its body, so
                // the nested quote is not repeated in the snippet.
                ParsedMessage parsed = parse(content);
                snippet = parsed != null ? parsed.remainder : content;
                break;
            case 2:
                snippet = "";
                break;
            case 3:
                snippet = "";
                break;
            case 4:
                snippet = "";
                break;
            case 5:
                // extractJsonField returns its value with a leading space, or "" when the field is
                // missing.
                snippet = "" + extractJsonField(content, "fileName");
                break;
            case 6:
                snippet = "";
                break;
            case 9:
                snippet = "";
                break;
            case 10:
                snippet = "" + extractJsonField(content, "displayName");
                break;
            case 13:
                snippet = "";
                break;
            default:
                snippet = "";
                break;
        }
        // The payload is parsed independently of the snippet and is null for types that
        // parseByType does not accept.
        MessagePayload payload = MessagePayload.parseByType(type, content);
        return new QuotedMessage(name, snippet, payload);
    }

    public static String formatForDisplay(String text) {
        ParsedMessage parsed = parse(text);
        // Text that fails to parse is returned unchanged. Otherwise the result is the body, a
        // newline, then the quote's display text.
        return parsed != null ? parsed.remainder + "\n" + parsed.message.buildDisplayText() : text;
    }

    public static ParsedMessage parse(String text) {
        if (text == null || !text.startsWith("")) {
            return null;
        }
        int headerEnd = text.indexOf("", 4);
        if (headerEnd < 4) {
            return null;
        }

        String header = text.substring(4, headerEnd);
        // Only the first fullwidth colon '：' splits the header, so the quoted part may contain
        // more colons. A header with no colon, or one starting with a colon, is rejected.
        int separator = header.indexOf('：');
        if (separator <= 0) {
            return null;
        }
        String name = header.substring(0, separator);
        String quoted = header.substring(separator + 1);
        // The name must be non-blank, at most 40 code points long and on a single line; otherwise
        // parse returns null.
        if (name.trim().isEmpty()
                || name.codePointCount(0, name.length()) > 40
                || name.indexOf('\n') >= 0) {
            return null;
        }

        String remainder = text.substring(headerEnd + 2);
        MessagePayload quote = null;
        String sourceId = "";
        String sourceMessageId = "";
        String sourceState = STATE_ACTIVE;
        if (remainder.startsWith(SOURCE_PREFIX)) {
            int end = remainder.indexOf("]\n", SOURCE_PREFIX.length());
            // The source JSON must end within the first 1000 characters of the remainder. A
            // missing or non-string field throws a RuntimeException, and the block is then left in
            // the body.
            if (end >= 0 && end <= 1000) {
                try {
                    JsonObject source = new JsonParser().parse(
                            remainder.substring(SOURCE_PREFIX.length(), end))
                            .getAsJsonObject();
                    sourceId = source.get("").getAsString();
                    sourceMessageId = source.get("messageId").getAsString();
                    sourceState = source.get("state").getAsString();
                    remainder = remainder.substring(end + 2);
                } catch (RuntimeException ignored) {
                    // Malformed source metadata stays part of the message body.
                }
            }
        }
        if (remainder.startsWith(QUOTE_PREFIX)) {
            int end = remainder.indexOf("]\n", QUOTE_PREFIX.length());
            // The quote block is consumed only when fromJson accepts it. Its 10,000-character
            // limit matches the limit in fromJson.
            if (end >= 0 && end <= 10000) {
                quote = MessagePayload.fromJson(remainder.substring(
                        QUOTE_PREFIX.length(), end));
                if (quote != null) {
                    remainder = remainder.substring(end + 2);
                }
            }
        }
        return new ParsedMessage(
                new QuotedMessage(name, quoted,
                        quote, sourceId, sourceMessageId, sourceState),
                remainder);
    }

    public String serialize(String text) {
        // Content and payload come from withFallbackText, so an inactive quote serialises its
        // notice and no payload block.
        QuotedMessage resolved = withFallbackText();
        String source;
        // A messageId of "" or "0" leaves out the source block. Otherwise the state written is the
        // live answer from resolveState.
        if (messageId.isEmpty() || "0".equals(messageId)) {
            source = "";
        } else {
            JsonObject value = new JsonObject();
            value.addProperty("", senderId);
            value.addProperty("messageId", messageId);
            value.addProperty("state", resolveState());
            source = SOURCE_PREFIX + value.toString() + "]\n";
        }
        // The caller's text is appended last and unchanged, which is where parse expects the
        // remainder to begin.
        return "" + (displayName.isEmpty() ? "" : displayName) + ""
                + resolved.content + "" + source
                + (resolved.quote == null ? ""
                : QUOTE_PREFIX + resolved.quote.toJson() + "]\n") + text;
    }

    public String previewText(int maxCodePoints) {
        // Passing Integer.MAX_VALUE to sanitize only trims the text and replaces 」; it does not
        // cap the length.
        String preview = sanitize(buildDisplayText(), Integer.MAX_VALUE);
        // A limit below 1 is raised to 1. The cut is made on a code-point boundary, so emoji are
        // kept whole.
        int limit = Math.max(1, maxCodePoints);
        if (preview.codePointCount(0, preview.length()) <= limit) {
            return preview;
        }
        return preview.substring(0, preview.offsetByCodePoints(0, limit)) + "";
    }

    private static String sanitize(String value, int maxCodePoints) {
        if (value == null) {
            return "";
        }
        String sanitized = value
                .replace('」', '）')
                .trim();
        return sanitized.codePointCount(0, sanitized.length()) <= maxCodePoints
                ? sanitized
                : sanitized.substring(0, sanitized.offsetByCodePoints(0, maxCodePoints));
    }

    private static String extractJsonField(String json, String field) {
        try {
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            String value = object.has(field) && object.get(field).isJsonPrimitive() ?
                    object.get(field).getAsString() : "";
            // An empty value, a missing field or invalid JSON gives "". Otherwise the value comes
            // back with a leading space, ready to be appended.
            return value.isEmpty() ? "" : " " + value;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
