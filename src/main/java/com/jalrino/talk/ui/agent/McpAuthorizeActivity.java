/*
 * Base screen for the MCP authorization flow. It reuses a shared layout, captures the session
 * account and token, and then either shows a sign-in prompt or calls the subclass's ready. A
 * generation counter and a busy flag let only the latest request's callback run. They also keep
 * buttons and dialogs inert while a request is pending or after the session changes. clear,
 * failure and onDestroy bump the generation, so responses meant for screens already left are
 * discarded.
 */
package com.jalrino.talk.ui.agent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import org.json.JSONObject;

abstract class McpAuthorizeActivity extends BaseActivity {
    TextView heading;
    LinearLayout body;
    LinearLayout footer;
    AgentViewFactory views;
    String account;
    String login;
    final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Incremented by request, clear and onDestroy; a callback runs only if the value it captured
     * is still current.
     */
    int generation;
    /**
     * Set while a request is pending and cleared by its accepted callback or by clear; button and
     * dialog actions are ignored meanwhile.
     */
    boolean busy;

    @Override
    public int getLayoutId() { return R.layout.activity_ai_assistants; }

    @Override
    public void initPresenter() {
        account = UserSession.getAccount();
        login = UserSession.getToken();
    }

    @Override
    public void initView() {
        views = new AgentViewFactory(this);
        MyToolbar toolbar = findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        heading = findViewById(R.id.ai_assistant_title);
        body = findViewById(R.id.ai_assistant_body);
        footer = findViewById(R.id.ai_assistant_footer);
        getSwipeBackLayout().setEnableGesture(false);
        // Missing credentials show the sign-in prompt instead of calling ready.
        if (account == null || account.isEmpty() || login == null || login.isEmpty()) {
            clear("MCP 授权");
            body.addView(text("请先登录 Mina，再重新打开授权链接。", 15, true));
            button(footer, "返回", this::finish);
        } else {
            ready();
        }
    }

    abstract void ready();

    /**
     * False once the activity is finishing or destroyed, or when the stored account or token no
     * longer matches the current session.
     */
    boolean alive() {
        return !isFinishing() && !isDestroyed()
                && account != null && account.equals(UserSession.getAccount())
                && login != null && login.equals(UserSession.getToken());
    }

    void request(McpResourceRequest request, String method, String path, @Nullable JSONObject body,
                 BotManagementClient.ResponseCallback callback) {
        // A new request supersedes any earlier one still pending; that callback is dropped, and
        // busy stays true until this one answers.
        int requestGeneration = ++generation;
        busy = true;
        request.send(method, path, body, (data, error) -> {
            // Dropped callbacks leave busy untouched, so a stale response cannot re-enable the
            // buttons.
            if (alive() && requestGeneration == generation) {
                busy = false;
                callback.onResult(data, error);
            }
        });
    }

    Button button(LinearLayout parent, String label, Runnable action) {
        if (parent == footer) {
            footer.setVisibility(View.VISIBLE);
        }
        // Only footer buttons with the confirm or done labels are styled as primary.
        boolean primary = parent == footer && ("确认授权".equals(label) || "完成".equals(label));
        return views.addButton(parent, label, primary, () -> {
            if (alive() && !busy) {
                action.run();
            }
        });
    }

    void clear(String title) {
        // Bumping generation here discards responses for the content being replaced.
        generation++;
        heading.setText(title);
        body.removeAllViews();
        // Scrolls the enclosing view back to the top when body has a view parent.
        if (body.getParent() instanceof View) {
            ((View) body.getParent()).scrollTo(0, 0);
        }
        footer.removeAllViews();
        footer.setVisibility(View.GONE);
        busy = false;
    }

    void confirm(String title, String message, Runnable action) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", (dialog, which) -> {
                    if (alive() && !busy) {
                        action.run();
                    }
                })
                .show();
    }

    void failure(String message, @Nullable Runnable retry) {
        clear("MCP 授权");
        body.addView(text(message, 15, true));
        if (retry != null) {
            button(footer, "重新加载", retry);
        }
        button(footer, "返回", this::finish);
    }

    TextView single(String value) {
        TextView view = text(value, 17, false);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    TextView text(String value, int sp, boolean wrap) {
        return views.createText(value, sp, wrap);
    }

    int dp(int dp) {
        // Converts dp to pixels with rounding; for example, 8 dp at density 2.75 gives 22.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    static JSONObject json(String field, Object value) {
        JSONObject object = new JSONObject();
        put(object, field, value);
        return object;
    }

    static void put(JSONObject object, String field, Object value) {
        // Checked JSON errors are rethrown as unchecked IllegalArgumentException, so callers need
        // no try block.
        try {
            object.put(field, value);
        } catch (Exception error) {
            throw new IllegalArgumentException(error);
        }
    }

    void toast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_LONG).show();
    }

    static String permission(String scope) {
        // Maps the four known scopes to permission descriptions; any other scope gets the
        // unknown-permission label.
        return switch (scope) {
            case "destinations:read" -> "查看授权目标的名称与能力";
            case "messages:send" -> "以所选身份发送文字";
            case "attachments:send" -> "上传并发送图片和文件";
            case "deliveries:read" -> "查询发送结果";
            default -> "未知权限";
        };
    }

    @Override
    protected void onDestroy() {
        generation++;
        // Removes pending timer posts so none run after destroy.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the screen if a different account is now signed in or the token changed. When the
        // stored token is null, only an account change triggers this.
        if (account != null && (!account.equals(UserSession.getAccount())
                || (login != null && !login.equals(UserSession.getToken())))) {
            finish();
        }
    }
}
