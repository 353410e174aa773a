package com.unicom.wopay.utils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {
	/** Entries into the finance bank-card binding, kept in financeEnter. */
	public static final String ENTRENCE_MAIN = "main";
	public static final String ENTRENCE_PURCHASE = "purchase";
	public static final String ENTRENCE_BONUS = "bonus";
	public static String financeEnter = ENTRENCE_MAIN;
	/** Protocol texts/URLs handed between finance screens. */
	public static String protocolInvest = "";
	public static String protocolRedeem = "";
	public static String protocolLittelFund = "";
	public static String protocolKJ = "";
	/** Push tactic in force ("ALL", or "CZ" after a recharge from cztime on). */
	public static String tactic = "ALL";
	public static Date cztime;

	/** Security questions by number. */
	public static Map<String, String> getSecretQuestionMap() {
		String[] q = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？", "您小学的校名是？",
				"您中学的校名是？", "您大学的校名是？", "您最喜欢的颜色是？", "您最喜欢的食物是？", "您最喜欢的电影是？",
				"您宠物的名字是？", "您的第一份工作是？", "您最好的朋友的姓名是？" };
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < q.length; i++) {
			m.put(String.valueOf(i + 1), q[i]);
		}
		return m;
	}
}
