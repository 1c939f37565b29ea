/*
 * Wraps the Room ImDAO in a dynamic proxy, installed into DBHelper, so that messages hidden or
 * deleted locally disappear from reads and recalled ones are rewritten. Each call first checks
 * that the repository's current actor still matches the account captured at construction. Inserts
 * are filtered and recorded in ManagementRepository, and the ModerationSendQueue is notified. The
 * call is then forwarded to the raw DAO, and results are filtered and conversation previews
 * rebuilt. Type-0 messages are judged by hidden keys, and type-1 messages by tombstones, delivery
 * records and a per-conversation cleared sequence. The static helpers unwrap the proxy and work on
 * the raw DAO after checking that it belongs to the open database of the account.
 */
package com.jalrino.talk.ui.management;

import android.content.Context;

import androidx.room.RoomDatabase;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDAO;
import com.jalrino.talk.ui.media.ModerationSendQueue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ImDAO invocation proxy that hides locally deleted or hidden messages and rewrites recalled ones.
 */
public final class ManagementDaoProxy implements InvocationHandler {

    /**
     * The unwrapped DAO. Every forwarded call and internal lookup goes here, so the proxy never
     * re-enters itself.
     */
    private final ImDAO dao;
    private final ManagementRepository repository;
    /**
     * Fixed at construction. invoke refuses to run once the repository reports a different actor.
     */
    private final String accountId;

    private ManagementDaoProxy(ImDAO dao, ManagementRepository repository) {
        // Binds the proxy to whichever actor is current when it is created.
        this(dao, repository, repository.getCurrentActor());
    }

    private ManagementDaoProxy(ImDAO dao, ManagementRepository repository, String accountId) {
        this.dao = dao;
        this.repository = repository;
        this.accountId = accountId;
    }

