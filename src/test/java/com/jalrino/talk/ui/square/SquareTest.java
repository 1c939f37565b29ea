/*
 * Drives the square's feed fragments and its post-composing activity under Robolectric against a
 * StandIn server started once for the class. Each test signs in its own phone number and seeds
 * posts through the server's post/create call. It then either reads rows from feed fragments
 * hosted in a plain activity, or drives the add-topic dialog of the compose screen. Checks cover
 * both what the screens show and what the server records. Rows are looked up by the text they
 * show, not by position, because the server keeps earlier tests' posts.
 */
package com.jalrino.talk.ui.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandInCalls;
import com.jalrino.talk.testing.ListRows;
import com.jalrino.talk.testing.SignedIn;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.details.activity.TopicDetailsActivity;
import com.jalrino.talk.ui.square.dynamic.activity.ReleaseDynimicActivity;
import com.jalrino.talk.ui.square.dynamic.fragment.AddTopicDialogFragment;
import com.jalrino.talk.ui.square.subpage.MineFragment;
import com.jalrino.talk.ui.square.subpage.RecommandFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The square: its feeds and picking topics for a post. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    /**
     * One server for the whole class, started in startServers before any test; signIn, post and
     * the server checks all read it.
     */
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Callers ignore the returned value; what they rely on is that AppPrefs holds the session
     * token afterwards, which post and the server checks read.
     */
    private static String signIn(String phone) throws Exception {
        return SignedIn.as(standIn, phone);
    }

    /** Another phone of the signed-in user posts to the square. */
    private static void post(String text, String topic) throws Exception {
        // The body is form-encoded by hand, so text must arrive already URL-encoded (spaces as +,
        // as in sunny+day). The topics field is the JSON array ["topic"] with its brackets and
        // quotes percent-escaped. It uses the current AppPrefs token, so signIn must run first.
        StandInCalls.post(standIn, "post/create", "cx_usertoken=" + AppPrefs.getToken() + "&message=" + text
                + "&topics=%5B%22" + topic + "%22%5D");
    }

    /** The square page is not in the app: a plain activity holds the feed. */
    private static FragmentActivity host(Fragment page) {
        // setup() takes the activity through create, start and resume before the fragment is
        // added. commitNow makes the fragment's view exist when this returns, which the tests need
        // because they call getView() right after.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    @Test
    public void feedsShowPostsAndTheirTopics() throws Exception {
        signIn("13800005001");
        post("sunny+day", "beach");
        post("cold+night", "beach");
        post("full+moon", "sky");
        // Built after the three posts, so its first load already includes them all.
        RecommandFragment recommended = new RecommandFragment();
        FragmentActivity page = host(recommended);
        // The form-encoded + has become a space by the time the row shows the post text.
        View sunny = ListRows.row(recommended.getView().findViewById(R.id.recyclerview_dynamic), "sunny day");
        // its time reads as the moments feed writes it
        assertEquals("刚刚", ((TextView) sunny.findViewById(R.id.sq_time)).getText().toString());
        // the feed's header holds the hot ranking and the recommended topics
        ListRows.row(recommended.getView().findViewById(R.id.recyclerview_dynamic), "2条热议");
        // Opening a recommended topic is a view of it; the topic rows then count it.
        ListRows.row(recommended.getView().findViewById(R.id.recyclerview_recommon_topic), "sky").performClick();
        // The click only queues an intent. Building the topic screen from it is what opens the
        // topic and counts the view.
        Robolectric.buildActivity(TopicDetailsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // The count rises on the server after the screen opens, so the test polls the home call
        // until it reports one view.
        AppLogin.waitUntil(() -> StandInCalls.text(standIn, "home", "cx_usertoken=" + AppPrefs.getToken()).contains("\"views\":1"));
        // A fresh fragment loads its header again, now showing the topic with 1次浏览 (one view).
        RecommandFragment again = new RecommandFragment();
        host(again);
        ListRows.row(again.getView().findViewById(R.id.recyclerview_dynamic), "1次浏览");

        // The mine feed lists the signed-in user's own posts, including the one posted through
        // post().
        MineFragment mine = new MineFragment();
        host(mine);
        ListRows.row(mine.getView().findViewById(R.id.recyclerview_mine), "sunny day");
    }

    @Test
    public void aPostTakesATopicPickedBySearch() throws Exception {
        signIn("13800005101");
        // The seeded weather topic gives the search below something to match.
        post("rain+again", "weather");
        ReleaseDynimicActivity release = Robolectric.buildActivity(ReleaseDynimicActivity.class).setup().get();
        ((EditText) release.findViewById(R.id.sq_content)).setText("a walk in the rain");
        // Tapping the #添加话题 (add topic) label shows the picker as a dialog fragment. Idling the
        // main looper runs that fragment transaction, so the picker can then be found by its tag.
        ListRows.find(release.findViewById(android.R.id.content), "#添加话题").performClick();
        ShadowLooper.idleMainLooper();
        AddTopicDialogFragment picker = (AddTopicDialogFragment) release.getSupportFragmentManager()
                .findFragmentByTag(AddTopicDialogFragment.TAG);
        // Views inside a dialog live in the dialog's own window, so they are searched from its
        // decor view, not from the activity.
        View dialog = picker.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_add_topic)).setText("weath");
        // weath is only a prefix of the topic. The main looper clock is advanced 300 ms so delayed
        // work posted by the search field runs before the result list is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListRows.row(dialog.findViewById(R.id.recyclerview_search_topic), "weather").performClick();
        // Complete hands the picked topic back to the compose screen, which shows it wrapped in #
        // marks.
        dialog.findViewById(R.id.tv_complete).performClick();
        assertEquals("#weather#", ((TextView) release.findViewById(R.id.sq_topics)).getText().toString());

        // 发布 (publish) finishes the screen once the post is sent. Waiting on isFinishing therefore
        // orders the server check after the save.
        ListRows.find(release.findViewById(android.R.id.content), "发布").performClick();
        AppLogin.waitUntil(release::isFinishing);
        // The user now has two posts, the seeded one and this one. The whole response text is the
        // failure message.
        String mine = StandInCalls.post(standIn, "post/list", "cx_usertoken=" + AppPrefs.getToken() + "&filter=me").toString();
        assertTrue(mine, mine.contains("a walk in the rain") && mine.contains("\"posts\":2"));
    }

    @Test
    public void removingEveryPickedTopicLeavesThePostWithNone() throws Exception {
        signIn("13800005201");
        ReleaseDynimicActivity release = Robolectric.buildActivity(ReleaseDynimicActivity.class).setup().get();
        // The compose screen is given one topic directly, without the picker, so the dialog opens
        // with beach already picked.
        SquareDynamicData.ResultDataBean.PostsBean.TopicsBean beach = new SquareDynamicData.ResultDataBean.PostsBean.TopicsBean();
        beach.setName("beach");
        release.setTopicData(Collections.singletonList(beach));
        ListRows.find(release.findViewById(android.R.id.content), "#添加话题").performClick();
        ShadowLooper.idleMainLooper();
        AddTopicDialogFragment picker = (AddTopicDialogFragment) release.getSupportFragmentManager()
                .findFragmentByTag(AddTopicDialogFragment.TAG);
        View dialog = picker.getDialog().getWindow().getDecorView();
        // Deleting the only picked row and completing must leave the topic label empty, with no #
        // marks at all.
        ListRows.row(dialog.findViewById(R.id.recyclerview_add_topic), "#beach").findViewById(R.id.sq_topic_delete).performClick();
        dialog.findViewById(R.id.tv_complete).performClick();
        assertEquals("", ((TextView) release.findViewById(R.id.sq_topics)).getText().toString());
    }
}
