/*
 * Stores account, payment-binding, chat and display settings in four SharedPreferences files
 * reached through UserCache's context: a main file for account data, an Ex file, a Uc file and a
 * chat-config file. Sensitive main-file strings pass through SecureStore on write, and on read
 * older plain values are re-encrypted in place. The token and its generation id are written
 * together under one lock so readers see a matching pair. Some setters commit synchronously and
 * others apply in the background. clearAllPrefs wipes only the main and Ex files.
 */
package com.jalrino.talk.ui.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import com.jalrino.talk.ui.design.TextSizeLevels;
import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.utils.SecureStore;
import com.netease.nim.uikit.UserCache;

import java.util.Set;
import java.util.UUID;

/** @noinspection ResultOfMethodCallIgnored*/
public class AppPrefs {
    /**
     * Keys in the main file. Entries written through setEncryptedMainString, such as phone, pwd
     * and token, hold SecureStore output rather than plain text.
     */
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String KEY_USER_TOKEN_GENERATION = "user_token_generation";
    private static final String KEY_FIRST_REQUEST_CONTACT = "first_request_contact";
    private static final String KEY_FIRST_REQUEST_TEAM_GROUP = "first_request_team_group";
    private static final String KEY_FIRST_REQUEST_TRIBE_GROUP = "first_request_tribe_group";
    private static final String KEY_ID = "id";
    private static final String KEY_SALT = "salt";
    private static final String KEY_NAME = "name";
    private static final String KEY_IS_SET_PAY_PWD = "isSetPayPwd";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_IS_SEARCH_FLAG = "isSearchFlag";
    private static final String KEY_IS_SEARCH_CXY = "isSearchCxy";
    private static final String KEY_UPDATE_ENABLE = "updateEnable";
    private static final String KEY_IS_BINDING_WEXI = "isBindingWexi";
    private static final String KEY_WEXIN_NICKNAME = "wexinickname";
    private static final String KEY_WEXIN_PAY_OPENID = "wexinPayOpenid";
    private static final String KEY_ALI_NICKNAME = "alinickname";
    private static final String KEY_ALI_PAY_USERID = "aliPayUserid";
    private static final String KEY_IS_BINDING_ALI = "isBindingAli";
    private static final String KEY_LAST_SELECT_ACCOUNT_TYPE = "lastselectaccounttype";
    private static final String KEY_AREA = "area";
    private static final String KEY_PUSH_HINT_STATE = "push_hint_state";
    /**
     * Joined with a caller's tag to give one chat-config long per tag.
     */
    private static final String KEY_POKE_STAMP_TIME_TAG_PREFIX = "poke_stamp_time_tag_";

    /**
     * Two main-file keys for chat text size: an int level and a float sp scale. getChatTextSize
     * reads both.
     */
    private static final String KEY_CHAT_TEXT_SIZE = "chattextsize";
    private static final String KEY_CHAT_TEXT_SIZE_SP = "chattextsize_sp";
    private static final String KEY_ENCRYPT_ACCID = "encrypt_accid";

    private static final String KEY_CREDIT_HINT = "credit_hint";
    private static final String KEY_WX_OPENID = "wx_openid";

    private static final String KEY_USER_AUTH_STATE = "user_auth_state";
    private static final String KEY_ADVERTISEMENT_INFO = "cx_advertisement_info";
    private static final String KEY_FOUND_FUNCTIONS = "found_fuctions";

    private static final String KEY_STICKER_LIST= "cx_sticker_list";

    private static final String KEY_SERVICE_AGREEMENT_STATE = "serviceagreement_and_privacypolicy_state";
    private static final String KEY_SERVICE_AGREEMENT_CHECK_BOX_STATE = "serviceagreement_and_privacypolicy_check_box_state";
    private static final String KEY_FINGERPRINT_PAYMENT_CLOSE_HINT = "cx_fingerprint_payment_close_hint";
    private static final String KEY_FINGERPRINT_PAYMENT_SWITCH = "cx_fingerprint_payment_switch";
    private static final String KEY_APP_SWITCH = "cx_app_switch";
    private static final String KEY_SUPPORT_SOTER = "cx_support_Soter";
    private static final String KEY_SXY_BIND_STATE = "sxy_bind_state";
    private static final String KEY_SXY_WALLET_ID = "sxy_wallet_id";
    private static final String KEY_MSG_ID = "msgid";
    private static final String KEY_IS_SHOW_AD = "is_show_ad";
    /**
     * Guards the token together with its generation id, so setToken and getUserTokenGeneration
     * never interleave. getToken and the other reads do not take it.
     */
    private static final Object LOCK = new Object();

