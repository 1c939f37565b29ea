/*
 * Serializable holder for mention data: account strings, an alias map and a flag for mentioning
 * everyone.
 */
package com.jalrino.talk.ui.cxim.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MentionMemberEntity implements Serializable {
    private List<String> account;

   private Map<String,String>aliases;

    private boolean mentionAll;

    public List<String> getAccount() {
        return account;
    }

    public Map<String, String> getAliases() {
        return aliases;
    }

    public boolean isMentionAll() {
        return mentionAll;
    }

    public void setAccount(List<String> account) {
        this.account = account;
    }

    public void setAliases( Map<String, String> map) {
        // Copies the map into a LinkedHashMap, so it keeps the caller's iteration order and later
        // changes to the caller's map don't reach it. Null stays null. The account list, by
        // contrast, is stored as given.
        this.aliases = map == null ? null : new LinkedHashMap<>(map);
    }

    public void setMentionAll(boolean mentionAll) {
        this.mentionAll = mentionAll;
    }
}
