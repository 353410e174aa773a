/*
 * Sends the app's credit-service requests to the server, one public method per request type. Every
 * method follows the same path: a RequestUrlBuild method gives the endpoint, a
 * CreditRequestXMLBuild (or RequestXmlBuild) method turns the arguments into an XML body, and an
 * XMLHttpClient built from the two is queued on the shared MyApplication request queue with a tag
 * string. Results never come back from the methods themselves. The caller's listener is wrapped in
 * a response listener and an error listener, so both success and failure reach the caller
 * asynchronously. The only state is the Context given to the constructor, which every method
 * except payBack_XY06 uses.
 */
package com.unicom.wopay.creditpay.ui;

import android.content.Context;

import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.net.CreditRequestXMLBuild;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.XMLHttpClient;

public class WoCreditPay {
    /**
     * Set once by the constructor and passed to every URL builder, XML builder and client in this
     * class except those in payBack_XY06.
     */
    private Context context = null;

    public WoCreditPay(Context context) {
        this.context = context;

    }

    /**
     * Asks for version information by sending the app's version name from DeviceUtils and the
     * fixed value "2" in a BB01 body to the URL from ASK_BB06. Because the caller gives a list
     * listener, it is wrapped in the list forms of the response and error listeners, unlike most
     * methods here.
     */
    public void getVersionInfo(OnUiResponseListListener l) {
        String url = RequestUrlBuild.ASK_BB06(context);
        String request_bb01 = RequestXmlBuild.GetXML_BB01(context, DeviceUtils.getVersionName(context), "2");
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_bb01, new CreditHttpResponeListListener(
                l), new HttpResponseListError(l));
        // The full request body is logged under the tag "credit" before the client is queued.
        // Several methods here do the same, while others log under a different tag or not at all.
        MyLog.e("credit", "credit_bb01 is :\n" + request_bb01);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getSignStatus");
    }

    /***
     * XY01 请求用户信用业务办理的情况。
     *
     * @param l
     */
    public void getSignStatus(String mobileno, String logintype,String action,
                              OnUiResponseListener l) {
        String url = RequestUrlBuild.GetXML_XY01(context);
        String request_xy01 = CreditRequestXMLBuild.GetXML_XY01(context,
                mobileno, logintype,action);
        // The caller's listener is wrapped twice, once for the parsed response and once for
        // errors, so the caller hears back through that one listener either way.
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy01,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyLog.e("credit", "xy01 is :\n" + request_xy01);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getSignStatus");
    }

    /***
     * XY02 获取信用业务的额度
     *
     * @param mobileno
     * @param logintype
     * @param receiver
     * @param suborderNo
     * @param l
     */
    public void getCreditLine(String mobileno, String logintype,
                              String receiver, String suborderNo, OnUiResponseListener l) {
        // All four caller values, including receiver and suborderNo, go to GetXML_XY02 unchecked,
        // so null or empty values reach the builder as they are.
        String url = RequestUrlBuild.GetXML_XY02(context);
        String request_xy02 = CreditRequestXMLBuild.GetXML_XY02(context,
                mobileno, logintype, receiver, suborderNo);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy02,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyLog.e("credit", "xy02 is :\n" + request_xy02);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    /***
     * XY03 信用业务办理的请求
     *
     * @param mobileno
     * @param action
     * @param l
     */
    public void sendSignRequest(String mobileno, String action, String logintype,
                                String orderType, OnUiResponseListener l) {
        // orderType fills the fourth slot of the XY03 body. get_XY03 posts to this same XY03 URL
        // but builds its body with GetXML_XY03_2 and a CtId in that slot.
        String url = RequestUrlBuild.GetXML_XY03(context);
        String request_xy03 = CreditRequestXMLBuild.GetXML_XY03(context,
                mobileno, action, logintype, orderType);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy03,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyLog.e("credit", "xy03 is :\n" + request_xy03);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    /**
     * @param mobileno
     * @param action
     * @param logintype
     * @param CtId
     * @param l
     */
    public void get_XY03(String mobileno, String action, String logintype,
                         String CtId, OnUiResponseListener l) {
        // The URL and the body are logged under "xy03-2", and the body is logged once more under
        // "credit", so each call writes three log entries.
        String url = RequestUrlBuild.GetXML_XY03(context);
        MyLog.e("xy03-2", url);
        String request_xy03 = CreditRequestXMLBuild.GetXML_XY03_2(context,
                mobileno, action, logintype, CtId);
        MyLog.e("xy03-2", request_xy03);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy03,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyLog.e("credit", "xy03 is :\n" + request_xy03);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    /***
     * XY04 信用业务的登录 相对DL04，多了一个签约类型
     *
     * @param mobileno
     * @param pwd
     * @param tradingNo
     * @param signAction
     * @param l
     */
    public void sendCreditWoLoginRequest(String mobileno, String pwd,
                                         String tradingNo, String signAction, OnUiResponseListener l) {
        // The password and trading number go into the XY04 body exactly as given. This method
        // applies no encoding and, unlike its neighbours, logs nothing.
        String url = RequestUrlBuild.GetXML_XY04(context);
        String request_xy04 = CreditRequestXMLBuild.GetXML_XY04(context,
                mobileno, pwd, tradingNo, signAction);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy04,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    /***
     * XY07 用户请求信用消费列表
     *
     * @param mobileno
     * @param logintype
     * @param action
     * @param l
     */
    public void creditUnpaylist_XY07(String mobileno, String logintype,
                                     String action, String sTime, String eTime, String page,
                                     String pageItem, OnUiResponseListListener l) {
        // Like getVersionInfo, this method takes a list listener and so uses
        // CreditHttpResponeListListener and HttpResponseListError. The paging values and the two
        // time bounds go into the XY07 body as plain strings without checks.
        String url = RequestUrlBuild.GetXML_XY07(context);
        String request_xy07 = CreditRequestXMLBuild.GetXML_XY07(context,
                mobileno, logintype, action, eTime, sTime, page, pageItem);
        CreditHttpResponeListListener responeListener = new CreditHttpResponeListListener(
                l);
        HttpResponseListError errorListener = new HttpResponseListError(l);
        MyLog.e("credit", "xy07 is :\n" + request_xy07);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy07, responeListener, errorListener);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }


    /**
     * @param mobileno
     * @param logintype
     * @param ordernum
     * @param l
     */
    public void request_XY08(String mobileno, String logintype, String ordernum, OnUiResponseListener l) {
        // Sends the order number with the mobile number and login type through the single-result
        // listeners, and logs nothing.
        String url = RequestUrlBuild.GetXML_XY08(context);
        String request_xy08 = CreditRequestXMLBuild.GetXML_XY08(context,
                mobileno, logintype, ordernum);
        CreditHttpResponeListener responeListener = new CreditHttpResponeListener(
                l);
        HttpResponseError errorListener = new HttpResponseError(l);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy08, responeListener, errorListener);
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    // DL04 沃钱包统一登录
    public void sendCreditWoLogint(String logintype, String securitycode,
                                   String cert_code, String passwdIndex, String password, String mLoginFlag,
                                   String receiver, String identifyCode, String checkCode,
                                   OnUiResponseListener l) {
        // The URL comes from ASK_DL04 rather than a GetXML_XY method, while the body is still
        // built by CreditRequestXMLBuild. All nine string values are forwarded unchanged, in
        // declaration order.
        String url = RequestUrlBuild.ASK_DL04(context);
        String request_dl04 = CreditRequestXMLBuild
                .GetXML_DL04(context, logintype, securitycode,
                        cert_code, passwdIndex, password, mLoginFlag,
                        receiver, identifyCode, checkCode);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_dl04,
                new CreditHttpResponeListener(l), new HttpResponseError(l));

        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }


    /***
     * XY09 信用卡实名认证接口
     *
     * @param cert_name
     * @param cert_code
     * @param cashCard
     * @param mobileno
     * @param cert_vld_dt
     * @param bankNo
     * @param bankName
     * @param securitycode
     * @param loginType
     * @param action
     * @param extend
     * @param l
     */
    public void getCreditpRealName(String cert_name, String cert_code,
                                         String cashCard, String mobileno, String cert_vld_dt,
                                         String bankNo, String bankName, String securitycode,
                                         String loginType, String action, String extend,
                                         OnUiResponseListener l) {
        // Only cert_name is Base64-encoded with Base64Coder before it goes into the body. The
        // other ten fields pass through as given.
        String url = RequestUrlBuild.GetXML_XY09(context);
        String request_xy09 = CreditRequestXMLBuild.GetXML_XY09(context,
                Base64Coder.encodeString(cert_name), cert_code,
                cashCard, mobileno, cert_vld_dt, bankNo, bankName,
                securitycode, loginType, action, extend);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy09,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    /***
     * XY11 信用卡实名验证查询接口
     *
     * @param cashCard
     * @param mobileno
     * @param loginType
     * @param l
     */
    public void getCreditpCheckBankCard(String cashCard,
                                              String mobileno, String loginType, OnUiResponseListener l) {
        // Builds the XY11 body from the card number, mobile number and login type, and logs it
        // under "0606".
        String url = RequestUrlBuild.GetXML_XY11(context);
        String request_xy11 = CreditRequestXMLBuild.GetXML_XY11(context,
                cashCard, mobileno, loginType);
        MyLog.e("0606", request_xy11);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(context,
                1, url, request_xy11,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");
    }

    /**
     * @param mobileno     手机号
     * @param total
     * @param paymentCycle 是否分期支付
     * @param l
     */
    public void payBack_XY06(Context mcontext, String mobileno,
                             String total, String paymentCycle,
                             OnUiResponseListener l) {

        // The mcontext argument, not the stored field, is used for the URL, the body and the
        // client, so the caller chooses which Context this one request is tied to.
        String url = RequestUrlBuild.GetXML_XY06(mcontext);
        String request_xy06 = CreditRequestXMLBuild.GetXML_XY06(mcontext,
                mobileno, total, paymentCycle);
        MyLog.e("0606", request_xy06);
        XMLHttpClient xmlHttpClient = new XMLHttpClient(mcontext,
                1, url, request_xy06,
                new CreditHttpResponeListener(l), new HttpResponseError(l));
        MyApplication.getInstance().addToRequestQueue(xmlHttpClient,
                "getCreditLine");

    }

}
