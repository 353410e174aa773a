/*
 * Builds the endpoint addresses the client talks to. Most public methods join a base address with
 * a fixed path and operation code, and return the result without any network or database access.
 * The private getCfrontOrRounter helper picks that base from one of three fixed keys: C_FRONT,
 * VER_ROUNTER or FINANCE_MODULE. Two methods work differently: getUrl and getInterceptUrl read a
 * per-module route row through MyDBHelper and build or pick an address from its fields. Calls
 * share no state apart from the static constants and the mutable LITTLE_FUND prefix, so the
 * builders can be called in any order.
 */
package com.unicom.wopay.utils.net;

import android.content.Context;

import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.database2.MyDBHelper;

import java.util.HashMap;

/**
 * All members are static and the class holds no instance state, so it is used only through its
 * static methods. Most builders take a Context and pass it on to getCfrontOrRounter, which does
 * not read it.
 */
public class RequestUrlBuild {
    /**
     * Compile-time boolean and int constants like this one, and the IS_PRODUCTION, IS_NFC and
     * IS_NEW_FUND flags below, are inlined by the Java compiler into every class that reads them.
     * A changed value only takes effect once those classes are recompiled.
     */
    public static final boolean IS_COUPON = true;
    /**
     * Key passed to getCfrontOrRounter to select the https front base. Most account, payment,
     * query and agreement builders use it.
     */
    private static final String C_FRONT = "cFront";
    /**
     * Key that selects the plain http router base, used by the version-control builders BB01 to
     * BB05 and ASK_BB06.
     */
    private static final String VER_ROUNTER = "verRounter";
    /**
     * Although it holds a path, this value only serves as a lookup key. getCfrontOrRounter maps it
     * to the finance base, and the path text itself never appears in any address built here.
     */
    private static final String FINANCE_MODULE = "wocaifu/wcfTestAction.action";
    public static final String JICHENG_URL = "http://203.0.113.11:8084";
    public static final int IS_PRODUCTION = 1;
    public static final boolean IS_NFC = true;
    public static final boolean IS_NEW_FUND = true;
    /**
     * Log tag equal to the simple class name, "RequestUrlBuild", used by the log calls in getUrl.
     */
    private static final String TAG = RequestUrlBuild.class.getSimpleName();
    /**
     * Operation prefix appended after the finance base by the CXHB, CXB, QYB, SGB, KBB and SHB
     * builders. It is public and not final, so a reassignment elsewhere changes every address
     * those builders return from then on. getFinanceUrl returns the same text as a fixed literal
     * and is not affected.
     */
    public static String LITTLE_FUND = "/wocaifu/wcf3Action.action?operation=";

    public static final String IPANDPORT = "http://203.0.113.10:8083";

    /**
     * Returns one fixed absolute address. Unlike the other builders it takes no Context and does
     * not go through getCfrontOrRounter, so the base keys have no effect on it.
     */
    public static String getSysminiUrl() {
        return "https://epay.paygate.example/symini";
    }

    /**
     * Looks up the route row stored for moduleName and returns its verPushNum field, or an empty
     * string when there is no row or the lookup fails. For example, a row whose verPushNum is "3"
     * yields "3", while a module with no row yields "".
     */
    public static String getInterceptUrl(Context context, String moduleName) {
        String url = "";
        // A new helper is created on every call over the context's ContentResolver. A null context
        // therefore throws here, before the try block, and is not turned into an empty result.
        MyDBHelper mDBHelper = new MyDBHelper(context.getContentResolver());
        try {
            HashMap<String, String> hashMap = mDBHelper
                    .GetVerRounteByModuleName(moduleName);
            // An empty map leaves url as the empty string. A null map makes size() throw, and the
            // catch below turns that into the same empty result.
            if (hashMap.size() > 0) {
                // If the row has no verPushNum entry, get returns null and toString throws
                // NullPointerException. That is also caught and reported as an empty string.
                url = hashMap.get("verPushNum").toString();
            }
        } catch (Exception e) {
            // Every exception inside the try is swallowed and reported as "". Callers cannot tell
            // a missing row from a lookup error and must treat the empty string as meaning no
            // value.
            url = "";
        }
        return url;
    }


    public static String getUrl(Context context, String moduleName) {
        // Logs at error level through MyLog on every call, including normal ones, and logs the
        // resulting url again further down.
        MyLog.e(TAG, "getUrl.moduleName=" + moduleName);
        String url = "";
        // As in getInterceptUrl, a fresh helper over the ContentResolver is created per call, and
        // a null context throws here.
        MyDBHelper dHelp = new MyDBHelper(context.getContentResolver());
        HashMap<String, String> map = dHelp.GetVerRounteByModuleName(moduleName);
        // A null map and an empty map both take the else branch: they log and leave url as "".
        if (map != null && !map.isEmpty()) {
            if (map.size() > 0) {
                // The port is appended only when verServerPort is present, is not the literal text
                // "null" and is not empty. The text check covers values stored as the string
                // "null" rather than as a real null. get is called again for each test, so the map
                // is read several times for this one key.
                if (map.get("verServerPort") != null && !map.get("verServerPort").toString().equals("null")
                        && !"".equals(map.get("verServerPort").toString())) {
                    url = map.get("verTreaty").toString() + "://"
                            + map.get("verServerIP").toString() + ":" + map.get("verServerPort").toString();
                } else {
                    url = map.get("verTreaty").toString() + "://"
                            + map.get("verServerIP").toString();
                }
            }
            MyLog.e(TAG, "getUrl.url=" + url);
        } else {
            // The empty result is returned as is. A caller that appends a path to it ends up with
            // a relative path and no host.
            MyLog.e(TAG, "url is null...............");
        }

        return url;
    }

