package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The emoji set. Messages carry an emoji as its tag text ("[微笑]"); the picker shows the tags
 * in this order, and MoonUtil draws each tag as the image of its Unicode emoji, rendered here
 * into a bitmap (48dp square).
 */
public class EmojiManager {

    private static final Map<String, String> EMOJI = new LinkedHashMap<>();
    private static final String[] KEYS;
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
    private static final LruCache<String, Bitmap> BITMAPS = new LruCache<>(96);

    static {
        put("[微笑]", 0x1F642); put("[大笑]", 0x1F604); put("[呲牙]", 0x1F601); put("[偷笑]", 0x1F92D);
        put("[可爱]", 0x1F60A); put("[色]", 0x1F60D); put("[亲亲]", 0x1F618); put("[得意]", 0x1F60E);
        put("[调皮]", 0x1F61C); put("[害羞]", 0x1F633); put("[憨笑]", 0x1F606); put("[笑哭]", 0x1F602);
        put("[斜眼笑]", 0x1F60F); put("[思考]", 0x1F914); put("[疑问]", 0x1F615); put("[嘘]", 0x1F92B);
        put("[晕]", 0x1F635); put("[困]", 0x1F62A); put("[睡]", 0x1F634); put("[流汗]", 0x1F613);
        put("[撇嘴]", 0x1F612); put("[难过]", 0x1F61E); put("[流泪]", 0x1F622); put("[大哭]", 0x1F62D);
        put("[委屈]", 0x1F97A); put("[惊讶]", 0x1F632); put("[惊恐]", 0x1F631); put("[发怒]", 0x1F621);
        put("[生气]", 0x1F620); put("[鄙视]", 0x1F644); put("[酷]", 0x1F60E); put("[呆]", 0x1F610);
        put("[无语]", 0x1F611); put("[口罩]", 0x1F637); put("[生病]", 0x1F912); put("[吐]", 0x1F92E);
        put("[天使]", 0x1F607); put("[魔鬼]", 0x1F608); put("[拥抱]", 0x1F917); put("[再见]", 0x1F44B);
        put("[强]", 0x1F44D); put("[弱]", 0x1F44E); put("[握手]", 0x1F91D); put("[胜利]", 0x270C);
        put("[抱拳]", 0x1F64F); put("[鼓掌]", 0x1F44F); put("[OK]", 0x1F44C); put("[加油]", 0x1F4AA);
        put("[爱心]", 0x2764); put("[心碎]", 0x1F494); put("[玫瑰]", 0x1F339); put("[凋谢]", 0x1F940);
        put("[太阳]", 0x2600); put("[月亮]", 0x1F319); put("[礼物]", 0x1F381); put("[蛋糕]", 0x1F382);
        put("[咖啡]", 0x2615); put("[啤酒]", 0x1F37A); put("[炸弹]", 0x1F4A3); put("[便便]", 0x1F4A9);
        put("[红包]", 0x1F9E7); put("[庆祝]", 0x1F389); put("[火]", 0x1F525); put("[100]", 0x1F4AF);
        KEYS = EMOJI.keySet().toArray(new String[0]);
    }

    private static void put(String tag, int codePoint) {
        EMOJI.put(tag, new String(Character.toChars(codePoint)));
    }

    public static int getDisplayCount() {
        return KEYS.length;
    }

    public static String getDisplayText(int index) {
        return index >= 0 && index < KEYS.length ? KEYS[index] : null;
    }

    /** Candidates for emoji tags: one to four characters between square brackets. */
    static Pattern getPattern() {
        return PATTERN;
    }

    static boolean isEmoji(String tag) {
        return EMOJI.containsKey(tag);
    }

    /** A new drawable showing the tag's emoji, or null for an unknown tag. */
    static Drawable getDrawable(Context context, String tag) {
        String glyph = EMOJI.get(tag);
        if (glyph == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(1, Math.round(48 * density));
        String key = tag + "@" + size;
        Bitmap bitmap = BITMAPS.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.8f);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(glyph, size / 2f, baseline, paint);
            BITMAPS.put(key, bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
