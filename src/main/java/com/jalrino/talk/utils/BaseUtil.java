package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.ui.account.UserSession;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small helpers shared by many screens: click throttling, empty checks, keyboard, pinyin for
 * the contact index, dp conversion, QR codes and the login check used by web pages.
 */
public class BaseUtil {

    /** Taps closer together than this are treated as one. */
    private static final long MIN_CLICK_INTERVAL = 500L;
    private static final long MIN_DOUBLE_CLICK_INTERVAL = 1000L;

    private static long lastClickTime;
    private static long lastDoubleClickTime;

    /** Mainland mobile numbers: 11 digits starting with 1 and a second digit from 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Sign-in account: a mobile number or 4-20 letters, digits and underscores. */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{4,20}$");

    /** The app's main colour as a string for Color.parseColor (the c00bcfb colour). */
    private static final String MAIN_COLOR = "#00BCFB";

    private BaseUtil() {
    }

    /** True when the previous accepted tap was less than 500 ms ago; otherwise records this one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Like isFastClick with a one-second window, for actions that open a screen. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastDoubleClickTime != 0 && now - lastDoubleClickTime < MIN_DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isValidAccount(String account) {
        if (account == null) return false;
        String value = account.trim();
        return isMobileNumber(value) || ACCOUNT.matcher(value).matches();
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow().getDecorView();
        hideKeyboard(focus);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /** Opens the keyboard for the activity's focused view. */
    public static void showSoftInput(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /** Lets the window resize above the keyboard and opens it, for editing screens. */
    public static void setupActivity(Activity activity) {
        if (activity == null) return;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Full pinyin of the text in upper case, Chinese characters converted and other characters kept
     * as they are; empty for null.
     */
    public static String getPinyin(String text) {
        if (TextUtils.isEmpty(text)) return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            String[] py = null;
            if (Character.toString(ch).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                } catch (BadHanyuPinyinOutputFormatCombination ignored) {
                }
            }
            if (py != null && py.length > 0) {
                sb.append(py[0]);
            } else {
                sb.append(Character.toUpperCase(ch));
            }
        }
        return sb.toString();
    }

    public static String toPinyin(String text) {
        return getPinyin(text);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The main colour string used for outlined buttons. */
    public static String getMainColor() {
        return MAIN_COLOR;
    }

    /** True for a debuggable build of the app. */
    public static boolean isDebug() {
        Context context = BaseApplication.getAppContext();
        if (context == null) return false;
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The login screen, named so that this helper does not load the whole login activity class. */
    private static final String LOGIN_ACTIVITY = "com.jalrino.talk.ui.member.activity.LoginRegisterActivity";

    /**
     * True when a user is signed in; otherwise opens the login screen and returns false.
     */
    public static boolean checkLogin(Activity activity) {
        if (UserSession.isLoggedIn()) return true;
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent().setClassName(activity, LOGIN_ACTIVITY));
        }
        return false;
    }

    /** Left-to-right gradient from the start colour to the end colour, for progress bars. */
    public static Drawable createColorDrawable(Context context, int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * HTTP headers sent with pages the app opens: the signed-in user's account and token, for a
     * page on a trusted host ({@link UrlUtil}) only.
     */
    public static Map<String, String> getHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        if (UserSession.isLoggedIn() && UrlUtil.isTrustedUrl(url)) {
            headers.put("account", UserSession.getAccount());
            headers.put("token", UserSession.getToken());
        }
        return headers;
    }

    public static Map<String, String> getLoadOptions(String url) {
        return getHeaders(url);
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        return createQrBitmap(content, width, height);
    }

    /** Black-on-white QR code of the content, or null when it cannot be encoded. */
    public static Bitmap createQrBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Writes the bitmap as a PNG into the app's cache directory; null on failure. */
    public static File saveBitmap(Bitmap bitmap) {
        Context context = BaseApplication.getAppContext();
        if (bitmap == null || context == null) return null;
        File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                file.delete();
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
