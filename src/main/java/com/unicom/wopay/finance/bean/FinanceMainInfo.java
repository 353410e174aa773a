package com.unicom.wopay.finance.bean;

import java.io.Serializable;

/**
 * One entry of the finance home grid.
 */
public class FinanceMainInfo implements Serializable{

	private static final long serialVersionUID = 1L;
}
