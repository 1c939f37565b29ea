package com.jalrino.talk.ui.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.AppSession;
import com.jalrino.talk.testing.ListRows;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.cxim.TribeHeatRankingActivity;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightDetailActivity;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightEditorActivity;
import com.jalrino.talk.ui.cxim.TribeHomeActivity;
import com.jalrino.talk.ui.cxim.contact.fragment.MyTribeNewFragment;
import com.jalrino.talk.ui.region.RegionSelectionActivity;
import com.jalrino.talk.ui.team.activity.TribeEditDataActivity;
import com.jalrino.talk.ui.team.activity.TribeNameActivity;
import com.netease.nim.uikit.session.activity.TribeCreateFirstActivity;
import com.netease.nim.uikit.session.activity.TribeCreateLastActivity;
import com.netease.nim.uikit.session.activity.TribeCreateNextActivity;
import com.netease.nim.uikit.session.activity.TribeListActivity;
import com.netease.nim.uikit.session.activity.TribeVerifyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.Bitmap;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;

/** Tribes found, created, joined, edited and their highlights, between two users. */
@RunWith(RobolectricTestRunner.class)
public class TribesTest {
    /**
     * Set by startServers before any test, and read by every sign-in and every OtherUser in the
     * class.
     */
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Creates the tribe as owner through the app API, with category "1", a fixed province and
     * city, and an intro made from the name. For example, "Openings" gets the intro "Openings
     * intro". Returns the tid from the reply, which callers pass to later server calls and
     * screens.
     */
    static String tribe(OtherUser owner, String name) throws Exception {
        return owner.app("tribe/create", "name", name, "cid", "1", "intro", name + " intro",
                "province", "北京", "city", "北京").get("tid").getAsString();
    }

    /** Opens the tribe list from the main screen and searches it for the given name. */
    static TribeListActivity searchTribes(AppSession me, String name) throws Exception {
        // The list screen is started from the main screen, and Views.next picks up the activity
        // that start launched.
        TribeListActivity.start(me.main);
        TribeListActivity list = Views.next(me.main, TribeListActivity.class);
        EditText search = list.findViewById(R.id.edt_search);
        search.setText(name);
        // Firing the search editor action runs the search that the keyboard's search key would.
        // The caller still awaits the results, because they load asynchronously.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return list;
    }

