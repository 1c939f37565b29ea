/*
 * Shows a bottom-sheet dialog for joining a group from an invitation card, either as a direct join
 * or as an application with a written reason. show() first asks an InvitationApplyModel about
 * membership. It then opens the group if the user is already a member, shows a retry toast if that
 * is unknown, or opens this sheet. The sheet and show() get the same model from the parent
 * ConversationFragment's ViewModel store under key(), so the draft, status and join mode outlive
 * the dialog view. Every status or details change goes through render(), which recomputes all
 * visible state from the model and the current account.
 */
package com.jalrino.talk.ui.cxim;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.utils.ErrorMessageResolver;

/** Confirmation or application form reached from an invitation card. */
public final class InvitationApplySheet extends DialogFragment {
    /**
     * Owned by the parent fragment's ViewModel store, not this dialog, so it survives the sheet
     * being recreated.
     */
    private InvitationApplyModel model;
    private EditText input;
    private TextView submit;
    private TextView feedback;
    /**
     * Account the sheet was opened for; render() compares it with the live account to detect a
     * switch.
     */
    private String owner;

    /**
     * Built from owner and group id only, so show() and onViewCreated() resolve the same model
     * instance for a given account and group.
     */
    @NonNull public static String key(@NonNull String owner, @NonNull String gid, long mid) {
        return "invite:" + owner + ':' + gid;
    }

    /**
     * Opens the group as conversation type 1, using the card's group id as target and its name as
     * title.
     */
    private static void openGroup(@NonNull ConversationFragment fragment, @NonNull InvitationCard card) {
        Intent intent = new Intent(fragment.requireContext(), ConversationActivity.class);
        intent.putExtra("target", card.groupId);
        intent.putExtra("convType", 1);
        intent.putExtra("nickName", card.groupName);
        fragment.startActivity(intent);
    }

    /**
     * Entry point from a conversation: resolves membership before deciding whether any sheet is
     * needed.
     */
    public static void show(@NonNull final ConversationFragment fragment,
                            @NonNull final InvitationCard card,
                            final long mid) {
        // Showing a dialog after state is saved would fail, and the tag check keeps a second tap
        // from stacking sheets.
        if (!fragment.isAdded()
                || fragment.getChildFragmentManager().isStateSaved()
                || fragment.getChildFragmentManager().findFragmentByTag("invite-apply") != null) return;
        final String owner = UserPrefs.getAccount();
        final InvitationApplyModel model = new ViewModelProvider(fragment)
                .get(key(owner, card.groupId, mid), InvitationApplyModel.class);
        // The callback can arrive after the fragment has left the screen or after the account
        // changed, so each condition is checked again before any UI is touched.
        model.refreshMembership(owner, card.groupId, () -> {
            if (!fragment.isAdded()
                    || fragment.getView() == null
                    || fragment.getChildFragmentManager().isStateSaved()
                    || !owner.equals(UserPrefs.getAccount())) return;
            // Membership is three-valued: TRUE opens the group, null means it could not be
            // confirmed, and FALSE asks for confirmation.
            if (Boolean.TRUE.equals(model.joined)) {
                openGroup(fragment, card);
            } else if (model.joined == null) {
                ToastUtils.show("无法确认加入状态，请稍后重试");
            } else {
                showConfirmation(fragment, card, mid);
            }
        });
    }

    private static void showConfirmation(@NonNull ConversationFragment fragment,
                                         @NonNull InvitationCard card,
                                         long mid) {
        // Checked again because another sheet may have been added while membership was loading.
        if (fragment.getChildFragmentManager().findFragmentByTag("invite-apply") != null) return;
        InvitationApplySheet sheet = new InvitationApplySheet();
        Bundle args = new Bundle();
        // Stored so the sheet can later tell that it belongs to an account that is no longer
        // signed in.
        args.putString("owner", UserPrefs.getAccount());
        args.putString("gid", card.groupId);
        args.putString("name", card.groupName);
        args.putLong("mid", mid);
        sheet.setArguments(args);
        // Read back by the submit handler as the inviter id passed to model.submit().
        args.putString("inviter", card.inviterId);
        sheet.show(fragment.getChildFragmentManager(), "invite-apply");
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses an AppCompatDialog with the app's dialog theme instead of the default
        // DialogFragment dialog.
        return new AppCompatDialog(requireContext(), R.style.MinaThemeModeDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, @Nullable Bundle state) {
        return inflater.inflate(R.layout.dialog_invitation_apply, root, false);
    }

    @Override
    public void onDestroyView() {
        // Views are cleared because the dialog can outlive its view while the model keeps the real
        // state.
        input = null; submit = null; feedback = null; super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Gives focus back to the conversation screen once the sheet goes away.
        Fragment parent = getParentFragment();
        if (parent != null && parent.getView() != null) parent.getView().requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog is started, which is why the layout is sized
        // here rather than in onCreateView.
        android.view.Window window = requireDialog().getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        // Makes the keyboard resize the sheet so the reason field and submit button stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View content = requireView();
        // Measures the content at the full screen width and at most 85% of the screen height; on a
        // 2000 px tall screen the cap is 1700 px.
        content.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (getResources().getDisplayMetrics().heightPixels * 0.85F),
                        View.MeasureSpec.AT_MOST));
        // Fixes the window to the measured height so a tall form does not cover the whole screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, content.getMeasuredHeight());

