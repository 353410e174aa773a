/* Stand-in for the Baidu location SDK (com.baidu.location): options of a LocationClient. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress, needDeviceDirect, openGps;

	public void setLocationMode(LocationMode mode) { this.mode = mode; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
	public void setNeedDeviceDirect(boolean needDeviceDirect) { this.needDeviceDirect = needDeviceDirect; }
	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
}
