/*
 * setViewPager registers the strip as a page change listener and builds the tabs from the adapter.
 * From then on the pager drives it: onPageScrolled stores the page pair and the fraction scrolled,
 * recentres the strip and requests a redraw, and onDraw interpolates the indicator between the
 * current tab and the next. A click only changes the pager's page, and the title colours follow in
 * onPageSelected. The field mCurrentTab and the offset are shared between scrolling and drawing,
 * so the indicator always reflects the last onPageScrolled call. notifyDataSetChanged reads
 * mViewPager, so it depends on setViewPager having run first.
 */
package com.jalrino.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the adapter's page titles, sharing the
 * width equally. A rounded block indicator sits behind the current tab and follows the pager
 * while it scrolls; clicking a tab switches the pager to that page. The current tab's title is
 * drawn in white on the theme's colorPrimary block, the others in grey.
 *
 * <p>getChildAt(0) is the LinearLayout holding the tabs; each tab is a RelativeLayout (laid out
 * with LinearLayout.LayoutParams) with its title TextView centred in it.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabsContainer;
    /**
     * This is set only by setViewPager, and both notifyDataSetChanged and the tab clicks read it.
     */
    private ViewPager mViewPager;
    /**
     * While scrolling, this is the page on the left of the visible pair as reported by
     * onPageScrolled, not necessarily the selected page.
     */
    private int mCurrentTab;
    /**
     * A fraction from 0 to 1 of the way from mCurrentTab toward the next tab.
     */
    private float mCurrentPositionOffset;
    private int mTabCount;
    /**
     * The last scroll target, kept so that repeated scroll callbacks with the same result skip
     * scrollTo.
     */
    private int mLastScrollX;

    /**
     * Only left and right are written, in tab-row coordinates. The top and bottom come from the
     * margins in onDraw.
     */
    private final Rect mIndicatorRect = new Rect();
    private final GradientDrawable mIndicatorDrawable = new GradientDrawable();

    private int mIndicatorColor;
    /** px; below 0 the indicator fills the height less its top and bottom margins. */
    private float mIndicatorHeight = -1;
    /**
     * The margins are in pixels, default 0, and are set through setIndicatorMargin.
     */
    private float mIndicatorMarginLeft;
    private float mIndicatorMarginTop;
    private float mIndicatorMarginRight;
    private float mIndicatorMarginBottom;
    private float mTabPadding;

    private int mTextSelectColor = Color.WHITE;
    private int mTextUnselectColor = Color.parseColor("#666666");
    private float mTextsize;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setWillNotDraw(false) is required because a ViewGroup otherwise skips onDraw, where the
     * indicator is painted. setFillViewport lets the weighted tabs stretch across the strip when
     * they fit. The indicator colour comes from the theme's colorPrimary, with #4B6A87 as the
     * fallback.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setHorizontalScrollBarEnabled(false);
        mIndicatorColor = CommonTabLayout.themeColor(context, androidx.appcompat.R.attr.colorPrimary,
                Color.parseColor("#4B6A87"));
        mTextsize = sp2px(14);
        mTabPadding = dp2px(20);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the strip to viewPager, whose adapter must be set, and builds one tab per page.
     */
    public void setViewPager(ViewPager vp) {
        // The adapter is checked here because notifyDataSetChanged calls getCount on it without a
        // check.
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        this.mViewPager = vp;
        // Removing the listener before adding it keeps a repeated call with the same pager from
        // registering it twice.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // The tabs are rebuilt from the adapter's current count. Call this after the adapter's
        // data changes so that the tab count matches the pages.
        PagerAdapter adapter = mViewPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            // A page without a title gets an empty tab label instead of failing.
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // The current tab is taken from the pager so the first frame highlights the right tab.
        mCurrentTab = mViewPager.getCurrentItem();
        updateTabStyles();
        updateTabSelection(mCurrentTab);
    }

    private void addTab(final int position, String title) {
        RelativeLayout tabView = new RelativeLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tabView.addView(titleView, titleLp);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is changed only for a different page. The title colours are then
                // updated through onPageSelected, not here.
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        // As in the bottom bar, a width of 0 with weight 1 splits the strip equally.
        mTabsContainer.addView(tabView, position,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * This applies the padding, size and colour to every existing tab. It runs after a rebuild and
     * after setTextsize.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            View tabView = mTabsContainer.getChildAt(i);
            tabView.setPadding((int) mTabPadding, 0, (int) mTabPadding, 0);
            TextView titleView = getTitleView(i);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextsize);
            titleView.setTextColor(i == mCurrentTab ? mTextSelectColor : mTextUnselectColor);
        }
    }

    /**
     * Only the colours change here, which is all that a page change needs.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabCount; i++) {
            getTitleView(i).setTextColor(i == position ? mTextSelectColor : mTextUnselectColor);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The scrolled position and fraction are saved first because both scrollToCurrentTab and
        // onDraw read them.
        mCurrentTab = position;
        mCurrentPositionOffset = positionOffset;
        scrollToCurrentTab();
        // The indicator is painted in onDraw, so every scroll step needs a redraw to move it.
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Scrolls the strip so the current tab (and the indicator on its way to the next) stays in
     * the middle when the tabs are wider than the strip.
     */
    private void scrollToCurrentTab() {
        // This guard covers an empty adapter, where getChildAt would return null.
        if (mTabCount <= 0) {
            return;
        }
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // The offset is the part of the current tab that has been scrolled past. For example, a
        // 200px tab at 0.25 gives 50px.
        int offset = (int) (mCurrentPositionOffset * tab.getWidth());
        int newScrollX = tab.getLeft() + offset;
        // At rest on the first tab the strip stays at that tab's left edge. Otherwise the middle
        // of the indicator is lined up with the middle of the strip. For example, with a strip
        // width of 400, padding 0, tab left 300, offset 0 and an indicator width of 150, the
        // result is 300 - 200 + 75 = 175.
        if (mCurrentTab > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - getPaddingLeft();
            calcIndicatorRect();
            newScrollX += (mIndicatorRect.right - mIndicatorRect.left) / 2;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Each edge is interpolated linearly toward the next tab. For example, tabs at 0-100 and
     * 100-200 at offset 0.5 give 50-150. The last tab has no next tab, so the rectangle stays on
     * it.
     */
    private void calcIndicatorRect() {
        View currentTab = mTabsContainer.getChildAt(mCurrentTab);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (mCurrentTab < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentTab + 1);
            left = left + mCurrentPositionOffset * (nextTab.getLeft() - left);
            right = right + mCurrentPositionOffset * (nextTab.getRight() - right);
        }
        mIndicatorRect.left = (int) left;
        mIndicatorRect.right = (int) right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so an indicator painted here sits under the titles.
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount <= 0) {
            return;
        }
        calcIndicatorRect();
        int height = getHeight();
        // A negative height fills the view height less the top and bottom margins. For example, a
        // 48px view with 4px margins gives 40px.
        float indicatorHeight = mIndicatorHeight < 0
                ? height - mIndicatorMarginTop - mIndicatorMarginBottom
                : mIndicatorHeight;
        // Nothing is drawn before layout, or when the margins use up the whole height.
        if (indicatorHeight <= 0) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        mIndicatorDrawable.setColor(mIndicatorColor);
        // A corner radius of half the height rounds the ends into semicircles.
        mIndicatorDrawable.setCornerRadius(indicatorHeight / 2f);
        mIndicatorDrawable.setBounds(
                paddingLeft + (int) mIndicatorMarginLeft + mIndicatorRect.left,
                (int) mIndicatorMarginTop,
                paddingLeft + mIndicatorRect.right - (int) mIndicatorMarginRight,
                (int) (mIndicatorMarginTop + indicatorHeight));
        mIndicatorDrawable.draw(canvas);
    }

    /**
     * Indicator height in dp.
     */
    public void setIndicatorHeight(float indicatorHeight) {
        // A negative dp value still converts to a negative size, which brings back the full-height
        // mode. 0 hides the indicator, because onDraw skips any height of 0 or less.
        this.mIndicatorHeight = dp2px(indicatorHeight);
        invalidate();
    }

    /**
     * Indicator margins in dp.
     */
    public void setIndicatorMargin(float left, float top, float right, float bottom) {
        this.mIndicatorMarginLeft = dp2px(left);
        this.mIndicatorMarginTop = dp2px(top);
        this.mIndicatorMarginRight = dp2px(right);
        this.mIndicatorMarginBottom = dp2px(bottom);
        invalidate();
    }

    /**
     * Title size in sp.
     */
    public void setTextsize(float textsize) {
        // The new size is applied to the existing tabs right away. updateTabStyles also reapplies
        // the colours based on mCurrentTab.
        this.mTextsize = sp2px(textsize);
        updateTabStyles();
    }

    public int getTabCount() {
        return mTabCount;
    }

    public TextView getTitleView(int tab) {
        // The title is read as child 0 of the tab, which matches the way addTab builds each tab.
        RelativeLayout tabView = (RelativeLayout) mTabsContainer.getChildAt(tab);
        return (TextView) tabView.getChildAt(0);
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