    /**
     * Maps a key to one of three hard-coded bases: C_FRONT to the https front base, VER_ROUNTER to
     * the http router base, and FINANCE_MODULE to a second https front base on another port. The
     * context argument is not read. Any other key returns "", so a builder passing an unknown key
     * returns only its path. A null moduleName throws NullPointerException from equals; every
     * caller in this class passes one of the constants.
     */
    private static String getCfrontOrRounter(Context context,String moduleName){
        String cFront = "";
        if (moduleName.equals(C_FRONT)) {
            cFront = "https://front.paygate.example:55352";
        }else if(moduleName.equals(VER_ROUNTER)){
            cFront = "http://router.paygate.example:55351";
        }else if (moduleName.equals(FINANCE_MODULE)){
            cFront = "https://front.paygate.example:55353";
        }
        // The returned base has no trailing slash. Every path appended by the builders begins with
        // one, so base and path join without a doubled or missing separator.
        return cFront;
    }
    /**
     * 查询软件最新版本的接口
     *
     * @return "/payfront_vercontrol/verControl.action?operation=BB01"
     */
    public static String getUrl_BB01(Context activity) {

        // The result is the router base followed by the path, so callers receive a full http
        // address, not just the path shown in the method comment. The same joining applies to
        // every builder that calls getCfrontOrRounter.
        return getCfrontOrRounter(activity, VER_ROUNTER) + "/payfront_vercontrol/verControl.action?operation=BB01";
    }

    /**
     * 查询软件模块地址的接口
     *
     * @return "/payfront_vercontrol/verRhControl.action?NFC=1"
     */
    public static String getUrl_BB02(Context activity) {
        // The NFC=1 query parameter is part of the fixed text. A caller adding parameters of its
        // own must join them with & rather than ?.
        return getCfrontOrRounter(activity, VER_ROUNTER) + "/payfront_vercontrol/verRhControl.action?NFC=1";
    }

    /**
     * 查询操作系统最新版本的接口
     *
     * @return "/payfront_vercontrol/verRhSysControl.action"
     */
    public static String getUrl_BB03(Context activity) {
        // Like BB01, BB02, BB04 and BB05, this goes through the router key. Changing the
        // VER_ROUNTER branch of getCfrontOrRounter moves all of them together.
        return getCfrontOrRounter(activity, VER_ROUNTER) + "/payfront_vercontrol/verRhSysControl.action";
    }

    /**
     * 软件更新下载地址的接口
     *
     * @return "/payfront_vercontrol/versionUpdate.action"
     */
    public static String getUrl_BB04(Context activity) {
        // Returns the router base plus the versionUpdate path with no query string, so any
        // parameters must be added by the caller after a ?.
        return getCfrontOrRounter(activity, VER_ROUNTER) + "/payfront_vercontrol/versionUpdate.action";
    }

    /**
     * Lbs版本更新下载地址的接口
     *
     * @return "/payfront_vercontrol/versionLBS.action"
     */
    public static String getUrl_BB05(Context activity) {
        return getCfrontOrRounter(activity, VER_ROUNTER) + "/payfront_vercontrol/versionLBS.action";
    }

    /**
     * 判断帐号是否已经注册过接口（校验账号手机号是否存用于申请短信验证码）
     *
     * @return "/payFront2/askAccount.action?operation=YZ04"
     */
    public static String getUrl_YZ04(Context activity) {
        // This is the first of the front builders. C_FRONT selects the https front base, and the
        // code after operation= picks the server-side function. Many builders therefore share one
        // action path and differ only in that code.
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ04";
    }

    /**
     * 增值服务查询明细的接口（BB06）
     *
     * @return "/payfront_vercontrol/versionUpdateNC.action?operation=BB06";
     */
    public static String ASK_BB06(Context activity) {
        // replace swaps every occurrence of "https" in the base for "http". The router base
        // already begins with http, so at present the call leaves it unchanged. It would only take
        // effect if the VER_ROUNTER branch of getCfrontOrRounter held an https address. The
        // versionUpdateNC path is then appended unchanged.
        return getCfrontOrRounter(activity, VER_ROUNTER).replace("https", "http") + "/payfront_vercontrol/versionUpdateNC.action?operation=BB06";
    }


    /**
     * 通过验证码设置登录密码的接口
     *
     * @return "/payFront2/askAccount.action?operation=YZ06"
     */
    public static String getUrl_YZ06(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ06";
    }

    /**
     * 为账户绑定手机号的接口
     *
     * @return "/payFront2/askAccount.action?operation=YZ07"
     */

    public static String getUrl_YZ07(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ07";
    }

    /**
     * 申请短信验证码的接口
     *
     * @return "/payFront2/askAccount.action?operation=YZ08"
     */
    public static String getUrl_YZ08(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ08";
    }

    /**
     * 注销（方式一）的接口
     *
     * @return "/payFront2/askAccount.action?operation=YZ09"
     */
    public static String getUrl_YZ09(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ09";
    }

    /**
     * 校验验证码的接口
     *
     * @return "/payFront2/askAccount.action?operation=YZ10"
     */
    public static String getUrl_YZ10(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ10";
    }

    /**
     * 注销（方式二）的接口
     *
     * @return "/payFront2/askAccount.action?operation=YZ05"
     */
    public static String getUrl_YZ05(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=YZ05";
    }

    /**
     * 原密码修改密码的接口
     *
     * @return "/payFront2/askAccount.action?operation=JH01"
     */
    public static String getUrl_JH01(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=JH01";
    }

