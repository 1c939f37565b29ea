/*
 * Shows a bottom sheet that confirms joining, or applying to, a group from an invitation card in a
 * conversation. show first asks an InvitationApplyModel, scoped to the host fragment and keyed by
 * account and group, to refresh membership. If the user has joined, it opens the group. If the
 * state is unknown, it shows a toast. Otherwise it adds the sheet. The sheet fetches the same
 * model from its parent fragment, so the draft and request state outlive its views. Every model
 * change goes through render, which derives visibility, titles, button state and feedback.
 */
package com.jalrino.talk.ui.chat;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalrino.common.util.ToastUtil;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.utils.ErrorMessageResolver;

/** 群邀请卡片的加入/申请确认面板。 */
public final class InvitationApplySheet extends DialogFragment {
    /**
     * Taken from the parent fragment's ViewModelProvider in onViewCreated, so it is the same
     * instance that show used for the membership check.
     */
    private InvitationApplyModel model;
    /**
     * The account captured when the sheet was built. render compares it with the current account
     * and locks the sheet after a switch.
     */
    private String owner;
    /**
     * These view references are cleared in onDestroyView. The observers use the view lifecycle
     * owner, so render is no longer triggered once the views are gone.
     */
    private EditText input;
    private TextView submit;
    private TextView feedback;

    public static void show(ConversationFragment host, InvitationCard card, long messageTime) {
        // Bails out for a detached host, for state that is already saved (a fragment transaction
        // at that point would throw), or when a sheet is already showing. All of this happens
        // before any membership work starts.
        if (!host.isAdded() || host.getChildFragmentManager().isStateSaved()
                || host.getChildFragmentManager().findFragmentByTag("invite-apply") != null) return;
        String owner = AppPrefs.getAccount();
        // Scoping to host is what lets onViewCreated get the same instance again through
        // requireParentFragment.
        InvitationApplyModel query = new ViewModelProvider(host).get(key(owner, card.groupId, messageTime),
                InvitationApplyModel.class);
        query.refreshMembership(owner, card.groupId, () -> {
            // The callback can arrive after the host has lost its view, saved its state, or the
            // account has changed, so the guards are repeated before any UI work.
            if (!host.isAdded() || host.getView() == null || host.getChildFragmentManager().isStateSaved()
                    || !owner.equals(AppPrefs.getAccount())) return;
            // joined has three states: TRUE skips the sheet, null means the check failed, and
            // FALSE falls through to the confirmation.
            if (Boolean.TRUE.equals(query.joined)) {
                openGroup(host, card);
                return;
            }
            if (query.joined == null) {
                ToastUtil.show("无法确认加入状态，请稍后重试");
                return;
            }
            showConfirmation(host, card, messageTime);
        });
    }

    public static String key(String owner, String groupId, long messageTime) {
        // Owner u1 and group g42 give invite:u1:g42. messageTime is not part of the key, so all
        // cards for one group under one account share a model and its draft.
        return "invite:" + owner + ":" + groupId;
    }

    private static void showConfirmation(ConversationFragment host, InvitationCard card, long messageTime) {
        // Checked again because the membership callback is asynchronous, and two calls to show can
        // both pass the first tag check.
        if (host.getChildFragmentManager().findFragmentByTag("invite-apply") != null) return;
        InvitationApplySheet sheet = new InvitationApplySheet();
        Bundle arguments = new Bundle();
        arguments.putString("owner", AppPrefs.getAccount());
        arguments.putString("gid", card.groupId);
        arguments.putString("name", card.groupName);
        // messageTime travels as mid; onViewCreated uses it for the key, and the submit click
        // passes it to model.submit.
        arguments.putLong("mid", messageTime);
        sheet.setArguments(arguments);
        // Written into the same Bundle instance already given to setArguments, so requireArguments
        // still sees these entries.
        arguments.putString("inviter", card.inviterId);
        // Stored by enum name so render can restore it with valueOf.
        arguments.putString("group_kind", card.groupKind.name());
        sheet.show(host.getChildFragmentManager(), "invite-apply");
    }

