/*
 * Orders BankItem objects ascending by getUsually() through its compareTo; both arguments must be
 * BankItem.
 */
package com.unicom.wopay.withdraw.adapter;

import java.util.Comparator;

/**
 * 常用银行排序
 *
 */
public class BankByUsually implements Comparator {

	@Override
	public int compare(Object left, Object right) {
		BankItem u1 = (BankItem) left;
		BankItem u2 = (BankItem) right;
		return u1.getUsually().compareTo(u2.getUsually());
	}

}
