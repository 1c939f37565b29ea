package com.jalrino.talk.ui.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.StandInHttp;
import com.jalrino.talk.ui.account.AppPrefs;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** AI assistants, the hub with MCP grants, consent to an outside MCP link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner decodes a real image
public class AgentScreensTest {
    /**
     * Shared by all tests; StandIn.start hands back the already running instance, so every test
     * class in this JVM talks to the same server process and its accumulated data.
     */
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void creatingAnAssistantStoresItOnTheServer() throws Exception {
        // A fresh number per test keeps server state apart: the agent count checked below assumes
        // this user has created nothing before.
        AppLogin.signIn(standIn, "13800007301");
        Application app = RuntimeEnvironment.getApplication();
        // The hub's "接入助理" entry (AiAssistantsActivity.startCreate) opens the form this way.
        AiAssistantsActivity screen = Robolectric.buildActivity(AiAssistantsActivity.class,
                new Intent(app, AiAssistantsActivity.class).putExtra("agent_create", true)).setup().get();
        View body = screen.findViewById(R.id.ai_assistant_body);
        AppLogin.waitUntil(() -> ScreenText.first(body, EditText.class) != null);
        ScreenText.first(body, EditText.class).setText("周报助理");
        ScreenText.find(screen.findViewById(R.id.ai_assistant_footer), "创建 AI助理").performClick();

        // Exactly one agent is expected, so a second create (for example from a double click)
        // would keep this wait from passing.
        AppLogin.waitUntil(() -> bots("GET", "agents", null).getAsJsonArray("agents").size() == 1);
        JsonObject agent = bots("GET", "agents", null).getAsJsonArray("agents").get(0).getAsJsonObject();
        assertEquals("周报助理", agent.get("name").getAsString());
        // The detail page of the new assistant replaces the form.
        AppLogin.waitUntil(() -> ScreenText.first(body, EditText.class) == null
                && ScreenText.find(body, "周报助理") != null);
    }

