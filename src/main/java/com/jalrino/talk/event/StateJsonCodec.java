package com.jalrino.talk.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StateJsonCodec {
    public static final String NET_STATE_KEY = "net_state";
    public static final String ONLINE_STATE_KEY = "online_state";

    /**
     * 将传入的 netState 和 onlineState 编码为 JSON 字符串
     * @param netState 网络状态码
     * @param onlineState 在线状态码
     * @return 编码后的JSON字符串
     */
    public static String encodeStates(int netState, int onlineState) {
        // Two fixed keys. For example, (1, 2) gives {"net_state":1,"online_state":2}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(NET_STATE_KEY, netState);
            jsonObject.put(ONLINE_STATE_KEY, onlineState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 解析 JSON 字符串，并返回包含解析后的状态信息的 StateInfo 对象
     * @param json 需要解析的JSON字符串
     * @param code 传入的代码，用于构造 StateInfo 对象
     * @return 如果解析成功，则返回 StateInfo 对象；如果解析失败，则返回 null
     */
    public static StateInfo parseState(String json, int code) {
        // Returns null for empty text, for invalid JSON, and when either key is missing or not
        // numeric. Callers must check for null.
        if (TextUtils.isEmpty(json)) return null;
        StateInfo stateInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int netState = jsonObject.getInt(NET_STATE_KEY);
            int onlineState = jsonObject.getInt(ONLINE_STATE_KEY);
            stateInfo = new StateInfo(code, netState, onlineState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stateInfo;
    }
}