    private static void openGroup(ConversationFragment host, InvitationCard card) {
        // Uses the same extras as the enter branch of the submit click, so both paths open the
        // group conversation the same way.
        Intent intent = new Intent(host.requireContext(), ConversationActivity.class);
        intent.putExtra("target", card.groupId);
        intent.putExtra("convType", 1);
        intent.putExtra("nickName", card.groupName);
        host.startActivity(intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(requireContext(), R.style.MinaThemeModeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invitation_apply, container, false);
    }

    @Override
    public void onDestroyView() {
        input = null;
        submit = null;
        feedback = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // 关闭后把焦点还给宿主页面。
        Fragment host = getParentFragment();
        if (host != null && host.getView() != null) host.getView().requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists and the content view is attached by
        // then.
        Window window = requireDialog().getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        View root = requireView();
        fitWindow();
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, compatInsets) -> {
            // Bottom padding is the larger of the keyboard inset and 20dp. At density 3 the floor
            // is 60 px, so without a keyboard the content stays 60 px above the edge.
            int softKeyboard = compatInsets.getSystemWindowInsetBottom();
            int minimumBottom = Math.round(20f * getResources().getDisplayMetrics().density);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    Math.max(softKeyboard, minimumBottom));
            fitWindow();
            return compatInsets;
        });
        // Asks for insets right away, so the padding applies without waiting for a later inset
        // change.
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        owner = arguments.getString("owner", "");
        // Builds the key from the same inputs as show so the existing model is reused. A different
        // key would produce a fresh model with no membership result.
        model = new ViewModelProvider(requireParentFragment()).get(key(owner, arguments.getString("gid"),
                arguments.getLong("mid")), InvitationApplyModel.class);
        input = view.findViewById(R.id.invitation_explain);
        submit = view.findViewById(R.id.invitation_submit);
        feedback = view.findViewById(R.id.invitation_feedback);
        TextView group = view.findViewById(R.id.invitation_group);
        group.setText(arguments.getString("name", "群聊"));
        // Restored before the watcher is attached, so this setText neither rewrites the draft nor
        // renders early.
        input.setText(model.draft);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the draft and re-renders, so the submit button follows the
                // trimToLimit rule live.
                model.draft = s.toString();
                render();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.findViewById(R.id.invitation_close).setOnClickListener(ignored -> dismiss());
        submit.setOnClickListener(ignored -> {
            // Once membership shows the user has joined, the button enters the group. It dismisses
            // before starting the activity and uses the model's group name rather than the card's.
            if (Boolean.TRUE.equals(model.joined)) {
                Fragment host = getParentFragment();
                if (!(host instanceof ConversationFragment)) return;
                Intent intent = new Intent(requireContext(), ConversationActivity.class);
                intent.putExtra("target", arguments.getString("gid"));
                intent.putExtra("convType", 1);
                intent.putExtra("nickName", model.groupName);
                dismiss();
                host.startActivity(intent);
                return;
            }
            // UNKNOWN mode means the group details never loaded, so the button works as retry.
            if (model.mode == InvitationCard.JoinMode.UNKNOWN) {
                model.load(owner, arguments.getString("gid"), true);
                return;
            }
            // render keeps the button disabled when an apply draft fails trimToLimit, so submit
            // only runs with acceptable text or in join mode.
            model.submit(owner, arguments.getString("gid"), arguments.getString("inviter"),
                    arguments.getLong("mid"), input.getText().toString());
        });
        model.status.observe(getViewLifecycleOwner(), state -> render());
        model.details.observe(getViewLifecycleOwner(), ignored -> render());
        // Loads group details each time the view is created, including after recreation.
        model.load(owner, arguments.getString("gid"), true);
    }

    private void render() {
        // A null status counts as 0, the idle state that shows the normal prompt.
        int status = model.status.getValue() == null ? 0 : model.status.getValue();
        boolean sameAccount = owner.equals(AppPrefs.getAccount());
        // While a request is in flight or done (status 1 or 2), apply follows model.applied so the
        // texts match the request that was sent. Otherwise it follows the loaded join mode.
        boolean apply = status == 1 || status == 2 ? model.applied : model.mode == InvitationCard.JoinMode.APPLY;
        // Not ready and not loading means the details load failed; the button then reads retry and
        // the feedback shows loadError.
        boolean ready = model.mode != InvitationCard.JoinMode.UNKNOWN && !model.loading;
        input.setVisibility(apply ? View.VISIBLE : View.GONE);
        requireView().findViewById(R.id.invitation_explain_label)
                .setVisibility(apply ? View.VISIBLE : View.GONE);
        String groupKindFromArgument = requireArguments().getString("group_kind", InvitationCard.GroupKind.UNKNOWN.name());
        InvitationCard.GroupKind kind = InvitationCard.GroupKind.valueOf(groupKindFromArgument);
        // The card's kind wins. Only when the card carried none is the kind from the loaded
        // details used, e.g. card UNKNOWN with details TRIBE gives the TRIBE label.
        if (kind == InvitationCard.GroupKind.UNKNOWN) kind = model.groupKind;
        String label = kind.label;
        TextView title = requireView().findViewById(R.id.invitation_title);
        title.setText((apply ? "申请加入" : "加入") + label);
        input.setEnabled(sameAccount && status != 1 && status != 2);
        // Enabled when the account matches and the user has joined. Otherwise it needs no request
        // in flight or done, no load or membership check running, and, for a loaded apply mode, a
        // trimmed draft of 1 to 100 characters. Not ready keeps it enabled for retry.
        submit.setEnabled(sameAccount
                && (Boolean.TRUE.equals(model.joined)
                || (status != 1 && status != 2 && !model.loading && !model.membershipLoading
                && (!ready || !apply || InvitationCard.trimToLimit(model.draft) != null))));
        // Precedence: joined first, then status 1, status 2, loading, not ready, and finally the
        // mode's action text.
        submit.setText(Boolean.TRUE.equals(model.joined) ? "进入" + label
                : status == 1 ? (apply ? "提交中…" : "正在加入…")
                : status == 2 ? (apply ? "申请已提交" : "已加入" + label)
                : model.loading ? "加载群资料…" : !ready ? "重试" : apply ? "提交申请" : "确认加入");
        // Same order as the button: account switch, then done, failure, loading, load error, then
        // the hint for the mode.
        if (!sameAccount) {
            feedback.setText("账号已切换，请重新打开会话");
        } else if (status == 2) {
            feedback.setText(apply ? "申请已提交，请等待管理员审核"
                    : !TextUtils.isEmpty(model.membershipWarning) ? model.membershipWarning
                    : "已成功加入" + label);
        } else if (status == 3) {
            // The model's failure text is preferred; without it, the error code is resolved
            // through ErrorMessageResolver.
            feedback.setText(TextUtils.isEmpty(model.failure)
                    ? ErrorMessageResolver.get(requireContext()).resolve(model.errorCode) : model.failure);
        } else if (model.loading) {
            feedback.setText("正在确认当前" + label + "的加入方式…");
        } else if (!ready) {
            feedback.setText(model.loadError);
        } else {
            feedback.setText(apply
                    ? "填写申请说明，方便管理员了解你。提交后需等待审核。"
                    : "此" + label + "无需加入审批，确认后即可加入。");
        }
        feedback.setTextColor(ContextCompat.getColor(requireContext(),
                status == 3 ? R.color.im_error : R.color.im_text_secondary));
        fitWindow();
    }

    /**
     * Caps the sheet at 85% of screen height. On a 2000 px tall screen the content is measured
     * AT_MOST 1700, and the window is then sized to the measured height.
     */
    private void fitWindow() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        View root = getView();
        if (window == null || root == null) return;
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.85f);
        root.measure(
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        int height = root.getMeasuredHeight();
        if (window.getAttributes().height != height) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        }
    }
}
