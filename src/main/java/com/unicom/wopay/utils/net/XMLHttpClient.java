/*
 * Volley request that posts an XML string encoded as GB2312 and hands the response to its listener
 * as an XmlPullParser. The six-argument constructor first delegates to the four-argument one,
 * which stores the listener and creates the shared-preferences helper. It then splices device
 * details in after the opening controlinfo tag, and builds the signature and cookie headers from
 * the rewritten body and the stored user number. Volley reads getHeaders and getBody when sending,
 * parseNetworkResponse turns the reply into a parser, and deliverResponse passes that parser on.
 */
package com.unicom.wopay.utils.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Encode;
import com.unicom.wopay.utils.aes.SHA1EncryptionUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 发送xml数据的请求，通过HTTP协议
 */
public class XMLHttpClient extends Request<XmlPullParser> {
    private static final String TAG = XMLHttpClient.class.getSimpleName();
    /**
     * Receives the parser built in parseNetworkResponse; set once by the four-argument
     * constructor.
     */
    private final Response.Listener<XmlPullParser> mListener;

    /**
     * Request body; after the six-argument constructor it already holds the injected device tags,
     * and getBody sends it as GB2312 bytes.
     */
    private String word;
    /**
     * Stays null when the request is built through the shorter constructors; getHeaders then
     * creates it on first call.
     */
    Map<String, String> headers;
    /**
     * Only the six-argument constructor sets this, and every device getter below reads it.
     */
    Context CTX;

    MySharedPreferences sharedPreferences = null;

    public XMLHttpClient(Context context, int method, String url,String word,
                            Response.Listener<XmlPullParser> listener,
                            Response.ErrorListener errorListener) {
        this(context,method,url,listener,errorListener);
        // Must be set before the splice below, since getAttachXML reaches the system services
        // through CTX.
        this.CTX = context;
        this.word = word;
        // Inserts the NFC flag and device tags right after the opening controlinfo tag, e.g.
        // <a><controlinfo><x/></controlinfo></a> becomes <a><controlinfo><isnfc>1</isnfc>...device
        // tags...<x/></controlinfo></a>; bodies without that tag are sent unchanged.
        if(this.word.indexOf("<controlinfo>") != -1){
            StringBuffer sb = new StringBuffer();
            sb.append(this.word.split("<controlinfo>")[0]);
            sb.append("<controlinfo>");
            sb.append("<isnfc>1</isnfc>");//设备支持nfc
            sb.append(getAttachXML());//加XML
            sb.append(this.word.split("<controlinfo>")[1]);
            this.word = sb.toString();
            MyLog.e("newword", "getAttachXML() is" + getAttachXML());
        }
        headers = new HashMap<String, String>();
        // Computed after the splice so the hash covers the trimmed body that is actually sent:
        // SHA1 of (SHA1 of "2" plus the app version name) followed by that body.
        String s = SHA1EncryptionUtil.SHA1(SHA1EncryptionUtil.SHA1("2" + DeviceUtils.getVersionName(context)) + this.word.trim());
        headers.put("SignatureCharacter", s);
        MyLog.e(TAG, "SignatureCharacter=" + s);
        // sharedPreferences is already set here because the delegated constructor ran first.
        String userNumber = sharedPreferences.getUserNumber();
        String CookieSafeStr = Encode.Md5(userNumber,true);
        headers.put("CookieSafeStr", CookieSafeStr);
        // 30 second timeout and zero retries, so a failed request is reported once and not resent.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyLog.e(TAG, "url=" + url);
        MyLog.e(TAG, "word=" + this.word);
        MyLog.e(TAG, "CookieSafeStr=" + CookieSafeStr);
    }

    /**
     * GET request with no body, and only the headers that getHeaders adds.
     */
    public XMLHttpClient(Context context, String url,
                         Response.Listener<XmlPullParser> listener,
                         Response.ErrorListener errorListener) {
        this(context, Method.GET, url, listener, errorListener);
    }

