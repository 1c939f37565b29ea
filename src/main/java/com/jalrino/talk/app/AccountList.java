/*
 * Builds the list of contact account ids from one of two fixed seed arrays, plus the service,
 * system and one more fixed account, and removes or adds the signed-in user. Both methods rebuild
 * and return the same shared static list. A list obtained earlier therefore changes on the next
 * call, and callers must copy it to keep a snapshot.
 */
package com.jalrino.talk.app;

import com.jalrino.talk.ui.api.ApiUrls;
import com.netease.nim.uikit.UserCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountList {
    private static String[] releaseIds = new String[]{
            "b3cca5afd8a13c2eaa81f33e1894ee71",
            "c6ce86ae8d62b808e06e17f18ff14981",
            "833dce62131d972b1f8ebdf179a6b257",
            "f4cd6dd45775325497df82f434d4479f",
            "bae7f644e6fe8bcd95b44b2952c034c0",
            "c04013af812f4f2babad22b04cc49e91",
            "1fb55b8683a3b49f480bebdb5c9d0ab7",
            "9db0e01ec4b17650572f55340a4ed7f3",
            "974c1ff8e56cc9faebff9fdde9496a35",
            "1fae6229ef3e09fe1c34e3d5ca67a49b"
    };

    private static String[] debugIds = new String[]{
            "ec81173428f853d9973344ea97eb6154",
            "6591c3248afa211be05d12fa054a24b8",
            "2a968afc726f1b77e495e4389e8951d5",
            "13abd164080fab0b9c6968d251d95f83",
            "ae5c669f2d422d5409f7664b42944f43",
            "e4ef35f6b4f84a9579534bdbcc45014b",
            "b1a07717316a8919c2b8eefd70f1b61c",
            "0eb117d6ab62abe12782017b4beb2abc",
            "3b0ec356c40e5470af51c7cfba7c9d5e",
            "5d4d91f1276e7f3a6cb57fe0fbd50868",
            "c37f0499b9c8ff9bafd75b237352b061"
    };

    /**
     * Chosen once, when the class is initialised, so a later change in server debug mode has no
     * effect on which seed array is used.
     */
    private static final String[] seedIds = AppApplication.isServerDebug()?debugIds:releaseIds;

    /**
     * Copied into an ArrayList because Arrays.asList is fixed-size and would reject the clear and
     * add calls below.
     */
    private static List<String> accounts = new ArrayList<> (Arrays.asList(seedIds));

    /**
     * Reseeds the list, adds the service, system and fixed accounts and drops the current one.
     */
    public static List<String> getContacts() {
        accounts.clear();
        accounts.addAll(Arrays.asList(seedIds));
        if(!accounts.contains(ApiUrls.SERVICE_ACCOUNT))
            accounts.add(ApiUrls.SERVICE_ACCOUNT);
        if(!accounts.contains(ApiUrls.SYSTEM_ACCOUNT))
            accounts.add(ApiUrls.SYSTEM_ACCOUNT);
        // The current user is removed after the service and system accounts are added. If the user
        // is one of those, it is dropped too. remove(Object) drops only the first match.
        if(accounts.contains(UserCache.getAccount()))
            accounts.remove(UserCache.getAccount());
        // This add runs after the self-removal, so the fixed id stays in the list even when it is
        // the current user's account.
        if(!accounts.contains("skthspqmth6ak9nduu4tsnrbfttltgbc"))
            accounts.add("skthspqmth6ak9nduu4tsnrbfttltgbc");
        return accounts;
    }

    /**
     * Reuses getContacts, then appends the current user at the end. The returned object is the
     * same shared list that getContacts returns.
     */
    public static List<String> getContactsWithSelf() {
        getContacts();
        if(!accounts.contains(UserCache.getAccount()))
            accounts.add(UserCache.getAccount());
        return accounts;
    }
}
