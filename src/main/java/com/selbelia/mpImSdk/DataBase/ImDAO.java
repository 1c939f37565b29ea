/*
 * Room DAO over one account database. Inserts use REPLACE, so a row with the same primary key is
 * overwritten, and @Update and @Delete match by primary key only. Message reads are bounded by mid
 * within one convId and return QueryMessageBean rows, so the caller must pick the single or group
 * variant by conversation type to get the right sender name. Multi-table changes such as dropping
 * a group and its members are separate calls, none run here in one transaction.
 */
package com.selbelia.mpImSdk.DataBase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RewriteQueriesToDropUnusedColumns;
import androidx.room.Update;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.List;

/**
 * Access to the account database. Message pages of single chats join the sender's friend row
 * (display_name, avatar), those of group chats the sender's group_member row (alias, avatar).
 * "Old" pages run from the given mid downwards (newest first), "new" and "around" pages from the
 * given mid upwards. The global keyword searches join the conversation's own row instead: the
 * friend of a single chat, the group of a group chat.
 */
@Dao
@RewriteQueriesToDropUnusedColumns
public interface ImDAO {

    /**
     * Callers append the WHERE clause. The LEFT JOIN keeps messages whose sender has no friend
     * row, with display_name and avatar null.
     */
    String FRIEND_MESSAGE = "SELECT m.*, p.display_name AS display_name, p.avatar AS avatar FROM message m"
            + " LEFT JOIN friend p ON m.`from` = p.friend_uid";
    /**
     * Joining on convId as well as mid keeps a user's alias from another group out of the result.
     */
    String GROUP_MESSAGE = "SELECT m.*, p.alias AS display_name, p.avatar AS avatar FROM message m"
            + " LEFT JOIN group_member p ON m.`from` = p.mid AND m.convId = p.gid";

    // ---- messages

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void InsertMessage(MessageDB... message);

    /**
     * Matches on seq alone; other fields of the bean play no part.
     */
    @Delete
    void deleteMessage(MessageDB message);

    @Query("DELETE FROM message")
    void deleteAllMessage();

    @Query("DELETE FROM message WHERE convId = :convId")
    void deleteConvMessage(String convId);

    /**
     * No convId filter or ORDER BY, so when a mid exists in several conversations the row returned
     * depends on storage order; queryMessage narrows by convId.
     */
    @Query("SELECT * FROM message WHERE mid = :mid LIMIT 1")
    MessageDB getMessage(long mid);

    @Query("SELECT * FROM message WHERE msgId = :msgId LIMIT 1")
    MessageDB getMessageByMsgId(long msgId);

    /**
     * Both joins run for every row and the CASE picks one: type 1 takes the member alias and
     * avatar, any other type the friend's display_name and avatar, so a group message from a
     * friend still shows the group alias.
     */
    @Query("SELECT m.*, CASE WHEN m.type = 1 THEN g.alias ELSE f.display_name END AS display_name,"
            + " CASE WHEN m.type = 1 THEN g.avatar ELSE f.avatar END AS avatar FROM message m"
            + " LEFT JOIN friend f ON m.`from` = f.friend_uid"
            + " LEFT JOIN group_member g ON m.`from` = g.mid AND m.convId = g.gid"
            + " WHERE m.msgId = :msgId LIMIT 1")
    QueryMessageBean queryMessageBYMSGID(long msgId);

    @Query("SELECT * FROM message WHERE mid = :mid AND convId = :target LIMIT 1")
    MessageDB queryMessage(long mid, String target);

    /**
     * Null when the conversation has no messages.
     */
    @Query("SELECT * FROM message WHERE convId = :convId ORDER BY mid DESC LIMIT 1")
    MessageDB getConvLastMessage(String convId);

    /**
     * MAX over no rows is NULL, so IFNULL makes an empty table return 0.
     */
    @Query("SELECT IFNULL(MAX(mid), 0) FROM message")
    long getLastMessageId();

    /**
     * Strictly older than mid: with mids 1 to 10 stored, mid 4 gives 3.
     */
    @Query("SELECT COUNT(*) FROM message WHERE convId = :target AND mid < :mid")
    int countLeftMessage(String target, long mid);

    /**
     * Also sets content_type to 0, so after a recall the row matches keyword searches only for
     * contentType 0; every row sharing the msgId is changed.
     */
    @Query("UPDATE message SET content = :content, content_type = 0 WHERE msgId = :msgId")
    void RecallMessage(String content, long msgId);

    @Query("UPDATE message SET content = :content WHERE msgId = :msgId")
    void updateMessage(String content, long msgId);

    @Query("UPDATE message SET isDownloaded = :isDownloaded WHERE seq = :seq")
    void setMessageisDownload(int isDownloaded, long seq);

    @Query("UPDATE message SET isPlayed = :isPlayed WHERE seq = :seq")
    void setMessageisPlayed(int isPlayed, long seq);

