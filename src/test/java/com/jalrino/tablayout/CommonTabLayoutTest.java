/*
 * Builds a three-tab CommonTabLayout in a Robolectric activity and clicks the last tab twice. It
 * checks the select and reselect events, the current tab, the title and colour of the selected
 * tab, and how the unread badges display, cap and hide.
 */
package com.jalrino.tablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrino.tablayout.listener.CustomTabEntity;
import com.jalrino.tablayout.listener.OnTabSelectListener;
import com.jalrino.talk.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main screen's bottom bar: a click switches tabs and tells the listener; badges count unread. */
@RunWith(RobolectricTestRunner.class)
public class CommonTabLayoutTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIn.start();
    }

    /**
     * Each tab gets its title plus two framework star drawables, so the test needs no app
     * resources.
     */
    private static CustomTabEntity tab(String title) {
        return new CustomTabEntity() {
            public String getTabTitle() { return title; }
            public int getTabSelectedIcon() { return android.R.drawable.star_on; }
            public int getTabUnselectedIcon() { return android.R.drawable.star_off; }
        };
    }

    @Test
    public void clickingATabSelectsItAndReportsSelectOrReselect() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonTabLayout bar = new CommonTabLayout(activity);
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(tab("消息"));
        tabs.add(tab("通讯录"));
        tabs.add(tab("我的"));
        bar.setTabData(tabs);
        activity.setContentView(bar);
        List<String> events = new ArrayList<>();
        bar.setOnTabSelectListener(new OnTabSelectListener() {
            public void onTabSelect(int position) { events.add("select " + position); }
            public void onTabReselect(int position) { events.add("reselect " + position); }
        });

        // The layout's first child is the row of tab views, and child index equals tab position.
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        row.getChildAt(2).performClick();
        // A second click on the tab already selected reports reselect rather than select.
        row.getChildAt(2).performClick();

        assertEquals("[select 2, reselect 2]", events.toString());
        assertEquals(2, bar.getCurrentTab());
        assertEquals("我的", bar.getTitleView(2).getText().toString());
        // Only the selected title changes colour: tab 2 differs from tab 0, while the two
        // unselected tabs share one colour.
        assertNotEquals(bar.getTitleView(0).getCurrentTextColor(), bar.getTitleView(2).getCurrentTextColor());
        assertEquals(bar.getTitleView(0).getCurrentTextColor(), bar.getTitleView(1).getCurrentTextColor());

        // Counts above 99 are capped: 120 shows as "99+", while 7 shows as is.
        bar.showMsg(0, 120);
        bar.showMsg(1, 7);
        assertEquals("99+", bar.getMsgView(0).getText().toString());
        assertEquals("7", bar.getMsgView(1).getText().toString());
        bar.hideMsg(0);
        // hideMsg makes the badge GONE, so it takes up no space in the layout.
        assertEquals(View.GONE, bar.getMsgView(0).getVisibility());
    }
}
