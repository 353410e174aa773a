/*
 * Maps a bank code to its logo drawable and a card-type code to a Chinese card-type name, both
 * through static methods with no state. The logo lookup strips a "_QCK" suffix, then compares the
 * code without regard to case against a fixed set of codes, falling back to a generic bank icon.
 * The card-type lookup returns an empty string for any code it does not know.
 */
package com.unicom.wopay.me.bean;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.RegExpValidatorUtils;

public class BankLogo {
	/**
	 * Returns the generic wopay_bank drawable for a null, empty or unknown code, and the matching
	 * bank's drawable otherwise.
	 */
	public static Drawable getDrawableBankLogo(Resources resources, String bankNumber) {
		if(bankNumber != null && !"".equals(bankNumber)){
			if (RegExpValidatorUtils.IsNumber(bankNumber)) {
				Integer.parseInt(bankNumber);
			}
			// The suffix is removed anywhere it appears, so "ICBC_QCK" is looked up as "ICBC".
			if(bankNumber.contains("_QCK")){
				bankNumber = bankNumber.replace("_QCK", "");
			}
		}
		// The default is loaded before any match and is what survives when none of the checks
		// below hit.
		Drawable wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank);
		// 无银行编码时使用默认图标
		if(bankNumber == null){
			return wopay_bankLogo;
		}

		// The checks are separate ifs rather than else-ifs, but since every code is distinct, at
		// most one of them matches.
		if(bankNumber.equalsIgnoreCase("ICBC")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_102);
		}
		if(bankNumber.equalsIgnoreCase("ABC")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_103);
		}
		if(bankNumber.equalsIgnoreCase("BOC")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_104);
		}
		if(bankNumber.equalsIgnoreCase("CCB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_105);
		}
		// Two aliases map to the same drawable, as do "CITIC" and "ECITIC" below.
		if(bankNumber.equalsIgnoreCase("COMM") || bankNumber.equalsIgnoreCase("BOCO")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_301);
		}
		if(bankNumber.equalsIgnoreCase("CITIC") || bankNumber.equalsIgnoreCase("ECITIC")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_302);
		}
		if(bankNumber.equalsIgnoreCase("CEB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_303);
		}
		if(bankNumber.equalsIgnoreCase("HXB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_304);
		}
		if(bankNumber.equalsIgnoreCase("CMBC")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_minsheng);
		}
		if(bankNumber.equalsIgnoreCase("GDB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_306);
		}
		if(bankNumber.equalsIgnoreCase("SDB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_307);
		}
		if(bankNumber.equalsIgnoreCase("CMB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_308);
		}
		if(bankNumber.equalsIgnoreCase("CIB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_309);
		}
		if(bankNumber.equalsIgnoreCase("SPDB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_310);
		}
		if(bankNumber.equalsIgnoreCase("SHB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_shanghai);
		}
		if(bankNumber.equalsIgnoreCase("CGNB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_nanchong);
		}
		if(bankNumber.equalsIgnoreCase("PSBC")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_999);
		}
		if(bankNumber.equalsIgnoreCase("BCCB")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_313010);
		}
		if(bankNumber.equalsIgnoreCase("SPA")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_pingan);
		}
		if(bankNumber.equalsIgnoreCase("BOCQ")){
			wopay_bankLogo = resources.getDrawable(R.drawable.wopay_bank_chongqing);
		}
		
		return wopay_bankLogo;
	}
	/**
	 * A02=贷记卡；	A01=借记卡；A03=准贷记卡；A04=预付费卡；
	 */
	public static String getCardTypeName(String cardType){
		// Comparing with the literal on the left makes a null cardType fall through to the empty
		// string without throwing.
		String cardTypeName = "";
		if("A01".equals(cardType)){
			cardTypeName = "借记卡";
		}else if("A02".equals(cardType)){
			cardTypeName = "贷记卡";
		}else if("A03".equals(cardType)){
			cardTypeName = "准贷记卡";
		}else if("A04".equals(cardType)){
			cardTypeName = "预付费卡";
		}
		return cardTypeName;
	}
}
