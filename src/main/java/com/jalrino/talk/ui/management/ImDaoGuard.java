/*
 * Wraps the SDK's message DAO in a dynamic proxy so that rows the management repository marks
 * deleted, hidden or cleared never reach the UI, and single-chat conversation previews point at a
 * message that is still shown. installGuard swaps the proxy into DBHelper.imDAO only when the open
 * database belongs to the current account. Every proxied call is checked against that account
 * before and after it runs, then its input or result is filtered and sanitized through
 * MessageFilters. purgeConversation uses the unwrapped DAO to physically delete or recall stored
 * rows and then rebuilds the conversation's unread count and preview.
 */
package com.jalrino.talk.ui.management;

import android.content.Context;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDAO;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 代理 ImDAO：过滤已删除/隐藏的消息，并修正会话预览。
 */
public final class ImDaoGuard implements InvocationHandler {

    /**
     * The DAO that every proxied call is forwarded to by reflection, and that the helpers here
     * query directly so their lookups are not filtered again.
     */
    private final ImDAO dao;
    private final ManagementRepository repository;
    /**
     * Account captured when the guard is built; invoke throws as soon as the repository reports a
     * different user, so one account's guard never serves another's data.
     */
    private final String accountId;

    private ImDaoGuard(ImDAO dao, ManagementRepository repository) {
        this.dao = dao;
        this.repository = repository;
        this.accountId = repository.getCurrentUserId();
    }

