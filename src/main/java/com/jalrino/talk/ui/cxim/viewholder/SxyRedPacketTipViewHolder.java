/*
 * Shows a red-packet tip row in the conversation list. After the parent's binding, the code
 * chooses which slot gets the sender's display name from the message type and direction, then
 * formats the tip and sets it on the bound TextView.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;

/**
 * 红包提示信息
 */
public class SxyRedPacketTipViewHolder extends NotificationViewHolder {
    private static final String TAG = "";
    private static final String START_STRING = "";
    private static final String END_STRING = "";

    /**
     * Filled by SxyRedPacketTipViewHolder_ViewBinding from R.id.packet_message and set back to
     * null by its unbind.
     */
    @BindView(R.id.packet_message)
    TextView tipTextView;

    public SxyRedPacketTipViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(QueryMessageBean message, int position) {
        super.onBind(message, position);

        // Returning early skips setText, so a recycled row keeps whatever tip text it showed
        // before.
        if (message == null || TextUtils.isEmpty(message.getDisplay_name()))
        {
            return;
        }
        String msgLog = TAG + "红包tips, content: " + message.getContent();
        String display = TAG + message.getMid() + ",msgId" + message.getMsgId();

        String target = "";
        String operator = "";
        int type = message.getType();
        // Type 0 with direction 0 puts the name in target, and any other direction puts it in
        // operator. Type 1 leaves both empty, and any other type returns without updating the
        // view.
        if (type == 0) {
            if (message.getDirection() == 0) { //接收方
                target = message.getDisplay_name();
            } else {
                operator = message.getDisplay_name();
            }
        } else if (message.getType() == 1) {
            //不显示名称
        } else {
            msgLog = TAG + "onBind: 未知的消息类型: " + message.getType();
            return;
        }

        // Arguments go in the order target, start marker, operator, end marker, so the pattern
        // must use them in that order.
        String display2 = String.format("", target, START_STRING, operator, END_STRING);
        tipTextView.setText(display2);
    }
}
