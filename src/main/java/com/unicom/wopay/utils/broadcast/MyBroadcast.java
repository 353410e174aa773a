/*
 * Sends the library's events as Intents whose action is a shared prefix plus a short name, some
 * carrying extras such as a tab, a list position, or a chosen question or province. Login,
 * gesture-closing, password-verify, tab and question events go through LocalBroadcastManager.
 * Text, menu, security-pass, bank-list and province events go through Context.sendBroadcast, so
 * each receiver must be registered with the matching mechanism to hear its event.
 */
package com.unicom.wopay.utils.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** Broadcasts of the payment library, actions com.unicom.wopay.utils.broadcast.*. */
public class MyBroadcast {
	/**
	 * Every action is this prefix plus a name, so "loginOut" becomes
	 * com.unicom.wopay.utils.broadcast.loginOut; receivers must filter on the full string.
	 */
	private static final String P = "com.unicom.wopay.utils.broadcast.";

	private static void send(Context ctx, String action) {
		ctx.sendBroadcast(new Intent(P + action));
	}

	/**
	 * Carries one int extra, and each bank-list method passes its own key, so a receiver must read
	 * the key that goes with its action.
	 */
	private static void send(Context ctx, String action, String key, int value) {
		Intent it = new Intent(P + action);
		it.putExtra(key, value);
		ctx.sendBroadcast(it);
	}

	private static void sendLocal(Context ctx, String action) {
		sendLocal(ctx, new Intent(P + action));
	}

	/** Sent only inside this app (LocalBroadcastManager): no other app sends or hears it. */
	private static void sendLocal(Context ctx, Intent it) {
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
	}

	public static void sendMainSelectBroadcast(Context ctx, int tab) {
		Intent it = new Intent(P + "main");
		it.putExtra("wopay_main_tab_selection", tab);
		sendLocal(ctx, it);
	}

	public static void sendLoginVerifyBroadcast(Context ctx) {
		sendLocal(ctx, "loginVerify");
	}

	public static void sendLoginSuccessBroadcast(Context ctx) {
		sendLocal(ctx, "loginSuccess");
	}

	public static void sendLoginOutBroadcast(Context ctx) {
		sendLocal(ctx, "loginOut");
	}

	public static void sendReLoginBroadcast(Context ctx) {
		sendLocal(ctx, "relogin");
	}

	public static void sendTextChangeBroadcast(Context ctx) {
		send(ctx, "textChange");
	}

	public static void sendMenuRefeshBroadcast(Context ctx) {
		send(ctx, "menuRefesh");
	}

	public static void closeGestrue(Context ctx) {
		sendLocal(ctx, "closegestrue");
	}

	public static void sendSecurityPassSuccessBroadcast(Context ctx) {
		send(ctx, "securityPassSuccess");
	}

	public static void sendPassVerifySuccessBroadcast(Context ctx) {
		sendLocal(ctx, "passVerifySuccess");
	}

	public static void sendPassVerifyCloseBroadcast(Context ctx) {
		sendLocal(ctx, "passVerifyClose");
	}

	public static void sendQuestionChoiceBroadcast(Context ctx, String id, String content) {
		Intent it = new Intent(P + "questionChoice");
		it.putExtra("questionNum", id);
		it.putExtra("question", content);
		sendLocal(ctx, it);
	}

	public static void sendBankListChoiceBroadcast(Context ctx, int position) {
		send(ctx, "bankListChoice", "wopay_bank_position", position);
	}

	/**
	 * Uses the same extra key as sendBankListChoiceBroadcast but a different action, so the two
	 * choices reach different receivers.
	 */
	public static void sendBankListChoiceBroadcast2(Context ctx, int position) {
		send(ctx, "bankListChoice2", "wopay_bank_position", position);
	}

	public static void sendRechargeBankListChoiceBroadcast(Context ctx, int position) {
		send(ctx, "rechargeBankListChoice", "recharge_wopay_bank_position", position);
	}

	public static void sendManagerBankListChoiceBroadcast(Context ctx, int position) {
		send(ctx, "managerBankListChoice", "manager_wopay_bank_position", position);
	}

	public static void sendIdentificationBankListChoiceBroadcast(Context ctx, int position) {
		send(ctx, "identificationBankListChoice", "identification_wopay_bank_position", position);
	}

	/**
	 * Unlike the other events that carry String extras, this one is sent system-wide rather than
	 * through LocalBroadcastManager.
	 */
	public static void sendGPSChoiceBroadcast(Context ctx, String code, String name) {
		Intent it = new Intent(P + "gpsChoice");
		it.putExtra("provinceCode", code);
		it.putExtra("provinceName", name);
		ctx.sendBroadcast(it);
	}
}
