/*
 * Checks official sticker packs, favourite stickers and the pack manager screen against a StandIn
 * server started once for the class. Pack files go through the StickerDownloadManager singleton
 * and the pack list through the OfficialStickerCatalog singleton. Chat tests open a conversation
 * through openChat, which waits for the chat SDK to have a user id before building the screen.
 * Server-side state is read back through api(), which posts the session token and returns the
 * resultData part of the JSON answer.
 */
package com.jalrino.talk.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.StandInHttp;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.utils.StickerDownloadManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Official sticker packs, favourite stickers, the pack manager. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * The cats pack zip. files() is called with the same link to list what was unpacked, so the
     * download and the listing must name the same link.
     */
    private static final String CATS = "https://static.packs-one.example/packs/cx_cats.zip";
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void aStickerOfAnAddedOfficialPackIsSentFromThePicker() throws Exception {
        ConversationActivity chat = openChat("13800007001", "13800007002");
        // The pack is in the user's library: downloaded and added (the pack manager's work).
        OfficialStickerCatalog catalog = OfficialStickerCatalog.getInstance();
        catalog.refresh();
        AppLogin.waitUntil(catalog::isLoadedAndIdle);
        // No listener is passed: the test watches the unpacked files rather than download
        // callbacks.
        StickerDownloadManager.getInstance().enqueue(CATS, null);
        AppLogin.waitUntil(() -> files(CATS).contains("cx_cats_3.png"));
        catalog.addPacks(Collections.singletonList("cx_cats"));
        catalog.refreshLocalImages();
        AppLogin.waitUntil(() -> catalog.getDownloadedPacks().size() == 1);

        chat.findViewById(R.id.emoji_button).performClick();
        // Advances the looper one second so delayed work posted by opening the emoji panel runs
        // before the picker view is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View picker = chat.findViewById(R.id.emoticon_picker_view);
        // The 喵星人 pack tab appears once the picker has read the library. Tapping it fills the
        // picker's GridView with that pack's stickers.
        AppLogin.waitUntil(() -> ScreenText.find(picker, "喵星人") != null);
        ScreenText.find(picker, "喵星人").performClick();
        GridView stickers = ScreenText.first(picker, GridView.class);
        List<String> images = catalog.getDownloadedPacks().get(0).getImages();
        // The test treats the index of cx_cats_1.png in getImages as its grid position. For
        // example, if the list is [cx_cats_3.png, cx_cats_1.png, ...], first ends as 1.
        int first = 0;
        while (!images.get(first).endsWith("cx_cats_1.png")) {
            first++;
        }
        // performItemClick needs a row view, so a fresh one is taken from the adapter for that
        // position, and the position doubles as the id.
        stickers.performItemClick(stickers.getAdapter().getView(first, null, stickers), first, first);

        // The chat now ends with a sticker message (content type 13) to the friend.
        String peer = chat.getIntent().getStringExtra("target");
        // The send waits for the sticker service's answer on delayed main-thread tasks.
        for (int i = 0; i < 60 && !endsWithSticker(peer); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(endsWithSticker(peer));
    }

    @Test
    public void anImagePickedInTheFavouritesTabBecomesAFavouriteSticker() throws Exception {
        ConversationActivity chat = openChat("13800007101", "13800007102");
        chat.findViewById(R.id.emoji_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View picker = chat.findViewById(R.id.emoticon_picker_view);
        // Switches the picker to the 收藏 (favourites) tab.
        ScreenText.find(picker, "收藏").performClick();
        // The add cell answers once the favourites have loaded.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // screens started before this one
        }
        // The add cell is found by its content description (add sticker from album). The tap is
        // repeated on every poll until a start for result is queued. peek leaves that entry queued
        // for the read below.
        AppLogin.waitUntil(() -> {
            View add = ScreenText.described(picker, "从相册添加表情");
            if (add != null) {
                add.performClick();
            }
            return shadowOf(chat).peekNextStartedActivityForResult() != null;
        });

        // The system picker answers with a GIF from the phone.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF0000);
        File gif = new File(chat.getCacheDir(), "party.gif");
        ImageIO.write(image, "gif", gif);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The add cell must ask through ACTION_OPEN_DOCUMENT. The answer is RESULT_OK with the
        // GIF's Uri as data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));

        // The upload finishes later; the server's favourites list then holds one entry, whose
        // imgurl lies under a collect/ path.
        AppLogin.waitUntil(() -> favourites().size() == 1);
        String url = favourites().get(0).getAsJsonObject().get("imgurl").getAsString();
        assertTrue(url, url.contains("collect/"));
        // The picker then shows the favourite, found by its content description (favourite
        // sticker: tap to send, long press to delete).
        AppLogin.waitUntil(() -> ScreenText.described(picker, "收藏表情，点击发送，长按删除") != null);
    }

    /**
     * Makes the friend account by SMS login and signs the test user in. Building MainActivity lets
     * the chat SDK log in. The conversation then opens with the friend's accid as target and
     * convType 0.
     */
    private static ConversationActivity openChat(String peerPhone, String phone) throws Exception {
        StandInAccount peer = StandInAccount.smsLogin(standIn, peerPhone, "表情好友");
        Intent main = AppLogin.signIn(standIn, phone);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // An empty user id means the chat SDK is not logged in yet, and the conversation screen is
        // built only after that.
        AppLogin.waitUntil(() -> !TextUtils.isEmpty(ChatManager.Instance().getUserId()));
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(app, ConversationActivity.class)
                .putExtra("target", peer.accid).putExtra("convType", 0)).setup().get();
    }

    private static boolean endsWithSticker(String peer) {
        // A null conversation means no message has reached it yet; otherwise its content type must
        // be 13.
        return ChatManager.Instance().getConversation(peer) != null
                && ChatManager.Instance().getConversation(peer).getContentType() == 13;
    }

    /** The unpacked files of a pack, as a list of paths. */
    private static String files(String link) {
        // A failure is returned as its text, not thrown. A waitUntil on contains then keeps
        // polling while nothing is unpacked, and an assert shows the error as its message.
        try {
            return StickerDownloadManager.getInstance().listStickerFiles(link).toString();
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Test
    public void thePackManagerDownloadsAndAddsAnOfficialPack() throws Exception {
        AppLogin.signIn(standIn, "13800007201");
        Application app = RuntimeEnvironment.getApplication();
        // StickerPackLauncher.launch builds this intent.
        StickerPackActivity packs = Robolectric.buildActivity(StickerPackActivity.class,
                new Intent(app, StickerPackActivity.class)).setup().get();
        // Rows and tabs are searched from the decor view, so any part of the screen can be found.
        View root = packs.getWindow().getDecorView();
        // The library tab's title carries a count, 2 here. The test waits for it because it
        // appears only once the screen has its data.
        AppLogin.waitUntil(() -> ScreenText.find(root, "表情库 · 2") != null);
        ScreenText.find(root, "表情库 · 2").performClick();

        // A row's action button moves through 下载 (download), 添加 (add) and 移除 (remove). rowAction
        // returns it only when it reads that label and is enabled, so each wait ends when the row
        // reaches the next state.
        AppLogin.waitUntil(() -> rowAction(root, "喵星人", "下载") != null);
        rowAction(root, "喵星人", "下载").performClick();
        // The zip is fetched from the sticker CDN and unpacked into the pack's folder.
        AppLogin.waitUntil(() -> rowAction(root, "喵星人", "添加") != null);
        // Both the first and the third image of the zip are in the pack's folder after unpacking.
        assertTrue(files(CATS), files(CATS).contains("cx_cats_1.png") && files(CATS).contains("cx_cats_3.png"));

        rowAction(root, "喵星人", "添加").performClick();
        // Adding is confirmed on the server: its pack_keys array names cx_cats.
        AppLogin.waitUntil(() -> packState().getAsJsonArray("pack_keys").toString().contains("cx_cats"));
        // The 已添加 (added) tab then lists the pack with a remove action.
        ScreenText.find(root, "已添加").performClick();
        AppLogin.waitUntil(() -> rowAction(root, "喵星人", "移除") != null);
    }

    @Test
    public void aPackLinkOutsideTheStickerHostsIsNotDownloaded() throws Exception {
        // Only error matters: it records the throwable, and the wait ends on the first error
        // reported.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        StickerDownloadManager.getInstance().enqueue("https://files.other.example/packs/cx_cats.zip",
                new StickerDownloadManager.StickerDownloadListener() {
                    @Override public void blockComplete(BaseDownloadTask task) { }
                    @Override public void completed(BaseDownloadTask task) { }
                    @Override public void pending(BaseDownloadTask task, int soFar, int total) { }
                    @Override public void error(BaseDownloadTask task, Throwable e) { failed.set(e); }
                    @Override public void progress(BaseDownloadTask task, int soFar, int total) { }
                    @Override public void paused(BaseDownloadTask task, int soFar, int total) { }
                    @Override public void warn(BaseDownloadTask task) { }
                });
        AppLogin.waitUntil(() -> failed.get() != null);
        // The link's host is not a sticker host, so the manager reports this exact message through
        // error.
        assertEquals("Invalid sticker download URL", failed.get().getMessage());
    }

    /** The action button of the shown row titled name, when it reads label. */
    private static TextView rowAction(View root, String name, String label) {
        // Only the first RecyclerView under root is searched. It is laid out first so its child
        // rows exist.
        RecyclerView list = ScreenText.first(root, RecyclerView.class);
        ScreenText.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row containing name decides the result. It gives null if that row's button
            // has other text or is disabled, without looking at later rows.
            if (ScreenText.find(row, name) != null) {
                TextView action = ScreenText.find(row, label);
                return action != null && action.getText().toString().equals(label) && action.isEnabled() ? action : null;
            }
        }
        return null;
    }

    /** The user's sticker packs as the server keeps them. */
    private static JsonObject packState() {
        return (JsonObject) api("expression/packState");
    }

    /** The user's favourite stickers as the server keeps them. */
    private static JsonArray favourites() {
        return (JsonArray) api("expression/showAll");
    }

    /**
     * The token is URL-encoded because it is sent as a form field. The JSON answer's resultData
     * member is returned, and callers cast it to the shape their call returns.
     */
    private static JsonElement api(String call) {
        return StandInHttp.json("POST", standIn.http + "/app/apis/" + call, null,
                "cx_usertoken=" + URLEncoder.encode(AppPrefs.getToken(), StandardCharsets.UTF_8)).get("resultData");
    }
}
