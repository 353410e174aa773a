/*
 * Parses a bind-card query response into a list of attribute strings and exposes the third one.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定卡信息查询响应数据
 */
public final class BindCardResponse {

	private List values = new ArrayList();;

	public BindCardResponse(String response) {
		LoggerUtil.log("绑定卡信息查询响应数据：" + response);
		// 响应数据
		if (!StringUtil.isEmpty(response)) {
			values = StringUtil.parseResponseAttributes(response);
			LoggerUtil.log("圈存响应数据解析,属性值:" + values);
		}
	}

	/**
	 * Reads index 2. With fewer than three parsed values, or an empty response that leaves the
	 * list empty, it returns an empty string instead of failing.
	 */
	public final String getSlot2() {
		return values != null && 2 < values.size() ? (String) values.get(2)
				: "";
	}
}
