/*
 * Static helpers shared across the app: screen-based size scaling, font height, bitmap decoding,
 * timestamp and random-digit strings used to build transaction IDs, hex and JSON conversions, a
 * digit-mixing routine for PIN and PAN strings, key simulation and console printing. The scaling
 * methods read static factors that only calculateScreenSize sets. Until it runs, SCALEDATE_W and
 * DM_DENSITY are 0, so getScaledValue returns 1 for any input. All fields are public static
 * mutable state shared by every caller.
 */
package com.sp_11005000.wallet.client.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具集合类
 *
 */
public class CEBUtils {
	/**Horizontal scale factor relative to a 320px wide screen*/
	public static float SCALEDATE_W;
	/**Vertical scale factor, same as the horizontal one*/
	public static float SCALEDATE_H;
	/**The scaled density of screen*/
	public static float DM_DENSITY;
	/**
	 * Lookup table for encode and decode; decode finds digits with indexOf, so it accepts only the
	 * uppercase digits listed here.
	 */
	private static String hexString="0123456789ABCDEF";

	public static int screenWidth_ = 0;				//屏幕像素宽度
	public static int screenHeight_ = 0;			//屏幕像素高度
	public static Dialog dialog;
	/** The type of return value */
	public static int resultType_ = 0;
	
	public static AlertDialog pickerDialog; //弹出对话框
	
	/**商户参数*/
	public static String appId = "";
	public static String key = "";
	/**手机号码*/
	public static String phone_no;
	/**Calculate screen's size,density*/
	public static void calculateScreenSize(Activity activity) {
		
		DisplayMetrics dm =new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		
		// Raw pixel sizes are kept in screenWidth_ and screenHeight_ before the factors are
		// derived from the width and scaledDensity.
		setScaledParams(screenWidth_, screenHeight_,dm.scaledDensity);
	}

	private static void setScaledParams(final float screen_width,
			final float screen_height, final float scaledDensity) {

		// Example: width 1080 and scaledDensity 3 give 1080 / 960 = 1.125. A width of 320 pixels
		// or less resets all three factors to 1.
		if (screen_width > 320) {
			SCALEDATE_W = screen_width / (320 * scaledDensity);
			SCALEDATE_H = SCALEDATE_W;
			DM_DENSITY = scaledDensity;
		} else {
		    SCALEDATE_W = 1;
			SCALEDATE_H = 1;
			DM_DENSITY = 1;
		}
	}
	/**Return scaled value*/	
	public static int getScaledValue(final float value) {
		float ret = 0f;
		// Example: SCALEDATE_W 1.125, DM_DENSITY 3 and value 10 give 33.75, truncated to 33, then
		// 34 is returned. The +1 is added on both branches, so an unscaled 10 also returns 11.
		if(SCALEDATE_W != 1 || DM_DENSITY != 1)
		    ret = (int) (SCALEDATE_W * value * DM_DENSITY);
		else
			ret = value;
		return (int) (ret + 1.0f);
	}
	
	/**Return system scaled value*/	
	public static int getSystemScaledValue(final int value) {
		// Uses density alone and truncates, with no +1, unlike getScaledValue.
		if(DM_DENSITY != 1)
		    return (int) (value*DM_DENSITY);
		return value;
	}
	
	/**Return real device scaled value*/	
	public static int getUserDeviceScaledValue(final float value) {
		float ret = 0f;
		// Uses the width factor only, ignoring density, then adds 1 after truncation as
		// getScaledValue does.
		if(SCALEDATE_W != 1)
		   ret = SCALEDATE_W * value;
		else
			ret = value;
		return (int) (ret + 1.0f);
	}

	/**Return font height*/
	public static int getFontHeight(float fontsize)
	{
		Paint paint = new Paint();
		paint.setTextSize(fontsize);

		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full line height, rounded up to whole
		// pixels.
		return  (int)Math.ceil(fm.descent - fm.ascent);
	}
	
