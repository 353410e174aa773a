/*
 * Lazily builds one shared table of user-facing texts, keyed by error class names and by HTTP
 * status codes as strings; a key not listed, such as "401", looks up to null.
 */
package com.unicom.wopay.utils.net;

import java.util.HashMap;

/** User texts for the keys VolleyErrorHelper.getMessage gives (error kind or HTTP status). */
public class HttpState {
	private static HashMap<String, String> map;

	/**
	 * Synchronized so that racing first calls build the map only once.
	 */
	public static synchronized HashMap<String, String> getHttpStateMap() {
		if (map == null) {
			map = new HashMap<String, String>();
			map.put("TimeoutError", "网络连接超时，请稍后重试");
			map.put("NoConnectionError", "网络连接失败，请检查网络设置");
			map.put("NetworkError", "网络异常，请稍后重试");
			map.put("ServerError", "服务器繁忙，请稍后重试");
			map.put("AuthFailureError", "身份验证失败，请重新登录");
			map.put("ParseError", "数据解析错误");
			map.put("400", "请求错误");
			map.put("403", "服务器拒绝访问");
			map.put("404", "请求的地址不存在");
			map.put("500", "服务器内部错误");
			map.put("502", "网关错误");
			map.put("503", "服务暂不可用");
			map.put("504", "网关超时");
		}
		return map;
	}
}
