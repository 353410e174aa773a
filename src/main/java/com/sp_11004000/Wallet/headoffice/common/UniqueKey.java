package com.sp_11004000.Wallet.headoffice.common;

/**
 * 该类是整个钱包应用程序的常量key所在
 */
public class UniqueKey {
    /**
     * SP的唯一标识
     */
    public static final String SP_ID = "11004000";
    /**
     * AID is the only field here that is not final, so it can be reassigned at runtime.
     */
    public static String AID = "AID";
    /**
     * 组织代码
     */
    public static final String ORGANIZE_CODE = "02";
    /**
     * 信用卡AID
     */
    public static final String APP_AID_CREDIT = "A0000003330101020063020000000301";
    /**
     * 借记卡钱包余额AID
     */
    public static final String APP_AID_ECASH_DEBIT = "A0000003330101010003020000000201";
    /**
     * 钱包余额AID
     */
    public static final String APP_AID_ECASH = "A0000003330101060003020000000101";
    /**
     * 身份证类型
     */
    public static final String USERINFO_IDTYPE = "IDType";
    /**
     * 身份证号码
     */
    public static final String USERINFO_IDVALUE = "IDValue";
    /**
     * 姓名
     */
    public static final String USERINFO_NAME = "Name";
    /**
     * 手机号
     */
    public static final String USERINFO_PHONENO = "PhoneNO";
    /**
     * 冲正请求交易码
     */
    public static final String PROCODE_REVERSAL_REQUEST = "04";
    /**
     * 申请在SE上安装金融类应用的请求数据包交易码
     */
    public static final String PROCODE_INSTALL_APP = "91";
    /**
     * 申请删除SE上金融类应用的请求数据包交易码
     */
    public static final String PROCODE_UNINSTALL_APP = "92";
    /**
     * 存款申请QCRequest命令中数据包的业务代码：圈存或脚本申请
     */
    public static final String PROCODE_QC_REQUEST = "01";
    /**
     * 存款申请QCRequest命令中数据包的业务代码：圈存或脚本结果通知
     */
    public static final String PROCODE_QC_REQ_RESULT_NOTICE = "02";

    /**
     * 宿主Client API请求TSM服务器端返回Response数据包中的返回值：00
     */
    public static final String RESPONSE_RESULT_ACCEPT = "00";
    /**
     * 宿主Client API请求TSM服务器端返回Response数据包中的返回值：01
     */
    public static final String RESPONSE_RESULT_SUCCESS = "01";
    /**
     * 宿主Client API请求TSM服务器端返回Response数据包中的返回值：02
     */
    public static final String RESPONSE_RESULT_FALSE = "02";

    /**
     * 宿主Client API请求TSM服务器端返回Response数据包中的返回值：9000
     */
    public static final String RESPONSE_SUCCESS = "9000";

    /**
     * 标示申请或通知写卡脚本成功
     */
    public static final String WRITE_CARD_NOTICE_OK = "0";
    /**
     * 标示申请或通知写卡脚本失败
     */
    public static final String WRITE_CARD_NOTICE_NG = "1";

    /**
     * 程序支持的最大金额1000，单位元
     */
    public static final int WALLET_MAX_AMOUNT = 1000;

    /**
     * 申请删除SE上应用，一次删除的信用卡数目
     */
    public static final int DELETE_MAX_AMOUNT = 1;

    /**
     * 身份证的证件类型代码
     */
    public static final String IDTYPE_NATIONAL_ID_CARD = "01";
    /**
     * 固定值[充值类]
     */
    public static final String TRANS_DJ = "98";
    /**
     * 固定值[充值类]
     */
    public static final String TRANS_TSM = "TSM";

    /**
     * 钱包界面充值金额
     */
    public static final String[] rechargeAmount = {"10", "20", "50", "100"};
}
