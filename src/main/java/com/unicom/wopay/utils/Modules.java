package com.unicom.wopay.utils;

import java.util.Arrays;
import java.util.List;

/** Module names of the wallet menu: the top row and the grid below it (WalletModel's routing). */
public class Modules {
	private static final List<String> TOP = Arrays.asList("Fund", "TOP_Recharge", "Withdrawals", "Zhuanzhang",
			"DZJTOP", "limitSale");
	private static final List<String> TWO = Arrays.asList("Credit", "WANGSHOP", "agentsRecharge", "TOPlottery",
			"handpayGame", "handpayMarket", "qBi", "DYP", "Tuangou", "payWater", "TBURL", "REMENHUODONG");

	public static boolean isAppTopModule(String name) {
		return TOP.contains(name);
	}

	public static boolean isAppTwoModule(String name) {
		return TWO.contains(name);
	}
}
