/*
 * Turns keyword matches into the titled groups the search list shows: contacts, then groups, then
 * chat records. A group is added only if it has at least one entry. Contacts come either from the
 * DAO or from a list the caller supplies. Groups and messages are always fetched through the DAO.
 */
package com.jalrino.talk.ui.search;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDAO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SearchResultBuilder {

    private SearchResultBuilder() { }

    // 核心方法：执行搜索
    public static List<SearchResultGroupedEntity> buildSearchResults(
            ImDAO dao, String keyword, SearchScope scope) {

        // 调用 SQL 查询
        List<FriendBean> friends = null;
        // Friends are queried only when the scope covers contacts; otherwise null is passed and
        // the contacts group is skipped anyway.
        if (scope.contacts()) {
            friends = dao.quueryFriendByKeyword(keyword);
        }
        return buildGroupedResults(dao, keyword, scope, friends);
    }

    private static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Package-visible so DatabaseSearcher can pass its own filtered friend rows while reusing the
     * group and message handling.
     */
    static List<SearchResultGroupedEntity> buildGroupedResults(ImDAO dao, String keyword,
                                                               SearchScope scope,
                                                               List<FriendBean> friends) {
        List<SearchResultGroupedEntity> resultList = new ArrayList<>();

        // 第一组：联系人
        if (scope.contacts()) {
            ArrayList<SearchResultEntity> contactsList = new ArrayList<>();
            if (friends != null) {
                for (FriendBean f : friends) {
                    // Rows without a uid are skipped because the uid becomes the target that later
                    // binding and selection rely on.
                    if (f == null || !isNotEmpty(f.getFriend_uid())) continue;
                    SearchResultEntity entry = new SearchResultEntity();
                    // Type 0 is a private chat and search type 1 a contact hit; the adapter and
                    // RecentSearchBuilder read these same codes.
                    entry.setType(0);
                    entry.setSearchType(1);
                    entry.setTarget(f.getFriend_uid());
                    entry.setPortrait(f.getAvatar());

                    // 显示优先级：备注 > 昵称 > 默认名
                    String name = "联系人";
                    if (isNotEmpty(f.getAlias())) name = f.getAlias();
                    else if (isNotEmpty( f.getDisplay_name()))
                        name = f.getDisplay_name();

                    entry.setName(name);
                    contactsList.add(entry);
                }
            }
            if (!contactsList.isEmpty()) {
                resultList.add(new SearchResultGroupedEntity("联系人", contactsList));
            }
        }

        // 第二组：群聊
        if (scope.groups()) {
            ArrayList<SearchResultEntity> groupsList = new ArrayList<>();
            List<GroupDB> groups = dao.quueryGroupByKeyword(keyword);
            if (groups != null) {
                for (GroupDB g : groups) {
                    // Groups without an id are dropped for the same reason as contacts.
                    if (g == null || !isNotEmpty(g.getGroup_id())) continue;
                    SearchResultEntity entry = new SearchResultEntity();
                    entry.setType(1);
                    entry.setSearchType(2);
                    entry.setTarget(g.getGroup_id());

                    String name = isNotEmpty(g.getName())
                            ? g.getName() : "群聊";
                    entry.setName(name);
                    entry.setPortrait(g.getPortrait());
                    // Kept so the adapter can tell tribes apart from ordinary groups.
                    entry.setRemoteExt(g.getRemoteExt());
                    groupsList.add(entry);
                }
            }
            if (!groupsList.isEmpty()) {
                resultList.add(new SearchResultGroupedEntity("群聊", groupsList));
            }
        }

        // 第三组：聊天记录
        if (scope.messages()) {
            ArrayList<SearchResultEntity> messageList = new ArrayList<>();

            // Friend message hits are listed before group message hits, and each conversation
            // becomes one entry typed 0 or 1.
            addMessageResults(messageList, dao.queryFriendMessagebyKeyword(keyword, 1), 0);
            addMessageResults(messageList, dao.queryGroupMessagebyKeyword(keyword, 1), 1);

            if (!messageList.isEmpty()) {
                resultList.add(new SearchResultGroupedEntity("聊天记录", messageList));
            }
        }

        return resultList;
    }

    private static void addMessageResults(ArrayList<SearchResultEntity> out,
                                          List<QueryMessageBean> raw, int type) {
        // LinkedHashMap keeps the order in which conversations first appear. Raw A1, B1, A2 gives
        // A with [A1, A2] and then B with [B1].
        Map<String, List<QueryMessageBean>> grouped = new LinkedHashMap<>();
        if (raw != null) {
            for (QueryMessageBean m : raw) {
                if (m == null || !isNotEmpty(m.getConvId())) continue;
                grouped.computeIfAbsent(m.getConvId(), k -> new ArrayList<>()).add(m);
            }
        }
        for (Map.Entry<String, List<QueryMessageBean>> group : grouped.entrySet()) {
            List<QueryMessageBean> groupDbs = group.getValue();
            // Never empty, since a list is created only when a message is added to it; the first
            // message supplies the name and the avatar.
            QueryMessageBean first = groupDbs.get(0);
            SearchResultEntity entry = new SearchResultEntity();
            entry.setType(type);
            entry.setTarget(group.getKey());
            entry.setSearchType(3);
            entry.setQueryMessageBeans(group.getValue());

            String name = first.getDisplay_name();
            if (!isNotEmpty(name)) {
                // A missing display name falls back to a generic label chosen by the type.
                name = type == 1 ? "群聊" : "联系人";
            }

            entry.setName( name);
            entry.setPortrait(first.getAvatar());
            out.add(entry);
        }
    }
}
