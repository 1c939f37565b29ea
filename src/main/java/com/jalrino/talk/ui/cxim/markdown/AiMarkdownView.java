/*
 * Shows a markdown string as a vertical stack of child views on a chat-bubble background.
 * setMarkdown first shows the raw text in one plain TextView. MarkdownParser then runs on one
 * shared background thread, and its blocks replace that placeholder on the main thread. Parse
 * results are cached by source text for all instances. A version counter makes any queued, running
 * or posted work drop its result once a newer request or clear() has replaced it. A RetryingTask
 * submits the parse, pauses while the view is detached and retries when the executor queue is
 * full.
 */
package com.jalrino.talk.ui.cxim.markdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AiMarkdownView extends LinearLayout {
    /**
     * Receives the URL of a tapped link span; createLinkSpan calls it only for http or https URLs
     * that have a host.
     */
    public interface LinkOpener {
        void open(String url);
    }

    /**
     * Shared by every instance; it carries finished parse results back to the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread with a 16-slot queue. Under AbortPolicy, a submission that finds the
     * thread busy and the queue full throws RejectedExecutionException, which RetryingTask catches
     * so it can retry later.
     */
    private static final ThreadPoolExecutor renderExecutor = new ThreadPoolExecutor(
            1, 1, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(16), new ThreadPoolExecutor.AbortPolicy());
    /**
     * Keyed by the whole markdown source and shared by all views; the 512 * 1024 limit is in the
     * cost units computed by sizeOf.
     */
    private static final LruCache<String, List<MarkdownParser.Block>> parseCache =
            new LruCache<String, List<MarkdownParser.Block>>(512 * 1024) {
                @Override
                protected int sizeOf(String key, List<MarkdownParser.Block> value) {
                    // Estimates size from characters: the key, each block's raw text and rendered
                    // text, plus 24 per inline span, all doubled. Example: a 10-char key with one
                    // block of 10 raw chars, 8 rendered chars and 1 span costs (10+10+8+24)*2 =
                    // 104.
                    int cost = key.length();
                    for (MarkdownParser.Block block : value) {
                        // Code and table blocks have null spans, so only their raw text counts.
                        cost += block.text.length() +
                                (block.spans == null ? 0 : block.spans.text.length() +
                                        block.spans.spans.size() * 24);
                    }
                    // The floor of 1 makes even an empty key with no blocks count toward the
                    // limit.
                    return Math.max(1, cost * 2);
                }
            };

    /**
     * Holds the last text and size so setMarkdown can skip a rebuild when called again with the
     * same content.
     */
    private final LastRequest lastRequest = new LastRequest();
    /**
     * Retries go through this view's postDelayed and removeCallbacks, so a pending retry can be
     * withdrawn by pause or cancel.
     */
    private final RetryingTask.Scheduler renderScheduler = new RetryingTask.Scheduler() {
        @Override
        public void post(Runnable runnable, long delayMillis) {
            postDelayed(runnable, delayMillis);
        }

        @Override
        public void remove(Runnable runnable) {
            removeCallbacks(runnable);
        }
    };
    private RetryingTask renderTask;
    /**
     * Bumped on every new request and on clear(). The worker and main-thread closures capture the
     * value at submission and compare it again. It is volatile because the worker thread reads it.
     */
    private volatile int version;
    private float textSize;
    private LinkOpener linkOpener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;

    /**
     * Fixed listener objects that read the current listener fields at click time. Every child
     * keeps working after setMarkdown swaps listeners, without being rewired. A long click returns
     * false when no listener is set.
     */
    private final View.OnLongClickListener longClickDelegate = view ->
            longClickListener != null && longClickListener.onLongClick(view);

    private final View.OnClickListener clickDelegate = view -> {
        if (clickListener != null) clickListener.onClick(view);
    };

    public AiMarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(toPx(12), toPx(8), toPx(12), toPx(8));
        setBackgroundResource(R.drawable.im_chat_bubble_incoming);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a submission that was paused on detach; it does nothing if the task is already
        // in flight or was cancelled.
        if (renderTask != null) renderTask.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Withdraws any pending retry so a detached view stops trying to submit.
        if (renderTask != null) renderTask.pause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the bubble at 78% of screen width, for example 842 px on a 1080 px screen. An
        // UNSPECIFIED parent gets the cap; otherwise the width is the smaller of the cap and the
        // parent size. It is passed as AT_MOST so short messages stay narrow.
        int max = (int) (getResources().getDisplayMetrics().widthPixels * 0.78f);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = mode == MeasureSpec.UNSPECIFIED ? max : Math.min(max, MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
    }

    private void cancelRender() {
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }
    }

    private int toPx(float value) {
        // Converts dp to px with rounding, for example 4 dp at density 2.625 gives 10.5 + 0.5,
        // which is 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Bumps version before cancelling, so a parse already running or posted discards its result.
     * Clearing lastRequest forces the next setMarkdown to rebuild even for identical text.
     */
    public void clear() {
        version++;
        cancelRender();
        lastRequest.clear();
        removeAllViews();
        linkOpener = null;
        longClickListener = null;
        clickListener = null;
    }

    public void setMarkdown(String markdown, float size,
                            View.OnLongClickListener longClickListener, View.OnClickListener clickListener, LinkOpener linkOpener) {
        // Listeners are replaced on every call, even when the content is unchanged and the method
        // returns early.
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.linkOpener = linkOpener;
        setOnLongClickListener(longClickDelegate);
        setOnClickListener(clickDelegate);
        // Null is treated as the empty string so matching and cache lookups have a key.
        String current = markdown == null ? "" : markdown;
        // Same text and size with children present means the current views are kept and only a
        // parse paused by detach is resumed. Requiring children makes a view that was emptied get
        // rebuilt.
        if (lastRequest.matches(current, size) && getChildCount() > 0) {
            if (renderTask != null && isAttachedToWindow()) renderTask.resume();
            return;
        }
        // Invalidates earlier closures before cancelling their task and removing their views.
        version++;
        cancelRender();
        removeAllViews();
        lastRequest.store(current, size);
        // A size of zero or less falls back to 16 sp converted to pixels; textSize is in pixels
        // for every child.
        textSize = size > 0 ? size : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        int requestVersion = version;
        // On a cache hit, blocks are built at once without a trip to the worker thread.
        List<MarkdownParser.Block> cached = parseCache.get(current);
        if (cached != null) {
            addBlocks(cached);
            return;
        }
        // Placeholder that shows the raw markdown until parsing finishes; the posted result
        // removes it.
        createTextView(current, false);
        renderTask = new RetryingTask(renderExecutor, renderScheduler, () -> {
            // Worker side: skips the parse if the request was superseded while queued. It checks
            // the cache again because another view may have parsed the same text in the meantime.
            if (requestVersion != version) return;
            List<MarkdownParser.Block> parsed = parseCache.get(current);
            if (parsed == null) {
                parsed = MarkdownParser.parseBlocks(current);
                parseCache.put(current, parsed);
            }
            List<MarkdownParser.Block> result = parsed;
            mainHandler.post(() -> {
                // Checked again on the main thread because a newer request may have arrived during
                // parsing. Clearing renderTask makes later attach and detach calls do nothing for
                // this finished request.
                if (requestVersion == version) {
                    renderTask = null;
                    removeAllViews();
                    addBlocks(result);
                }
            });
        });
        // Submits right away, whether or not the view is attached yet.
        renderTask.resume();
    }

    /**
     * Builds a wrap_content TextView in the primary text style and appends it to this layout. It
     * returns the view so callers can change its margins, size and style.
     */
    private TextView createTextView(CharSequence text, boolean monospace) {
        TextView view = new TextView(getContext());
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.im_text_primary));
        view.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.im_primary));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setIncludeFontPadding(false);
        view.setLineSpacing(toPx(2), 1.1f);
        view.setText(text);
        if (monospace) view.setTypeface(Typeface.MONOSPACE);
        // The children get the same delegates, so taps on the text reach the bubble's listeners.
        view.setOnLongClickListener(longClickDelegate);
        view.setOnClickListener(clickDelegate);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        return view;
    }

    /**
     * Maps each block to one child, in order. Code and table blocks become monospace text inside a
     * horizontal scroller that can be wider than the bubble. Other blocks become TextViews built
     * from their inline spans.
     */
    private void addBlocks(List<MarkdownParser.Block> blocks) {
        for (MarkdownParser.Block block : blocks) {
            if (block.type == MarkdownParser.BLOCK_CODE ||
                    block.type == MarkdownParser.BLOCK_TABLE) {
                TextView view = new TextView(getContext());
                view.setText(block.text);
                // 0.9375 is 15/16, so 16 px body text gives 15 px code.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9375f);
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.im_text_primary));
                view.setTypeface(Typeface.MONOSPACE);
                view.setPadding(toPx(10), toPx(8), toPx(10), toPx(8));
                // Keeps lines unwrapped so the column padding from formatTable stays lined up.
                view.setHorizontallyScrolling(true);
                view.setOnLongClickListener(longClickDelegate);
                view.setOnClickListener(clickDelegate);
                HorizontalScrollView scroll = new HorizontalScrollView(getContext());
                scroll.setFillViewport(false);
                scroll.setHorizontalScrollBarEnabled(true);
                scroll.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.im_selected_surface));
                scroll.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = toPx(6);
                params.bottomMargin = toPx(6);
                addView(scroll, params);
                continue;
            }
            TextView view = createTextView(buildSpannable(block.spans), false);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            // List items get a 2 dp gap, so consecutive bullets sit closer than the 6 dp between
            // other blocks.
            params.bottomMargin = toPx(block.type == MarkdownParser.BLOCK_BULLET ? 2 : 6);
            if (block.type == MarkdownParser.BLOCK_HEADING) {
                view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                // Scales by heading level: at 16 px, level 1 gives 16 * (1 + 6*0.65/16) = 19.9 px
                // and level 6 gives 16.65 px.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSize * (1 + (7 - block.level) * 0.65f / 16f));
            }
            if (block.type == MarkdownParser.BLOCK_QUOTE) {
                view.setPadding(toPx(10), toPx(5), toPx(8), toPx(5));
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.im_selected_surface));
            }
            // Needed for the ClickableSpans from buildSpannable to receive taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Applies spans in list order, with markup spans first and then auto-detected URLs. Code and
     * link spans first remove any ClickableSpan over their range, so a code span or a later link
     * replaces an earlier link it overlaps.
     */
    private CharSequence buildSpannable(MarkdownParser.ParsedText parsed) {
        SpannableString spannable = new SpannableString(parsed.text);
        for (MarkdownParser.InlineSpan span : parsed.spans) {
            // Zero-length spans are skipped because SPAN_EXCLUSIVE_EXCLUSIVE spans cannot be
            // empty.
            if (span.start == span.end) continue;
            if (span.kind == MarkdownParser.InlineSpan.KIND_BOLD) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), span.start, span.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.kind == MarkdownParser.InlineSpan.KIND_CODE) {
                // Inline code is never clickable: links already under its range are removed.
                for (ClickableSpan clickable : spannable.getSpans(span.start, span.end, ClickableSpan.class)) {
                    spannable.removeSpan(clickable);
                }
                spannable.setSpan(new CodeSpan(toPx(4),
                        ContextCompat.getColor(getContext(), R.color.im_selected_surface)),
                        span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                for (ClickableSpan clickable : spannable.getSpans(span.start, span.end, ClickableSpan.class)) {
                    spannable.removeSpan(clickable);
                }
                spannable.setSpan(createLinkSpan(span.url), span.start, span.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private ClickableSpan createLinkSpan(String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is checked again at tap time, and taps do nothing when no opener is set.
                if (linkOpener != null && MarkdownParser.isHttpUrl(url)) linkOpener.open(url);
            }
        };
    }

    /**
     * Draws inline code as monospace text on a filled box with padding on both sides. getSize and
     * draw must measure the same way so the width reserved in the line matches the box drawn.
     */
    private static final class CodeSpan extends ReplacementSpan {
        final int padding;
        final int backgroundColor;

        CodeSpan(int padding, int backgroundColor) {
            this.padding = padding;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            // Swaps the typeface only for the duration of this call and restores it, because the
            // Paint is shared with the rest of the line.
            Typeface typeface = paint.getTypeface();
            paint.setTypeface(Typeface.MONOSPACE);
            int width = (int) Math.ceil(paint.measureText(text, start, end)) + padding * 2;
            paint.setTypeface(typeface);
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            int color = paint.getColor();
            Typeface typeface = paint.getTypeface();
            paint.setTypeface(Typeface.MONOSPACE);
            float width = paint.measureText(text, start, end);
            paint.setColor(backgroundColor);
            // The box covers the full line height, from top to bottom, plus padding on each side.
            canvas.drawRect(x, top, x + width + padding * 2, bottom, paint);
            paint.setColor(color);
            canvas.drawText(text, start, end, x + padding, y, paint);
            paint.setTypeface(typeface);
        }
    }
}
