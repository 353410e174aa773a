/*
 * Static helpers shared across screens: a click throttle that keeps its last accepted time in one
 * static field, a transaction-ID builder, and a poster that hands work to the main thread.
 */
package cn.sysavex.wallet.home.sp.membership;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Random;

public class CommonUtils {
	private static long lastClickTime;
	
	/**
	 * A click counts as fast when it lands 1–499 ms after the last accepted one; only accepted
	 * clicks update lastClickTime, so taps within 500 ms of the first stay rejected however many
	 * follow.
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeX = time - lastClickTime;
	    if ( 0 < timeX && timeX < 500) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}
	
	/**
	 * The result is identify followed by yyMMddHHmmss in local time and one random digit from 0 to
	 * 4, so a three-character prefix gives a 16-character ID.
	 */
	public static String getTransactionID(String identify) {
		String transactionId = identify;

		long g = System.currentTimeMillis();

		Date d = new Date(g);
		// two-digit year since 2000
		String year = Integer.toString(d.getYear() - 100);
		if(null!= year && year.length()<2)
		 {
		  year = '0'+year;
		 }
		String month = Integer.toString(d.getMonth()+1);
		if(null!= month && month.length()<2)
		{
		  month = '0'+month;
		}

		String day = Integer.toString(d.getDate());
		if(null!= day && day.length()<2)
		{
		  day = '0'+day;
		}

		String hour = Integer.toString(d.getHours());
		if(null!= hour && hour.length()<2)
		{
		  hour = '0'+hour;
		}

		String minute = Integer.toString(d.getMinutes());
		if(null!= minute && minute.length()<2)
		{
		  minute = '0'+minute;
		}

		String second = Integer.toString(d.getSeconds());
		if(null!= second && second.length()<2)
		{
		  second = '0'+second;
		}

		Random r = new Random();
		int fapId = r.nextInt(5);

		transactionId = transactionId + year + month + day + hour + minute + second + fapId;

		return transactionId;
	}

	/**
	 * Posts the runnable to the main thread and returns at once, so the calling thread goes on.
	 */
	public static void makeLooperThread(Runnable r) {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(r);
	}
	
	
}
