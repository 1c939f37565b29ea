/*
 * Turns a soter process error code into a Chinese message for display, covering the two app-level
 * codes from SoterErrorCodes plus a fixed set of numeric codes.
 */
package com.jalrino.talk.soter.model;

public class SoterErrorMessages {

    /**
     * Static and stateless, so it needs no instance; it never returns null, since the default and
     * every case assign a literal.
     */
    public static String getErrorMessage(int errorCode) {
        // Default for any code without a case: for example 5, 1013, 1017 and 1022 all return this
        // unknown-error text.
        String errorMessage = "未知错误";

        // Case order does not matter since each case breaks; getErrorMessage(1020) matches one
        // case and returns the user-cancelled text.
        switch (errorCode) {
            case 1:
                errorMessage = "参数错误";
                break;
            case 4:
                errorMessage = "请求失败";
                break;
            case 3:
                errorMessage = "请求不存在";
                break;
            case 2:
                errorMessage = "不支持soter";
                break;
            case 1001:
                errorMessage = "意外用途";
                break;
            case 1002:
                errorMessage = "远程获取soter支持情况失败";
                break;
            case 1003:
                errorMessage = "上传请求失败";
                break;
            case 1004:
                errorMessage = "上传密钥失败";
                break;
            case 1005:
                errorMessage = "密钥已经过期";
                break;
            case 1006:
                errorMessage = "密钥不存在";
                break;
            case 1007:
                errorMessage = "初始化签名失败";
                break;
            case 1008:
                errorMessage = "wrapper 未初始化";
                break;
            case 1009:
                errorMessage = "集合中密钥密钥";
                break;
            case 1010:
                errorMessage = "网络 wrapper 不存在";
                break;
            case 1011:
                errorMessage = "上下文实例不存在";
                break;
            case 1012:
                errorMessage = "没有指纹记录";
                break;
            case 1014:
                errorMessage = "获取挑战因子";
                break;
            case 1015:
                errorMessage = "开始认证失败";
                break;
            case 1016:
                errorMessage = "指纹认证失败";
                break;
            case 1018:
                errorMessage = "签名失败";
                break;
            case 1019:
                errorMessage = "上传或校验签名失败";
                break;
            case 1020:
                errorMessage = "用户取消";
                break;
            case 1021:
                errorMessage = "指纹已锁定";
                break;
            case 1023:
                errorMessage = "添加任务失败";
                break;
            case 1024:
                errorMessage = "没有提供业务场景";
                break;
            case 1025:
                errorMessage = "帐号salt过长";
                break;
            case 1026:
                errorMessage = "名称过长";
                break;
            case 1027:
                errorMessage = "签名无效";
                break;
            // These labels work because the interface fields are compile-time constants; each must
            // differ from every numeric label here, or the switch fails to compile.
            case SoterErrorCodes.GET_KEY_FAILED:
                errorMessage = "获取密钥失败";
                break;
            case SoterErrorCodes.PASSWORD_PAY_FAILED:
                errorMessage = "密码支付失败";
                break;
            case 7:
                errorMessage = "移除密钥";
                break;
            case 6:
                errorMessage = "生成密钥失败";
                break;
            // Code 0 maps to a success text, so callers passing every result code through here
            // also get a message for success.
            case 0:
                errorMessage = "成功";
                break;
        }

        return errorMessage;
    }
}
