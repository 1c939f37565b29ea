/*
 * Renders a poke-type custom message as one text bubble. onBind first styles the bubble by
 * direction, then sets the text colour, then reads the pokeStamp field from the message's JSON
 * content and shows it after a fixed label. The bubble style reads the inherited message field,
 * while the colour and text read the bean passed to onBind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息 - 戳一下类型
 */
@RegisterViewHolder
public class PokeStampContentViewHolder extends NormalMessageContentViewHolder {

    /**
     * Every use is null-checked, so if the layout lacks this view, binding quietly does nothing.
     */
    @BindView(R.id.txt_poke_stamp_content)
    TextView txt_poke_stamp_content;

    public PokeStampContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * Null or empty input becomes an empty string, so the result is always the label, two spaces,
     * then the text; for example "hi" gives the label followed by "  hi".
     */
    private String addPokeStamp(String text) {
        String finalStr = TextUtils.isEmpty(text) ? "" : text;
        return "戳一戳" + " " + " " + finalStr;
    }

    //控制气泡样式
    private void layoutDirection() {
        if (txt_poke_stamp_content == null) {
            return;
        }
        // Direction 0 is incoming, and any other value gets the outgoing bubble; padding is the
        // same in both branches (14dp sides, 10dp top and bottom), converted to pixels.
        if (message.getDirection() == 0) {
            txt_poke_stamp_content.setBackgroundResource(R.drawable.im_chat_bubble_incoming);
            txt_poke_stamp_content.setPadding(ScreenUtil.dip2px(14), ScreenUtil.dip2px(10), ScreenUtil.dip2px(14), ScreenUtil.dip2px(10));
        } else {
            txt_poke_stamp_content.setBackgroundResource(R.drawable.im_chat_bubble_outgoing);
            txt_poke_stamp_content.setPadding(ScreenUtil.dip2px(14), ScreenUtil.dip2px(10), ScreenUtil.dip2px(14), ScreenUtil.dip2px(10));
        }
    }

    @Override
    protected void onBind(QueryMessageBean bean) {
        //初始化气泡
        layoutDirection();
        if (txt_poke_stamp_content != null) {
            // Direction 0 uses the primary text colour, and every other direction uses the
            // outgoing-message colour.
            int textColor = bean.getDirection() == 0
                    ? R.color.im_text_primary : R.color.im_on_message_outgoing;
            txt_poke_stamp_content.setTextColor(ContextCompat.getColor(itemView.getContext(), textColor));
        }
        if (txt_poke_stamp_content != null) {
            try {
                JSONObject jsonObject=new JSONObject(bean.getContent());

                // optString returns an empty string when the key is absent, so a message without
                // pokeStamp still shows the bare label.
                String pokeStamp = jsonObject.optString("pokeStamp");

                txt_poke_stamp_content.setText(addPokeStamp(pokeStamp));

            } catch (JSONException e) {
                // On malformed JSON the stack trace is printed and the bare label is shown.
                e.printStackTrace();
                txt_poke_stamp_content.setText(addPokeStamp(null));
            }
        }
    }


}
