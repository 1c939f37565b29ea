/*
 * Turns a group-event JSON payload into one line of display text for a chat view. parseMessage
 * reads the event code from "type" and the acting member from "operator". A switch then picks a
 * string resource template and fills it with the localized "you" string, when a uid equals
 * ChatManager's current user id, or with members' "displayname" values. Several cases merge the
 * operator and the "operated" array into one list, so the current user can be found in either role
 * and named first. getInstance hands out one shared instance, whose Context supplies the
 * templates, and read failures come back as a fixed error string instead of an exception.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalrino.talk.utils.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;

/**
 * Holds only the parser, the Context and the event codes, and keeps no state between calls, so one
 * instance can format any number of messages.
 */
public class GroupEventParser {
    /**
     * Set by the first getInstance call and returned unchanged by every later one.
     */
    private  static  GroupEventParser  instance;
    /**
     * Event codes matched against the integer in the root "type" field. Because they are final
     * with constant initializers, they are constant expressions, which lets parseMessage's switch
     * use them as case labels.
     */
    final int typeNone = 0;
    final int typeDestroy = 1;
    final int typeSilent = 11;
    final int typeMemberLeave = 12;
    final int typeMemberKickoff = 13;
    final int typeUpdateName = 2;  // 群名称修改
    /**
     * No case in the switch handles this code, so a type of 3 reaches the default branch and
     * returns the payload's "message" field.
     */
    final int typeFlagThree = 3;  // 不做处理
    /**
     * Its case names only the operator, like the mute and invite toggles.
     */
    final int typeUpdateExtra = 4;
    final int typeMute =5;  // 禁言
    final int typeCancelMute = 6;  // 解禁
    final int typeOpenInvite = 7; // 打开发送群邀请
    final int typeTransfer = 8; // 群主权限转让
    final int typeSetManage = 9; // 设为管理员
    final int typeCancelManage = 10;  // 取消管理员
    final int typeNotice  = 14;
    final int typeJoinByScan  = 15;  // 二维码加群通知
    final int typeCancelInvite = 16;      // 取消群邀请
    final int typeOpenApproval = 17;   // 打开加群审批
    final int typeCancelApproval  = 18; // 取消加群审批
    final int typeOpenScan = 19; // 打开二维码加群权限
    final int typeCancelScan  = 20;  // 取消二维码加群权限

    /**
     * These codes sit in a separate 300 range but go through the same switch as the low codes.
     */
    final  int  typeOpenProtect =300;    // 开启群保护
    final  int  typeCloseProtect = 301;   // 取消群保护

    /**
     * Its case reads a root "content" string instead of a member name, though the operator object
     * is still read before the switch.
     */
    final  int  typeContent = 302;        // 创建部落群的内容字段