    public XMLHttpClient(Context context, int method, String url,
                         Response.Listener<XmlPullParser> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        sharedPreferences = new MySharedPreferences(context);
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(
            NetworkResponse response) {
        String xmlString;
        Response<XmlPullParser> result;
        try {
            // Decodes as GB2312 first only to look for a GBK declaration; without one, the same
            // bytes are decoded again as UTF-8.
            xmlString = new String(response.data, "GB2312");
            if(-1 == xmlString.indexOf("encoding=\"GBK\"")){
                try {
                    xmlString = new String(response.data,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Every literal null or NULL substring is removed before parsing, including ones
            // inside element text, and the logged string gets the same treatment.
            MyLog.e(TAG, "xmlString="+xmlString.replaceAll("null", "").replaceAll("NULL", ""));
            XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser=factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlString.replaceAll("null", "").replaceAll("NULL","")));
            // The parser is returned at the start of input, so the listener pulls events itself;
            // the cache entry comes from the response headers.
            return Response.success(
                    xmlPullParser,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            result = Response.error(new ParseError(e));
        }
        // Reached only on a decoding or parser-creation failure, which Volley reports to the error
        // listener.
        return result;
    }
    @Override
    protected void deliverResponse(XmlPullParser response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        // These three entries are rewritten on every call, replacing any same-named values and
        // sitting beside the signature and cookie headers when the long constructor built them.
        headers.put("Content-Type","text/xml; charset=gb2312");
        headers.put("Accept-Charset","GB2312");
        headers.put("Connection","close");
        return headers;
    }

    /**
     * 调用此方法，设置请求参数
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        // A null or empty body falls back to Volley's default body, as does a failed GB2312
        // encoding.
        if (word != null && !word.equals("")) {
            try {
                body = word.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                body =  super.getBody();
            }
        }else {
            body =  super.getBody();
        }
        return body;
    }
    /**
     * 获取操作系统版本号
     * @return  调用系统方式（5.0），输出格式为<osver>5.0</osver>
     */
    public String getOSVersion(){
        return "<osver>" + android.os.Build.VERSION.RELEASE + "</osver>";// 手机版本
    }
    /**
     * 获取手机的MAC地址
     * @return
     */
    public String getLocalMacAddress() {
        // Reads the current Wi-Fi connection info and wraps the reported address as-is in a mac
        // tag.
        WifiManager wifi = (WifiManager) CTX.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return "<mac>" + info.getMacAddress() + "</mac>";
    }
    /**
     * 电话卡信息
     * @return  调用系统方式
     */
    public String getIMEI(){
        String iemi;
        String imsi;
        String po;
        iemi = ((TelephonyManager)CTX.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        imsi = ((TelephonyManager)CTX.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        //请求IMEI、IMSI
        if(imsi!= null){
            if(imsi.startsWith("46000") || imsi.startsWith("46002")){
                po = "<po>中国移动</po>";//中国移动
            }else if(imsi.startsWith("46001")){
                po = "<po>中国联通</po>";//中国联通
            }else if(imsi.startsWith("46003")){
                po = "<po>中国电信</po>";//中国电信
            }else{
                po = "<po>" + imsi + "</po>";//其他
            }
        }else{
            po = "<po>未知运营商</po>";//其他
        }
        // A null IMEI or IMSI is concatenated as the text null.
        return "<imei>" + iemi + "</imei>" + "<imsi>" + imsi + "</imsi>" + po;
    }
    /**
     * 获取手机型号、厂商
     * @return
     *  示例：
     *  <pm>SM-G5700</pm>
        <pf>samsung</pf>
     */
    public String getPhoneModelAndManufacturer(){
        String phoneModel = Build.MODEL;
        String phoneMA = Build.MANUFACTURER;
        return "<pm>" + phoneModel + "</pm><pf>" + phoneMA + "</pf>";
    }
    /**
     * 获取纬度经度
     * @return
     */
    public String getLatitudeAndLongtitue(){
        // Coordinates come from values cached in shared preferences, not from a live location fix.
        return "<lng>" + sharedPreferences.getGpsLng() + "</lng><lat>" + sharedPreferences.getGpsLati() + "</lat>";
    }
    /**
     * 获取渠道号
     * @return
     */
    public String getCH(){
        return "<ch>" + DeviceUtils.getSourceID(CTX) + "</ch>";
    }
    /**
     * 获取附加xml字符串
     * @return
     */
    public String getAttachXML(){
        // The order of these calls fixes the order of the injected tags in the request body.
        return getOSVersion() + getLocalMacAddress() + getIMEI() + getPhoneModelAndManufacturer() + getLatitudeAndLongtitue() + getCH();
    }
}
