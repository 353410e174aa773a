/*
 * Holds the data for one wallet menu tile. MenuGridAdapter reads it to draw a grid cell, and Gson
 * serializes it when the menu order is saved, so its field names become the JSON keys. String
 * fields default to the empty string and position to -1, so the getters return those values until
 * a setter or deserialization replaces them.
 */
package com.unicom.wopay.wallet.model.bean;

/**
 * 钱包界面显示的功能选项卡的数据结构：功能一个功能选项卡的数据
 */
public class MenuInfo {
	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * MenuGridAdapter parses this value as an integer and applies it as the horizontal text scale.
	 */
	public String getTextSzie() {
		return textSzie;
	}

	public void setTextSzie(String textSzie) {
		this.textSzie = textSzie;
	}

	/** 文字 */
	private String name = "";
	/** 文字颜色 */
	private String textColor = "";
	/** 文字大小 */
	private String textSzie = "";
	/** 是否属于热点 */
    private String isHot = "";
	/** 默认为-1，menulist中的位置值 */
	private int position = -1;
	/** 功能图标的URL */
	private String bitmapUrl = "";
	/**
	 * Drawable resource id that MenuGridAdapter shows when bitmapUrl is empty; it stays 0 until
	 * set.
	 */
	private int localImg = 0;
	/** 点击功能时的跳转地址 */
	private String rounteURL = "";
	private boolean isEnable;
	/** 菜单的类型 */
	private String type = "";
	/** 登录类型 */
	private String loginType= "";
	/** 模块的名称 */
	private String moudleName= "";
	


	/**
	 * MenuGridAdapter shows the hot badge only when this value equals "1".
	 */
	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public String getRounteURL() {
		return rounteURL;
	}
	
	public void setRounteURL(String rounteURL) {
		this.rounteURL = rounteURL;
	}
	
	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public int getLocalImg() {
		return localImg;
	}

	public void setLocalImg(int localImg) {
		this.localImg = localImg;
	}

	public String getBitmapUrl() {
		return bitmapUrl;
	}

	public void setBitmapUrl(String bitmapUrl) {
		this.bitmapUrl = bitmapUrl;
	}

	public String getMoudleName() {
		return moudleName;
	}

	public void setMoudleName(String moudleName) {
		this.moudleName = moudleName;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
