/*
 * Turns a reader return code into a fixed English description, chosen once in the constructor.
 * Both fields have setters, and setting the code later leaves the old description in place.
 */
package com.ht.reader.exception;

/**
 * 描述:读卡器返回码及其说明
 */
public class ErrorMessage {
	private int errCode=0;
	private String description;
	
	/**
	 * The readers pass signed bytes, so codes above 127 arrive negative and fall to "unknown
	 * error"; for example 0x90 arrives as -112. Ranges: 0 success, 1–5 internal, 80–111 DLL,
	 * 112–118 specific.
	 */
	public ErrorMessage(int errorCode){
		this.setErrCode(errorCode);
		// The checks run in order and the ranges do not overlap, so each code matches one branch;
		// 3 reads as Internal Error and 100 as DLL ERROR.
		if(this.errCode == 0){
			this.setDescription("success");
		}else if((this.errCode >=1 && this.errCode <=5)){
			this.setDescription("Internal Error");
		}else if((this.errCode >=80 && this.errCode <=111)){
			this.setDescription("DLL ERROR");
		}else if(this.errCode == 112){
			this.setDescription("Don’t do initial");
		}else if(this.errCode == 113){
			this.setDescription("Write card fail");
		}else if(this.errCode == 114){
			this.setDescription("Read card fail");
		}else if(this.errCode == 115){
			this.setDescription("pps index error");
		}else if(this.errCode == 116){
			this.setDescription("DLL setting time out");
		}else if(this.errCode == 117){
			this.setDescription("Default time out");
		}else if(this.errCode == 118){
			this.setDescription("Response length error");
		}else{
			// Any code left over lands here, such as 6 to 79, 119 and above, or any negative
			// value.
			this.setDescription("unknown  error");
		}
	}
	
	public int getErrCode() {
		return errCode;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String toString() {
		return "ErrorMessage [errCode=" + errCode + ", description="
				+ description + "]";
	}
	

}
