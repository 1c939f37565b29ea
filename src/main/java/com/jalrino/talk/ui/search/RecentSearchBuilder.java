/*
 * Builds the single group shown before any keyword is typed. In star mode, when contacts are in
 * scope, up to 6 star friends are listed. Otherwise up to 6 recent private or group conversations,
 * newest first and filtered by scope, are listed. The group title tells which source filled it,
 * and an empty result yields no group at all.
 */
package com.jalrino.talk.ui.search;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RecentSearchBuilder {

    private RecentSearchBuilder() { }

    public static List<SearchResultGroupedEntity> buildRecentResults(
            List<ConversationListBean> conversations,
            List<FriendBean> stars, boolean isStar, SearchScope scope) {

        ArrayList<SearchResultEntity> combinedList = new ArrayList<>();
        // Keys have the form "type:id", so a friend and a group sharing an id are not treated as
        // duplicates.
        Set<String> seen = new HashSet<>();
        boolean hasStars = false;
        if(isStar&&scope.contacts() && stars != null){
            for (FriendBean f : stars) {
                if (f == null || !hasText(f.getFriend_uid())) continue;
                if (!seen.add("0:" + f.getFriend_uid())) continue;
                SearchResultEntity entry = new SearchResultEntity();
                entry.setType(0);
                entry.setSearchType(1);
                entry.setTarget(f.getFriend_uid());
                entry.setPortrait(f.getAvatar());

                String name = "好友";
                if (hasText(f.getAlias())) name = f.getAlias();
                else if (hasText(f.getDisplay_name()))
                    name = f.getDisplay_name();

                entry.setName(name);
                combinedList.add(entry);
                // The list is capped at 6 entries.
                if (combinedList.size() == 6) break;
            }
            hasStars = !combinedList.isEmpty();
        }

        // Conversations are used only when no star friend was added, and the MESSAGES scope never
        // lists them. Example: star mode with no star friends falls back to private conversations
        // under the title "最近联系".
        if (!hasStars && scope != SearchScope.MESSAGES) {

            List<ConversationListBean> sessions =conversations == null
                            ? new ArrayList<>() : new ArrayList<>(conversations);
            // Works on a copy, so the caller's list is untouched, and drops nulls before the sort
            // reads getSendTime.
            sessions.removeIf(c -> c == null);

            // 按时间倒序
            sessions.sort(Comparator.comparingLong(ConversationListBean::getSendTime).reversed());

            for (ConversationListBean s : sessions) {
                int type = s.getConvType();

                // 只处理私聊和群聊
                if (type != 0 && type != 1) continue;

                // 根据 Scope 过滤会话列表
                if (type == 0 && !scope.contacts()) continue; // 0=私聊, 非联系人不查私聊
                if (type == 1 && !scope.groups()) continue;   // 1=群聊, 非群聊不查群聊

                // isStar 模式下只看私聊
                if (isStar && scope == SearchScope.ALL && type != 0) continue;

                // 防重复
                String targetUnikey = type + ":" + s.getConvId();
                // Conversations with empty ids are skipped before being recorded, because of the
                // short-circuit order.
                if (!hasText(s.getConvId()) || !seen.add(targetUnikey)) continue;

                SearchResultEntity entry = new SearchResultEntity();

                // 映射数据
                entry.setType(type);
                // Search type 1 is a contact hit and 2 a group hit, the same codes
                // SearchResultBuilder uses.
                entry.setSearchType(type == 0 ? 1 : 2);
                entry.setTarget(s.getConvId());
                entry.setName(hasText(s.getTitle())
                        ? s.getTitle() : type == 0 ? "好友" : "群聊");
                entry.setPortrait(s.getPortrait());

                combinedList.add(entry);
                if (combinedList.size() == 6) break;
            }
        }

        List<SearchResultGroupedEntity> resultList = new ArrayList<>();
        if (!combinedList.isEmpty()) {
            // "星标好友" when star friends were found, "最近联系" in star mode without them, and "最近会话"
            // otherwise.
            String title = hasStars ? "星标好友" : isStar ? "最近联系" : "最近会话";
            resultList.add(new SearchResultGroupedEntity(title, combinedList));
        }
        return resultList;
    }

    private static boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }
}