    /** The tribe list shows another user's tribe, and so does the heat ranking. */
    @Test
    public void tribeListAndHeatRankingShowAnotherUsersTribe() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        // Kate's tribe exists only on the server, so the list can show it only by fetching it.
        tribe(OtherUser.create(standIn, "Kate"), "Kate's hikers");
        TribeListActivity list = searchTribes(me, "Kate's hikers");
        Views.await(list, "Kate's hikers");
        // The heat banner on the same list opens the ranking screen, which must also show the
        // tribe.
        Views.tap(list.findViewById(R.id.ll_heat_banner));
        Views.await(Views.next(list, TribeHeatRankingActivity.class), "Kate's hikers");
    }

    /** Create a tribe in three steps (category and rules, then name, intro and avatar); others find it. */
    @Test
    public void creatingATribeInThreeSteps() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        TribeCreateFirstActivity.start(me.main);
        TribeCreateFirstActivity first = Views.next(me.main, TribeCreateFirstActivity.class);
        // The category row is found by its visible label "Interests" and is tapped on its root
        // view, then the rules checkbox is ticked before next is tapped.
        Views.tap(Views.row(Views.await(first, "Interests")).findViewById(R.id.rl_tribe_root));
        ((CheckBox) first.findViewById(R.id.checkbox)).setChecked(true);
        Views.tap(first.findViewById(R.id.btn_next));
        TribeCreateNextActivity second = Views.next(first, TribeCreateNextActivity.class);
        ((EditText) second.findViewById(R.id.et_tribe_name)).setText("Chess club");
        ((EditText) second.findViewById(R.id.et_tribe_introduce)).setText("We play chess");
        // The avatar: the photo sheet opens the system picker, which hands back an image file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs pending work after the permission grant and before the avatar tap.
        AppLogin.settle();
        Views.tap(second.findViewById(R.id.upload_head));
        Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
        // The picker intent is taken from the queue of started activities, so the result can be
        // delivered as the reply to that same request.
        Intent picker = shadowOf(second).getNextStartedActivity();
        // A real 64×64 PNG is written, so the screen receives a file that decodes as an image.
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        // The path and the cut path both point at the file, so the screen finds the image
        // whichever of the two it reads.
        media.setCutPath(png.getPath());
        shadowOf(second).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(java.util.Collections.singletonList(media)));
        // The test waits for the complete button to become enabled before tapping it.
        AppLogin.waitUntil(() -> second.findViewById(R.id.btn_complete).isEnabled());
        Views.tap(second.findViewById(R.id.btn_complete));
        Views.next(second, TribeCreateLastActivity.class);
        OtherUser leo = OtherUser.create(standIn, "Leo");
        // A second user searches on the server by keyword. The first hit's category must be the
        // one picked in step one, which shows the first step's choice was stored with the tribe.
        JsonArray found = leo.app("tribe/list", "keyword", "Chess club").getAsJsonArray("list");
        assertEquals("Interests", found.get(0).getAsJsonObject().get("cate_name").getAsString());
        // contacts → 部落 lists the tribes I am in
        FragmentActivity contacts = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        contacts.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyTribeNewFragment()).commitNow();
        Views.await(contacts, "Chess club");
    }

    /** On Android 10 and later the avatar sheet's camera needs only the CAMERA permission. */
    @Test
    public void avatarCameraNeedsOnlyCameraPermission() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        // Opens the second creation step directly with a null argument, skipping the first step.
        TribeCreateNextActivity.start(me.main, null);
        TribeCreateNextActivity second = Views.next(me.main, TribeCreateNextActivity.class);
        // Only CAMERA is granted, so the camera choice must work without the storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AppLogin.settle();
        Views.tap(second.findViewById(R.id.upload_head));
        Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.camera));
        Intent camera = shadowOf(second).getNextStartedActivity();
        // The null guard turns a missing camera intent into an assertion failure instead of a
        // NullPointerException.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera == null ? null : camera.getAction());
    }

    /** A reload started from a loaded avatar's callback still reports its own result. */
    @Test
    public void avatarReloadFromTheCallbackReports() throws Exception {
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A bare activity hosts the ImageView, so the loader works on a view that is attached to a
        // window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.ImageView avatar = new android.widget.ImageView(host);
        host.setContentView(avatar);
        com.jalrino.talk.ui.avatar.AvatarImageLoader loader = new com.jalrino.talk.ui.avatar.AvatarImageLoader(avatar);
        java.util.List<Boolean> results = new java.util.ArrayList<>();
        // The first load's callback starts a second load for the same tag "t1" on a path that does
        // not exist. Both callbacks must report, in order: true for the real PNG, then false for
        // the missing file.
        loader.load(png.getPath(), "t1", () -> true, loaded -> {
            results.add(loaded);
            loader.load(png.getPath() + ".missing", "t1", () -> true, results::add);
        });
        // Waits until both results are in before the list is compared.
        AppLogin.waitUntil(() -> results.size() == 2);
        assertEquals(java.util.Arrays.asList(true, false), results);
    }

    /** A tribe row shows its heat (members + 3 × highlights) and its highlight count. */
    @Test
    public void tribeRowShowsHeatAndHighlightCount() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser ora = OtherUser.create(standIn, "Ora");
        String tid = tribe(ora, "Ora's gardeners");
        // One highlight is published while the owner is the tribe's only member. Heat is then 1 +
        // 3 × 1 = 4, and the highlight count is 1, which is the text awaited below.
        ora.app("tribe/highlight/publish", "tid", tid, "title", "Roses");
        TribeListActivity list = searchTribes(me, "Ora's gardeners");
        Views.await(list, "热度 4 · 精华 1");
    }

    /** Tribe home → join → apply: the tribe's owner sees the application. */
    @Test
    public void applyingFromTheTribeHomeReachesTheOwner() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser mia = OtherUser.create(standIn, "Mia");
        String tid = tribe(mia, "Mia's readers");
        // The tribe home is opened directly by tid, without going through the list.
        TribeHomeActivity.startAction(me.main, tid);
        TribeHomeActivity home = Views.next(me.main, TribeHomeActivity.class);
        Views.await(home, "Mia's readers");
        Views.await(home, "当前部落主：Mia");
        // Views.await returns the view that shows the join label, and tapping it leads to the
        // verify screen.
        Views.tap(Views.await(home, "加入部落"));
        TribeVerifyActivity verify = Views.next(home, TribeVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.et_verify)).setText("let me in");
        Views.tap(verify.findViewById(R.id.tv_apply));
        // Either outcome counts: the owner sees the application in her list, or the signed-in
        // account is already a member.
        Views.until(() -> mia.call("groupApplyList").toString().contains(me.accid)
                || mia.call("getGroupMemberList", "gid", tid).toString().contains(me.accid));
        // the tribe asks no approval: the join is listed in the tribe's words, the tribe being stored by now
        androidx.recyclerview.widget.RecyclerView list = me.main.findViewById(R.id.recyclerView_conversation);
        // The conversation list must then show the join notice, and the helper advances the clock
        // while it waits.
        ListRows.awaitWithClock(list, l -> ListRows.shows(l, "你加入了部落"));
    }

    /** Edit tribe → name → save: another user sees the new name; the location row lists the regions. */
    @Test
    public void editingTheTribeNameReachesOtherUsers() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        // The tribe is owned by the app user, and the signed-in session opens its edit screen with
        // 1 as the third argument.
        String tid = tribe(OtherUser.appUser(standIn), "Old tribe");
        TribeEditDataActivity.start(me.main, tid, 1);
        TribeEditDataActivity edit = Views.next(me.main, TribeEditDataActivity.class);
        Views.await(edit, "Old tribe");
        Views.tap(edit.findViewById(R.id.rl_tribe_name));
        TribeNameActivity name = Views.next(edit, TribeNameActivity.class);
        ((EditText) name.findViewById(R.id.editText)).setText("New tribe");
        // The save action is a menu item, clicked through the shadow activity.
        shadowOf(name).clickMenuItem(R.id.notification_menu_btn);
        OtherUser nina = OtherUser.create(standIn, "Nina");
        // Polls another user's view of the tribe until the stored name is the new one.
        Views.until(() -> nina.app("tribe/info", "tid", tid).toString().contains("\"name\":\"New tribe\""));
        // the location row offers the region catalog
        Views.tap(edit.findViewById(R.id.rl_tribe_location));
        Views.await(Views.next(edit, RegionSelectionActivity.class), "河北");
    }

    /** Tribe highlights → publish one in the editor: it opens, and other users find it listed. */
    @Test
    public void publishedHighlightIsListedForOthers() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        String tid = tribe(OtherUser.appUser(standIn), "Openings");
        // This test uses the list screen in the chat package, and the next test uses both this one
        // and the list screen in the cxim package.
        com.jalrino.talk.ui.chat.TribeHighlightListActivity.startAction(me.main, tid);
        com.jalrino.talk.ui.chat.TribeHighlightListActivity list = Views.next(me.main,
                com.jalrino.talk.ui.chat.TribeHighlightListActivity.class);
        Views.tap(list.findViewById(R.id.createHighlightTextView));
        TribeHighlightEditorActivity editor = Views.next(list, TribeHighlightEditorActivity.class);
        Views.await(editor, "发表精华");
        // The editor's first EditText is taken as the title, and its last as the body, so the test
        // depends on the order of the fields in the view tree.
        java.util.List<EditText> fields = Views.all(editor.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Sicilian defence");
        fields.get(fields.size() - 1).setText("Answer e4 with c5.");
        // The same label awaited on opening is tapped to publish.
        Views.tap(Views.await(editor, "发表精华"));
        TribeHighlightDetailActivity detail = Views.next(editor, TribeHighlightDetailActivity.class);
        Views.await(detail, "Answer e4 with c5.");
        OtherUser tom = OtherUser.create(standIn, "Tom");
        // A different user lists the tribe's highlights on the server, so the check does not rely
        // on the author's own session.
        assertTrue(tom.app("tribe/highlight/list", "tid", tid).toString().contains("Sicilian defence"));
        // a comment under the highlight is kept and listed
        Views.await(detail, "还没有评论");
        java.util.List<EditText> inputs = Views.all(detail.getWindow().getDecorView(), EditText.class);
        // The comment input is the last EditText on the detail screen.
        inputs.get(inputs.size() - 1).setText("Sharp and sound");
        Views.tap(Views.await(detail, "发表评论"));
        Views.await(detail, "Sharp and sound");
    }

    /** Highlight list → 下架 on a row (either list screen): the highlight is withdrawn on the server. */
    @Test
    public void cancellingAHighlightWithdrawsItOnTheServer() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser owner = OtherUser.appUser(standIn);
        String tid = tribe(owner, "Endgames");
        for (String title : new String[]{"Lucena", "Philidor"}) {
            // Two highlights are published with an empty body, one to withdraw from each list
            // screen.
            owner.app("tribe/highlight/publish", "tid", tid, "title", title, "intro", title, "body_json", "[]");
        }
        com.jalrino.talk.ui.chat.TribeHighlightListActivity.startAction(me.main, tid);
        Activity list = Views.next(me.main, com.jalrino.talk.ui.chat.TribeHighlightListActivity.class);
        Views.tap(Views.row(Views.await(list, "Lucena")).findViewById(R.id.cancelTextView));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the owner's server listing until the withdrawn title is gone.
        Views.until(() -> !owner.app("tribe/highlight/list", "tid", tid).toString().contains("Lucena"));
        com.jalrino.talk.ui.cxim.TribeHighlightListActivity.startAction(me.main, tid);
        list = Views.next(me.main, com.jalrino.talk.ui.cxim.TribeHighlightListActivity.class);
        // On the second list screen the cancel tap is followed directly by polling the server,
        // with no dialog step.
        Views.tap(Views.row(Views.await(list, "Philidor")).findViewById(R.id.cancelTextView));
        Views.until(() -> !owner.app("tribe/highlight/list", "tid", tid).toString().contains("Philidor"));
    }
}
