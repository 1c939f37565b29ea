package com.jalrino.talk.ui.api;

import android.text.TextUtils;

import com.jalrino.talk.app.AppApplication;

/**
 * Addresses of the app API. Each endpoint constant is a base plus the endpoint path; a stand-in
 * server routes on the part after {@code apis/} (or after {@code /app/} for the complaint and
 * appeal uploads). The bases come from Java system properties so that runs and tests can point
 * the app at a local server; without them the placeholder hosts are used:
 * <ul>
 * <li>{@code standin.api.url} – app API base, ending with "/" (default
 * {@code https://api.chat.example/app/apis/}); {@link #BASE_URL}, {@link #baseUrl}. A debug server
 * saved on the server switch screen (ChangeServerActivity) takes its place from the next start:
 * its address plus {@code /app/apis/}.</li>
 * <li>{@code standin.square.url} – square (广场) API base, ending with "/" (default
 * {@code https://square.chat.example/apis/})</li>
 * <li>{@code standin.h5.url} – base of the app's web pages (default {@code https://h5.chat.example/})</li>
 * <li>{@code standin.account.service} / {@code standin.account.system} – IM accounts of the
 * service and system contacts (defaults: placeholders)</li>
 * </ul>
 */
public class ApiUrls {

    /** App API base, ending with "/". */
    public static final String BASE_URL = UserPrefs.isDebugServer() && !TextUtils.isEmpty(AppApplication.getServerAddress())
            ? withSlash(AppApplication.getServerAddress()) + "app/apis/"
            : withSlash(System.getProperty("standin.api.url", "https://api.chat.example/app/apis/"));
    public static final String baseUrl = BASE_URL;
    /** The app root above the API base ("…/app/"), for the multipart complaint and appeal uploads. */
    private static final String APP_ROOT = BASE_URL.endsWith("apis/") ? BASE_URL.substring(0, BASE_URL.length() - 5) : BASE_URL;
    /** Square API base, ending with "/". */
    private static final String SQUARE_BASE_URL = withSlash(System.getProperty("standin.square.url", "https://square.chat.example/apis/"));
    /** Web pages base, ending with "/". */
    public static final String H5_BASE_URL = withSlash(System.getProperty("standin.h5.url", "https://h5.chat.example/"));

    /** IM account of the customer-service contact. */
    public static final String SERVICE_ACCOUNT = System.getProperty("standin.account.service", "service_account");
    /** IM account of the system-notice contact. */
    public static final String SYSTEM_ACCOUNT = System.getProperty("standin.account.system", "system_account");

