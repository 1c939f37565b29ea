// Stand-in for AutoLinkTextView's com.luseen.autolinklibrary.AutoLinkTextView: a TextView that turns
// the parts of its text matching the added modes (URL, phone, e-mail, hashtag, mention) into
// clickable, coloured spans and reports clicks to an AutoLinkOnClickListener.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {

    private static final int DEFAULT_COLOR = Color.RED;
    private static final Pattern HASHTAG = Pattern.compile("(?<![a-zA-Z0-9_])#(?=[0-9_]*[a-zA-Z])[a-zA-Z0-9_]+");
    private static final Pattern MENTION = Pattern.compile("(?:^|\\s|$|[.])@[\\p{L}0-9_]*");

    private List<AutoLinkMode> autoLinkModes;
    private String customRegex;
    private AutoLinkOnClickListener autoLinkOnClickListener;
    private int hashtagModeColor = DEFAULT_COLOR;
    private int mentionModeColor = DEFAULT_COLOR;
    private int urlModeColor = DEFAULT_COLOR;
    private int phoneModeColor = DEFAULT_COLOR;
    private int emailModeColor = DEFAULT_COLOR;
    private int customModeColor = DEFAULT_COLOR;
    private int selectedStateColor = DEFAULT_COLOR;
    private int pressedBackgroundColor = Color.TRANSPARENT;
    private boolean isUnderLineEnabled;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Links are made on every setText here once a mode has been added; the AutoLinkTextView
        // library links only text given to setAutoLinkText, and its plain setText shows the text
        // without links.
        if (autoLinkModes == null || autoLinkModes.isEmpty() || TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = makeSpannableString(text);
        super.setText(spannable, BufferType.SPANNABLE);
        // Set after the text: TextView.setMovementMethod sets a text that is not yet Spannable
        // again, which would come back here.
        if (!(getMovementMethod() instanceof PressTrackingMovementMethod)) {
            setMovementMethod(new PressTrackingMovementMethod());
        }
    }

    private SpannableString makeSpannableString(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        for (final LinkItem item : matches(text)) {
            int color = getColorByMode(item.mode);
            spannable.setSpan(new LinkSpan(item, color), item.start, item.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private List<LinkItem> matches(CharSequence text) {
        List<LinkItem> items = new ArrayList<>();
        for (AutoLinkMode mode : autoLinkModes) {
            Pattern pattern = patternFor(mode);
            if (pattern == null) {
                continue;
            }
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                if (mode == AutoLinkMode.MODE_PHONE && end - start <= 6) {
                    continue;
                }
                String matched = matcher.group();
                if (mode == AutoLinkMode.MODE_MENTION) {
                    int at = matched.indexOf('@');
                    start += at;
                    matched = matched.substring(at);
                }
                if (!overlaps(items, start, end)) {
                    items.add(new LinkItem(start, end, matched, mode));
                }
            }
        }
        return items;
    }

    private static boolean overlaps(List<LinkItem> items, int start, int end) {
        for (LinkItem item : items) {
            if (start < item.end && end > item.start) {
                return true;
            }
        }
        return false;
    }

    private Pattern patternFor(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return HASHTAG;
            case MODE_MENTION:
                return MENTION;
            case MODE_URL:
                return Patterns.WEB_URL;
            case MODE_PHONE:
                return Patterns.PHONE;
            case MODE_EMAIL:
                return Patterns.EMAIL_ADDRESS;
            case MODE_CUSTOM:
                return TextUtils.isEmpty(customRegex) ? null : Pattern.compile(customRegex);
            default:
                return null;
        }
    }

    private int getColorByMode(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return hashtagModeColor;
            case MODE_MENTION:
                return mentionModeColor;
            case MODE_URL:
                return urlModeColor;
            case MODE_PHONE:
                return phoneModeColor;
            case MODE_EMAIL:
                return emailModeColor;
            default:
                return customModeColor;
        }
    }

    public void setUrlModeColor(int urlModeColor) {
        this.urlModeColor = urlModeColor;
    }

    public void setSelectedStateColor(int defaultSelectedColor) {
        this.selectedStateColor = defaultSelectedColor;
    }

    /** Background drawn behind a link while it is pressed. */
    public void setPressedBackgroundColor(int pressedBackgroundColor) {
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        if (this.autoLinkModes == null) {
            this.autoLinkModes = new ArrayList<>();
        }
        for (AutoLinkMode mode : autoLinkModes) {
            if (!this.autoLinkModes.contains(mode)) {
                this.autoLinkModes.add(mode);
            }
        }
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        this.autoLinkOnClickListener = autoLinkOnClickListener;
    }

    public void enableUnderLine() {
        isUnderLineEnabled = true;
    }

    private static final class LinkItem {
        final int start;
        final int end;
        final String matchedText;
        final AutoLinkMode mode;

        LinkItem(int start, int end, String matchedText, AutoLinkMode mode) {
            this.start = start;
            this.end = end;
            this.matchedText = matchedText;
            this.mode = mode;
        }
    }

    private final class LinkSpan extends ClickableSpan {
        private final LinkItem item;
        private final int color;
        boolean pressed;

        LinkSpan(LinkItem item, int color) {
            this.item = item;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (autoLinkOnClickListener != null) {
                autoLinkOnClickListener.onAutoLinkTextClick(item.mode, item.matchedText.trim());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(pressed ? selectedStateColor : color);
            ds.bgColor = pressed ? pressedBackgroundColor : Color.TRANSPARENT;
            ds.setUnderlineText(isUnderLineEnabled);
        }
    }

    /** LinkMovementMethod that marks the touched link as pressed while the finger is down. */
    private static final class PressTrackingMovementMethod extends LinkMovementMethod {
        private LinkSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pressedSpan = spanAt(widget, buffer, event);
                if (pressedSpan != null) {
                    pressedSpan.pressed = true;
                    widget.invalidate();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (pressedSpan != null) {
                    pressedSpan.pressed = false;
                    pressedSpan = null;
                    widget.invalidate();
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        private static LinkSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            LinkSpan[] spans = buffer.getSpans(off, off, LinkSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