    /**
     * 通过短信验证修改登录密码的接口
     *
     * @return "/payFront2/askAccount.action?operation=DL03"
     */
    public static String getUrl_DL03(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=DL03";
    }


    /**
     * 修改登陆密码(nfc获取地址，此接口为修改登录密码接口NFC--8显示且登录密码存在时调用
     * YZ06/YZ10(nfc获取地址，此接口为忘记密码NFC--8&DL03NFC--9显示且忘记密码
     * 接口调用成功。将原淘宝SP01地址（带参）给该接口)DL04固定值地址  RZ02获取实名制图片
     *
     * @return "/payFront2/askAccount.action?operation=DL04"
     */
    public static String getUrl_DL04(Context activity) {
        // getUrl_DL04 and ASK_DL04 build the same address from the same key and path. Either can
        // be used, and both must be changed together if the path moves.
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=DL04";
    }

    /**
     * DL04
     */
    public static String ASK_DL04(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=DL04";
    }

    /**
     * 提示语设置的接口
     *
     * @return "/payFront2/askAccount.action?operation=DC02"
     */
    public static String getUrl_DC02(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=DC02";
    }

    /**
     * 账号绑定查询的接口
     *
     * @return "/payFront2/askAccount.action?operation=BH01"
     */
    public static String getUrl_BH01(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=BH01";
    }

    /**
     * 每日详情查询的接口
     *
     * @return "/payFront2/askAccount.action?operation=CX01"
     */
    public static String getUrl_CX01(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=CX01";
    }

    /**
     * 沃阅读查询的接口
     *
     * @return "/payFront2/askAccount.action?operation=CX05"
     */
    public static String getUrl_CX05(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=CX05";
    }


    /**
     * 沃易购查询的接口
     *
     * @return "/payFront2/askAccount.action?operation=CX07"
     */
    public static String getUrl_CX07(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=CX07";

    }

    /**
     * 获取实名制图片的接口
     *
     * @return "/payFront2/askImage.action?operation=RZ02"
     */
    public static String getUrl_RZ02(Context activity) {
        // Uses the askImage action instead of askAccount, so this request goes to a different
        // action on the same front base.
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askImage.action?operation=RZ02";
    }

