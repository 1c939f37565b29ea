/*
 * Stores the signed-in user's session, profile, payment-binding and UI state as key-value pairs,
 * routing each public getter or setter through small typed read and save helpers to one of four
 * files. Credential-like strings such as the token, phone, password, salt, IM token and open ids
 * go through SecureStore when written, and reading one that is still plaintext rewrites it in
 * encrypted form. Each helper writes either with commit, which blocks and reports success, or with
 * apply, which returns at once and reports nothing. Missing keys read as "" for main and Uc
 * strings, as null for Ex and UcChatConfig strings, and as 0 or false otherwise, except for two
 * flags with non-zero defaults.
 */
package com.jalrino.talk.ui.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrino.talk.utils.SecureStore;
import com.netease.nim.uikit.UserCache;

import java.util.Set;

/**
 * Static access to four SharedPreferences files, all MODE_PRIVATE: main ("velsanor"), Ex, Uc and
 * UcChatConfig. Keys belong to one file, so a value written to one file is never seen by readers
 * of another. UserCache.getContext() must be usable before any method here runs.
 */
public class UserPrefs {

    private static final String TOKEN_KEY = "token";
    private static final String USER_AUTH_STATE_KEY = "user_auth_state";
    private static final String PUSH_HINT_STATE_KEY = "push_hint_state";
    private static final String APP_SWITCH_KEY = "cx_app_switch";
    private static final String IM_TOKEN_KEY = "im_token";
    private static final String SUPPORT_SOTER_KEY = "cx_support_Soter";
    private static final String FINGERPRINT_PAYMENT_SWITCH_KEY = "cx_fingerprint_payment_switch";
    private static final String FINGERPRINT_PAYMENT_CLOSE_HINT_KEY = "cx_fingerprint_payment_close_hint";
    private static final String PHONE_KEY = "phone";
    private static final String WX_OPENID_KEY = "wx_openid";
    /**
     * Combined with a user id to give one key per user, for example "poke_stamp_time_tag_" + "42";
     * the values live in the UcChatConfig file.
     */
    private static final String POKE_STAMP_TIME_TAG_PREFIX = "poke_stamp_time_tag_";
    private static final String PWD_KEY = "pwd";
    private static final String STICKER_LIST_KEY = "cx_sticker_list";
    private static final String ADVERTISEMENT_INFO_KEY = "cx_advertisement_info";
    private static final String FOUND_FUNCTIONS_KEY = "found_fuctions";
    private static final String PRIVACY_POLICY_STATE_KEY = "serviceagreement_and_privacypolicy_state";
    private static final String PRIVACY_POLICY_CHECK_BOX_STATE_KEY = "serviceagreement_and_privacypolicy_check_box_state";
    private static final String SXY_BIND_STATE_KEY = "sxy_bind_state";
    private static final String SXY_WALLET_ID_KEY = "sxy_wallet_id";
    private static final String FIRST_REQUEST_CONTACT_KEY = "first_request_contact";
    private static final String DEBUG_SERVER_KEY = "debug_server";
    private static final String ENCRYPT_ACCID_KEY = "encrypt_accid";
    private static final String SHOW_AD_KEY = "is_show_ad";
    private static final String ACCOUNT_KEY = "account";
    private static final String FIRST_REQUEST_TEAM_GROUP_KEY = "first_request_team_group";
    private static final String FIRST_REQUEST_TRIBE_GROUP_KEY = "first_request_tribe_group";
    private static final String AREA_KEY = "area";
    private static final String BALANCE_KEY = "balance";
    private static final String CHAT_TEXT_SIZE_KEY = "chattextsize";
    private static final String ALI_NICKNAME_KEY = "alinickname";
    private static final String ALI_PAY_USERID_KEY = "aliPayUserid";
    private static final String SALT_KEY = "salt";
    private static final String IS_SEARCH_CXY_KEY = "isSearchCxy";
    private static final String IS_SEARCH_FLAG_KEY = "isSearchFlag";
    private static final String SERVER_ADDRESS_KEY = "server_address";
    private static final String UPDATE_ENABLE_KEY = "updateEnable";
    private static final String MSG_ID_KEY = "msgid";
    private static final String IS_SET_PAY_PWD_KEY = "isSetPayPwd";
    private static final String WEXIN_NICKNAME_KEY = "wexinickname";
    private static final String MAIN_PREFS_FILE_NAME = "velsanor";
    private static final String EX_PREFS_FILE_NAME = "velsanorEx";
    private static final String UC_PREFS_FILE_NAME = "velsanorUc";
    private static final String UC_CHAT_CONFIG_PREFS_FILE_NAME = "velsanorUcChatConfig";

