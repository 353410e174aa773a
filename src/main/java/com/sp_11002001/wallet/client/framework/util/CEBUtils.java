/*
 * Collects static helpers for screen scaling, bitmap decoding, timestamp and transaction-id
 * building, hex and byte conversion, tag-length-value extraction, a card-password XOR routine, key
 * simulation and chunked console logging. calculateScreenSize must run first, since it fills the
 * static scale fields that getScaledValue, getSystemScaledValue and getUserDeviceScaledValue read.
 * TransactionID and CGBTransactionID combine getCurrentTime with getRandom. jsonStr and
 * printOutToConsole log through the same console helpers. All state sits in public static fields
 * shared process-wide and written without synchronization.
 */
package com.sp_11002001.wallet.client.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description 适用于配备各种屏幕的工具类
 */
public class CEBUtils {
	public static int screenWidth_=0;
	public static int screenHeight_=0;
	/**
	 * Width factor relative to a 320-pixel baseline; the height factor is set equal to it, and
	 * both stay 0 until calculateScreenSize runs.
	 */
	public static float SCALEDATE_W;
	public static float SCALEDATE_H;
	public static float DM_DENSITY;
	public static int resultType_;
	public static AlertDialog pickerDialog;
	public static Dialog dialog;
	public static String  phone_no;
	public static String appId = "";
	public static String key = "";
	
