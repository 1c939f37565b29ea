package com.jalrino.talk.ui.account;

/**
 * Endpoints of the account service that UserApi names by constant instead of a literal URL. They
 * sit on the same host as UserApi's other /app/apis requests.
 */
public final class ApiEndpoints {

    private static final String APP_APIS = "https://api.chat-service.example/app/apis";

    /** Free-text feedback. */
    public static final String feedbackSaveUrl = APP_APIS + "/feedback/save";
    /** Reads the user's synced deleted / cleared conversation records. */
    public static final String cloudNewsShowUrl = APP_APIS + "/cloudNews/show";
    /** Uploads deleted / cleared conversation records (deleteinfo, emptyinfo). */
    public static final String cloudNewsSaveUrl = APP_APIS + "/cloudNews/save";

    private ApiEndpoints() {
    }
}
