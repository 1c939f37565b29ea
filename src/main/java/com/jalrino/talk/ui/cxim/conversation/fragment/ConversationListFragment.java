package com.jalrino.talk.ui.cxim.conversation.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.OnRecallMessageListener;
import com.selbelia.mpImSdk.Remote.OnReceiveMessageListener;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.adapter.ConvListAdapter;
import com.jalrino.talk.ui.cxim.bean.MessageArriveBean;
import com.jalrino.talk.ui.cxim.message.NotificationHelper;
import com.jalrino.talk.ui.cxim.ConvDeleteNotifier;
import com.jalrino.talk.ui.cxim.viewmodel.ConversationListViewModel;
import com.jalrino.talk.ui.cxim.viewmodel.ConversationListViewModelFactory;
import com.jalrino.talk.ui.main.EditActionListener;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list with a multi-select delete mode. Every selection action is tied to the account
 * that was active when selection began, and is dropped if that account changes.
 */
public class ConversationListFragment extends BaseFragment implements OnRecallMessageListener, OnReceiveMessageListener, EditActionListener {
    @BindView(R.id.recyclerView_conversation)
    RecyclerView recyclerView_conversation;


    @BindView(R.id.layout_noData)
    RelativeLayout layout_noData;


    @BindView(R.id.multiport_notify_bar)
    LinearLayout multiportBar;

    boolean isPrepared = false;

    ConvListAdapter mConvListAdapter;

    List<ConversationListBean> data = new ArrayList<>();
    public ConversationListViewModel demoConversationListViewModel;
    private Gson mGson;
    private GestureDetector mGestureDetector;

