/*
 * Robolectric tests that sign a user in through the UI, change profile fields and favourites on
 * the app's screens, then check the outcome by calling the StandIn server directly with
 * MeTab.call. One StandIn is started for the whole class, and each test uses its own phone numbers
 * so their accounts do not overlap.
 */
package com.jalrino.talk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.activity.FavoritesNewActivity;
import com.jalrino.talk.ui.personal.activity.UserProfileEditItemActivity;
import com.jalrino.talk.ui.personal.activity.UserProfileSettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile and my favourites, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /** The Me tab and the profile show my Talk number (no refusal toast); a nickname saved there is the name another user finds; a gender saved there stays. */
    @Test
    public void nicknameIsSeenByOthers() throws Exception {
        // The other user is signed in over HTTP before the UI login, and this form searches for
        // the test's own phone using that other user's token.
        String search = "cx_usertoken=" + MeTab.otherUser(standIn, "13900005902") + "&phone=13900005901";
        MainActivity main = MeTab.signInAndOpenMe(standIn, "13900005901");
        TextView meNumber = main.findViewById(R.id.head_detail_label);
        // The label fills in only once the user's details arrive, so the test waits for text after
        // the Talk号： prefix before reading it.
        AppLogin.waitUntil(() -> meNumber.getText().toString().matches("Talk号：.+"));
        main.findViewById(R.id.rl_user).performClick();
        UserProfileSettingActivity profile = MeTab.next(main, UserProfileSettingActivity.class);
        // the profile shows the number that the Me tab shows
        String number = meNumber.getText().toString().substring("Talk号：".length());
        AppLogin.waitUntil(() -> number.contentEquals(((TextView) profile.findViewById(R.id.personal_profile_cxh)).getText()));
        profile.findViewById(R.id.personal_profile_name_row).performClick();
        UserProfileEditItemActivity edit = MeTab.next(profile, UserProfileEditItemActivity.class);
        ((EditText) edit.findViewById(R.id.edittext)).setText("Nova Li");
        // The right-hand menu item saves the field, and the test waits for the edit screen to
        // finish before querying the server.
        shadowOf(edit).clickMenuItem(R.id.btn_right);
        AppLogin.waitUntil(edit::isFinishing);
        // The name is read through another user's phone search, so this proves the server stored
        // it, not only the local screen.
        assertEquals("Nova Li", MeTab.call(standIn, "friend/searchByPhoneOrCxno", search)
                .getAsJsonObject("resultData").get("name").getAsString());
        // 性别 → 女 → save: the server keeps it, and the profile reads it back
        profile.findViewById(R.id.personal_profile_gender_row).performClick();
        UserProfileEditItemActivity gender = MeTab.next(profile, UserProfileEditItemActivity.class);
        gender.findViewById(R.id.female_layout).performClick();
        shadowOf(gender).clickMenuItem(R.id.btn_right);
        AppLogin.waitUntil(gender::isFinishing);
        // A freshly built profile screen loads its data again, so finding 女 there shows the gender
        // came back rather than lingering on the old screen.
        Views.await(Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get(), "女");
        // the Me tab's ad channel login was answered, not refused
        assertFalse(ShadowToast.showedToast("not available on this server"));
    }

    /** My favourites are listed from the server, and one deleted there is gone. */
    @Test
    public void favouritesAreListedAndDeleted() throws Exception {
        MainActivity main = MeTab.signInAndOpenMe(standIn, "13900006001");
        // This token is the one the UI login stored, so the favourite created over HTTP belongs to
        // the signed-in user; it is created before the list opens so that the first load includes
        // it.
        String me = "cx_usertoken=" + UserPrefs.getToken();
        MeTab.call(standIn, "collect/create", me + "&type=1&source=Ann&content=See you at nine");
        MeTab.tap(main, "收藏");
        FavoritesNewActivity favourites = MeTab.next(main, FavoritesNewActivity.class);
        View decor = favourites.getWindow().getDecorView();
        AppLogin.waitUntil(() -> MeTab.find(decor, "See you at nine") != null);
        View row = MeTab.find(decor, "See you at nine");
        // The long press belongs to the row, not to the text view, so the walk climbs to the first
        // long-clickable ancestor.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits first for the server's total to reach 0, then for the row to leave the
        // screen, so the server deletion and the list refresh are checked separately.
        AppLogin.waitUntil(() -> MeTab.call(standIn, "collect/list", me + "&page=1")
                .getAsJsonObject("resultData").get("total").getAsInt() == 0);
        AppLogin.waitUntil(() -> MeTab.find(decor, "See you at nine") == null);
    }
}
