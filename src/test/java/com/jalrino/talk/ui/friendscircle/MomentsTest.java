/*
 * Robolectric tests that drive the moments screens against a StandIn server and then check what
 * the server holds after each action. The server is started once for the class. Each test signs in
 * its own phone number and usually seeds a moment through the addMoment API with the token from
 * AppPrefs. It then opens a screen, finds a row by its text through ListRows, and acts on that
 * row. AppLogin.waitUntil waits until the screen or a viewMoment/listMoment reply shows the
 * change. Robolectric only records the activities a screen starts, so the tests take each recorded
 * intent and build the next screen from it by hand.
 */
package com.jalrino.talk.ui.friendscircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandInCalls;
import com.jalrino.talk.testing.ListRows;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.SignedIn;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.friendscircle.activity.FriendCircleActivity;
import com.jalrino.talk.ui.friendscircle.activity.FriendCirclePreviewActivity;
import com.jalrino.talk.ui.friendscircle.activity.GenericReportActivity;
import com.jalrino.talk.ui.friendscircle.activity.PostDynamicActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Moments: the feed, one user's moments and publishing. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Callers drop the returned string, and the helpers below read AppPrefs.getToken(), so a test
     * must call this before postMoment or serverMoment.
     */
    private static String signIn(String phone) throws Exception {
        return SignedIn.as(standIn, phone);
    }

    /** A moment as the server shows it to the signed-in user. */
    private static JsonObject serverMoment(String id) throws Exception {
        // Reads resultData.moment from the JSON reply; the likenum and replynum counters the tests
        // check come from here, so they show the server's state rather than the screen's.
        return StandInCalls.post(standIn, "moments/apis/v1/viewMoment", "cx_usertoken=" + AppPrefs.getToken() + "&moment_id=" + id)
                .getAsJsonObject("resultData").getAsJsonObject("moment");
    }

    private static String postMoment(String text) throws Exception {
        // The content goes into the form body as-is, so callers pass it already form-encoded:
        // "first+light" is stored and later found on screen as "first light". Returns
        // resultData.id, the id serverMoment takes.
        return StandInCalls.post(standIn, "moments/apis/v1/addMoment", "cx_usertoken=" + AppPrefs.getToken() + "&content=" + text)
                .getAsJsonObject("resultData").get("id").getAsString();
    }

    @Test
    public void feedShowsAMomentAndALikeReachesTheServer() throws Exception {
        signIn("13800004701");
        String id = postMoment("first+light");
        FriendCircleActivity feed = openFeed();
        // The like, comment and delete controls are looked up inside this row, so each click acts
        // on the moment just posted and not on another one in the feed.
        View row = ListRows.row(feed.findViewById(R.id.mRecyclerView_afc), "first light");

        TextView like = row.findViewById(R.id.txt_ifc_like);
        like.performClick();
        // Reading the counter before the button turns selected could still show the old text, so
        // the test waits for the selected state first.
        AppLogin.waitUntil(like::isSelected);
        assertEquals("1", like.getText().toString());
        // One like from this user must leave the server's likenum at exactly 1, not just the
        // label.
        assertEquals(1, serverMoment(id).get("likenum").getAsInt());
    }

    @Test
    public void aCommentAndADeleteFromTheFeedReachTheServer() throws Exception {
        signIn("13800004702");
        String id = postMoment("to+be+removed");
        FriendCircleActivity feed = openFeed();
        View row = ListRows.row(feed.findViewById(R.id.mRecyclerView_afc), "to be removed");
        // The comment text is then typed into the feed-level field edt_afc_comment and sent with
        // btn_afc_send, not entered inside the row.
        row.findViewById(R.id.txt_ifc_comment).performClick();
        ((TextView) feed.findViewById(R.id.edt_afc_comment)).setText("nice one");
        feed.findViewById(R.id.btn_afc_send).performClick();
        // Waiting for the comment to show in the list first means the reply has gone through
        // before replynum is read.
        ListRows.row(feed.findViewById(R.id.mRecyclerView_afc), "nice one");
        assertEquals(1, serverMoment(id).get("replynum").getAsInt());

        // The same row is reused after commenting; the delete asks for confirmation through an
        // alert dialog.
        row.findViewById(R.id.txt_ifc_delete).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is checked only on the server, by polling listMoment until the text is gone.
        AppLogin.waitUntil(() -> !StandInCalls.text(standIn, "moments/apis/v1/listMoment", "cx_usertoken=" + AppPrefs.getToken()).contains("to be removed"));
    }

    @Test
    public void aMomentIsReportedFromTheMoreMenu() throws Exception {
        signIn("13800004703");
        postMoment("report+me");
        FriendCircleActivity feed = openFeed();
        ListRows.row(feed.findViewById(R.id.mRecyclerView_afc), "report me").findViewById(R.id.txt_ifc_more).performClick();
        // The more menu opens as a dialog, so its item is found by its label inside that dialog's
        // decor view.
        ListRows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报").performClick();
        // The feed's recorded intent builds the report screen, so whatever extras the feed put on
        // it reach GenericReportActivity.
        Intent intent = shadowOf(feed).getNextStartedActivity();
        GenericReportActivity report = Robolectric.buildActivity(GenericReportActivity.class, intent).setup().get();
        ((android.widget.RadioButton) report.findViewById(1)).setChecked(true);
        ListRows.find(report.findViewById(android.R.id.content), "提交").performClick();
        // The toast is read only after the report screen starts finishing.
        AppLogin.waitUntil(report::isFinishing);
        assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
    }

    /**
     * setup runs create, start and resume, so the feed's first load has begun when this returns;
     * each call builds a new activity.
     */
    private static FriendCircleActivity openFeed() {
        return Robolectric.buildActivity(FriendCircleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class)).setup().get();
    }

    @Test
    public void theFeedHeaderOpensMyOwnMoments() throws Exception {
        signIn("13800004801");
        postMoment("only+mine");
        FriendCircleActivity feed = openFeed();
        View header = ListRows.row(feed.findViewById(R.id.mRecyclerView_afc), "only mine");
        // The avatar is searched from the row's parent, the list view, because it does not sit
        // inside the moment row.
        View avatar = ((View) header.getParent()).findViewById(R.id.img_hfc_avatar);
        // Clicking before the listener is attached would do nothing, so the test waits until the
        // avatar has one.
        AppLogin.waitUntil(avatar::hasOnClickListeners);
        avatar.performClick();

        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(FriendCirclePreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview is built from the intent the feed started, so it lists the signed-in user's
        // own moment.
        FriendCirclePreviewActivity preview = Robolectric.buildActivity(FriendCirclePreviewActivity.class, next).setup().get();
        ListRows.row(preview.findViewById(R.id.mRecyclerView_afcp), "only mine");
    }

    @Test
    public void aFriendsFirstMomentReplacesTheNoDataHintOnReturn() throws Exception {
        signIn("13800004802");
        // Mo must be the app user's friend for his moments to show in the preview.
        OtherUser mo = OtherUser.create(standIn, "Mo");
        mo.befriend(OtherUser.appUser(standIn));
        // mAccid and mNickName choose whose moments the preview lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCirclePreviewActivity.class)
                .putExtra("mAccid", mo.accid).putExtra("mNickName", mo.name);
        ActivityController<FriendCirclePreviewActivity> preview = Robolectric.buildActivity(FriendCirclePreviewActivity.class, intent).setup();
        android.view.ViewGroup list = preview.get().findViewById(R.id.mRecyclerView_afcp);
        // With no moments from Mo yet, the list shows only the hint row 城友圈暂无数据.
        ListRows.row(list, "城友圈暂无数据");

        // Mo posts through the API, so the open screen receives nothing until it loads again.
        mo.app("v1/addMoment", "content", "back from the hills");
        // A pause and resume stands for leaving the screen and coming back; the new moment must
        // appear without rebuilding the activity.
        preview.pause().resume();
        ListRows.row(list, "back from the hills");
        // Besides the new row showing, the hint row must be gone.
        assertFalse(ListRows.shows(list, "城友圈暂无数据"));
    }

    @Test
    public void aMomentWrittenFromTheFeedIsPublished() throws Exception {
        signIn("13800004901");
        FriendCircleActivity feed = openFeed();
        shadowOf(feed).clickMenuItem(R.id.btn_right);
        // The composer is started for a result, so it is read with
        // getNextStartedActivityForResult; the same intent later routes the result back.
        Intent next = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(PostDynamicActivity.class.getName(), next.getComponent().getClassName());
        PostDynamicActivity post = Robolectric.buildActivity(PostDynamicActivity.class, next).setup().get();
        ((TextView) post.findViewById(R.id.edt_apd_dynamic)).setText("hello from the test");
        post.findViewById(R.id.circle_post_publish).performClick();
        // Publishing finishes the composer at once, before the list is checked.
        assertTrue(post.isFinishing());
        // Robolectric does not deliver activity results on its own, so the composer's result code
        // and intent are handed to the feed here. Without this step the feed would never learn of
        // the new moment.
        shadowOf(feed).receiveResult(next, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());

        ListRows.row(feed.findViewById(R.id.mRecyclerView_afc), "hello from the test");
        // The server's list must also contain the text, not only the screen.
        AppLogin.waitUntil(() -> StandInCalls.text(standIn, "moments/apis/v1/listMoment", "cx_usertoken=" + AppPrefs.getToken())
                .contains("hello from the test"));
    }
}
