/*
 * Limits which result categories a search covers: ALL enables all three, and every other value
 * enables only its own category.
 */
package com.jalrino.talk.ui.search;

// 搜索范围枚举
public enum SearchScope {
    ALL,     // 全部
    CONTACTS, // 联系人
    GROUPS,   // 群聊
    MESSAGES; // 聊天记录

    public boolean contacts() {
        return this == ALL || this == CONTACTS;
    }

    public boolean groups() {
        return this == ALL || this == GROUPS;
    }

    public boolean messages() {
        return this == ALL || this == MESSAGES;
    }
}