    @BindView(R.id.message_list_empty_hint)
    TextView message_list_empty_hint;
    private AlertDialog deleteConfirmation;
    private boolean observersStarted;
    private String selectionAccount;
    /**
     * Runs 200 ms after loading starts and checks loading and cache again at that point. A load
     * that finishes sooner, or cached data, never shows the placeholder rows.
     */
    private final Runnable revealLoadingRows = () -> {
        if (getView() != null && demoConversationListViewModel != null
            && Boolean.TRUE.equals(demoConversationListViewModel.loadingLiveData().getValue())
            && !demoConversationListViewModel.hasCachedData()) {
            getView().findViewById(R.id.conversation_loading_rows).setVisibility(View.VISIBLE);
        }
    };


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_conversation_list;
    }

    Handler handler = new Handler();

    public Gson getmGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    @Override
    protected void initView() {

        multiportBar.setVisibility(View.GONE);
        layout_noData.getRootView().findViewById(R.id.im_chat_start_chat).setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).openContactsForChat();
            }
        });
        mConvListAdapter = new ConvListAdapter(getActivity(), this);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setmDeleteSessionListener(this);
            ((MainActivity) getActivity()).setConversationSelectionMode(false);
        }

        recyclerView_conversation.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView_conversation.setAdapter(mConvListAdapter);


        ChatManager.Instance().addRecallMessageListner(this);
        ChatManager.Instance().addMessageReceiveListner(this);

        // The factory receives this fragment's shared data list.
        demoConversationListViewModel = new ViewModelProvider(this, new ConversationListViewModelFactory(data)).get(ConversationListViewModel.class);

    }


    @Override
    public void onResume() {
        super.onResume();
        // A selection begun under another account is abandoned when the fragment returns.
        if (mConvListAdapter != null && mConvListAdapter.selection.isActive() && !sameSelectionAccount()) {
            onCancel();
        }
        if (isPrepared) {
            // isPrepared becomes true only after the observers are registered, so a reload before
            // that has no one to show it.
            getActivity().runOnUiThread(() -> demoConversationListViewModel.reloadConversationList());
        }
    }

    /**
     * Returns false when the adapter is null, so every caller falls through to onCancel instead of
     * touching the adapter.
     */
    private boolean sameSelectionAccount() {
        return mConvListAdapter != null && TextUtils.equals(selectionAccount, UserPrefs.getId());
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public void onSelectAll() {
        if (!sameSelectionAccount()) {
            onCancel();
            return;
        }
        mConvListAdapter.selection.selectAll();
        mConvListAdapter.selectionChanged();
    }

    @Override
    public void onCancel() {
        if (deleteConfirmation != null) {
            deleteConfirmation.dismiss();
            deleteConfirmation = null;
        }
        if (mConvListAdapter != null) {
            mConvListAdapter.selection.clear();
            mConvListAdapter.selectionChanged();
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setConversationSelectionMode(false);
        }
        selectionAccount = null;
    }

    @Override
    public void onDelete() {
        if (mConvListAdapter == null || !mConvListAdapter.hasConversations()) {
            ToastUtils.show("还没有可选择的会话");
            return;
        }
        // Records the account at entry. Every later step compares against it.
        selectionAccount = UserPrefs.getId();
        mConvListAdapter.selection.enter();
        ((MainActivity) requireActivity()).setConversationSelectionMode(true);
        mConvListAdapter.selectionChanged();
    }

    @Override
    public void onComplete() {
        if (!sameSelectionAccount()) {
            onCancel();
            return;
        }
        // Ignored while a batch delete is running.
        if (mConvListAdapter.selection.isDeleting()) {
            return;
        }
        List<ConversationListBean> selected = mConvListAdapter.selectedConversations();
        if (selected.isEmpty()) {
            ToastUtils.show("请先选择会话");
            return;
        }
        // Repeated taps do not stack a second dialog.
        if (deleteConfirmation != null && deleteConfirmation.isShowing()) {
            return;
        }
        deleteConfirmation = new AlertDialog.Builder(requireActivity())
            .setTitle("删除会话")
            .setMessage("删除选中的 " + selected.size() + " 个会话？本地聊天记录会保留。")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除", (dialog, which) -> {
                // The account may have changed while the dialog was open.
                if (!sameSelectionAccount()) {
                    onCancel();
                    return;
                }
                // The selection is read again at confirm time rather than reusing the list counted
                // in the dialog message.
                List<ConversationListBean> conversations = mConvListAdapter.selectedConversations();
                long selectionKey = mConvListAdapter.selection.beginBatch();
                // A negative key means no batch was started, so nothing is deleted.
                if (selectionKey < 0) {
                    return;
                }
                mConvListAdapter.selectionChanged();
                deleteNext(conversations, 0, selectionKey, selectionAccount, 0);
            })
            .create();
        deleteConfirmation.show();
    }

    // Removes the selected conversations one after another, counting failures
    private void deleteNext(List<ConversationListBean> conversations, int index, long selectionKey, String account,
                            int failed) {
        // Each step stops quietly if the account changed or this batch is no longer the active
        // one. Callbacks from an abandoned batch then do nothing.
        if (!sameSelectionAccount() || !mConvListAdapter.selection.isBatchActive(selectionKey)
            || !TextUtils.equals(account, UserPrefs.getId())) {
            return;
        }
        // After the last item: with 5 selected and 2 failures, the toast reads "2 个会话删除失败，请重试".
        // Selection mode ends only when nothing is left selected.
        if (index == conversations.size()) {
            mConvListAdapter.selection.finishBatch(selectionKey);
            demoConversationListViewModel.reloadConversationList();
            if (failed > 0) {
                ToastUtils.show(failed + " 个会话删除失败，请重试");
            }
            if (mConvListAdapter.selection.selectedCount() == 0) {
                onCancel();
            } else {
                mConvListAdapter.selectionChanged();
            }
            return;
        }
        ConversationListBean bean = conversations.get(index);
        // removeConversation takes a ConversationBean, so the list row's fields are copied into a
        // new one.
        ConversationBean conv = new ConversationBean();
        conv.setConvId(bean.getConvId());
        conv.setConvType(bean.getConvType());
        conv.setLastMid(bean.getLastMid());
        conv.setSendTime(bean.getSendTime());
        conv.setConvStatus(bean.getConvStatus());
        conv.setUnreadCount(bean.getUnreadCount());
        conv.setIsSilent(bean.getIsSilent());
        conv.setIsTop(bean.getIsTop());
        conv.setPushContent(bean.getPushContent());
        // Captured so posted steps can tell that the view was destroyed or rebuilt in the
        // meantime. onDestroyView sets mConvListAdapter to null.
        ConvListAdapter adapter = mConvListAdapter;
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onSuccess() {
                // Runs on the callback's thread before the post, and only if the same account is
                // still active.
                if (TextUtils.equals(account, UserPrefs.getId())) {
                    ConvDeleteNotifier.notifyDeleted(bean.getConvId(), bean.getLastMid());
                }
                // Continues on the handler, so onDestroyView's removeCallbacksAndMessages also
                // cancels pending steps.
                handler.post(() -> {
                    if (mConvListAdapter != adapter || !sameSelectionAccount()) {
                        return;
                    }
                    demoConversationListViewModel.reloadConversationList();
                    mConvListAdapter.selection.markDeleted(selectionKey, ConvListAdapter.key(bean));
                    // Recursing through the callback keeps exactly one removal in flight. Only
                    // successful items are marked deleted.
                    deleteNext(conversations, index + 1, selectionKey, account, failed);
                });
            }

            @Override
            public void onFail(int errCode, String msg) {
                handler.post(() -> {
                    if (mConvListAdapter != adapter) {
                        return;
                    }
                    // A failure still moves on to the next item and adds one to the failure count.
                    deleteNext(conversations, index + 1, selectionKey, account, failed + 1);
                });
            }
        };
        // A synchronous exception is sent to onFail so the chain still advances instead of
        // stalling the batch.
        try {
            ChatManager.Instance().removeConversation(conv, callback);
        } catch (RuntimeException e) {
            Log.e("ConversationSelection", "Local conversation deletion failed", e);
            callback.onFail(-1, "本地会话删除失败");
        }
    }

    public void onSelectionChanged() {
        if (getActivity() instanceof MainActivity && mConvListAdapter != null) {
            ((MainActivity) getActivity()).onSelectedSession(mConvListAdapter.selection.selectedCount(),
                    mConvListAdapter.selection.isDeleting(), mConvListAdapter.selection.isAllSelected());
        }
    }

    @Override
    public void onDestroyView() {
        // Runs while the adapter still exists, so the dialog is dismissed and the selection
        // cleared before the adapter is dropped.
        onCancel();
        // Cancels pending delete steps, the loading-row reveal and the delayed floating-view
        // check.
        handler.removeCallbacksAndMessages(null);
        // The next view registers its observers again under its own lifecycle owner.
        observersStarted = false;
        isPrepared = false;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearDeleteSessionListener(this);
        }
        if (mConvListAdapter != null) {
            mConvListAdapter.closeIdentityRequests();
        }
        mConvListAdapter = null;
        super.onDestroyView();
        ChatManager.Instance().removeRecallMessageListner(this);
        ChatManager.Instance().removeOnReceiveMessageListener(this);
    }

    /**
     * For each control, the floating view ends up shown if its pages contain "message" and hidden
     * otherwise. Pages ["home","message"] hide and then show it. An empty pages list leaves it
     * unchanged.
     */
    private void controlFloatingView() {
        List<CheckForUpdateResponse.ResultDataEntity.FloatingControlBean> controlList = new ArrayList<>();
        if (getActivity() instanceof MainActivity)
            controlList = ((MainActivity) getActivity()).getControlList();
        if (!controlList.isEmpty()) {
            for (int i = 0; i < controlList.size(); i++) {
                com.petterp.floatingx.listener.control.IFxScopeControl iFxScopeControl = controlList.get(i).getiFxScopeControl();
                List<String> pages = controlList.get(i).getPages();
                if (pages.size() != 0)
                    for (int j = 0; j < pages.size(); j++) {
                        if (pages.get(j).equals("message")) {
                            Log.e("controlFloatingView: ", "show" + i);
                            iFxScopeControl.show();
                            break;
                        } else {
                            Log.e("controlFloatingView: ", "hide" + i);
                            iFxScopeControl.hide();
                        }
                    }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            controlFloatingView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment abandons any selection.
        if (hidden && mConvListAdapter != null && mConvListAdapter.selection.isActive()) {
            onCancel();
        }
        if (!hidden) {
            controlFloatingView();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startOBConvList();

        // 检查是否需要控制浮动窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controlFloatingView();
            }
        }, 1500);
    }

    public void startOBConvList() {
        // Needs the adapter from initView and a live view.
        if (mConvListAdapter == null || getView() == null) {
            return;
        }
        // Observers are registered only once per view. Later calls just refresh, after dropping a
        // selection that belongs to another account.
        if (observersStarted) {
            if (mConvListAdapter.selection.isActive() && !sameSelectionAccount()) {
                onCancel();
            }
            demoConversationListViewModel.reloadConversationList();
            return;
        }
        observersStarted = true;
        if (demoConversationListViewModel == null) {
            demoConversationListViewModel =
                new ViewModelProvider(this, new ConversationListViewModelFactory(data))
                    .get(ConversationListViewModel.class);
        }
        // Every loading change hides the placeholder rows. They reappear after 200 ms only while
        // loading with no cached data.
        demoConversationListViewModel.loadingLiveData().observe(getViewLifecycleOwner(), isLoading -> {
            handler.removeCallbacks(revealLoadingRows);
            getView().findViewById(R.id.conversation_loading_rows).setVisibility(View.GONE);
            if (Boolean.TRUE.equals(isLoading) && !demoConversationListViewModel.hasCachedData()) {
                layout_noData.setVisibility(View.GONE);
                getView().findViewById(R.id.nestedscrollview).setVisibility(View.GONE);
                handler.postDelayed(revealLoadingRows, 200);
            }
        });
        demoConversationListViewModel.conversationListLiveData().observe(getViewLifecycleOwner(), conversationList -> {
            // Checked before setConv so a stale selection is not applied to the new list.
            if (mConvListAdapter.selection.isActive() && !sameSelectionAccount()) {
                onCancel();
            }
            mConvListAdapter.setConv(conversationList);
            handler.removeCallbacks(revealLoadingRows);
            getView().findViewById(R.id.conversation_loading_rows).setVisibility(View.GONE);

            // A null list is treated as empty.
            boolean empty = conversationList == null || conversationList.isEmpty();
            layout_noData.setVisibility(empty ? View.VISIBLE : View.GONE);
            layout_noData.getRootView().findViewById(R.id.nestedscrollview).setVisibility(empty ? View.VISIBLE : View.GONE);
            recyclerView_conversation.setVisibility(empty ? View.GONE : View.VISIBLE);
            // Resets the text and click handler that the failure observer may have set.
            message_list_empty_hint.setText("还没有消息");
            message_list_empty_hint.setOnClickListener(null);
            getView().findViewById(R.id.im_chat_empty_copy).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.im_chat_start_chat).setVisibility(View.VISIBLE);
        });
        demoConversationListViewModel.unReadMessageLiveData().observe(getViewLifecycleOwner(), integer -> {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null && integer != null)
                activity.showNewImUnreadCount(integer);
        });
        demoConversationListViewModel.failureLiveData().observe(getViewLifecycleOwner(), error -> {
            if (error == null) {
                return;
            }
            // When rows are already shown, a failure only shows a toast and the existing list is
            // kept.
            if (mConvListAdapter != null && mConvListAdapter.hasConversations()) {
                ToastUtils.show("会话更新失败，已保留现有记录");
                return;
            }
            layout_noData.setVisibility(View.VISIBLE);
            layout_noData.getRootView().findViewById(R.id.nestedscrollview).setVisibility(View.VISIBLE);
            message_list_empty_hint.setText(error);
            getView().findViewById(R.id.im_chat_empty_copy).setVisibility(View.GONE);
            getView().findViewById(R.id.im_chat_start_chat).setVisibility(View.GONE);
            // The error text becomes a tap-to-retry.
            message_list_empty_hint.setOnClickListener(v -> demoConversationListViewModel.reloadConversationList());
        });
        isPrepared = true;
    }

    @Override
    public void onRecallMessage(QueryMessageBean queryMessageBean, String s, String s1) {
        if (demoConversationListViewModel != null) demoConversationListViewModel.reloadConversationList();
    }

    @Override
    public void OnReceiveMessage(List<QueryMessageBean> d, String clientId) {
        // While the app is in the background a received message is posted as a notification; its
        // tap opens the conversation (MainActivity reads the conversation from the intent).
        if (d == null || d.isEmpty() || AppApplication.getInstance().isForeground()) {
            return;
        }
        QueryMessageBean message = d.get(d.size() - 1);
        ConversationBean conversation = ChatManager.Instance().getConversation(clientId);
        MessageArriveBean arrived = new MessageArriveBean();
        arrived.setMessageId(message.getMid());
        arrived.setDirection(message.getDirection());
        arrived.setConvId(clientId);
        arrived.setConvType(message.getType());
        arrived.setPushContent(conversation == null ? message.getContent() : conversation.getPushContent());
        NotificationHelper.getInstance().notifyMessage(AppApplication.getInstance(), arrived);
    }
}