    @Query(FRIEND_MESSAGE + " WHERE m.mid = :mid AND m.convId = :target LIMIT 1")
    QueryMessageBean queryMessageSingle(long mid, String target);

    @Query(GROUP_MESSAGE + " WHERE m.mid = :mid AND m.convId = :target LIMIT 1")
    QueryMessageBean queryMessageGroup(long mid, String target);

    /**
     * Newest page: with mids 1 to 100 and count 20 it returns 100 down to 81.
     */
    @Query(FRIEND_MESSAGE + " WHERE m.convId = :target ORDER BY m.mid DESC LIMIT :count")
    List<QueryMessageBean> query20FriendMessage(String target, int count);

    @Query(GROUP_MESSAGE + " WHERE m.convId = :target ORDER BY m.mid DESC LIMIT :count")
    List<QueryMessageBean> query20GroupMessage(String target, int count);

    /**
     * Inclusive bound: mid 81 returns 81, 80 and lower, so passing the last shown mid repeats it
     * unless the caller subtracts one.
     */
    @Query(FRIEND_MESSAGE + " WHERE m.convId = :target AND m.mid <= :mid ORDER BY m.mid DESC LIMIT :count")
    List<QueryMessageBean> queryOldFriendMessage(String target, long mid, int count);

    @Query(GROUP_MESSAGE + " WHERE m.convId = :target AND m.mid <= :mid ORDER BY m.mid DESC LIMIT :count")
    List<QueryMessageBean> queryOldGroupMessage(String target, long mid, int count);

    /**
     * Oldest first from mid inclusive, the reverse order of the old pages; count 3 from mid 50
     * gives 50, 51, 52 when present.
     */
    @Query(FRIEND_MESSAGE + " WHERE m.convId = :target AND m.mid >= :mid ORDER BY m.mid ASC LIMIT :count")
    List<QueryMessageBean> queryNewFriendMessage(String target, long mid, int count);

    @Query(GROUP_MESSAGE + " WHERE m.convId = :target AND m.mid >= :mid ORDER BY m.mid ASC LIMIT :count")
    List<QueryMessageBean> queryNewGroupMessage(String target, long mid, int count);

    /**
     * Same SQL as queryNewFriendMessage with parameters reordered; nothing below mid is returned.
     */
    @Query(FRIEND_MESSAGE + " WHERE m.convId = :convId AND m.mid >= :mid ORDER BY m.mid ASC LIMIT :count")
    List<QueryMessageBean> queryAroundMessageSingle(long mid, String convId, int count);

    @Query(GROUP_MESSAGE + " WHERE m.convId = :convId AND m.mid >= :mid ORDER BY m.mid ASC LIMIT :count")
    List<QueryMessageBean> queryAroundMessageGroup(long mid, String convId, int count);

    /**
     * Joins friend on convId, not on the sender, so every hit in a single chat carries the peer's
     * name, own messages included.
     */
    @Query("SELECT m.*, p.display_name AS display_name, p.avatar AS avatar FROM message m"
            + " LEFT JOIN friend p ON m.convId = p.friend_uid WHERE m.type = 0 AND m.content_type = :contentType"
            + " AND m.content LIKE '%' || :keyword || '%' ORDER BY m.mid DESC")
    List<QueryMessageBean> queryFriendMessagebyKeyword(String keyword, int contentType);

    /**
     * Joins the group on convId, giving each hit the group name and portrait.
     */
    @Query("SELECT m.*, g.name AS display_name, g.portrait AS avatar FROM message m"
            + " LEFT JOIN `group` g ON m.convId = g.group_id WHERE m.type = 1 AND m.content_type = :contentType"
            + " AND m.content LIKE '%' || :keyword || '%' ORDER BY m.mid DESC")
    List<QueryMessageBean> queryGroupMessagebyKeyword(String keyword, int contentType);

    /**
     * Overload for one conversation; here the name comes from the sender through FRIEND_MESSAGE,
     * not from the conversation.
     */
    @Query(FRIEND_MESSAGE + " WHERE m.convId = :convId AND m.content_type = :contentType"
            + " AND m.content LIKE '%' || :keyword || '%' ORDER BY m.mid DESC")
    List<QueryMessageBean> queryFriendMessagebyKeyword(String convId, String keyword, int contentType);

    @Query(GROUP_MESSAGE + " WHERE m.convId = :convId AND m.content_type = :contentType"
            + " AND m.content LIKE '%' || :keyword || '%' ORDER BY m.mid DESC")
    List<QueryMessageBean> queryGroupMessagebyKeyword(String convId, String keyword, int contentType);

    // ---- conversations

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConv(ConversationBean... conversation);

    /**
     * Matches on convId only; the conversation's messages stay until deleteConvMessage.
     */
    @Delete
    void deleteConv(ConversationBean conversation);

    @Query("DELETE FROM conv")
    void deleteAllConv();

    @Query("SELECT * FROM conv WHERE convId = :convId LIMIT 1")
    ConversationBean getConv(String convId);

