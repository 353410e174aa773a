/*
 * Holds a lazily created shared thread pool and a helper that sends one business request and
 * returns its parsed rows. getList reads user fields from the given preferences, picks a request
 * builder by postName and posts the body through CustomerHttpClient.post. It then parses the reply
 * with XmlUtil.parseXml, and a null or empty result becomes a one-entry error list.
 */
package com.unicom.wopay.utils.net;

import android.content.Context;

import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类
 * 
 */
public class ThreadUtil {
	/**
	 * Public and mutable; created on the first getExecutorService call.
	 */
	public static ExecutorService executorService;

	/**
	 * 获取单例线程池对象
	 * 
	 * @return 线程池
	 */
	public static synchronized ExecutorService getExecutorService() {
		// The method is synchronized, so concurrent first calls still create just one cached pool.
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}
	
	/**
	 * 按业务类型组装报文并发送，解析返回结果为list
	 * @param postName 业务类型：FUND、WANGSHOP 或 YG99
	 * @param params 报文参数，使用第一个
	 * @return 返回List<HashMap<String, String>>，无结果时含一条错误记录
	 */
	public static List<HashMap<String, String>> getList(Context context,MySharedPreferences sharedPrefs,String postName,String[] params) {
		String url = "";
		String word = "";

			// Only FUND, WANGSHOP and YG99 build a request; for any other postName, url and word
			// stay empty strings.
			if ("FUND".equals(postName)) {// 基金
				url = RequestUrlBuild.getMovie(context);

				String idno = sharedPrefs.getUserInfo().get_201111();
				// Only params[0] is read, so params must hold at least one element.
				word = RequestXmlBuild.GetXML_Fund(context, sharedPrefs.getUserInfo().get_201101(), DeviceUtils.getDeviceId(context),
						sharedPrefs.getUserInfo().get_201104(), sharedPrefs.getUserInfo().get_201104(), "null", sharedPrefs.getUserInfo().get_201109(), RequestUrlBuild.getUrl(context, "Fund"),
						idno, sharedPrefs.getUserInfo().get_201102(),params[0], "UTF-8");


				MyLog.e("fund", "fund word is " + word);
			} else if ("WANGSHOP".equals(postName)||"YG99".equals(postName)) {// 网上营业厅
				url = RequestUrlBuild.getMovie(context);

				String idno = sharedPrefs.getUserInfo().get_201111();

				word = RequestXmlBuild.GetXML_Wangshop(context, sharedPrefs.getUserInfo().get_201101(), DeviceUtils.getDeviceId(context),
						sharedPrefs.getUserInfo().get_201104(), sharedPrefs.getUserInfo().get_201104(), "null", sharedPrefs.getUserInfo().get_201109(),
						RequestUrlBuild.getUrl(context, "WANGSHOP"), idno, sharedPrefs.getUserInfo().get_201102(),
						params[0], "UTF-8");

			}

			String inxml = CustomerHttpClient.post(context, url, word);
			// postName is passed on so the parser can handle the reply for that business type.
			List<HashMap<String, String>> list = XmlUtil.parseXml(inxml, postName);
			// A null or empty result, whatever its cause, gets one map with visitState NO_NET_WORK
			// and a fixed resultcode, so callers always receive at least one element.
			if(list==null||list.size()==0){
				if(list==null){
					list=new ArrayList<HashMap<String,String>>();
				}
				HashMap<String, String> map=new HashMap<String, String>();
				String visitState= CustomerHttpClient.NO_NET_WORK;
				map.put("visitState", visitState);
				map.put("resultcode", "-6666666");
				list.add(map);
			}
			return list;
	}
}
