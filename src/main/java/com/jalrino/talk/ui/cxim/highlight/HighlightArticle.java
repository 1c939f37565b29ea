/*
 * Holds a highlight article record and converts its body between a JSON array and a list of text
 * and image blocks, enforcing size and content limits. parseBlocks reads body JSON into Block
 * objects and then runs validateArticle over the result. serializeBlocks writes blocks back in the
 * same shape, and validateArticle calls it to measure the encoded size. getBlocks uses body_json
 * when present and otherwise builds blocks from content. Every rejection surfaces as
 * IllegalArgumentException carrying a user-facing message.
 */
package com.jalrino.talk.ui.cxim.highlight;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HighlightArticle {
    public int id;
    public String tid;
    public String title;
    public String intro;
    public String content;
    public int content_type;
    public String body_json;
    public int revision;
    public int status;
    public int sort_order;
    public String sender_name;
    public String createtime;
    public String updated_at;
    public boolean can_comment;
    public boolean can_manage;

    /**
     * Any failure inside, whether a Gson parse error or a specific validation message, is replaced
     * by one generic message, so callers never see the precise cause. The 65536-byte and
     * 40-element limits are checked before any block is built. An empty array returns an empty
     * list and skips validateArticle.
     */
    public static List<Block> parseBlocks(String json) {
        try {
            if (json == null) throw new IllegalArgumentException();
            if (json.getBytes(StandardCharsets.UTF_8).length > 65536) throw new IllegalArgumentException();
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonArray()) throw new IllegalArgumentException();
            JsonArray array = root.getAsJsonArray();
            if (array.size() > 40) throw new IllegalArgumentException();
            List<Block> out = new ArrayList<>();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) throw new IllegalArgumentException();
                JsonObject object = element.getAsJsonObject();
                String type = getString(object, "type");
                if ("text".equals(type)) {
                    out.add(Block.textBlock(getString(object, "text")));
                } else if ("image".equals(type)) {
                    // The presence of any asset field selects the private-asset form, and all of
                    // assetId, digest, mime, width and height must then be present. Mixing asset
                    // fields with url is rejected. Otherwise the element is a URL image, whose url
                    // is only required here to be a string; validateArticle then demands https.
                    if (object.has("assetId") || object.has("digest") || object.has("assetRevision") || object.has("mime")) {
                        if (object.has("url")) throw new IllegalArgumentException();
                        Block block = Block.imageBlock(getString(object, "assetId"), getString(object, "digest"), getString(object, "mime"), getBoundedInt(object, "width", 12000), getBoundedInt(object, "height", 12000));
                        // getBoundedInt already rejects zero and below, so with a maximum of 1 the
                        // only accepted revision is 1.
                        if (getBoundedInt(object, "assetRevision", 1) != 1) throw new IllegalArgumentException();
                        out.add(block);
                    } else out.add(Block.urlImageBlock(getString(object, "url")));
                } else throw new IllegalArgumentException();
            }
            // The placeholder title and empty intro only get past the title checks; the call
            // exists for the per-block rules, the nine-image and 10000-code-point limits, and the
            // serialized size.
            if (!out.isEmpty()) validateArticle("正文", "", out);
            return out;
        } catch (Exception error) {
            throw new IllegalArgumentException("正文格式无效或超出限制");
        }
    }

    /**
     * A body_json containing only whitespace falls through to content. Errors from parseBlocks
     * propagate. Each path returns a new mutable list.
     */
    public List<Block> getBlocks() {
        if (body_json != null && !body_json.trim().isEmpty()) return parseBlocks(body_json);
        if (content == null || content.isEmpty()) return new ArrayList<>();
        if (content_type == 3) {
            try {
                JsonElement parsed = new JsonParser().parse(content);
                // A JSON object must supply a string remotePath, or getString throws and the catch
                // tests the raw content instead. Any other parsed value tests the raw content
                // directly.
                String remotePath = parsed.isJsonObject() ? getString(parsed.getAsJsonObject(), "remotePath") : content;
                if (isHttpsUrl(remotePath)) return new ArrayList<>(Collections.singletonList(Block.urlImageBlock(remotePath)));
            } catch (Exception ignored) {
                if (isHttpsUrl(content)) return new ArrayList<>(Collections.singletonList(Block.urlImageBlock(content)));
            }
            // Reached when no https URL was found, so the article shows a placeholder text block
            // instead of an image.
            return new ArrayList<>(Collections.singletonList(Block.textBlock("图片暂不可用")));
        }
        return new ArrayList<>(Collections.singletonList(Block.textBlock(content)));
    }

    private static int getBoundedInt(JsonObject object, String field, int maximum) {
        JsonElement element = object.get(field);
        // Accepts only JSON numbers written as 1 to 7 digits without a leading zero. For example,
        // 640 passes, but 0, -5, 3.0 or 6.4e2 throw. Seven digits keep the value below 10,000,000,
        // so getAsInt cannot overflow.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber() || !element.getAsString().matches("[1-9][0-9]{0,6}")) throw new IllegalArgumentException();
        int value = element.getAsInt();
        if (value > maximum) throw new IllegalArgumentException();
        return value;
    }

    private static String getString(JsonObject object, String field) {
        JsonElement element = object.get(field);
        // Only JSON strings are accepted; a missing field, null, number or object throws.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) throw new IllegalArgumentException();
        return element.getAsString();
    }

    /**
     * Asset images are written with every asset field and no url, and URL images with url alone,
     * matching the two forms parseBlocks accepts. An asset image that fails isValidImage throws
     * instead of being written.
     */
    public static String serializeBlocks(List<Block> blocks) {
        JsonArray array = new JsonArray();
        for (Block block : blocks) {
            JsonObject object = new JsonObject();
            object.addProperty("type", block.type);
            if ("text".equals(block.type)) object.addProperty("text", block.text);
            else if ("image".equals(block.type)) {
                if (block.assetId != null) {
                    if (!block.isValidImage()) throw new IllegalArgumentException("私有图片参数无效");
                    object.addProperty("assetId", block.assetId);
                    object.addProperty("digest", block.digest);
                    object.addProperty("assetRevision", block.assetRevision);
                    object.addProperty("mime", block.mime);
                    object.addProperty("width", block.width);
                    object.addProperty("height", block.height);
                } else object.addProperty("url", block.url);
            } else throw new IllegalArgumentException("正文类型无效");
            array.add(object);
        }
        return array.toString();
    }

    /**
     * Lengths are counted in code points, so a character outside the BMP counts once. The title is
     * trimmed only for the emptiness test.
     */
    public static void validateArticle(String title, String intro, List<Block> blocks) {
        if (title == null || title.trim().isEmpty() || codePointLength(title) > 80) throw new IllegalArgumentException("标题须为1至80字");
        if (intro != null && codePointLength(intro) > 500) throw new IllegalArgumentException("导语不能超过500字");
        if (blocks == null || blocks.isEmpty() || blocks.size() > 40) throw new IllegalArgumentException("正文须有1至40个段落");
        int text = 0;
        int images = 0;
        for (Block block : blocks) {
            if (block == null) throw new IllegalArgumentException("正文格式无效");
            if ("text".equals(block.type)) {
                if (block.text == null) throw new IllegalArgumentException("文字无效");
                text += codePointLength(block.text);
            } else if ("image".equals(block.type)) {
                images++;
                // An image passes either as a complete asset image or as a block without assetId
                // whose url is https. An asset image still missing a field, such as its digest,
                // gets the wait-for-upload message.
                if (!block.isValidImage() && (block.assetId != null || !isHttpsUrl(block.url))) throw new IllegalArgumentException("请等待图片上传完成");
            } else throw new IllegalArgumentException("正文类型无效");
        }
        // The byte limit measures the serialized JSON, so this serializeBlocks call can also throw
        // for an invalid asset image.
        if (images > 9 || text > 10000 || serializeBlocks(blocks).getBytes(StandardCharsets.UTF_8).length > 65536) throw new IllegalArgumentException("正文最多9张图、10000字、64KiB");
    }

    static int codePointLength(String value) { return value.codePointCount(0, value.length()); }
    /**
     * Requires an https scheme in any letter case, a host, no user info, no fragment and no
     * backslash. Unparseable input, including null, returns false.
     */
    public static boolean isHttpsUrl(String value) { try { URI uri=new URI(value); return "https".equalsIgnoreCase(uri.getScheme())&&uri.getHost()!=null&&uri.getRawUserInfo()==null&&uri.getFragment()==null&&!value.contains("\\"); } catch(Exception ignored){return false;} }
    /**
     * Comments must contain non-whitespace text and at most 1000 code points.
     */
    public static void validateComment(String value){if(value==null||value.trim().isEmpty()||codePointLength(value)>1000)throw new IllegalArgumentException("评论须为1至1000字");}

    public static final class Comment {
        public String id;
        public int highlight_id;
        public String author_uid;
        public String author_name;
        public String author_avatar;
        public String content;
        public String createtime;
        public boolean can_delete;
    }

    /**
     * Represents one body paragraph. A text block uses text, and an image block uses either the
     * asset fields or url.
     */
    public static final class Block {
        public String type;
        public String text;
        public String url;
        public String assetId;
        public String digest;
        public int width;
        public int height;
        public long assetRevision;
        public String mime;
        /**
         * Being transient, localPath is skipped by Gson and Java serialization, and
         * serializeBlocks never writes it.
         */
        public transient String localPath;

        public static Block textBlock(String value) {
            Block block = new Block();
            block.type = "text";
            block.text = value;
            return block;
        }

        public static Block imageBlock(String assetId, String digest, String mime, int width, int height) {
            Block block = new Block();
            block.type = "image";
            // The revision is fixed at 1 and the block is checked at once, so imageBlock never
            // returns an invalid asset image.
            block.assetId = assetId; block.digest = digest; block.mime = mime; block.width = width; block.height = height; block.assetRevision = 1;
            if (!block.isValidImage()) throw new IllegalArgumentException("私有图片参数无效");
            return block;
        }

        public static Block urlImageBlock(String value) {
            Block block = new Block();
            block.type = "image";
            block.url = value;
            return block;
        }

        public boolean isValidImage() {
            // The long cast keeps the area product from overflowing int. For example, 8000 by 5000
            // gives 40,000,000 and passes, while 12000 by 12000 gives 144,000,000 and fails even
            // though each side is within bounds.
            return assetId != null && assetId.matches("[A-Za-z0-9_-]{1,64}") && digest != null && digest.matches("[a-f0-9]{64}")
                    && assetRevision == 1 && Arrays.asList("image/png", "image/jpeg", "image/gif").contains(mime)
                    && width > 0 && height > 0 && width <= 12000 && height <= 12000 && (long) width * height <= 40_000_000L
                    && (url == null || url.isEmpty());
        }
    }
}
