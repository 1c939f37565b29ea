/*
 * Turns the JSON payload of a group-notification message into one line of display text for the
 * chat view. parseEventText parses the payload, reads its numeric "type" and its "operator"
 * object, and first offers it to the static buildEventText. It falls back to its own switch only
 * when buildEventText returns null. In the switch, each case compares uids with the logged-in user
 * from ChatManager so that person is shown with the "you" label, then fills a localized format
 * string from the held Context. Any exception during this is caught, so callers always get a
 * String back.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;

public class GroupEventFormatter {
    /**
     * Codes matched against the payload's "type" field. They are final ints with constant
     * initializers, so Java treats them as constant expressions and they can serve as switch case
     * labels. The numbering is not in order (11–13 sit between 1 and 2). Codes 21 to 26 have no
     * field here and appear only as literals in buildEventText.
     */
    final int typeNone = 0;
    final int typeDestroy = 1;

    final int typeCreate = 11;
    final int typeMemberLeave = 12;
    final int typeMemberKickoff = 13;

    final int typeUpdateName = 2;
    final int typeUpdateAvatar = 3;
    final int typeUpdateExtra = 4;


    final int typeMute = 5;
    final int typeCancelMute = 6;
    final int typeOpenInvitedRights = 7;
    final int typeTransfer = 8;

    final int typeSetManage = 9;
    final int typeCancelManage = 10;
    /**
     * A payload with this code falls out of the switch and gets an empty string rather than any
     * text.
     */
    final int typeBreak = 14;

    final int typeJoinByScan = 15;
    final int typeCancelInvitedRights = 16;
    final int typeOpenApproval = 17;
    final int typeCancelApproval = 18;
    final int typeOpenScan = 19;
    final int typeCancelScan = 20;


    // 群保护模式相关类型
    final int typeProtectModeOn = 300;   // 开启群保护模式
    final int typeProtectModeOff = 301;  // 关闭群保护模式
    /**
     * Payloads of this type carry their display text in a "content" field.
     */
    final int typeCustomContent = 302; // 自定义通知文本

    /**
     * Shared by every call. parseEventText runs it twice on the same input, once to test the shape
     * and once to read the object.
     */
    JsonParser parser;

    /**
     * Filled on the first getInstance call and kept for the life of the process.
     */
    private static volatile GroupEventFormatter instance;

    /**
     * Source of every format string passed to String.format. In the singleton this is whichever
     * Context was passed first.
     */
    Context context;

    /**
     * Public, so a caller can also build a separate formatter tied to its own Context instead of
     * using the shared one.
     */
    public GroupEventFormatter(Context context) {
        parser = new JsonParser();
        this.context = context;
    }

    /**
     * Double-checked lazy creation. Only the first call's context is used, and later calls return
     * the same object whatever context they pass.
     */
    public static GroupEventFormatter getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupEventFormatter.class) {
                if (instance == null) {
                    instance = new GroupEventFormatter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Same as parseEventText with isTribe false, so creation and scan-join events use the
     * non-tribe resource variants.
     */
    public String getEventText(String messageContent) {
        return parseEventText(messageContent, false);
    }

    /**
     * Returns the display text, an empty string for non-object JSON or a typeBreak payload, or the
     * fixed text "message is invalid" when anything throws (missing fields, wrong JSON types,
     * too-short arrays).
     */
    public String parseEventText(String messageContent, boolean isTribe) {
        try {
            // A payload that parses to an array or a primitive skips the whole block and gets an
            // empty string.
            if (parser.parse(messageContent).isJsonObject()) {
                JsonObject contentObj = parser.parse(messageContent).getAsJsonObject();
                // A missing "type" makes get() return null, and the NullPointerException ends in
                // the catch below.
                int type = contentObj.get("type").getAsInt();

                // "operator" is read before buildEventText runs, so even the types that
                // buildEventText handles need an operator object here.
                JsonObject operator = contentObj.get("operator").getAsJsonObject();
                // Every "is this me" check below compares this id with a member's "uid" taken as a
                // string.
                String loginId = ChatManager.Instance().getUserId();
                
                // 优先使用 buildEventText 的格式化结果
                String newFormatText = buildEventText(contentObj, loginId, isTribe);
                // A non-null result wins. That covers code 3, codes 21–26, and codes 11/15 when an
                // "approver" object is present or the join counts as direct. Everything else
                // reaches the switch.
                if (newFormatText != null) {
                    return newFormatText;
                }

                // Codes that match no case, such as 3 or 21–26 when not handled above, go to
                // default and need a "message" field.
                switch (type) {
                    case typeTransfer: {
                        // Builds one list with the operator at index 0 followed by the operated
                        // members. For example, operator A with operated [B, C] gives u = [A, B,
                        // C]. The index found below then tells whether the viewer is the operator
                        // (0) or one of the targets (1 or more).
                        JsonArray operatedArr = contentObj.get("operated").getAsJsonArray();
                        JsonArray u = new JsonArray();
                        u.add(operator);
                        u.addAll(operatedArr);
                        boolean containSelf = false;
                        int myIndex = 0;
                        // Stops at the first match, so if the operator also appears among the
                        // operated, index 0 is the one kept.
                        for (int i = 0; i < u.size(); i++) {
                            if (u.get(i).getAsJsonObject().get("uid").getAsString().equals(loginId)) {
                                containSelf = true;
                                myIndex = i;
                                break;
                            }
                        }
                        if (containSelf) {
                            // The viewer made the change. Because of the i == 1 test, only u[1]'s
                            // display name is added, wrapped in quotes, even when more members
                            // follow.
                            if (myIndex == 0) {  //我是群主
                                String name = StringUtils.getString(R.string.you);
                                StringBuilder userList = new StringBuilder();
                                for (int i = 1; i < u.size(); i++) {
                                    if (i == 1) {
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                userList.insert(0, "\"");
                                userList.insert(userList.length(), "\"");

                                return String.format(context.getResources().getString(R.string.GroupEventTransfer), name, userList);
                            } else {
                                // The viewer is a target. The operator's name is replaced by the
                                // generic owner label, and the viewer appears as "you".
                                String name = StringUtils.getString(R.string.Owner);
                                String destName = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupEventTransfer), name, destName);
                            }
                        } else {//我不是群主
                            // The viewer is not involved. u.get(1) needs at least one operated
                            // member, otherwise it throws and the result becomes "message is
                            // invalid".
                            String name = StringUtils.getString(R.string.Owner);
                            String destName = u.get(1).getAsJsonObject().get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupEventTransfer), name, destName);
                        }
                    }
                    case typeSetManage: {
                        // The same operator-first list is used. Example with u = [A, B, C] and
                        // loginId = C's uid: myIndex is 2, the name is A's display name, the list
                        // starts as "you", and removing index 2 leaves [A, B], so the text reads
                        // "you、B" with no quotes.
                        JsonArray operatedArr = contentObj.get("operated").getAsJsonArray();
                        JsonArray u = new JsonArray();
                        u.add(operator);
                        u.addAll(operatedArr);
                        boolean containSelf = false;
                        int myIndex = 0;
                        for (int i = 0; i < u.size(); i++) {
                            if (u.get(i).getAsJsonObject().get("uid").getAsString().equals(loginId)) {
                                containSelf = true;
                                myIndex = i;
                                break;
                            }
                        }
                        if (containSelf) {
                            if (myIndex == 0) {  //我是群主
                                // The viewer is the operator. All targets are joined with "、" and
                                // the whole list is wrapped in one pair of quotes.
                                String name = StringUtils.getString(R.string.you);
                                StringBuilder userList = new StringBuilder();
                                for (int i = 1; i < u.size(); i++) {
                                    if (i == 1) {
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    } else {
                                        userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                userList.insert(0, "\"");
                                userList.insert(userList.length(), "\"");

                                return String.format(context.getResources().getString(R.string.GroupSetManage), name, userList);
                            } else {
                                String name = u.get(0).getAsJsonObject().get("displayname").getAsString();
                                StringBuilder userList = new StringBuilder();
                                userList.append(StringUtils.getString(R.string.you));
                                // Removing the viewer's own entry keeps them from being listed
                                // twice. The loop starts at 1 so the operator at index 0 is
                                // skipped.
                                u.remove(myIndex);
                                // With only the operator left (size 1), no other targets remain
                                // and the list stays just "you".
                                if (u.size() >= 2) { //操作成员中还有别人
                                    for (int i = 1; i < u.size(); i++) {
                                        userList.append("、");
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                return String.format(context.getResources().getString(R.string.GroupSetManage), name, userList);
                            }
                        } else {//我不是群主
                            // An outside viewer sees the generic owner label rather than the
                            // operator's actual display name.
                            String name = StringUtils.getString(R.string.Owner);
                            StringBuilder destName = new StringBuilder();
                            for (int i = 1; i < u.size(); i++) {
                                if (i == 1) {
                                    destName.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                } else {
                                    destName.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                }
                            }
                            destName.insert(0, "\"");
                            destName.insert(destName.length(), "\"");
                            return String.format(context.getResources().getString(R.string.GroupSetManage), name, destName);
                        }
                    }

                    case typeCancelManage: {
                        // Follows the same three branches as the set-manager case, with the same
                        // quoting, but fills the GroupCancelManage resource.
                        JsonArray operatedArr = contentObj.get("operated").getAsJsonArray();
                        JsonArray u = new JsonArray();
                        u.add(operator);
                        u.addAll(operatedArr);
                        boolean containSelf = false;
                        int myIndex = 0;
                        for (int i = 0; i < u.size(); i++) {
                            if (u.get(i).getAsJsonObject().get("uid").getAsString().equals(loginId)) {
                                containSelf = true;
                                myIndex = i;
                                break;
                            }
                        }
                        if (containSelf) {
                            if (myIndex == 0) {  //我是群主
                                String name = StringUtils.getString(R.string.you);
                                StringBuilder userList = new StringBuilder();
                                for (int i = 1; i < u.size(); i++) {
                                    if (i == 1) {
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    } else {
                                        userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                userList.insert(0, "\"");
                                userList.insert(userList.length(), "\"");

                                return String.format(context.getResources().getString(R.string.GroupCancelManage), name, userList);
                            } else {
                                String name = u.get(0).getAsJsonObject().get("displayname").getAsString();
                                StringBuilder userList = new StringBuilder();
                                userList.append(StringUtils.getString(R.string.you));
                                u.remove(myIndex);
                                if (u.size() >= 2) { //操作成员中还有别人
                                    for (int i = 1; i < u.size(); i++) {
                                        userList.append("、");
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                return String.format(context.getResources().getString(R.string.GroupCancelManage), name, userList);
                            }
                        } else { //我不是群主
                            String name = StringUtils.getString(R.string.Owner);
                            StringBuilder destName = new StringBuilder();
                            for (int i = 1; i < u.size(); i++) {
                                if (i == 1) {
                                    destName.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                } else {
                                    destName.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                }
                            }
                            destName.insert(0, "\"");
                            destName.insert(destName.length(), "\"");
                            return String.format(context.getResources().getString(R.string.GroupCancelManage), name, destName);
                        }
                    }

                    case typeUpdateName: {
                        // The new group name is read from the first operated entry's
                        // "displayname", so an empty operated array throws and yields the invalid
                        // text.
                        JsonArray operatedArr = contentObj.get("operated").getAsJsonArray();
                        if (operator.get("uid").getAsString().equals(loginId)) {

                            String name = StringUtils.getString(R.string.you);
                            String groupName = operatedArr.get(0).getAsJsonObject().get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupEventUpdateName), name, groupName);

                        } else {
                            String groupName = operatedArr.get(0).getAsJsonObject().get("displayname").getAsString();
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupEventUpdateName), name, groupName);
                        }

                    }

                    case typeDestroy:
                        // The operator is shown as "you" for themselves. Anyone else sees the
                        // owner label followed by the quoted display name, with no space added
                        // between them.
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupEventDestroy), name);
                        } else {
                            String name = StringUtils.getString(R.string.Owner)+"\"" + operator.get("displayname").getAsString() + "\"" ;
                            return String.format(context.getResources().getString(R.string.GroupEventDestroy), name);
                        }


                    case typeNone:
                    // Code 0 shares the creation wording. isTribe selects the tribe or group
                    // variant of the resource in all three branches.
                    case typeCreate: {
                        JsonArray operatedArr = contentObj.get("operated").getAsJsonArray();
                        JsonArray u = new JsonArray();
                        u.add(operator);
                        u.addAll(operatedArr);
                        boolean containSelf = false;
                        int myIndex = 0;
                        for (int i = 0; i < u.size(); i++) {
                            if (u.get(i).getAsJsonObject().get("uid").getAsString().equals(loginId)) {
                                containSelf = true;
                                myIndex = i;
                                break;
                            }
                        }
                        if (containSelf) {
                            if (myIndex == 0) {
                                // The creator is the viewer. The invited names are joined with "、"
                                // inside one pair of quotes.
                                String name = StringUtils.getString(R.string.you);
                                StringBuilder userList = new StringBuilder();
                                for (int i = 1; i < u.size(); i++) {
                                    if (i == 1) {
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    } else {
                                        userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                userList.insert(0, "\"");
                                userList.insert(userList.length(), "\"");

                                return String.format(context.getResources().getString(isTribe ? R.string.GroupEventCreateTribe : R.string.GroupEventCreate), name, userList);
                            } else {
                                // The viewer was invited. The creator's name is quoted here, while
                                // the list starting with "you" stays unquoted. Unlike the manager
                                // cases, the loop runs even when only the creator remains and then
                                // adds nothing.
                                String name = "\"" + u.get(0).getAsJsonObject().get("displayname").getAsString() + "\"";
                                StringBuilder userList = new StringBuilder();
                                userList.append(StringUtils.getString(R.string.you));
                                u.remove(myIndex);
                                for (int i = 1; i < u.size(); i++) {
                                    userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                }
                                return String.format(context.getResources().getString(isTribe ? R.string.GroupEventCreateTribe : R.string.GroupEventCreate), name, userList);
                            }

                        } else {
                            // Outside viewer: u[0] is the operator, so with no operated members
                            // the quoted list comes out as two bare quote marks.
                            String name = "\"" + u.get(0).getAsJsonObject().get("displayname").getAsString() + "\"";
                            StringBuilder userList = new StringBuilder();
                            for (int i = 1; i < u.size(); i++) {
                                if (i == 1) {
                                    userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                } else {
                                    userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                }
                            }
                            userList.insert(0, "\"");
                            userList.insert(userList.length(), "\"");
                            return String.format(context.getResources().getString(isTribe ? R.string.GroupEventCreateTribe : R.string.GroupEventCreate), name, userList);
                        }

                    }
                    // Only the operator is named. Any operated data is ignored.
                    case typeUpdateExtra: {


                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupEventUpdateExtra), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupEventUpdateExtra), name);
                        }
                    }


                    // Kicks follow the operator-first layout. In the branches below the kicker's
                    // name is not quoted, while an outside viewer sees the kicked names in quotes.
                    case typeMemberKickoff: {
                        JsonArray operatedArr = contentObj.get("operated").getAsJsonArray();
                        JsonArray u = new JsonArray();
                        u.add(operator);
                        u.addAll(operatedArr);
                        boolean containSelf = false;
                        int myIndex = 0;
                        for (int i = 0; i < u.size(); i++) {
                            if (u.get(i).getAsJsonObject().get("uid").getAsString().equals(loginId)) {
                                containSelf = true;
                                myIndex = i;
                                break;
                            }
                        }
                        if (containSelf) {
                            if (myIndex == 0) {
                                String name = StringUtils.getString(R.string.you);
                                StringBuilder userList = new StringBuilder();
                                for (int i = 1; i < u.size(); i++) {
                                    if (i == 1) {
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    } else {
                                        userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                userList.insert(0, "\"");
                                userList.insert(userList.length(), "\"");
                                return String.format(context.getResources().getString(R.string.GroupMemberEventKickoff), name, userList);
                            } else {
                                // The viewer was kicked. Other kicked members follow "you" after
                                // the viewer's own entry has been removed.
                                String name =  u.get(0).getAsJsonObject().get("displayname").getAsString();
                                StringBuilder userList = new StringBuilder();
                                userList.append(StringUtils.getString(R.string.you));
                                u.remove(myIndex);
                                if (u.size() >= 2) { //操作成员中还有别人
                                    for (int i = 1; i < u.size(); i++) {
                                        userList.append("、");
                                        userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                return String.format(context.getResources().getString(R.string.GroupMemberEventKickoff), name, userList);
                            }
                        } else {
                            // The viewer is neither the kicker nor kicked, so the operator's
                            // display name is shown directly.
                            String name = u.get(0).getAsJsonObject().get("displayname").getAsString();

                            StringBuilder userList = new StringBuilder();
                            for (int i = 1; i < u.size(); i++) {
                                if (i == 1) {
                                    userList.append(u.get(i).getAsJsonObject().get("displayname").getAsString());
                                } else {
                                    userList.append("、" + u.get(i).getAsJsonObject().get("displayname").getAsString());
                                }

                            }
                            userList.insert(0, "\"");
                            userList.insert(userList.length(), "\"");
                            return String.format(context.getResources().getString(R.string.GroupMemberEventKickoff), name, userList);

                        }

                    }

                    // The leaving member is the operator. Others see that name in quotes, and the
                    // viewer sees "you".
                    case typeMemberLeave:
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupMemberEventLeave), name);
                        } else {
                            String name =  "\"" + operator.get("displayname").getAsString() + "\"" ;
                            return String.format(context.getResources().getString(R.string.GroupMemberEventLeave), name);
                        }
                    // This and the rule-toggle cases below put only the operator into a
                    // one-argument format string: "you" for the viewer, otherwise their display
                    // name.
                    case typeMute: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupEventMute), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupEventMute), name);
                        }

                    }

                    case typeCancelMute: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupEventCancelMute), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupEventCancelMute), name);
                        }
                    }

                    // The name is chosen first, so there is a single format call instead of one
                    // per branch.
                    case typeOpenInvitedRights: {
                        String name ;
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            name = StringUtils.getString(R.string.you);

                        } else {
                            name = operator.get("displayname").getAsString();
                        }
                        return String.format(context.getResources().getString(R.string.GroupOpenInvitedRights), name);
                    }

                    case typeOpenScan: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupOpenScan), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupOpenScan), name);
                        }
                    }

                    case typeOpenApproval: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupOpenApproval), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupOpenApproval), name);
                        }
                    }
                    case typeCancelApproval: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupCancelApproval), name);
                        } else {
                            String name =  operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupCancelApproval), name);
                        }
                    }
                    case typeCancelScan: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupCancelScan), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupCancelScan), name);
                        }
                    }
                    case typeCancelInvitedRights: {
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupCancelInvitedRights), name);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupCancelInvitedRights), name);
                        }
                    }
                    // Reached only when buildEventText returned null, meaning the payload had no
                    // "approver" object.
                    case typeJoinByScan: {
                        if(operator.get("uid").getAsString().equals(loginId)){
                            String name = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(isTribe?R.string.GroupJoinByScanTribe:R.string.GroupJoinByScan), name);
                        }else{
                            String name = operator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(isTribe?R.string.GroupJoinByScanTribe:R.string.GroupJoinByScan), name);
                        }

                    }
                    // Leaves the switch. Control then falls to the final empty-string return.
                    case typeBreak:
                        // 不显示文本
                        break;

                    
                    // ===== 群保护模式相关通知 =====
                    case typeProtectModeOn: {
                        // 开启群保护模式
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            // Both branches return the same fixed resource string with nothing
                            // formatted into it, so the text is identical whoever the operator is.
                            String name = StringUtils.getString(R.string.you);
                            return context.getResources().getString(R.string.GroupOpenProtectMode);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return context.getResources().getString(R.string.GroupOpenProtectMode);
                        }
                    }
                    
                    case typeProtectModeOff: {
                        // 关闭群保护模式
                        if (operator.get("uid").getAsString().equals(loginId)) {
                            String name = StringUtils.getString(R.string.you);
                            // As with turning the mode on, the text does not depend on who
                            // switched it off.
                            return context.getResources().getString(R.string.GroupCloseProtectMode);
                        } else {
                            String name = operator.get("displayname").getAsString();
                            return context.getResources().getString(R.string.GroupCloseProtectMode);
                        }
                    }
                    
                    case typeCustomContent: {
                        // 自定义通知文本
                        String content = contentObj.get("content").getAsString();
                        // TextUtils.isEmpty covers the empty string and sends it to the fixed
                        // fallback resource. A missing "content" field throws before this point
                        // and yields the invalid text.
                        if (!TextUtils.isEmpty(content)) {
                            return content;
                        }
                        return context.getResources().getString(R.string.TribeGroupCreateSuccess);
                    }
                    
                    default:
                        // Unknown codes show the server-supplied "message" field as is. If that
                        // field is absent the lookup throws and the caught result is "message is
                        // invalid".
                        String message =contentObj.get("message").getAsString();



                        return message;

                }
            }
        } catch (Exception e) {
            // Every failure path collapses into one fixed English string, so callers cannot tell
            // which field was at fault.
            e.printStackTrace();
            return "message is invalid";
        }
        // Reached only for JSON that is not an object, and for typeBreak.
        return "";
    }

    /**
     * <p>user_1001 加入了群聊</p>
     * <hr/>
     * <p>user_1002 批准了 user_1003 扫码加入群聊</p>
     * <hr/>
     * <p>user_1002 批准了 user_1003 邀请 user_1004、user_1005 加入群聊</p>
     * <hr/>
     *
     * @param groupNotification group notification json object
     * @param selfId            self id
     * @param isTribe           <code>true</code>: it's a tribe
     * @return formatted message, or <code>null</code> if the type is not handled here
     */
    public static String buildEventText(JsonObject groupNotification, String selfId, boolean isTribe) {
        // A missing "type" throws here. Through parseEventText that ends as the invalid text, but
        // a direct caller receives the exception.
        int type = groupNotification.get("type").getAsInt();
        // If "operator" is absent, getAsJsonObject returns null and getMemberName gives the
        // generic member label. A non-object value would throw instead.
        String operator = getMemberName(groupNotification.getAsJsonObject("operator"), selfId);
        // The noun placed at the end of join sentences: the tribe word when isTribe is true,
        // otherwise the group-chat word.
        String groupTypeText = isTribe ? "部落" : "群聊";
        // Kept as null when "operated" is missing or is not an array, so the later null checks
        // cover both cases.
        JsonArray operatedMembersArray = groupNotification.has("operated") && groupNotification.get("operated").isJsonArray()
                ? groupNotification.getAsJsonArray("operated")
                : null;
        // A missing or JSON-null "joinSource" becomes an empty string, which rules out a direct
        // join.
        String joinSource = groupNotification.has("joinSource") && !groupNotification.get("joinSource").isJsonNull()
                ? groupNotification.get("joinSource").getAsString()
                : "";

        // 直接加入群聊（11: 成员加入）
        boolean isDirectJoin = type == 11
                && !joinSource.isEmpty()
                && !"invitation".equals(joinSource)
                && !"invite".equals(joinSource)
                && !"direct".equals(joinSource)
                && operatedMembersArray != null
                && operatedMembersArray.size() == 1
                && groupNotification.getAsJsonObject("operator").get("uid").equals(operatedMembersArray.get(0).getAsJsonObject().get("uid"));

        // 需要审批的入群（11: 成员加入, 15: 扫码加入）
        if ((type == 11 || type == 15)
                && groupNotification.has("approver")
                && groupNotification.get("approver").isJsonObject()) {
            // Only an "approver" that is a JSON object triggers the approval wording. Its name
            // goes through the same self check, so the viewer can appear as "you" on either side.
            String approvedOperator = getMemberName(groupNotification.getAsJsonObject("approver"), selfId);
            // A scan join names only the approver and the operator. The operated list is not read
            // at all.
            if (type == 15) {
                return approvedOperator + "批准了" + operator + "扫码加入" + groupTypeText;
            }
            // A direct join requires code 11, a joinSource that is non-empty and not one of the
            // three invitation/direct values, and exactly one operated member whose uid equals the
            // operator's. The uids are compared as JsonElements, so a numeric 7 and the string "7"
            // do not match.
            if (isDirectJoin) {
                return approvedOperator + "批准了" + operator + "加入" + groupTypeText;
            }
            // Otherwise the operator invited others. The operated names are joined with "、" and an
            // empty list leaves a blank between the two words.
            StringBuilder invitedMembers = new StringBuilder();
            // Read again without a type check, so an "operated" value that exists but is not an
            // array throws here. A missing value gives null and an empty list.
            JsonArray operatedArray = groupNotification.getAsJsonArray("operated");
            if (operatedArray != null) {
                for (int i = 0; i < operatedArray.size(); i++) {
                    if (i > 0) {
                        invitedMembers.append("、");
                    }
                    invitedMembers.append(getMemberName(operatedArray.get(i).getAsJsonObject(), selfId));
                }
            }
            return approvedOperator + "批准了" + operator + "邀请" + invitedMembers + "加入" + groupTypeText;
        }

        // A direct join with no approver becomes a plain "joined" sentence. Other code-11 payloads
        // return null and fall to the creation case in parseEventText.
        if (isDirectJoin) {
            return operator + "加入了" + groupTypeText;
        }

        // 25: 禁言, 26: 解除禁言
        if (type == 25 || type == 26) {
            // Codes 25 and 26 list every operated member, with the viewer shown as "you" and names
            // joined by "、".
            StringBuilder operatedMembers = new StringBuilder();
            if (operatedMembersArray != null) {
                for (int i = 0; i < operatedMembersArray.size(); i++) {
                    if (i > 0) {
                        operatedMembers.append("、");
                    }
                    operatedMembers.append(getMemberName(operatedMembersArray.get(i).getAsJsonObject(), selfId));
                }
            }
            // With no operated members the generic member label stands in, so the sentence always
            // names someone.
            if (operatedMembers.length() == 0) {
                operatedMembers.append("群成员");
            }
            // Code 25 puts the list after the verb. Code 26 wraps the list between the verb and a
            // trailing particle.
            return type == 25
                    ? operator + "禁言了" + operatedMembers
                    : operator + "解除了" + operatedMembers + "的禁言";
        }

        // Code 3 matches typeUpdateAvatar, which is settled here, so the switch in parseEventText
        // never handles it.
        if (type == 3) {
            return operator + "修改了群头像";
        }
        // Codes 21–24 each produce a fixed sentence after the operator's name, and no operated
        // data is used.
        if (type == 22) {
            return operator + "重置了群二维码";
        }
        if (type == 23) {
            return operator + "修改了管理员权限";
        }
        if (type == 24) {
            return operator + "修改了群资料";
        }
        if (type == 21) {
            return operator + "修改了群设置";
        }
        // Null tells parseEventText to fall back to its switch. Any code not handled above lands
        // here.
        return null;
    }

    /**
     * Resolves one member object to display text: a generic label for null, "you" for the
     * signed-in user, otherwise the display name.
     */
    private static String getMemberName(JsonObject member, String selfId) {
        if (member == null) {
            return "群成员";
        }
        // A missing or JSON-null uid becomes an empty string, and the isEmpty test keeps an empty
        // uid from ever counting as the viewer.
        String uid = member.has("uid") && !member.get("uid").isJsonNull() ? member.get("uid").getAsString() : "";
        if (!uid.isEmpty() && uid.equals(selfId)) {
            return "你";
        }
        // If there is no display name the uid itself is shown, which can be empty when both fields
        // are absent.
        return member.has("displayname") && !member.get("displayname").isJsonNull()
                ? member.get("displayname").getAsString()
                : uid;
    }

}
