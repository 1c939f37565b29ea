/*
 * Lets the user choose recent conversations, a search result or newly picked contacts, and
 * forwards one or several QueryMessageBean messages to them. The startAction overloads put the
 * messages and flags into intent extras, and initPresenter reads them back. loadRecent fills the
 * list. A tap then either opens a confirm dialog (single mode) or toggles the entry in mSelectData
 * and mMultiForwardSessionBeans (multi mode). Every send goes through forwardMessage. In multi
 * mode it calls advanceMultiSelect, which bumps multiSessionCount and calls recursionSession for
 * the next target, so targets are walked in order by nested calls. The activity finishes with
 * RESULT_OK once the last message has gone to the last target.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.CreateGroupCallBack;
import com.selbelia.mpImSdk.Remote.GetConversationListCallBack;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.adapter.MultiForwardSessionAvatarAdapter;
import com.jalrino.talk.ui.cxim.adapter.TeamAllSessionNewAdapter;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.RestrictedSendHelper;
import com.jalrino.talk.ui.search.GlobalSearchNewImActivity;
import com.jalrino.talk.ui.search.SearchResultEntity;
import com.jalrino.talk.ui.sharing.ShareDialogs;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.HorizonalSpacesItemDecoration;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.CommonDialogHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChooseSessionNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 转发的消息
     */
    public static final String REQUEST_DATA_MESSAGE = "request_data_message";
    /**
     * 转发的消息列表
     */
    public static final String REQUEST_DATA_MESSAGES = "request_data_messages";
    /**
     * 是否转发多条消息
     */
    public static final String REQUEST_SUPPORT_MULTI = "request_support_multi";
    /**
     * Extra holding a file path; only the five-argument startAction sets it, and the content type
     * 3 paths read it.
     */
    public static final String REQUEST_DATA_FILE_PATH = "request_data_file_path";
    /**
     * Extra holding the isNewMsg flag; it is also set only by the five-argument startAction.
     */
    public static final String REQUEST_IS_NEW_MSG = "request_is_new_msg";
    /**
     * Request code for the result of GlobalSearchNewImActivity, handled in onActivityResult.
     */
    public static final int REQUEST_CODE_SEARCH_CONTACT = 4113;
    /**
     * Request code for the result of ContactSelectNewActivity, handled in onActivityResult.
     */
    public static final int REQUEST_CODE_NEW_CONTACT = 2019;
    @BindView(R.id.app_btn_back)
    ImageView app_btn_back;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.edt_search)
    TextView edtSearch;
    @BindView(R.id.function)
    TextView function;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btnNew)
    RelativeLayout btnNew;
    /**
     * Rows of the main list. Item-click positions index into this list, so it must stay the same
     * list last passed to mTeamAllSessionNewAdapter.setNewData; loadRecent replaces it.
     */
    private List<ConversationListBean> arrayContact = new ArrayList<>();
    /**
     * Ordered targets for a multi-send, shown as the avatar strip. The click and search handlers
     * cap it at 9, and recursionSession walks it by index.
     */
    private ArrayList<ConversationListBean> mMultiForwardSessionBeans = new ArrayList<>();
    private TeamAllSessionNewAdapter mTeamAllSessionNewAdapter;
    /**
     * Rows checked in the main list; it is passed to the list adapter, which is refreshed after
     * each change.
     */
    private List<ConversationListBean> mSelectData = new ArrayList<>();
    private boolean bMulitSelect = false;
    private QueryMessageBean mQueryMessageBean;
    private ArrayList<QueryMessageBean> mQueryMessageBeans;
    /**
     * Index into mMultiForwardSessionBeans of the target being sent to; only advanceMultiSelect
     * increments it.
     */
    private int multiSessionCount = 0;
    @BindView(R.id.rv_multi)
    RecyclerView rv_multi;
    private MultiForwardSessionAvatarAdapter mMultiForwardSessionAvatarAdapter;
    /**
     * Preview text of the message being forwarded, recomputed on each forwardMessage call.
     */
    private String pushContent;
    private boolean supportMulti;
    private String path;
    private boolean isNewMsg;
    /**
     * Operation id for the friend card dialog; it is kept across recreation through
     * onSaveInstanceState and onCreate.
     */
    private String shareOperation;

    public static void startAction(Activity activity, ArrayList<QueryMessageBean> messageBeans, boolean supportMulti) {
        Intent intent = new Intent(activity, ChooseSessionNewActivity.class);
        intent.putExtra(REQUEST_DATA_MESSAGES, messageBeans);
        intent.putExtra(REQUEST_SUPPORT_MULTI, supportMulti);
        activity.startActivity(intent);
    }

    /**
     * The int argument is passed as the request code of startActivityForResult, so the caller gets
     * the RESULT_OK set before finish.
     */
    public static void startAction(Activity activity, ArrayList<QueryMessageBean> messageBeans, boolean supportMulti, int resultCode) {
        Intent intent = new Intent(activity, ChooseSessionNewActivity.class);
        intent.putExtra(REQUEST_DATA_MESSAGES, messageBeans);
        intent.putExtra(REQUEST_SUPPORT_MULTI, supportMulti);
        activity.startActivityForResult(intent, resultCode);
    }

    public static void startAction(Activity activity, QueryMessageBean messageBean, boolean supportMulti) {
        Intent intent = new Intent(activity, ChooseSessionNewActivity.class);
        intent.putExtra(REQUEST_DATA_MESSAGE, messageBean);
        intent.putExtra(REQUEST_SUPPORT_MULTI, supportMulti);
        activity.startActivity(intent);
    }

    /**
     * The only overload that also sets the file path, isNewMsg and a fresh operation id under
     * "mina.share.operation"; showmDialog reads that id later.
     */
    public static void startAction(Activity activity, QueryMessageBean messageBean, String path, boolean supportMulti, boolean isNewMsg) {
        Intent intent = new Intent(activity, ChooseSessionNewActivity.class);
        intent.putExtra(REQUEST_DATA_MESSAGE, messageBean);
        intent.putExtra(REQUEST_SUPPORT_MULTI, supportMulti);
        intent.putExtra(REQUEST_DATA_FILE_PATH, path);
        intent.putExtra("mina.share.operation", ShareDialogs.newOperationId());
        intent.putExtra(REQUEST_IS_NEW_MSG, isNewMsg);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_session_new;
    }

    @Override
    public void initPresenter() {
        // Each extra is read only when present, so fields whose extra is absent keep their
        // defaults (null or false).
        if (getIntent().hasExtra(REQUEST_DATA_MESSAGE)) {
            mQueryMessageBean = (QueryMessageBean) getIntent().getSerializableExtra(REQUEST_DATA_MESSAGE);
        }
        if (getIntent().hasExtra(REQUEST_DATA_MESSAGES)) {
            mQueryMessageBeans = (ArrayList<QueryMessageBean>) getIntent().getSerializableExtra(REQUEST_DATA_MESSAGES);
        }
        if (getIntent().hasExtra(REQUEST_SUPPORT_MULTI)) {
            supportMulti = getIntent().getBooleanExtra(REQUEST_SUPPORT_MULTI, false);
        }
        if (getIntent().hasExtra(REQUEST_DATA_FILE_PATH)) {
            path = getIntent().getStringExtra(REQUEST_DATA_FILE_PATH);
        }
        if (getIntent().hasExtra(REQUEST_IS_NEW_MSG)) {
            isNewMsg = getIntent().getBooleanExtra(REQUEST_IS_NEW_MSG, false);
        }
    }

    @Override
    public void initView() {
        // initRV must run before initListener, because initListener attaches a listener to
        // mMultiForwardSessionAvatarAdapter, which initRV creates.
        initRV();

        loadRecent();

        initListener();
    }

    private void initListener() {
        app_btn_back.setOnClickListener(this);
        edtSearch.setOnClickListener(this);
        function.setOnClickListener(this);
        btnNew.setOnClickListener(this);

        // A tap on a list row: in multi mode it toggles that row as a target, otherwise it opens
        // the confirm dialog for it.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (bMulitSelect) {
                    CheckBox ckb_if_select = (CheckBox) view.findViewById(R.id.ckb_if_select);
                    // The limit is checked before toggling and only when the box is about to be
                    // checked, so an entry can still be unchecked when 9 are selected.
                    if (!ckb_if_select.isChecked() && mMultiForwardSessionBeans.size() >= 9) {
                        CommonDialogHelper.getInstance().showTipDialog(ChooseSessionNewActivity.this, "提示", "最多选取9个联系人和群组", "确认");
                        return;
                    }
                    ckb_if_select.setChecked(!ckb_if_select.isChecked());
                    if (!ckb_if_select.isChecked()) {
                        mSelectData.remove(arrayContact.get(position));
                        // Matched by convId rather than by object, because entries added from
                        // search results are new ConversationListBean objects, not the list rows.
                        for (Iterator<ConversationListBean> it = mMultiForwardSessionBeans.iterator(); it.hasNext(); ) {
                            if (TextUtils.equals(it.next().getConvId(), arrayContact.get(position).getConvId())) {
                                it.remove();
                                break;
                            }
                        }
                    } else {
                        mSelectData.add(arrayContact.get(position));
                        mMultiForwardSessionBeans.add(arrayContact.get(position));
                    }
                    // Refreshes the avatar strip and scrolls it to the newest avatar when any
                    // remain.
                    mMultiForwardSessionAvatarAdapter.setNewData(mMultiForwardSessionBeans);
                    if (mMultiForwardSessionBeans.size() > 0) {
                        rv_multi.smoothScrollToPosition(mMultiForwardSessionBeans.size() - 1);
                    }
                    // With nothing selected, the button goes back to toggling the mode; otherwise
                    // it becomes a send button.
                    if (mSelectData.isEmpty()) {
                        function.setBackgroundResource(0);
                        function.setText(bMulitSelect?"单选":"多选");
                        function.setTextColor(getResources().getColor(R.color.im_text_primary));
                    } else {
                        function.setBackgroundResource(R.drawable.button_blue_bg);
                        function.setText("发送");
                        function.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    // Single mode: the tapped row is confirmed and sent at once.
                    showmDialog(arrayContact.get(position));
                }
            }
        });

        mMultiForwardSessionAvatarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 从已选列表中移除点击的头像
                for (Iterator<ConversationListBean> it = mSelectData.iterator(); it.hasNext(); ) {
                    ConversationListBean conversationListBean = it.next();
                    // Compared by convId because the avatar bean and the list row may be different
                    // objects; the list is refreshed so the row's checkbox clears.
                    if (TextUtils.equals(mMultiForwardSessionBeans.get(position).getConvId(), conversationListBean.getConvId())) {
                        it.remove();
                        mTeamAllSessionNewAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                // Removed only after the loop, because position indexes mMultiForwardSessionBeans
                // and the loop reads it.
                mMultiForwardSessionBeans.remove(position);
                mMultiForwardSessionAvatarAdapter.setNewData(mMultiForwardSessionBeans);
                // The label is reset only when the strip is empty; otherwise the button keeps its
                // send state.
                if (mMultiForwardSessionBeans.isEmpty()){
                    function.setBackgroundResource(0);
                    function.setText(bMulitSelect?"单选":"多选");
                    function.setTextColor(getResources().getColor(R.color.im_text_primary));
                }
            }
        });
    }

    private void initRV() {
        mTeamAllSessionNewAdapter = new TeamAllSessionNewAdapter(mSelectData);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mTeamAllSessionNewAdapter);

        mMultiForwardSessionAvatarAdapter = new MultiForwardSessionAvatarAdapter();
        rv_multi.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_multi.setAdapter(mMultiForwardSessionAvatarAdapter);
        // Adds horizontal spacing between avatars in the strip.
        rv_multi.addItemDecoration(new HorizonalSpacesItemDecoration(10, this));
    }

    private void loadRecent() {

        ChatManager.Instance().getConversationList(new GetConversationListCallBack() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(errorMsg);
                } else {
                    ToastUtils.showToast(ErrorMessageResolver.getInstance(ChooseSessionNewActivity.this).getErrorMessage(errorCode));
                }

            }

            @Override
            public void onSuccess(List<ConversationListBean> infos) {
                // Filters the received list in place through the iterator. A conversation is
                // dropped only when a local friend record exists for its convId and its type is
                // non-zero; conversations with no local record stay.
                arrayContact = infos;
                for (Iterator<ConversationListBean> it = arrayContact.iterator(); it.hasNext(); ) {
                    ConversationListBean conversationListBean = it.next();
                    FriendBean userInfo = ChatManager.Instance().getLocalFriendInfo(conversationListBean.getConvId());
                    if(userInfo != null && userInfo.getType() != 0) {
                        it.remove();
                    }
                }

                // Hands the filtered list to the adapter, so row positions match arrayContact.
                mTeamAllSessionNewAdapter.setNewData(arrayContact);


            }
        });

    }

    private void showmDialog(ConversationListBean conversationListBean) {
        // The friend card dialog replaces the plain confirm only when all of these hold: new
        // message, single message, and content type 3.
        if (isNewMsg && !supportMulti && mQueryMessageBean != null && mQueryMessageBean.getContent_type() == 3) {
            // The operation id is taken once: from the intent extra if set, else a fresh one, and
            // it is then reused on later taps.
            if (shareOperation == null) {
                shareOperation = getIntent().getStringExtra("mina.share.operation");
                if (shareOperation == null) {
                    shareOperation = ShareDialogs.newOperationId();
                }
            }
            // Drawable.createFromPath yields null when the file cannot be decoded, and that null
            // is passed on to the dialog.
            android.graphics.drawable.Drawable reqDraw = Drawable.createFromPath(path);
            String targetName = ShareDialogs.displayNameOf(
                    ChatManager.Instance().getLocalFriendInfo(conversationListBean.getConvId()), conversationListBean.getConvId());
            // The first callback forwards the message as content type 3 to this target; the second
            // replaces shareOperation with a fresh id for the next dialog.
            ShareDialogs.showFriendCardDialog(this,
                    shareOperation,
                    targetName,
                    "[二维码图片]",
                    reqDraw,
                    conversationListBean.getConvId(),
                    conversationListBean.getConvType(),
                    () -> forwardMessage(conversationListBean, mQueryMessageBean, 3, true, 0),
                    () -> shareOperation = ShareDialogs.newOperationId());
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("确认发送")
                .setMessage("发送给：" + conversationListBean.getTitle() + "\n" +
                        "是否确认发送消息？")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", (dialog, which) -> {
                    // For a batch, each message is forwarded in order with its index as position,
                    // and only the last index passes isLast, so the activity finishes after the
                    // final one.
                    if (supportMulti) {
                        for (int i = 0; i < mQueryMessageBeans.size(); i++) {
                            forwardMessage(conversationListBean, mQueryMessageBeans.get(i), mQueryMessageBeans.get(i).getContent_type(), i == mQueryMessageBeans.size() - 1, i);
                        }
                    } else {
                        forwardMessage(conversationListBean, mQueryMessageBean, mQueryMessageBean.getContent_type(), true, 0);
                    }
                }).show();
    }

    private void downLoadFile(final int content_type, final ConversationListBean conversationListBean, final String baseUrl, final File downLoadFile, final boolean isLast, final int position) {
        FileDownloader.download(baseUrl, downLoadFile.getParent(), downLoadFile.getName() + ".tmp", new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(final File downloadFile) {
                downloadFile.renameTo(downLoadFile);
                RestrictedSendHelper.getInstance().sendAudioMessage(ChooseSessionNewActivity.this, conversationListBean.getConvType(),
                        conversationListBean.getConvId(), content_type, downloadFile);
                advanceMultiSelect(position);
                if (isLast) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFail() {
                ToastUtils.showToast("下载失败!");
                if (bMulitSelect) {
                    advanceMultiSelect(position);
                } else {
                    if (isLast) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds the preview text from the content type: type 1 returns the message text itself, the
     * listed types return a bracketed label (for example 14 gives "[猜拳]"), and any other type
     * falls back to a string resource.
     */
    private String pushContent(QueryMessageBean msg, int content_tyep) {
        if (content_tyep == 1) {
            return msg.getContent();
        } else if (content_tyep == 2) {
            return "[语音]";
        } else if (content_tyep == 3) {
            return "[图片]";
        } else if (content_tyep == 4) {
            return "[位置]";
        } else if (content_tyep == 5) {
            return "[文件]";
        } else if (content_tyep == 6) {
            return "[视频]";
        } else if (content_tyep == 13) {
            return "[斗图]";
        } else if (content_tyep == 14) {
            return "[猜拳]";
        } else if (content_tyep == 15) {
            return "[戳一戳]";
        } else if (content_tyep == 16) {
            return "[名片]";
        } else if (content_tyep == 17) {
            return "[分享]";
        }
        return getResources().getString(R.string.unsupport_desc_new);
    }

    private void forwardMessage(ConversationListBean conversationListBean, QueryMessageBean queryMessageBean,
                                int content_tyep, boolean isLast, int position) {

        // A send that is not allowed is skipped. In multi-select the chain still moves on to the
        // next target.
        if (!RestrictedSendHelper.isSendAllowed(this, conversationListBean.getConvType(), conversationListBean.getConvId())) {
            DialogMaker.dismissProgressDialog();
            advanceMultiSelect(position);
            return;
        }

        // For a message whose getType() is 1, the repository is asked whether the original is no
        // longer available; if so, the send is skipped with a toast but the multi-select chain
        // still advances.
        if (queryMessageBean.getType() == 1
                && ManagementRepository.getOrCreate(this).isMessageUnavailable(queryMessageBean.getConvId(), queryMessageBean.getMsgId())) {
            DialogMaker.dismissProgressDialog();
            ToastUtils.showToast("原消息已失效，无法继续转发");
            advanceMultiSelect(position);
            return;
        }

        String logMessage = "forwardMessage: " + content_tyep + "==" + queryMessageBean.getContent();

        // The preview is stored in the field and passed to forwardMessage on the helper as push
        // text.
        pushContent = pushContent(queryMessageBean, content_tyep);

        // In the isNewMsg case, only content type 3 sends anything: an image built from path. The
        // other types go straight on to the advance and finish steps.
        if (isNewMsg) {
            if (content_tyep == 3) {
                RestrictedSendHelper.getInstance().sendImageMessage(this, conversationListBean.getConvType(), conversationListBean.getConvId(), new File(path), new ImSendMessageHelper.Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        ToastUtils.showToast(message);
                    }
                });
            }
        } else {
            // The usual path forwards the original message to the target's conversation id and
            // type.
            RestrictedSendHelper.getInstance().forwardMessage(queryMessageBean, conversationListBean.getConvId(), pushContent, conversationListBean.getConvType(), this);
        }
        // Advancing comes before the isLast check, so in multi mode the next target is sent to
        // within this call, before this call can finish the activity.
        advanceMultiSelect(position);
        if (isLast) {
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Moves to the next target only in multi mode and, for a batch, only after its last message.
     * For example, with 3 messages position 2 triggers it, while positions 0 and 1 do nothing.
     */
    private void advanceMultiSelect(int position) {
        if (bMulitSelect && (!supportMulti || position == mQueryMessageBeans.size() - 1)) {
            recursionSession(++multiSessionCount);
        }
    }

    /**
     * Sends to target i, marking isLast only for the last message of the last target. Once i
     * passes the end, it closes the progress dialog and finishes. Trace with 2 targets and 1
     * message: i=0 sends and advances to 1; i=1 sends with isLast and advances to 2; i=2 finishes.
     */
    private void recursionSession(int i) {
        if (i <= mMultiForwardSessionBeans.size() - 1) {
            ConversationListBean multiForwardSessionBean = mMultiForwardSessionBeans.get(i);
            if (multiForwardSessionBean != null) {
                if (supportMulti) {
                    for (int j = 0; j < mQueryMessageBeans.size(); j++) {
                        forwardMessage(multiForwardSessionBean, mQueryMessageBeans.get(j), mQueryMessageBeans.get(j).getContent_type(),
                                j == mQueryMessageBeans.size() - 1 && multiSessionCount == mMultiForwardSessionBeans.size() - 1, j);
                    }
                } else {
                    forwardMessage(multiForwardSessionBean, mQueryMessageBean, mQueryMessageBean.getContent_type(), multiSessionCount == mMultiForwardSessionBeans.size() - 1, 0);
                }
            }
        } else {
            DialogMaker.dismissProgressDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Results other than RESULT_OK are ignored.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_SEARCH_CONTACT) {
                // The search screen returns a single SearchResultEntity, whose target is used as
                // the conversation id.
                SearchResultEntity searchResultEntity = (SearchResultEntity) returnIntent.getSerializableExtra("searchResultEntity");
                String target = searchResultEntity.getTarget();
                int type = searchResultEntity.getType();
                String portrait = searchResultEntity.getPortrait();
                String remoteExt = searchResultEntity.getRemoteExt();
                if (bMulitSelect) {
                    // In multi mode, the matching list row (if any) is checked without duplicating
                    // it, and the list is refreshed.
                    for (ConversationListBean conversationListBean : arrayContact) {
                        if (TextUtils.equals(conversationListBean.getConvId(), target)) {
                            if (!mSelectData.contains(conversationListBean))
                                mSelectData.add(conversationListBean);
                            break;
                        }
                    }
                    mTeamAllSessionNewAdapter.notifyDataSetChanged();
                    boolean isContains = false;
                    // The avatar is added only if no target with the same convId is already
                    // present; the 9 limit was checked before the search opened.
                    for (Iterator<ConversationListBean> it = mMultiForwardSessionBeans.iterator(); it.hasNext(); ) {
                        ConversationListBean conversationListBean = it.next();
                        if (TextUtils.equals(conversationListBean.getConvId(), target)) {
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        ConversationListBean multiForwardSessionBean = new ConversationListBean();
                        multiForwardSessionBean.setConvType(type);
                        multiForwardSessionBean.setConvId(target);
                        multiForwardSessionBean.setPortrait(portrait);
                        multiForwardSessionBean.setRemoteExt(remoteExt);
                        mMultiForwardSessionBeans.add(multiForwardSessionBean);
                        mMultiForwardSessionAvatarAdapter.setNewData(mMultiForwardSessionBeans);
                        if (mMultiForwardSessionBeans.size() > 0) {
                            rv_multi.smoothScrollToPosition(mMultiForwardSessionBeans.size() - 1);
                        }
                        // Adding a target always leaves at least one, so the button switches to
                        // its send state.
                        function.setBackgroundResource(R.drawable.button_blue_bg);
                        function.setText("发送");
                        function.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    // In single mode, a bean is built from the search result and goes through the
                    // same confirm dialog as a list tap.
                    ConversationListBean multiForwardSessionBean = new ConversationListBean();
                    multiForwardSessionBean.setConvType(type);
                    multiForwardSessionBean.setConvId(target);
                    multiForwardSessionBean.setPortrait(portrait);
                    multiForwardSessionBean.setRemoteExt(remoteExt);
                    showmDialog(multiForwardSessionBean);
                }
            } else if (requestCode == REQUEST_CODE_NEW_CONTACT) {
                if (returnIntent == null) {
                    return;
                }

                // The contact selector returns the chosen ids plus a portrait URL and name used
                // when a group is created.
                List<String> ids = returnIntent.getStringArrayListExtra("RESULT_DATA");
                String groupUrl = returnIntent.getStringExtra("CREATE_TEAM_URL");
                String groupName = returnIntent.getStringExtra("CREATE_TEAM_NAME");
                if (ids == null) {
                    return;
                }
                if (ids.size() == 0) {
                    return;
                } else if (ids.size() == 1) {
                    ConversationListBean multiForwardSessionBean = new ConversationListBean();
                    multiForwardSessionBean.setConvType(0);
                    multiForwardSessionBean.setConvId(ids.get(0));
                    multiForwardSessionBean.setPortrait(groupUrl);
                    showmDialog(multiForwardSessionBean);
                } else {
                    showmDialog(ids, groupName, groupUrl);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edt_search) {
            // The search is refused once 9 targets are selected; the current targets are passed to
            // it.
            if (mMultiForwardSessionBeans.size() >= 9) {
                CommonDialogHelper.getInstance().showTipDialog(this, "提示", "最多选取9个联系人和群组", "确认");
                return;
            }
            GlobalSearchNewImActivity.startForResult(this, bMulitSelect, mMultiForwardSessionBeans, REQUEST_CODE_SEARCH_CONTACT);
        } else if (v.getId() == R.id.function) {
            // With no targets, the button toggles single and multi mode; with targets, it confirms
            // and sends to all of them.
            if (mMultiForwardSessionBeans.isEmpty()) {
                mulitSelected(!bMulitSelect);
            } else {
                showMultiForward(mMultiForwardSessionBeans);
            }
        } else if (v.getId() == R.id.app_btn_back) {
            // Back just finishes; no result is set.
            finish();
        } else if (v.getId() == R.id.btnNew) {

            // 创建群组选择联系人
            ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
            option.title = "请选择联系人";
            option.itemFilter = null;
            option.alreadySelectedAccounts = null;
            option.itemDisableFilter = null;
            option.headCanClick = false;
            option.allowSelectEmpty = false;
            option.createHead = true;
            // The result comes back in onActivityResult under REQUEST_CODE_NEW_CONTACT.
            ContactSelectNewActivity.startActivityForResult(this, option, REQUEST_CODE_NEW_CONTACT);
        }
    }

    /**
     * After confirmation, a progress dialog is shown and the recursive send starts at
     * multiSessionCount, which is 0 on the first send.
     */
    private void showMultiForward(List<ConversationListBean> mMultiForwardSessionBeans) {
        CommonDialogHelper.getInstance().showConfirmDialog(this, "提示", "是否确认发送消息？", "取消", null, "发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogMaker.showProgressDialog(ChooseSessionNewActivity.this, "发送中...", true);
                recursionSession(multiSessionCount);
            }
        });
    }

    /**
     * Confirms, then creates a group from the chosen ids and forwards the message or messages to
     * the new group.
     */
    private void showmDialog(List<String> ids, String groupName, String groupUrl) {
        android.app.AlertDialog mDialog = new android.app.AlertDialog.Builder(ChooseSessionNewActivity.this).setTitle("提示").setMessage("是否确认发送消息？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogMaker.showProgressDialog(ChooseSessionNewActivity.this, "创建中", false);
                // A null group name is sent as an empty string.
                ChatManager.Instance().customCreateGroup(ids, groupName == null ? "" : groupName, groupUrl, new CreateGroupCallBack() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        DialogMaker.dismissProgressDialog();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg);
                        } else {
                            ToastUtils.showToast(ErrorMessageResolver.getInstance(ChooseSessionNewActivity.this).getErrorMessage(errorCode));
                        }
                    }

                    @Override
                    public void onSuccess(GroupDB data) {
                        DialogMaker.dismissProgressDialog();
                        ConversationListBean conversationListBean = new ConversationListBean();
                        conversationListBean.setConvType(1);
                        conversationListBean.setConvId(data.getGroup_id());
                        conversationListBean.setPortrait(data.getPortrait());
                        if (supportMulti) {
                            for (int i = 0; i < mQueryMessageBeans.size(); i++) {
                                forwardMessage(conversationListBean, mQueryMessageBeans.get(i), mQueryMessageBeans.get(i).getContent_type(), i == mQueryMessageBeans.size() - 1, i);
                            }
                        } else {
                            forwardMessage(conversationListBean, mQueryMessageBean, mQueryMessageBean.getContent_type(), true, 0);
                        }


                    }
                });

            }
        }).create();
        // The dialog is shown only while the activity is not finishing and cannot be dismissed by
        // tapping outside.
        if (mDialog != null && !isFinishing()) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        // 通过反射修改对话框消息文字颜色
        try {
            // Reads the dialog's private controller and its message TextView by reflection to
            // recolour the text; if a field is missing, the exception is printed and the default
            // colour stays.
            Field mAlert = android.app.AlertDialog.class.getDeclaredField("mAlert");
            if (mAlert != null) {
                mAlert.setAccessible(true);
                Object controller = null;
                if (mDialog != null) {
                    controller = mAlert.get(mDialog);
                }
                Field mMessage = null;
                if (controller != null) {
                    mMessage = controller.getClass().getDeclaredField("mMessageView");
                }
                if (mMessage != null) {
                    mMessage.setAccessible(true);
                    TextView mMessageView = null;
                    if (controller != null) {
                        mMessageView = (TextView) mMessage.get(controller);
                    }
                    if (mMessageView != null && !isFinishing()) {
                        mMessageView.setTextColor(getResources().getColor(R.color.im_text_secondary));
                    }
                }

            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The buttons are recoloured after show, because AlertDialog.getButton returns null until
        // the dialog has been created.
        if (mDialog != null) {
            Button btn_p = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (btn_p != null) {
                btn_p.setTextColor(getResources().getColor(R.color.defualt_color));
            }
            Button btn_n = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn_n != null) {
                btn_n.setTextColor(getResources().getColor(R.color.im_text_secondary));
            }
        }
    }

    /**
     * Sets the mode and updates the labels to match. The new-group entry is hidden in multi mode,
     * and the adapter is told the mode so it can show or hide checkboxes.
     */
    private void mulitSelected(boolean b) {
        bMulitSelect = b;
        if (bMulitSelect) {
            if (function != null) {
                function.setText("单选");
                title.setText("请选择多个联系人");
                btnNew.setVisibility(View.GONE);
            }
        } else {
            if (function != null) {
                function.setText("多选");
                title.setText("请选一个联系人");
                btnNew.setVisibility(View.VISIBLE);
            }
        }
        if (mTeamAllSessionNewAdapter != null) {
            mTeamAllSessionNewAdapter.setbMulitSelect(bMulitSelect);
            mTeamAllSessionNewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The operation id is restored before super.onCreate, so it is already set if the base
        // onCreate runs code that reads it.
        if (savedInstanceState != null) {
            shareOperation = savedInstanceState.getString("mina.chooser.operation");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the operation id under the key that onCreate reads back.
        outState.putString("mina.chooser.operation", shareOperation);
        super.onSaveInstanceState(outState);
    }
}