    public static final void setStickerList(String pref) {
        setUcPref(STICKER_LIST_KEY, pref);
    }

    public static final void setCreditHint(String hint) {
        saveMainString("credit_hint", hint);
    }

    /**
     * Stored through SecureStore, so getEncryptAccid must be used to read it back, not
     * readMainString.
     */
    public static final void setEncryptAccid(String ncryptAccid) {
        setEncryptedMainString(ENCRYPT_ACCID_KEY, ncryptAccid);
    }

    public static final boolean isPrivacyPolicyCheckBoxState() {
        return getUcBoolean(PRIVACY_POLICY_CHECK_BOX_STATE_KEY);
    }

    public static final boolean isPrivacyPolicyState() {
        return getUcBoolean(PRIVACY_POLICY_STATE_KEY);
    }

    public static final void setBindingAli(String pair) {
        saveMainString("isBindingAli", pair);
    }

    public static final void setBindingWexin(String pair) {
        saveMainString("isBindingWexi", pair);
    }

    public static final void setLastSelectAccountType(String pref) {
        saveMainString("lastselectaccounttype", pref);
    }

    /**
     * Records the current wall-clock time in milliseconds for this uid, overwriting any earlier
     * stamp.
     */
    public static final void setPokeStampTime(String uid) {
        setUcChatConfigLong(POKE_STAMP_TIME_TAG_PREFIX + uid, System.currentTimeMillis());
    }

    /**
     * Reads 1 when the flag was never saved, so ads count as enabled until setShowAdFlag stores
     * another value.
     */
    public static final int getShowAdFlag() {
        return readMainIntDefault1(SHOW_AD_KEY);
    }

    public static final String getSxyBindState() {
        return readMainString(SXY_BIND_STATE_KEY);
    }

    public static final String getSxyWalletId() {
        return readMainString(SXY_WALLET_ID_KEY);
    }

    public static final void setSearchFlag(String pref) {
        saveMainString("isSearchFlag", pref);
    }

    /**
     * The account is stored as plaintext, unlike the token and phone, and reads as "" when unset.
     */
    public static final String getAccount() {
        return readMainString(ACCOUNT_KEY);
    }

    public static final void setSxyBindState(String state) {
        saveMainString(SXY_BIND_STATE_KEY, state);
    }

    public static final void setSxyWalletId(String id) {
        saveMainString(SXY_WALLET_ID_KEY, id);
    }

    /**
     * Decrypts on read; a phone saved as plaintext before encryption existed is re-saved encrypted
     * during this call.
     */
    public static final String getPhone() {
        return getDecryptedMainString(PHONE_KEY);
    }

    public static final void setAccount(String pref) {
        saveMainString(ACCOUNT_KEY, pref);
    }

    public static final String getToken() {
        return getDecryptedMainString(TOKEN_KEY);
    }

    public static final void setId(String pref) {
        saveMainString("id", pref);
    }

    public static final void setName(String pref) {
        saveMainString("name", pref);
    }

    public static final String getWexinPayOpenid() {
        return getDecryptedMainString("wexinPayOpenid");
    }

    public static final void setPhone(String pref) {
        setEncryptedMainString(PHONE_KEY, pref);
    }

    public static final void setPwd(String pref) {
        setEncryptedMainString(PWD_KEY, pref);
    }

    public static final void setToken(String pref) {
        setEncryptedMainString(TOKEN_KEY, pref);
    }

