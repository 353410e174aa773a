/*
 * Identity document types, each with a code string and a display label.
 */
package com.sp_11003000.cardload;

/**
 * 证件类型数据
 */
public enum IdType {

	NATIONAL_ID_CARD("NATIONAL_ID_CARD", "身份证"), // 身份证
	PASSPORT("PASSPORT", "护照"), // 护照
	OFFICER_CARD("OFFICER_CARD", "工作证"), // 工作证
	OTHER("OTHER", "其它"); // 其它

	private String code;
	private String label;

	private IdType(String code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Scans the values in order and returns the label of the first exact code match. For example,
	 * PASSPORT gives 护照, while an unknown or null code gives an empty string, because equals(null)
	 * is false.
	 */
	public static String labelForCode(String code) {
		for (IdType value : values()) {
			if (value.code.equals(code)) {
				return value.label;
			}
		}
		return "";
	}

}