    /**
     * Each getter looks its file up by name on every call through UserCache's context, which must
     * therefore be available first.
     */
    private static SharedPreferences getMainPrefs() {
        return UserCache.getContext()
                .getSharedPreferences("velsanor",  Context.MODE_PRIVATE);
    }

    /**
     * Ex file. Its string reads default to null, not empty, and clearAllPrefs clears it.
     */
    private static SharedPreferences getExPrefs() {
        return UserCache.getContext()
                .getSharedPreferences("velsanorEx",  Context.MODE_PRIVATE);
    }

    /**
     * Uc file. It holds agreement, first-request, sticker and switch values, and clearAllPrefs
     * leaves it untouched.
     */
    private static SharedPreferences getUcPrefs() {
        return UserCache.getContext()
                .getSharedPreferences("velsanorUc",  Context.MODE_PRIVATE);
    }

    /**
     * Chat-config file. It holds poke stamps and generic keyed values, and clearAllPrefs leaves it
     * untouched.
     */
    private static SharedPreferences getChatConfigPrefs() {
        return UserCache.getContext()
                .getSharedPreferences("velsanorUcChatConfig",  Context.MODE_PRIVATE);
    }

    public static void setMsgId(int msgId){
        setMainInt(KEY_MSG_ID, msgId);
    }

    /**
     * Returns 0 when no id has been stored.
     */
    public static int getMsgId(){
        return getMainIntOrZero(KEY_MSG_ID);
    }

    public static void setPhone(String phone) {
        setEncryptedMainString(KEY_PHONE, phone);
    }

    public static String getPhone() {
        // Decrypts through readEncryptedMainPref. Returns an empty string when no phone is saved.
        return readEncryptedMainPref(KEY_PHONE);
    }

    public static void setAccount(String account) {
        // RidApi's cache is cleared before the new account is committed.
        RidApi.clearCache();
        storeMainString(KEY_ACCOUNT, account);
    }

    public static String getAccount() {
        return readMainPref(KEY_ACCOUNT);
    }

    /**
     * Saved as SecureStore output. getPwd decrypts it and migrates any plain value it finds.
     */
    public static void setPwd(String pwd) {
        setEncryptedMainString(KEY_PWD, pwd);
    }

    public static String getPwd() {
        return readEncryptedMainPref(KEY_PWD);
    }

