/*
 * Shows a centered dialog for sending a poke message with an optional remark from a conversation
 * screen. The constructor inflates the layout and sizes the window, then initViews wires the
 * buttons and, by pokeType, shows either a single-recipient line or a tappable group line that
 * opens a member picker. The picker's result comes back through onActivityResult, which the host
 * activity must forward; it sets mentionAll and mentionedAccounts, which sendPoke later turns into
 * the message payload. Sending records the poke time for targetId and closes the dialog.
 */
package com.jalrino.talk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.activity.TeamSelectContactMemberActivity;
import com.jalrino.talk.ui.cxim.bean.MentionMemberEntity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.management.RestrictedSendHelper;
import com.jalrino.talk.utils.BaseUtil;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;

import common.ui.screen.ScreenSize;

import java.util.ArrayList;
import java.util.List;

public class PokeStampDialog {
    /**
     * Host screen; sendPoke and the group picker cast it to ConversationActivity, so the dialog
     * must be opened from that activity.
     */
    private Activity activity;
    private Dialog dialog;
    private View contentView;
    private TextView pokeSendSingleText;
    private RelativeLayout multiSendLayout;
    private TextView pokeNameText;
    private TextView pokeCountText;
    private EditText remarkEdit;
    private TextView cancelText;
    private TextView confirmText;
    private String targetId;
    /**
     * 0 selects the single-recipient layout; any other value selects the group layout with the
     * member picker.
     */
    private int pokeType;
    /**
     * Handed to the member picker when it starts; onActivityResult itself reacts only to request
     * code 13.
     */
    private int requestCode;
    /**
     * Starts true, so a poke sent without a picker result, including one from the single-recipient
     * layout, targets everyone.
     */
    private boolean mentionAll = true;
    /**
     * Holds the accounts from the latest picker result; they go into the payload only while
     * mentionAll is false.
     */
    private List<String> mentionedAccounts = new ArrayList<>();

