/*
 * Backs a RecyclerView of conversation messages kept in one ordered list, plus an optional
 * trailing loading row while newer messages are fetched. Incoming batches pass through
 * mergeMessages or mergeStoredHistory, which collapse duplicates with MessageMerger, drop rows the
 * management repository hides, and insert or move each row to the position MessageMerger computes,
 * rebinding neighbours so grouping padding, avatars and status lines stay right. View types pack
 * the message direction above bit 24 and the content type (or a recalled marker) below it;
 * onCreateViewHolder unpacks them to choose a registered holder class and layout and attaches a
 * long-press popup menu. Deletion, favorites and sticker collection run asynchronous work whose
 * results are applied only while the fragment's view generation and identity checks still hold.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.selbelia.mpImSdk.DataBase.Entities.MinaMessageMetadata;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.config.StoragePaths;
import com.jalrino.talk.ui.account.ApiClient;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.chat.DelegationMarkers;
import com.jalrino.talk.ui.cxim.MessageItemView;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.cxim.registry.ViewHolderRegistry;
import com.jalrino.talk.ui.cxim.viewholder.MessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.NormalMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.NotificationViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.RecalledMessageViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.TextMessageContentViewHolder;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.management.PendingIdSet;
import com.jalrino.talk.ui.management.PinMessageDialogs;
import com.jalrino.talk.ui.media.ImageAssetLoader;
import com.jalrino.talk.ui.media.ModerationSendQueue;
import com.jalrino.talk.ui.performance.MessageMerger;
import com.jalrino.talk.ui.performance.PerformanceTracer;
import com.jalrino.talk.ui.performance.RecallMessageUtils;
import com.jalrino.talk.ui.personal.activity.FavoritesNewActivity;
import com.jalrino.talk.ui.sharing.ShareAttachment;
import com.jalrino.talk.ui.sharing.ShareHelper;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.FileIconUtils;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.utils.RichCard;
import com.jalrino.talk.widget.ActionPopupMenu;
import com.jalrino.talk.widget.menu.annotation.ContextMenuAction;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType only for the extra row at index data.size() while
     * loadingNewMessages is set; onCreateViewHolder builds a plain spinner row for it instead of
     * looking up a registered holder.
     */
    private static final int LOADING_VIEW_TYPE = -1;

    /**
     * Messages picked in multi-select mode; removeSelectedMsg matches by msgId and addSelectedMsg
     * calls it first, so the list holds at most one entry per msgId.
     */
    private ArrayList<QueryMessageBean> mSelectedMsgs = new ArrayList<QueryMessageBean>();
    private boolean bMulitSelect;
    ConversationFragment fragment;
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Ordered, already filtered messages; every index below data.size() is a message row, and the
     * loading row, when present, sits just past the end.
     */
    private ArrayList<QueryMessageBean> data;
    /**
     * Menu titles that processContentLongClick compares with each holder's contextMenuTitle result
     * to pick an icon; they must match those titles exactly.
     */
    String recall;
    String forward;
    String delete;
    String copy;
    /**
     * When true, getItemCount reports one extra row and the last position maps to
     * LOADING_VIEW_TYPE.
     */
    private boolean loadingNewMessages;
    /**
     * Set while a deletion chooser or confirmation is showing or its management request is
     * outstanding, so onMulitDelete cannot stack a second dialog.
     */
    private boolean deletionDialogOpen;
    /**
     * Tracks msgIds of personal deletions still in flight; onMulitDelete refuses to start while
     * any are pending, and the result handler leaves multi-select only once the batch has
     * finished.
     */
    private final PendingIdSet deletionBatch = new PendingIdSet();
    /**
     * Runnable handed back by ManagementHelper.deleteMessagesWithCallback; when set, the next
     * onMulitDelete runs it instead of building a new chooser.
     */
    private Runnable pendingManagementQuery;
    /**
     * View generation captured at construction; postFavoritesUi passes it to runForViewGeneration
     * so favorites and sticker callbacks act only on the view that existed when this adapter was
     * made.
     */
    private final int favoritesViewGeneration;


    /**
     * The caller's list is replaced by a new filtered ArrayList, so later inserts and removals
     * here do not touch it; fragment must be assigned before visible() runs because that calls
     * requireContext on it.
     */
    public ConversationMessageAdapter(ArrayList<QueryMessageBean> data
            , ConversationFragment fragment
    ) {
        this.data = data;
        this.fragment = fragment;
        this.data = new ArrayList<>(visible(data));
        this.favoritesViewGeneration = fragment.getConversationViewGeneration();

        recall = "撤回";
        forward = "转发";
        delete = "删除";
        copy = "复制";
    }

    /**
     * Replaces a loaded message with whichever of the stored and incoming copies MessageMerger
     * prefers and re-sorts it; for example a row moving from 5 to 2 reports a move 5→2, a change
     * at 2, and rebinds rows 4, 5, 6, 1 and 3 so grouping with neighbours at both the old and new
     * spot is recomputed.
     */
    private void changeVisibleMessage(QueryMessageBean message, boolean refreshSenders) {
        int oldPosition = currentMessagePosition(message);
        // Messages not already loaded are ignored here; new rows enter only through
        // insertOrderedRows.
        if (oldPosition < 0) return;

        QueryMessageBean stored = data.get(oldPosition);
        QueryMessageBean preferred = MessageMerger.preferredMessage(stored, message);
        // The target is counted with the row's own old position excluded, so after the remove
        // below it is a valid insert index.
        int targetPosition = MessageMerger.countBeforeExcluding(data, preferred, oldPosition);

        data.remove(oldPosition);
        data.add(targetPosition, preferred);
        if (oldPosition != targetPosition) notifyItemMoved(oldPosition, targetPosition);
        notifyItemChanged(targetPosition);
        // refreshFollowingRow bounds-checks, so positions such as -1 or past the end are simply
        // skipped.
        refreshFollowingRow(oldPosition - 1);
        refreshFollowingRow(oldPosition);
        refreshFollowingRow(oldPosition + 1);
        refreshFollowingRow(targetPosition - 1);
        refreshFollowingRow(targetPosition + 1);
        // Callers merging a batch pass false and refresh senders once at the end instead of per
        // row.
        if (refreshSenders) fragment.refreshMessageSenders();
    }

    /**
     * Maps the message content type to the favorites upload type (3→2, 5→3, 6→4, anything else 0),
     * then asks the server, keyed by the file's MD5, whether it already holds the file;
     * FileUploadCallback carries the mapped type, file and message on to the next step.
     */
    private void checkMD5Upload(int apiType, File file, QueryMessageBean bean)
    {
        if(apiType == 3)
            apiType = 2;
        else if(apiType == 5)
            apiType = 3;
        else  if(apiType == 6)
            apiType = 4;
        else
            apiType = 0;
        String md5 =    FileUtil.getFileMD5(file.getAbsolutePath()) ;
        UserApi.initFavoriteUpload(md5, new FileUploadCallback(this, apiType, file, bean));
    }

    /**
     * Loads the message image as a sticker; the result callback is posted through postFavoritesUi,
     * and on error a dialog offers a retry that simply calls this method again with the same
     * message.
     */
    private void collectSticker(QueryMessageBean bean) {
        ImageAssetLoader.openImage(fragment.requireContext(), bean, error ->
                postFavoritesUi(() -> {
                    if (error == null) ToastUtils.show("已收藏到表情");
                    else new AlertDialog.Builder(fragment.requireContext())
                            .setMessage(error).setNegativeButton("取消", null)
                            .setPositiveButton("重试", (dlg, w) -> collectSticker(bean)).show();
                }));
    }
    /**
     * Removes the row only if it is still loaded, then drops it from the selection by msgId
     * whether or not the row was found.
     */
    private void commitPersonalDeletion(QueryMessageBean bean) {
        int position = currentMessagePosition(bean);
        if (position >= 0) { data.remove(position); notifyItemRemoved(position); }
        removeSelectedMsg(bean);
    }

    /**
     * Negative result means the message is not in data; every caller checks for that before
     * indexing.
     */
    private int currentMessagePosition(QueryMessageBean message) { return MessageMerger.indexOf(data, message); }

    /**
     * Deletes the selected messages for the current user only, after a confirmation. The sender
     * id, conversation, token and view generation are captured now, and valid rechecks them plus
     * attachment and view, so the button and every async callback do nothing once the user
     * switched account, conversation or view. Conversation type 0 sends one batched repository
     * delete, type 1 hides each message on the server, and any other type deletes locally through
     * ChatManager and commits at once.
     */
    private void deleteSelectedPersonally(List<QueryMessageBean> selected) {
        final String sender = ChatManager.Instance().getUserId();
        final String conversation = fragment.getTarget(), token = UserSession.getImToken();
        final int view = fragment.getConversationViewGeneration();
        BooleanSupplier valid = () -> fragment.isAdded() && fragment.getView() != null && view == fragment.getConversationViewGeneration()
                && Objects.equals(conversation, fragment.getTarget()) && Objects.equals(sender, ChatManager.Instance().getUserId()) && Objects.equals(token, UserSession.getImToken());
        // The dismiss listener clears deletionDialogOpen whichever button closed the dialog, so
        // onMulitDelete can be used again.
        new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext()).setTitle("提示").setMessage("仅自己删除选中消息？其他成员仍可查看。")
                .setNegativeButton("取消", null).setOnDismissListener(d -> deletionDialogOpen = false)
                .setPositiveButton("删除", (dlg, w) -> {
                    if (!valid.getAsBoolean()) return;
                    List<Long> serverIds = new ArrayList<>();
                    for (QueryMessageBean bean : selected) serverIds.add(bean.getMsgId());
                    // If the set does not accept these ids as pending, nothing is sent and the
                    // rows stay.
                    if (!deletionBatch.addPending(serverIds)) return;
                    if (fragment.getConvType() == 0) {
                        // One request covers the whole selection; its single callback resolves
                        // every id, removing rows only on success, and reports once.
                        ManagementRepository.getOrCreate(fragment.getContext()).deleteMessages(conversation, selected, (data, error) -> {
                            if (!valid.getAsBoolean()) return;
                            for (QueryMessageBean bean : selected) {
                                deletionBatch.removePending(bean.getMsgId(), error == null);
                                if (error == null) commitPersonalDeletion(bean);
                            }
                            showPersonalDeletionResult(valid, error);
                        });
                        return;
                    }
                    // Reached only for types other than 0; types other than 1 are removed from
                    // local storage by mid and resolved synchronously.
                    for (QueryMessageBean bean : selected) {
                        if (fragment.getConvType() != 1) {
                            ChatManager.Instance().deleteMessage(bean.getMid());
                            deletionBatch.removePending(bean.getMsgId(), true);
                            commitPersonalDeletion(bean);
                            continue;
                        }
                        // Each hidden message gets its own request and callback, so each failure
                        // produces its own report.
                        ManagementRepository.getOrCreate(fragment.getContext()).hideMessage(conversation, bean.getMsgId(), (data, error) -> {
                            if (!valid.getAsBoolean()) return;
                            deletionBatch.removePending(bean.getMsgId(), error == null);
                            if (error == null) commitPersonalDeletion(bean);
                            showPersonalDeletionResult(valid, error);
                        });
                    }
                    // For a purely local batch every id is already resolved, so the result is
                    // reported here once; if hideMessage requests are still pending, their
                    // callbacks report instead.
                    if (!deletionBatch.hasPending()) showPersonalDeletionResult(valid, null);
                }).show();
    }

    /**
     * Gathers declared methods of the class and each superclass, stopping at the first class that
     * is not a MessageContentViewHolder, so annotated menu methods inherited from holder base
     * classes are found too.
     */
    private List<Method> getDeclaredMethodsEx(Class clazz)
    {
        List<Method> methodList = new ArrayList<>();

        if(MessageContentViewHolder.class.isAssignableFrom(clazz))
        {
            methodList.addAll(Arrays.asList(clazz.getDeclaredMethods()));
            methodList.addAll(getDeclaredMethodsEx(clazz.getSuperclass()));
        }
        return methodList;
    }

    /**
     * Returns the live list; callers that change it change the adapter's selection directly.
     */
    public ArrayList<QueryMessageBean> getmSelectedMsgs() {
        return mSelectedMsgs;
    }

    /**
     * Inserts each message at the index MessageMerger counts for it against the current list, so
     * the order holds even if the batch itself is unsorted; each insert is notified separately and
     * its two neighbours rebind for grouping.
     */
    private void insertOrderedRows(List<QueryMessageBean> messages) {
        for (QueryMessageBean message : messages) {
            int insertPosition = MessageMerger.countBefore(data, message);
            data.add(insertPosition, message);
            notifyItemInserted(insertPosition);
            refreshFollowingRow(insertPosition - 1);
            refreshFollowingRow(insertPosition + 1);
        }
    }

    /**
     * Smallest positive mid among loaded rows, or 0 when none has one; for mids 0, 120 and 95 it
     * returns 95.
     */
    private long loadedMinimumMid() {
        long minimum = 0;
        for (QueryMessageBean candidate : data) {
            if (candidate != null && candidate.getMid() > 0L && (minimum == 0L || candidate.getMid() < minimum))
                minimum = candidate.getMid();
        }
        return minimum;
    }

    /**
     * Collapses duplicates inside the batch only (merging against an empty list), filters for
     * visibility, then applies the batch to rows already loaded: visible ones are updated in
     * place, hidden ones removed. Returns the visible messages, which the caller then merges
     * against data to find the truly new ones.
     */
    private List<QueryMessageBean> mergeExisting(List<QueryMessageBean> messages) {
        List<QueryMessageBean> filtered = MessageMerger.mergeMessages(Collections.emptyList(), messages);
        List<QueryMessageBean> visible = visible(filtered);
        // Identity-based set, so membership is decided by instance rather than by any equals
        // override on the bean.
        Set<QueryMessageBean> visibleSet = Collections.newSetFromMap(new IdentityHashMap<>());
        visibleSet.addAll(visible);
        boolean changed = false;
        for (QueryMessageBean message : filtered) {
            if (currentMessagePosition(message) < 0) continue;
            if (visibleSet.contains(message)) {
                changeVisibleMessage(message, false);
                changed = true;
            } else {
                removeMessage(message);
            }
        }
        if (changed) {
            fragment.refreshMessageSenders();
        }
        return visible;
    }

    /**
     * Merges a batch into the list; head batches are taken whole, tail batches are first bounded
     * by the oldest loaded mid.
     */
    private void mergeMessages(List<QueryMessageBean> messages, boolean head) {
        if (!head) {
            long overlapBoundary = loadedMinimumMid();
            List<QueryMessageBean> bounded = new ArrayList<>();
            if (messages != null) {
                for (QueryMessageBean message : messages) {
                    // A tail message is kept when nothing has a mid yet, it has no mid, it is at
                    // or above the boundary, or it is already loaded; with boundary 95, an
                    // unloaded mid 80 is dropped while mid 100 and mid 0 are kept.
                    if (message != null && (overlapBoundary == 0L || message.getMid() <= 0L
                            || message.getMid() >= overlapBoundary || currentMessagePosition(message) >= 0)) {
                        bounded.add(message);
                    }
                }
            }
            messages = bounded;
        }
        List<QueryMessageBean> merged = MessageMerger.mergeMessages(data, mergeExisting(messages));
        // Nothing new to insert, so no sender refresh either; updates to loaded rows already
        // happened in mergeExisting.
        if (merged.isEmpty()) return;
        insertOrderedRows(merged);
        fragment.refreshMessageSenders();
    }

    /**
     * Only successfully sent messages (status 1) can be collected; text goes straight to
     * startFavorites, types 3, 5 and 6 need a local file first, and other types are silently
     * ignored.
     */
    private void onFavoritesMessageItem(QueryMessageBean message) {
        if (message.getStatus() != 1) { // 收藏发送成功的
            return;
        }
        int type = message.getContent_type(); // 根据消息类型选择收藏的接口
        switch (type) {
            case 1:
                startFavorites(type, message.getContent(), "", "", "", "",
                        message, "");
                break;
            case 3:
            case 5:
            case 6:
                // 判断文件是否下载，
                startCollect(message, type);
                break;
            default:
                break;
        }
    }

    final void postFavoritesUi(Runnable action) { fragment.runForViewGeneration(favoritesViewGeneration, action); }

    /**
     * Wires a long-press popup for holder classes carrying RegisterViewHolder. The
     * ContextMenuAction methods, after the holder's per-message filter, decide only whether the
     * long press is handled at all; the popup entries themselves are added directly from the
     * message's type, status, direction and the fragment's management capabilities.
     */
    private void processContentLongClick(final Class<? extends MessageContentViewHolder> viewHolderClass, final MessageContentViewHolder viewHolder, final View contentLayout) {
        //如果没有注解，不设置长按菜单
        if(!viewHolderClass.isAnnotationPresent(RegisterViewHolder.class))
        {
            return;
        }

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //使用反射逻辑，给所有具有ContextMenuAction注解的Method添加长按菜单功能
                List<Method> methodList = getDeclaredMethodsEx(viewHolderClass);
                List<AnnotatedMenuItem> annotatedMenuItems = new ArrayList<>();
                for(Method method : methodList) {
                    if (method.isAnnotationPresent(ContextMenuAction.class)) {
                        annotatedMenuItems.add(new AnnotatedMenuItem(method.getAnnotation(ContextMenuAction.class), method));
                    }
                }

                if(annotatedMenuItems.isEmpty())
                    return false;

                // The holder may no longer map to a row after removals, or may point past the
                // list, in which case the press is left unhandled.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)  return false;
                if (position >= getItemCount())  return false;
                QueryMessageBean msg = getItem(position);

                // A holder can veto an annotated action for this particular message through
                // contextMenuItemFilter.
                Iterator<AnnotatedMenuItem> iter = annotatedMenuItems.iterator();
                while (iter.hasNext()) {
                    ContextMenuAction action = iter.next().annotation;
                    if (viewHolder.contextMenuItemFilter(msg, action.tag()))
                        iter.remove();
                }

                if (annotatedMenuItems.isEmpty())
                    return false;

                // Lower priority values sort first.
                Collections.sort(annotatedMenuItems, (lhs, rhs) -> lhs.annotation.priority() - rhs.annotation.priority());
                List<String> itemTitles = new ArrayList<>(annotatedMenuItems.size());
                for (AnnotatedMenuItem menuItem : annotatedMenuItems)
                {
                    itemTitles.add(viewHolder.contextMenuTitle(fragment.getContext(), menuItem.annotation.tag()));
                }

                int itemIcon[] = new int[itemTitles.size()];
                for (int i = 0; i < itemTitles.size(); i++){
                    if (itemTitles.get(i).equals(forward)) itemIcon[i] = R.mipmap.icon_share;
                    else if (itemTitles.get(i).equals(delete)) itemIcon[i] = R.mipmap.icon_delete;
                    else if (itemTitles.get(i).equals(recall)) itemIcon[i] = R.mipmap.icon_recall;
                    else if (itemTitles.get(i).equals(copy)) itemIcon[i] = R.mipmap.icon_copy;
                }

                // The popup is anchored to the content layout; every entry below is added only
                // inside the non-text branch.
                ActionPopupMenu popupMenu = new ActionPopupMenu(fragment.getActivity(), contentLayout,
                        false);
                popupMenu.prepare();

                if (msg.getContent_type() != 1) {//不是文本消息
                    if (MessageContentParser.isQuotable(msg.getContent_type())) {
                        popupMenu.addItem(R.drawable.ic_chat_quote,
                                fragment.getString(R.string.chat_quote_reply),
                                () -> fragment.inputPanelFrameLayout.quoteMessage(msg));
                    }
                    if (viewHolder instanceof NormalMessageContentViewHolder) {
                        NormalMessageContentViewHolder normalViewHolder = (NormalMessageContentViewHolder) viewHolder;
                        // Pin and highlight need both conversation type 1 and message-management
                        // capability.
                        boolean canUseManagement = fragment.getConvType() == 1
                                && ManagementHelper.canManageMessages(fragment.getManagementCapabilities());
                            // Every NormalMessageContentViewHolder row gets a delete entry, which
                            // the holder handles itself.
                            popupMenu.addItem(R.drawable.nim_message_delete, "删除", () -> {
                                normalViewHolder.removeMessage(contentLayout, msg);
                            });
                            // Entries that act on the server need conversation type 1 and a server
                            // msgId above 0.
                            if (fragment.getConvType() == 1 && msg.getMsgId() > 0 ) {
                                // Spam reports are offered only for messages from other users.
                                if (!TextUtils.equals(msg.getFrom(), ChatManager.Instance().getUserId()))
                                    popupMenu.addItem(R.drawable.ic_im_settings, "举报垃圾消息",
                                            () -> normalViewHolder.reportSpam(contentLayout, msg));
                                if (canUseManagement)
                                    popupMenu.addItem(R.drawable.ic_chat_pin, "置顶", () -> PinMessageDialogs.pinMessage(fragment.getActivity(), fragment.getTarget(), msg.getMsgId(), normalViewHolder.messageActionScope(msg)));
                                // Marking a highlight is limited to tribe groups, content type 3,
                                // and messages not in status 2 (shown as sending elsewhere in this
                                // adapter).
                                if (canUseManagement && fragment.isTribeGroup() && msg.getContent_type() == 3 && msg.getStatus() != 2) {
                                    popupMenu.addItem(R.drawable.nim_message_collect, "标记精华", () -> {
                                        // The holder's action scope is checked again at click
                                        // time, since the conversation may have changed while the
                                        // popup was open.
                                        if (!normalViewHolder.messageActionScope(msg).getAsBoolean()) return;
                                        TribeApi.sendTribeReply(fragment.getTarget(), String.valueOf(msg.getMsgId()), msg.getFrom(), msg.getDisplay_name(), msg.getContent(), new MarkHighlightCallback(this, normalViewHolder, msg));
                                    });
                                }
                            }

                    }
                    // Sticker collection is offered for sent type 3 or 13 messages that are either
                    // asset messages or whose parsed media starts with https.
                    if (msg.getStatus() == 1 && (msg.getContent_type() == 3 || msg.getContent_type() == 13)) {
                        RichCard payload = RichCard.fromTypedJson(msg.getContent_type(), msg.getContent());
                        if (ImageAssetLoader.isAssetMessage(msg)) {
                            popupMenu.addItem(R.drawable.nim_message_collect, "收藏到表情", () -> collectSticker(msg));
                        } else if (payload != null && payload.media.startsWith("https://")) {
                            popupMenu.addItem(R.drawable.nim_message_collect, "收藏到表情", () -> collectSticker(msg));
                        }
                    }

                        //分享
                        ShareAttachment shareAttachment = ShareAttachment.parseWithLocalPath(msg.getContent_type(), msg.getContent(), msg.getDirection() == 1);
                        if(shareAttachment != null)
                        {
                            popupMenu.addItem(R.mipmap.icon_share, "分享到其他应用", () -> ShareHelper.shareMessage(fragment.getActivity(), msg.getContent_type(),msg.getContent(), msg.getDirection() == 1));
                        }
                        //收藏消息
                        if (msg.getContent_type() == 1 || msg.getContent_type() == 3
                                || msg.getContent_type() == 5 || msg.getContent_type() == 6) {

                            popupMenu.addItem(R.drawable.nim_message_collect, fragment.getActivity().getString(R.string.collect_has_blank), () -> {
                                onFavoritesMessageItem(msg);
                            });

                        }

                    if (msg.getContent_type() != 18) {
                        // ManagementHelper decides from the message and capabilities whether a
                        // recall is allowed; type 18 is never offered one.
                        if (ManagementHelper.canRevokeMessage(msg, fragment.getManagementCapabilities())) {
                            popupMenu.addItem(R.drawable.nim_message_revoke, fragment.getActivity().getString(R.string.withdrawn_msg), () -> {
                                ManagementMessageSender.getInstance().sendRecallMessage(
                                        fragment.getContext(), fragment.getConvType(), fragment.getTarget(), msg.getFrom(), msg.getMsgId());
                            });
                        }
                    }
                    if (msg.getContent_type() != 15 && msg.getContent_type() != 18) {
                        // Forwarding opens the session chooser for this message; types 15 and 18
                        // are excluded.
                        popupMenu.addItem(R.drawable.nim_message_forward, fragment.getActivity().getString(R.string.forward_to_person), () -> ChooseSessionNewActivity.startAction(fragment.getActivity(), msg, false));
                    }
                    if (msg.getContent_type() != 18) {
                        //多选
                        popupMenu.addItem(R.drawable.nim_message_multi, fragment.getActivity().getString(R.string.multi_select_has_blank), new ActionPopupMenu.ItemClickListener() {
                            @Override
                            public void onClick() {
                                // Multi-select mode is switched on through the fragment, not here.
                                fragment.onMulitSelected(true);
                            }
                        });
                    }
                }

                popupMenu.show();
                // Returning true consumes the long press so no other handler sees it.
                return true;
            }
        };
        // Attached to the content frame on every bind and at creation; for non-text holders it is
        // also set on every clickable descendant, since a clickable child would otherwise take the
        // long press itself.
        contentLayout.findViewById(R.id.contentFrameLayout).setOnLongClickListener(onLongClickListener);
        if (!TextMessageContentViewHolder.class.isAssignableFrom(viewHolderClass)) {
            setOnLongClickListenerForAllClickableChildView(contentLayout.findViewById(R.id.contentFrameLayout), onLongClickListener);
        }
    }

    /**
     * Bounds-checked rebind; positions before 0 or at or past getItemCount are ignored, which lets
     * callers pass neighbours without checking.
     */
    private void refreshFollowingRow(int position) {
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    /**
     * Compares every stored field that affects display, including local and remote extensions, so
     * mergeStoredHistory can skip rebinding a row whose stored copy is identical and whose
     * position does not change.
     */
    private boolean sameStoredFields(QueryMessageBean a, QueryMessageBean b) {
        return a.getMid() == b.getMid() && a.getMsgId() == b.getMsgId() && a.getSeq() == b.getSeq()
                && a.getStatus() == b.getStatus() && a.getContent_type() == b.getContent_type()
                && a.getSendTime() == b.getSendTime() && a.getDirection() == b.getDirection()
                && a.getIsPlayed() == b.getIsPlayed() && a.getIsDownloaded() == b.getIsDownloaded()
                && Objects.equals(a.getContent(), b.getContent()) && Objects.equals(a.getDisplay_name(), b.getDisplay_name())
                && Objects.equals(a.getAvatar(), b.getAvatar()) && Objects.equals(a.getMentionedTarget(), b.getMentionedTarget())
                && Objects.equals(a.getLocalExt(), b.getLocalExt()) && Objects.equals(MinaMessageMetadata.remoteExt(a), MinaMessageMetadata.remoteExt(b));
    }

    /**
     * Depth-first: children are visited before the view itself, and only clickable views get the
     * listener.
     */
    private void setOnLongClickListenerForAllClickableChildView(View v, View.OnLongClickListener longClickListener) {
        //递归添加长按手势（所有长按手势所在控件都需要设置).
        if (v instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View childView = ((ViewGroup) v).getChildAt(i);
                setOnLongClickListenerForAllClickableChildView(childView, longClickListener);
            }
        }

        if (v.isClickable()) { //ContentView可以是任意View，但是如果想让点击和长按手势触发，则需要设置Clickable为true.
            v.setOnLongClickListener(longClickListener);
        }
    }

    /* 显示收藏失败 提示 */
    private void showFavoritesFailDialog() {
        // Shows the storage-full notice; the positive button opens the favorites screen through
        // postFavoritesUi so it is skipped if the view generation has changed.
        androidx.appcompat.app.AlertDialog dialog = null;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( fragment.getActivity())
                .setMessage(R.string.no_enough_size)
                .setPositiveButton("去清理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 去清理
                        postFavoritesUi(() ->
                                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), FavoritesNewActivity.class)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog = builder.create();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // Styling below runs after show(), because the dialog's views and buttons exist only then
        // and getButton returns null before.
        if(dialog!=null)dialog.show();
        try {

            // Reaches into the appcompat dialog's private fields to restyle the message text; if a
            // field is missing the exception is printed and the dialog keeps its default look.
            Field field = androidx.appcompat.app.AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            // 获得mAlert变量的值
            Object alert = field.get(dialog);
            field = alert.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView view = (TextView) field.get(alert);
            view.setTextColor(fragment.getActivity().getResources().getColor(R.color.im_text_secondary));
            view.setTextSize(14);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getActivity().getResources().getColor(R.color.defualt_color));
        }
        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getActivity().getResources().getColor(R.color.im_text_secondary));
        }
    }

    /**
     * Finishes a personal deletion batch: toasts any error, leaves multi-select when no ids are
     * pending and nothing is selected, and rebinds everything. If the fragment is not resumed, the
     * work waits for the view lifecycle's next ON_RESUME, and the observer removes itself on
     * resume or destroy; validity is checked first so a view lifecycle owner exists.
     */
    private void showPersonalDeletionResult(BooleanSupplier valid, String error) {
        if (!valid.getAsBoolean()) return;
        Runnable complete = () -> {
            if (!valid.getAsBoolean()) return;
            if (error != null) Toast.makeText(fragment.getContext(), error, Toast.LENGTH_LONG).show();
            if (deletionBatch.isFinished() && getmSelectedMsgs().isEmpty()) fragment.onMulitSelected(false);
            notifyDataSetChanged(); };
        if (fragment.isResumed()) complete.run();
        else { Lifecycle lifecycle = fragment.getViewLifecycleOwner().getLifecycle();
            lifecycle.addObserver(new androidx.lifecycle.LifecycleEventObserver() {
                @Override public void onStateChanged(androidx.lifecycle.LifecycleOwner owner, androidx.lifecycle.Lifecycle.Event event) {
                    if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) lifecycle.removeObserver(this);
                    else if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                        lifecycle.removeObserver(this);
                        if (fragment.isResumed()) complete.run();
                    }
                }
            });
        }
    }

    /* 收藏本地图片、文件、视频 需要判断是否下载并下载 */
    private void startCollect(QueryMessageBean message, int type) {
        try {
            final String content = message.getContent();
            JSONObject jsonObject = new JSONObject(content);
            String remotePath = jsonObject.optString("remotePath");
            String localPath = jsonObject.optString("localPath");


            // 判断是否是本地消息
            if(message.getDirection() == 1 && FileUtils.isFileExists(localPath)){
                File localFile = new File(localPath);
                long size = localFile.length();
                // Limit is 200 × 1024 × 1024 = 209,715,200 bytes; larger local files only get a
                // toast.
                if(size > 200* 1024*1024){
                    ToastUtils.show(fragment.getActivity().getString(R.string.favorites_file_size));
                    return;
                }
                checkMD5Upload(type, localFile, message);
            }else {
                File file = null;
                if (type == 3) {
                    // Images and videos are cached under the MD5 of the remote path plus its
                    // suffix, so the same remote file always maps to the same local name.
                    file = new File(StoragePaths.IMAGE_DIR, FileDownloader.md5Of(remotePath) + FileIconUtils.getSuffix(remotePath));
                } else if (type == 5) {
                    file = new File(StoragePaths.FILE_DIR,jsonObject.optString("fileName"));
                    // fileName comes from the message content, so a name such as "../x" could
                    // resolve outside the file directory; such names are refused before any
                    // download.
                    if (!isInsideDirectory(new File(String.valueOf(StoragePaths.FILE_DIR)), file)) {
                        postFavoritesUi(() -> ToastUtils.show("文件下载失败!"));
                        return;
                    }
                } else if (type == 6) {
                    file = new File(StoragePaths.VIDEO_DIR, FileDownloader.md5Of(remotePath) + FileIconUtils.getSuffix(remotePath));
                }

                // An existing cached copy skips the download.
                if (file.exists()) {
                    checkMD5Upload(type, file, message);
                } else {
                    final File finalFile = file;
                    FileDownloader.download(remotePath, file.getPath(), file.getName(), new FileDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(File file) {
                            file.renameTo(finalFile);
                            checkMD5Upload(type, file, message);
                        }

                        @Override
                        public void onFail() {
                            // Download failure is reported through postFavoritesUi, so nothing
                            // shows if the view generation changed.
                            postFavoritesUi(() -> ToastUtils.show("文件下载失败!"));
                        }

                        @Override
                        public void onProgress(int currentLength) {
                        }
                    });
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; appending the separator
     * stops false matches such as base /data/files against /data/files2/a, which does not start
     * with "/data/files/".
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Creates the favorite record: a progress dialog is posted first, text content is sent only
     * for type 1, and the source is the server msgId while the business id and type come from the
     * fragment's target and conversation type. Error code "6001" opens the storage-full dialog;
     * any other failure toasts the server's reason.
     */
    final void startFavorites(int contentType, String text, String filename, String size, String url, String type, QueryMessageBean message, String md5) {
        postFavoritesUi(() -> DialogMaker.showProgressDialog(fragment.getActivity(), "", true));
        String nickName = message.getDisplay_name();
        String businessContentType = String.valueOf(contentType);
        String content = "";
        if (contentType == 1) { //文本
            content = text;
        }

        String source = String.valueOf(message.getMsgId()); // 聊天消息标识

        String businessId = fragment.target; // 会话目标

        String businessType = String.valueOf(fragment.ConvType); // 会话类型

        String fileMd5 = md5;

        ApiClient.ResultCallback<String> cb = new ApiClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                postFavoritesUi(() -> ToastUtils.show("已收藏"));
            }

            @Override
            public void onFailed(String errcode, String reason) {
                if (TextUtils.equals(errcode, "6001")) { //存储容量不足
                    postFavoritesUi(ConversationMessageAdapter.this::showFavoritesFailDialog);
                } else {
                    postFavoritesUi(() -> ToastUtils.show(reason));
                }
            }
        };
        UserApi.createFavorite(nickName, businessContentType, content, filename, size, url, type, source, businessId, businessType, fileMd5, cb);
    }

    /**
     * Filters through the management repository and caches delegation markers for the result;
     * needs an attached fragment because it calls requireContext.
     */
    private List<QueryMessageBean> visible(List<QueryMessageBean> messages) {
        List<QueryMessageBean> visible = ManagementRepository.getOrCreate(fragment.requireContext()).filterVisibleMessages(messages);
        DelegationMarkers.cacheDelegation(visible);
        return visible;
    }
    public void addFirstMsg(List<QueryMessageBean> messages) {
        mergeMessages(messages, true);
    }

    /**
     * Merges older history at the head and, when every new row landed before the previous first
     * row (or the list was empty), scrolls to the last inserted row so the view stays near where
     * it was. For example, 10 rows plus 3 new ones before the old head puts that head at 3, so the
     * list scrolls to 2. inserted is net growth, so removals during the merge can make it zero or
     * negative and skip the scroll.
     */
    public void addMessageAtHead(List<QueryMessageBean> messages) {
        int oldSize = data.size();
        QueryMessageBean oldHead = oldSize == 0 ? null : data.get(0);
        mergeMessages(messages, true);
        int inserted = data.size() - oldSize;
        boolean atServerHead = oldSize == 0 || (oldHead != null && currentMessagePosition(oldHead) == inserted);
        if (inserted > 0 && atServerHead && fragment.msgRecyclerView != null) {
            fragment.msgRecyclerView.scrollToPosition(inserted - 1);
        }
    }
    /**
     * Tail batches are bounded by the oldest loaded mid before merging; see mergeMessages.
     */
    public void addMessagesAtTail(List<QueryMessageBean> messages) { mergeMessages(messages, false); }

    /**
     * Removing first keeps a single entry per msgId, so the newest instance replaces any earlier
     * one.
     */
    public ConversationMessageAdapter addSelectedMsg(QueryMessageBean msg) {
        removeSelectedMsg(msg);
        if (mSelectedMsgs != null) {
            mSelectedMsgs.add(msg);
        }
        return this;
    }

    /**
     * The row is found by lookup, not by updateIndex; a message that is now hidden is removed
     * instead of updated.
     */
    public void changeMessage(final QueryMessageBean message, int updateIndex) {
        if (message == null) return;
        if (visible(Collections.singletonList(message)).isEmpty()) {
            removeMessage(message);
            return;
        }
        changeVisibleMessage(message, true);
    }

    /**
     * Also drops the loading row, so the whole list is rebound.
     */
    public void clear() {
        data.clear();
        loadingNewMessages = false;
        notifyDataSetChanged();
    }

    /**
     * The flag is cleared before notifying so getItemCount already excludes the loading row at
     * index data.size() when RecyclerView asks; the row above is rebound as well.
     */
    public void dismissLoadingNewMessageProgressBar() {
        if (data != null && loadingNewMessages) {
            int position = data.size();
            loadingNewMessages = false;
            notifyItemRemoved(position);
            refreshFollowingRow(position - 1);
        }
    }

    /**
     * The argument is used as an index into data; the loading row's index is past the end and must
     * not be passed.
     */
    public QueryMessageBean getItem(int messageId) {
        return data.get(messageId);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size() + (loadingNewMessages ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Layout: direction shifted left 24 bits, OR-ed with the content type; direction 1 and
        // type 3 give 16,777,219. Recalled messages use the fixed value 32766 in place of the
        // content type so they get their own registered holder.
        if (loadingNewMessages && position == data.size()) return LOADING_VIEW_TYPE;
        // 高8位为消息方向，低位为内容类型；已撤回的消息使用单独的类型
        QueryMessageBean msg = data.get(position);
        int contentType = RecallMessageUtils.isRecalled(msg) ? 32766 : msg.getContent_type();
        return (msg.getDirection() << 24) | contentType;
    }

    /**
     * Live list; callers must not change it without notifying the adapter.
     */
    public List<QueryMessageBean> getMessages() { return data; }

    public boolean getbMulitSelect() {
        return bMulitSelect;
    }
    /**
     * False for the first row and for positions outside data, including the loading row.
     */
    public boolean isGroupedWithPrevious(int position) { return position > 0 && position < data.size() && MessageGroupUtil.isConsecutive(data.get(position - 1), data.get(position)); }

    /**
     * Applies locally stored history. Unloaded messages with a positive mid below the oldest
     * loaded mid are skipped so the loaded window stays contiguous; hidden loaded rows are
     * removed; loaded visible rows are updated only when a stored field differs or the position
     * would move; anything else is inserted. Senders are refreshed once if anything changed.
     */
    public void mergeStoredHistory(List<QueryMessageBean> storedMessages) {
        List<QueryMessageBean> filtered = MessageMerger.mergeMessages(Collections.emptyList(), storedMessages);
        Set<QueryMessageBean> visible = Collections.newSetFromMap(new IdentityHashMap<>());
        visible.addAll(visible(filtered));
        long overlapBoundary = loadedMinimumMid();
        boolean changed = false;
        for (QueryMessageBean message : filtered) {
            int oldPosition = currentMessagePosition(message);
            if (oldPosition < 0 && message.getMid() > 0L && overlapBoundary > 0L
                    && message.getMid() < overlapBoundary) continue;
            if (visible.contains(message)) PerformanceTracer.traceMessage("stored", message);
            if (!visible.contains(message)) {
                if (oldPosition >= 0) { removeMessage(message); changed = true; }
            } else if (oldPosition >= 0) {
                QueryMessageBean stored = data.get(oldPosition);
                QueryMessageBean preferred = MessageMerger.preferredMessage(stored, message);
                int targetPosition = MessageMerger.countBeforeExcluding(data, preferred, oldPosition);
                if (!sameStoredFields(stored, preferred) || oldPosition != targetPosition) {
                    changeVisibleMessage(preferred, false); changed = true;
                }
            } else {
                insertOrderedRows(Collections.singletonList(message));
                changed = true;
            }
        }
        if (changed) {
            fragment.refreshMessageSenders();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Moderation status is written onto the bean before binding; the size check keeps the
        // loading row out.
        ModerationSendQueue moderationQueue = ModerationSendQueue.peekInstance();
        if (moderationQueue != null && position < data.size()) {
            moderationQueue.applyStatusToBean(getItem(position));
        }
        // The loading row's holder is not a MessageContentViewHolder, so it skips all of this.
        if(holder instanceof MessageContentViewHolder) {
            ((MessageContentViewHolder) holder).onBind(getItem(position), position);
            MessageItemView itemView = (MessageItemView) holder.itemView;
            QueryMessageBean message = getItem(position);
            boolean grouped = isGroupedWithPrevious(position);
            float density = itemView.getResources().getDisplayMetrics().density;
            // 16dp side padding and a 16dp top gap, reduced to 4dp under a grouped previous row;
            // at density 2.0 that is 32px versus 8px.
            itemView.setPadding(Math.round(16f * density), Math.round((grouped ? 4f : 16f) * density),
                    Math.round(16f * density), 0);
            View avatar = itemView.findViewById(R.id.portraitImageView);
            // INVISIBLE rather than GONE keeps the avatar's space, so grouped bubbles stay aligned
            // with the first one.
            if (avatar != null && avatar.getVisibility() != View.GONE && !MessageGroupUtil.shouldShow(message.getDirection(), grouped)) avatar.setVisibility(View.INVISIBLE);
            View sender = itemView.findViewById(R.id.nameTextView);
            if (sender != null && grouped) sender.setVisibility(View.GONE);
            View receivedSenderRow = itemView.findViewById(R.id.member_name_row);
            if (receivedSenderRow != null && grouped) receivedSenderRow.setVisibility(View.GONE);
            TextView tvMessageTime = (TextView) itemView.findViewById(R.id.tv_messagetime);

            // Last of a group when it is the final message or the next message is not consecutive
            // with it.
            boolean isLast = position + 1 >= data.size() || !MessageGroupUtil.isConsecutive(message, getItem(position + 1));
            // Recalled rows hide the status line; notification rows leave it untouched.
            if (tvMessageTime != null && holder instanceof RecalledMessageViewHolder)
                tvMessageTime.setVisibility(View.GONE);
            else if (tvMessageTime != null && !(holder instanceof NotificationViewHolder)) {
                // A rejection counts only for failed messages (status 0) the moderation queue
                // rejected, and only non-3, non-13 types show the retry hint.
                boolean rejected = moderationQueue != null && message.getStatus() == 0
                        && moderationQueue.isRejected(message);
                boolean retryableRejection = rejected && message.getContent_type() != 3 && message.getContent_type() != 13;
                // The status line shows only on outgoing rows: for a retryable rejection, while
                // sending (status 2), or when sent (status 1) and last in its group, so of three
                // consecutive sent messages only the third shows its sent icon.
                tvMessageTime.setVisibility(message.getDirection() == 1
                        && (retryableRejection
                        || message.getStatus() == 2
                        || message.getStatus() == 1 && isLast) ? View.VISIBLE : View.GONE);
                tvMessageTime.setText(retryableRejection ? "请修改后重试" : "");
                tvMessageTime.setContentDescription(retryableRejection ? "请修改后重试" : message.getStatus() == 1 ? "已发送"
                        : message.getStatus() == 2 ? "发送中" : "");
                tvMessageTime.setCompoundDrawablePadding(0);
                tvMessageTime.setCompoundDrawablesWithIntrinsicBounds(
                        message.getStatus() == 1 ? R.drawable.im_chat_sent
                                : message.getStatus() == 2 ? R.drawable.im_chat_sending : 0, 0, 0, 0);
                tvMessageTime.setTextColor(ContextCompat.getColor(itemView.getContext(),
                        message.getStatus() == 0 ? R.color.im_error : R.color.im_text_secondary));
            }

            Class contentViewHolderClass = holder.getClass();
            // Rewired on every bind because the listener reads the holder's current position and
            // message.
            processContentLongClick(contentViewHolderClass, (MessageContentViewHolder) holder, itemView);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The loading row is built in code: a full-width 48dp row with a centred 24dp spinner.
        if (viewType == LOADING_VIEW_TYPE) {
            FrameLayout row = new FrameLayout(parent.getContext());
            int height = Math.round(48f * parent.getResources().getDisplayMetrics().density);
            int size = Math.round(24f * parent.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new RecyclerView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setContentDescription("正在加载消息");
            row.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            return new RecyclerView.ViewHolder(row) { };
        }

        // Reverses getItemViewType: 16,777,219 gives direction 1 and content type 3.
        int direction = viewType >> 24;
        int messageContentType = viewType & 0x7FFFFF;

        // Holder class and both layouts are looked up by content type alone; direction only picks
        // which layout is used.
        Class contentViewHolderClass = ViewHolderRegistry.getInstance().getHolderClass(messageContentType);
        int sendLayout = ViewHolderRegistry.getInstance().getSendLayout(messageContentType);
        int receiveLayout = ViewHolderRegistry.getInstance().getReceiveLayout(messageContentType);

        View itemContentView = null;
        ViewStub stubView = null;
        // Notification holders share one container for both directions, with the stub picking the
        // send or receive layout; other holders get a send or receive container.
        if (NotificationViewHolder.class.isAssignableFrom(contentViewHolderClass)) {
            itemContentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.conversation_notification_container, parent, false);
            stubView = itemContentView.findViewById(R.id.contentViewStub);
            stubView.setLayoutResource(direction == 1 ? sendLayout : receiveLayout);
        } else if (direction == 1) {
            itemContentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.conversation_item_container_send, parent, false);
            stubView = itemContentView.findViewById(R.id.contentViewStub);
            stubView.setLayoutResource(sendLayout);
        } else {
            itemContentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.conversation_item_container_receive, parent, false);
            stubView = itemContentView.findViewById(R.id.contentViewStub);
            stubView.setLayoutResource(receiveLayout);
        }

        // Inflation failures are swallowed and the holder is still built on the container; only a
        // message mentioning webview produces a hint to install the system WebView.
        try {
            View inflatedView = stubView.inflate();
            if (inflatedView instanceof ImageView)
            {
                // scroll 进来的 recyclerView  OOM
                ((ImageView) inflatedView).setImageDrawable(null);
            }

        } catch (Exception e) {
            String msg;
            if ( (msg = e.getMessage()) != null && msg.contains("webview")) {
                Toast.makeText(fragment.getContext(), "请安装: Android System WebView", Toast.LENGTH_SHORT).show();
            }
        }

        try {
            // Every registered holder class needs a public constructor taking
            // (ConversationFragment, RecyclerView.Adapter, View); getConstructor finds only public
            // ones, and any failure is printed and leads to the null return below.
            MessageContentViewHolder contentViewHolder = (MessageContentViewHolder) contentViewHolderClass.getConstructor(ConversationFragment.class, RecyclerView.Adapter.class, View.class).newInstance(fragment, this, itemContentView);
            processContentLongClick(contentViewHolderClass, contentViewHolder, itemContentView);
            return contentViewHolder;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Starts deleting the selection. A stored management query is rerun instead of starting over.
     * Without conversation type 1 and delete capability the personal path is used; otherwise a
     * chooser offers personal deletion or management deletion for all members, and the management
     * callback removes rows only for ids reported successful when the action is "delete", always
     * deselects them, and leaves multi-select on a "succeeded" status with an empty selection.
     */
    public void onMulitDelete() {
        if (deletionDialogOpen || deletionBatch.hasPending()) return;
        Runnable cached = pendingManagementQuery;
        if (cached != null) {
            deletionDialogOpen = true;
            cached.run();
            return;
        }
        // Snapshot, so later selection changes do not alter the batch being deleted.
        final ArrayList<QueryMessageBean> selected = new ArrayList<>(getmSelectedMsgs());
        if (selected.isEmpty()) return;
        deletionDialogOpen = true;
        if (fragment.getConvType() != 1 || !ManagementHelper.canDeleteMessages(fragment.getManagementCapabilities())) {
            deleteSelectedPersonally(selected); return;
        }
        List<Long> serverIds = new ArrayList<>();
        for (QueryMessageBean bean : selected) serverIds.add(bean.getMsgId());
        // The dismiss listener also fires after an item click; this flag stops it from clearing
        // deletionDialogOpen, which the chosen path now owns.
        final boolean[] choiceHandled = {false};
        new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity()).setTitle("选中消息的处理范围")
                .setItems(new String[]{"仅自己删除", "消息管理（全体成员）"}, (dlg, which) -> {
                    choiceHandled[0] = true;
                    if (which == 1) {
                        final int view = fragment.getConversationViewGeneration();
                        ManagementHelper.deleteMessagesWithCallback(fragment.getActivity(), fragment.getTarget(), serverIds,
                                () -> fragment.isAdded() && fragment.getView() != null && view == fragment.getConversationViewGeneration(),
                                (data, error) -> {
                                    deletionDialogOpen = false;
                                    pendingManagementQuery = null;
                                    // Flags are already reset, so a null result simply ends the
                                    // attempt.
                                    if (data == null) return;
                                    Set<Long> successful = new HashSet<>();
                                    // Each result row carries a success flag and messageId; only
                                    // ids marked successful are applied.
                                    JSONArray results = data.optJSONArray("results");
                                    if (results != null) for (int i = 0; i < results.length(); i++) {
                                        JSONObject row = results.optJSONObject(i);
                                        if (row != null && row.optBoolean("success")) successful.add(row.optLong("messageId"));
                                    }
                                    for (QueryMessageBean msg : selected) {
                                        if (successful.contains(msg.getMsgId())) {
                                            if ("delete".equals(data.optString("action"))) removeMessage(msg);
                                            removeSelectedMsg(msg);
                                        }
                                    }
                                    if ("succeeded".equals(data.optString("status")) && getmSelectedMsgs().isEmpty()) fragment.onMulitSelected(false);
                                    notifyDataSetChanged();
                                }, query -> { pendingManagementQuery = query; deletionDialogOpen = false; });
                    } else deleteSelectedPersonally(selected);
                }).setOnDismissListener(dlg -> { if (!choiceHandled[0]) deletionDialogOpen = false; }).show();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MessageContentViewHolder) {
            ((MessageContentViewHolder) holder).onViewRecycled();
        }
    }

    /**
     * Re-applies management visibility to all loaded rows. Content type, content and mentioned
     * target are recorded before visible() runs so rows whose fields changed in place can be
     * rebound. Iterating from the end means removals never shift the indices of rows still to be
     * visited; rows whose content starts with the quote prefix are rebound even when unchanged.
     */
    public void refreshManagementVisibility() {
        List<QueryMessageBean> before = new ArrayList<>(data);
        Map<QueryMessageBean, List<Object>> oldFields = new IdentityHashMap<>();
        for (QueryMessageBean message : before) {
            if (message != null) oldFields.put(message, Arrays.asList(
                    message.getContent_type(), message.getContent(), message.getMentionedTarget()));
        }
        Set<QueryMessageBean> visible = Collections.newSetFromMap(new IdentityHashMap<>());
        visible.addAll(visible(before));
        for (int i = before.size() - 1; i >= 0; i--) {
            QueryMessageBean message = before.get(i);
            if (message == null) continue;
            if (!visible.contains(message)) {
                removeMessage(message);
            } else if (!Objects.equals(oldFields.get(message), Arrays.asList(message.getContent_type(),
                    message.getContent(), message.getMentionedTarget()))) {
                notifyItemChanged(i);
                refreshFollowingRow(i - 1);
                refreshFollowingRow(i + 1);
            } else if (message.getContent() != null && message.getContent().startsWith("「引用 ")) {
                notifyItemChanged(i);
            }
        }
    }

    public ConversationMessageAdapter removeAllSelectedMsg() {
        if (mSelectedMsgs != null) mSelectedMsgs.clear();
        return this;
    }

    /**
     * After removal, position holds the row that followed; both it and the row before are rebound
     * because their grouping may change.
     */
    public void removeMessage(QueryMessageBean message) {
        int position = currentMessagePosition(message);
        if (position < 0) return;
        data.remove(position);
        notifyItemRemoved(position);
        refreshFollowingRow(position - 1);
        refreshFollowingRow(position);
    }

    /**
     * Entries are matched by msgId, not instance, and null entries are skipped.
     */
    public ConversationMessageAdapter removeSelectedMsg(QueryMessageBean msg) {
        if (mSelectedMsgs != null) {
            Iterator<QueryMessageBean> selected = mSelectedMsgs.iterator();
            while (selected.hasNext()) {
                QueryMessageBean queryMessageBean = selected.next();
                if(queryMessageBean!=null) {
                    if (queryMessageBean.getMsgId() == msg.getMsgId()) {
                        selected.remove();
                    }
                }
            }
        }
        return this;
    }


    public ConversationMessageAdapter setbMulitSelect(boolean bMulitSelect) {
        this.bMulitSelect = bMulitSelect;
        return this;
    }


    /**
     * The loading row is added at index data.size(), after the last message.
     */
    public void showLoadingNewMessageProgressBar() {
        if (data != null && !loadingNewMessages) { loadingNewMessages = true; notifyItemInserted(data.size()); }
    }

    /**
     * Pairs a ContextMenuAction annotation with its method so the menu list can be filtered and
     * sorted by the annotation.
     */
    private static class AnnotatedMenuItem {
        ContextMenuAction annotation;
        Method method;
        public AnnotatedMenuItem(ContextMenuAction action, Method method)
        {
            this.annotation = action;
            this.method = method;
        }
    }
}
