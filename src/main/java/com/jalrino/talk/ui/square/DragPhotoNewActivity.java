/*
 * Shows a list of picture urls as full-screen pages in a ViewPager built in code, opened at a
 * given index, where tapping a picture closes the screen. All three starters funnel into launch,
 * which packs the urls, the start index and the delete flag into the Intent that onCreate reads
 * back. urls and positions are kept side by side. Deleting the current page removes it from both
 * lists, records the picture's original index in removed and refreshes the pager. finish hands
 * removed back to the caller, so the result covers every deletion made before the screen closes.
 */
package com.jalrino.talk.ui.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen viewer for one picture or a row of pictures, opened on the tapped one and swiped
 * through; a tap closes it. Opened with editing allowed (the moment composer), it offers deleting
 * the current picture and returns the original positions of the deleted ones as
 * "mRemovedPostions".
 */
public class DragPhotoNewActivity extends AppCompatActivity {
    /**
     * Extra keys written by launch and read by onCreate; changing one side alone loses that value.
     */
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_CURRENT = "current";
    private static final String EXTRA_CAN_DELETE = "canDelete";

    /**
     * Pictures still shown, in page order. The adapter reads this list live, so any change to it
     * needs notifyDataSetChanged.
     */
    private final ArrayList<String> urls = new ArrayList<>();
    /** Original position of each picture still shown. */
    private final ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Original indices of deleted pictures, in order of deletion. For example, deleting page 1
     * twice from three pictures gives [1, 2].
     */
    private final ArrayList<Integer> removed = new ArrayList<>();
    private ViewPager pager;
    private TextView indexView;

    /** One picture, e.g. an avatar tapped on a profile. */
    public static void start(Activity activity, View view, String url, boolean single) {
        // A null url is replaced so the list still holds exactly one entry and the pager shows one
        // page.
        ArrayList<String> list = new ArrayList<>();
        list.add(url == null ? "" : url);
        // requestCode -1 makes launch use startActivity, so no result comes back.
        launch(activity, list, 0, false, -1);
    }

    /** Pictures of a moment, opened at current; views are the tapped thumbnails. */
    public static void start(Activity activity, ArrayList<? extends View> views, int current, ArrayList<String> urls) {
        launch(activity, urls, current, false, -1);
    }

    /** The composer's photos; with canDelete the deleted positions come back for requestCode. */
    public static void start(Activity activity, ArrayList<? extends View> views, int current, ArrayList<String> urls,
                             boolean canDelete, int requestCode) {
        launch(activity, urls, current, canDelete, requestCode);
    }

    private static void launch(Activity activity, ArrayList<String> urls, int current, boolean canDelete, int requestCode) {
        Intent intent = new Intent(activity, DragPhotoNewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_CURRENT, current);
        intent.putExtra(EXTRA_CAN_DELETE, canDelete);
        // Only a non-negative request code asks for a result; otherwise the caller gets no
        // onActivityResult for this screen.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list leaves urls empty, which gives a pager with no pages.
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (given != null) urls.addAll(given);
        // Positions start as 0..n-1, so three urls give [0, 1, 2], and they shrink in step with
        // urls on each delete.
        for (int i = 0; i < urls.size(); i++) positions.add(i);
        boolean canDelete = getIntent().getBooleanExtra(EXTRA_CAN_DELETE, false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexView = new TextView(this);
        indexView.setTextColor(Color.WHITE);
        indexView.setPadding(32, 48, 32, 32);
        root.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        if (canDelete) {
            TextView delete = new TextView(this);
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setPadding(32, 48, 32, 32);
            delete.setOnClickListener(v -> deleteCurrent());
            root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);

        pager.setAdapter(new PhotoPagerAdapter());
        // Keeps the "n/total" label in step as the user swipes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        int current = getIntent().getIntExtra(EXTRA_CURRENT, 0);
        // An index outside the list is ignored and the pager stays on its first page. Passing
        // false jumps to the page without a scroll animation.
        if (current >= 0 && current < urls.size()) pager.setCurrentItem(current, false);
        // Called directly so the label is set whether or not a page-change callback fires for the
        // starting page.
        showIndex();
    }

    private void showIndex() {
        // Shows the 1-based page and the total, so the second of five reads "2/5". With one
        // picture or none the label is empty.
        indexView.setText(urls.size() > 1 ? (pager.getCurrentItem() + 1) + "/" + urls.size() : "");
    }

    private void deleteCurrent() {
        int index = pager.getCurrentItem();
        // Guards an empty pager, where getCurrentItem does not point at any url.
        if (index < 0 || index >= urls.size()) return;
        // positions.remove(int) removes by index and returns the stored original index. That
        // original index is what the caller is told, not the current page index.
        removed.add(positions.remove(index));
        urls.remove(index);
        // Removing the last picture closes the screen, and finish then reports all the removals.
        if (urls.isEmpty()) {
            finish();
            return;
        }
        // Needed because the adapter reports POSITION_NONE for every page. All pages are rebuilt,
        // so the pages after the deleted one show their new urls.
        pager.getAdapter().notifyDataSetChanged();
        showIndex();
    }

    @Override
    public void finish() {
        // The result is set only when something was deleted; otherwise the caller gets the
        // activity's default result. Doing this in finish covers both a tap on a picture and the
        // deletion of the last picture.
        if (!removed.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("mRemovedPostions", new ArrayList<>(removed));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as gone on a data change, which makes the pager rebuild all of
            // them after a delete.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(DragPhotoNewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping a picture closes the viewer through finish, which also hands back any
            // deletions.
            image.setOnClickListener(v -> finish());
            Glide.with(DragPhotoNewActivity.this).load(urls.get(position)).into(image);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
