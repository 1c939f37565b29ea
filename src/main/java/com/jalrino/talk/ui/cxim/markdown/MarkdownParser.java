/*
 * Converts markdown text into an immutable list of blocks: paragraph, heading, bullet, quote,
 * fenced code and table. Each block other than code and table also carries inline bold, code and
 * link spans over a rendered string with the markers removed. parseBlocks walks the lines once,
 * and each branch consumes one or more lines and moves index past them. Block's constructor calls
 * parseInline, so spans are ready when the list is returned. Very long input and excess blocks
 * fall back to plain code blocks. isHttpUrl gates every link span.
 */
package com.jalrino.talk.ui.cxim.markdown;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MarkdownParser {
    public static final int BLOCK_PARAGRAPH = 0;
    public static final int BLOCK_HEADING = 1;
    public static final int BLOCK_BULLET = 2;
    public static final int BLOCK_QUOTE = 3;
    public static final int BLOCK_CODE = 4;
    public static final int BLOCK_TABLE = 5;

    /**
     * A URL run stops at whitespace, angle brackets, backtick, square brackets, braces and quotes;
     * trailing punctuation is trimmed later.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "https?://[^\\s<>`\\[\\]{}\"']+", Pattern.CASE_INSENSITIVE);
    /**
     * One to six '#' at column 0 followed by a space; "#x" and seven '#' are not headings.
     */
    private static final Pattern HEADING_PATTERN = Pattern.compile("^#{1,6} .*");
    /**
     * Optional indent, then -, + or *, or digits followed by '.' or ')', then a space; "  - x" and
     * "12) x" both match.
     */
    private static final Pattern BULLET_PATTERN = Pattern.compile("^\\s*(?:[-+*]|[0-9]+[.)]) .*");
    /**
     * At least two dash cells of three or more dashes, with optional colons and outer pipes;
     * "|---|:---:|" matches, while "---" alone does not.
     */
    private static final Pattern TABLE_DIVIDER_PATTERN =
            Pattern.compile("^\\s*\\|?\\s*:?-{3,}:?\\s*(?:\\|\\s*:?-{3,}:?\\s*)+\\|?\\s*$");

    private MarkdownParser() {
    }

    /**
     * start and end index ParsedText.text, with end exclusive; url is set only for links.
     */
    public static final class InlineSpan {
        public static final int KIND_BOLD = 1;
        public static final int KIND_CODE = 2;
        public static final int KIND_LINK = 3;

        public final int start;
        public final int end;
        public final int kind;
        public final String url;

        InlineSpan(int start, int end, int kind, String url) {
            this.start = start;
            this.end = end;
            this.kind = kind;
            this.url = url;
        }
    }

    public static final class ParsedText {
        public final String text;
        public final List<InlineSpan> spans;

        ParsedText(String text, List<InlineSpan> spans) {
            this.text = text;
            this.spans = Collections.unmodifiableList(spans);
        }
    }

    /**
     * level is set only for headings, where it is the count of '#'. spans is null for code and
     * table blocks, whose text is shown as is.
     */
    public static final class Block {
        public final int type;
        public final int level;
        public final String text;
        public final ParsedText spans;

        Block(int type, int level, String text) {
            this.type = type;
            this.level = level;
            this.text = text;
            this.spans = type == BLOCK_CODE || type == BLOCK_TABLE
                    ? null
                    : MarkdownParser.parseInline(text);
        }
    }

    /**
     * Makes one left-to-right pass that copies characters to output while stripping markers, then
     * a second pass that adds bare URLs. Example: "a **b** `c`" renders as "a b c" with bold over
     * [2,3) and code over [4,5).
     */
    public static ParsedText parseInline(String text) {
        StringBuilder output = new StringBuilder();
        List<InlineSpan> spans = new ArrayList<>();
        int index = 0;
        boolean linkPossible = true;
        while (index < text.length()) {
            char current = text.charAt(index);
            // A backslash copies the next character literally; a backslash at the very end is kept
            // as an ordinary character.
            if (current == '\\' && index + 1 < text.length()) {
                output.append(text.charAt(index + 1));
                index += 2;
                continue;
            }
            String marker = null;
            if (text.startsWith("**", index)) marker = "**";
            else if (current == '`') marker = "`";
            if (marker != null) {
                int close = text.indexOf(marker, index + marker.length());
                // An empty pair such as "``" is copied literally. Content between markers is
                // copied raw, so markup inside bold or code is not parsed.
                if (close > index + marker.length()) {
                    int start = output.length();
                    output.append(text, index + marker.length(), close);
                    spans.add(new InlineSpan(start, output.length(),
                            current == '`' ? InlineSpan.KIND_CODE : InlineSpan.KIND_BOLD, null));
                    index = close + marker.length();
                    continue;
                }
            }
            // Once a '[' finds no "](" or no ')' after it, no later '[' can find one either, so
            // the flag skips repeated scans.
            if (current == '[' && linkPossible) {
                int labelEnd = text.indexOf("](", index + 1);
                int urlEnd = labelEnd < 0 ? -1 : text.indexOf(')', labelEnd + 2);
                // The URL must be non-empty. A non-http target such as "[x](mailto:y)" is copied
                // through verbatim, brackets included. The label is copied raw.
                if (urlEnd > labelEnd + 2) {
                    String url = text.substring(labelEnd + 2, urlEnd);
                    if (isHttpUrl(url)) {
                        int start = output.length();
                        output.append(text, index + 1, labelEnd);
                        spans.add(new InlineSpan(start, output.length(), InlineSpan.KIND_LINK, url));
                    } else {
                        output.append(text, index, urlEnd + 1);
                    }
                    index = urlEnd + 1;
                    continue;
                }
                if (urlEnd < 0) linkPossible = false;
            }
            output.append(current);
            index++;
        }
        String rendered = output.toString();
        // The second pass runs on the rendered text, so its offsets match the markup spans.
        Matcher matcher = URL_PATTERN.matcher(rendered);
        // only spans from the markup pass are checked for overlap
        int markupCount = spans.size();
        int scan = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            while (end > start && ".,;:!?".indexOf(rendered.charAt(end - 1)) >= 0) end--;
            int parentheses = 0;
            for (int i = start; i < end; i++) {
                char value = rendered.charAt(i);
                if (value == '(') parentheses++;
                else if (value == ')') parentheses--;
            }
            while (parentheses < 0 && end > start && rendered.charAt(end - 1) == ')') {
                end--;
                parentheses++;
            }
            while (scan < markupCount && spans.get(scan).end <= start) scan++;
            boolean overlaps = false;
            for (int i = scan; i < markupCount && spans.get(i).start < end; i++) {
                // Only code and link spans block auto-linking; a URL inside bold gets both styles.
                if (spans.get(i).kind == InlineSpan.KIND_CODE || spans.get(i).kind == InlineSpan.KIND_LINK) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                String url = rendered.substring(start, end);
                if (isHttpUrl(url)) spans.add(new InlineSpan(start, end, InlineSpan.KIND_LINK, url));
            }
        }
        return new ParsedText(rendered, spans);
    }

    /**
     * Null or empty input gives an empty list.
     */
    public static List<Block> parseBlocks(String markdown) {
        String source = markdown == null ? "" : markdown;
        List<Block> blocks = new ArrayList<>();
        // Input over 65536 chars becomes one code block without any parsing.
        if (source.length() > 65536) {
            blocks.add(new Block(BLOCK_CODE, 0, source));
            return Collections.unmodifiableList(blocks);
        }
        String normalized = source.replace("\r\n", "\n");
        String[] lines = normalized.split("\n", -1);
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];
            // Caps the list at 128 blocks: once 127 exist, the current line and everything after
            // it go into one final code block.
            if (blocks.size() >= 127) {
                StringBuilder remaining = new StringBuilder(line);
                for (int cursor = index + 1; cursor < lines.length; cursor++) {
                    remaining.append('\n').append(lines[cursor]);
                }
                blocks.add(new Block(BLOCK_CODE, 0, remaining.toString()));
                break;
            }
            if (line.trim().isEmpty()) continue;
            String trimmed = line.trim();
            // Any text after the opening fence on its line is dropped.
            if (trimmed.startsWith("```") || trimmed.startsWith("~~~")) {
                char fence = trimmed.charAt(0);
                int fenceLength = 0;
                while (fenceLength < trimmed.length() && trimmed.charAt(fenceLength) == fence) fenceLength++;
                StringBuilder block = new StringBuilder();
                for (int cursor = index + 1; cursor < lines.length; cursor++) {
                    String candidate = lines[cursor].trim();
                    int length = 0;
                    while (length < candidate.length() && candidate.charAt(length) == fence) length++;
                    // A closing fence uses the same character, at least as many of it, and nothing
                    // but spaces after; a "````" opener ignores a "```" line inside.
                    if (length >= fenceLength && candidate.substring(length).trim().isEmpty()) {
                        index = cursor;
                        break;
                    }
                    block.append(lines[cursor]);
                    // Lines are joined with '\n' unless the line is the last in the input, so
                    // ["```","a","```"] gives code text "a\n".
                    if (cursor < lines.length - 1) block.append('\n');
                }
                // an unclosed fence runs to the end of the input
                if (index < lines.length && line == lines[index]) index = lines.length;
                blocks.add(new Block(BLOCK_CODE, 0, block.toString()));
                continue;
            }
            // A line containing '|' followed by a divider starts a table. The table continues over
            // following non-blank lines that contain '|', and the divider is part of the formatted
            // text.
            if (index + 1 < lines.length && line.contains("|") &&
                    TABLE_DIVIDER_PATTERN.matcher(lines[index + 1]).matches()) {
                StringBuilder table = new StringBuilder(line);
                int cursor = index + 1;
                while (cursor + 1 < lines.length && lines[cursor + 1].contains("|") &&
                        !lines[cursor + 1].trim().isEmpty()) {
                    table.append('\n').append(lines[++cursor]);
                }
                blocks.add(new Block(BLOCK_TABLE, 0, formatTable(table.toString())));
                index = cursor;
                continue;
            }
            if (HEADING_PATTERN.matcher(line).matches()) {
                // The pattern guarantees '#' characters then a space, so the first space index
                // equals the number of '#'.
                int level = line.indexOf(' ');
                blocks.add(new Block(BLOCK_HEADING, level, line.substring(level + 1)));
                continue;
            }
            if (BULLET_PATTERN.matcher(line).matches()) {
                // Unordered markers become a bullet, keeping the indent; numbered items keep their
                // number.
                blocks.add(new Block(BLOCK_BULLET, 0, line.replaceFirst("^(\\s*)[-+*] ", "$1• ")));
                continue;
            }
            if (line.startsWith(">")) {
                // One '>' and one optional space are stripped, and each quote line becomes its own
                // block.
                blocks.add(new Block(BLOCK_QUOTE, 0, line.replaceFirst("^> ?", "")));
                continue;
            }
            // Joins following lines until a blank line or a line that would start another kind of
            // block.
            StringBuilder paragraph = new StringBuilder(line);
            int cursor = index;
            while (cursor + 1 < lines.length && !lines[cursor + 1].trim().isEmpty() &&
                    !isParagraphBreak(lines, cursor + 1)) {
                paragraph.append('\n').append(lines[++cursor]);
            }
            blocks.add(new Block(BLOCK_PARAGRAPH, 0, paragraph.toString()));
            index = cursor;
        }
        return Collections.unmodifiableList(blocks);
    }

    /**
     * Mirrors the block-start tests in parseBlocks; a new block kind needs a check here too, or
     * paragraphs will swallow it.
     */
    private static boolean isParagraphBreak(String[] lines, int index) {
        String text = lines[index];
        return HEADING_PATTERN.matcher(text).matches() ||
                BULLET_PATTERN.matcher(text).matches() ||
                text.startsWith(">") ||
                text.trim().startsWith("```") ||
                text.trim().startsWith("~~~") ||
                (index + 1 < lines.length && text.contains("|") &&
                        TABLE_DIVIDER_PATTERN.matcher(lines[index + 1]).matches());
    }

    /**
     * Requires a parseable URI with an http or https scheme, in any case, and a host, so
     * "http:foo" and relative paths fail. Parse errors return false.
     */
    public static boolean isHttpUrl(String value) {
        try {
            URI uri = new URI(value);
            return ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Splits rows on pipes, trims cells and pads each cell to its column's widest cell, capped at
     * 80. Each cell, the last one included, is followed by " │ ". Example: "|a|bb|" over
     * "|---|---|" gives "a   │ bb  │ " and "--- │ --- │ ".
     */
    private static String formatTable(String block) {
        String[] lines = block.split("\n", -1);
        String[][] cells = new String[lines.length][];
        int[] widths = new int[32];
        for (int row = 0; row < lines.length; row++) {
            String line = lines[row].trim();
            if (line.startsWith("|")) line = line.substring(1);
            if (line.endsWith("|")) line = line.substring(0, line.length() - 1);
            cells[row] = line.split("\\|", -1);
            // widths has 32 slots, so a row with more cells returns the table unformatted.
            if (cells[row].length > 32) return block;
            for (int column = 0; column < cells[row].length; column++) {
                cells[row][column] = cells[row][column].trim();
                // Cells longer than 80 chars are kept whole; the cap only limits the padding added
                // to shorter cells.
                widths[column] = Math.min(80, Math.max(widths[column], cells[row][column].length()));
            }
        }
        StringBuilder formatted = new StringBuilder();
        for (int row = 0; row < cells.length; row++) {
            if (row > 0) formatted.append('\n');
            for (int column = 0; column < cells[row].length; column++) {
                formatted.append(cells[row][column]);
                for (int pad = cells[row][column].length(); pad < widths[column]; pad++) {
                    formatted.append(' ');
                }
                formatted.append(" │ ");
            }
        }
        return formatted.toString();
    }
}
