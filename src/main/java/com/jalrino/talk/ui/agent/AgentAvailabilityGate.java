/*
 * Gates agent features on a server availability probe whose flags live in one shared
 * AvailabilityCache. Each entry point first calls resetOnAccountSwitch, which wipes the cache and
 * any queued work when the session changes. fetchAndRun either runs an action at once or queues it
 * behind a single in-flight probe, then runs every queued action when the answer arrives.
 * runIfAllowed, isAllowed and bindVisibility read the resulting flags under different freshness
 * windows.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.jalrino.talk.ui.account.UserSession;

import java.util.ArrayList;
import java.util.List;

public final class AgentAvailabilityGate {
    /**
     * Bumped on each session change, so a probe answer started under an older session is dropped.
     */
    private static long generation;
    private static boolean requestPending;

    private static final AvailabilityCache state = new AvailabilityCache();
    private static final List<Runnable> pendingActions = new ArrayList<>();

    private AgentAvailabilityGate() {
    }

    static void checkAccount() {
        resetOnAccountSwitch();
    }

    private static void resetOnAccountSwitch() {
        // Queued actions are discarded, not run, when the session changes.
        if (state.updateSession(UserSession.getAccount(), UserSession.getToken())) {
            generation += 1;
            requestPending = false;
            pendingActions.clear();
        }
    }

    static void runWhenAvailable(Runnable action) {
        fetchAndRun(action, false);
    }

    private static void fetchAndRun(Runnable action, boolean strictKnownFreshVisible) {
        resetOnAccountSwitch();
        // The action runs at once while the flags are under 30 s old. Non-strict callers also run
        // at once within 10 s of a probe that produced no flags, and then see the last stored
        // flags.
        if (state.isVisibleFresh(SystemClock.elapsedRealtime()) || (!strictKnownFreshVisible
                && !state.isProbeDue(SystemClock.elapsedRealtime()))) {
            action.run();
            return;
        }
        pendingActions.add(action);
        // Only one probe is ever in flight; later callers just join the queue.
        if (requestPending) {
            return;
        }
        requestPending = true;
        long requestGeneration = generation;
        AssistantHubRepository.createAgentRequest("availability").request("GET", "", null, null, (response, error) -> {
            resetOnAccountSwitch();
            if (requestGeneration != generation) return;
            requestPending = false;
            // Flags are applied only when visible is a Boolean; anything else counts as a failed
            // probe and starts the 10 s wait.
            if (error == null && response != null && response.opt("visible") instanceof Boolean) {
                state.applyFlags(response.optBoolean("visible"), response.optBoolean("agent"),
                        response.optBoolean("mcp"), response.optBoolean("create"),
                        SystemClock.elapsedRealtime());
            } else {
                state.markProbed(SystemClock.elapsedRealtime());
            }
            // The list is copied before running, so an action that calls fetchAndRun again queues
            // into the cleared list.
            List<Runnable> actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
            for (Runnable pending : actions) {
                pending.run();
            }
        });
    }

    public static void runIfAllowed(Activity activity, String resource, Runnable action) {
        fetchAndRun(() -> {
            boolean allowed = "create".equals(resource) ? state.createFlag
                    : "mcp".equals(resource) ? state.mcpFlag
                    : "agent".equals(resource) ? state.agentFlag : state.visibleFlag;
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // The action runs only with fresh flags and the requested flag set; otherwise the
            // toast distinguishes an unknown status from denied access.
            if (state.isVisibleFresh(SystemClock.elapsedRealtime()) && allowed) action.run();
            else Toast.makeText(activity, state.isVisibleFresh(SystemClock.elapsedRealtime())
                    ? "AI 助理当前未开放或账号暂无使用权限"
                    : "暂时无法确认 AI 助理状态，请稍后重试", Toast.LENGTH_SHORT).show();
        }, true);
    }

    static boolean isAllowed(String resource) {
        resetOnAccountSwitch();
        // This check uses the 10-minute window, not the 30 s window that runIfAllowed requires;
        // the value add means create or mcp.
        if (!state.isEnabledFresh(SystemClock.elapsedRealtime())) return false;
        return "create".equals(resource) ? state.createFlag
                : "mcp".equals(resource) ? state.mcpFlag
                : "agent".equals(resource) ? state.agentFlag
                : "add".equals(resource) ? state.createFlag || state.mcpFlag : state.visibleFlag;
    }

    public static Runnable bindVisibility(View view) { return bindVisibility(view, "visible"); }
    static Runnable bindVisibility(View view, String resource) {
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] cancelled = {false};
        // Shows the cached answer at once, updates it again after a probe, and reschedules itself
        // by nextPollDelay until the returned runnable runs.
        Runnable poll = new Runnable() {
            @Override public void run() {
                if (cancelled[0]) return;
                checkAccount();
                view.setVisibility(isAllowed(resource) ? View.VISIBLE : View.GONE);
                runWhenAvailable(() -> {
                    if (!cancelled[0]) view.setVisibility(isAllowed(resource) ? View.VISIBLE : View.GONE);
                });
                handler.postDelayed(this, state.nextPollDelay(SystemClock.elapsedRealtime()));
            }
        };
        handler.post(poll);
        // The returned runnable stops polling for this view.
        return () -> {
            cancelled[0] = true;
            handler.removeCallbacks(poll);
        };
    }
}
