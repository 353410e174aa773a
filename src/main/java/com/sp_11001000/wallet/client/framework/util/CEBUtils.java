/*
 * Static helpers shared across the wallet client: screen-scale factors, resource bitmap decoding,
 * timestamp and random-digit strings for transaction IDs, hex and JSON conversion, a digit-wise
 * XOR encoding of a password against a card number, tag-length extraction, and chunked console
 * logging. calculateScreenSize must run before the scaling methods, because it fills the static
 * ratio and density fields they read, and until then those fields are 0. TransactionID and
 * CGBTransactionID are built from getCurrentTime and getRandom, and jsonStr logs through
 * printOutToConsole. All state lives in public static fields, so every caller shares it and any
 * caller can overwrite it.
 */
package com.sp_11001000.wallet.client.framework.util;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CEBUtils {

	/** 宽度比例 计算比例公式 屏幕宽分别除以各个标准尺寸即可[配合下面的两个参数使用 */
	public static float SCALEDATE_W = 0f;

	/** 高度比例 */
	public static float SCALEDATE_H = 0f;

	/** 密度值用作缩放DIP种需要的乘数 */
	public static float DM_DENSITY = 0f;

	/**
	 * Raw pixel size stored by the last calculateScreenSize call; both stay 0 until it runs.
	 */
	public static int screenWidth_ = 0;
	public static int screenHeight_ = 0;
	public static String phone_no;

	public static int resultType_;
	public static String appId = "";
	public static String key = "";

	/**
	 * 计算屏幕大小\密度
	 * 
	 * @param activity
	 */
	public static void calculateScreenSize(Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		// scaledDensity is the display density multiplied by the user's font-size preference, so
		// text settings also change every scale factor below.
		setScaledParams(screenWidth_, screenHeight_, dm.scaledDensity);

	}

	/**
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 * @param density
	 */
	private static void setScaledParams(float screenWidth, float screenHeight,
			float density) {
		// Example: width 1080 with density 3 gives SCALEDATE_W = 1080 / 960 = 1.125, and the
		// height ratio is set to the same value, so the height of the screen plays no part.
		if (screenWidth > 320) {
			// 以320宽度为基准的缩放比例
			CEBUtils.SCALEDATE_W = screenWidth / (320 * density);
			CEBUtils.SCALEDATE_H = SCALEDATE_W;
			// 设备密度
			CEBUtils.DM_DENSITY = density;
		} else {
			// Screens 320 pixels wide or narrower are not scaled at all, so every scaled value
			// equals its input plus the methods' own rounding.
			CEBUtils.SCALEDATE_W = 1.0f;
			CEBUtils.SCALEDATE_H = 1.0f;
			CEBUtils.DM_DENSITY = 1f;
		}
	}

	/**
	 * Scales by both the width ratio and the density, truncates, then always adds 1, even when no
	 * scaling applies. With 1.125 and 3, an input of 10 gives (int)33.75 = 33 and returns 34.
	 * Before calculateScreenSize both fields are 0, so every input returns 1.
	 */
	public static int getScaledValue(float num) {
		if (SCALEDATE_W != 1 || DM_DENSITY != 1) {
			num = (int) (num * SCALEDATE_W * DM_DENSITY);
		}
		/** 最后处理掉小数 */
		return (int) (num + 1);
	}

	/**
	 * Uses density only, truncates, and adds nothing, unlike getScaledValue.
	 */
	public static int getSystemScaledValue(int num) {
		return DM_DENSITY != 1 ? (int) (num * DM_DENSITY) : num;
	}

	/**
	 * Uses the width ratio only and adds 1 after scaling; with ratio 1.125, an input of 10 gives
	 * (int)(11.25 + 1) = 12.
	 */
	public static int getUserDeviceScaledValue(float num) {
		return (int) ((SCALEDATE_W != 1 ? (num * SCALEDATE_W) : num) + 1);
	}

	/**
	 * 获得字体高度
	 * 
	 * @param fontsize
	 * @return
	 */
	public static int getFontHeight(float fontsize) {
		Paint paint = new Paint();
		paint.setTextSize(fontsize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height. For example, ascent
		// -9.3 and descent 2.4 give 11.7, which is rounded up to 12.
		return (int) (float) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * 功能描述：解码资源图片，防止内存溢出
	 * 
	 * @return
	 */
	public static Bitmap decodeBitmap(Resources rs, final int resId) {

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		/** 设置允许回收 */
		try {
			// The option is set by reflection, so if the field is absent the exception is only
			// printed and decoding continues without it.
			BitmapFactory.Options.class.getField("inPurgeable").set(opts, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Any decode exception is printed and null is returned instead.
			bitmap = getBitmap(rs, resId, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 初始化bitmap
	 * 
	 * @param opts
	 * @return
	 */
	public static Bitmap getBitmap(Resources rs, int resId,
			BitmapFactory.Options opts) {
		Bitmap bitmap = BitmapFactory.decodeResource(rs, resId, opts);
		return bitmap;
	}

	/**
	 * 功能描述：产生len长度的随机数
	 * 
	 * @param len
	 * @return
	 */
	public static String getRandom(int len) {
		String radmonString;
		// len must be at least 1, or the write to number[0] throws. Each position gets one decimal
		// digit from 0 to 9.
		int[] number = new int[len];
		Random random = new Random();
		number[0] = Math.abs(random.nextInt()) % 10;
		radmonString = String.valueOf(number[0]);
		for (int i = 1; i < len; i++) {
			number[i] = Math.abs(random.nextInt()) % 10;
			radmonString = radmonString + String.valueOf(number[i]);
		}
		return radmonString;
	}

	/**
	 * 功能描述：获取系统当前时间，精确到毫秒
	 * 
	 * @return 日期和时间的字符串拼接
	 */
	public static String getCurrentTime() {
		// 创建一个Calendar对象
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to give 01 to 12.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int millsecond = c.get(Calendar.MILLISECOND);

		String yearstr = String.valueOf(year);
		String monthstr = String.valueOf(month);
		if (month < 10)
			monthstr = "0" + monthstr;

		String daystr = String.valueOf(day);
		if (day < 10)
			daystr = "0" + daystr;

		String hourstr = String.valueOf(hour);
		if (hour < 10)
			hourstr = "0" + hourstr;

		String minutestr = String.valueOf(minute);
		if (minute < 10)
			minutestr = "0" + minutestr;

		String secondstr = String.valueOf(second);
		if (second < 10)
			secondstr = "0" + secondstr;

		String millsecondstr = String.valueOf(millsecond);
		// Milliseconds are zero-padded to three digits, for example 7 becomes 007 and 45 becomes
		// 045.
		if (millsecond < 10)
			millsecondstr = "00" + millsecondstr;
		else if (millsecond < 100)
			millsecondstr = "0" + millsecondstr;

		// Always 17 digits in the form yyyyMMddHHmmssSSS, using the device's default time zone.
		String snString = yearstr + monthstr + daystr + hourstr + minutestr
				+ secondstr + millsecondstr;
		return snString;
	}

	// 年月日
	public static String getCurrentYMDTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String yearstr = String.valueOf(year);
		String monthstr = String.valueOf(month);
		if (month < 10)
			monthstr = "0" + monthstr;
		String daystr = String.valueOf(day);
		if (day < 10)
			daystr = "0" + daystr;
		String ymdstr = yearstr + monthstr + daystr;
		return ymdstr;
	}

	// 时分秒
	public static String getCurrentHMSTime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int millsecond = c.get(Calendar.MILLISECOND);
		String hourstr = String.valueOf(hour);
		if (hour < 10)
			hourstr = "0" + hourstr;
		String minutestr = String.valueOf(minute);
		if (minute < 10)
			minutestr = "0" + minutestr;
		String secondstr = String.valueOf(second);
		if (second < 10)
			secondstr = "0" + secondstr;
		String millsecondstr = String.valueOf(millsecond);
		if (millsecond < 10)
			millsecondstr = "00" + millsecondstr;
		if (millsecond < 100)
			millsecondstr = "0" + millsecondstr;
		// Returns six digits, HHmmss.
		String hmsstr = hourstr + minutestr + secondstr;
		return hmsstr;
	}

	/**
	 * 功能描述：把json字符串解析出来 return key对应的字符串
	 * 
	 * @param jsonstr
	 *            json字符串
	 * @param key
	 *            要取值的key
	 * @return 与key关联的相应的字符串
	 */
	public static String jsonStr(String jsonstr, String key)
			throws JSONException {

		String value = null;

		// Any failure, including malformed JSON or a missing key, is caught, so the caller gets
		// null instead of an exception.
		try {
			// 解析json字符串
			JSONObject jsonObject = new JSONObject(jsonstr);

			value = jsonObject.getString(key);

			CEBUtils.printOutToConsole(key + "" + value);
		} catch (Exception e) {
			// 解析失败时返回null
		}

		return value;
	}

	/**
	 * 功能描述: 生成交易ID <br>
	 * 
	 * @param length
	 * @return
	 */
	public static String TransactionID(int length) {
		String sp_id = "";
		// The result is the 17-digit timestamp followed by length random digits, so its length is
		// 17 + length.
		String currentTime = getCurrentTime();
		String radmonString = getRandom(length);
		sp_id = sp_id + currentTime + radmonString;
		return sp_id;

	}

	/**
	 * 功能描述: 生成查询余额交易必须的交易流水 <br>
	 * 
	 * @param length
	 * @return
	 */
	public static String CGBTransactionID(String phone_number, int length) {

		// Keeps the first 14 digits, which is the timestamp down to seconds.
		String currentTime = getCurrentTime().substring(0, 14);
		// phone_number must have at least 11 characters; characters 8 to 11 are appended.
		String phoneNumber = phone_number.substring(7, 11);
		String radmonString = getRandom(length);
		String sp_id = currentTime + phoneNumber + radmonString;
		return sp_id;

	}

	/**
	 * 功能描述：密码XOR运算 返回PassWord
	 * 
	 * @param userPassWord
	 *            6位数字密码
	 * @param carddNumber
	 *            用户卡号 最下面取出12位
	 * @return 异或运算的 数据
	 */
	public static String XORArithmetic(String userPassWord, String carddNumber) {
		String password = "";
		String pdStr = "";// 填充
		// With a six-digit password, sStr is 8 characters, and the loops below read indexes 0 to 7
		// of it.
		String sStr = "06" + userPassWord + pdStr;
		// The range runs from length-13 to length-1: the 12 characters before the last one. The
		// card number needs at least 13 characters.
		String carddNumber1 = carddNumber.substring(
				carddNumber.length() - "000000".length() - 7,
				carddNumber.length() - 1);
		String accountNumber = "0000" + carddNumber1;
		byte[] sByte = sStr.getBytes();
		byte[] accountNumberByte = accountNumber.getBytes();

		byte[] passWordByte = new byte[16];
		// The leading character pair is XORed as ASCII bytes, and the decimal result starts the
		// output; '0' XOR '0' is 0.
		password = String.valueOf(sByte[0] ^ accountNumberByte[0]);
		for (int i = 1; i < 8; i++) {
			passWordByte[i] = (byte) (sByte[i] ^ accountNumberByte[i]);
			// For two ASCII digits the XOR lies between 0 and 15, so toHexString yields exactly
			// one character. For example, '6' XOR '0' gives 6.
			password = password + Integer.toHexString(passWordByte[i]).toUpperCase();
		}

		// The last eight positions depend only on the card digits: each digit is XORed with 15 and
		// written as one hex character, so 3 becomes C and 9 becomes 6.
		for (int i = 8; i < 16; i++) {
			String accountNumberStr = accountNumber.substring(i, i + 1);
			int accountNumberInt = Integer.valueOf(accountNumberStr);// 将char转换为int进行异或运算
			int accountNumberType = 15;
			int passWordInt = accountNumberInt ^ accountNumberType;
			if (passWordInt == 10) {
				password = password + "A";
			} else if (passWordInt == 11) {
				password = password + "B";
			} else if (passWordInt == 12) {
				password = password + "C";
			} else if (passWordInt == 13) {
				password = password + "D";
			} else if (passWordInt == 14) {
				password = password + "E";
			} else if (passWordInt == 15) {
				password = password + "F";
			} else {
				password = password + String.valueOf(passWordInt);
			}
		}
		return password;
	}

	/**
	 * 功能描述：模拟用户点击事件
	 * 
	 * @param KeyCode
	 */
	public static void simulateKey(final int KeyCode) {
		// sendKeyDownUpSync waits until the event has been handled, so it runs on a new thread and
		// simulateKey returns immediately.
		new Thread() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					// 参数是键盘码，代表某一个按键
					inst.sendKeyDownUpSync(KeyCode);
				} catch (Exception e) {
					Log.e("Exception when sendKeyDownUpSync", e.toString());
				}
			}
		}.start();
	}

	/**
	 * 功能描述：从十六进制字符串到字节数组转换
	 * 
	 * @param hexstr
	 * @return
	 */
	public static byte[] HexString2Bytes(String hexstr) {
		// An odd-length string drops its last character. For example, "0812" gives {8, 18}.
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((CEBUtils.parse(c0) << 4) | CEBUtils.parse(c1));
		}
		return b;
	}

	/**
	 * 功能描述：将十六进制字符转换为对应数值
	 * 
	 * @param c
	 * @return
	 */
	private static int parse(char c) {
		// Characters are checked from the top range down. Masking with 0x0f keeps every result
		// between 0 and 15, so a non-hex character maps to some nibble without raising an error.
		if (c >= 'a') {
			return (c - 'a' + 10) & 0x0f;
		}
		if (c >= 'A') {
			return (c - 'A' + 10) & 0x0f;
		}
		return (c - '0') & 0x0f;
	}

	/**
	 * 功能描述：将byte数组转换为表示16进制值的字符串， 如：byte[]{8,18}转换为：0812，和HexString2Bytes(String
	 * hexstr)互为可逆的转换过程
	 * 
	 * @param bArray
	 *            需要转换的字节数组
	 */
	public static final String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			// 0xFF & removes sign extension, so the byte -1 becomes "FF" instead of "FFFFFFFF".
			// Single-digit results are padded with a leading 0.
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 字符串转16进制
	 */

	private static String hexString = "0123456789ABCDEF";

	/**
	 * 功能描述：将字符串编码成16进制数字,适用于所有字符（包括中文）
	 */
	public static String encode(String str) {
		// 根据默认编码获取字节数组
		byte[] bytes = str.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		// 将字节数组中每个字节拆解成2位16进制整数
		for (int i = 0; i < bytes.length; i++) {
			// The high and low nibbles index into hexString, giving two uppercase digits per byte
			// in the platform's default charset.
			sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
			sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
		}
		return sb.toString();
	}

	/**
	 * 功能描述：将16进制数字解码成字符串,适用于所有字符（包括中文）
	 */
	public static String decode(String bytes) {
		// Pairs are looked up in hexString, so only uppercase digits are recognised. An odd length
		// throws at charAt(i + 1).
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				bytes.length() / 2);
		// 将每2位16进制整数组装成一个字节
		for (int i = 0; i < bytes.length(); i += 2)
			baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
					.indexOf(bytes.charAt(i + 1))));
		// Bytes are decoded with the platform's default charset, which matches encode on the same
		// device.
		return new String(baos.toByteArray());
	}

	/**
	 * 功能描述： tag 截字符第一个 求出长度
	 * 
	 * @param Tag
	 * @param data
	 * @return
	 */
	public static String cutoutString(String Tag, String data) {
		String substring = "";
		// Only the first occurrence of Tag is used. The two hex characters after it give a length
		// in bytes, and twice that many characters are returned. For example, with Tag "9F" and
		// data containing "9F03ABCDEF", the result is "ABCDEF". A missing tag returns "", and data
		// that is too short throws.
		if (data.contains(Tag)) {
			int startIndex = data.indexOf(Tag);
			String count = data.substring(startIndex + Tag.length(),
					startIndex + Tag.length() + 2);
			int end = Integer.parseInt(count, 16);
			substring = data.substring(Tag.length() + startIndex + 2, Tag.length() + startIndex + 2 + end * 2);
		}
		return substring;
	}

	/**
	 * 按类型打印输出对象
	 * 
	 * @param obj
	 */
	public static void printOutToConsole(Object obj) {
		// Casting selects the String or byte[] overload. Any other object is printed with its own
		// toString.
		if (obj != null) {
			if (obj instanceof String) {
				printOutToConsole((String) obj);
			} else if (obj instanceof byte[]) {
				printOutToConsole((byte[]) obj);
			} else {
				System.out.println(obj);
			}
		} else {
			System.out.println(obj + "");
		}
	}

	/**
	 * 当String类数据量过大时分段打印输出日志
	 * 
	 * @param msg
	 *            所要打印输出的字符串
	 */

	public static void printOutToConsole(String msg) {
		if (msg != null) {
			int length = msg.length();
			int pl = 100;
			// Output is split into slices of 100 characters; a 250-character message prints as
			// 100, 100 and 50.
			if (length > pl) {
				for (int i = 0; i < length; i += pl) {
					if ((i + pl) < length) {
						System.out.println(msg.substring(i, i + pl));
					} else {
						System.out.println(msg.substring(i, length));
					}
				}
			} else {
				System.out.println(msg);
			}
		} else {
			System.out.println(msg + "");
		}
	}

	/**
	 * 当byte类数据量过大时分段打印输出日志
	 * 
	 * @param msg
	 *            所要打印输出的字节数组
	 */

	private static void printOutToConsole(byte[] msg) {
		if (msg != null) {
			int length = msg.length;
			int pl = 100;
			byte[] tmp = null;
			// Arrays are sliced the same way into 100-byte pieces, and each copied slice is passed
			// to println.
			if (length > pl) {
				for (int i = 0; i < length; i += pl) {
					if ((i + pl) < length) {
						tmp = Arrays.copyOfRange(msg, i, i + pl);
						System.out.println(tmp);
					} else {
						System.out.println(Arrays.copyOfRange(msg, i, length));
					}
				}
			} else {
				System.out.println(msg + "");
			}
		} else {
			System.out.println(msg + "");
		}
	}

	public static AlertDialog pickerDialog;
	public static Dialog dialog;
}