    /**
     * The helper counts as bound only when the account id is non-empty, the open database is named
     * accountId + "_db" (for example "u42_db"), an imDAO exists, and that DAO's "__db" field holds
     * the same database object as helper.db.
     */
    private static boolean isDbBoundTo(DBHelper helper, String accountId) {
        if (accountId == null || accountId.isEmpty() || helper.db == null
                || !(accountId + "_db").equals(helper.db.getOpenHelper().getDatabaseName())
                || helper.imDAO == null) {
            return false;
        }
        try {
            // Any guard layers are peeled off first, because the "__db" field exists only on the
            // generated DAO class and not on a proxy.
            Object raw = ProxyUnwrapper.unwrapProxy(helper.imDAO, ImDaoGuard.class,
                    handler -> ((ImDaoGuard) handler).dao);
            Field dbField = raw.getClass().getDeclaredField("__db");
            dbField.setAccessible(true);
            // Reference comparison: a DAO left over from an earlier database instance fails even
            // if the file name matches.
            return dbField.get(raw) == helper.db;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private String getMessageStatus(String convId, long mid) {
        return repository.queryMessageState(accountId, convId, String.valueOf(mid));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Checked before the call so nothing is written or read under a stale account.
        if (!accountId.equals(repository.getCurrentUserId())) {
            throw new IllegalStateException("IM account changed");
        }
        // 记录单聊消息的 MID 与 msg_id 对应关系，并只写入可显示的消息。
        if ("InsertMessage".equals(method.getName()) && args != null) {
            MessageDB[] messages = (MessageDB[]) args[0];
            List<MessageDB> visible = new ArrayList<>();
            for (MessageDB message : messages) {
                // Type 1 rows record their MID to msg_id mapping even when they are then dropped,
                // so resolveStatus can still find the state by MID after the row is gone.
                if (message.getType() == 1) {
                    repository.insertDelivery(accountId, message.getConvId(), message.getMid(), message.getMsgId());
                }
                // isVisible returns true for rows to drop, so this branch keeps the rows
                // MessageFilters accepts and sanitizes them before they are stored.
                if (!isVisible(message)) {
                    MessageFilters.sanitizeDbMessage(message, getMessageStatus(message.getConvId(), message.getMsgId()));
                    visible.add(message);
                }
            }
            // The SDK receives a shorter array; an empty array is passed on when every message was
            // dropped.
            args = new Object[]{visible.toArray(new MessageDB[0])};
        }
        // 会话最后一条已被清除、删除或隐藏时，沿用本地已存的未读数。
        if ("insertConv".equals(method.getName()) && args != null) {
            for (ConversationBean conv : (ConversationBean[]) args[0]) {
                if (conv.getConvType() == 1 && isStale(conv.getConvId(), conv.getLastMid())) {
                    // With no stored conversation the unread count becomes 0 instead of counting a
                    // hidden last message.
                    ConversationBean stored = dao.getConv(conv.getConvId());
                    conv.setUnreadCount(stored == null ? 0 : stored.getUnreadCount());
                }
                refreshPreview(conv);
            }
        }
        Object result;
        try {
            // Invocation goes to the unwrapped DAO with the possibly rewritten arguments, and the
            // target's own exception is rethrown so callers see the SDK error rather than
            // InvocationTargetException.
            result = method.invoke(dao, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Checked again because the account can change while the DAO call runs, and a result from
        // the old database must not be returned.
        if (!accountId.equals(repository.getCurrentUserId())) {
            throw new IllegalStateException("IM account changed");
        }
        // A single filtered message comes back as null, the same as a missing row.
        if (result instanceof QueryMessageBean && isVisible((QueryMessageBean) result)) {
            return null;
        }
        if (result instanceof QueryMessageBean) {
            MessageFilters.sanitizeMessage((QueryMessageBean) result,
                    getMessageStatus(((QueryMessageBean) result).getConvId(),
                            ((QueryMessageBean) result).getMsgId()));
        }
        if (result instanceof MessageDB && isVisible((MessageDB) result)) {
            return null;
        }
        if (result instanceof MessageDB) {
            MessageFilters.sanitizeDbMessage((MessageDB) result,
                    getMessageStatus(((MessageDB) result).getConvId(),
                            ((MessageDB) result).getMsgId()));
        }
        // Lists are rebuilt item by item, so the caller gets a new list without dropped messages
        // and with sanitized messages and refreshed conversation previews; items of any other type
        // pass through unchanged.
        if (result instanceof List) {
            List<?> src = (List<?>) result;
            List<Object> filtered = new ArrayList<>();
            for (Object item : src) {
                if (item instanceof QueryMessageBean && isVisible((QueryMessageBean) item)) {
                    continue;
                }
                if (item instanceof QueryMessageBean) {
                    MessageFilters.sanitizeMessage((QueryMessageBean) item,
                            getMessageStatus(((QueryMessageBean) item).getConvId(),
                                    ((QueryMessageBean) item).getMsgId()));
                }
                if (item instanceof MessageDB && isVisible((MessageDB) item)) {
                    continue;
                }
                if (item instanceof MessageDB) {
                    MessageFilters.sanitizeDbMessage((MessageDB) item,
                            getMessageStatus(((MessageDB) item).getConvId(),
                                    ((MessageDB) item).getMsgId()));
                }
                if (item instanceof ConversationListBean) {
                    refreshPreview((ConversationListBean) item);
                }
                filtered.add(item);
            }
            return filtered;
        }
        if (result instanceof ConversationBean) {
            refreshPreview((ConversationBean) result);
        }
        return result;
    }

    /**
     * Looks up a message's state by MID: a stored row gives its msg_id, otherwise the delivery map
     * recorded on insert is used; an empty key means nothing is known and yields "active".
     */
    private String resolveStatus(String convId, long messageId) {
        MessageDB message = dao.getMessage(messageId);
        String keyId = message == null
                ? repository.queryDeliveredMessageId(accountId, convId, messageId)
                : String.valueOf(message.getMsgId());
        return keyId.isEmpty() ? "active"
                : repository.queryMessageState(accountId, convId, keyId);
    }

    /**
     * Returns true only when a new guard was installed. It returns false when there is no DAO, the
     * database is not bound to the current user, or a guard for that same user is already the
     * outermost layer.
     */
    public static boolean installGuard(Context context, ManagementRepository repository) {
        // Class lock so two concurrent installs cannot both wrap the DAO.
        synchronized (ImDaoGuard.class) {
            DBHelper helper = DBHelper.getInstance(context);
            ImDAO current = helper.imDAO;
            if (current == null || !isDbBoundTo(helper, repository.getCurrentUserId())) {
                return false;
            }
            if (Proxy.isProxyClass(current.getClass())) {
                InvocationHandler handler = Proxy.getInvocationHandler(current);
                if (handler instanceof ImDaoGuard
                        && ((ImDaoGuard) handler).accountId.equals(repository.getCurrentUserId())) {
                    return false;
                }
            }
            // A guard left from a previous account is unwrapped rather than stacked, so the new
            // proxy wraps the plain DAO.
            ImDAO raw = (ImDAO) ProxyUnwrapper.unwrapProxy(current, ImDaoGuard.class,
                    handler -> ((ImDaoGuard) handler).dao);
            helper.imDAO = (ImDAO) Proxy.newProxyInstance(
                    ImDAO.class.getClassLoader(),
                    new Class[]{ImDAO.class},
                    new ImDaoGuard(raw, repository));
            return true;
        }
    }

    /**
     * True means drop: non-null and rejected by MessageFilters given its stored state and the
     * conversation's clear sequence.
     */
    private boolean isVisible(MessageDB message) {
        return message != null && !MessageFilters.isVisibleDbMessage(message,
                getMessageStatus(message.getConvId(), message.getMsgId()),
                repository.queryClearSequence(accountId, message.getConvId()));
    }

    private boolean isVisible(QueryMessageBean message) {
        return message != null && !MessageFilters.isVisibleMessage(message,
                getMessageStatus(message.getConvId(), message.getMsgId()),
                repository.queryClearSequence(accountId, message.getConvId()));
    }

    /**
     * Example: a last MID of 50 with a clear sequence of 80 is stale; a MID of 0 is stale only
     * when its state is "deleted" or "hidden", since && binds before ||.
     */
    private boolean isStale(String convId, long mid) {
        String status = resolveStatus(convId, mid);
        return mid > 0
                && mid <= repository.queryClearSequence(accountId, convId)
                || "deleted".equals(status)
                || "hidden".equals(status);
    }

    /**
     * Scans up to 100 rows from query20GroupMessage and returns the first one that is kept,
     * sanitized; null when none is left.
     */
    private QueryMessageBean firstVisibleMessage(String convId) {
        List<QueryMessageBean> rows = dao.query20GroupMessage(convId, 100);
        if (rows != null) {
            for (QueryMessageBean row : rows) {
                if (!isVisible(row)) {
                    MessageFilters.sanitizeMessage(row, getMessageStatus(convId, row.getMsgId()));
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Only single chats (type 1) are touched, and mention markup is decoded first so the preview
     * text is readable either way.
     */
    private void refreshPreview(ConversationListBean conv) {
        if (conv.getConvType() != 1) {
            return;
        }
        conv.setPushContent(MessageFilters.decodeMentions(conv.getPushContent()));
        // 最后一条已撤回时显示撤回提示，保留原 MID。
        if ("recalled".equals(resolveStatus(conv.getConvId(),
                conv.getLastMid()))) {
            conv.setPushContent("消息已被撤回");
            conv.setContentType(0);
        } else {
            // A preview whose last message is still shown is left as it is, including its mention
            // flag.
            if (!isStale(conv.getConvId(), conv.getLastMid())) {
                return;
            }
            QueryMessageBean visible = firstVisibleMessage(conv.getConvId());
            conv.setPushContent(visible == null ? "" : MessageFilters.decodeMentions(visible.getContent()));
            conv.setContentType(visible == null ? 0 : visible.getContent_type());
            // With no message left the preview becomes empty text, content type 0 and last MID 0.
            conv.setLastMid(visible == null ? 0 : visible.getMid());
        }
        // The mention flag is cleared once the preview no longer shows the original last message.
        conv.setIsMentioned(0);
    }

    /**
     * Same rules as the ConversationListBean version, applied to the conversation entity that is
     * stored and read back.
     */
    private void refreshPreview(ConversationBean conv) {
        if (conv.getConvType() != 1) {
            return;
        }
        conv.setPushContent(MessageFilters.decodeMentions(conv.getPushContent()));
        if ("recalled".equals(resolveStatus(conv.getConvId(),
                conv.getLastMid()))) {
            conv.setPushContent("消息已被撤回");
            conv.setContentType(0);
        } else {
            if (!isStale(conv.getConvId(), conv.getLastMid())) {
                return;
            }
            QueryMessageBean visible = firstVisibleMessage(conv.getConvId());
            conv.setPushContent(visible == null ? "" : MessageFilters.decodeMentions(visible.getContent()));
            conv.setContentType(visible == null ? 0 : visible.getContent_type());
            conv.setLastMid(visible == null ? 0 : visible.getMid());
        }
        conv.setIsMentioned(0);
    }

    /**
     * Deletes from storage the messages at or below the clear sequence and those marked hidden or
     * deleted, turns recalled tombstones into recall notices, then recomputes unread count and
     * preview. Each loop returns early if the account changes, leaving the work done so far in
     * place.
     */
    public static void purgeConversation(Context context, ManagementRepository repository,
                                         String convId) {
        String accountId = repository.getCurrentUserId();
        DBHelper helper = DBHelper.getInstance(context);
        ImDAO current = helper.imDAO;
        if (current == null || !isDbBoundTo(helper, accountId)) {
            return;
        }
        // Uses the raw DAO behind a guard so that reads here are not filtered and the final
        // insertConv is not rewritten again.
        ImDAO dao = Proxy.isProxyClass(current.getClass())
                && Proxy.getInvocationHandler(current) instanceof ImDaoGuard
                ? ((ImDaoGuard) Proxy.getInvocationHandler(current)).dao : current;
        ConversationBean conversation = dao.getConv(convId);
        Set<Long> unreadPackets = new HashSet<>();
        // Collects the MIDs of the rows the unread count covers, so that later only deletions
        // among them lower the count.
        if (conversation != null && conversation.getUnreadCount() > 0) {
            List<QueryMessageBean> pending = dao.query20GroupMessage(convId,
                    conversation.getUnreadCount());
            if (pending != null) {
                for (QueryMessageBean message : pending) {
                    unreadPackets.add(message.getMid());
                }
            }
        }
        Set<Long> deliveredPackets = new HashSet<>();
        long clearSequence = repository.queryClearSequence(accountId, convId);
        if (clearSequence > 0) {
            // 删除清空点及之前的本地消息，并先记录其 MID 与 msg_id 的对应关系。
            List<QueryMessageBean> conversationMessages = dao.queryNewGroupMessage(
                    convId, 0L, 100000);
            if (conversationMessages != null) {
                for (QueryMessageBean message : conversationMessages) {
                    if (message.getMid() <= 0 || message.getMid() > clearSequence) {
                        continue;
                    }
                    if (!accountId.equals(repository.getCurrentUserId())) {
                        return;
                    }
                    MessageDB database = dao.getMessage(message.getMid());
                    if (database != null) {
                        repository.insertDelivery(accountId, convId,
                                database.getMid(), database.getMsgId());
                        dao.deleteMessage(database);
                        deliveredPackets.add(database.getMid());
                    }
                }
            }
        }
        // Each item holds a msg_id string and a state; ids that do not parse as a long are
        // skipped.
        for (String[] item : repository.queryHiddenAndTombstones(accountId, convId)) {
            if (!accountId.equals(repository.getCurrentUserId())) {
                return;
            }
            try {
                MessageDB database = dao.getMessageByMsgId(Long.parseLong(item[0]));
                if (database == null || database.getType() != 1
                        || !convId.equals(database.getConvId())) {
                    continue;
                }
                repository.insertDelivery(accountId, convId, database.getMid(),
                        database.getMsgId());
                // A "recalled" entry rewrites the row as a recall notice and keeps it; any other
                // state deletes the row.
                if ("recalled".equals(item[1])) {
                    dao.RecallMessage("消息已被撤回", database.getMsgId());
                } else {
                    dao.deleteMessage(database);
                    deliveredPackets.add(database.getMid());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (!accountId.equals(repository.getCurrentUserId())) {
            return;
        }
        if (conversation != null) {
            // Example: unread 5 covering MIDs 11 to 15, and deleted MIDs {3, 12, 14}; the overlap
            // {12, 14} lowers unread to 3, never below 0.
            deliveredPackets.retainAll(unreadPackets);
            conversation.setUnreadCount(Math.max(0,
                    conversation.getUnreadCount() - deliveredPackets.size()));
            conversation.setIsMentioned(0);
            // The newest remaining row becomes the preview; the send time is kept unchanged when
            // the conversation is left empty.
            List<QueryMessageBean> latest = dao.query20GroupMessage(convId, 1);
            QueryMessageBean last = latest == null || latest.isEmpty()
                    ? null : latest.get(0);
            conversation.setLastMid(last == null ? 0 : last.getMid());
            conversation.setContentType(last == null ? 0 : last.getContent_type());
            conversation.setPushContent(last == null
                    ? "" : MessageFilters.decodeMentions(last.getContent()));
            if (last != null) {
                conversation.setSendTime(last.getSendTime());
            }
            dao.insertConv(conversation);
        }
    }
}
