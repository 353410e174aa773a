/*
 * Bean carrying a result code, message, data and extra string, with a success check on the code.
 */
package com.sp_11003000.cardload;

/**
 *  返回结果BEAN
 */
public final class ResultInfo {

  private String resultCode;
  private String resultMessage;
  private String resultData;
  private String resultExtra;

  //返回消息
  public final String getResultMessage() {
    return resultMessage;
  }

  public final void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  public final String getResultData() {
    return resultData;
  }

  public final void setResultMessage(String resultMessage) {
    this.resultMessage = resultMessage;
  }

  public final String getResultExtra() {
    return resultExtra;
  }

  public final void setResultData(String resultData) {
    this.resultData = resultData;
  }

  public final void setResultExtra(String resultExtra) {
    this.resultExtra = resultExtra;
  }


  /**
   * Success only when the code is exactly 00000000; a null or unset code, or any other value,
   * counts as failure.
   */
  public final boolean isSuccess() {
    return "00000000".equals(this.resultCode);
  }

}