    /**
     * One Gson parser shared by all calls; parseMessage runs it twice on the same text, once to
     * test the root's shape and once to get the object.
     */
    JsonParser parser = new JsonParser();
    /**
     * Supplies the Resources holding each event's format template; for the shared instance this is
     * the Context given on the first getInstance call.
     */
    Context context;
    /**
     * The constructor is public, so an instance built here directly uses its own Context and is
     * separate from the shared one.
     */
    public GroupEventParser(Context context){
        this.context = context;
    }
    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops two threads that both saw null from each creating one. Only the
     * first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static GroupEventParser getInstance(Context context){
        if(instance == null){
            synchronized (GroupEventParser.class){
                if(instance == null){
                    instance = new GroupEventParser(context);
                }

            }
        }
        return  instance;
    }
    /**
     * Formats an event as an ordinary group, so the create and scan-join cases use their non-tribe
     * templates.
     */
    public  String parse(String message){
        return parseMessage(message,false);
    }
    /**
     * Returns the formatted text for one event. Valid JSON whose root is not an object, and the
     * typeNotice event, both give an empty string. Any exception during parsing or a field read
     * gives "message is invalid". isLargeTribe only changes the template for the create and
     * scan-join events.
     */
    public  String parseMessage(String message ,boolean isLargeTribe){
        // Reassigned only in the catch block; every successful case returns directly, so reaching
        // the final return with this value means a non-object root or the notice event.
        String text = "";
        try{
            // A root that is an array, a primitive or JSON null fails this test, and no field is
            // read.
            if(parser.parse(message).isJsonObject()){
                JsonObject root = parser.parse(message).getAsJsonObject();
                // Both "type" and "operator" are read before any case is chosen. Every payload,
                // including typeContent and unknown types, therefore needs a numeric type and an
                // operator object, or it ends in the invalid-message result.
                int type = root.get("type").getAsInt();
                JsonObject jsonOperator = root.get("operator").getAsJsonObject();
                // Cases that end in a return need no break; only typeNotice breaks out, and it
                // falls through to the final return.
                switch (type){
                    // typeSilent is rendered the same way as group creation
                    case typeSilent:
                    // Group creation, also used for typeSilent: template(actor, members). Example
                    // with operator A and operated [B, you, C]: objects is [A, B, you, C] and the
                    // user is found at index 2. After the user is removed, the actor is "\"A\""
                    // and the members text is you、B、C, with no outer quotes in this branch.
                    case typeNone:
                    {
                        // Throws if "operated" is missing or not an array, and the catch turns
                        // that into the invalid-message text.
                        JsonArray jsonOperatedArray = root.get("operated").getAsJsonArray();
                        JsonArray objects = new JsonArray();
                        // The operator goes first, so index 0 always means the operator and the
                        // operated members occupy index 1 onward.
                        objects.add(jsonOperator);
                        objects.addAll(jsonOperatedArray);
                        int indexOfOperatedYou = 0;
                        boolean isOperatedYou = false;
                        for (int j = 0; j < objects.size(); j++) {
                            // Each entry must be an object with a "uid" string; one malformed
                            // entry throws and aborts the whole message.
                            String uid = objects.get(j).getAsJsonObject().get("uid").getAsString();
                            // The current user id is fetched on every pass. If it is null, equals
                            // never matches and the user counts as absent.
                            if(uid.equals(ChatManager.Instance().getUserId())){
                                indexOfOperatedYou = j;
                                isOperatedYou = true;
                                break;
                            }
                        }
                        if(isOperatedYou){
                            // Index 0 means the current user is the operator, so the localized you
                            // becomes the actor and every operated name is listed.
                            if(indexOfOperatedYou == 0){
                                String you = StringUtils.getString(R.string.you);
                                StringBuilder builder = new StringBuilder();
                                // Names are joined with the 、 separator, with none before the
                                // first. An empty operated array leaves the builder empty, so the
                                // list renders as just two quotation marks.
                                for (int j = 1; j < objects.size(); j++) {
                                    if(j == 1){
                                        builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }else {
                                        builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                // Quoting after the loop wraps the whole list once: B and C become
                                // "\"B、C\"", not two separately quoted names.
                                builder.insert(0,"\"");
                                builder.insert(builder.length(),"\"");
                                return String.format(context.getResources().getString(isLargeTribe?R.string.GroupEventCreateTribe:R.string.GroupEventCreate),you,builder);
                            }else {
                                // Here the current user is one of the operated members, and the
                                // operator's name is quoted and used as the actor.
                                String owner = "\""+objects.get(0).getAsJsonObject().get("displayname").getAsString()+"\"";
                                StringBuilder builder = new StringBuilder();
                                builder.append(StringUtils.getString(R.string.you));
                                // Removing the user's entry keeps them from being listed twice,
                                // since you already leads the builder. Index 0 is still the
                                // operator, so the loop again starts at 1 and prefixes each
                                // remaining name with 、.
                                objects.remove(indexOfOperatedYou);
                                for (int j = 1; j < objects.size() ; j++) {
                                    builder.append("、" + objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                }
                                return String.format(context.getResources().getString(isLargeTribe?R.string.GroupEventCreateTribe:R.string.GroupEventCreate),owner,builder);
                            }
                        }else {
                            // Neither role is the current user: the operator is quoted as the
                            // actor and all operated names are listed.
                            String owner = "\""+objects.get(0).getAsJsonObject().get("displayname").getAsString()+"\"";
                            StringBuilder builder = new StringBuilder();
                            for (int j = 1; j < objects.size() ; j++) {
                                if(j==1){
                                    builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                }else {
                                    builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                }
                            }
                            builder.insert(0,"\"");
                            builder.insert(builder.length(),"\"");
                            return String.format(context.getResources().getString(isLargeTribe?R.string.GroupEventCreateTribe:R.string.GroupEventCreate),owner,builder);
                        }
                    }
                    // Only the operator is read. When another member destroyed the group, their
                    // quoted name is prefixed with the localized Owner label, giving Owner
                    // followed by "\"A\"".
                    case typeDestroy:
                        {
                            if(jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())){
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupEventDestroy),you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                userNickName = StringUtils.getString(R.string.Owner)+"\""+userNickName+"\"";
                                return String.format(context.getResources().getString(R.string.GroupEventDestroy),userNickName);
                            }
                        }
                    // The new group name comes from the first operated entry's "displayname"; an
                    // empty operated array throws and yields the invalid-message text.
                    case typeUpdateName:
                        {
                            JsonArray jsonOperatedArray = root.get("operated").getAsJsonArray();
                            if(jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())){
                                String you = StringUtils.getString(R.string.you);
                                String newName = jsonOperatedArray.get(0).getAsJsonObject().get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupEventUpdateName),you,newName);
                            }else {
                                String newName = jsonOperatedArray.get(0).getAsJsonObject().get("displayname").getAsString();
                                // The operator's name goes in unquoted here, unlike in the create
                                // and destroy cases.
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupEventUpdateName),userNickName,newName);
                            }
                        }
                    // Names only the operator, as the localized you or as the plain display name
                    // with no quotes; "operated" is never read.
                    case typeUpdateExtra:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupEventUpdateExtra), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupEventUpdateExtra), userNickName);
                            }

                        }
                    // Names only the member who turned muting on; any operated members in the
                    // payload are ignored.
                    case  typeMute:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupEventMute), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupEventMute), userNickName);
                            }
                        }
                    // Same shape as typeMute, with the unmute template.
                    case  typeCancelMute:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupEventCancelMute), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupEventCancelMute), userNickName);
                            }

                        }
                    // Names only the operator who enabled invitations, unquoted when it is another
                    // member.
                    case  typeOpenInvite:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupOpenInvitedRights), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupOpenInvitedRights), userNickName);
                            }
                        }
                    // Ownership transfer, in three outcomes. Operator is you: template(you, quoted
                    // new owner). You are operated: template(Owner label, you). Neither:
                    // template(Owner label, first operated name unquoted).
                    case  typeTransfer:
                        {
                            JsonArray jsonOperatedArray = root.get("operated").getAsJsonArray();
                            JsonArray objects = new JsonArray();
                            objects.add(jsonOperator);
                            objects.addAll(jsonOperatedArray);
                            int indexOfOperatedYou = 0;
                            boolean isOperatedYou = false;
                            for (int j = 0; j < objects.size(); j++) {
                                String uid = objects.get(j).getAsJsonObject().get("uid").getAsString();
                                if(uid.equals(ChatManager.Instance().getUserId())){
                                    indexOfOperatedYou = j;
                                    isOperatedYou = true;
                                    break;
                                }
                            }
                            if(isOperatedYou){
                                if(indexOfOperatedYou == 0){
                                    String you = StringUtils.getString(R.string.you);
                                    StringBuilder builder = new StringBuilder();
                                    // The loop walks every entry, but only index 1 is appended, so
                                    // operated [B, C] still renders as "\"B\"".
                                    for (int j = 1; j < objects.size(); j++) {
                                        if(j == 1){
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }
                                    builder.insert(0,"\"");
                                    builder.insert(builder.length(),"\"");
                                    return String.format(context.getResources().getString(R.string.GroupEventTransfer),you,builder);
                                }else {
                                    // Any match past index 0 is read as the user receiving
                                    // ownership. The operator's own name is not used; only the
                                    // generic Owner label appears.
                                    String owner = StringUtils.getString(R.string.Owner);
                                    String you = StringUtils.getString(R.string.you);
                                    return String.format(context.getResources().getString(R.string.GroupEventTransfer),owner,you);
                                }
                            }else {
                                String owner = StringUtils.getString(R.string.Owner);
                                // Reads index 1 directly, so an empty operated array throws here
                                // and produces the invalid-message text.
                                String newOwner = objects.get(1).getAsJsonObject().get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupEventTransfer),owner,newOwner);
                            }
                        }
                    // Grants the manager role, using the same lookup as the create case. When the
                    // user is operated, the operator's name is left unquoted. When the user is
                    // absent, the actor is the Owner label, not the operator's name.
                    case  typeSetManage:
                        {
                            JsonArray jsonOperatedArray = root.get("operated").getAsJsonArray();
                            JsonArray objects = new JsonArray();
                            objects.add(jsonOperator);
                            objects.addAll(jsonOperatedArray);
                            int indexOfOperatedYou = 0;
                            boolean isOperatedYou = false;
                            for (int j = 0; j < objects.size(); j++) {
                                String uid = objects.get(j).getAsJsonObject().get("uid").getAsString();
                                if(uid.equals(ChatManager.Instance().getUserId())){
                                    indexOfOperatedYou = j;
                                    isOperatedYou = true;
                                    break;
                                }
                            }
                            if(isOperatedYou){
                                if(indexOfOperatedYou == 0){
                                    String you = StringUtils.getString(R.string.you);
                                    StringBuilder builder = new StringBuilder();
                                    for (int j = 1; j < objects.size(); j++) {
                                        if(j == 1){
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }else {
                                            builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }
                                    builder.insert(0,"\"");
                                    builder.insert(builder.length(),"\"");
                                    return String.format(context.getResources().getString(R.string.GroupSetManage),you,builder);
                                }else {
                                    // Unquoted here, unlike the matching create branch.
                                    String owner = objects.get(0).getAsJsonObject().get("displayname").getAsString();
                                    StringBuilder builder = new StringBuilder();
                                    builder.append( StringUtils.getString(R.string.you));
                                    objects.remove(indexOfOperatedYou);
                                    // After the removal, a size of 1 means the user was the only
                                    // operated member, so the builder stays just you; the loop
                                    // bound alone would also skip in that case.
                                    if(objects.size()>=2){
                                        for (int j = 1; j < objects.size(); j++) {

                                            builder.append("、");
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }
                                    return String.format(context.getResources().getString(R.string.GroupSetManage),owner,builder);
                                }
                            }else {
                                // The operator's display name is not read in this branch; the
                                // localized Owner label takes the actor slot instead.
                                String owner = StringUtils.getString(R.string.Owner);
                                StringBuilder builder = new StringBuilder();
                                for (int j = 1; j < objects.size(); j++) {
                                    if(j == 1){
                                        builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }else {
                                        builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                // The granted members are quoted as one list, as in the other
                                // list-building branches.
                                builder.insert(0,"\"");
                                builder.insert(builder.length(),"\"");
                                return String.format(context.getResources().getString(R.string.GroupSetManage),owner,builder);
                            }
                        }
                    // Revokes the manager role. Its branches match typeSetManage step for step and
                    // differ only in the template resource.
                    case  typeCancelManage:
                        {
                            JsonArray jsonOperatedArray = root.get("operated").getAsJsonArray();
                            JsonArray objects = new JsonArray();
                            objects.add(jsonOperator);
                            objects.addAll(jsonOperatedArray);
                            int indexOfOperatedYou = 0;
                            boolean isOperatedYou = false;
                            for (int j = 0; j < objects.size(); j++) {
                                String uid = objects.get(j).getAsJsonObject().get("uid").getAsString();
                                if(uid.equals(ChatManager.Instance().getUserId())){
                                    indexOfOperatedYou = j;
                                    isOperatedYou = true;
                                    break;
                                }
                            }
                            if(isOperatedYou){
                                if(indexOfOperatedYou == 0){
                                    String you = StringUtils.getString(R.string.you);
                                    StringBuilder builder = new StringBuilder();
                                    for (int j = 1; j < objects.size(); j++) {
                                        if(j == 1){
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }else {
                                            builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }
                                    builder.insert(0,"\"");
                                    builder.insert(builder.length(),"\"");
                                    return String.format(context.getResources().getString(R.string.GroupCancelManage),you,builder);
                                }else {
                                    // As in typeSetManage, the operator's name is passed without
                                    // quotes when the current user is among those affected.
                                    String owner = objects.get(0).getAsJsonObject().get("displayname").getAsString();
                                    StringBuilder builder = new StringBuilder();
                                    builder.append( StringUtils.getString(R.string.you));
                                    objects.remove(indexOfOperatedYou);
                                    if(objects.size()>=2){
                                        for (int j = 1; j < objects.size(); j++) {
                                            builder.append("、");
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }

                                    return String.format(context.getResources().getString(R.string.GroupCancelManage),owner,builder);
                                }
                            }else {
                                // The Owner label, not the operator's name, is the actor when the
                                // current user is not involved.
                                String owner = StringUtils.getString(R.string.Owner);
                                StringBuilder builder = new StringBuilder();
                                for (int j = 1; j < objects.size(); j++) {
                                    if(j == 1){
                                        builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }else {
                                        builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                builder.insert(0,"\"");
                                builder.insert(builder.length(),"\"");
                                return String.format(context.getResources().getString(R.string.GroupCancelManage),owner,builder);
                            }
                        }
                    // The break leaves text at its initial empty string, which the method returns
                    // after the switch.
                    case  typeNotice:
                        {
                            // no text is shown for this event
                            break;
                        }
                    // The leaver is the operator, shown as you or as their display name in quotes;
                    // "operated" is not read.
                    case  typeMemberLeave:
                        {
                            if(jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())){
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupMemberEventLeave),you);
                            }else {
                                String userNickName = "\""+jsonOperator.get("displayname").getAsString()+"\"";
                                return String.format(context.getResources().getString(R.string.GroupMemberEventLeave),userNickName);
                            }
                        }
                    // Removing members. When the user is not involved, the operator's display name
                    // is the actor, unquoted, and the removed names are quoted as one list. When
                    // the user was removed, the list starts with you followed by the other removed
                    // names.
                    case  typeMemberKickoff:
                        {
                            JsonArray jsonOperatedArray = root.get("operated").getAsJsonArray();
                            JsonArray objects = new JsonArray();
                            objects.add(jsonOperator);
                            objects.addAll(jsonOperatedArray);
                            int indexOfOperatedYou = 0;
                            boolean isOperatedYou = false;
                            for (int j = 0; j < objects.size(); j++) {
                                String uid = objects.get(j).getAsJsonObject().get("uid").getAsString();
                                if(uid.equals(ChatManager.Instance().getUserId())){
                                    indexOfOperatedYou = j;
                                    isOperatedYou = true;
                                    break;
                                }
                            }
                            if(isOperatedYou){
                                // The current user did the removing, so every removed member is
                                // listed after you.
                                if(indexOfOperatedYou == 0){
                                    String you = StringUtils.getString(R.string.you);
                                    StringBuilder builder = new StringBuilder();
                                    for (int j = 1; j < objects.size(); j++) {
                                        if(j == 1){
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }else {
                                            builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }
                                    builder.insert(0,"\"");
                                    builder.insert(builder.length(),"\"");
                                    return String.format(context.getResources().getString(R.string.GroupMemberEventKickoff),you,builder);
                                }else {
                                    // The operator who removed the user is named unquoted. The
                                    // user's entry is then dropped so they appear only once, at
                                    // the head of the list.
                                    String owner = objects.get(0).getAsJsonObject().get("displayname").getAsString();
                                    StringBuilder builder = new StringBuilder();
                                    builder.append( StringUtils.getString(R.string.you));
                                    objects.remove(indexOfOperatedYou);
                                    if(objects.size()>=2){
                                        for (int j = 1; j < objects.size(); j++) {
                                            builder.append("、");
                                            builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                        }
                                    }
                                    return String.format(context.getResources().getString(R.string.GroupMemberEventKickoff),owner,builder);
                                }
                            }else {
                                // Unlike the manager cases, this branch keeps the operator's real
                                // name rather than the Owner label.
                                String owner = objects.get(0).getAsJsonObject().get("displayname").getAsString();
                                StringBuilder builder = new StringBuilder();
                                for (int j = 1; j < objects.size(); j++) {
                                    if(j == 1){
                                        builder.append(objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }else {
                                        builder.append("、" +objects.get(j).getAsJsonObject().get("displayname").getAsString());
                                    }
                                }
                                builder.insert(0,"\"");
                                builder.insert(builder.length(),"\"");
                                return String.format(context.getResources().getString(R.string.GroupMemberEventKickoff),owner,builder);
                            }
                        }
                    // The operator is the member who joined. Apart from creation, this is the only
                    // case that reads isLargeTribe, which picks between the tribe and ordinary
                    // templates.
                    case  typeJoinByScan:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(isLargeTribe?R.string.GroupJoinByScanTribe:R.string.GroupJoinByScan), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(isLargeTribe?R.string.GroupJoinByScanTribe:R.string.GroupJoinByScan), userNickName);
                            }
                        }
                    // Names only the operator who turned invitations off.
                    case  typeCancelInvite:
                    {
                        if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                            String you = StringUtils.getString(R.string.you);
                            return String.format(context.getResources().getString(R.string.GroupCancelInvitedRights), you);
                        }else {
                            String userNickName = jsonOperator.get("displayname").getAsString();
                            return String.format(context.getResources().getString(R.string.GroupCancelInvitedRights), userNickName);
                        }
                    }
                    // Names only the operator who enabled join approval.
                    case  typeOpenApproval:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupOpenApproval), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupOpenApproval), userNickName);
                            }
                        }
                    // Names only the operator who disabled join approval.
                    case  typeCancelApproval:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupCancelApproval), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupCancelApproval), userNickName);
                            }
                        }
                    // Names only the operator who enabled joining by scan.
                    case  typeOpenScan:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupOpenScan), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupOpenScan), userNickName);
                            }
                        }
                    // Names only the operator who disabled joining by scan.
                    case typeCancelScan:
                        {
                            if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                                String you = StringUtils.getString(R.string.you);
                                return String.format(context.getResources().getString(R.string.GroupCancelScan), you);
                            }else {
                                String userNickName = jsonOperator.get("displayname").getAsString();
                                return String.format(context.getResources().getString(R.string.GroupCancelScan), userNickName);
                            }
                        }
                    // Both branches return the same template without formatting, so the text does
                    // not change with who switched protection on. The comparison still needs a
                    // "uid" in the operator, or the call throws.
                    case  typeOpenProtect:{
                        if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                            String you = StringUtils.getString(R.string.you);
                           return context.getResources().getString(R.string.GroupOpenProtectMode);
                        }else {
                            String userNickName = jsonOperator.get("displayname").getAsString();
                            return  context.getResources().getString(R.string.GroupOpenProtectMode);
                        }
                    }
                    // Same as typeOpenProtect with the close template. The non-user branch still
                    // reads "displayname", so its absence throws and yields the invalid-message
                    // text.
                    case  typeCloseProtect:{
                        if (jsonOperator.get("uid").getAsString().equals(ChatManager.Instance().getUserId())) {
                            String you = StringUtils.getString(R.string.you);
                            return context.getResources().getString(R.string.GroupCloseProtectMode);
                        }else {
                            String userNickName = jsonOperator.get("displayname").getAsString();
                            return  context.getResources().getString(R.string.GroupCloseProtectMode);
                        }
                    }
                    // Returns the payload's own "content" text unchanged. TextUtils.isEmpty treats
                    // an empty string as absent and substitutes the tribe-created template. A
                    // missing "content" key makes get return null, so the call throws.
                    case  typeContent:{
                        String  content = root.get("content").getAsString();
                        if (!TextUtils.isEmpty(content)){
                            return  content;
                        }else {
                            return  context.getResources().getString(R.string.TribeGroupCreateSuccess);
                        }
                    }
                    // Any type with no case, such as 3 or a code outside the known set, returns
                    // the payload's own "message" string, which must be present.
                    default:
                        return root.get("message").getAsString();
                }
            }
        }catch (Exception e){
            // Catching Exception covers Gson syntax errors, missing keys, elements of the wrong
            // kind and out-of-range array indexes alike. The stack trace is printed, and the
            // caller gets a fixed string instead of an exception.
            e.printStackTrace();
            text = "message is invalid";
        }
        // Only reached after the notice break, a non-object root or the catch; every other path
        // has already returned.
        return text;

    }

}
