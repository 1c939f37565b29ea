/*
 * Decorates TextViews that show a tribe name with an official badge icon, an accessibility suffix,
 * an optional title view and a bottom-sheet details dialog. Each bind call creates a BadgeBinding,
 * stores it per TextView and registers it as the view's attach listener. While the view is
 * attached, the binding is also registered on OfficialTribeCache, so updates for its tribe rebind
 * the view. A main-looper handler runs a 30-second loop, started by setEnabled(true) and by
 * attaches. Each round rebinds attached views and asks the cache to refresh visible non-helper
 * tribes. The loop reposts itself only while some bound view is attached.
 */
package com.jalrino.talk.ui.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.InvitationCard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

public final class OfficialBadgeHelper {
    /**
     * Main-looper handler, so the refresh loop runs on the UI thread that owns the bound views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed weakly by TextView, so a discarded view drops its binding; each view has at most one
     * binding.
     */
    private static final WeakHashMap<TextView, BadgeBinding> badges = new WeakHashMap<>();
    /**
     * A single shared Runnable instance, so removeCallbacks in setEnabled can cancel a pending
     * refresh.
     */
    private static final Runnable refreshTask = OfficialBadgeHelper::refreshBadges;
    private static boolean enabled;
    /**
     * True while a refresh is posted; keeps requestRefresh from stacking duplicate 30s timers.
     */
    private static boolean scheduled;

    private OfficialBadgeHelper() {
    }

    public static void setOfficialBadge(TextView textView, String tribeId, boolean immediateOnly) {
        // Only a broadcast-helper id is passed through; any other id becomes null, so bindView
        // skips the OfficialTribeCache lookup for it.
        applyBadge(textView, InvitationCard.isBroadcastHelper(tribeId) ? tribeId : null, immediateOnly);
    }

    private static void refreshBadges() {
        // Cleared first because this run is the pending timer; it is set again below only if
        // another round is posted.
        scheduled = false;
        if (!enabled) {
            return;
        }
        boolean hasAttachedBadge = false;
        for (BadgeBinding binding : new ArrayList<>(badges.values())) {
            TextView textView = binding.textView.get();
            // Detached or collected views keep their map entries but are neither rebound nor
            // counted toward keeping the loop alive.
            if (textView == null || !textView.isAttachedToWindow()) {
                continue;
            }
            binding.bindView();
            // Only views shown in a visible window ask the cache to refresh; hidden but attached
            // views are still rebound from cached data.
            if (textView.isShown() && textView.getWindowVisibility() == View.VISIBLE
                    && !InvitationCard.isBroadcastHelper(binding.tribeId)) {
                OfficialTribeCache.requestRefresh(binding.tribeId);
            }
            hasAttachedBadge = true;
        }
        // The loop reschedules itself only while at least one bound view is attached; otherwise it
        // stays idle until requestRefresh or setEnabled restarts it.
        if (hasAttachedBadge) {
            scheduled = true;
            handler.postDelayed(refreshTask, 30_000L);
        }
    }

    private static void requestRefresh() {
        // Does nothing while disabled or while a run is already pending, so many attaches post at
        // most one timer.
        if (!enabled || scheduled) {
            return;
        }
        scheduled = true;
        handler.postDelayed(refreshTask, 30_000L);
    }

    /**
     * Called from each binding's attach callback to restart the polling loop if it had stopped.
     */
    static void onDetached() {
        requestRefresh();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; returns null for a chain that
        // ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Always cancels the pending run and clears the flag, so toggling never leaves two timers.
        // Enabling also clears cached fetch times and posts a refresh at once rather than after
        // 30s.
        handler.removeCallbacks(refreshTask);
        scheduled = false;
        if (enabled) {
            OfficialTribeCache.clearFetchTimes();
            handler.post(refreshTask);
        }
    }

    static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.75, 20dp gives 55 and 16dp gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void applyBadge(TextView textView, String tribeId, boolean immediateOnly) {
        applyBadgeWithTitle(textView, tribeId, immediateOnly, null);
    }

