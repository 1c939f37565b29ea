/*
 * Renders a group invitation card from a parsed InvitationCard and keeps it live through a
 * fragment-scoped InvitationApplyModel. onBind parses the content, sizes the card, fills static
 * text from the card, then attaches observers whose changes all go through renderTarget.
 * renderTarget layers the model's group name, member count, kind, portrait and join state over the
 * card data. clearObserver must run before rebinding and on recycle, so an earlier message's model
 * can never redraw this row. A tap either toasts for the sender or opens InvitationApplySheet for
 * the receiver.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.chat.InvitationApplyModel;
import com.jalrino.talk.ui.chat.InvitationApplySheet;
import com.jalrino.talk.ui.chat.InvitationCard;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;

@RegisterViewHolder
public class InvitationCardContentViewHolder extends NormalMessageContentViewHolder {

    @BindView(R.id.invitation_group_name)
    TextView groupName;
    @BindView(R.id.userCardNameTextView)
    TextView heading;
    @BindView(R.id.invitation_members)
    TextView members;
    @BindView(R.id.descTextView)
    TextView description;
    @BindView(R.id.invitation_action)
    TextView action;
    @BindView(R.id.img_portrait)
    ImageView portrait;
    private InvitationCard card;
    private InvitationApplyModel applyModel;
    /**
     * The observer references are kept only so clearObserver can remove exactly these instances
     * later.
     */
    private Observer<Integer> stateObserver;
    private Observer<Integer> detailsObserver;

    public InvitationCardContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * Safe to call repeatedly. After it runs, applyModel is null, so renderKind falls back to card
     * data and renderTarget does nothing.
     */
    private void clearObserver() {
        if (applyModel != null && stateObserver != null) {
            applyModel.status.removeObserver(stateObserver);
        }
        if (applyModel != null && detailsObserver != null) {
            applyModel.details.removeObserver(detailsObserver);
        }
        applyModel = null;
        stateObserver = null;
        detailsObserver = null;
    }

    private void renderKind(InvitationCard.GroupKind kind) {
        // A message from the broadcast helper gets the official-assistant prefix before the kind's
        // title.
        heading.setText((InvitationCard.isBroadcastHelper(message.getFrom()) ? "官方助手 · " : "") + kind.invitationTitle());
        // Member count precedence is the model count when it is 0 or more, then the card total
        // when it is above 0, else null. For example, model members -1 and card total 12 gives 12,
        // while model members 0 gives 0.
        Integer memberCount = applyModel != null && applyModel.members >= 0 ? (Integer) applyModel.members
                : card != null && card.memberTotal > 0 ? (Integer) card.memberTotal : null;
        TribeLevelViews.bindAngleMark(itemView, kind == InvitationCard.GroupKind.TRIBE, memberCount);
    }

    @OnClick(R.id.contentLayout)
    void click() {
        if (card == null || BaseUtil.isFastClick()) {
            return;
        }
        // Direction 1 shows only a toast naming the invitation kind. The kind is resolved from the
        // model when one exists, otherwise from null.
        if (message.getDirection() == 1) {
            ToastUtils.show("这是你发送的" + card.resolveGroupKind(applyModel == null ? null : applyModel.groupKind)
                    .invitationTitle());
            return;
        }
        InvitationApplySheet.show(fragment, card, message.getMsgId());
    }

    @Override
    protected void onBind(QueryMessageBean message) {
        // Detaches the previous message's model before this bind, so its pending updates cannot
        // call renderTarget for the new card.
        clearObserver();
        card = InvitationCard.parse(message.getContent());
        View contentLayout = itemView.findViewById(R.id.contentLayout);
        // Card width is min(screen width minus 112dp, 280dp), never below 1px. For example,
        // density 2 and 720px width give min(496, 560) = 496px.
        int screenLimit = itemView.getResources().getDisplayMetrics().widthPixels
                - Math.round(itemView.getResources().getDisplayMetrics().density * 112f);
        contentLayout.getLayoutParams().width = Math.max(1, Math.min(screenLimit, Math.round(itemView.getResources()
                .getDisplayMetrics().density * 280f)));
        contentLayout.requestLayout();
        // Resets the heading and angle mark before the null check, so an unparsable card never
        // shows the last message's kind.
        renderKind(InvitationCard.GroupKind.UNKNOWN);

        // Without a card, fallback texts are shown, the action is disabled and no model is
        // attached, so clicks return early.
        if (card == null) {
            groupName.setText("邀请信息不可用");
            members.setText("");
            description.setText("这条邀请缺少群聊信息，暂时无法申请加入。");
            action.setText("暂时无法加入");
            action.setEnabled(false);
            AvatarLoader.loadAvatarWithFallback(portrait, null, null, true);
            return;
        }

        renderKind(card.groupKind);
        groupName.setText(TextUtils.isEmpty(card.groupName) ? "群聊" : card.groupName);
        members.setText(card.memberTotal > 0 ? card.memberTotal + " 位成员" : "群聊");
        String officialCard = InvitationCard.isBroadcastHelper(message.getFrom()) ? "官方助手"
                : TextUtils.isEmpty(card.cardName) ? "群成员" : card.cardName;
        description.setText(TextUtils.isEmpty(card.description)
                ? officialCard + "邀请你加入，一起交流。"
                : card.description);
        AvatarLoader.loadAvatarWithFallback(portrait, card.portrait, card.groupId, true);
        action.setEnabled(true);

        // Keying the model by account, group id and message id under the fragment makes a rebind
        // of the same message reuse its state. Different messages for the same group stay
        // separate.
        applyModel = new ViewModelProvider(fragment).get(InvitationApplySheet.key(AppPrefs.getAccount(), card.groupId,
                
                message.getMsgId()), InvitationApplyModel.class);
        // Both observers ignore their value and redraw everything from the model's current fields.
        stateObserver = state -> renderTarget();
        detailsObserver = info -> renderTarget();
        // Observing with the view lifecycle owner stops delivery when the fragment's view is
        // destroyed, even if no recycle happens.
        applyModel.status.observe(fragment.getViewLifecycleOwner(), stateObserver);
        applyModel.details.observe(fragment.getViewLifecycleOwner(), detailsObserver);
        // Passes false as the third argument. Results arrive through the observers above, not as a
        // return value.
        applyModel.load(AppPrefs.getAccount(), card.groupId, false);
    }

    private void renderTarget() {
        if (card == null || applyModel == null) {
            return;
        }
        // An empty model name or a non-positive member count keeps the text set from the card in
        // onBind.
        if (!TextUtils.isEmpty(applyModel.groupName)) {
            groupName.setText(applyModel.groupName);
        }
        if (applyModel.members > 0) {
            members.setText(applyModel.members + " 位成员");
        }
        InvitationCard.GroupKind kind = card.resolveGroupKind(applyModel.groupKind);
        renderKind(kind);
        boolean angle = kind == InvitationCard.GroupKind.TRIBE;
        // The model's portrait wins when non-empty. Tribe groups use the tribe avatar loader, all
        // other kinds the fallback loader.
        String portraitUrl = !TextUtils.isEmpty(applyModel.groupPortrait) ? applyModel.groupPortrait : card.portrait;
        if (angle) {
            AvatarLoader.loadTribeAvatar(portrait, card.groupId, portraitUrl);
        } else {
            AvatarLoader.loadAvatarWithFallback(portrait, portraitUrl, card.groupId, true);
        }
        // A status not yet set counts as 0.
        int state = applyModel.status.getValue() == null ? 0 : applyModel.status.getValue();
        // Label precedence: sender first, then joined, then states 1 and 2 (split by whether it
        // was an application), then the join mode. A receiver with state 0 and mode APPLY sees the
        // apply label.
        String label = message.getDirection() == 1 ? "已发送邀请"
                : Boolean.TRUE.equals(applyModel.joined) ? "已加入 · 进入群聊"
                : state == 1 ? (applyModel.applied ? "申请提交中…" : "正在加入…")
                : state == 2 ? (applyModel.applied ? "申请已提交" : "已加入群聊")
                : applyModel.mode == InvitationCard.JoinMode.APPLY ? "申请加入" : "查看邀请";
        action.setText(label);
    }

    @Override
    public void onViewRecycled() {
        // Observers are removed before the parent's recycle hook, and card is cleared so a late
        // click returns early.
        clearObserver();
        card = null;
        super.onViewRecycled();
    }
}
