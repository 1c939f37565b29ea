/*
 * Splits a list of tribe-type items into ViewPager pages of up to eight items, each page a
 * two-column grid RecyclerView backed by a TribeAdapter over that page's slice. A click in any
 * grid cell is forwarded, with its item, to the optional OnViewPagerItemClick listener. After each
 * page is built, a posted task measures every item's layout at half the pager width and resizes
 * the pager's height to fit the rows of a full page.
 */
package com.netease.nim.uikit.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.utils.GridSpacingItemDecoration;

import im.mina.chat.R;

import java.util.List;

public class TribeTypePagerAdapter extends PagerAdapter {
    /**
     * Page size shared by getCount, instantiateItem's slicing and the row count used for the pager
     * height.
     */
    private final int ITEM_COUNT_PER_GRID_VIEW = 8;
    private Context mContext;
    private ViewPager mViewPager;
    private List<TribeTypeBean.ResultDataBean.ListBean> mTribeTypeBeans;

    public TribeTypePagerAdapter(Context context, ViewPager viewPager, List<TribeTypeBean.ResultDataBean.ListBean> tribeTypeBeans) {
        mContext = context;
        mViewPager = viewPager;
        mTribeTypeBeans = tribeTypeBeans;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Ceiling division: 17 items give (17 + 7) / 8 = 3 pages, 8 give 1 and an empty list gives
        // 0.
        int pageSize = (mTribeTypeBeans.size() + ITEM_COUNT_PER_GRID_VIEW - 1) / ITEM_COUNT_PER_GRID_VIEW;
        return pageSize;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position 2 with 17 items gives start 16 and end 24, which is clamped to 17, so the last
        // page holds a single item.
        int startIndex = position * ITEM_COUNT_PER_GRID_VIEW;
        int endIndex = startIndex + ITEM_COUNT_PER_GRID_VIEW;
        if (endIndex > mTribeTypeBeans.size()) {
            endIndex = mTribeTypeBeans.size();
        }
        // subList is a view over the shared list, and the click handler below still reads through
        // it later.
        List<TribeTypeBean.ResultDataBean.ListBean> subListBeans = mTribeTypeBeans.subList(startIndex, endIndex);
        View view = LayoutInflater.from(mContext).inflate(R.layout.tribe_view_pager_item, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(com.netease.nim.uikit.R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        // 12dp of spacing converted to pixels, the same gap used as cardGapPx when the pager
        // height is computed.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                Math.round(mContext.getResources().getDisplayMetrics().density * 12f), false));
        TribeAdapter adapter = new TribeAdapter(mContext, subListBeans);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TribeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is within this page's slice, so it indexes subListBeans and not the
                // full list.
                if (mOnViewPagerItemClick != null) {
                    mOnViewPagerItemClick.onClick(subListBeans.get(position));
                }
            }
        });
        // Deferred to a later pass of the message loop, so the pager has usually been laid out and
        // getWidth returns its real width.
        container.post(() -> {
            float density = mContext.getResources().getDisplayMetrics().density;
            int cardGapPx = Math.round(12f * density);
            // One column is half of the pager width minus one gap, with a floor of 1 so the
            // EXACTLY spec is never zero or negative.
            int itemWidthPx = Math.max(1, (mViewPager.getWidth() - cardGapPx) / 2);
            int minRowHeightPx = Math.round(64f * density);
            int rowHeightPx = minRowHeightPx;
            // Every item across all pages is measured, so the tallest name sets one row height for
            // the whole pager and no page gets clipped; this repeats each time a page is
            // instantiated.
            for (TribeTypeBean.ResultDataBean.ListBean tribe : mTribeTypeBeans) {
                View measureView = LayoutInflater.from(mContext).inflate(R.layout.tribe_item, recyclerView, false);
                ((TextView) measureView.findViewById(R.id.tv_content)).setText(tribe.getName());
                measureView.measure(View.MeasureSpec.makeMeasureSpec(itemWidthPx, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rowHeightPx = Math.max(rowHeightPx, measureView.getMeasuredHeight());
            }
            // Rows on a full page, rounded up: 5 items give 3 rows and 17 items give min(8, 17) =
            // 8, so 4 rows.
            int rows = (Math.min(ITEM_COUNT_PER_GRID_VIEW, mTribeTypeBeans.size()) + 1) / 2;
            ViewGroup.LayoutParams pagerParams = mViewPager.getLayoutParams();
            // At density 2, 4 rows of 128px with 3 gaps of 24px give 4 × 128 + 3 × 24 = 584px; the
            // max keeps at least one row's height when rows is 0.
            int contentHeightPx = rows * rowHeightPx + Math.max(0, rows - 1) * cardGapPx;
            pagerParams.height = Math.max(rowHeightPx, contentHeightPx);
            mViewPager.setLayoutParams(pagerParams);
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages from the
        // current list.
        return POSITION_NONE;
    }

    public void setOnViewPagerItemClick(OnViewPagerItemClick onViewPagerItemClick) {
        mOnViewPagerItemClick = onViewPagerItemClick;
    }

    /**
     * Stays null until set, and clicks are ignored while it is null.
     */
    public OnViewPagerItemClick mOnViewPagerItemClick;

    public interface OnViewPagerItemClick {
        void onClick(TribeTypeBean.ResultDataBean.ListBean item);
    }
}
