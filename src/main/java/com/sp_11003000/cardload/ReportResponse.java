/*
 * Parses a load response into attribute slots and exposes slots 1 and 3. When the response has
 * exactly two slots, it can also decode slot 1 as hex-encoded UTF-16BE text.
 */
package com.sp_11003000.cardload;

import com.sp_11003000.common.crypto.HexUtil;
import com.sp_11003000.common.util.LoggerUtil;
import com.sp_11003000.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 响应数据
 */
public final class ReportResponse {

	private List slots = new ArrayList();

	public ReportResponse(String response) {
		LoggerUtil.log("圈存响应数据:" + response);
		// 响应数据
		if (!StringUtil.isEmpty(response)) {
			this.slots = StringUtil.parseResponseAttributes(response);
			LoggerUtil.log("圈存响应数据解析,属性值:" + slots);
		}

	}

	/**
	 * Index lookup that returns an empty string for a null list or an index past the end; an empty
	 * response leaves the list empty, so every getter returns an empty string.
	 */
	private String slotAt(int s) {
		return slots != null && s < slots.size() ? (String) slots.get(s) : "";
	}

	public final String getSlot1() {
		return slotAt(1);
	}

	public final String getSlot3() {
		return slotAt(3);
	}

	// 只有两个属性值时,将第2个属性值按utf-16be解码为报文;解码失败时返回原值
	public final String decodeReport() {
		String report = "";
		if (slots.size() == 2) {
			try {
				String hexCode;
				hexCode = (String) slots.get(1);
				// Assigned before decoding, so if any step below throws, the caller gets the raw
				// hex string rather than an empty one.
				report = hexCode;
				// The bytes are read as UTF-16BE and then round-tripped through GBK, so characters
				// GBK cannot encode come back as '?'.
				report = new String(new String(HexUtil.hexToBytes(hexCode), "utf-16be").getBytes("GBK"), "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LoggerUtil.log("报文解释失败:" + slots);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				LoggerUtil.log("报文解释失败:" + slots);
			} catch (Exception e) {
				e.printStackTrace();
				LoggerUtil.log("报文解释失败:" + slots);
			}
		}
		return report;
	}

}