    public PokeStampDialog(Activity activity, String targetId, int pokeType, int requestCode) {
        this.activity = activity;
        this.targetId = targetId;
        this.pokeType = pokeType;
        this.requestCode = requestCode;
        dialog = new Dialog(this.activity, R.style.bottomDialogStyle);
        contentView = View.inflate(this.activity, R.layout.dialog_poke_stamp_layout, null);
        if (contentView == null) {
            dismiss();
        } else {
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is the screen width less BaseUtil.dpToPx(314) for this activity, and the
            // height wraps the content.
            layoutParams.width = (int) (ScreenSize.with(this.activity).getWidth() - BaseUtil.dpToPx(314, this.activity));
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            // Taps outside do not close the dialog; the cancel button, the back key or a send do.
            dialog.setCanceledOnTouchOutside(false);
            initViews();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        if (dialog != null) {
            dialog.setOnShowListener(listener);
        }
    }

    private void initViews() {
        pokeSendSingleText = contentView.findViewById(R.id.text_poke_send_signle);
        pokeNameText = contentView.findViewById(R.id.txt_poke_name);
        pokeCountText = contentView.findViewById(R.id.txt_poke_count);
        multiSendLayout = contentView.findViewById(R.id.rlt_send_poke_mult);
        remarkEdit = contentView.findViewById(R.id.edt_pke_remark);
        cancelText = contentView.findViewById(R.id.text_cancel);
        confirmText = contentView.findViewById(R.id.text_confirm);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (remarkEdit == null) {
                    return;
                }
                String remark = remarkEdit.getText().toString().trim();
                // A blank or whitespace-only remark is replaced by the default text, so the sent
                // pokeStamp is never empty.
                final String pokeStamp = TextUtils.isEmpty(remark) ? "快来聊天..." : remark;
                sendPoke(pokeStamp);
            }
        });
        //初始化当前提醒对象
        if (pokeType == 0) {
            if (pokeSendSingleText != null) {
                pokeSendSingleText.setVisibility(View.VISIBLE);
            }
            if (multiSendLayout != null) {
                multiSendLayout.setVisibility(View.GONE);
            }
            // When no local friend is found, the single line keeps its layout text; otherwise the
            // display name is used unless empty, then the alias.
            FriendBean friendBean = ChatManager.Instance().getLocalFriendInfo(targetId);
            if (friendBean != null) {
                String friendName = TextUtils.isEmpty(friendBean.getDisplay_name()) ?
                        friendBean.getAlias() : friendBean.getDisplay_name();
                pokeSendSingleText.setText("向" + friendName + "发出通知");
            }
        } else {
            if (pokeSendSingleText != null) {
                pokeSendSingleText.setVisibility(View.GONE);
            }
            if (multiSendLayout != null) {
                multiSendLayout.setVisibility(View.VISIBLE);
            }
            // Each tap opens the multi-select member picker for this team, capped at 10 picks,
            // passing the conversation's target and requestCode.
            multiSendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                    option.title = "选择要提醒的人";
                    option.isAdminOprate = true;
                    option.teamId = targetId;
                    option.type = ContactSelectNewActivity.ContactSelectType.AIT_TEAM_MEMBER;
                    option.multi = true;
                    option.maxSelectNum = 10;
                    TeamSelectContactMemberActivity.start(activity, ((ConversationActivity) activity).target, option, requestCode);
                }
            });
        }
        // Both layouts start with the everyone label and an empty count, matching mentionAll's
        // initial value of true.
        resetMentionText();
    }

    private void resetMentionText() {
        if (pokeNameText != null) {
            pokeNameText.setText("所有人");
        }
        if (pokeCountText != null) {
            pokeCountText.setText("");
        }
    }


    /**
     * Returns false when there is no dialog, so show and dismiss need no null check of their own.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void show() {
        if (!isShowing()) {
            if (dialog != null) {
                dialog.show();
                if (remarkEdit != null) {
                    // The Handler binds to the calling thread's looper, so show must run on a
                    // thread that has one. The 200 ms delay lets the dialog window come up before
                    // the edit field takes focus and the soft keyboard is requested.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //得到InputMethodManager的实例
                            InputMethodManager imm = (InputMethodManager) remarkEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            //设置可获得焦点
                            remarkEdit.setFocusable(true);
                            remarkEdit.setFocusableInTouchMode(true);
                            //请求获得焦点
                            remarkEdit.requestFocus();
                            //调用系统输入法
                            imm.showSoftInput(remarkEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * With mentionAll the payload is {"pokeStamp": text, "mentionedTarget": ["ALL"]}; with picked
     * accounts the array holds them in pick order; with mentionAll false and no accounts the
     * mentionedTarget key is left out.
     */
    private void sendPoke(String pokeStamp) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pokeStamp", pokeStamp);
        JsonArray array = new JsonArray();
        if (mentionAll) {
            array.add("ALL");
            jsonObject.add("mentionedTarget", array);
        } else if (!mentionedAccounts.isEmpty()) {
            for (int i = 0; i < mentionedAccounts.size(); i++) {
                array.add(mentionedAccounts.get(i));
            }
            jsonObject.add("mentionedTarget", array);
        }
        // Sent as custom message type 15 with "[戳一戳]" as its summary, passing the raw account list
        // and the flag alongside the JSON.
        RestrictedSendHelper.getInstance().sendCustomMessage(activity, ((ConversationActivity) activity).convtype,
                ((ConversationActivity) activity).target, jsonObject, 15, "[戳一戳]",
                mentionedAccounts, mentionAll);
        // Records the poke time for targetId once the send call returns, then closes the dialog.
        UserPrefs.setPokeStampTime(targetId);
        dismiss();
    }

    /**
     * The host activity must forward its results here; cancelled results, request codes other than
     * 13 and a null Intent are all ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 13) {
            if (data == null) {
                return;
            }
            MentionMemberEntity mentionMemberEntity = (MentionMemberEntity) data.getSerializableExtra("RESULT_DATA");
            // An everyone pick restores the everyone label and flag; the old account list stays
            // but is left out of the payload, though sendPoke still passes it to the send helper.
            if (mentionMemberEntity.isMentionAll()) {
                resetMentionText();
                mentionAll = true;
            } else {
                mentionAll = false;
                List<String> accounts = mentionMemberEntity.getAccount();
                // Each pick replaces the previous one, so the count and the names both show
                // only the latest pick.
                mentionedAccounts.clear();
                mentionedAccounts.addAll(accounts);
                // With an empty pick, mentionAll becomes false and the list is cleared, but both
                // labels keep their previous text.
                if (!accounts.isEmpty()) {
                    StringBuilder nameBuilder = new StringBuilder();
                    // Joins member aliases with a full-width comma and drops the trailing one;
                    // picking two members with aliases A and B shows "A，B" and "（2人）".
                    for (String contactId : accounts) {
                        nameBuilder.append(ChatManager.Instance().getGroupMemberInfo(targetId, contactId).getAlias() + "，");
                    }
                    nameBuilder.deleteCharAt(nameBuilder.length() - 1);
                    if (pokeNameText != null) {
                        pokeNameText.setText(nameBuilder.toString());
                    }
                    if (pokeCountText != null) {
                        int size = mentionedAccounts.size();
                        pokeCountText.setText("（" + size + "人）");
                    }
                }
            }
        }
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
