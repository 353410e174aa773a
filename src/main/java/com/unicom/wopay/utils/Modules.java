package com.unicom.wopay.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Module names of the menus: the top modules are the wallet grid's (WalletModel's default list, local and online), the
 * second-level ones the other modules that a link or a page opens (WalletModel's routing).
 */
public class Modules {
	private static final List<String> TOP = Arrays.asList("Fund", "TOP_Recharge", "Withdrawals", "Zhuanzhang",
			"DZJTOP", "limitSale", "payWater", "qBi", "handpayGame", "handpayMarket", "WANGSHOP", "TOPlottery", "agentsRecharge");
	private static final List<String> TWO = Arrays.asList("Credit", "DYP", "Tuangou", "TBURL", "REMENHUODONG");

	public static boolean isAppTopModule(String name) {
		return TOP.contains(name);
	}

	public static boolean isAppTwoModule(String name) {
		return TWO.contains(name);
	}
}
