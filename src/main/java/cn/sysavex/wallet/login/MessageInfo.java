/*
 * Plain holder for a key and value plus an integer tag defaulting to 0.
 */
package cn.sysavex.wallet.login;

public class MessageInfo{
    //用来区分数据类型的
    public int tag = 0;
    public String key;
    public String value;
}
