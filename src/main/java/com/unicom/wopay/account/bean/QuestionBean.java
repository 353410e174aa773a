/*
 * Serializable holder for a question that pairs an id string with its text, both exposed through
 * plain getters and setters that perform no checks.
 */
package com.unicom.wopay.account.bean;

import java.io.Serializable;

/**
 *问题描述类
 */
public class QuestionBean implements Serializable {

	private static final long serialVersionUID = 6217125296429961289L;
	String quesid;

	public String getQuesid() {
		return quesid;
	}

	public void setQuesid(String quesid) {
		this.quesid = quesid;
	}

	public String getQuesContent() {
		return quesContent;
	}

	public void setQuesContent(String quesContent) {
		this.quesContent = quesContent;
	}

	String quesContent;
}
