package com.jalrino.talk.utils;

import java.util.Collections;
import java.util.List;

/**
 * A quoted message as the chat input, the message list and the quote preview handle it: who sent
 * it, its summary, an optional rich card (picture, video, sticker…), the group and message it
 * points to and that message's state ("active", "unresolved", "recalled", "deleted", …).
 * <p>
 * The quote envelope inside message text is read and written by {@link QuotedMessage}, which
 * owns that format; this class adds the reference handling around it. Status checks and cached
 * source content come from the hooks the management repository registers.
 * <p>
 * Field aliases kept for the callers: {@code gid} = {@code groupId}; {@code id} is the group id
 * and {@code text} the message id when quotes are cached (ResourceCache keys), {@code key} is the
 * message id, {@code richCard} = {@code card}, {@code media} = {@code card}, {@code origin} =
 * {@code sender}.
 */
public final class MessageContentParser {

    /** Hooks the management repository registers for quote status and cached source content. */
    public interface EnvelopeHooks {
        /** The known state of the message, or null when it is not known. */
        String resolveKey(String gid, String messageId);

        /** Cached source content for the quote, or null. */
        MessageContentParser parse(MessageContentParser message);
    }

    /** Result of reading message text: the quote it carries and the rest of the text. */
    public static final class ParsedContent {
        public final MessageContentParser quote;
        public final String body;
        public final Descriptor descriptor;

        ParsedContent(MessageContentParser quote, String body) {
            this.quote = quote;
            this.body = body;
            this.descriptor = new Descriptor(quote);
        }
    }

    /** The references a parsed text carries (its quote, when that points to a message). */
    public static final class Descriptor {
        public final List<MessageContentParser> items;
        private final MessageContentParser quote;

        Descriptor(MessageContentParser quote) {
            this.quote = quote;
            this.items = quote == null || quote.messageId.isEmpty()
                    ? Collections.emptyList() : Collections.singletonList(quote);
        }

        public String getState() {
            return quote == null ? STATE_ACTIVE : quote.getState();
        }

        public Renderer getRenderer() {
            return new Renderer(quote);
        }
    }

    /** Renders a parsed text for display: the body followed by the quote line. */
    public static final class Renderer {
        private final MessageContentParser quote;

        Renderer(MessageContentParser quote) {
            this.quote = quote;
        }

        public String render(String body) {
            return quote == null ? body : body + "\n" + quote.text();
        }
    }

    /** The quote ready to go into an outgoing message. */
    public static final class Envelope {
        private final MessageContentParser quote;

        Envelope(MessageContentParser quote) {
            this.quote = quote;
        }

        /** The outgoing text with this quote in front of it. */
        public String applyTo(String content) {
            return quote.toQuotedMessage().serialize(content == null ? "" : content);
        }
    }

    private static final String STATE_ACTIVE = "active";
    private static final String STATE_UNRESOLVED = "unresolved";
    private static final int MAX_SUMMARY = 72;

    private static volatile EnvelopeHooks hooks;

    public final String sender;
    public final String origin;
    public final String summary;
    public final String preview;
    public final RichCard card;
    public final RichCard richCard;
    public final RichCard media;
    public final String groupId;
    public final String gid;
    public final String messageId;
    public final String id;
    public final String text;
    public final String key;
    public final String tag;
    public final String extra;
    private final String state;
    /** Type and raw content of the quoted message when the quote was made from one (0 / null otherwise). */
    private final int contentType;
    private final String rawContent;
    private final boolean hasContent;

    private MessageContentParser(String sender, String summary, String preview, RichCard card,
                                 String groupId, String messageId, String state, String tag,
                                 String extra, int contentType, String rawContent, boolean hasContent) {
        this.sender = sender == null ? "" : sender;
        this.origin = this.sender;
        this.summary = summary == null ? "" : summary;
        this.preview = preview == null ? this.summary : preview;
        this.card = card;
        this.richCard = card;
        this.media = card;
        this.groupId = groupId == null ? "" : groupId;
        this.gid = this.groupId;
        this.messageId = messageId == null ? "" : messageId;
        this.id = this.groupId;
        this.text = this.messageId;
        this.key = this.messageId;
        this.state = state == null || state.isEmpty() ? STATE_ACTIVE : state;
        this.tag = tag == null ? "" : tag;
        this.extra = extra == null ? "" : extra;
        this.contentType = contentType;
        this.rawContent = rawContent;
        this.hasContent = hasContent;
    }

    private MessageContentParser copy(String groupId, String messageId, String state, String tag) {
        return new MessageContentParser(sender, summary, preview, card, groupId, messageId, state, tag,
                extra, contentType, rawContent, hasContent);
    }

    public static void register(EnvelopeHooks envelopeHooks) {
        hooks = envelopeHooks;
    }

    /** A quote from a sender name and summary, pointing to no message yet. */
    public static MessageContentParser create(String sender, String summary) {
        return create(sender, summary, null);
    }

    /** Like create(sender, summary), with the card saved by saveState (JSON, may be null). */
    public static MessageContentParser create(String sender, String summary, String cardJson) {
        RichCard card = cardJson == null ? null : RichCard.fromJson(cardJson);
        return new MessageContentParser(sender, summary, null, card, "", "", STATE_ACTIVE, "", "",
                0, null, summary != null && !summary.isEmpty());
    }

    /** A quote of a message of the given content type and content, sent by sender. */
    public static MessageContentParser fromMessage(int contentType, String content, String sender) {
        QuotedMessage quoted = QuotedMessage.createFromType(contentType, content, sender);
        RichCard card = RichCard.fromTypedJson(contentType, content);
        return new MessageContentParser(sender, quoted.content, previewFor(contentType, quoted.content),
                card, "", "", STATE_ACTIVE, "", "", contentType, content, true);
    }