    /**
     * @param titleView 显示官方标题的 TextView；传 null 则不设标题。
     */
    public static void applyBadgeWithTitle(TextView textView, String tribeId, boolean immediateOnly, TextView titleView) {
        applyBadgeFull(textView, tribeId, immediateOnly, titleView, null);
    }

    /**
     * @param itemView 其无障碍描述会追加官方标记；可为 null。
     */
    public static void applyBadgeWithDescription(TextView textView, String tribeId, boolean immediateOnly, View itemView) {
        applyBadgeFull(textView, tribeId, immediateOnly, null, itemView);
    }

    /**
     * 以较大尺寸显示官方徽标。
     */
    public static void applyBadgeQuick(TextView textView, String tribeId) {
        bindBadge(textView, tribeId, false, null, null, true);
    }

    private static void applyBadgeFull(TextView textView, String tribeId, boolean immediateOnly, TextView titleView, View itemView) {
        bindBadge(textView, tribeId, immediateOnly, titleView, itemView, false);
    }

    private static void bindBadge(TextView textView, String tribeId, boolean immediateOnly, TextView titleView,
                                  View itemView, boolean quickPreview) {
        // Rebinding the same view first unhooks the previous binding from the cache and the view
        // and closes its dialog, so stale listeners stop firing.
        BadgeBinding oldBinding = badges.get(textView);
        if (oldBinding != null) {
            OfficialTribeCache.removeListener(oldBinding);
            textView.removeOnAttachStateChangeListener(oldBinding);
            oldBinding.dismissDialog();
        }
        BadgeBinding binding = new BadgeBinding(textView, tribeId, immediateOnly, titleView, itemView, quickPreview);
        badges.put(textView, binding);
        textView.addOnAttachStateChangeListener(binding);
        binding.bindView();
        // An already attached view gets no attach callback, so the attach work (cache listener,
        // refresh, loop restart) is run here by hand.
        if (textView.isAttachedToWindow()) {
            binding.onViewAttachedToWindow(textView);
        }
    }