    /**
     * Encrypts first, then writes the token and a fresh random generation id in one edit under
     * LOCK. Storing the same token twice therefore still yields two different ids.
     */
    public static void setToken(String token) {
        RidApi.clearCache();
        String encryptedToken = SecureStore.encrypt(token);
        synchronized (LOCK) {
            SharedPreferences preferences = getMainPrefs();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_TOKEN, encryptedToken);
            // An empty or null encryption result drops the id, so getUserTokenGeneration then
            // returns the empty string.
            if (encryptedToken == null || encryptedToken.isEmpty()) {
                editor.remove(KEY_USER_TOKEN_GENERATION);
            } else {
                editor.putString(KEY_USER_TOKEN_GENERATION, UUID.randomUUID().toString());
            }
            editor.apply();
        }
    }

    // Returns an id that changes whenever a new token is stored; empty when no token is saved.
    public static String getUserTokenGeneration() {
        // Reads the stored ciphertext without decrypting it. Only its emptiness matters here.
        synchronized (LOCK) {
            SharedPreferences preferences = getMainPrefs();
            String token = preferences.getString(KEY_TOKEN, "");
            // No saved token means no generation, whatever the generation key still holds.
            if (token == null || token.isEmpty()) {
                return "";
            }
            String generation = preferences.getString(KEY_USER_TOKEN_GENERATION, "");
            // The token is present but has no id, so one is made and applied. The in-memory value
            // updates at once, and later calls return that same id until setToken runs again.
            if ((generation == null || generation.isEmpty())) {
                generation = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_USER_TOKEN_GENERATION, generation).apply();
            }
            return generation;
        }
    }

    /**
     * Decrypted through readEncryptedMainPref. UserInfoSync sends this value as the user token.
     */
    public static String getToken() {
        return readEncryptedMainPref(KEY_TOKEN);
    }

    public static void setImToken(String imToken) {
        setEncryptedMainString(KEY_IM_TOKEN, imToken);
    }

    public static String getImToken() {
        return readEncryptedMainPref(KEY_IM_TOKEN);
    }

    /**
     * Returns the stored form without decryption. This may be SecureStore ciphertext or a plain
     * value not yet migrated.
     */
    public static String getImTokenRaw() {
        return readMainPref(KEY_IM_TOKEN);
    }

    /**
     * Identifies the IM session for scope keys: a digest of the stored IM token form, so a new IM
     * login gives a new id without exposing the token; empty when no IM token is stored.
     */
    public static String getScopeId() {
        // Settles a plain legacy token into its stored encrypted form before it is digested.
        getImToken();
        String raw = getImTokenRaw();
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(raw.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                id.append(String.format(java.util.Locale.ROOT, "%02x", hash[i] & 0xff));
            }
            return id.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setEncryptAccid(String encryptAccid) {
        setEncryptedMainString(KEY_ENCRYPT_ACCID, encryptAccid);
    }

    public static String getEncryptAccid() {
        return readEncryptedMainPref(KEY_ENCRYPT_ACCID);
    }

    public static void setName(String name) {
        storeMainString(KEY_NAME, name);
    }

    public static String getName() {
        return readMainPref(KEY_NAME);
    }

    public static void setUserId(String id) {
        storeMainString(KEY_ID, id);
    }

    public static String getUserId() {
        return readMainPref(KEY_ID);
    }

    public static void setSalt(String salt) {
        setEncryptedMainString(KEY_SALT, salt);
    }

    public static String getSalt() {
        return readEncryptedMainPref(KEY_SALT);
    }

    /**
     * The pay-password flag is kept as an encrypted string, not a boolean.
     */
    public static void setPayPwdSet(String isSetPayPwd) {
        setEncryptedMainString(KEY_IS_SET_PAY_PWD, isSetPayPwd);
    }

    public static String getPayPwdSet() {
        return readEncryptedMainPref(KEY_IS_SET_PAY_PWD);
    }

    /**
     * Stored as plain text, unlike the encrypted pay flags.
     */
    public static void setBalance(String balance) {
        storeMainString(KEY_BALANCE, balance);
    }

    public static String getBalance() {
        return readMainPref(KEY_BALANCE);
    }

    public static void setSearchFlag(String flag) {
        storeMainString(KEY_IS_SEARCH_FLAG, flag);
    }

    public static String getSearchFlag() {
        return readMainPref(KEY_IS_SEARCH_FLAG);
    }

    public static void setSearchCxy(String isSearchCxy) {
        storeMainString(KEY_IS_SEARCH_CXY, isSearchCxy);
    }

    public static String getSearchCxy() {
        return readMainPref(KEY_IS_SEARCH_CXY);
    }

    public static void setUpdateEnable(String updateEnable) {
        storeMainString(KEY_UPDATE_ENABLE, updateEnable);
    }

    public static String getUpdateEnable() {
        return readMainPref(KEY_UPDATE_ENABLE);
    }

    public static void setAliBinding(String bindingAli) {
        storeMainString(KEY_IS_BINDING_ALI, bindingAli);
    }

    public static String getAliBinding() {
        return readMainPref(KEY_IS_BINDING_ALI);
    }

    public static void setWexinBinding(String bindingWexi) {
        storeMainString(KEY_IS_BINDING_WEXI, bindingWexi);
    }

    public static String getWexinBinding() {
        return readMainPref(KEY_IS_BINDING_WEXI);
    }

    public static void setLastSelectAccountType(String type) {
        storeMainString(KEY_LAST_SELECT_ACCOUNT_TYPE, type);
    }

    public static String getLastSelectAccountType() {
        return readMainPref(KEY_LAST_SELECT_ACCOUNT_TYPE);
    }

    public static void setArea(String area) {
        storeMainString(KEY_AREA, area);
    }

    public static String getArea() {
        return readMainPref(KEY_AREA);
    }

    public static void setPushHintState(String state) {
        storeMainString(KEY_PUSH_HINT_STATE, state);
    }

    public static String getPushHintState() {
        return readMainPref(KEY_PUSH_HINT_STATE);
    }

    public static void recordPokeStamp(String string) {
        // Records the current time in milliseconds. getPokeStampTime returns 0 for a tag never
        // recorded.
        setChatConfigLong(KEY_POKE_STAMP_TIME_TAG_PREFIX + string, System.currentTimeMillis());
    }

    public static long getPokeStampTime(String key) {
        return getChatConfigLong(KEY_POKE_STAMP_TIME_TAG_PREFIX + key);
    }

    public static String getUserAuthState() {
        return readMainPref(KEY_USER_AUTH_STATE);
    }

    public static void setUserAuthState(String authState) {
        storeMainString(KEY_USER_AUTH_STATE, authState);
    }

    public static void setAdvertisementInfo(String advertisementInfo) {
        storeMainString(KEY_ADVERTISEMENT_INFO, advertisementInfo);
    }

    public static String getAdvertisementInfo() {
        return readMainPref(KEY_ADVERTISEMENT_INFO);
    }

    public static void setWexinNickname(String wexinNickname) {
        storeMainString(KEY_WEXIN_NICKNAME, wexinNickname);
    }

    public static String getWexinNickname() {
        return readMainPref(KEY_WEXIN_NICKNAME);
    }

    /**
     * Encrypted like the other pay identifiers. The nickname beside it stays plain.
     */
    public static void setWexinPayOpenid(String wexinPayOpenid) {
        setEncryptedMainString(KEY_WEXIN_PAY_OPENID, wexinPayOpenid);
    }

    public static String getWexinPayOpenid() {
        return readEncryptedMainPref(KEY_WEXIN_PAY_OPENID);
    }

    public static void setAliNickname(String aliNickname) {
        storeMainString(KEY_ALI_NICKNAME, aliNickname);
    }

    public static String getAliNickname() {
        return readMainPref(KEY_ALI_NICKNAME);
    }

    public static void setAliPayUserid(String aliPayUserid) {
        setEncryptedMainString(KEY_ALI_PAY_USERID, aliPayUserid);
    }

    public static String getAliPayUserid() {
        return readEncryptedMainPref(KEY_ALI_PAY_USERID);
    }

    public static void setStickerList(String jsonObject) {
        // Goes to the Uc file, which survives clearAllPrefs. An unset list reads as an empty
        // string.
        setUcString(KEY_STICKER_LIST, jsonObject);
    }

    public static String getStickerList() {
        return getUcString(KEY_STICKER_LIST);
    }

    /**
     * Written to the main file. setChatTextSizeLevel removes it again.
     */
    public static void setChatTextScale(float scale) {
        SharedPreferences chatConfigPrefs = getMainPrefs();
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.putFloat(KEY_CHAT_TEXT_SIZE_SP, scale);
        editor.apply();
    }

    // Storing a level drops the sp scale so the level takes effect.
    public static void setChatTextSizeLevel(int level) {
        getMainPrefs().edit()
                .putInt(KEY_CHAT_TEXT_SIZE, level)
                .remove(KEY_CHAT_TEXT_SIZE_SP)
                .apply();
    }

    /**
     * Missing keys read as 0. The scale is turned into pixels before both values go to
     * TextSizeLevels.pickPixelSize, which chooses the result. For example, with font scale 1 on a
     * density-2 screen, a scale of 16 gives 32.0 px.
     */
    public static int getChatTextSize() {
        SharedPreferences chatConfigPrefs = getMainPrefs();

        float scaleSp = chatConfigPrefs.getFloat(KEY_CHAT_TEXT_SIZE_SP, 0);
        int legacyLevel = chatConfigPrefs.getInt(KEY_CHAT_TEXT_SIZE, 0);
        float legacyPixelSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                scaleSp,
                UserCache.getContext().getResources().getDisplayMetrics()
        );
        
        return TextSizeLevels.pickPixelSize(legacyLevel, scaleSp, legacyPixelSize);
    }

    public static void setCreditHint(String hasShow) {
        storeMainString(KEY_CREDIT_HINT, hasShow);
    }

    public static String getCreditHint() {
        return readMainPref(KEY_CREDIT_HINT);
    }

    public static void setFoundFunctions(String functions) {
        setUcString(KEY_FOUND_FUNCTIONS, functions);
    }

    public static String getFoundFunctions() {
        return getUcString(KEY_FOUND_FUNCTIONS);
    }

    public static void setWxOpenid(String openid) {
        setEncryptedMainString(KEY_WX_OPENID, openid);
    }

    public static String getWxOpenid() {
        return readEncryptedMainPref(KEY_WX_OPENID);
    }

    /**
     * Uc booleans default to false, so an unanswered agreement reads as not accepted.
     */
    public static void setServiceAgreementState(boolean state) {
        setUcBooleanAsync(KEY_SERVICE_AGREEMENT_STATE, state);
    }

    public static boolean isServiceAgreementAccepted() {
        return getUcBoolean(KEY_SERVICE_AGREEMENT_STATE);
    }

    public static void setServiceAgreementCheckBoxState(boolean state) {
        setUcBooleanAsync(KEY_SERVICE_AGREEMENT_CHECK_BOX_STATE, state);
    }

    public static boolean isPrivacyPolicyChecked() {
        return getUcBoolean(KEY_SERVICE_AGREEMENT_CHECK_BOX_STATE);
    }

    /**
     * Written with apply, so the value is visible in memory at once and saved to disk later.
     */
    public static void setFirstRequestContact(boolean firstRequest) {
        setUcBooleanAsync(KEY_FIRST_REQUEST_CONTACT, firstRequest);
    }

    public static boolean isFirstRequestContact() {
        return getUcBoolean(KEY_FIRST_REQUEST_CONTACT);
    }

    public static void setFirstRequestTeamGroup(boolean firstRequest) {
        setUcBooleanAsync(KEY_FIRST_REQUEST_TEAM_GROUP, firstRequest);
    }

    public static boolean isFirstRequestTeamGroup() {
        return getUcBoolean(KEY_FIRST_REQUEST_TEAM_GROUP);
    }

    public static void setFirstRequestTribeGroup(boolean firstRequest) {
        setUcBooleanAsync(KEY_FIRST_REQUEST_TRIBE_GROUP, firstRequest);
    }

    public static boolean isFirstRequestTribeGroup() {
        return getUcBoolean(KEY_FIRST_REQUEST_TRIBE_GROUP);
    }

    /**
     * Applied in the background. getUcString returns an empty string for an unset key.
     */
    public static void setUcString(String key, String value) {
        SharedPreferences prefs = getUcPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Commits synchronously and returns whether the write reached disk.
     */
    public static boolean setUcStringChecked(String key, String value) {
        SharedPreferences prefs = getUcPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getUcString(String key) {
        return getUcPrefs().getString(key, "");
    }

    public static void setChatConfigString(String key, String value) {
        setChatConfigStringAndListen(key, value, null);
    }

    /**
     * Synchronous counterpart of setUcBooleanAsync. Only the Soter flag uses it.
     */
    private static void setUcBoolean(String key, boolean value) {
        SharedPreferences prefs = getUcPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static void setUcBooleanAsync(String key, boolean value) {
        SharedPreferences prefs = getUcPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean getUcBoolean(String key, boolean defValue) {
        return getUcPrefs().getBoolean(key, defValue);
    }

    private static boolean getUcBoolean(String key) {
        return getUcPrefs().getBoolean(key, false);
    }

    /**
     * Returns the commit result so a caller can tell whether the switch JSON was saved.
     */
    public static boolean setAppSwitch(String jsonObject) {
        return setUcStringChecked(KEY_APP_SWITCH, jsonObject);
    }
    
    public static String getAppSwitch() {
        return getUcString(KEY_APP_SWITCH);
    }

    
    /**
     * Committed synchronously, unlike the public setMainBoolean, which applies.
     */
    public static void setFingerprintPaymentSwitch(boolean isSwitch) {
        setMainBooleanSync(KEY_FINGERPRINT_PAYMENT_SWITCH, isSwitch);
    }

    public static void setMainBoolean(String key, boolean isSwitch) {
        SharedPreferences prefs = getMainPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, isSwitch);
        editor.apply();
    }

    private static void setMainBooleanSync(String key, boolean isSwitch) {
        SharedPreferences prefs = getMainPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, isSwitch);
        editor.commit();
    }

    public static boolean isFingerprintPaymentSwitch() {
        return getMainBoolean(KEY_FINGERPRINT_PAYMENT_SWITCH);
    }

    public static boolean getMainBoolean(String key) {
        return getMainPrefs().getBoolean(key, false);
    }

    public static void setFingerprintPaymentCloseHint(boolean isCloseHint) {
        setMainBooleanSync(KEY_FINGERPRINT_PAYMENT_CLOSE_HINT, isCloseHint);
    }

    public static boolean isFingerprintPaymentCloseHint() {
        return getMainBoolean(KEY_FINGERPRINT_PAYMENT_CLOSE_HINT);
    }

    /**
     * Stores SecureStore's output in place of the value itself.
     */
    private static void setEncryptedMainString(String key, String value) {
        storeMainString(key, SecureStore.encrypt(value));
    }

    // Values saved before encryption are returned as they are and stored again encrypted.
    private static String readEncryptedMainPref(String key) {
        String value = readMainPref(key);
        // Empty values skip SecureStore and come back as the empty default.
        if (value == null || value.isEmpty()) {
            return value;
        }
        if (SecureStore.isEncrypted(value)) {
            return SecureStore.decrypt(value);
        }
        String encrypted = SecureStore.encrypt(value);
        // Rewrites the entry only when encryption produced recognisable ciphertext, so a failed
        // encrypt never replaces the readable value.
        if (SecureStore.isEncrypted(encrypted)) {
            storeMainString(key, encrypted);
        }
        // The plain value is returned this time. Later reads take the decrypt branch.
        return value;
    }

    /**
     * Commits synchronously, and the success flag is discarded.
     */
    private static void storeMainString(String key, String value) {
        SharedPreferences prefs = getMainPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static boolean storeMainStringChecked(String key, String value) {
        SharedPreferences prefs = getMainPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Unset keys read as the empty string.
     */
    private static String readMainPref(String key) {
        SharedPreferences prefs = getMainPrefs();
        return prefs.getString(key, "");
    }

    private static int getMainIntOrZero(String key) {
        return getMainPrefs().getInt(key,0);
    }

    /**
     * Defaults to 1, unlike getMainIntOrZero. getShowAdFlag returns 1 when no flag is saved.
     */
    private static int getMainInt(String key) {
        return getMainPrefs().getInt(key,1);
    }

    public static void setShowAd(int isShowAd){
        setMainInt(KEY_IS_SHOW_AD,isShowAd);
    }

    public static int getShowAdFlag(){
        return getMainInt(KEY_IS_SHOW_AD);
    }

    /**
     * Commits synchronously. Both the message id and the ad flag go through it.
     */
    private static void setMainInt(String key, int isShowAd) {
        SharedPreferences prefs = getMainPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,isShowAd);
        editor.commit();
    }

    /**
     * Committed synchronously to the Uc file. It reads back false until set.
     */
    public static void setSoterSupported(boolean isSwitch) {
        setUcBoolean(KEY_SUPPORT_SOTER, isSwitch);
    }

    public static boolean isSoterSupported() {
        return getUcBoolean(KEY_SUPPORT_SOTER);
    }



    public static void setSxyBindState(String state) {
        storeMainString(KEY_SXY_BIND_STATE, state);
    }

    public static String getSxyBindState() {
        return readMainPref(KEY_SXY_BIND_STATE);
    }


    public static void setSxyWalletId(String walletId) {
        storeMainString(KEY_SXY_WALLET_ID, walletId);
    }

    public static String getSxyWalletId() {
        return readMainPref(KEY_SXY_WALLET_ID);
    }

    /**
     * Unregistering first keeps the listener registered only once. Registering before the write
     * lets it hear this change. Preferences hold listeners weakly, so the caller must keep its own
     * reference.
     */
    public static void setChatConfigStringAndListen(final String key, final String value, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences chatConfigPrefs = getChatConfigPrefs();
        if (listener != null) {
            chatConfigPrefs.unregisterOnSharedPreferenceChangeListener(listener);
            chatConfigPrefs.registerOnSharedPreferenceChangeListener(listener);
        }

        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Only Integer, Long, String, Boolean, Float and Set values are written. A null or any other
     * type, such as Double, leaves the file unchanged, though apply still runs. A Set is cast as
     * holding strings.
     */
    public static void setChatConfigValue(final String key,
                                          final Object value,
                                          final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences chatConfigPrefs = getChatConfigPrefs();
        if (listener != null) {
            chatConfigPrefs.registerOnSharedPreferenceChangeListener(listener);
        }
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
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
            editor.putStringSet(key, (Set<String>) value);
        }
        editor.apply();
    }

    public static void setChatConfigLong(final String key, long timestamp) {
        setChatConfigLongAndListen(key, timestamp, null);
    }

    /**
     * The listener is registered and never unregistered here, so it keeps receiving later changes
     * to the chat-config file.
     */
    public static void setChatConfigLongAndListen(final String key, final long timestamp, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences chatConfigPrefs = getChatConfigPrefs();
        if (listener != null) {
            chatConfigPrefs.registerOnSharedPreferenceChangeListener(listener);
        }

        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.putLong(key, timestamp);
        editor.apply();
    }

    public static void removeChatConfigKey(final String key, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences chatConfigPrefs = getChatConfigPrefs();
        if (listener != null) {
            chatConfigPrefs.registerOnSharedPreferenceChangeListener(listener);
        }

        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns 0 for a missing key.
     */
    public static long getChatConfigLong(final String key) {
        return getChatConfigPrefs().getLong(key, 0);
    }

    // A null value removes the key.
    public static boolean commitChatConfigString(String key, String value) {
        SharedPreferences.Editor editor = getChatConfigPrefs().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // Returns false when the write or removal did not reach disk.
        return editor.commit();
    }

    public static void setExString(String key, String value) {
        SharedPreferences chatConfigPrefs = getExPrefs();
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setExStringSync(String key, String value) {
        SharedPreferences chatConfigPrefs = getExPrefs();
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Commits and reports success.
     */
    public static boolean removeExPref(String key) {
        SharedPreferences chatConfigPrefs = getExPrefs();
        return chatConfigPrefs.edit().remove(key).commit();
    }

    public static boolean removeUcPref(String key) {
        SharedPreferences chatConfigPrefs = getUcPrefs();
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        return editor.remove(key).commit();
    }

    public static boolean removeChatConfigPref(String key) {
        SharedPreferences chatConfigPrefs = getChatConfigPrefs();
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        return editor.remove(key).commit();
    }

    /**
     * Same as removeChatConfigKey without a listener. The removal is applied in the background,
     * unlike removeChatConfigPref.
     */
    public static void clearChatConfigPref(String key) {
        removeChatConfigKey(key, (SharedPreferences.OnSharedPreferenceChangeListener) null);
    }

    /**
     * Returns null, not empty, for a missing key, as do the chat-config string and set getters.
     */
    public static String getExString(String key) {
        SharedPreferences prefs = getExPrefs();
        return prefs.getString(key, null);
    }

    public static Set<String> getExStringSet(String key) {
        SharedPreferences prefs = getExPrefs();
        return prefs.getStringSet(key, null);
    }

    public static Set<String> getChatConfigStringSet(String key) {
        return getChatConfigPrefs().getStringSet(key, null);
    }

    /**
     * Committed synchronously, unlike setExString.
     */
    public static void setExStringSet(String key, Set<String> value) {
        SharedPreferences chatConfigPrefs = getExPrefs();
        SharedPreferences.Editor editor = chatConfigPrefs.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static String getChatConfigString(String key) {
        SharedPreferences prefs = getChatConfigPrefs();
        return prefs.getString(key, null);
    }

    /**
     * Missing chat-config ints, floats and booleans read as 0, 0f and false.
     */
    public static int getChatConfigInt(String key) {
        SharedPreferences prefs = getChatConfigPrefs();
        return prefs.getInt(key, 0);
    }

    public static float getChatConfigFloat(String key) {
        SharedPreferences prefs = getChatConfigPrefs();
        return prefs.getFloat(key, 0f);
    }

    public static boolean getChatConfigBoolean(String key) {
        return getChatConfigPrefs().getBoolean(key, false);
    }

    /**
     * Clears the main and Ex files synchronously after clearing RidApi's cache. Uc and chat-config
     * values, such as agreement flags and stickers, survive.
     */
    public static void clearAllPrefs() {
        RidApi.clearCache();
        SharedPreferences mainPrefs = getMainPrefs();
        mainPrefs.edit().clear().commit();
        SharedPreferences exPrefs = getExPrefs();
        exPrefs.edit().clear().commit();
    }

}