    public static final String AD_CHANNEL = BASE_URL + "user/thirdLogin";
    public static final String CHAT_PUBLIC_KEY = BASE_URL + "chatkey/generate";
    public static final String CHECK_ACCOUNT = BASE_URL + "user/checkPhoneRegistr";
    public static final String CHECK_CAPTCHA = BASE_URL + "msg/getVerifyNew";
    public static final String CHECK_RELATION = BASE_URL + "team/teamIsForbid";
    public static final String CONTACTS = BASE_URL + "friend/searchAccids";
    public static final String CONTACTS_V2 = BASE_URL + "friend/searchAccidsV2";
    public static final String CREATE_ACCOUNT = BASE_URL + "user/createAccount";
    public static final String DEVICE_INFO = BASE_URL + "user/getCxImToken";
    public static final String EVENT_LOG = BASE_URL + "eventlog/add";
    public static final String FETCH_ACCID = BASE_URL + "friend/searchAccid";
    public static final String FIRST_LOGIN = BASE_URL + "user/newLogin";
    public static final String GAME_LIST = BASE_URL + "game/list";
    public static final String GET_CAPTCHA = BASE_URL + "msg/getCaptcha";
    public static final String LOGIN_BY_MESSAGE = BASE_URL + "user/smsLoginIM";
    public static final String LOGIN_PASSWORD = BASE_URL + "user/pwdLoginIM";
    public static final String LOGIN_WITH_CODE = BASE_URL + "msg/checkVertifyMsgNew";
    public static final String OTHER_USER_STATE = BASE_URL + "user/otherUserState";
    public static final String OTHER_USER_STATE_ALT = BASE_URL + "user/otherUserStateV2";
    public static final String PRIVATE_OPEN = BASE_URL + "team/protectMember";
    public static final String QUICK_LOGIN = BASE_URL + "user/quickLoginIM";
    public static final String REGISTER = BASE_URL + "user/createIM";
    public static final String REPORT_EVENT = BASE_URL + "user/updateVariate";
    public static final String SAME_TEAMS = BASE_URL + "team/sameTeams";
    public static final String SEARCH_APP = BASE_URL + "application/search";
    public static final String SEARCH_FRIEND = BASE_URL + "friend/searchByPhoneOrCxno";
    public static final String SEND_CHAT_MESSAGE = BASE_URL + "chatkey/sendTextMsg";
    public static final String SEND_MESSAGE = BASE_URL + "chatkey/forwardTextMsg";
    public static final String SEND_SMS_CODE = BASE_URL + "msg/getverify";
    public static final String SEND_SMS_MESSAGE = BASE_URL + "msg/checkVertifyMsg";
    public static final String SESSION_TOKEN = BASE_URL + "user/getUserInfo";
    public static final String SYNC_USER_STATUS = BASE_URL + "friend/syncFriend";
    public static final String TEAM_FRIEND = BASE_URL + "team/isFriend";
    public static final String TRIBE_ACCEPT_INVITE = BASE_URL + "tribe/acceptInvite";
    public static final String TRIBE_APPLY_JOIN = BASE_URL + "tribe/applyJoin";
    public static final String TRIBE_BINDING = BASE_URL + "tribe/binding";
    public static final String TRIBE_CALENDAR = BASE_URL + "tribe/calendar";
    public static final String TRIBE_CATALOG = BASE_URL + "tribe/catalog";
    public static final String TRIBE_CHECK_REAL_AUTH = BASE_URL + "tribe/checkRealAuth";
    public static final String TRIBE_CREATE = BASE_URL + "tribe/create";
    public static final String TRIBE_DATA = BASE_URL + "tribe/info";
    public static final String TRIBE_DISSOLVE = BASE_URL + "tribe/dissolve";
    public static final String TRIBE_ESSENCE_FILES = BASE_URL + "tribe/essenceFiles";
    public static final String TRIBE_FILE_EXISTS = BASE_URL + "tribe/fileExists";
    public static final String TRIBE_HEAT_RANKING = BASE_URL + "tribe/heat/list";
    public static final String TRIBE_HIGHLIGHT_MSG = BASE_URL + "tribe/highlight/list";
    public static final String TRIBE_INVITE_MEMBERS = BASE_URL + "tribe/inviteMembers";
    public static final String TRIBE_MEMBER_STATUS = BASE_URL + "tribe/memberStatus";
    public static final String TRIBE_OSS_TOKEN = BASE_URL + "tribe/getOssToken";
    public static final String TRIBE_QUIT = BASE_URL + "tribe/quit";
    public static final String TRIBE_RAW = BASE_URL + "tribe/raw";
    public static final String TRIBE_REMOVE_SHARED_ITEM = BASE_URL + "tribe/removeSharedItem";
    public static final String TRIBE_REPLY = BASE_URL + "tribe/reply";
    public static final String TRIBE_REPORT = BASE_URL + "tribe/report";
    public static final String TRIBE_SEARCH = BASE_URL + "tribe/list";
    public static final String TRIBE_SEND_MESSAGE = BASE_URL + "tribe/sendMessage";
    public static final String TRIBE_TYPES = BASE_URL + "tribe/types";
    public static final String TRIBE_UPDATE = BASE_URL + "tribe/update";
    public static final String TRIBE_UPLOADED_FAVORITE = BASE_URL + "tribe/uploadedFavorite";
    public static final String USER_PROFILE = BASE_URL + "user/queryFriendSyncStatus";
    public static final String USER_SETTING = BASE_URL + "user/submitUserAction";
    public static final String VERIFY_ACCOUNT = BASE_URL + "user/bindPhoneMsg";
    public static final String VERIFY_SMS_CODE = BASE_URL + "user/resetLoginPwd";

    public static final String COMPLAINT = APP_ROOT + "complain/v2/userComplaint";
    public static final String COMPLAINT_RELATION = APP_ROOT + "complain/v2/groupComplaint";
    public static final String LOGIN_CODE = APP_ROOT + "backcxuser/userAppealStatus";
    public static final String SUBMIT_REPORT = APP_ROOT + "backcxuser/userComplaint";
    public static final String UPLOAD_VIDEO = APP_ROOT + "backcxuser/userAppeal";

    public static final String COMMENT_LIKE = SQUARE_BASE_URL + "comment/like";
    public static final String DELETE_COMMENT = SQUARE_BASE_URL + "comment/delete";
    public static final String DELETE_POST = SQUARE_BASE_URL + "post/delete";
    public static final String DYNAMIC_DETAIL = SQUARE_BASE_URL + "post/view";
    public static final String HOT_TOPICS = SQUARE_BASE_URL + "topic/list/recommend";
    public static final String HOT_TOPICS_PAGE = SQUARE_BASE_URL + "topic/list/hot";
    public static final String MOMENT_DETAIL = SQUARE_BASE_URL + "comment/list";
    public static final String NOTIFY_SWITCH = SQUARE_BASE_URL + "user/push-config";
    public static final String OSS_TOKEN = SQUARE_BASE_URL + "oss/token";
    public static final String PUBLISH_COMMENT = SQUARE_BASE_URL + "comment/create";
    public static final String PUBLISH_DYNAMIC = SQUARE_BASE_URL + "post/create";
    public static final String REGISTER_USER_INFO = SQUARE_BASE_URL + "user/register";
    public static final String REPORT_CONTENT = SQUARE_BASE_URL + "report";
    public static final String REPORT_DYNAMIC = SQUARE_BASE_URL + "post/share/callback";
    public static final String SEARCH_TOPIC = SQUARE_BASE_URL + "topic/search";
    public static final String SQUARE_DYNAMICS = SQUARE_BASE_URL + "post/list";
    public static final String SQUARE_HOME = SQUARE_BASE_URL + "home";
    public static final String SQUARE_USER_INFO = SQUARE_BASE_URL + "user/info";
    public static final String TOPIC_DETAIL = SQUARE_BASE_URL + "topic/view";
    public static final String UNLIKE_POST = SQUARE_BASE_URL + "post/like";
    public static final String UPDATE_NICKNAME = SQUARE_BASE_URL + "user/update";

    private ApiUrls() {
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
