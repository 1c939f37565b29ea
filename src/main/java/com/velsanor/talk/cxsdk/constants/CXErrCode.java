/*
 * Holds integer result codes and matching message strings as constants. The RES_CODE_ values step
 * by hundreds from 200 for success, while every CODE_ value ends in 44 and pairs by name with a
 * message string.
 */
package com.velsanor.talk.cxsdk.constants;

/**
 * 错误码
 */
public class CXErrCode {

    /**
     * 300 marks a cancelled request and sits apart from the error codes 400 to 700.
     */
    public static final int RES_CODE_CANCEL = 300;

    public static final int RES_CODE_SUCCESS = 200;
    public static final int RES_CODE_CXAPP_ERROR = 400;
    public static final int RES_CODE_ILLEGAL_REQUEST = 500;
    public static final int RES_CODE_UNKNOWN_TYPE = 600;
    public static final int RES_CODE_PARAMETERS_ERROR = 700;

    public static final int CODE_APPNOTINSTALLED_ERROR = 244;
    public static final int CODE_APPSIGNATURE_ERROR = 344;
    public static final int CODE_DATA_ERROR = 444;
    public static final int CODE_PARAMETER_ERROR = 544;
    public static final int CODE_LOCAL_ERROR = 644;
    public static final int CODE_RESPONSE_ERROR = 744;

    public final static String APPNOTINSTALLED_ERROR = "未安装MinaAPP";
    public final static String APPSIGNATURE_ERROR = "MinaAPP签名校验失败";
    public final static String DATA_ERROR = "初始化失败,服务器数据异常,请检查后台配置";
    public final static String PARAMETER_ERROR = "参数错误";
    public final static String LOCAL_ERROR = "初始化失败,请稍后重试";

    public final static String RESPONSE_ERROR = "返回数据异常,请检查后台配置";
    /**
     * UNKNOW has no numeric code among these constants.
     */
    public final static String UNKNOW = "初始化失败,错误未知";


}
