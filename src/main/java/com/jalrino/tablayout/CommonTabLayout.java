/*
 * Tab data flows from setTabData into a private copy, and notifyDataSetChanged then throws away
 * every tab view and rebuilds them from that copy. While rebuilding, createTabView appends each
 * tab's icon, title and badge to mTabViews in the same loop order that addTab inserts the tab into
 * the row, so index i means the same tab in mTabEntitys, mTabViews and the container.
 * updateTabSelection then recolours every tab by comparing its index with the current one. Clicks
 * go through setCurrentTab before the listener is told. The getters and badge methods read
 * mTabViews, so they need setTabData to have run first.
 */
package com.jalrino.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrino.tablayout.listener.CustomTabEntity;
import com.jalrino.tablayout.listener.OnTabSelectListener;
import com.jalrino.tablayout.utils.MsgViewUtil;
import com.jalrino.tablayout.widget.MsgView;

import java.util.ArrayList;

/**
 * Bottom tab bar: one equally wide tab per {@link CustomTabEntity}, each an icon above its title
 * with an unread badge at the icon's top right. The current tab shows its selected icon and the
 * theme's colorPrimary as title colour; a click selects a tab and reports it to the
 * {@link OnTabSelectListener}.
 *
 * <p>Each tab is a RelativeLayout holding a centred vertical LinearLayout (icon, title) and a
 * {@link MsgView} to the right of it.
 */
public class CommonTabLayout extends FrameLayout {