    public static final void setWexinNickname(String pref) {
        saveMainString("wexinickname", pref);
    }

    /**
     * Written with apply, so an immediate read in the same process sees the new value even though
     * the disk write may still be pending.
     */
    public static final void setFirstRequestContact(boolean isFirst) {
        saveUcBooleanAsync(FIRST_REQUEST_CONTACT_KEY, isFirst);
    }

    public static final void setWxOpenid(String pref) {
        setEncryptedMainString(WX_OPENID_KEY, pref);
    }

    public static final void setShowAdFlag(int showAdFlag) {
        saveMainInt(SHOW_AD_KEY, showAdFlag);
    }

    public static final void setWexinPayOpenid(String pref) {
        setEncryptedMainString("wexinPayOpenid", pref);
    }

    public static final void setFirstRequestTribeGroup(boolean isFirst) {
        saveUcBooleanAsync(FIRST_REQUEST_TRIBE_GROUP_KEY, isFirst);
    }

    /**
     * Reads from the Uc file, which clearPrefs leaves untouched, so this value survives a logout
     * that clears main and Ex.
     */
    public static final String getAppSwitch() {
        return readUcString(APP_SWITCH_KEY);
    }

    public static final String getArea() {
        return readMainString(AREA_KEY);
    }

    public static final String getBalance() {
        return readMainString(BALANCE_KEY);
    }

    public static final boolean isFirstRequestContact() {
        return getUcBoolean(FIRST_REQUEST_CONTACT_KEY);
    }

    public static final boolean isFirstRequestTeamGroup() {
        return getUcBoolean(FIRST_REQUEST_TEAM_GROUP_KEY);
    }

    public static final boolean isFirstRequestTribeGroup() {
        return getUcBoolean(FIRST_REQUEST_TRIBE_GROUP_KEY);
    }

    public static final String getStickerList() {
        return readUcString(STICKER_LIST_KEY);
    }

    /**
     * Returns 0 when no size has been saved, so callers must treat 0 as the unset case.
     */
    public static final int getChatTextSize() {
        return readMainInt(CHAT_TEXT_SIZE_KEY);
    }

    public static final String getCreditHint() {
        return readMainString("credit_hint");
    }

    public static final String getEncryptAccid() {
        return getDecryptedMainString(ENCRYPT_ACCID_KEY);
    }

    public static final boolean isFingerprintPaymentCloseHint() {
        return getMainBoolean(FINGERPRINT_PAYMENT_CLOSE_HINT_KEY);
    }

    public static final boolean isFingerprintPaymentSwitch() {
        return getMainBoolean(FINGERPRINT_PAYMENT_SWITCH_KEY);
    }

    public static final String getFoundFunctions() {
        return readUcString(FOUND_FUNCTIONS_KEY);
    }

    public static final String getImToken() {
        return getDecryptedMainString(IM_TOKEN_KEY);
    }

    public static final String getBindingAli() {
        return readMainString("isBindingAli");
    }

    public static final String getBindingWexin() {
        return readMainString("isBindingWexi");
    }

    public static final String getAliNickname() {
        return readMainString(ALI_NICKNAME_KEY);
    }

    public static final void setAdvertisementInfo(String pref) {
        saveMainString(ADVERTISEMENT_INFO_KEY, pref);
    }

    public static final void setAliNickname(String pref) {
        saveMainString(ALI_NICKNAME_KEY, pref);
    }

    public static final void setAliPayUserid(String pref) {
        setEncryptedMainString(ALI_PAY_USERID_KEY, pref);
    }

    /**
     * Returns the commit result, false if the write to disk failed; setServerAddress writes the
     * same way but discards that result.
     */
    public static final boolean setAppSwitch(String pref) {
        return saveUcPref(APP_SWITCH_KEY, pref);
    }

    public static final void setArea(String pref) {
        saveMainString(AREA_KEY, pref);
    }

    public static final String getSalt() {
        return getDecryptedMainString(SALT_KEY);
    }

