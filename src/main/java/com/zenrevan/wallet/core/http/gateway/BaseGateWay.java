/*
 * Sends JSON requests over WalletHttpConnection with the session's cookie and turns transport and
 * API failures into checked exceptions. The typed transmit serialises the request with Gson and
 * passes it to request, which checks connectivity, the HTTP status and the result code in the
 * body. It then saves the response cookie and parses the body into the caller's type. The string
 * transmit skips the connectivity and result-code checks and returns the raw body. fromJson
 * expects each body to wrap its value in a single-key root object.
 */
package com.zenrevan.wallet.core.http.gateway;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrevan.wallet.core.http.HttpResult;
import com.zenrevan.wallet.core.http.HttpTask;
import com.zenrevan.wallet.core.http.NetworkSession;
import com.zenrevan.wallet.core.http.WalletHttpConnection;
import com.zenrevan.wallet.core.http.exception.NoAuthorizedException;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.zenrevan.wallet.core.http.model.ResultRs;
import com.zenrevan.wallet.core.util.Log;
import com.zenrevan.wallet.core.util.NetworkUtil;

import java.lang.reflect.Type;

public class BaseGateWay {
	private static final String TAG = "BaseGateWay";
	
	protected Gson gson = null;
	protected NetworkSession session = null;
	/**
	 * A plain Object has no fields, so Gson serialises it as {}.
	 */
	protected Object emptyRq = null;
	
	/**
	 * Counts retries of result code 1020 across nested request calls. It is reset when a
	 * response carries result code 0 and when a retry ends, however it ends.
	 */
	private int retryCnt = 0;
	
	public BaseGateWay(NetworkSession session){
		this.session = session;
		this.gson = new Gson();
		emptyRq = new Object();
	}
	
	protected HttpResult request(HttpTask httpTask) throws
		NoNetworkException, 
		NoResponseException,
		ResNotOKException,
		NoAuthorizedException{
		// check network
		if(NetworkUtil.checkConnectedNetworkStatus(session.getContext()) == 0){
			throw new NoNetworkException();
		}
		
		String cookie = this.session.getCookie();
		WalletHttpConnection wHttpConnection = new WalletHttpConnection(this.session);
		HttpResult httpConRes = wHttpConnection.connect(httpTask, cookie);
		if(httpConRes.getHttpCode() == -4 || httpConRes.getHttpCode() == 503 || httpConRes.getHttpCode() == -8){
			throw new NoResponseException();
		}
		if(httpConRes.getHttpCode() == 401){
			throw new NoAuthorizedException();
		}
		
		// fetch result and set api result information
		String toXml = httpConRes.getRes();
		// fromJson returns null for an empty body or unparsable JSON, which ends up here as
		// NoResponseException.
		ResultRs rs = (ResultRs)fromJson(toXml, ResultRs.class);
		if(rs == null || rs.getResult() == null){
			throw new NoResponseException();
		}
		
		Log.d(TAG, "request", "code=" + rs.getResult().getCode());
		int code = rs.getResult().getCode();
		if(code != 0){
			// code 1020 is retried up to three times
			if(code == 1020 && retryCnt++ < 3){
				try{
					httpConRes = request(httpTask);
				} finally{
					retryCnt = 0;
				}
			} else{
				String msg = rs.getResult().getMessage();
				String title = "";
				if(!TextUtils.isEmpty(msg)){
					// message format: "title|message"
					int index = msg.indexOf('|');
					if(index != -1){
						title = msg.substring(0, index);
						msg = msg.substring(index + 1, msg.length());
					}
				}
				
				throw new ResNotOKException(code, title, msg);
			}
		} else{
			retryCnt = 0;
		}
		
		return httpConRes;
	}
	
	protected <T> T fromJson(String json, Type typeOfT){
		T result = null;
		
		if(json != null && json.length() >= 1){
			// strip the outer root object and parse its value
			int startIdx = json.indexOf(":") + 1; 
			int endIdx = json.length() - 1;
			String newRes = json.substring(startIdx, endIdx);
			// Only syntax errors are caught, and the method then returns null.
			try {
				result = gson.fromJson(newRes, typeOfT);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	protected String toJson(Object src){
		return gson.toJson(src);
	}
	
	/**
	 * The result stays null unless the final status is 200, and only then is the session cookie
	 * replaced.
	 */
	protected <T> T transmit(Object req, Type typeOfT, String url, String rootTg) throws 
		NoNetworkException, 
		NoResponseException, 
		ResNotOKException,
		NoAuthorizedException{
		HttpTask httpTask = new HttpTask(url, rootTg);
		httpTask.setReqBody(gson.toJson(req));
		HttpResult httpResult = request(httpTask);
		T res = null;
		if(httpResult.getHttpCode() == 200){
			this.session.setCookie(httpResult.getCookie());
			res = fromJson(httpResult.getRes(), typeOfT);
		} else if(httpResult.getHttpCode() == 401){
			throw new NoAuthorizedException();
		}
		
		return res;
	}


	/**
	 * Sends directly rather than through request, so there is no connectivity check, no
	 * result-code check and no retry, and the response cookie is not saved; only statuses -4, -8,
	 * 503 and 401 throw.
	 */
	protected String transmit(Object req, String url, String rootTg) throws
			NoNetworkException,
			NoResponseException,
			ResNotOKException,
			NoAuthorizedException{
		HttpTask httpTask = new HttpTask(url, rootTg);
		httpTask.setReqBody(gson.toJson(req));
		HttpResult httpConRes = null;


		String cookie = this.session.getCookie();

		WalletHttpConnection wHttpConnection = new WalletHttpConnection(this.session);
		httpConRes = wHttpConnection.connect(httpTask, cookie);
		if(httpConRes.getHttpCode() == -4 || httpConRes.getHttpCode() == 503 || httpConRes.getHttpCode() == -8){
			throw new NoResponseException();
		}
		if(httpConRes.getHttpCode() == 401){
			throw new NoAuthorizedException();
		}

		// return the raw response body
		String toXml = httpConRes.getRes();

		return toXml;
	}
}