    /**
     * 认证信息提交的接口
     *
     * @return "/payFront2/askAccount.action?operation=RZ03"
     */
    public static String getUrl_RZ03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=RZ03";
    }

    /**
     * 查询前按钮的逻辑
     *
     * @return "/payFront2/askAccount.action?operation=CX03"
     */
    public static String getUrl_CX03(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=CX03";
    }

    /**
     * 联通客服的接口
     *
     * @return "/payFront2/askAccount.action?operation=CX19"
     */
    public static String getUrl_CX19(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=CX19";
    }

    /**
     * 手机充值查询的接口
     *
     * @return "/payFront2/askAccount.action?operation=MM02"
     */
    public static String getUrl_MM02(Context activity) {

        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/askAccount.action?operation=MM02";
    }

    /**
     * 转让话费的接口
     *
     * @return "/payFront2/account/askAccount.action?operation=MM04"
     */
    public static String getUrl_MM04(Context activity) {
        // From MM04 on, the path has an extra account segment, as in
        // /payFront2/account/askAccount.action, unlike the askAccount builders above. The two
        // forms are different addresses even when the operation code matches.
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/account/askAccount.action?operation=MM04";
    }

    /**
     * 我要转让的接口
     *
     * @return "/payFront2/account/askAccount.action?operation=MM05"
     */
    public static String getUrl_MM05(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/account/askAccount.action?operation=MM05";
    }

    /**
     * 我的转让的接口
     *
     * @return "/payFront2/account/askAccount.action?operation=MM07"
     */
    public static String getUrl_MM07(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/account/askAccount.action?operation=MM07";
    }

    /**
     * 申请换联的接口
     *
     * @return "/payFront2/account/askAccount.action?operation=MM08"
     */
    public static String getUrl_MM08(Context activity) {
        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/account/askAccount.action?operation=MM08";
    }

    /**
     * 申请查询的接口
     *
     * @return "/payFront2/account/askAccount.action?operation=MM09"
     */
    public static String getUrl_MM09(Context activity) {

        return getCfrontOrRounter(activity, C_FRONT) + "/payFront2/account/askAccount.action?operation=MM09";
    }

    /**
     * 购买记录查询的接口
     *
     * @return "/payFront2/account/askAccount.action?operation=MM10"
     */
    public static String getUrl_MM10(Context activity) {

        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MM10";
    }


    /**
     * 购买记录查询的接口（领取记录）
     *
     * @return "/payFront2/account/askAccount.action?operation=MM12"
     */
    public static String getUrl_MM12(Context activity) {

        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MM12";
    }

    /**
     * 购买记录查询的接口（订单号查询）
     *
     * @return "/payFront2/account/askAccount.action?operation=MM13"
     */
    public static String getUrl_MM13(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MM13";
    }

    /**
     * 提交验真结果
     *
     * @return "/payFront2/account/askAccount.action?operation=MM14"
     */
    public static String getUrl_MM14(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MM14";
    }

    /**
     * 购买记录查询的接口（订单号查询）
     *
     * @return "/payFront2/account/askAccount.action?operation=MM15"
     */
    public static String getUrl_MM15(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MM15";
    }

    /**
     * 购买记录查询的接口（提交重发订单号）
     *
     * @return "/payFront2/account/askAccount.action?operation=MM16"
     */
    public static String getUrl_MM16(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MM16";
    }

    /**
     * 移动宝地址
     *
     * @return "/payFront2/account/askAccount.action?operation=MB"
     */
    public static String getUrl_MB(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=MB";
    }

    /**
     * 查询短信验证码的接口SZ02(NFC以外)   TS02(NFC)
     *
     * @return "/payFront2/push.action?operation=SZ02"
     */
    public static String getUrl_SZ02(Context activity) {
        // The SZ02 and TS builders use the push action on the front base; only the operation code
        // differs among them.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=SZ02";
    }

    /**
     * 检查IMEI判断是否释放设备的接口TS01(NFC)
     *
     * @return "/payFront2/push.action?operation=TS01";
     */
    public static String getUrl_TS01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS01";
    }

    /**
     * 发送短信完成USERTOKEN绑定的接口(TS02) (NFC)
     *
     * @return "/payFront2/push.action?operation=TS02";
     */
    public static String getUrl_TS02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS02";
    }

    /**
     * 查询设备绑定情况的接口TS03(NFC)
     *
     * @return "/payFront2/push.action?operation=TS03";
     */
    public static String getUrl_TS03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS03";
    }

    /**
     * 设备绑定启动接口TS04(NFC)
     *
     * @return "/payFront2/push.action?operation=TS04";
     */
    public static String getUrl_TS04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS04";
    }

    /**
     * 设备释放启动接口 TS05(NFC)
     *
     * @return "/payFront2/push.action?operation=TS05";
     */
    public static String getUrl_TS05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS05";
    }

    /**
     * 发送短信完成 USERTOKEN重置的接口TS06(NFC)
     *
     * @return "/payFront2/push.action?operation=TS06";
     */
    public static String getUrl_TS06(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS06";
    }

    /**
     * 假释未支付交易接口TS07(NFC)
     *
     * @return "/payFront2/push.action?operation=TS07";
     */
    public static String getUrl_TS07(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/push.action?operation=TS07";
    }

    /**
     * 账户存款查询的接口ZZ01(NFC)
     *
     * @return "/payFront2/askAccount.action?operation=ZZ01";
     */
    public static String getUrl_ZZ01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=ZZ01";
    }

    /**
     * NFC碰一碰接口JY03(NFC)
     *
     * @return "/payFront2/askProduct.action?operation=JY03";
     */
    public static String getUrl_JY03(Context activity) {
        // The JY03 and SP builders switch to the askProduct action. SP02 also exists in a second
        // form below, which targets askProductWebResp instead.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askProduct.action?operation=JY03";
    }

    /**
     * 查询products和shopinfo的接口(SP02(非NFC))(SP01(NFC))   CZ01(和包)
     *
     * @return "/payFront2/askProduct.action?operation=SP01";
     */
    public static String getUrl_SP01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askProduct.action?operation=SP01";
    }

    /**
     * 在线充值下单接口(SP02 非碰一碰 )
     *
     * @return "/payFront2/askProduct.action?operation=SP02";
     */
    public static String getUrl_SP02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askProduct.action?operation=SP02";
    }

    /**
     * 在线充值下单接口(SP02 非碰一碰 wap)
     *
     * @return "/payFront2/askProductWebResp.action?operation=SP02";
     */
    public static String getUrl_SP02_url(Context activity) {
        // Same operation code as getUrl_SP02 but a different action, askProductWebResp, so the two
        // SP02 builders return different addresses.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askProductWebResp.action?operation=SP02";
    }


    /**
     * 绑卡手机发送验证接口(CZ03)
     *
     * @return "/payFront2/askAccount.action?operation=CZ03";
     */
    public static String getUrl_CZ03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CZ03";
    }

    /**
     * 绑卡首次支付接口(CZ04)
     *
     * @return "/payFront2/askAccount.action?operation=CZ04";
     */
    public static String getUrl_CZ04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CZ04";
    }

    /**
     * 绑卡首次支付接口(CZ05)
     *
     * @return "/payFront2/askAccount.action?operation=CZ05";
     */
    public static String getUrl_CZ05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CZ05";
    }

    /**
     * 重置快捷支付面板(KJCZ03)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ03";
     */
    public static String getUrl_KJCZ03(Context activity) {
        // All the KJCZ builders share the askAccount action on the front base and differ only in
        // the operation code. That covers KJCZ, KJCZ01 to KJCZ07, KJSMS and KJCZFK.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ03";
    }

    /**
     * 绑卡短信发送请求(KJCZ04)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ04";
     */
    public static String getUrl_KJCZ04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ04";
    }

    /**
     * 快捷支付首次发送验证码(KJCZ)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ";
     */
    public static String getUrl_KJCZ(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ";
    }

    /**
     * 快捷支付首次支付请求(KJCZ01)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ01";
     */
    public static String getUrl_KJCZ01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ01";
    }

    /**
     * 快捷支付已处理订单再次请求支付请求(KJCZ02)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ02";
     */
    public static String getUrl_KJCZ02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ02";
    }

    /**
     * 绑定新卡发送短信(KJCZ05)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ05";
     */
    public static String getUrl_KJCZ05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ05";
    }

    /**
     * 重发快捷支付短信(KJCZ07)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZ07";
     */
    public static String getUrl_KJCZ07(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ07";
    }

    public static String getUrl_KJCZ06(Context activity) {
        // Builds the KJCZ06 address the same way as the other KJCZ builders: front base,
        // askAccount action, operation code KJCZ06.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZ06";
    }

    /**
     * 快捷支付查询历史短信接口(KJSMS)
     *
     * @return "/payFront2/askAccount.action?operation=KJSMS";
     */
    public static String getUrl_KJSMS(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJSMS";
    }

    /**
     * 常规充值支付是否有商户反馈结果但未上送的订单(KJCZFK)
     *
     * @return "/payFront2/askAccount.action?operation=KJCZFK";
     */
    public static String getUrl_KJCZFK(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=KJCZFK";
    }

    /**
     * 每日详单查询接口CX20(NFC以外)   CX10(NFC)
     *
     * @return "/payFront2/recommend.action?operation=CX10&NFC=1";
     */
    public static String getUrl_CX10(Context activity) {
        // This address carries two query parameters, operation=CX10 and NFC=1, and uses the
        // recommend action rather than askAccount.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/recommend.action?operation=CX10&NFC=1";
    }

    /**
     * 查询账户余额接口CX20(NFC以外)   CX01(NFC)
     *
     * @return "/payFront2/askAccount.action?operation=CX20";
     */
    public static String getUrl_CX20(Context activity) {
        // Uses the askAccount action, not recommend like CX10 above, so these two query builders
        // point at different actions.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX20";
    }

    /**
     * 查询沃币明细地址(非NFC) CXJF01(NFC)
     *
     * @return "/payFront2/askAccount.action?operation=CX21";
     */
    public static String getUrl_CX21(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX21";
    }

    /**
     * 商品兑换记录(ZHCX)
     *
     * @return "/payFront2/askAccount.action?operation=ZHCX";
     */
    public static String getUrl_ZHCX(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=ZHCX";
    }

    /**
     * 话费提现记录
     *
     * @return "/payFront2/askAccount.action?operation=CX12";
     */
    public static String getUrl_CX12(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX12";
    }

    /**
     * 查询沃币提现记录(CXTX)
     */
    public static String getUrl_CXTX(Context activity) {
        // CXTX, CXCZ, CXZZ, CX13 to CX18 and CXSS differ only in the operation code on the same
        // askAccount action of the front base.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CXTX";
    }

    /**
     * 查询沃币充值记录(CXCZ)
     */
    public static String getUrl_CXCZ(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CXCZ";
    }

    /**
     * 查询沃币赠送记录(CXZZ)
     */
    public static String getUrl_CXZZ(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CXZZ";
    }

    /**
     * 查询签到记录(CX13)
     */
    public static String getUrl_CX13(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX13";
    }

    /**
     * 查询提现申请状态(CX15)
     */
    public static String getUrl_CX15(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX15";
    }

    /**
     * 续订查询接口(CX16)
     */
    public static String getUrl_CX16(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX16";
    }

    /**
     * 提现申请接口(CX17)
     */
    public static String getUrl_CX17(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX17";
    }

    /**
     * 初始修改续订CX18
     */
    public static String getUrl_CX18(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CX18";
    }

    /**
     * 部分CX接口（例如CX16=续订ID查询，CX17=提现申请CX18:初始修改续订）短信发送接口CXSS
     */
    public static String getUrl_CXSS(Context activity) {
        // The CXSS address is built like the others. Any pairing with CX16, CX17 or CX18 is up to
        // the caller, since nothing in these builders links them.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=CXSS";
    }

    /**
     * 协议完成情况查询接口XY01(非NFC)
     *
     * @return URL
     */
    public static String getUrl_XY01(Context activity) {
        // The getUrl_XY builders use the account/askAccount path, while the GetXML_XY builders
        // further down use askAccount without the account segment. getUrl_XY01 and GetXML_XY01
        // therefore return different addresses for the same operation code.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY01";
    }


    /**
     * 功能签订接口XY02(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY02";
    }

    /**
     * 协议关闭接口XY03(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY03";
    }

    /**
     * 自动升级设定接口XY04(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY04";
    }

    /**
     * 自动提现签约同意接口XY05(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY05";
    }

    /**
     * 自动提现设置接口XY06(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY06(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY06";
    }

    /**
     * 充值提示信息设置接口XY07(NFC以外)
     *
     * @return URL
     */
    public static String getUrl_XY07(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY07";
    }

    /**
     * 账号绑定设置接口XY08(NFC以外)
     *
     * @return URL
     */
    public static String getUrl_XY08(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY08";
    }

    /**
     * 登陆短信提示接口XY09(NFC以外)
     *
     * @return URL
     */
    public static String getUrl_XY09(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY09";
    }

    /**
     * 自动升级同意设定接口XY10(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY10(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY10";
    }

    /**
     * 本地充值开关设定接口XY11(NFC以外)
     *
     * @return URL
     */
    public static String getUrl_XY11(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY11";
    }

    /**
     * 扫码支付开关设定接口XY12(NFC)
     *
     * @return URL
     */
    public static String getUrl_XY12(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=XY12";
    }

    public static String getUrl_TX01(Context activity) {
        // TX01 to TX06 follow the account/askAccount form used by the getUrl_XY builders, with
        // only the operation code changing.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=TX01";
    }

    public static String getUrl_TX02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=TX02";
    }

    public static String getUrl_TX03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=TX03";
    }

    public static String getUrl_TX04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=TX04";
    }

    public static String getUrl_TX05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=TX05";
    }

    public static String getUrl_TX06(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/account/askAccount.action?operation=TX06";
    }

    /**
     * 增值服务查询明细的接口
     */
    public static String getUrl_FK01(Context activity) {
        // FK01 goes back to the plain askAccount action without the account segment.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=FK01";
    }

    /**
     * 在线充值 电影票的接口
     *
     * @return "/payFront2/AssembleUrl2.action"
     */
    public static String getUrl_Movie(Context activity) {

        // Five builders return this exact address: getUrl_Movie, getUrl_UHB, getUrl_TB, getUrl_CP
        // and getMovie. Each joins the front base with AssembleUrl2.action and no operation code,
        // so any distinction between them must come from the request the caller sends.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/AssembleUrl2.action";
    }

    /**
     * 在线充值 U惠保
     *
     * @return "/payFront2/AssembleUrl2.action"
     */
    public static String getUrl_UHB(Context activity) {
        // Delegates to getUrl_Movie, so it returns the same address and follows any change made
        // there. getUrl_TB and getUrl_CP repeat the path themselves and would not follow such a
        // change.
        return getUrl_Movie(activity);
    }

    /**
     * 在线充值 淘宝
     */
    public static String getUrl_TB(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/AssembleUrl2.action";
    }

    /**
     * 在线充值 拉手
     */
    public static String getUrl_Lashou(Context activity) {
        // Uses AssembleUrl.action, without the 2. It is the only one of the AssembleUrl builders
        // whose address differs from that of getUrl_Movie.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/AssembleUrl.action";
    }


    /**
     * 在线充值 彩票
     *
     * @return "/payFront2/AssembleUrl2.action"
     **/
    public static String getUrl_CP(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/AssembleUrl2.action";
    }

    public static String getUrl_Lottery_SuppleMentary(Context activity) {
        // Points at a JSP page under the register directory instead of an action, with no
        // operation parameter.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/register/regUpdate.jsp";
    }


    // ----------------金融接口------------------

    /**
     * 沃基金和余额宝的组合接口
     */
    public static String getUrl_ZHCX01(Context activity) {
        // The ZHCX01 to JSQ01 builders use the wcfAction path on the C_FRONT base. The wcf3Action
        // builders further down use the FINANCE_MODULE base instead, so the two groups resolve to
        // different bases.
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=ZHCX01";
    }

    /**
     * 沃基金的基金包的接口
     */
    public static String getUrl_JBK01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JBK01";
    }

    /**
     * 沃基金的证券信息查询的接口
     */
    public static String getUrl_JBK02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JBK02";
    }

    /**
     * 沃基金的每日详情的接口
     */
    public static String getUrl_JCX01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JCX01";
    }

    /**
     * 沃基金的每日份额的接口
     */
    public static String getUrl_JCX02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JCX02";
    }

    /**
     * 基金交易的版块的接口
     */
    public static String getUrl_JSG01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JSG01";
    }

    /**
     * 沃基金的基金购买的接口
     */
    public static String getUrl_JSG02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JSG02";
    }

    /**
     * 余额宝的详情接口
     */
    public static String getUrl_YCX01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=YCX01";
    }

    /**
     * 余额宝的基金份额的接口
     */
    public static String getUrl_YCX02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=YCX02";
    }

    /**
     * 余额交易的版块的接口
     */
    public static String getUrl_JSY01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JSY01";
    }

    /**
     * 还款计划的版块的接口
     */
    public static String getUrl_JHY01(Context activity) {
        // Returns a fixed absolute address instead of calling getCfrontOrRounter. Its base matches
        // the FINANCE_MODULE base, but editing that branch does not change this value. The
        // jumpType=1 parameter is part of the fixed text.
        return "https://front.paygate.example:55353/wocaifu/wcfAction.action?operation=JHY01&jumpType=1";
    }

    /**
     * 基金申请的接口
     */
    public static String getUrl_JSQ01(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/wocaifu/wcfAction.action?operation=JSQ01";
    }

    // --------------------协议相关的接口---------------------------------

    /**
     * 协议相关的接口(XY01)地址的接口
     */
    public static String GetXML_XY01(Context activity) {
        // Same operation code as getUrl_XY01 but on the askAccount action without the account
        // segment, so the two addresses differ.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY01";
    }

    /**
     * 新协议功能签约的接口（XY02）
     */
    public static String GetXML_XY02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY02";
    }

    /**
     * 快捷支付签约服务协议
     */
    public static String GetXML_ZHIFU_FUWU(Context activity) {
        // The three agreement builders return static HTML pages under agreement/ on the front base
        // and carry no operation parameter.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/agreement/service.html";
    }

    /**
     * 快捷支付账号注册协议
     */
    public static String GetXML_ZHIFU_ZHUCE(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/agreement/reg.html";
    }

    /**
     * 快捷支付快捷认证协议
     */
    public static String GetXML_ZHIFU_FAST(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/agreement/quick.html";
    }

    /**
     * 协议相关的接口(XY03)地址的接口
     */
    public static String GetXML_XY03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY03";
    }

    /**
     * 协议相关的接口(XY04)地址的接口
     */
    public static String GetXML_XY04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY04";
    }

    /**
     * 协议相关的接口(XY06)地址的接口
     */
    public static String GetXML_XY06(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY06";
    }

    /**
     * 协议相关的接口(XY07)地址的接口
     */
    public static String GetXML_XY07(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY07";
    }

    /**
     * 协议相关的接口(XY08)地址的接口
     */
    public static String GetXML_XY08(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY08";
    }

    /**
     * 协议相关的接口(XY09)地址的接口
     */
    public static String GetXML_XY09(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY09";
    }

    /**
     * 协议相关的接口(XY10)地址的接口
     */
    public static String GetXML_XY10(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY10";
    }

    /**
     * 协议相关的接口(XY11)地址的接口
     */
    public static String GetXML_XY11(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY11";
    }

    /**
     * 协议相关的接口(XY12)地址的接口
     */
    public static String GetXML_XY12(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=XY12";
    }

    /**
     * 获取验证码
     */
    public static String GetXML_YZM(Context activity, String phone) {
        // The phone value is appended as given after key=, with no URL encoding. A null phone
        // becomes the text "null" through string concatenation, and characters such as & or a
        // space would change the query.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=YZM&key=" + phone;
    }

    /**
     * 电影票
     */
    public static String getMovie(Context activity) {
        // Returns the same address as getUrl_Movie and the other AssembleUrl2 builders.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/AssembleUrl2.action";
    }

    /**
     * 常见问题
     */
    public static String getHelpDoc(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/helpdoc/00List_NFC.html";
    }

    /**
     * 开机启动信息
     */
    public static String ASK_JH02(Context activity) {
        // JH02 is the only builder in this class that uses the activeUser action.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/activeUser.action?operation=JH02";
    }

    //--------------------以下是理财的对应的ULR------读取对应的是XML文件-------------------

    //--------------基金模块-------------------------

    private static String getFinanceUrl() {
        // Returns the same text as the initial value of LITTLE_FUND, but as a literal. A
        // reassigned LITTLE_FUND therefore does not affect the CXA, YZA, DXA and JSA01 builders
        // that use this method.
        return "/wocaifu/wcf3Action.action?operation=";
    }

    /**
     * 获取基金产涉及份额等详细信息
     */
    public static String GetXML_CXA01(Context activity) {
        // Example: the FINANCE_MODULE key selects the finance base, getFinanceUrl adds the
        // wcf3Action path ending in operation=, and "CXA01" completes it. The result is the base
        // followed by "/wocaifu/wcf3Action.action?operation=CXA01".
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "CXA01";
        return Url;
    }

    /**
     * 获取基金交易账簿明细对应信息的接口
     */
    public static String GetXML_CXA02(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "CXA02";
        return Url;
    }

    /**
     * 对基金账户中资产信息查询
     */
    public static String GetXML_CXA03(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "CXA03";
        return Url;
    }

    /**
     * 基金转化的外部接口地址
     */
    public static String GetXML_CXA04(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "CXA04";
        return Url;
    }

    /**
     * 所有信息最终显示的页面的网页获取的接口
     */
    public static String GetURL_CXA05(Context activity) {
        // Built exactly like the GetXML builders around it; the different prefix in the method
        // name does not change how the address is formed.
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "CXA05";
        return Url;
    }

    /**
     * 最终基金更多的地址
     */
    // 客户回调更多的地址
    public static String GetXML_CXA06(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "CXA06";
        return Url;
    }


    //---------------用户信息模块-----获取用户信息---------------

    public static String GetXML_YZA03(Context activity) {
        // Builds the YZA03 address from the finance base and the getFinanceUrl prefix, like the
        // CXA builders above.
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "YZA03";
        return Url;
    }

    /**
     * 对于登陆的信息的地址获取
     */
    public static String GetURL_DXA01(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "DXA01";
        return Url;
    }

    /**
     * 查询是否注册过的地址
     */
    public static String GetURL_DXA02(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "DXA02";
        return Url;
    }

    /**
     * 余额宝
     */
    public static String GetURL_YZA01(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "YZA01";
        return Url;
    }

    /**
     * 余额宝
     */
    public static String GetURL_YZA02(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "YZA02";
        return Url;
    }

    //------------------获取余额宝阅读宝的地址调用返回地址------

    public static String GetURL_YYWB01(Context activity, String address, String url_type,
                                       String id_no, String customer_no, String acco_bal,
                                       String prfi_prda, String prod_code) {
        // Joins the caller's address with six query parameters in a fixed order: url_type as
        // urlType, id_no as IdNo, customer_no as userName, acco_bal as accountBalance, prfi_prda
        // as valueEnddate and prod_code as productCode. The context is not read, and no values are
        // URL encoded. A null argument appears as the text "null". A ? is always added, so address
        // must not already contain a query string.
        String url = address + "?urlType=" + url_type + "&IdNo=" + id_no
                + "&userName=" + customer_no + "&accountBalance=" + acco_bal + "&valueEnddate="
                + prfi_prda + "&productCode=" + prod_code;
        return url;
    }

    //------------------金融接口------------------

    /**
     * 借记卡查询ＵＲＬ
     */
    public static String GetURL_JSA01(Context activity) {
        // JSA01 also uses getFinanceUrl, so it keeps its fixed prefix even if LITTLE_FUND is
        // reassigned.
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + getFinanceUrl() + "JSA01";
        return Url;
    }

    /**
     * 电子机票获取最新服务地址的接口
     */
    public static String getUrl_DZJ01(Context activity) {
        // The DZJ builders share the askAccount action on the front base, except DZJ08, which uses
        // the recommend action.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ01";
    }

    /***
     * 携程energy_code
     */
    public static String getUrl_DZJ02(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ02";
    }

    /**
     * 电子机票获取携程城市名字的接口
     */
    public static String getUrl_DZJ03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ03";
    }

    /***
     *电子机票查询日历价格的接口
     */
    public static String getUrl_DZJ04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ04";
    }

    /**
     * 电子机票查询排序和帅选
     */
    public static String getUrl_DZJ05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ05";
    }

    /**
     * 电子机票查询SOAP机票航班详情信息查询
     */
    public static String getUrl_DZJ06(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ06";
    }

    /**
     * 电子机票查询机票的余票信息接口
     */
    public static String getUrl_DZJ07(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ07";
    }

    /***
     * 电子机票查询获取沃支付订单号查询CX08的接口
     */
    public static String getUrl_DZJ08(Context activity) {
        // Unlike the other DZJ builders, this one targets the recommend action, the same action
        // used by CX10 and YEZF06.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/recommend.action?operation=DZJ08";
    }

    /***
     *获取机票预定的入站信息的选择框
     */
    public static String getUrl_DZJ09(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ09";
    }

    /**
     * 电子机票获取机票相关的订票规则
     */
    public static String getUrl_DZJ10(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ10";
    }

    /**
     * 电子机票获取订单提交信息
     */
    public static String getUrl_DZJ11(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ11";
    }

    /**
     * 电子机票修改订单信息
     */
    public static String getUrl_DZJ12(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ12";
    }

    /**
     * 重新向携程发送支付信息（携程推送了订单锁定和支付信息没有收到）
     */
    public static String getUrl_DZJ13(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ13";
    }

    /**
     * 电子机票订单查询
     */
    public static String getUrl_DZJ14(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ14";
    }

    /**
     * 查询订单对应的城市ID的统配符接口
     */
    public static String getUrl_DZJ15(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DZJ15";
    }

    //-----------------零钱包模块-----BEGIN----------------------

    /**
     * 查询零钱包收益的接口
     */
    public static String GetURL_CXHB01(Context activity) {
        // The CXHB, CXB, QYB, SGB, KBB and SHB builders join the finance base with the mutable
        // LITTLE_FUND prefix. Their addresses match the style of the getFinanceUrl builders only
        // while LITTLE_FUND keeps its initial value.
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXHB01";
        return Url;
    }

    /**
     * 查询零钱包历史收益的接口
     */
    public static String GetURL_CXHB02(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXHB02";
        return Url;
    }

    // -----------------------理财优化合并版本----------------------------------

    /**
     * Url_CXB01:余额宝
     */
    public static String GetUrl_CXB01(Context activity) {
        // Example with LITTLE_FUND unchanged: the finance base, then
        // "/wocaifu/wcf3Action.action?operation=", then "CXB01".
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB01";
        return Url;
    }

    /**
     * Url_CXB02:余额宝历史收益查询地址(最新7日)
     */
    public static String GetURL_CXB02(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB02";
        return Url;
    }

    /**
     * Url_CXB03:余额宝历史收益查询地址(每天收益查询)
     */
    public static String GetURL_CXB03(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB03";
        return Url;
    }

    /**
     * Url_CXB04:余额宝历史收益点击查询详情信息
     */
    public static String GetURL_CXB04(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB04";
        return Url;
    }

    /**
     * Url_CXB05:余额宝收益和基金净值折线图
     */
    public static String GetURL_CXB05(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB05";
        return Url;
    }

    /**
     * Url_CXB06:余额宝购买开户
     */
    public static String GetURL_CXB06(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB06";
        return Url;
    }

    /**
     * Url_CXB07:余额宝信息查询（没有金额限制）
     */
    public static String GetURL_CXB07(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB07";
        return Url;
    }

    /**
     * Url_CXB08:余额宝购买下单，错误提交信息
     */
    public static String GetURL_CXB08(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB08";
        return Url;
    }

    /**
     * Url_CXB09:余额宝购买完成提交信息
     */
    public static String GetURL_CXB09(Context activity) {
        String Url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "CXB09";
        return Url;
    }

    /**
     * Url_QYB01:基金购买请求
     */
    public static String GetURL_QYB01(Context activity) {
        String url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "QYB01";
        return url;
    }

    /**
     * Url_QYB02:基金详情
     */
    public static String GetURL_QYB02(Context activity) {
        String url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "QYB02";
        return url;
    }

    /**
     * Url_SGB01:基金赎回
     */
    public static String GetURL_SGB01(Context activity) {
        String url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "SGB01";
        return url;
    }

    /**
     * Url_SGB02:基金赎回版块获取提交地址
     */
    public static String GetURL_SGB02(Context activity) {
        String url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "SGB02";
        return url;
    }

    /**
     * Url_KBB01:余额宝提现
     */
    public static String GetURL_KBB01(Context activity) {
        String url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "KBB01";
        return url;
    }

    /**
     * Url_SHB01:基金详情的曲线信息获取
     */
    public static String GetURL_SHB01(Context activity) {
        String url = getCfrontOrRounter(activity,FINANCE_MODULE) + LITTLE_FUND + "SHB01";
        return url;
    }

    /**
     * DFCX is built like the other front askAccount builders: C_FRONT base, askAccount action,
     * operation code DFCX.
     */
    public static String getUrl_DFCX(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=DFCX";
    }

    /**
     * 无卡支付方式一：获取可用卡列表
     * 接口号：YEZF01
     */
    public static String getUrl_YEZF01(Context activity) {
        // The YEZF builders here use the askAccount action on the front base, except YEZF06 below.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=YEZF01";
    }

    /**
     * 无卡支付查询订单
     * 接口号：YEZF03
     */
    public static String getUrl_YEZF03(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=YEZF03";
    }

    /**
     * 无卡发送短信验证码
     * 接口号：YEZF04
     */
    public static String getUrl_YEZF04(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=YEZF04";
    }

    /**
     * 无卡下单支付和绑定
     * 接口号：YEZF05
     */
    public static String getUrl_YEZF05(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/askAccount.action?operation=YEZF05";
    }

    /**
     * 无卡支付查询订单号对应的最新状态
     * 接口号：YEZF06
     */
    public static String getUrl_YEZF06(Context activity) {
        // YEZF06 uses the recommend action, so a change to the askAccount path of the other YEZF
        // builders leaves this one unchanged.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/recommend.action?operation=YEZF06";
    }

    //============ECard电子礼券=====

    /***
     * 云端给出礼券图片列表
     */
    public static String getUrl_ECard(Context activity) {
        // Both ECard builders return static HTML documents on the front base rather than action
        // addresses, so they carry no operation parameter.
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/docs/dzj/jd/wopay_jd_ecard_publicity.html";
    }

    /***
     * 云端给出礼券图片列表下的帮助文档
     */
    public static String getUrl_ECard_rule(Context activity) {
        return getCfrontOrRounter(activity,C_FRONT) + "/payFront2/docs/dzj/jd/wopay_elevoucher_helper_doc.html";
    }


}