    public static final String getIsSearchCxy() {
        return readMainString(IS_SEARCH_CXY_KEY);
    }

    public static final String getIsSearchFlag() {
        return readMainString(IS_SEARCH_FLAG_KEY);
    }

    public static final String getServerAddress() {
        return readUcString(SERVER_ADDRESS_KEY);
    }

    public static final void setFoundFunctions(String pref) {
        setUcPref(FOUND_FUNCTIONS_KEY, pref);
    }

    public static final void setImToken(String pref) {
        setEncryptedMainString(IM_TOKEN_KEY, pref);
    }

    /**
     * Looked up on every call; Android returns the same cached SharedPreferences instance for a
     * given name within a process, so repeated lookups share one in-memory copy.
     */
    private static SharedPreferences getMainPrefs() {
        return UserCache.getContext().getSharedPreferences(MAIN_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static final void setPushHintState(String pref) {
        saveMainString(PUSH_HINT_STATE_KEY, pref);
    }

    public static final void setSalt(String pref) {
        setEncryptedMainString(SALT_KEY, pref);
    }

    public static final void setIsSearchCxy(String pref) {
        saveMainString(IS_SEARCH_CXY_KEY, pref);
    }

    public static final String getUpdateEnable() {
        return readMainString(UPDATE_ENABLE_KEY);
    }

    public static final void setServerAddress(String pref) {
        saveUcPref(SERVER_ADDRESS_KEY, pref);
    }

    public static final String getUserAuthState() {
        return readMainString(USER_AUTH_STATE_KEY);
    }

    public static final String getId() {
        return readMainString("id");
    }

    public static final void setUpdateEnable(String pref) {
        saveMainString(UPDATE_ENABLE_KEY, pref);
    }

    public static final String getPwd() {
        return getDecryptedMainString(PWD_KEY);
    }

    public static final void setUserAuthState(String pref) {
        saveMainString(USER_AUTH_STATE_KEY, pref);
    }

    public static final int getMsgId() {
        return readMainInt(MSG_ID_KEY);
    }

    public static final String getWxOpenid() {
        return getDecryptedMainString(WX_OPENID_KEY);
    }

    public static final void setIsSetPayPwd(String pref) {
        setEncryptedMainString(IS_SET_PAY_PWD_KEY, pref);
    }

    /**
     * Defaults to true, so the debug server counts as selected until setDebugServer(false) is
     * stored.
     */
    public static final boolean isDebugServer() {
        return readUcBoolean(DEBUG_SERVER_KEY, true);
    }

    public static final boolean isSupportSoter() {
        return getUcBoolean(SUPPORT_SOTER_KEY);
    }

    public static final void setChatTextSize(int size) {
        saveMainInt(CHAT_TEXT_SIZE_KEY, size);
    }

    public static final void setFirstRequestTeamGroup(boolean isFirst) {
        saveUcBooleanAsync(FIRST_REQUEST_TEAM_GROUP_KEY, isFirst);
    }

    public static final String getAliPayUserid() {
        return getDecryptedMainString(ALI_PAY_USERID_KEY);
    }

    public static final void setFingerprintPaymentCloseHint(boolean isFingerprintPaymentCloseHint) {
        saveMainBoolean(FINGERPRINT_PAYMENT_CLOSE_HINT_KEY, isFingerprintPaymentCloseHint);
    }

    public static final void setFingerprintPaymentSwitch(boolean isFingerprintPaymentSwitch) {
        saveMainBoolean(FINGERPRINT_PAYMENT_SWITCH_KEY, isFingerprintPaymentSwitch);
    }

    public static final void setDebugServer(boolean isDebugServer) {
        saveUcBoolean(DEBUG_SERVER_KEY, isDebugServer);
    }

    public static final void setSupportSoter(boolean isSupportSoter) {
        saveUcBoolean(SUPPORT_SOTER_KEY, isSupportSoter);
    }

    public static final void setPrivacyPolicyCheckBoxState(boolean isPrivacyPolicyCheckBoxState) {
        saveUcBooleanAsync(PRIVACY_POLICY_CHECK_BOX_STATE_KEY, isPrivacyPolicyCheckBoxState);
    }

    public static final void setPrivacyPolicyState(boolean isPrivacyPolicyState) {
        saveUcBooleanAsync(PRIVACY_POLICY_STATE_KEY, isPrivacyPolicyState);
    }

    /**
     * Never returns null: a missing key gives "", so callers test isEmpty rather than null.
     */
    private static String readMainString(String key) {
        return getMainPrefs().getString(key, "");
    }

    /**
     * Unlike the main and Uc string readers, this returns null for a missing key.
     */
    public static String readExString(String key) {
        return getExPrefs().getString(key, null);
    }

    public static Set<String> readExStringSet(String key) {
        return getExPrefs().getStringSet(key, null);
    }

    public static Set<String> readUcChatConfigStringSet(String key) {
        return getUcChatConfigPrefs().getStringSet(key, null);
    }

    public static String readUcString(String key) {
        return getUcPrefs().getString(key, "");
    }

    public static String readUcChatConfigString(String key) {
        return getUcChatConfigPrefs().getString(key, null);
    }

    /**
     * Same as readMainInt except that a missing key yields 1 instead of 0.
     */
    private static int readMainIntDefault1(String key) {
        return getMainPrefs().getInt(key, 1);
    }

    /**
     * Synchronous removal; returns false only if the disk write fails, and true when the key was
     * already absent.
     */
    public static boolean commitRemoveExPref(String key) {
        return getExPrefs().edit().remove(key).commit();
    }

    public static boolean commitRemoveUcPref(String key) {
        SharedPreferences.Editor editor = getUcPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean commitRemoveUcChatConfigPref(String key) {
        SharedPreferences.Editor editor = getUcChatConfigPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Removes asynchronously with apply and registers no listener.
     */
    public static void removeUcChatConfigPref(String key) {
        removeUcChatConfigPref(key, null);
    }

    public static final String getWexinNickname() {
        return readMainString(WEXIN_NICKNAME_KEY);
    }

    public static final String getName() {
        return readMainString("name");
    }

    public static final String getIsSetPayPwd() {
        return getDecryptedMainString(IS_SET_PAY_PWD_KEY);
    }

    public static final String getLastSelectAccountType() {
        return readMainString("lastselectaccounttype");
    }

    public static final String getPushHintState() {
        return readMainString(PUSH_HINT_STATE_KEY);
    }

    public static final void setBalance(String pref) {
        saveMainString(BALANCE_KEY, pref);
    }

    /**
     * Encrypts before the synchronous write; a null value becomes whatever SecureStore.encrypt
     * returns for null, and writing null with putString removes the key.
     */
    private static void setEncryptedMainString(String key, String value) {
        saveMainString(key, SecureStore.encrypt(value));
    }

    public static final String getAdvertisementInfo() {
        return readMainString(ADVERTISEMENT_INFO_KEY);
    }

    public static final void setMsgId(int msgId) {
        saveMainInt(MSG_ID_KEY, msgId);
    }

    private static SharedPreferences getExPrefs() {
        return UserCache.getContext().getSharedPreferences(EX_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getUcPrefs() {
        return UserCache.getContext().getSharedPreferences(UC_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getUcChatConfigPrefs() {
        return UserCache.getContext().getSharedPreferences(UC_CHAT_CONFIG_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Asynchronous counterpart of saveExPref: same key and file, but no success result.
     */
    public static void setExPref(String key, String value) {
        SharedPreferences.Editor editor = getExPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reports the commit outcome, whereas saveMainString, which all the main-file setters use,
     * discards it.
     */
    private static boolean saveMainPref(String key, String value) {
        SharedPreferences.Editor editor = getMainPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    private static int readMainInt(String key) {
        return getMainPrefs().getInt(key, 0);
    }

    public static void setUcPref(String key, String value) {
        SharedPreferences.Editor editor = getUcPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns 0 when no poke has been stamped for this uid, so a comparison against elapsed time
     * treats the uid as never poked.
     */
    public static long getPokeStampTime(String uid) {
        return getUcChatConfigLong(POKE_STAMP_TIME_TAG_PREFIX + uid);
    }


    /**
     * Reads a value that may be encrypted or plaintext and always returns plaintext, converting
     * plaintext to encrypted storage on first read.
     */
    private static String getDecryptedMainString(String key) {
        String value = readMainString(key);
        // An empty or missing value is returned as "" without touching SecureStore.
        if (value != null && !value.isEmpty()) {
            // Already encrypted: return the decrypted text; the stored form is left as is.
            if (SecureStore.isEncrypted(value)) {
                return SecureStore.decrypt(value);
            }
            // Plaintext from before encryption was applied: encrypt it and persist only if
            // encryption produced recognisably encrypted text, so a failed encrypt never replaces
            // good data.
            String encrypted = SecureStore.encrypt(value);
            if (SecureStore.isEncrypted(encrypted)) {
                saveMainString(key, encrypted);
            }
        }
        // The plaintext read from storage is returned, so the caller sees the same value whether
        // or not the migration write happened.
        return value;
    }

    private static void saveMainInt(String key, int value) {
        SharedPreferences.Editor editor = getMainPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Synchronous commit whose result is ignored; used by most main-file setters, including the
     * encrypted ones.
     */
    private static void saveMainString(String key, String value) {
        SharedPreferences.Editor editor = getMainPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Uses apply, unlike saveMainBoolean, which commits; setLoggedIn and the other state flags at
     * the end go through here.
     */
    public static void setMainBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getMainPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Synchronous Uc string write returning success; setUcPref writes the same key asynchronously
     * with no result.
     */
    public static boolean saveUcPref(String key, String value) {
        SharedPreferences.Editor editor = getUcPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static void setUcChatConfigPref(String key, String value) {
        setUcChatConfigPref(key, value, null);
    }

    /**
     * Commits synchronously; used for the debug-server and Soter flags, while the first-request
     * and privacy flags use saveUcBooleanAsync.
     */
    private static void saveUcBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getUcPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * apply variant: returns at once and queues the disk write, so a crash right after the call
     * can lose the value.
     */
    private static void saveUcBooleanAsync(String key, boolean value) {
        SharedPreferences.Editor editor = getUcPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns 0 for a missing key; used for poke timestamps among others.
     */
    public static long getUcChatConfigLong(String key) {
        return getUcChatConfigPrefs().getLong(key, 0);
    }

    public static boolean getMainBoolean(String key) {
        return getMainPrefs().getBoolean(key, false);
    }

    private static void saveMainBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getMainPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveExPref(String key, String value) {
        SharedPreferences.Editor editor = getExPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static boolean readUcBoolean(String key, boolean defValue) {
        return getUcPrefs().getBoolean(key, defValue);
    }

    /**
     * The listener is unregistered and registered again before the write, so it is attached to
     * this file when the apply triggers change callbacks; Android holds these listeners weakly, so
     * the caller must keep a strong reference.
     */
    public static void setUcChatConfigPref(String key, String value, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp = getUcChatConfigPrefs();
        if (listener != null) {
            sp.unregisterOnSharedPreferenceChangeListener(listener);
            sp.registerOnSharedPreferenceChangeListener(listener);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static float getUcChatConfigFloat(String key) {
        return getUcChatConfigPrefs().getFloat(key, 0);
    }

    public static int getUcChatConfigInt(String key) {
        return getUcChatConfigPrefs().getInt(key, 0);
    }

    private static boolean getUcBoolean(String key) {
        return getUcPrefs().getBoolean(key, false);
    }

    public static boolean getUcChatConfigBoolean(String key) {
        return getUcChatConfigPrefs().getBoolean(key, false);
    }

    /**
     * A null value removes the key instead of storing null, and the result is the commit outcome.
     */
    public static boolean saveUcChatConfigPref(String key, String value) {
        SharedPreferences.Editor editor = getUcChatConfigPrefs().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        return editor.commit();
    }

    /**
     * Chooses the put method from the runtime type: Integer 5 goes to putInt, Long 5L to putLong.
     * A null value or an unlisted type such as Double matches no branch, so apply runs with
     * nothing changed.
     */
    public static void saveUcChatConfigValue(String key, Object value, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp = getUcChatConfigPrefs();
        if (listener != null) {
            sp.registerOnSharedPreferenceChangeListener(listener);
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // The set is stored without checking its elements; it is expected to hold only
            // strings.
            editor.putStringSet(key, (Set) value);
        }
        editor.apply();
    }

    public static void setUcChatConfigLong(String key, long value) {
        setUcChatConfigLong(key, value, null);
    }

    /**
     * Registers the listener before writing, without the unregister step that setUcChatConfigPref
     * performs.
     */
    public static void setUcChatConfigLong(String key, long value, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp = getUcChatConfigPrefs();
        if (listener != null) {
            sp.registerOnSharedPreferenceChangeListener(listener);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Removal is applied asynchronously; a registered listener is notified about the removed key.
     */
    public static void removeUcChatConfigPref(String key, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp = getUcChatConfigPrefs();
        if (listener != null) {
            sp.registerOnSharedPreferenceChangeListener(listener);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Commits synchronously but discards the result; readExStringSet returns null for a key that
     * was never set.
     */
    public static void setExStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = getExPrefs().edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    /**
     * Clears only the main and Ex files; Uc and UcChatConfig values such as the server address,
     * privacy-policy state and poke stamps survive.
     */
    public static void clearPrefs() {
        getMainPrefs().edit().clear().commit();
        getExPrefs().edit().clear().commit();
    }

    // Names ServerApi, LoginRegisterActivity and EquipmentAdapter use for the prefs above.

    public static String getUserToken() {
        return getToken();
    }

    public static String getUsername() {
        return getAccount();
    }

    public static String getStringAccount() {
        return getAccount();
    }

    public static String getUserId() {
        return getId();
    }

    /**
     * getId returns "" when unset, which makes parseInt throw and yields 0; a stored "12" gives
     * 12.
     */
    public static int getIntUserId() {
        try {
            return Integer.parseInt(getId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getSessionId() {
        return getToken();
    }

    public static String getPassword() {
        return getPwd();
    }

    public static void setPassword(String pref) {
        setPwd(pref);
    }

    public static void setAccid(String pref) {
        setAccount(pref);
    }

    public static void setUserId(String pref) {
        setId(pref);
    }

    public static void setBindingWechat(String pref) {
        setBindingWexin(pref);
    }

    public static void setWechatNickname(String pref) {
        setWexinNickname(pref);
    }

    public static void setAuthUser(String pref) {
        setUserAuthState(pref);
    }

    public static void setPayPwdSet(String pref) {
        setIsSetPayPwd(pref);
    }

    public static void setAliUserId(String pref) {
        setAliPayUserid(pref);
    }

    /**
     * Writes the wexinPayOpenid key, so getWexinPayOpenid reads it back, while getWxOpenid reads
     * the separate wx_openid key.
     */
    public static void setOpenid(String pref) {
        setWexinPayOpenid(pref);
    }

    /**
     * Stores the value as the bind state, and getSxyBindState returns it unchanged.
     */
    public static void setSxyUser(String pref) {
        setSxyBindState(pref);
    }

    public static void setWalletId(String pref) {
        setSxyWalletId(pref);
    }

    /**
     * Same scope as clearPrefs: only the main and Ex files are emptied.
     */
    public static void clear() {
        clearPrefs();
    }

    /**
     * Stored with apply under a literal key in the main file, so clearPrefs resets it to the
     * default false used by getMainBoolean.
     */
    public static void setLoggedIn(boolean loggedIn) {
        setMainBoolean("logged_in", loggedIn);
    }

    public static void setImLoggedIn(boolean loggedIn) {
        setMainBoolean("im_logged_in", loggedIn);
    }

    public static void setProfileComplete(boolean complete) {
        setMainBoolean("profile_complete", complete);
    }
}