    @Test
    public void theHubListsAnMcpGrantAndItsDetailRevokesIt() throws Exception {
        StandInAccount friend = StandInAccount.smsLogin(standIn, "13800007401", "授权好友");
        AppLogin.signIn(standIn, "13800007402");
        // The user approved an outside app earlier (on another device).
        String consent = outsideClientAsks("Nexa Notes");
        // The consent is claimed, given choices and approved through the API, standing in for an
        // approval made on another device, so only the hub's listing and revoke are exercised on
        // screen.
        bots("POST", "mcp/consents/" + consent + "/claim", "{}");
        JsonObject target = new JsonObject();
        target.addProperty("type", "private");
        target.addProperty("target_id", friend.accid);
        JsonArray targets = new JsonArray();
        targets.add(target);
        JsonObject choices = new JsonObject();
        choices.addProperty("sender_type", "user");
        choices.add("targets", targets);
        // The choices reply lists candidate destinations; the first one's destination_ref is the
        // friend's private chat chosen above and is what the approve call grants.
        String ref = bots("POST", "mcp/consents/" + consent + "/choices", choices.toString())
                .getAsJsonArray("agents").get(0).getAsJsonObject().get("destination_ref").getAsString();
        String grant = bots("POST", "mcp/consents/" + consent + "/approve",
                "{\"sender_type\":\"user\",\"destination_refs\":[\"" + ref + "\"],\"scopes\":[\"messages:send\"]}")
                .get("grant_id").getAsString();

        Application app = RuntimeEnvironment.getApplication();
        AiAssistantHubActivity hub = Robolectric.buildActivity(AiAssistantHubActivity.class,
                new Intent(app, AiAssistantHubActivity.class)).setup().get();
        // Switches the hub to its MCP tab; the list is filled asynchronously, hence the wait
        // below.
        hub.findViewById(R.id.ai_hub_tab_mcp).performClick();
        RecyclerView list = hub.findViewById(R.id.ai_hub_list);
        // A RecyclerView creates its row views only during layout, so each poll measures and lays
        // it out again before searching for the client's name.
        AppLogin.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return ScreenText.find(list, "Nexa Notes") != null;
        });
        View row = ScreenText.find(list, "Nexa Notes");
        // The matched text view is usually not the clickable element, so the walk climbs to the
        // nearest clickable ancestor, the row that opens the detail.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = ScreenText.started(hub, McpConnectionActivity.class);
        assertEquals(grant, detail.getStringExtra("grant_id"));

        McpConnectionActivity page = Robolectric.buildActivity(McpConnectionActivity.class, detail).setup().get();
        View footer = page.findViewById(R.id.ai_assistant_footer);
        AppLogin.waitUntil(() -> ScreenText.find(footer, "撤销授权") != null);
        ScreenText.find(footer, "撤销授权").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Revoking goes through a confirm dialog (positive button above); grantState returns null
        // while the grant is missing, which keeps the wait going rather than failing.
        AppLogin.waitUntil(() -> "revoked".equals(grantState(grant)));
    }

    @Test
    public void anOutsideAuthorizationLinkIsApprovedForAFriendOrRefused() throws Exception {
        StandInAccount friend = StandInAccount.smsLogin(standIn, "13800007502", "链接好友");
        AppLogin.signIn(standIn, "13800007501");
        Application app = RuntimeEnvironment.getApplication();
        // 选择好友 → the picker's choice → 确认授权: the consent becomes a grant to that chat.
        String approved = outsideClientAsks("Mail Agent");
        // The first consent goes through the full friend-picking path and must end approved.
        approveForFriend(new Intent(Intent.ACTION_VIEW, Uri.parse("minamcp://authorize?consent_id=" + approved)), friend);
        AppLogin.waitUntil(() -> "approved".equals(consentState(approved)));

        String consent = outsideClientAsks("Browser Agent");
        // Setting the package limits resolution to this app, so the assert checks that its
        // manifest routes the minamcp scheme to McpApprovalActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("minamcp://authorize?consent_id=" + consent))
                .setPackage(app.getPackageName());
        assertEquals(McpApprovalActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        McpApprovalActivity page = Robolectric.buildActivity(McpApprovalActivity.class, link).setup().get();
        View footer = page.findViewById(R.id.ai_assistant_footer);
        AppLogin.waitUntil(() -> ScreenText.find(footer, "拒绝本次授权") != null);
        // client.example is the client_domain that outsideClientAsks sends, so the page is showing
        // the consent fetched from the server.
        assertNotNull(ScreenText.find(page.findViewById(R.id.ai_assistant_body), "client.example"));
        ScreenText.find(footer, "拒绝本次授权").performClick();
        AppLogin.waitUntil(() -> "rejected".equals(consentState(consent)));
    }

    /** The hub's 扫一扫 reads an outside app's code; the scanner opens the approval, which approves the consent. */
    @Test
    public void aScannedAuthorizationCodeOpensTheApprovalAndIsApproved() throws Exception {
        StandInAccount friend = StandInAccount.smsLogin(standIn, "13800007505", "扫码好友");
        AppLogin.signIn(standIn, "13800007504");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front because the scan entry leads into the camera scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String consent = outsideClientAsks("Scan Agent");
        AiAssistantHubActivity hub = Robolectric.buildActivity(AiAssistantHubActivity.class,
                new Intent(app, AiAssistantHubActivity.class)).setup().get();
        hub.findViewById(R.id.ai_hub_scan).performClick();
        AppLogin.waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                ScreenText.started(hub, CaptureActivity.class)).setup().get();
        ScreenText.find(scanner.getWindow().getDecorView(), "选择图片").performClick();
        // The picked image holds the link as the outside app shows it.
        BitMatrix code = new QRCodeWriter().encode("minamcp://authorize?consent_id=" + consent, BarcodeFormat.QR_CODE, 300, 300);
        // Black pixels (0) for set QR modules and white (0xFFFFFF) for the rest give the scanner a
        // plain 300×300 image to decode.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("consent", ".png");
        ImageIO.write(image, "png", png);
        // Answers the scanner's image-picker request with the temp PNG, as a gallery pick would.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The scanner finishes after decoding; the activity it started next is the approval screen
        // for the scanned link.
        AppLogin.waitUntil(scanner::isFinishing);
        approveForFriend(shadowOf(scanner).getNextStartedActivity(), friend);
        AppLogin.waitUntil(() -> "approved".equals(consentState(consent)));
    }

    @Test
    public void aMalformedAuthorizationLinkIsRefusedWithoutAskingTheServer() throws Exception {
        AppLogin.signIn(standIn, "13800007503");
        // consent_id carries an extra parameter, x=1, and the page must reject the link as
        // malformed.
        McpApprovalActivity page = Robolectric.buildActivity(McpApprovalActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("minamcp://authorize?consent_id=con_123&x=1"))).setup().get();
        // Settles pending work so that any request the page made would have answered before the
        // checks.
        AppLogin.settle();
        assertNotNull(ScreenText.find(page.findViewById(R.id.ai_assistant_body), "无效的 MCP 授权链接"));
        // No reload button is offered, so the refusal is final rather than shown as a failed load.
        assertEquals(null, ScreenText.find(page.findViewById(R.id.ai_assistant_footer), "重新加载"));
    }

    /** The approval screen opened by link: 选择好友 → the picker's choice → 确认授权. */
    private static void approveForFriend(Intent link, StandInAccount friend) throws Exception {
        McpApprovalActivity page = Robolectric.buildActivity(McpApprovalActivity.class, link).setup().get();
        View body = page.findViewById(R.id.ai_assistant_body);
        AppLogin.waitUntil(() -> ScreenText.find(body, "选择好友") != null);
        ScreenText.find(body, "选择好友").performClick();
        // The picker is never built; the test answers its request directly with the friend's accid
        // in ContactSelectNewActivity.RESULT_DATA.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>(java.util.Collections.singletonList(friend.accid));
        shadowOf(page).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ContactSelectNewActivity.RESULT_DATA, chosen));
        View approve = page.findViewById(R.id.ai_assistant_footer);
        // The confirm button is waited on until enabled, not just shown, since the friend's choice
        // is applied asynchronously after the picker result.
        AppLogin.waitUntil(() -> ScreenText.find(approve, "确认授权") != null && ScreenText.find(approve, "确认授权").isEnabled());
        ScreenText.find(approve, "确认授权").performClick();
    }

    private static String outsideClientAsks(String client) {
        // The JSON is assembled by concatenation, so client names passed here contain no quotes.
        // The reply's consent_id is what the minamcp links and the API paths use.
        return bots("POST", "mcp/consents", "{\"client_name\":\"" + client
                + "\",\"client_domain\":\"client.example\",\"scopes\":[\"messages:send\"]}").get("consent_id").getAsString();
    }

    private static String grantState(String grant) {
        // Grants are listed under "agents"; the grant is found by grant_id.
        for (com.google.gson.JsonElement g : bots("GET", "mcp/grants", null).getAsJsonArray("agents")) {
            if (g.getAsJsonObject().get("grant_id").getAsString().equals(grant)) {
                return g.getAsJsonObject().get("state").getAsString();
            }
        }
        return null;
    }

    private static String consentState(String consent) {
        return bots("GET", "mcp/consents/" + consent, null).get("state").getAsString();
    }

    /** The AI-agent service as the signed-in user (or an outside client) sees it. */
    private static JsonObject bots(String method, String resource, String body) {
        // StandInHttp.json sends a body starting with "{" as JSON and any other body as a form; a
        // null body, as in the GET calls, sends none.
        return StandInHttp.json(method, standIn.http + "/service/bot-management/v1/" + resource,
                "Authorization: Bearer " + AppPrefs.getToken(), body);
    }
}
