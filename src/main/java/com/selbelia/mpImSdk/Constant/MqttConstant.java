package com.selbelia.mpImSdk.Constant;

/**
 * MQTT topic names of the IM protocol. Each value is the topic string itself; the server publishes
 * its replies and pushes to the client under these names and the client publishes its requests on
 * them. The kick notice ("ROFL"), the device-info will ("DI") and the chat message send ("MS") are
 * written as literals by their users.
 */
public class MqttConstant {
    public static final String msgArrive = "msgArrive";
    public static final String offLineMsgSync = "offLineMsgSync";
    public static final String pullMsg = "pullMsg";
    public static final String OfflineMsgPull = "OfflineMsgPull";
    public static final String pullMoreOldMsg = "pullMoreOldMsg";
    public static final String SyncMessage = "SyncMessage";
    public static final String ConfirmMessage = "ConfirmMessage";
    public static final String groupInfoAndMemberInfo = "groupInfoAndMemberInfo";
    public static final String getMemberInfo = "getMemberInfo";
    public static final String getUserInfo = "getUserInfo";
    public static final String RecallNotification = "RecallNotification";
    public static final String friendRequest = "friendRequest";
    public static final String BroadcastReceiver = "BroadcastReceiver";
    public static final String BroadcastPull = "BroadcastPull";
    public static final String SilentNotification = "SilentNotification";
    public static final String OfflineSilentNotification = "OfflineSilentNotification";
    public static final String UpdatePushToken = "UpdatePushToken";
}
