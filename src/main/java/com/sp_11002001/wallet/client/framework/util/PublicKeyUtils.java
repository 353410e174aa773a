/*
 * Builds a public-key request for the gateway, sends it, and pulls an RSA key string out of the
 * JSON reply. getPublicKeyRequest puts a small XML body, hex-encoded, inside a JSON envelope.
 * getPublicKeyResponse passes a request string to the application's gateway transmit call. getKey
 * and getKeyInfo read the reply's transmitRs object, hex-decode its data field as UTF-8 and take a
 * tagged value from it. getKey also keeps the key it extracts in a static field, so a later call
 * can return the last key it stored.
 */
package com.sp_11002001.wallet.client.framework.util;

import cn.sysavex.wallet.client.framework.WApplication;

import com.sp_11002001.wallet.client.framework.vo.ProCode;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * function: 请求公钥（网关安全）
 */
public class PublicKeyUtils
{
	/**
	 * Shared by every getKey call and written only there, on a success status with non-empty data;
	 * stays null until that happens.
	 */
	private static String publicKey = null;

	/**
	 * 获取公钥模
	 * @param response
	 * @return
	 */
	public static String getKey(String response)
	{
		// Expects a reply shaped like {"transmitRs":{"status":...,"data":...}}. Bad JSON or a
		// missing key throws inside the try; the exception is printed and the previously stored
		// key is returned.
		JSONObject root = null;
		JSONObject transRs = null;
		String status = null;
		String xmlData = null;

		try
		{
			root = new JSONObject( response );
			transRs = root.getJSONObject("transmitRs");
			status = transRs.getString("status");
			
			// Only the exact status "00000000" counts as success. For example, "00100003" takes
			// the else branch and the stored key is returned unchanged.
			if (Status._00.equals( status ))
			{
				xmlData = transRs.getString("data");
				// An empty data field on success keeps the earlier key instead of overwriting it;
				// before any success this returns null.
				if (xmlData.length() == 0)
				{
					return publicKey;
				}

				// The hex data is decoded to UTF-8 text and the value tagged RSA becomes the new
				// stored key, even if that lookup yields null.
				publicKey = ParserUtils.getString(new String( StringUtils.hexStringToBytes(xmlData),"utf-8" ), "RSA");
			}
			else
			{
				xmlData = transRs.getString("data");
				
				// The error text comes from the ERRMSG value in the decoded data or, when that is
				// empty or absent, from the Status message table.
				String errMsg = new String(StringUtils.hexStringToBytes(xmlData),"utf-8");
				errMsg = ParserUtils.getString(errMsg, "ERRMSG");
				if (errMsg == null || errMsg.length() == 0)
				{
					errMsg = Status.getRespMsg(status);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return publicKey;
	}

	/**
	 * Parses the same way as getKey but fills a map and leaves the static stored key alone,
	 * because the local publicKey hides it. On success the map holds only "publicKey". On any
	 * other status it holds "publicKey" (null), "status" and "ERRMSG". For bad JSON an empty map
	 * is returned.
	 */
	public static Map<String,String> getKeyInfo(String response)
    {
        Map<String,String> info = new HashMap<String, String>();
        JSONObject root = null;
        JSONObject transRs = null;
        String status = null;
        String publicKey = null;

        try
        {
            root = new JSONObject( response );
            transRs = root.getJSONObject("transmitRs");
            status = transRs.getString("status");

            if (Status._00.equals( status ))
            {
                String xmlData = transRs.getString("data");
                publicKey = new String( StringUtils.hexStringToBytes(xmlData),"utf-8" );

                publicKey = ParserUtils.getString(publicKey, "RSA");
                info.put("publicKey",publicKey);
            }
            else
            {
                String xmlData = transRs.getString("data");

                String errMsg = new String(StringUtils.hexStringToBytes(xmlData),"utf-8");
                errMsg = ParserUtils.getString(errMsg, "ERRMSG");
                if (errMsg == null || errMsg.length() ==0)
                {
                    errMsg = Status.getRespMsg(status);
                }

                info.put("publicKey",publicKey);
                info.put("status",status);
                info.put("ERRMSG",errMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return info;
	}

	/**
	 * 获取请求报文
	 * @param appId
	 * @param transactionId
	 * @return
     */
	public static String getPublicKeyRequest(String appId,String transactionId)
    {
		String processCode = ProCode.PUBKEY.Code();
        String processData = null;
        try
        {
            // Produces DEAL_TYPE inside USER_AUC_REQ inside USER_AUC_REQ_ROOT, serialized to a
            // string with a UTF-8 standalone declaration.
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            StringWriter sw = new StringWriter();
            serializer.setOutput(sw);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "USER_AUC_REQ_ROOT");
            serializer.startTag(null, "USER_AUC_REQ");
            // Integer.toHexString(3) is the text "3".
            SerializerUtils.setItem(serializer, null, "DEAL_TYPE", Integer.toHexString(3));
            serializer.endTag(null, "USER_AUC_REQ");
            serializer.endTag(null, "USER_AUC_REQ_ROOT");

            serializer.endDocument();
            processData = sw.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // getBytes() uses the platform default charset. If serialization threw above, processData
        // is still null and this throws NullPointerException to the caller.
        processData = StringUtils.bytesToHexString(processData.getBytes());
        JSONObject requestPubKey = new JSONObject();
        try
        {
            requestPubKey.put("AppID",appId);

            requestPubKey.put("TransactionID",transactionId);
            requestPubKey.put("ProcessCode",processCode);
            requestPubKey.put("ProcessData",processData);
            // ExtendData is always sent as an empty string.
            requestPubKey.put("ExtendData","");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        String request = requestPubKey.toString();
        return request;
	}

	/**
	 * 获取响应报文
	 * @param request
	 * @param wapp
	 * @param aid
	 * @return
	 */
    public static String getPublicKeyResponse(String request, WApplication wapp, byte[] aid)
    {
        // A transmit exception is printed and "" is returned, so callers get an empty reply
        // instead of an exception.
        String response = "";
        try
        {
            response = wapp.getNetworkManager().getSpAppGateWay().transmit(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }
}