    /**
     * The horizontal row that holds the tabs; it is the frame's only child and fills it.
     */
    private final LinearLayout mTabsContainer;
    private final ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<>();
    /**
     * Index i holds the views of tab i. It is cleared and refilled only by notifyDataSetChanged
     * and createTabView, which keeps it aligned with mTabEntitys.
     */
    private final ArrayList<TabViews> mTabViews = new ArrayList<>();
    /**
     * Cached size of mTabEntitys after the last rebuild. The loops and the badge clamping use it.
     */
    private int mTabCount;
    /**
     * Survives a rebuild unless the new data is too short for it.
     */
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    /**
     * Taken from the theme's colorPrimary in the constructor. If the theme does not define it,
     * #333333 is used.
     */
    private int mTextSelectColor;
    private int mTextUnselectColor = Color.parseColor("#999999");
    /**
     * Stored in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a second time.
     */
    private float mTextsize;
    private float mIconWidth;
    private float mIconHeight;
    private float mIconMargin;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every size is converted to pixels once, here, so tabs built later reuse these values. For
     * example, at density 2 the 24dp icon becomes (int)(24 * 2 + 0.5) = 48px.
     */
    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSelectColor = themeColor(context, androidx.appcompat.R.attr.colorPrimary, Color.parseColor("#333333"));
        mTextsize = sp2px(11);
        mIconWidth = dp2px(24);
        mIconHeight = dp2px(24);
        mIconMargin = dp2px(2);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the tabs; the current tab stays at its index (0 for a first call).
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        // Null or empty data is rejected with an IllegalStateException before anything is cleared,
        // so the old tabs stay as they were.
        if (tabEntitys == null || tabEntitys.isEmpty()) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        // The entries are copied into the tab's own list, so later changes to the caller's list do
        // not show up until setTabData is called again.
        mTabEntitys.clear();
        mTabEntitys.addAll(tabEntitys);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Both the views and the holders are cleared, so that indices start again from 0 in step
        // with each other.
        mTabsContainer.removeAllViews();
        mTabViews.clear();
        mTabCount = mTabEntitys.size();
        // An index that no longer fits goes back to the first tab. For example, current tab 3 with
        // new data of 2 tabs becomes 0.
        if (mCurrentTab >= mTabCount) {
            mCurrentTab = 0;
        }
        for (int i = 0; i < mTabCount; i++) {
            // createTabView runs before addTab, so the holder for tab i is already in mTabViews
            // when the tab is inserted at position i.
            addTab(i, createTabView(mTabEntitys.get(i)));
        }
        updateTabSelection(mCurrentTab);
    }

    private View createTabView(CustomTabEntity entity) {
        Context context = getContext();
        RelativeLayout tabView = new RelativeLayout(context);

        LinearLayout llTap = new LinearLayout(context);
        // The badge's RIGHT_OF and ALIGN_TOP rules refer to this layout by id, so it needs a
        // generated id that is unique within the window.
        llTap.setId(View.generateViewId());
        llTap.setOrientation(LinearLayout.VERTICAL);
        llTap.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A size of 0 or less falls back to WRAP_CONTENT, which lets the drawable set the icon's
        // size.
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                mIconWidth <= 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) mIconWidth,
                mIconHeight <= 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) mIconHeight);
        llTap.addView(iconView, iconLp);

        TextView titleView = new TextView(context);
        titleView.setText(entity.getTabTitle());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextsize);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The icon margin is the gap between the bottom of the icon and the title.
        titleLp.topMargin = (int) mIconMargin;
        llTap.addView(titleView, titleLp);

        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tabView.addView(llTap, llLp);

        MsgView msgView = new MsgView(context);
        // The badge stays hidden until showMsg or showDot makes it visible.
        msgView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams msgLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The badge sits beside the icon-and-title block and lines up with its top edge. The
        // negative left margin below then moves it back over the icon.
        msgLp.addRule(RelativeLayout.RIGHT_OF, llTap.getId());
        msgLp.addRule(RelativeLayout.ALIGN_TOP, llTap.getId());
        // Pulled left over the icon's top right corner.
        msgLp.leftMargin = -dp2px(8);
        tabView.addView(msgView, msgLp);

        mTabViews.add(new TabViews(iconView, titleView, msgView));
        return tabView;
    }

    /**
     * Each click listener captures its fixed position and compares it with mCurrentTab at the
     * moment of the click. A different tab is selected first and then reported as onTabSelect; the
     * same tab is reported as onTabReselect.
     */
    private void addTab(final int position, View tabView) {
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTab != position) {
                    setCurrentTab(position);
                    if (mListener != null) {
                        mListener.onTabSelect(position);
                    }
                } else if (mListener != null) {
                    mListener.onTabReselect(position);
                }
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the row.
        mTabsContainer.addView(tabView, position,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Every tab is restyled on each call, so the previously selected tab also loses its colour and
     * icon.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabCount; i++) {
            TabViews views = tabViews(i);
            boolean isSelect = i == position;
            CustomTabEntity entity = mTabEntitys.get(i);
            views.title.setTextColor(isSelect ? mTextSelectColor : mTextUnselectColor);
            int icon = isSelect ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            // Icon id 0 clears the image instead of loading a resource.
            if (icon != 0) {
                views.icon.setImageResource(icon);
            } else {
                views.icon.setImageDrawable(null);
            }
        }
    }

    /**
     * Makes position the current tab without calling the listener.
     */
    public void setCurrentTab(int currentTab) {
        // The index is not range-checked. An index outside 0 to mTabCount - 1 matches no tab, so
        // every tab is drawn unselected.
        mCurrentTab = currentTab;
        updateTabSelection(currentTab);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mTabCount;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.mListener = listener;
    }

    public ImageView getIconView(int position) {
        return tabViews(position).icon;
    }

    public TextView getTitleView(int position) {
        return tabViews(position).title;
    }

    public MsgView getMsgView(int position) {
        // Only indexes past the end are clamped, to the last tab. For example, 7 with 5 tabs
        // becomes 4.
        if (position >= mTabCount) {
            position = mTabCount - 1;
        }
        return tabViews(position).msg;
    }

    /**
     * Shows num on the tab's badge: a dot for num &lt;= 0, "99+" above 99
     * (see {@link MsgViewUtil#show}).
     */
    public void showMsg(int position, int num) {
        if (position >= mTabCount) {
            position = mTabCount - 1;
        }
        MsgViewUtil.show(tabViews(position).msg, num);
    }

    public void showDot(int position) {
        // Count 0 takes the dot branch of MsgViewUtil.show.
        showMsg(position, 0);
    }

    public void hideMsg(int position) {
        if (position >= mTabCount) {
            position = mTabCount - 1;
        }
        // Only visibility changes. The badge keeps its text and size until the next show.
        tabViews(position).msg.setVisibility(View.GONE);
    }

    private TabViews tabViews(int position) {
        return mTabViews.get(position);
    }

    private int dp2px(float dp) {
        // Adding 0.5 before the cast rounds half up. For example, 2dp at density 1.5 is (int)(3.5)
        // = 3.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private float sp2px(float sp) {
        // Unlike dp2px, the result is not rounded, and it follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Package-private so that SlidingTabLayout can use the same lookup. The TypedArray is recycled
     * in finally even if getColor throws, and the fallback is returned when the attribute is not
     * set.
     */
    static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /**
     * Holds the three views of one tab so they can be reached by index without walking the view
     * tree.
     */
    private static final class TabViews {
        final ImageView icon;
        final TextView title;
        final MsgView msg;

        TabViews(ImageView icon, TextView title, MsgView msg) {
            this.icon = icon;
            this.title = title;
            this.msg = msg;
        }
    }
}
