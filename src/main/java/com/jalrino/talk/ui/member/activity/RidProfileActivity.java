/*
 * Shows the signed-in account's RID (数字域名) record and lets the user allocate, bind, copy or claim
 * it, with every action gated on a feature check. onResume clears the screen if the account
 * changed and shows any cached record. It then calls refreshAvailability; a positive result
 * triggers load("my"), whose callback feeds showProfile, which calls render, which rebuilds the
 * buttons. Three counters (generation, capabilityVersion, claimVersion) are captured by each async
 * call, and callbacks whose number no longer matches are dropped. onPause bumps all three and
 * clears both handlers, so nothing lands after the screen is hidden.
 */
package com.jalrino.talk.ui.member.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.RidBadgeStyler;
import com.jalrino.talk.ui.member.RidCallbacks;
import com.jalrino.talk.ui.member.RidStatus;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RidProfileActivity extends BaseActivity {
  private TextView value;
  private TextView status;
  private Button action;
  private TextView copy;
  private TextView bind;
  private TextView claim;
  private TextView bindingStatus;
  /**
   * state and rid start empty so the "ready" checks fail until a record arrives; viewer is the
   * account whose data is currently on screen.
   */
  private String state = "", rid = "", phase, claimUrl, claimStatus, viewer;
  private long generation, capabilityVersion, claimVersion;
  /**
   * busy allows one load at a time and claimOpening one claim launch; forceOnResume is set before
   * opening the browser so the next availability result forces a refreshed load.
   */
  private boolean busy, claimOpening, visible, forceOnResume, featureAvailable;
  /**
   * Built from null values so copyRid and openClaimPage have a non-null feedback object before the
   * first render.
   */
  private RidStatus feedback = RidStatus.fromState(null, null, null);
  private final Handler capabilityHandler = new Handler(Looper.getMainLooper());
  /**
   * One Runnable instance is kept so removeCallbacks can cancel the same object that postDelayed
   * queued.
   */
  private final Runnable capabilityRefresh = this::refreshAvailability;
  private final Handler main = new Handler(Looper.getMainLooper());

  @Override public int getLayoutId() { return R.layout.activity_rid_profile; }
  @Override public void initPresenter() {}

  @Override public void initView() {
    value = findViewById(R.id.rid_profile_value);
    status = findViewById(R.id.rid_profile_status);
    action = findViewById(R.id.rid_profile_action);
    bind = findViewById(R.id.rid_profile_bind);
    claim = findViewById(R.id.rid_profile_claim_status);
    bindingStatus = findViewById(R.id.rid_profile_binding_status);
    copy = findViewById(R.id.rid_profile_copy);
    copy.setOnClickListener(v -> copyRid());
    Toolbar toolbar = findViewById(im.mina.chat.R.id.mToolbar);
    setToolBar(toolbar, new ToolBarOptions());
    toolbar.setNavigationIcon(R.drawable.ic_im_back);
    toolbar.setNavigationContentDescription(R.string.rid_back);
    toolbar.setNavigationOnClickListener(v -> finish());
    // Temporary listener: render replaces it once a record is shown. Until then a "ready" state
    // copies the RID and anything else requests allocation.
    action.setOnClickListener(v -> {
      if ("ready".equals(state)) {
        ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cb != null) cb.setPrimaryClip(ClipData.newPlainText("数字域名(RID)", rid));
        ToastUtils.show("数字域名(RID)已复制");
      } else load("allocate", Collections.emptyMap());
    });
    bind.setOnClickListener(v -> bindDialog());
  }

  @Override protected void onResume() {
    super.onResume();
    visible = true;
    String account = AppPrefs.getAccount();
    // An account switch clears the previous account's RID fields and hides every control so the
    // old record never shows for the new user.
    if (!Objects.equals(viewer, account)) {
      state = ""; rid = ""; phase = null; claimStatus = null; claimUrl = null;
      value.setText("加载中…"); status.setText("");
      claim.setVisibility(android.view.View.GONE); bindingStatus.setVisibility(android.view.View.GONE);
      action.setVisibility(android.view.View.GONE); copy.setVisibility(android.view.View.GONE); bind.setVisibility(android.view.View.GONE);
    }
    viewer = account;
    JSONObject cached = RidApi.getCachedInfo();
    if (cached != null) showProfile(cached);
    // Controls stay disabled until onAvailabilityChecked confirms the feature is on.
    featureAvailable = false;
    action.setEnabled(false); copy.setEnabled(false); bind.setEnabled(false);
    refreshAvailability();
  }

  @Override protected void onPause() {
    // Bumping every counter makes in-flight callbacks fail their version checks, and clearing the
    // handlers stops the 15-second poll.
    visible = false; featureAvailable = false; claimOpening = false; claimVersion++;
    capabilityVersion++; generation++; busy = false;
    main.removeCallbacksAndMessages(null); capabilityHandler.removeCallbacksAndMessages(null);
    super.onPause();
  }

  private void refreshAvailability() {
    if (!visible) return;
    // Cancels any queued poll so only one delayed refresh chain exists, for example when onResume
    // runs while a poll is still pending.
    capabilityHandler.removeCallbacks(capabilityRefresh);
    long version = ++capabilityVersion;
    RidApi.checkEnabled(new RidProfileListener(this, version));
  }

  public void onAvailabilityChecked(long version, boolean enabled) {
    // Drops results that arrive after onPause, after a newer check has started, or after the
    // account changed.
    if (!visible || isFinishing() || version != capabilityVersion || !Objects.equals(viewer, AppPrefs.getAccount())) return;
    featureAvailable = enabled;
    // Re-check availability periodically while the screen is visible.
    capabilityHandler.postDelayed(capabilityRefresh, 15_000L);
    // Bumping generation discards any pending load callback before the closed state is rendered.
    if (!enabled) { generation++; busy = false; showClosed(); return; }
    if (!busy) {
      // Passes refresh=true to fetchInfo after returning from the claim page or when the screen
      // last showed "disabled"; a routine poll passes false.
      boolean force = forceOnResume || "disabled".equals(state);
      forceOnResume = false;
      load("my", Collections.emptyMap(), force);
    }
  }

  private void openClaimPage() {
    if (claimOpening || !featureAvailable || !feedback.isSafeHttpsUrl(claimUrl)) return;
    claimOpening = true;
    // The URL is copied now, so a render during the check cannot change which page opens.
    String url = claimUrl; long version = ++claimVersion;
    RidApi.checkEnabled(new RidApi.OptionsCallback() {
      @Override public void onResult(boolean enabled) { onClaimChecked(version, url, enabled); }
      @Override public void onUnavailable() { RidCallbacks.reportDisabled(this); }
    });
  }

  public void onClaimChecked(long version, String url, boolean enabled) {
    if (version != claimVersion) return;
    // A stale or abandoned check resets claimOpening so the claim button works again.
    if (!visible || !featureAvailable || !Objects.equals(viewer, AppPrefs.getAccount())) { claimOpening = false; return; }
    if (!enabled) { featureAvailable = false; claimOpening = false; generation++; busy = false; showClosed(); return; }
    try {
      // Set before launching, so returning from the browser forces a fresh load. claimOpening
      // stays true until onPause resets it.
      forceOnResume = true;
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (android.content.ActivityNotFoundException e) {
      claimOpening = false; ToastUtils.show("未找到可打开网页的浏览器");
    }
  }

  private void bindDialog() {
    if (!featureAvailable) return;
    EditText input = new EditText(this);
    input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    input.setHint(R.string.rid_hint);
    input.setSingleLine(true);
    // The 64-character cap matches the upper bound of the regex check below; the side padding is
    // 24dp converted to pixels.
    input.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(64) });
    int horizontal = (int) (24 * getResources().getDisplayMetrics().density);
    LinearLayout container = new LinearLayout(this);
    container.setPadding(horizontal, 0, horizontal, 0);
    container.addView(input, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.rid_bind).setView(container)
        .setNegativeButton("取消", null).setPositiveButton("绑定", null)
        .create();
    // Installing the positive listener after show replaces the builder's auto-dismiss, so invalid
    // input keeps the dialog open with an error.
    dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
      String value = input.getText().toString();
      // "" and "12a" are rejected; "00123" passes because leading zeros are allowed.
      if (!value.matches("[0-9]{1,64}")) { input.setError(getString(R.string.rid_hint)); return; }
      Map<String, String> params = new HashMap<>(); params.put("rid", value);
      dialog.dismiss();
      load("bind", params);
    }));
    dialog.show();
  }

  private void copyRid() {
    // Copying needs a known state, so an unresolved record copies nothing.
    if (!featureAvailable || !feedback.isStateKnown) return;
    ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    if (cb != null) cb.setPrimaryClip(ClipData.newPlainText("数字域名(RID)", rid));
    ToastUtils.show("数字域名(RID)已复制");
  }

  /**
   * Explicit actions always pass refresh=true.
   */
  private void load(String path, Map<String, String> params) {
    load(path, params, true);
  }

  private void load(String path, Map<String, String> params, boolean refresh) {
    // Silently ignores calls while another load runs, after pause, or while the feature is off.
    if (busy || !visible || !featureAvailable) return;
    main.removeCallbacksAndMessages(null);
    busy = true;
    // loading is false only for "my" with a cached record on screen; action and copy then stay
    // usable during the background refresh.
    boolean loading = !("my".equals(path) && RidApi.getCachedInfo() != null);
    action.setEnabled(!loading); bind.setEnabled(false); copy.setEnabled(!loading);
    long request = ++generation;
    // An "allocate" request shows 正在核对… while the phase is "review", and 正在重试… otherwise.
    if ("allocate".equals(path)) action.setText("review".equals(phase) ? "正在核对…" : "正在重试…");
    RidApi.ResponseCallback callback = new RidApi.ResponseCallback() {
      @Override public void success(com.alibaba.fastjson.JSONObject res, String msg) {
        if (!current(request)) return;
        busy = false; action.setEnabled(true); bind.setEnabled(true); copy.setEnabled(true);
        showProfile(res);
      }
      @Override public void failure(String code, String msg) {
        if (!current(request)) return;
        busy = false; action.setEnabled(true); bind.setEnabled(true); copy.setEnabled(true);
        status.setText(msg);
        // Without a ready RID, the action button becomes a refresh that reloads "my"; that
        // listener stays until the next render.
        if (!"ready".equals(state)) {
          action.setText("刷新"); action.setVisibility(android.view.View.VISIBLE);
          action.setOnClickListener(v -> load("my", Collections.emptyMap()));
        }
      }
    };
    // "my" goes through fetchInfo; "allocate", "bind" and any other actionHint path go through
    // request.
    if ("my".equals(path)) RidApi.fetchInfo(refresh, callback);
    else RidApi.request(path, params, true, callback);
  }

  private boolean current(long request) {
    // A callback counts only if the screen is visible and not finishing, no newer load started,
    // and the same account is signed in.
    return visible && !isFinishing() && request == generation && Objects.equals(viewer, AppPrefs.getAccount());
  }

  private void showProfile(JSONObject res) {
    // fastjson getString returns null for absent keys, so a partial response clears the missing
    // fields.
    state = res.getString("rid_status"); rid = res.getString("rid");
    phase = res.getString("rid_phase"); claimStatus = res.getString("rid_claim_status");
    claimUrl = res.getString("rid_claim_url");
    render();
  }

  private void showClosed() {
    // A record containing only rid_status "disabled" nulls rid, phase and the claim fields through
    // showProfile.
    com.alibaba.fastjson.JSONObject closed = new com.alibaba.fastjson.JSONObject();
    closed.put("rid_status", "disabled");
    showProfile(closed);
  }

  private void render() {
    feedback = RidStatus.fromStateAndClaim(state, phase, rid, claimStatus);
    value.setText(feedback.rid); status.setText(feedback.message);
    // When the state is known, the binding badge is passed an empty label.
    RidBadgeStyler.applyBadge(bindingStatus, feedback.isStateKnown ? "" : feedback.statusLabel, feedback.tone);
    // The claim badge strips the 领取状态： prefix from statusText; if the state is known and nothing
    // remains, it uses statusLabel instead.
    String claimLabel = feedback.statusText.replace("领取状态：", "");
    if (feedback.isStateKnown && claimLabel.isEmpty()) claimLabel = feedback.statusLabel;
    RidBadgeStyler.applyBadge(claim, claimLabel, RidStatus.toneOf(claimLabel));
    boolean claimSafe = feedback.isSafeHttpsUrl(claimUrl);
    // The action button is hidden only in the "disabled" state.
    action.setVisibility("disabled".equals(state) ? android.view.View.GONE : android.view.View.VISIBLE);
    action.setText(claimSafe ? "领取数字域名(RID)" : feedback.actionLabel);
    copy.setVisibility(claimSafe ? android.view.View.VISIBLE : android.view.View.GONE);
    bind.setVisibility(feedback.isRetryable ? android.view.View.VISIBLE : android.view.View.GONE);
    // Click priority: open a claim URL if it passes the check, otherwise copy when the state is
    // known, otherwise load the path in actionHint.
    action.setOnClickListener(v -> {
      if (feedback.isSafeHttpsUrl(claimUrl)) {
        openClaimPage();
      } else if (feedback.isStateKnown) copyRid();
      else load(feedback.actionHint, Collections.emptyMap());
    });
  }
}