    @Query("UPDATE conv SET isTop = :isTop WHERE convId = :convId")
    void updateConvisTop(String convId, int isTop);

    @Query("UPDATE conv SET isSilent = :isSilent WHERE convId = :convId")
    void updateConvisSilent(String convId, int isSilent);

    /**
     * One UPDATE resets both counters; a convId with no row changes nothing.
     */
    @Query("UPDATE conv SET unreadCount = 0, isMentioned = 0 WHERE convId = :convId")
    void ClearUnredandMentioned(String convId);

    /**
     * Conversations with the given top flag, newest first, with the name (group) or alias /
     * display name (friend) as title and the group portrait or friend avatar as portrait.
     */
    @Query("SELECT c.*,"
            + " CASE WHEN c.convType = 1 THEN g.name ELSE COALESCE(NULLIF(f.alias, ''), f.display_name) END AS title,"
            + " CASE WHEN c.convType = 1 THEN g.portrait ELSE f.avatar END AS portrait"
            + " FROM conv c"
            + " LEFT JOIN `group` g ON c.convType = 1 AND g.group_id = c.convId"
            + " LEFT JOIN friend f ON c.convType != 1 AND f.friend_uid = c.convId"
            + " WHERE c.isTop = :isTop ORDER BY c.sendTime DESC")
    List<ConversationListBean> getisTopConv(int isTop);

    // ---- friends (status 0 normal, 2 blocked; type 0 contact)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriend(FriendBean friend);

    /**
     * Writes every column of the row with the same friend_uid, so null fields on the bean
     * overwrite stored values; no row is added when none matches.
     */
    @Update
    void UpdateFriend(FriendBean friend);

    @Delete
    void deleteFriend(FriendBean friend);

    /**
     * friend_uid is the primary key, so the list holds at most one row.
     */
    @Query("SELECT * FROM friend WHERE friend_uid = :uid")
    List<FriendBean> getFriend(String uid);

    @Query("SELECT * FROM friend WHERE friend_uid = :uid LIMIT 1")
    FriendBean getFriendByUid(String uid);

    @Query("SELECT * FROM friend WHERE status = 0 AND type = 0")
    List<FriendBean> getAllContact();

    /**
     * The parentheses keep the OR under the status and type filter; without them a non-contact
     * matching display_name would pass.
     */
    @Query("SELECT * FROM friend WHERE status = 0 AND type = 0"
            + " AND (alias LIKE '%' || :keyword || '%' OR display_name LIKE '%' || :keyword || '%')")
    List<FriendBean> quueryFriendByKeyword(String keyword);

    @Query("UPDATE friend SET alias = :alias WHERE friend_uid = :uid")
    void setFriendAlias(String alias, String uid);

    @Query("UPDATE friend SET status = :status WHERE friend_uid = :uid")
    void setFriendStatus(int status, String uid);

    // ---- groups

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void InsertGroup(GroupDB group);

    @Update
    void UpdateGroupInfo(GroupDB group);

    /**
     * Member rows and the group's messages stay; deleteGroupMemberByGroup and deleteConvMessage
     * remove them.
     */
    @Query("DELETE FROM `group` WHERE group_id = :gid")
    void deleteGroup(String gid);

    @Query("SELECT * FROM `group` WHERE group_id = :gid LIMIT 1")
    GroupDB getGroupInfo(String gid);

    @Query("SELECT * FROM `group`")
    List<GroupDB> getAllGroup();

    @Query("SELECT * FROM `group` WHERE name LIKE '%' || :keyword || '%'")
    List<GroupDB> quueryGroupByKeyword(String keyword);

    @Query("UPDATE `group` SET status = :status WHERE group_id = :gid")
    void setGroupStatus(String gid, int status);

    // ---- group members (status 2 removed)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void InsertGroupMember(GroupMemberDb member);

    @Query("DELETE FROM group_member WHERE gid = :gid")
    void deleteGroupMemberByGroup(String gid);

    @Query("SELECT * FROM group_member WHERE gid = :gid AND mid = :mid LIMIT 1")
    GroupMemberDb getGroupMemberBYTarget(String gid, String mid);

    /**
     * rowid gives insertion order; InsertGroupMember's REPLACE deletes and reinserts a row, so a
     * re-saved member moves to the end.
     */
    @Query("SELECT * FROM group_member WHERE gid = :gid AND status != 2 ORDER BY rowid ASC")
    List<GroupMemberDb> getGroupMemberList(String gid);

    @Query("UPDATE group_member SET status = :status WHERE gid = :gid AND mid = :mid")
    void setGroupMemberStatus(String gid, String mid, int status);

    /**
     * Inner join: members with no friend row are left out, so the list can be shorter than
     * getGroupMemberList.
     */
    @Query("SELECT f.* FROM friend f JOIN group_member p ON p.mid = f.friend_uid"
            + " WHERE p.gid = :gid AND p.status != 2")
    List<FriendBean> getGroupMemberInFriend(String gid);
}
