/*
 * Shows a list of image addresses or paths full screen, one per page, starting at a chosen one.
 * startImagePagerActivity puts a copy of the list and the start position into the intent. onCreate
 * reads them back into imgUrls, clamps the position, builds the layout in code and attaches
 * ImageAdapter, which makes one ImageView per page and loads it through ImageLoader. The
 * page-change listener and a direct call keep the "n/total" indicator in step with the current
 * page.
 */
package com.jalrino.common.imagePager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrino.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over a list of images (web addresses or local paths), opened at one of them,
 * with an "n/total" indicator. Tapping an image closes the pager.
 */
public class BigImagePagerActivity extends Activity {

    public static final String INTENT_IMGURLS = "imgurls";
    public static final String INTENT_POSITION = "position";

    private ViewPager viewPager;
    private TextView indicator;
    private final List<String> imgUrls = new ArrayList<>();

    /**
     * Opens the pager on imgUrls at position (clamped to the list; a position of -1, as for a
     * path not in the list, opens the first image). Does nothing for an empty list.
     */
    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position) {
        if (context == null || imgUrls == null || imgUrls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, BigImagePagerActivity.class);
        // Copied into a new ArrayList because the extra needs an ArrayList and the caller may pass
        // any List.
        intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<>(imgUrls));
        intent.putExtra(INTENT_POSITION, position);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
        if (urls != null) {
            imgUrls.addAll(urls);
        }
        int position = getIntent().getIntExtra(INTENT_POSITION, 0);
        // Clamps into 0..size-1: with 5 images, 7 becomes 4 and -1 becomes 0; with no images min
        // gives -1 and max lifts it to 0.
        position = Math.max(0, Math.min(position, imgUrls.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        viewPager = new ViewPager(this);
        // A view id lets the ViewPager save and restore its current page with the activity's
        // state.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indicatorLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24dp in pixels, e.g. 72 at density 3.
        indicatorLp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indicator, indicatorLp);
        setContentView(root);

        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        viewPager.setCurrentItem(position);
        // Set directly so the indicator is right even when setCurrentItem reports no page change,
        // as when the start page is already the current one.
        updateIndicator(position);
    }

    private void updateIndicator(int position) {
        // One image (or none) hides the indicator; with 5 images, position 2 reads "3/5".
        if (imgUrls.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText((position + 1) + "/" + imgUrls.size());
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Each page object is its ImageView, which is why isViewFromObject compares by identity and
     * destroyItem removes the object it is handed.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The activity is passed as context, so ImageLoader skips the load once the activity
            // is finishing or destroyed.
            ImageLoader.load(BigImagePagerActivity.this, imageView, imgUrls.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that leave the ViewPager's offscreen range are removed; returning to one
            // creates and loads a new ImageView.
            container.removeView((View) object);
        }
    }
}
