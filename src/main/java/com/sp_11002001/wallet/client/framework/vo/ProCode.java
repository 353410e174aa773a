/*
 * Maps each operation to the two-digit string code returned by Code(); the codes run from 01 to 05
 * and then 91 and 92.
 */
package com.sp_11002001.wallet.client.framework.vo;

public enum ProCode {

    RLOAD("01"), //实名圈存申请
    NLOAD("02"), //匿名圈存申请
    PUBKEY("03"), //公钥获取
    RECHARGE("04"), //卡充值
    INQUIRY("05"), //卡查询信息
    CHECKID("91"), //获取证件类型对应代码
    DEL("92"); //删除


    private String code = null;

    private ProCode(String code) {
        this.code = code;
    }

    public String Code() {
        return code;
    }

}
