package com.selbelia.mpImSdk.Bean;

/**
 * One user of a search-by-mobile reply (ChatManager.searchFriend), Gson-mapped; no caller reads
 * its fields.
 */
public class FriendAddBean {
}