    /** A quote rebuilt from the source message the server returned, keeping the sender name. */
    public static MessageContentParser fromContent(int contentType, String content, String origin) {
        return fromMessage(contentType, content, origin);
    }

    private static String previewFor(int contentType, String summary) {
        switch (contentType) {
            case 3:
                return "[图片]";
            case 6:
                return "[视频]";
            case 13:
                return "[表情]";
            default:
                return summary;
        }
    }

    public static boolean isQuotable(int contentType) {
        return QuotedMessage.isSupportedType(contentType);
    }

    /** Reads the quote in a message text; null when the text carries none. */
    public static ParsedContent parse(String content) {
        QuotedMessage.ParsedMessage parsed = QuotedMessage.parse(content);
        if (parsed == null) return null;
        QuotedMessage message = parsed.message;
        MessageContentParser quote = new MessageContentParser(message.displayName, message.content, null,
                null, message.senderId, message.messageId, message.resolveState(), "", "", 0, null, true);
        return new ParsedContent(quote, parsed.remainder);
    }

    /** The message text as shown in lists: the body with the quote line after it. */
    public static String format(String content) {
        return QuotedMessage.formatForDisplay(content);
    }

    /** The text a user typed, without the quote in front of it. */
    public static String extractText(String content) {
        ParsedContent parsed = parse(content);
        return parsed == null ? content : parsed.body;
    }

    /** The text to copy to the clipboard: the typed text without the quote. */
    public static String toPlainText(String content) {
        return extractText(content);
    }

    /** One line of at most 72 characters for a pinned-message summary. */
    public static String sanitizeSummary(String summary) {
        if (summary == null) return "";
        String value = summary.replaceAll("[\\r\\n\\t]+", " ").trim();
        return value.codePointCount(0, value.length()) <= MAX_SUMMARY
                ? value : value.substring(0, value.offsetByCodePoints(0, MAX_SUMMARY));
    }

    /** The state, asking the hooks for the current state of an active quote of a known group message. */
    public String getState() {
        EnvelopeHooks current = hooks;
        if (STATE_ACTIVE.equals(state) && !groupId.isEmpty() && !messageId.isEmpty() && current != null) {
            String known = current.resolveKey(groupId, messageId);
            if (known != null && !known.isEmpty()) return known;
        }
        return state;
    }

    public String getStatus() {
        return getState();
    }

    public boolean isActive() {
        return STATE_ACTIVE.equals(getState());
    }

    public boolean hasCard() {
        return card != null;
    }

    /** Carries a message reference that is not "0". */
    public boolean isValid() {
        return !messageId.isEmpty() && !"0".equals(messageId);
    }

    /** Carries the quoted content (not a content-free state copy); a text quote also needs its summary. */
    public boolean isComplete() {
        return hasContent && (!summary.isEmpty() || contentType > 1);
    }

    public MessageContentParser withState(String groupId, String messageId, String state) {
        return copy(groupId, messageId, state, tag);
    }

    public MessageContentParser withStatus(String groupId, String messageId, String state) {
        return withState(groupId, messageId, state);
    }

    public MessageContentParser withRef(String groupId, String messageId, String state) {
        return withState(groupId, messageId, state);
    }

    public MessageContentParser withTag(String tag) {
        return copy(groupId, messageId, state, tag);
    }

    /** The same reference and state without the quoted content. */
    public MessageContentParser withoutContent() {
        return new MessageContentParser(sender, "", "", null, groupId, messageId, state, tag, extra,
                0, null, false);
    }

    /** The cached source content from the hooks when there is any, otherwise this quote. */
    public MessageContentParser resolved() {
        EnvelopeHooks current = hooks;
        if (current == null) return this;
        MessageContentParser cached = current.parse(this);
        return cached == null ? this : cached;
    }

    /** This quote with its state brought up to date; "unresolved" is asked again on the next read. */
    public MessageContentParser refresh() {
        String now = getState();
        return now.equals(state) || STATE_UNRESOLVED.equals(now) ? this : copy(groupId, messageId, now, tag);
    }

    /** The quote as seen in a group conversation: without a private (one-to-one) tag. */
    public MessageContentParser forConversation() {
        return tag.isEmpty() ? this : copy(groupId, messageId, state, "");
    }

    public MessageContentParser asPublic() {
        return forConversation();
    }

    /**
     * What the preview shows: the source content while the quoted message is active, otherwise a
     * copy whose summary says why the content is unavailable.
     */
    public MessageContentParser getContent() {
        if (isActive()) return resolved();
        QuotedMessage fallback = QuotedMessage.of(sender, summary)
                .withSender(groupId, messageId, getState()).withFallbackText();
        return new MessageContentParser(sender, fallback.content, fallback.content, null, groupId,
                messageId, getState(), tag, extra, 0, null, false);
    }

    /** The quote line shortened to maxCodePoints characters. */
    public String summary(int maxCodePoints) {
        return toDisplay().previewText(maxCodePoints);
    }

    /** The full quote line: sender and quoted text. */
    public String text() {
        return toDisplay().buildDisplayText();
    }

    /** The quote for an outgoing message. */
    public Envelope parsed() {
        return new Envelope(this);
    }

    private QuotedMessage toDisplay() {
        return QuotedMessage.of(sender, summary).withSender(groupId, messageId, getState());
    }

    QuotedMessage toQuotedMessage() {
        QuotedMessage base = contentType > 0 && rawContent != null
                ? QuotedMessage.createFromType(contentType, rawContent, sender)
                : QuotedMessage.of(sender, summary);
        return base.withSender(groupId, messageId, getState());
    }
}
