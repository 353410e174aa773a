/*
 * Concatenates message fields into one string, prefixing variable-length fields with a four-digit
 * hex length.
 */
package cn.sysavex.wallet.home.sp.membership;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageConvert {

	public static String encode(List<Message> msgList){
		StringBuffer body = new StringBuffer();
		Iterator<Message> it = msgList.iterator();
		while(it.hasNext()){
			Message msg = it.next();
			int var = msg.getVariable();
			if(2 == var){
				if(1 == msg.getIsHexString()){
					// For data already in hex the byte count is half its characters: "A1B2C3"
					// gives 6/2 = 3, so "0003A1B2C3" is appended.
					body.append(StringUtils.leftPad(Integer.toHexString(msg.getLen()/2),4, "0").toUpperCase());
					body.append(msg.getDat());
				}else{
					body.append(msg.getHexLen());
					body.append(msg.getHexValue());
				}
			}else{
				body.append(msg.getHexValue());
			}
		}
		return body.toString();
	}
}
