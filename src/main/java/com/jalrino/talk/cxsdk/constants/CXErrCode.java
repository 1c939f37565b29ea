/*
 * Integer result codes and message strings for SDK outcomes. The RES_CODE values step by hundreds
 * from 200 to 700. The CODE_ values all end in 44, and each is followed by a String holding its
 * text, so a caller can report a code and its message together.
 */
package com.jalrino.talk.cxsdk.constants;

public class CXErrCode {
    /**
     * 操作成功，响应成功的服务器数据
     */
    public static final int RES_CODE_SUCCESS = 200;

    /**
     * 用户取消
     */
    public static final int RES_CODE_CANCEL = 300;

    /**
     * 出现异常
     */
    public static final int RES_CODE_CXAPP_ERROR = 400;

    /**
     * 请求非法
     */
    public static final int RES_CODE_ILLEGAL_REQUEST = 500;

    /**
     * 未知类型
     */
    public static final int RES_CODE_UNKNOWN_TYPE = 600;

    /**
     * 参数错误
     */
    public static final int RES_CODE_PARAMETERS_ERROR = 700;

    /*
     * 未安装MinaAPP
     */
    public static final int CODE_APPNOTINSTALLED_ERROR = 244;
    /**
     * Text that goes with code 244 above.
     */
    public static final String APPNOTINSTALLED_ERROR = "未安装MinaAPP";

    /*
     * MinaAPP签名校验失败
     */
    public static final int CODE_APPSIGNATURE_ERROR = 344;
    /**
     * Text that goes with code 344 above.
     */
    public static final String APPSIGNATURE_ERROR = "MinaAPP签名校验失败";

    /*
     * 初始化失败,请稍后重试
     */
    public static final int CODE_LOCAL_ERROR = 644;
    /**
     * Text that goes with code 644 above.
     */
    public static final String LOCAL_ERROR = "初始化失败,请稍后重试";

    /*
     * 参数错误
     */
    public static final int CODE_PARAMETER_ERROR = 544;
    public static final String PARAMETER_ERROR = "参数错误";

    /*
     * 初始化失败,服务器数据异常,请检查后台配置
     */
    public static final int CODE_DATA_ERROR = 444;
    /**
     * Text that goes with code 444; unlike LOCAL_ERROR, it points at the server data and its
     * configuration.
     */
    public static final String DATA_ERROR = "初始化失败,服务器数据异常,请检查后台配置";

    /*
     * 返回数据异常,请检查后台配置
     */
    public static final int CODE_RESPONSE_ERROR = 744;
    public static final String RESPONSE_ERROR = "返回数据异常,请检查后台配置";

    /*
     * 初始化失败,错误未知
     */
    public static final String UNKNOW = "初始化失败,错误未知";
}
