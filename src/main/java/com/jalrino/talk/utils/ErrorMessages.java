/*
 * Maps numeric result codes to Chinese user-facing messages with a single switch, and any code not
 * listed yields a generic unknown-error text that includes the code. Case order has no effect
 * because each code appears only once.
 */
package com.jalrino.talk.utils;

public class ErrorMessages {

    /**
     * Codes 200 through 514, plus 315, 408 and 422, carry general request and server results; 200
     * is the success code among them.
     */
    public static String messageForCode(int code) {
        String message;
        switch (code) {
            case 200: message = "操作成功"; break;
            case 201: message = "客户端版本不对，需升级sdk"; break;
            case 301: message = "被封禁"; break;
            case 302: message = "用户名或密码错误"; break;
            case 403: message = "非法操作或没有权限"; break;
            case 404: message = "对象不存在"; break;
            case 405: message = "参数长度过长"; break;
            case 406: message = "对象只读"; break;
            case 413: message = "验证失败(短信服务)"; break;
            case 414: message = "参数错误"; break;
            case 415: message = "客户端网络问题"; break;
            case 416: message = "频率控制"; break;
            case 417: message = "重复操作"; break;
            case 418: message = "通道不可用(短信服务)"; break;
            case 419: message = "数量超过上限"; break;
            case 431: message = "HTTP重复请求"; break;
            case 500: message = "服务器内部错误"; break;
            case 503: message = "服务器繁忙"; break;
            case 508: message = "无效协议"; break;
            case 514: message = "服务不可用"; break;
            case 315: message = "IP限制"; break;
            case 422: message = "账号被禁用"; break;
            case 408: message = "客户端请求超时"; break;
            // Codes 801 to 810 cover group actions and include the success messages 808 and 810.
            case 801: message = "群人数达到上限"; break;
            case 802: message = "没有权限"; break;
            case 803: message = "群不存在"; break;
            case 804: message = "用户不在群"; break;
            case 805: message = "群类型不匹配"; break;
            case 806: message = "创建群数量达到限制"; break;
            case 807: message = "群成员状态错误"; break;
            case 808: message = "申请成功"; break;
            case 809: message = "已经在群内"; break;
            case 810: message = "邀请成功"; break;
            // Codes 9102, 9103 and 11001 concern calls, and 7101 reports being blacklisted by the
            // other side.
            case 9102: message = "通道失效"; break;
            case 9103: message = "已经在他端对这个呼叫响应过了"; break;
            case 11001: message = "通话不可达，对方离线状态"; break;
            case 7101: message = "对方已将你加入黑名单"; break;
            // Codes 10431 to 10441 cover registration, login and app records.
            case 10431: message = "输入email不是邮箱"; break;
            case 10432: message = "输入mobile不是手机号码"; break;
            case 10433: message = "注册输入的两次密码不相同"; break;
            case 10434: message = "企业不存在"; break;
            case 10435: message = "登陆密码或账号不对"; break;
            case 10436: message = "app不存在"; break;
            case 10437: message = "email已注册"; break;
            case 10438: message = "手机号已注册"; break;
            case 10441: message = "app名字已经存在"; break;
            // Codes in the 200xx range report group and friend rule failures such as non-friends,
            // real-name checks and banned words.
            case 20040: message = "被邀请人包含官方客服号，请修改后再试"; break;
            case 20041: message = "被邀请人包含非好友，请修改后再试"; break;
            case 20042: message = "群二维码未开启，无法入群"; break;
            case 20043: message = "此操作需完成实名认证"; break;
            case 20044: message = "被邀请人需完成实名认证"; break;
            case 20045: message = "该用户已注销或被封禁"; break;
            case 20055: message = "锁定期内无法转让群主，请稍后再试"; break;
            // 20066 falls through to share the rate-limit message with 20080.
            case 20066:
            case 20080: message = "操作频繁，请稍后再试"; break;
            case 20070: message = "当前群名称包含违禁词，请修改后再试"; break;
            case 20071: message = "群成员信息包含敏感词，请修改后再试"; break;
            case 20010: message = "不支持直接添加好友"; break;
            case 20011: message = "验证内容过长，请修改后再试"; break;
            case 20012: message = "对方不允许加好友"; break;
            // Codes 998, 999 and 1000 are local packing and client errors, and 13001 to 13005 are
            // chatroom states.
            case 998: message = "解包错误"; break;
            case 999: message = "打包错误"; break;
            case 1000: message = "本地操作异常"; break;
            case 13001: message = "IM主连接状态异常"; break;
            case 13002: message = "聊天室状态异常"; break;
            case 13003: message = "账号在黑名单中,不允许进入聊天室"; break;
            case 13004: message = "在禁言列表中,不允许发言"; break;
            case 13005: message = "用户的聊天室昵称、头像或成员扩展字段被反垃圾"; break;
            default:
                // Unknown codes, including negative ones, get the code appended; for example, 12
                // yields the prefix followed by "12".
                message = "未知错误，错误码：" + code;
                break;
        }
        return message;
    }
}