	/**
	 * Reads the activity's display metrics and derives the scale factors; call it before any
	 * scaled-value helper, because until then SCALEDATE_W and DM_DENSITY are 0 and getScaledValue
	 * returns 1 for every input.
	 */
	public static void calculateScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		setScaledParams(screenWidth_, screenHeight_, dm.scaledDensity);
	}
	
	private static void setScaledParams(float screenWidth, float screenHeight, float density){
		// Screens no wider than 320 pixels get neutral factors of 1; otherwise, e.g. width 720
		// with scaled density 2 gives SCALEDATE_W = 720 / 640 = 1.125.
		if (screenWidth > 320) {
			SCALEDATE_W = screenWidth / (320 * density);
			SCALEDATE_H = SCALEDATE_W; //不考虑横屏
			DM_DENSITY = density;
		}else{
			SCALEDATE_W = 1;
			SCALEDATE_H = SCALEDATE_W;
			DM_DENSITY = 1;
		}
	}
	
	/**
	 * Applies both width factor and density, truncates, then adds 1; with factor 1.125 and density
	 * 2, num 10 gives (int)22.5 + 1 = 23, and on a neutral screen num 10 gives 11.
	 */
	public static int getScaledValue(float num) {
		if (SCALEDATE_W != 1 || DM_DENSITY != 1) {
			return (int) (SCALEDATE_W * num * DM_DENSITY) + 1;
		}
		return (int) (num + 1);
	}
	
	/**
	 * Scales by density alone, without the +1; density 2 turns 15 into 30, and a fractional
	 * product is truncated.
	 */
	public static int getSystemScaledValue(int num) {
		if (DM_DENSITY != 1) {
			return (int) (DM_DENSITY * num);
		}
		return num;
	}
	
	/**
	 * Scales by the width factor alone plus 1; factor 1.125 turns 10 into (int)12.25 = 12.
	 */
	public static int getUserDeviceScaledValue(float num) {
		if (SCALEDATE_W != 1) {
			return (int) (num * SCALEDATE_W + 1);
		}
		return (int) (num + 1);
	}

	/**
	 * Line height in pixels for the given text size: descent minus the negative ascent, rounded
	 * up.
	 */
	public static int getFontHeight(float fontSize)   
	{  
		Paint paint = new Paint();  
		paint.setTextSize(fontSize);  
		Paint.FontMetrics fm = paint.getFontMetrics();  
		return (int) (Math.ceil(fm.descent - fm.ascent));  
	}

	/**
	 * 获取一个bitmap对象, 低内存优化
	 * 
	 * @param rs
	 * @param id
	 * @return
	 */
	public static Bitmap decodeBitmap(Resources rs, int id) {
		// Returns null when decoding throws; inPurgeable is set by reflection, so a runtime
		// without that field only logs the exception and still decodes.
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		try {
			BitmapFactory.Options.class.getField("inPurgeable").set(opt,
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			bitmap = getBitmap(rs, id, opt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	  /**
     * 生成随机数
     * @param ranDom_Num_Length
     * @return
     */
    public static String getRandom(int ranDom_Num_Length) {
		// Builds a string of the requested number of decimal characters from nextInt remainders; a
		// length of 0 throws ArrayIndexOutOfBoundsException at j[0], and a negative length throws
		// NegativeArraySizeException.
		int[] j=new int[ranDom_Num_Length];
		Random random = new Random();
		j[0] = Math.abs(random.nextInt()) % 10; // 产生一个0-9的随机整数
		String daystr = String.valueOf(j[0]);
		for (int i = 1; i < j.length; i++) {
			j[i] = Math.abs(random.nextInt()) % 10; // 产生一个0-9的随机整数
			daystr = daystr + String.valueOf(j[i]);
		}
		return daystr;
	}
 
    /**
     * java-获取当前系统时间(精确到毫秒)
     * @return
     */
	public static String getCurrentTime() {
		// Concatenates zero-padded fields into yyyyMMddHHmmssSSS, 17 characters with a four-digit
		// year; padding keeps positions fixed, e.g. month 3 becomes "03" and millisecond 7 becomes
		// "007".
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); //返回Calendar的YEAR设置值
		int month = c.get(Calendar.MONTH) + 1; //要加1，是从0开始的
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY); 
		int minute = c.get(Calendar.MINUTE); 
		int second = c.get(Calendar.SECOND); 
		int millsecond= c.get(Calendar.MILLISECOND);
		
		String yearstr = String.valueOf(year);
		String monthstr = String.valueOf(month);
		if(month<10){
			monthstr = "0" + monthstr;
		}
		
		String daystr = String.valueOf(day);
		if(day<10){
			daystr = "0" + daystr;
		}
		
		String hourstr = String.valueOf(hour);
		if(hour<10){
			hourstr = "0" + hourstr;
		}

		String minutestr = String.valueOf(minute);
		if(minute<10){
			minutestr = "0" + minutestr;
		}
		String secondstr = String.valueOf(second);
		if(second<10){
			secondstr = "0" + secondstr;
		}

		String millsecondstr = String.valueOf(millsecond);
		if(millsecond<10){
			millsecondstr = "00" + millsecondstr;
		}else if(millsecond<100){
			millsecondstr = "0" + millsecondstr;
		}
		
		return yearstr + monthstr + daystr + hourstr + minutestr + secondstr + millsecondstr;	
	}
	
	/**
	 * Uses the same padding as getCurrentTime but yields only yyyyMMdd, eight characters for a
	 * four-digit year.
	 */
	public static String getCurrentYMDTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); //返回Calendar的YEAR设置值
		int month = c.get(Calendar.MONTH) + 1; //要加1，是从0开始的
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		String yearstr = String.valueOf(year);
		String monthstr = String.valueOf(month);
		if(month<10){
			monthstr = "0" + monthstr;
		}
		
		String daystr = String.valueOf(day);
		if(day<10){
			daystr = "0" + daystr;
		}		
		return yearstr + monthstr + daystr;	
	}
	// 获取系统当前时间的时分秒
	public static String getCurrentHMSTime() {
		// Returns the 24-hour time as HHmmss, six zero-padded characters.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY); 
		int minute = c.get(Calendar.MINUTE); 
		int second = c.get(Calendar.SECOND); 
		int millsecond= c.get(Calendar.MILLISECOND);
		
		String hourstr = String.valueOf(hour);
		if(hour<10){
			hourstr = "0" + hourstr;
		}

		String minutestr = String.valueOf(minute);
		if(minute<10){
			minutestr = "0" + minutestr;
		}
		String secondstr = String.valueOf(second);
		if(second<10){
			secondstr = "0" + secondstr;
		}

		String millsecondstr = String.valueOf(millsecond);
		if(millsecond<10){
			millsecondstr = "00" + millsecondstr;
		}
		if(millsecond<100){
			millsecondstr = "0" + millsecondstr;
		}

		return hourstr  + minutestr + secondstr;	
	}
	
	/**
	 * Finds the first occurrence of tag, reads the next two characters as a hex byte count and
	 * returns that many bytes as hex text; e.g. tag "9F26" followed by "08" yields the 16
	 * characters after "08". An absent tag returns "", and a count running past the end throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String cutoutString(String tag,String arqc) {
		String value = "";
		if(arqc.contains(tag)) {
			int len = arqc.indexOf(tag);
			int n = Integer.parseInt(arqc.substring(tag.length() + len, tag.length()+len+2), 16);
			int end = n * 2;
			value = arqc.substring(tag.length() + len + 2, tag.length() + len + 2 + end);
		}
		return value;
	}
	
	
	/**
	 * Returns the key's value as a string, or null when the input is not valid JSON or the key is
	 * missing, since every exception is caught; found values are also printed to the console.
	 */
	public static String jsonStr(String jsonstr,String key) throws JSONException{
		String s;
		try {

			JSONObject jsonObject = new JSONObject(jsonstr);
			s = jsonObject.getString(key);
			printOutToConsole(key + ""+ s);
		} catch (Exception e) {
			s = null;
		}
		return s;

	}

	/** 获取一个bitmap对象 */
	public static Bitmap getBitmap(Resources rs, int id, BitmapFactory.Options opt) {
		return BitmapFactory.decodeResource(rs, id, opt);
	}
	
	/**
	 * 获取时间返回交易id
	 * @return
	 */
	public static String TransactionID(int ranDom_Num_Length) {
		// Joins the 17-character timestamp with the requested number of random digits, so a length
		// of 6 gives a 23-character id.
		String sp_id = "";
		String currentTime = getCurrentTime();
		String radmonString =  getRandom(ranDom_Num_Length);
		sp_id = sp_id +  currentTime + radmonString;
		return sp_id;
	}
	
	/**
	 * 获取时间和手机号码后四位返回交易id
	 * @return
	 */
	public static String CGBTransactionID(String phone_number,int ranDom_Num_Length) {
		// Takes the first 14 timestamp characters (yyyyMMddHHmmss), then characters 7 to 10 of
		// phone_number, the last four of an 11-digit number, then random digits; a phone number
		// shorter than 11 characters throws StringIndexOutOfBoundsException.
		String Transaction_id = null;
		Transaction_id = getCurrentTime().substring(0, 14);
		Transaction_id = Transaction_id+phone_number.substring(7, 11) + getRandom(ranDom_Num_Length);
		return Transaction_id;
	}
	
	
	/**
	 * 对palin text和加密密钥的异或运算,并将计算结果返回字符串
	 * @param  password  	卡密码
	 * 	       cardnumber	卡号
	 * @return 加密后的密文
	 */
    public static String XORArithmetic(String password, String cardnumber) {
		// Builds "06" plus the password, and "0000" plus the 12 card-number characters before the
		// final one; the card number needs at least 13 characters and the password at least 6,
		// because the first loop reads eight bytes from each.
		String PANsonce = "";
		String clearPasswd = "";
		String result = "";
		String encrypttopasswd = "";

		clearPasswd = "06" + password +"";
		PANsonce  = "0000" + cardnumber.substring(cardnumber.length()-13, cardnumber.length()-1);
		byte[] pinBytes = clearPasswd.getBytes();
		byte[] panBytes = PANsonce.getBytes();
		int x = 0, y = 0, z = 0;
		byte[] b = new byte[16];
		// The XOR of the first two characters' ASCII codes is written in decimal, the next seven
		// in uppercase hex without zero padding.
		result = String.valueOf(pinBytes[0] ^ panBytes[0]);
		for (int i = 1; i < 8; i++) {
			b[i] = (byte)(pinBytes[i] ^ panBytes[i]);
			result += Integer.toHexString(b[i]).toUpperCase();
		}

		// Positions 8 to 15 of the card-number string are parsed as digits, XORed with 15 and
		// written as one hex digit; e.g. digit 3 gives 12, appended as "C". A non-digit there
		// throws NumberFormatException.
		for(int i = 8 ; i < 16; i++){
    		    x = Integer.valueOf(PANsonce.substring(i, i+1));
    		    y = 15;
    		    z = x^y;
    		    if(z == 10){result += "A";}
   			 else if(z == 11){result += "B";}
   			 else if(z == 12){result += "C";}
   			 else if(z == 13){result += "D";}
   			 else if(z == 14){result += "E";}
   			 else if(z == 15){result += "F";}
   			 else {result += String.valueOf(z);}
		}
		encrypttopasswd = result;
		return encrypttopasswd;
    }

    /**
     * 模拟键盘点击
     * @param KeyCode
     */
    public static void simulateKey(final int KeyCode) {
        // Runs on a new thread because Instrumentation's synchronous key injection may not be
        // called from the main thread; the method returns at once and any failure is ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst=new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode); //simulate
                } catch (Exception e) {
                    }
	   }
	  }.start();
	}
	    
	/**
	 * description 将十六进制的字符串转成十进制的字节数组
	 * @param hexstr
	 * @return 返回字节数组
	 */
	public static byte[] HexString2Bytes(String hexstr) {
		// Turns each pair of hex characters into one byte, e.g. "1F" becomes (1 << 4) | 15 = 31;
		// an odd trailing character is ignored because the array length is hexstr.length() / 2.
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		return b;
	}
	/**
	 * Checks lowercase, then uppercase, then digits, relying on '0' < 'A' < 'a'; the 0x0f mask
	 * keeps every result within 0 to 15.
	 */
	private static int parse(char c) {
		if (c >= 'a') {
			return (c - 'a' + 10) & 0x0f;
		}
		if (c >= 'A') {
			return (c - 'A' + 10) & 0x0f;
		}
		return (c - '0') & 0x0f;
	}
	
	/**
     * Convert a byte array to a hexidecimal string.
     */
    public static final String bytesToHexString(byte[] bArray) {
        // Masks each byte with 0xFF so negatives are not sign-extended, then pads to two
        // characters, e.g. -1 becomes "FF" and 5 becomes "05".
        StringBuffer sb = new StringBuffer(bArray.length);
        for (int i = 0; i < bArray.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
	

	/**
	 * Lookup table of uppercase hex digits shared by encode and decode.
	 */
	private static String hexString = "0123456789ABCDEF";

	/*
	 * 字符串转换成Hex
	 * @param str  String
	 * @return String
	 */

	public static String encode(String str) {
		// Hex-encodes the string's bytes in the platform default charset, high nibble first, e.g.
		// "A" becomes "41".
		byte[] bytes = str.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
			sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
		}

		return sb.toString();
	}

	/*
	 * Hex转换成字符串
	 * @param bytes  String
	 * @return String
	 */
	public static String decode(String bytes) {
		// Reverses encode by looking each character up in the uppercase table, two characters per
		// byte, then builds a string in the default charset; an odd-length input throws
		// StringIndexOutOfBoundsException on the last pair.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);

		// 将每2位16进制整数组装成一个字节
		for (int i = 0; i < bytes.length(); i += 2)
			baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
					.indexOf(bytes.charAt(i + 1))));

		return new String(baos.toByteArray());
	}
	
	 
	/**
	 * 代码调试工具console打印
	 * 
	 * @param obj
	 */
	public static void printOutToConsole(Object obj) {
		// Sends strings to the chunking overload and byte arrays there as uppercase hex; any other
		// object, and null, goes straight to System.out.
		if (obj != null) {
			if (obj instanceof String)
				printOutToConsole((String) obj);
			else if (obj instanceof byte[])
				printOutToConsole(bytesToHexString((byte[]) obj));
			else
				System.out.println(obj);
		} else {
			System.out.println(obj + "");
		}
	}

	/**
	 * 代码调试工具console打印
	 * 
	 * @param s
	 */
	public static void printOutToConsole(String s) {
		// Strings longer than 100 characters print in 100-character slices, so a 250-character
		// string prints as lines of 100, 100 and 50.
		if (s != null) {
			final int pl = 100;
			final int length = s.length();
			if (length > pl) {
				for (int i = 0; i < length; i += pl) {
					if ((i + pl) < length) {
						System.out.println(s.substring(i, i + pl));
					} else {
						System.out.println(s.substring(i, length));
					}
				}
			} else {
				System.out.println(s);
			}
		} else {
			System.out.println(s + "");
		}
	}

}