    /**
     * Per-view binding that holds its views only weakly, while the TextView holds the binding
     * strongly as its attach listener.
     */
    static final class BadgeBinding implements View.OnAttachStateChangeListener,
            OfficialTribeCache.OfficialTribeListener {
        /**
         * expandable receives immediateOnly and compactSize receives quickPreview from bindBadge.
         */
        final boolean expandable;
        final boolean compactSize;
        final String baseDescription;
        final WeakReference<TextView> textView;
        final WeakReference<View> descriptionView;
        final WeakReference<TextView> titleView;
        final String tribeId;
        /**
         * Dialog shown for this binding, or null; reset by dismissDialog.
         */
        WeakReference<BottomSheetDialog> dialogRef;

        BadgeBinding(TextView textView, String tribeId, boolean expandable, TextView titleView, View itemView, boolean compactSize) {
            this.compactSize = compactSize;
            this.descriptionView = new WeakReference<>(itemView);
            // Snapshot of the item's description at bind time; bindView always appends to this
            // base, so repeated binds do not stack the suffix.
            this.baseDescription = itemView == null || itemView.getContentDescription() == null
                    ? "" : itemView.getContentDescription().toString();
            this.textView = new WeakReference<>(textView);
            this.tribeId = tribeId;
            this.expandable = expandable;
            this.titleView = new WeakReference<>(titleView);
        }

        void bindView() {
            TextView v = textView.get();
            if (v == null) {
                return;
            }
            boolean broadcastHelper = InvitationCard.isBroadcastHelper(tribeId);
            // Helper ids count as official without a cache lookup; a null id is never looked up.
            boolean official = broadcastHelper || (tribeId != null && OfficialTribeCache.isOfficialTribe(tribeId));
            Drawable[] relativeDrawables = v.getCompoundDrawablesRelative();
            Drawable iconDrawable = null;
            if (official) {
                iconDrawable = ContextCompat.getDrawable(v.getContext(), R.drawable.im_official_tribe_badge);
                // The badge is 20dp for expandable, quick-preview or titled bindings and 16dp
                // otherwise, then scaled by fontScale. For example, 16dp at density 2 is 32px, and
                // fontScale 1.3 turns that into 42px.
                int titleSize = dpToPx(v.getContext(), expandable || compactSize || titleView.get() != null ? 20 : 16);
                int iconSize = Math.round(titleSize * v.getResources().getConfiguration().fontScale);
                iconDrawable.setBounds(0, 0, iconSize, iconSize);
            }
            // Only the end slot is replaced, so start, top and bottom drawables set elsewhere
            // survive; a null icon removes an earlier badge.
            v.setCompoundDrawablesRelative(relativeDrawables[0], relativeDrawables[1],
                    iconDrawable, relativeDrawables[3]);
            v.setCompoundDrawablePadding(dpToPx(v.getContext(), 4));
            // Built from the current text each time, so the suffix never doubles up.
            v.setContentDescription(v.getText() + (official ? (broadcastHelper ? "，官方助手" : "，官方部落") : ""));
            View itemView = descriptionView.get();
            if (itemView != null) {
                itemView.setContentDescription(baseDescription
                        + (official ? (broadcastHelper ? "，官方助手" : "，官方部落") : ""));
            }
            TextView title = titleView.get();
            if (title != null) {
                title.setText(R.string.im_official_tribe_title);
                title.setVisibility(official ? View.VISIBLE : View.GONE);
                // The title is clickable only while the tribe is official; the listener is cleared
                // otherwise.
                title.setOnClickListener(official ? view -> showOfficialDialog() : null);
            }
            // Expandable views get a 48dp minimum height and become clickable and focusable only
            // for official non-helper tribes, so helpers show the badge without the dialog.
            if (expandable) {
                v.setMinHeight(dpToPx(v.getContext(), 48));
                v.setOnClickListener(official && !broadcastHelper ? view -> showOfficialDialog() : null);
                v.setClickable(official && !broadcastHelper);
                v.setFocusable(official && !broadcastHelper);
            }
            // A tribe that is no longer official closes any dialog opened earlier.
            if (!official) {
                dismissDialog();
            }
        }

        void showOfficialDialog() {
            TextView v = textView.get();
            // Re-checks the cache at click time, so a tribe that lost official status opens
            // nothing.
            if (v == null || !OfficialTribeCache.isOfficialTribe(tribeId)) {
                return;
            }
            Activity activity = findActivity(v.getContext());
            // No sheet is built for a finishing or destroyed Activity, which could not host its
            // window.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Closes any earlier sheet first, so each binding has at most one open.
            dismissDialog();
            BottomSheetDialog dialog = new BottomSheetDialog(activity);
            View content = LayoutInflater.from(activity).inflate(R.layout.dialog_official_tribe, null);
            dialog.setContentView(content);
            content.findViewById(R.id.im_official_close).setOnClickListener(view -> dialog.dismiss());
            ViewCompat.setOnApplyWindowInsetsListener(content, new ActivityInsetsListener(activity));
            // After the sheet closes, focus goes back to the badge view if it is still attached.
            dialog.setOnDismissListener(d -> {
                TextView focusTarget = textView.get();
                if (focusTarget != null && focusTarget.isAttachedToWindow()) {
                    focusTarget.requestFocus();
                }
            });
            // A weak reference, so the binding does not keep a closed dialog alive.
            dialogRef = new WeakReference<>(dialog);
            dialog.show();
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // Helper ids need no cache data, so they are neither registered nor refreshed.
            if (!InvitationCard.isBroadcastHelper(tribeId)) {
                OfficialTribeCache.addListener(this);
                OfficialTribeCache.requestRefresh(tribeId);
            }
            bindView();
            // Restarts the 30s polling loop if it is idle.
            OfficialBadgeHelper.onDetached();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Stops cache callbacks while detached; the map entry and attach listener stay, so a
            // later reattach reuses this binding.
            OfficialTribeCache.removeListener(this);
            dismissDialog();
        }

        void dismissDialog() {
            BottomSheetDialog dialog = dialogRef == null ? null : dialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reference is dropped even when the dialog was already closed.
            dialogRef = null;
        }

        @Override
        public void onTribeUpdated(String updatedTribeId) {
            // Updates for other tribes are ignored; Objects.equals also matches two null ids.
            if (Objects.equals(tribeId, updatedTribeId)) {
                bindView();
            }
        }
    }
}