    private static boolean isDaoAttached(DBHelper dbHelper, String accountId) {
        // The open database must be named after the account plus "_db". For example, account "u1"
        // requires "u1_db".
        if (accountId == null || accountId.isEmpty() || dbHelper.db == null
                || !(accountId + "_db").equals(dbHelper.db.getOpenHelper().getDatabaseName()) || dbHelper.imDAO == null) {
            return false;
        }
        try {
            // Strips any ManagementDaoProxy layers so that the reflective field read below sees
            // the generated DAO class.
            Object rawDao = ProxyUnwrapper.unwrapProxy(dbHelper.imDAO, ManagementDaoProxy.class,
                    handler -> ((ManagementDaoProxy) handler).dao);
            // Reads the generated DAO's "__db" field to confirm that the DAO was built for this
            // exact database instance, not one left over from another account. A missing field
            // gives false.
            Field dbField = rawDao.getClass().getDeclaredField("__db");
            dbField.setAccessible(true);
            return dbField.get(rawDao) == dbHelper.db;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Override
    public Object invoke(Object target, Method method, Object[] args) throws Throwable {
        // Fails fast before any repository or queue side effect when the account has switched.
        if (!accountId.equals(repository.getCurrentActor())) throw new IllegalStateException("IM account changed");
        ModerationSendQueue queue = ModerationSendQueue.peekInstance();
        // Message deletions are mirrored into the send queue: a single deleted message refreshes
        // by its seq, and a conversation-wide delete cancels that target's queue entries.
        if (queue != null && "deleteMessage".equals(method.getName()) && args != null && args.length == 1
                && args[0] instanceof MessageDB) {
            queue.refreshBySeq(((MessageDB) args[0]).getSeq());
        }
        if (queue != null && "deleteConvMessage".equals(method.getName()) && args != null && args.length == 1
                && args[0] instanceof String) {
            queue.cancelForTarget((String) args[0]);
        }
        // Every incoming message goes through the send queue first, and a false from
        // onMessageReceived drops it before anything is recorded.
        if ("InsertMessage".equals(method.getName()) && args != null) {
            MessageDB[] messages = (MessageDB[]) args[0];
            List<MessageDB> accepted = new ArrayList<>();
            for (MessageDB msg : messages) {
                if (queue != null) {
                    queue.onMessageStatusChanged(msg);
                    if (!queue.onMessageReceived(msg)) continue;
                }
                // The type-1 mid-to-msgId mapping is recorded even for messages dropped next, so
                // computeMessageState can still resolve a tombstone after the row is gone.
                if (msg.getType() == 1) {
                    repository.insertDelivery(accountId, msg.getConvId(), msg.getMid(), msg.getMsgId());
                }
                // Hidden type-0 messages have their keys hidden again and are not stored. Hidden
                // type-1 messages are dropped silently.
                if (isHiddenMessage(msg)) {
                    if (msg.getType() == 0) repository.hideMessages(accountId, msg.getConvId(), MessageKeys.keysOf(msg));
                } else {
                    if (msg.getType() == 1) MessageHelper.applyRecall(msg, getMessageStatus(msg));
                    accepted.add(msg);
                }
            }
            // The array argument is replaced with only the accepted messages. When everything was
            // filtered, an empty array is forwarded.
            args = new Object[]{accepted.toArray(new MessageDB[0])};
        }
        if ("insertConv".equals(method.getName()) && args != null) {
            for (ConversationBean conv : (ConversationBean[]) args[0]) {
                // When the conversation's last message is unavailable, the stored unread count is
                // kept, or 0 for a new row, so that hidden or cleared messages do not raise it.
                if (isMessageUnavailable(conv.getConvId(), conv.getLastMid(), conv.getConvType())) {
                    ConversationBean existing = dao.getConv(conv.getConvId());
                    conv.setUnreadCount(existing == null ? 0 : existing.getUnreadCount());
                }
                sanitizeConversation(conv);
            }
        }
        Object result;
        try {
            result = method.invoke(dao, args);
        } catch (InvocationTargetException e) {
            // Rethrows the DAO's own exception so that callers see the same failure as without the
            // proxy.
            throw e.getCause();
        }
        // Checked again because the account may change while the database call runs. Then the
        // result is not returned at all.
        if (!accountId.equals(repository.getCurrentActor())) throw new IllegalStateException("IM account changed");
        if (result instanceof QueryMessageBean) {
            QueryMessageBean msg = (QueryMessageBean) result;
            // A hidden single-message result becomes null, which callers receive as if the row did
            // not exist.
            if (isHiddenQueryMessage(msg)) return null;
            if (msg.getType() == 1) MessageHelper.applyRecall(msg, getMessageStatus(msg));
        }
        if (result instanceof MessageDB) {
            MessageDB msg = (MessageDB) result;
            if (isHiddenMessage(msg)) return null;
            if (msg.getType() == 1) MessageHelper.applyRecall(msg, getMessageStatus(msg));
        }
        if (result instanceof List) {
            // List results are copied into a new list without hidden messages. Surviving recalled
            // messages and conversation rows are rewritten in place.
            List<?> filtered = new ArrayList<>();
            for (Object item : (List<?>) result) {
                if (item instanceof QueryMessageBean) {
                    QueryMessageBean msg = (QueryMessageBean) item;
                    if (isHiddenQueryMessage(msg)) continue;
                    if (msg.getType() == 1) MessageHelper.applyRecall(msg, getMessageStatus(msg));
                }
                if (item instanceof MessageDB) {
                    MessageDB msg = (MessageDB) item;
                    if (isHiddenMessage(msg)) continue;
                    if (msg.getType() == 1) MessageHelper.applyRecall(msg, getMessageStatus(msg));
                }
                if (item instanceof ConversationListBean) {
                    sanitizeConversation((ConversationListBean) item);
                }
                ((List<Object>) filtered).add(item);
            }
            return filtered;
        }
        if (result instanceof ConversationBean) sanitizeConversation((ConversationBean) result);
        return result;
    }

    private boolean isHiddenMessage(MessageDB msg) {
        // Type 0 is hidden only when all of its keys are hidden. Other types defer to
        // MessageHelper with the tombstone status and the conversation's cleared sequence.
        return msg != null && (msg.getType() == 0 ? "hidden".equals(getMessageStatus(msg))
                : !MessageHelper.isVisibleMessage(msg, getMessageStatus(msg),
                repository.getClearedSeq(accountId, msg.getConvId())));
    }

    private boolean isHiddenQueryMessage(QueryMessageBean msg) {
        return msg != null && (msg.getType() == 0 ? "hidden".equals(getMessageStatus(msg))
                : !MessageHelper.isVisibleMessage(msg, getMessageStatus(msg),
                repository.getClearedSeq(accountId, msg.getConvId())));
    }

    public static boolean install(Context context, ManagementRepository repository) {
        // Installation is serialized on the class, so two concurrent calls cannot wrap the DAO
        // twice.
        synchronized (ManagementDaoProxy.class) {
            DBHelper instance = DBHelper.getInstance(context);
            ImDAO currentDao = instance.imDAO;
            // Returns false when there is no DAO or it does not belong to the current actor's
            // database. Returns false also when a proxy for the same actor is already in place.
            if (currentDao == null || !isDaoAttached(instance, repository.getCurrentActor())) return false;
            if (Proxy.isProxyClass(currentDao.getClass())) {
                InvocationHandler handler = Proxy.getInvocationHandler(currentDao);
                if (handler instanceof ManagementDaoProxy
                        && ((ManagementDaoProxy) handler).accountId.equals(repository.getCurrentActor())) {
                    return false;
                }
            }
            // A proxy bound to an older account is unwrapped and replaced, so layers never stack.
            // true means a new proxy was installed.
            ImDAO rawDao = (ImDAO) ProxyUnwrapper.unwrapProxy(currentDao, ManagementDaoProxy.class,
                    handler -> ((ManagementDaoProxy) handler).dao);
            instance.imDAO = (ImDAO) Proxy.newProxyInstance(ImDAO.class.getClassLoader(), new Class[]{ImDAO.class},
                    new ManagementDaoProxy(rawDao, repository));
            return true;
        }
    }

    private String computeMessageState(String convId, long mid, int convType) {
        if (convType == 0) {
            // Conversation type 0 takes a fast path of "active" when the account has no hidden
            // entries at all.
            if (!repository.hasPrivateHidden(accountId)) return "active";
            MessageDB msg = dao.getMessage(mid);
            // The stored message's own keys are used when it is a type-0 row of this conversation.
            // Otherwise only the key "mid:" plus the mid is checked.
            List<String> keys = msg != null && msg.getType() == 0 && convId.equals(msg.getConvId())
                    ? MessageKeys.keysOf(msg) : Collections.singletonList("mid:" + mid);
            return repository.checkMessageFlags(accountId, convId, keys) ? "hidden" : "active";
        }
        MessageDB msg = dao.getMessage(mid);
        // A group message no longer stored is looked up through the delivery record. An empty id
        // means nothing is known, which counts as "active".
        String msgId = msg == null ? repository.getDeliveredId(accountId, convId, mid) : String.valueOf(msg.getMsgId());
        return msgId.isEmpty() ? "active" : repository.getTombstoneStatus(accountId, convId, msgId);
    }

    private String getMessageStatus(String convId, long mid) {
        // The key is the message's msgId; callers pass getMsgId, not the mid.
        return repository.getTombstoneStatus(accountId, convId, String.valueOf(mid));
    }

    private String getMessageStatus(MessageDB msg) {
        return msg.getType() == 0 ? repository.checkMessageFlags(accountId, msg.getConvId(), MessageKeys.keysOf(msg))
                ? "hidden" : "active" : getMessageStatus(msg.getConvId(), msg.getMsgId());
    }

    private String getMessageStatus(QueryMessageBean msg) {
        return msg.getType() == 0 ? repository.checkMessageFlags(accountId, msg.getConvId(), MessageKeys.keysOf(msg))
                ? "hidden" : "active" : getMessageStatus(msg.getConvId(), msg.getMsgId());
    }

    private boolean isMessageUnavailable(String convId, long mid, int convType) {
        String status = computeMessageState(convId, mid, convType);
        // Group messages with a positive mid at or below the cleared sequence are unavailable
        // regardless of status. With clearedSeq 50, a lastMid of 42 is unavailable, while 0 or 51
        // is not.
        return (convType == 1 && mid > 0L && mid <= repository.getClearedSeq(accountId, convId))
                || "deleted".equals(status) || "hidden".equals(status);
    }

    private QueryMessageBean findVisibleMessage(String convId, int convType) {
        // At most 100 recent messages are scanned, so a conversation whose last 100 are all hidden
        // yields null.
        List<QueryMessageBean> latest = convType == 0 ? dao.query20FriendMessage(convId, 100)
                : dao.query20GroupMessage(convId, 100);
        if (latest != null) for (QueryMessageBean msg : latest) {
            if (!isHiddenQueryMessage(msg)) {
                if (msg.getType() == 1) MessageHelper.applyRecall(msg, getMessageStatus(msg));
                // Returns the first visible entry in the order the DAO gives, with recall text
                // already applied.
                return msg;
            }
        }
        return null;
    }

    private void sanitizeConversation(ConversationListBean conv) {
        String status = computeMessageState(conv.getConvId(), conv.getLastMid(), conv.getConvType());
        // Group previews are always passed through formatContent, even when nothing is hidden.
        if (conv.getConvType() == 1) conv.setPushContent(MessageHelper.formatContent(conv.getPushContent()));
        // A recalled last message keeps its position and gets placeholder text, and the mention
        // flag is cleared.
        if ("recalled".equals(status)) {
            conv.setPushContent("消息已被撤回");
            conv.setContentType(0);
            conv.setIsMentioned(0);
        } else if (isMessageUnavailable(conv.getConvId(), conv.getLastMid(), conv.getConvType())) {
            QueryMessageBean latest = findVisibleMessage(conv.getConvId(), conv.getConvType());
            conv.setPushContent(latest == null ? "" : MessageHelper.formatContent(latest.getContent()));
            conv.setContentType(latest == null ? 0 : latest.getContent_type());
            conv.setLastMid(latest == null ? 0L : latest.getMid());
            conv.setIsMentioned(0);
        }
    }

    /**
     * This mirrors the ConversationListBean overload for the stored entity type, and the two must
     * change together.
     */
    private void sanitizeConversation(ConversationBean conv) {
        String status = computeMessageState(conv.getConvId(), conv.getLastMid(), conv.getConvType());
        if (conv.getConvType() == 1) conv.setPushContent(MessageHelper.formatContent(conv.getPushContent()));
        if ("recalled".equals(status)) {
            conv.setPushContent("消息已被撤回");
            conv.setContentType(0);
            conv.setIsMentioned(0);
        } else if (isMessageUnavailable(conv.getConvId(), conv.getLastMid(), conv.getConvType())) {
            QueryMessageBean latest = findVisibleMessage(conv.getConvId(), conv.getConvType());
            conv.setPushContent(latest == null ? "" : MessageHelper.formatContent(latest.getContent()));
            conv.setContentType(latest == null ? 0 : latest.getContent_type());
            conv.setLastMid(latest == null ? 0L : latest.getMid());
            conv.setIsMentioned(0);
        }
    }

    static void deleteHiddenMessages(Context context, ManagementRepository repository, String accountId,
                                     String convId, Set<Long> mids) {
        DBHelper instance = DBHelper.getInstance(context);
        RoomDatabase db = instance.db;
        ImDAO currentDao = instance.imDAO;
        if (db == null || currentDao == null) return;
        // Works on the raw DAO so that the deletion and the rewritten conversation bypass the
        // proxy's insert filtering.
        ImDAO rawDao = (ImDAO) ProxyUnwrapper.unwrapProxy(currentDao, ManagementDaoProxy.class,
                handler -> ((ManagementDaoProxy) handler).dao);
        // Does nothing unless the open database is the given account's and the DAO's "__db" is
        // that same instance. This is the same test as isDaoAttached, but against the passed
        // account rather than the current actor.
        if (rawDao == null || !(accountId + "_db").equals(db.getOpenHelper().getDatabaseName())) return;
        try {
            Field dbField = rawDao.getClass().getDeclaredField("__db");
            dbField.setAccessible(true);
            if (dbField.get(rawDao) != db) return;
        } catch (ReflectiveOperationException e) {
            return;
        }
        // Deletions and the conversation rewrite run in one transaction, so a failure leaves
        // neither half applied.
        db.runInTransaction(() -> {
            for (Long mid : mids) {
                MessageDB msg = rawDao.getMessage(mid);
                // A message is removed only if it still exists, is type 0, belongs to this
                // conversation and has every key hidden. Other mids in the set are skipped.
                if (msg != null && msg.getType() == 0 && convId.equals(msg.getConvId())
                        && repository.checkMessageFlags(accountId, convId, MessageKeys.keysOf(msg))) {
                    rawDao.deleteMessage(msg);
                }
            }
            ConversationBean conv = rawDao.getConv(convId);
            if (conv != null && conv.getConvType() == 0) {
                // A temporary proxy bound to the given account finds the new last visible message.
                // Private previews take the content as is, because formatContent is applied only
                // to groups.
                QueryMessageBean latest = new ManagementDaoProxy(rawDao, repository, accountId)
                        .findVisibleMessage(convId, 0);
                conv.setPushContent(latest == null ? "" : latest.getContent());
                conv.setContentType(latest == null ? 0 : latest.getContent_type());
                conv.setLastMid(latest == null ? 0L : latest.getMid());
                rawDao.insertConv(conv);
            }
        });
    }

    public static void clearUnreadMessages(Context context, ManagementRepository repository, String convId) {
        // The account is captured once, and every loop below stops silently if the current actor
        // changes midway.
        String accountId = repository.getCurrentActor();
        DBHelper instance = DBHelper.getInstance(context);
        ImDAO currentDao = instance.imDAO;
        if (currentDao == null || !isDaoAttached(instance, accountId)) return;
        // Only one proxy layer is removed here, which matches what install leaves in place.
        ImDAO rawDao = Proxy.isProxyClass(currentDao.getClass())
                && Proxy.getInvocationHandler(currentDao) instanceof ManagementDaoProxy
                ? ((ManagementDaoProxy) Proxy.getInvocationHandler(currentDao)).dao : currentDao;
        ConversationBean conv = rawDao.getConv(convId);
        Set<Long> unreadMids = new HashSet<>();
        if (conv != null && conv.getUnreadCount() > 0) {
            // The unread set is the newest unreadCount group messages. It is later intersected
            // with what gets deleted.
            List<QueryMessageBean> latest = rawDao.query20GroupMessage(convId, conv.getUnreadCount());
            if (latest != null) for (QueryMessageBean item : latest) unreadMids.add(item.getMid());
        }
        Set<Long> deletedMids = new HashSet<>();
        long clearedSeq = repository.getClearedSeq(accountId, convId);
        if (clearedSeq > 0L) {
            // Up to 100000 messages are scanned from the start. Every one with a mid in the range
            // (0, clearedSeq] is deleted after its delivery mapping is recorded.
            List<QueryMessageBean> all = rawDao.queryNewGroupMessage(convId, 0L, 100000);
            if (all == null) all = Collections.emptyList();
            for (QueryMessageBean item : all) {
                if (item.getMid() <= 0L || item.getMid() > clearedSeq) continue;
                if (!accountId.equals(repository.getCurrentActor())) return;
                MessageDB msg = rawDao.getMessage(item.getMid());
                if (msg != null) {
                    repository.insertDelivery(accountId, convId, msg.getMid(), msg.getMsgId());
                    rawDao.deleteMessage(msg);
                    deletedMids.add(msg.getMid());
                }
            }
        }
        // Each entry pairs a msgId with a status. A "recalled" entry rewrites the stored message
        // in place, any other status deletes it, and non-numeric ids are skipped.
        for (String[] tombstone : repository.listHiddenAndTombstones(accountId, convId)) {
            if (!accountId.equals(repository.getCurrentActor())) return;
            try {
                MessageDB msg = rawDao.getMessageByMsgId(Long.parseLong(tombstone[0]));
                if (msg != null && msg.getType() == 1 && convId.equals(msg.getConvId())) {
                    repository.insertDelivery(accountId, convId, msg.getMid(), msg.getMsgId());
                    if ("recalled".equals(tombstone[1])) rawDao.RecallMessage("消息已被撤回", msg.getMsgId());
                    else { rawDao.deleteMessage(msg); deletedMids.add(msg.getMid()); }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (!accountId.equals(repository.getCurrentActor())) return;
        if (conv != null) {
            // Only deletions among the unread messages lower the count. With unread 5, deleted
            // {3,7,9} and unread {7,8,9,10,11}, the count becomes 3, and it never drops below 0.
            deletedMids.retainAll(unreadMids);
            conv.setUnreadCount(Math.max(0, conv.getUnreadCount() - deletedMids.size()));
            conv.setIsMentioned(0);
            // The preview is rebuilt from the newest remaining group message. The send time
            // changes only when such a message exists.
            List<QueryMessageBean> latest = rawDao.query20GroupMessage(convId, 1);
            QueryMessageBean last = latest == null || latest.isEmpty() ? null : latest.get(0);
            conv.setLastMid(last == null ? 0L : last.getMid());
            conv.setContentType(last == null ? 0 : last.getContent_type());
            conv.setPushContent(last == null ? "" : MessageHelper.formatContent(last.getContent()));
            if (last != null) conv.setSendTime(last.getSendTime());
            rawDao.insertConv(conv);
        }
    }

}