        // Bottom padding follows the system inset, but is never below 20dp.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            // At density 3 the floor is 60 px, so a 126 px navigation inset gives 126 and a 0
            // inset gives 60.
            int bottom = Math.max(insets.getSystemWindowInsetBottom(),
                    Math.round(getResources().getDisplayMetrics().density * 20F));
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(content);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Defaults to an empty string, so a missing owner never matches a signed-in account and
        // render() shows the account-switched message.
        owner = args.getString("owner", "");
        model = new ViewModelProvider(requireParentFragment())
                .get(key(owner, args.getString("gid"), args.getLong("mid")), InvitationApplyModel.class);
        input = view.findViewById(R.id.invitation_explain);
        submit = view.findViewById(R.id.invitation_submit);
        feedback = view.findViewById(R.id.invitation_feedback);
        ((TextView) view.findViewById(R.id.invitation_group)).setText(args.getString("name", "群聊"));
        // Set before the watcher is attached, so restoring the draft does not write it back or
        // render before every view is assigned.
        input.setText(model.draft);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every keystroke updates the model draft and re-renders so the submit button
                // follows the reason's validity.
                model.draft = text.toString();
                render();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        view.findViewById(R.id.invitation_close).setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            // Submit does three jobs: enter the group if already joined, reload if the join mode
            // is unknown, otherwise send the join or application.
            if (Boolean.TRUE.equals(model.joined)) {
                Fragment parent = getParentFragment();
                if (parent instanceof ConversationFragment) {
                    Intent intent = new Intent(requireContext(), ConversationActivity.class);
                    intent.putExtra("target", args.getString("gid"));
                    intent.putExtra("convType", 1);
                    intent.putExtra("nickName", model.groupName);
                    // Dismissed first, and the activity is started from the parent because this
                    // dialog's own fragment is going away.
                    dismiss();
                    parent.startActivity(intent);
                }
            } else if (model.mode == InvitationCard.JoinMode.UNKNOWN) {
                model.load(owner, args.getString("gid"), true);
            } else {
                // Raw text is passed through; trimming and the length check are applied in
                // render() through trimToLimit().
                model.submit(owner, args.getString("gid"), args.getString("inviter"),
                        args.getLong("mid"), input.getText().toString());
            }
        });
        model.status.observe(getViewLifecycleOwner(), status -> render());
        model.details.observe(getViewLifecycleOwner(), details -> render());
        // Loads group details each time the view is created, which also starts the loading state
        // that render() shows.
        model.load(owner, args.getString("gid"), true);
    }

    /**
     * Derives every visible state from the model, so it can be called any number of times and in
     * any order.
     */
    private void render() {
        // Status 1 is treated as in progress, 2 as done and 3 as failed; 0 and null mean nothing
        // was sent yet.
        int status = model.status.getValue() == null ? 0 : model.status.getValue();
        boolean current = owner.equals(UserPrefs.getAccount());
        // While a request is in progress or done, the form follows what was actually sent
        // (model.applied) rather than the group's current mode.
        boolean apply = status == 1 || status == 2
                ? model.applied : model.mode == InvitationCard.JoinMode.APPLY;
        // Known means the join mode is resolved and no load is running; otherwise the button acts
        // as a retry.
        boolean known = model.mode != InvitationCard.JoinMode.UNKNOWN && !model.loading;
        input.setVisibility(apply ? View.VISIBLE : View.GONE);
        requireView().findViewById(R.id.invitation_explain_label)
                .setVisibility(apply ? View.VISIBLE : View.GONE);
        ((TextView) requireView().findViewById(R.id.invitation_title)).setText(apply ? "申请加入群聊" : "加入群聊");
        input.setEnabled(current && status != 1 && status != 2);
        // When joined, the button stays enabled so the user can enter the group. Otherwise an
        // APPLY form with a blank or over-100-character draft is disabled; for example, a draft of
        // three spaces trims to empty and fails.
        submit.setEnabled(current && (Boolean.TRUE.equals(model.joined)
                || (status != 1 && status != 2 && !model.loading
                && !model.membershipLoading
                && (!known || !apply
                || InvitationCard.trimToLimit(model.draft) != null))));
        // Labels are picked in priority order: joined, in progress, done, loading, unknown mode,
        // then apply or join.
        submit.setText(Boolean.TRUE.equals(model.joined) ? "进入群聊"
                : status == 1 ? (apply ? "提交中…" : "正在加入…")
                : status == 2 ? (apply ? "申请已提交" : "已加入群聊")
                : model.loading ? "加载群资料…"
                : !known ? "重试"
                : apply ? "提交申请" : "确认加入");
        // An account switch overrides every other message because the sheet's requests belong to
        // the old account.
        if (!current) {
            feedback.setText("账号已切换，请重新打开会话");
        } else if (status == 2) {
            if (apply) {
                feedback.setText("申请已提交，请等待管理员审核");
            } else if (!TextUtils.isEmpty(model.membershipWarning)) {
                feedback.setText(model.membershipWarning);
            } else {
                feedback.setText("已成功加入群聊");
            }
        } else if (status == 3) {
            // A server-supplied failure text wins; otherwise the error code is mapped to a
            // message.
            feedback.setText(TextUtils.isEmpty(model.failure)
                    ? ErrorMessageResolver.from(requireContext()).getMessage(model.errorCode) : model.failure);
        } else if (model.loading) {
            feedback.setText("正在确认当前群聊的加入方式…");
        } else if (!known) {
            feedback.setText(model.loadError);
        } else {
            feedback.setText(apply ? "填写申请说明，方便管理员了解你。提交后需等待审核。"
                    : "此群无需入群审批，确认后即可加入。");
        }
        // Only the failed status uses the error colour; every other message uses the secondary
        // text colour.
        feedback.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(),
                status == 3 ? R.color.im_error : R.color.im_text_secondary));
    }
}
