/*
 * Holds the gateway's eight-digit status codes, a message text for each, and a lookup from code to
 * message. Each code sits in a constant with a short suffix name, such as _14 for "00100004". Next
 * to it, a constant named after the code's digits holds the text, and getRespMsg links the two by
 * exact string comparison.
 */
package com.sp_11002001.wallet.client.framework.util;

/**
 * @Des 安全网关回补报文状态码
 */
public class Status {
    /**
     * The success code PublicKeyUtils tests for; every other status is handled there as a failure.
     */
    public final static String _00 = "00000000";
    public final static String _00000000 = "成功处理";

    public final static String _01 = "00000001";
    public final static String _00000001 = "操作失败";

    /**
     * _02 and _22 are distinct codes whose message texts are identical.
     */
    public final static String _02 = "00000002";
    public final static String _00000002 = "无效的请求命令类型";

    public final static String _11 = "00100001";
    public final static String _00100001 = "对端系统无此操作权限";

    public final static String _12 = "00100002";
    public final static String _00100002 = "系统安全条件不满足，认证错误";

    public final static String _13 = "00100003";
    public final static String _00100003 = "系统错误";

    public final static String _14 = "00100004";
    public final static String _00100004 = "参数值错误";

    public final static String _15 = "00100005";
    public final static String _00100005 = "用户卡信息无效";

    public final static String _16 = "00100006";
    public final static String _00100006= "业务状态无效";

    public final static String _17 = "00100007";
    public final static String _00100007= "卡片状态异常";

    public final static String _21 = "00200001";
    public final static String _00200001= "登录账号错误";

    public final static String _22 = "00200002";
    public final static String _00200002= "无效的请求命令类型";

    public final static String _23 = "00200003";
    public final static String _00200003= "报文格式错误";

    public final static String _24 = "00200004";
    public final static String _00200004= "系统忙";

    public final static String _30 = "00300000";
    public final static String _00300000= "操作成功";

    public final static String _31 = "00301000";
    public final static String _00301000= "操作成功，但需等待GPAC更新。";

    public final static String _32 = "00310000";
    public final static String _00310000= "系统异常";

    public final static String _33 = "00311000";
    public final static String _00311000= "与期望状态字不符";

    /**
     * Fallback text for any status code not listed above.
     */
    public final static String other = "不明原因错误";

    /**
     * Compares each known code in turn, calling equals on the constant, so a null statusCode
     * matches nothing and returns other instead of throwing. Matching is exact: "00100003" returns
     * the _00100003 text, while "100003" or a padded code falls through to other.
     */
    public static String getRespMsg(String statusCode)
    {
        String RespMsg;
        if (_00.equals(statusCode)) {
            RespMsg = _00000000;
        }
        else if (_01.equals(statusCode)){
            RespMsg = _00000001;
        }
        else if (_02.equals(statusCode)){
            RespMsg = _00000002;
        }
        else if (_11.equals(statusCode)){
            RespMsg = _00100001;
        }
        else if (_12.equals(statusCode)){
            RespMsg = _00100002;
        }
        else if (_13.equals(statusCode)){
            RespMsg = _00100003;
        }
        else if (_14.equals(statusCode)){
            RespMsg = _00100004;
        }
        else if (_15.equals(statusCode)){
            RespMsg = _00100005;
        }
        else if (_16.equals(statusCode)){
            RespMsg = _00100006;
        }
        else if (_17.equals(statusCode)){
            RespMsg = _00100007;
        }
        else if (_21.equals(statusCode)){
            RespMsg = _00200001;
        }
        else if (_22.equals(statusCode)){
            RespMsg = _00200002;
        }
        else if (_23.equals(statusCode)){
            RespMsg = _00200003;
        }
        else if (_24.equals(statusCode)){
            RespMsg = _00200004;
        }
        else if (_30.equals(statusCode)){
            RespMsg = _00300000;
        }
        else if (_31.equals(statusCode)){
            RespMsg = _00301000;
        }
        else if (_32.equals(statusCode)){
            RespMsg = _00310000;
        }
        else if (_33.equals(statusCode)){
            RespMsg = _00311000;
        }
        else{
            RespMsg = other;
        }

        return RespMsg;
    }

}