	/** 以 inPurgeable 选项解码资源图片 */
	public static Bitmap decodeBitmap(Resources rs, int id){
		Bitmap bitmap=null;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		try {
			// inPurgeable is set through reflection. If that fails, the trace is printed and
			// decoding goes on with default options. Any decode failure leaves the result null.
			BitmapFactory.Options.class.getField("inPurgeable")
					.set(opt, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//获取资源图片
		try {
			bitmap = getBitmap(rs,id,opt);
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	public static Bitmap getBitmap(Resources rs,int id,BitmapFactory.Options opt){
		Bitmap bitmap = BitmapFactory.decodeResource(rs, id, opt);
		return bitmap;
	}
	
	/**
	 * 生成指定长度的随机数字串
	 * @param len
	 * @return
	 */
	public static String getRandom(int len){
		// len must be at least 1: 0 throws at number[0] and a negative value throws on allocation.
		// Each digit is 0 to 9 from SecureRandom, and the first may be 0.
		int[] number = new int[len];
		Random random = new SecureRandom(); 
		number[0] = random.nextInt(10);
		String radString = String.valueOf(number[0]);
		for(int i=1;i<len;i++){
			number[i] = random.nextInt(10);
			radString+=String.valueOf(number[i]);
		}
		return radString;
	}
    /**
     * 
     * @return 年月日时分秒毫秒：yyyyMMddHHmmssSSS(17位)
     */
    public static String getCurrentTime() {
        // Each field is read from one Calendar snapshot, so a call cannot mix two moments. With a
        // four-digit year the result is 17 characters.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millsecond = c.get(Calendar.MILLISECOND);

        String yearstr = String.valueOf(year),
                monthstr = String.valueOf(month),
                daystr = String.valueOf(day),
                hourstr = String.valueOf(hour),
                minutestr = String.valueOf(minute),
                secondstr = String.valueOf(second),
                millsecondstr = String.valueOf(millsecond);
        // Fields below 10 get one leading zero so every part has a fixed width.
        if (month < 10) {
            monthstr = "0"+monthstr;
        }
        if (day < 10) {
            daystr = "0"+daystr;
        }
        if (hour < 10) {
            hourstr = "0"+hourstr;
        }
        if (minute < 10) {
            minutestr = "0"+minutestr;
        }
        if (second < 10) {
            secondstr = "0"+secondstr;
        }
        // Milliseconds are padded to three digits, e.g. 7 becomes "007" and 45 becomes "045".
        if (millsecond < 10) {
            millsecondstr = "00"+millsecondstr;
        } else if (millsecond < 100) {
            millsecondstr = "0"+millsecondstr;
        }
        return yearstr+monthstr+daystr+hourstr+minutestr+secondstr+millsecondstr;
    }
    /**
     * Returns yyyyMMdd, 8 characters. Each call takes its own Calendar, so separate calls to these
     * time methods may straddle a date change.
     */
    public static String getCurrentYMDTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);

        String yearstr = String.valueOf(year),
                monthstr = String.valueOf(month),
                daystr = String.valueOf(day);
        if (month < 10) {
            monthstr = "0"+monthstr;
        }
        if (day < 10) {
            daystr = "0"+daystr;
        }
        return yearstr+monthstr+daystr;
    }
    public static String getCurrentHMSTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millsecond = c.get(Calendar.MILLISECOND);

        String hourstr = String.valueOf(hour),
                minutestr = String.valueOf(minute),
                secondstr = String.valueOf(second),
                millsecondstr = String.valueOf(millsecond);
        if (hour < 10) {
            hourstr = "0"+hourstr;
        }
        if (minute < 10) {
            minutestr = "0"+minutestr;
        }
        if (second < 10) {
            secondstr = "0"+secondstr;
        }
        if (millsecond < 10) {
            millsecondstr = "00"+millsecondstr;
        }
        if (millsecond < 100) {
            millsecondstr = "0"+millsecondstr;
        }
        // Only hour, minute and second are joined, giving six characters HHmmss.
        return hourstr+minutestr+secondstr;
    }
    /**
     * 解析json字符串获取返回值
     * @param jsonstr
     * @return
     */
	public static String jsonStr(String jsonstr,String tag) throws JSONException {
		JSONObject jsonObject = null;
		String ret_msg = null;
		// Any failure, including null or malformed input or a missing tag, is caught and yields
		// null rather than an exception. On success the tag and value are printed together.
		try {
			jsonObject = new JSONObject(jsonstr);
			ret_msg = jsonObject.getString(tag);
			printOutToConsole(tag+""+ret_msg);
		} catch (Exception e) {
			ret_msg = null;
		}
		return ret_msg;
	}
	
	/**
	 * 自动生成交易ID
	 * 交易ID = sp_id+时间戳+随机数(len位)
	 * @param len 随机函数长度
	 * @return 交易ID
	 */
	public static String TransactionID(int len){
		String sp_id ="";
		String currentTime = getCurrentTime();
		String radmonString = getRandom(len);
		// The result is the 17-character timestamp followed by len random digits.
		return sp_id+currentTime+radmonString;
	}
	/**
	 * CGB交易ID
	 * CGB:交易ID=时间戳(14位)+手机号(4位)+随机数(len位)
	 * @param len
	 * @return
	 */
	public static String CGBTransactionID(String phone_number,int len){
		// substring(0, 14) keeps yyyyMMddHHmmss. substring(7, 11) takes the 8th to 11th
		// characters, so phone_number needs at least 11 characters; for an 11-digit number these
		// are its last four.
		String currentTime = getCurrentTime().substring(0, 14);
		String phoneNumber = phone_number.substring(7,11);
		String radmonString = getRandom(len);
		return currentTime+phoneNumber+radmonString;
	}

	/**
	 * pin明文与PAN进行异或运算
	 * @param pin
	 * @param pan
	 * @return 异或运算结果
	 */
	public static String XORArithmetic(String pin,String pan) {
		// pin must give at least 8 bytes with the "06" prefix, so at least 6 characters, and pan
		// at least 13. The PAN field is "0000" plus the 12 characters before pan's last one.
		String pinField = "06"+pin+"";
		String panField = "0000"+pan.substring(pan.length()-13, pan.length()-1);
		byte[] pinBytes = pinField.getBytes();
		byte[] panBytes = panField.getBytes();
		byte[] b = new byte[16];
		// Position 0 is written as the decimal value of the XOR of the two bytes.
		String s = String.valueOf(pinBytes[0]^panBytes[0]);
		// For ASCII digits the shared high nibble 0x3 cancels, so each XOR is 0 to 15 and
		// toHexString gives one character, e.g. '1' ^ '3' = 2.
		for(int i=1;i<8;i++){
			b[i] = (byte) (pinBytes[i]^panBytes[i]);
			s = s+Integer.toHexString(b[i]).toUpperCase();
		}
		// The last eight positions come from the PAN field alone: each digit is XORed with 0xF,
		// e.g. 3 gives 12, written "C".
		for(int i=8;i<16;i++){
			int digit  = Integer.valueOf(panField.substring(i, i+1));
			int complement = digit^0xf;
			if(complement==10){s+="A";}
			else if(complement==11){s+="B";}
			else if(complement==12){s+="C";}
			else if(complement==13){s+="D";}
			else if(complement==14){s+="E";}
			else if(complement==15){s+="F";}
			else s+=String.valueOf(complement);
		}
		return s;
	}
	public static void simulateKey(final int KeyCode) {
	           // sendKeyDownUpSync is synchronous, so it runs on a new thread and the caller does
	           // not wait. Failures are only logged.
	           new Thread() {
	               public void run() {
	                   try {
	                       Instrumentation inst = new Instrumentation();
	                       inst.sendKeyDownUpSync(KeyCode);
	                   } catch (Exception e) {
	                       Log.e("Exception when sendKeyDownUpSync", e.toString());
	                   }
	               }
	           }.start();
	   }
	public static byte[] HexString2Bytes(String hexstr) {
		// Two characters form each byte, high nibble first, e.g. "1A" gives 0x1A. With an odd
		// length the last character is dropped.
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
	 * Accepts either case, e.g. 'f' and 'F' both give 15. The 0x0f mask keeps every result in 0 to
	 * 15.
	 */
	private static int parse(char c) {
		if (c >= 'a')
			return (c - 'a' + 10) & 0x0f;
		if (c >= 'A')
			return (c - 'A' + 10) & 0x0f;
		return (c - '0') & 0x0f;
	}
	/**
	* @param bArray byte数组
	* @return 返回字符串
	*/
	public final static String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			// Masking with 0xFF reads the byte as unsigned, so -1 gives "FF". Single digits are
			// zero-padded, e.g. 10 gives "0A".
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}
	// hexString编码
	public static String encode(String str) {
		// 根据默认编码获取字节数组
		byte[] bytes = str.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		// 将字节数组中每个字节拆解成2位16进制整数
		for (int i = 0; i < bytes.length; i++) {
		  // High nibble first, then low, giving two table characters per byte.
		  sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
		  sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
		}
		return sb.toString();
	}
	
	// hexString解码
	public static String decode(String bytes) {
		// Reads pairs of characters, so an odd-length input throws at charAt(i + 1).
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				bytes.length() / 2);
		// 将每2位16进制整数组装成一个字节
		for (int i = 0; i < bytes.length(); i += 2)
			baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
					.indexOf(bytes.charAt(i + 1))));
		return new String(baos.toByteArray());
	}
	
	// 取出 tag 后一字节长度所指的值
	public static String cutoutString(String tag,String arqc){
		String value="";
		// Only the first occurrence of tag is used. The two hex characters after it give a byte
		// count n, and 2n characters follow. Example: tag "AB" in "XXAB03112233" gives n = 3 and
		// returns "112233". The result is empty when tag is absent.
		if(arqc.contains(tag)){
			int len = arqc.indexOf(tag);
			int n = Integer.parseInt(arqc.substring(len+tag.length(), len+tag.length()+2),16);
			int end = n*2;
			value = arqc.substring(len+tag.length()+2, len+tag.length()+2+end);
		}
		return value;
	}
	public static void printOutToConsole(Object obj){
		if(obj != null){
			// A String is cast so it goes to the overload that splits long text, and a byte array
			// is printed as uppercase hex.
			if(obj instanceof String){
				printOutToConsole((String)obj);
			}else if(obj instanceof byte[]){
				printOutToConsole(bytesToHexString((byte[])obj));
			}else{
				System.out.println(obj);
			}
		}else{
			// Null prints as the text "null".
			System.out.println(obj+"");
		}
	}
	public static void printOutToConsole(String s){
		if(s != null){
			int length = s.length();
			int pl = 100;
			if(length > pl){
				// Text longer than 100 characters is printed in 100-character lines, e.g. 250
				// characters as 100, 100 and 50.
				for(int i = 0; i < length;i+=pl){
					if(i + pl < length)
						System.out.println(s.substring(i, i+pl));
					else
						System.out.println(s.substring(i,length));
				}
			}else{
				System.out.println(s);
			}
		}else{
			System.out.println(s+"");
		}
	}	
}
