/*
 * Renders a transfer message whose content is a JSON object, and opens a transfer-state screen
 * when the item is tapped. onBind parses the content once and passes that one object to three
 * helpers. Each helper reads the "status" field to choose the hint text, the state icon or the
 * bubble background, and direction 0 selects the left-hand images. A tap parses the content again
 * and queries the transfer state using its "transferinfo" value. If the server returns "40002" or
 * "40005" and that differs from the stored status, the new status is written back into the message
 * through ChatManager before TransferStateActivity starts.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.remote.transfer.TransferService;
import com.jalrino.talk.ui.transfer.activity.TransferStateActivity;
import com.jalrino.talk.ui.transfer.entity.TransferStateEntity;
import com.jalrino.talk.widget.chat.annotation.ChatItemRegister;

import org.json.JSONException;
import org.json.JSONObject;

@ChatItemRegister
public class TransferMessageViewHolder extends NormalMessageContentViewHolder {
    /**
     * These four fields are assigned by TransferMessageViewHolder_ViewBinding, so they are null
     * before binding and again after unbind.
     */
    @BindView(R.id.transfer_money_number_txt_content)
    TextView moneyNumberTextView;
    @BindView(R.id.transfer_money_notes_txt_hint)
    TextView transferNoteTextView;
    @BindView(R.id.rel_background)
    RelativeLayout bgPic;
    @BindView(R.id.img_icon)
    ImageView transferMessageIcon;
    private final String TAG = "xjxjxj";

    public TransferMessageViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * Chooses the bubble background from the status. An empty or unlisted status gives
     * bg_transfer_left_opened_new whatever the direction. "40001" gives the plain left or right
     * image, and "40002" or "40005" give the opened left or right image. For example, "40005" with
     * direction 1 yields bg_transfer_right_opened.
     */
    private int getBackgroundImage(QueryMessageBean message, JSONObject jsonObject) {
        int backgroundImage;
        String status = jsonObject.optString("status");
        // Every direction other than 0, not only 1, counts as the right-hand side.
        boolean isLeft = message.getDirection() == 0;
        if (TextUtils.isEmpty(status)) {
            backgroundImage = R.mipmap.bg_transfer_left_opened_new;
        } else {
            switch (status) {
                case "40001":
                    backgroundImage = isLeft ? R.mipmap.bg_transfer_left : R.mipmap.bg_transfer_right;
                    break;
                case "40002":
                case "40005":
                    backgroundImage = isLeft ? R.mipmap.bg_transfer_left_opened : R.mipmap.bg_transfer_right_opened;
                    break;
                default:
                    backgroundImage = R.mipmap.bg_transfer_left_opened_new;
                    break;
            }
        }
        return backgroundImage;
    }

    /**
     * Returns an empty string for a missing status and for any code not listed, so a recycled view
     * gets its note cleared. For "40001" the message's own "description" is used when it is not
     * blank.
     */
    private String getHint(QueryMessageBean message, JSONObject jsonObject) {
        String transferNote = "";
        String status = jsonObject.optString("status");
        if (TextUtils.isEmpty(status)) {
            return transferNote;
        }
        switch (status) {
            case "40001":
                String description = jsonObject.optString("description");
                if (!TextUtils.isEmpty(description)) {
                    transferNote = description;
                }
                break;
            case "40005":
                transferNote = "已退还";
                break;
            case "40002":
                // Directions 0 and 1 get different labels, and any other direction leaves the note
                // empty.
                if (message.getDirection() == 0) {
                    transferNote = "已领取";
                } else if (message.getDirection() == 1) {
                    transferNote = "已被领取";
                }
                break;
            case "30099":
                transferNote = "查询失败";
                break;
            case "40003":
                transferNote = "已过期";
                break;
        }
        return transferNote;
    }

    /**
     * Starts from the default icon, so an empty status, "40001" and unlisted codes all keep it.
     * Only "40002" and "40005" change it.
     */
    private int getStateIcon(JSONObject jsonObject) {
        int stateIcon = R.mipmap.icon_transfer_state_default;
        String status = jsonObject.optString("status");
        if (TextUtils.isEmpty(status)) {
            return stateIcon;
        }
        switch (status) {
            case "40001":
                break;
            case "40002":
                stateIcon = R.mipmap.icon_transfer_state_success;
                break;
            case "40005":
                stateIcon = R.mipmap.icon_transfer_state_back;
                break;
            default:
                stateIcon = R.mipmap.icon_transfer_state_default;
                break;
        }
        return stateIcon;
    }


    /**
     * All three helpers receive the same parsed object, so they agree on one status value.
     * optString returns an empty string for absent keys, which means a missing "content" shows an
     * empty amount.
     */
    @Override
    protected void onBind(QueryMessageBean message) {
        try {
            // If the content is not a JSON object, JSONException skips all four view updates.
            JSONObject jsonObject = new JSONObject(message.getContent());
            jsonObject.optString("transferinfo");
            String money = jsonObject.optString("content");
            moneyNumberTextView.setText(money);
            transferNoteTextView.setText(getHint(message, jsonObject));
            transferMessageIcon.setImageResource(getStateIcon(jsonObject));
            bgPic.setBackgroundResource(getBackgroundImage(message, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The parent's click handling always runs first, even when the content is missing or
     * unparsable.
     */
    @Override
    protected void onItemClick() {
        super.onItemClick();
        if (message == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            // Copies the field into a final local so the asynchronous callback acts on the message
            // that was tapped, even if the holder is rebound before the reply arrives.
            final QueryMessageBean clickedMessage = message;
            String transferinfo = jsonObject.optString("transferinfo");
            // The locally stored status is kept so it can be compared with the server's answer
            // below.
            String status = jsonObject.optString("status");
            // Without "transferinfo" no query is made, and the tap does nothing beyond the
            // parent's handling.
            if (!TextUtils.isEmpty(transferinfo)) {
                TransferService.INSTANCE.queryTransferState(transferinfo, new ServerApi.ResultCallback<TransferStateEntity>() {
                    @Override
                    public void onSuccess(TransferStateEntity transferStateEntity) {
                        // Writes back only when the server reports "40002" or "40005" and this
                        // differs from the stored status. For example, stored "40001" with
                        // returned "40002" updates the message, while stored "40002" with returned
                        // "40002" leaves it alone.
                        if (transferStateEntity != null && transferStateEntity.getResultData() != null
                                && (TextUtils.equals("40002", transferStateEntity.getResultData().getStatus())
                                || TextUtils.equals("40005", transferStateEntity.getResultData().getStatus()))
                                && !TextUtils.equals(status, transferStateEntity.getResultData().getStatus())) {
                            try {
                                // Replaces only "status" in the same parsed object, keeping every
                                // other key, and then stores the whole object as the new message
                                // content.
                                jsonObject.put("status", transferStateEntity.getResultData().getStatus());
                                ChatManager.Instance().updateMessageContent(clickedMessage, jsonObject.toString());
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // The state screen opens after every successful query while the screen is
                        // still attached, even when nothing was written back or the entity is null.
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        // The screen receives the query key and the message id. The entity is
                        // attached only when it is non-null.
                        Intent intent = new Intent(fragment.getActivity(), TransferStateActivity.class);
                        intent.putExtra("transferInfo", transferinfo);
                        intent.putExtra("mMsgID", clickedMessage.getMsgId());
                        if (transferStateEntity != null) {
                            intent.putExtra("transferDetails", transferStateEntity);
                        }
                        fragment.getActivity().startActivity(intent);
                    }

                    @Override
                    public void onFailed(String code, String errorMessage) {
                        // On failure only the error text is shown, and the state screen is not
                        // opened.
                        ToastUtils.show(errorMessage);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
