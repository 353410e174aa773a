/*
 * Static helpers shared across the app: a tap guard that rejects taps within half a second of the
 * last accepted one, a generator for 21-character transaction IDs built from the local clock, and
 * a way to post work to the main thread.
 */
package com.sp_32002000.zhongjinghuitong.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Random;

public class CommonUtils {

    /**
     * 上次点击的时间
     */
    private static long lastClickTime;

    /**
     *
     * 判断是否快速的连续点击
     * @return
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Starts at zero, so the first call always passes. Example: accepted tap at 1000 ms, next
        // at 1300 gives 300 and is rejected without updating, so a tap at 1600 measures 600 and
        // passes.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        // A zero or negative gap (same millisecond or clock set back) also counts as accepted.
        lastClickTime = time;
        return false;
    }


    //21 位的交易流水号生成规则
    //   1~8       32002000        固定前缀
    //   9~14      yyMMdd          日期
    //   15~20     HHmmss          时间
    //   21        1random         随机数
    public static String getTransactionID() {
        String identify = "32002000";
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // Date fields are read in the local time zone; getYear counts from 1900, so subtracting
        // 100 more leaves a two-digit year within the current century.
        String yy = Integer.toString(date.getYear() - 100);
        if (yy != null && yy.length() < 2) {
            yy = '0' + yy;
        }
        // getMonth is zero-based, hence the +1; a one-digit value such as 9 is padded to "09".
        String mon = Integer.toString(date.getMonth() + 1);
        if (mon != null && mon.length() < 2) {
            mon = '0' + mon;
        }
        String dd = Integer.toString(date.getDate());
        if (dd != null && dd.length() < 2) {
            dd = '0' + dd;
        }
        String hh = Integer.toString(date.getHours());
        if (hh != null && hh.length() < 2) {
            hh = '0' + hh;
        }
        String mm = Integer.toString(date.getMinutes());
        if (mm != null && mm.length() < 2) {
            mm = '0' + mm;
        }
        String ss = Integer.toString(date.getSeconds());
        if (ss != null && ss.length() < 2) {
            ss = '0' + ss;
        }
        Random rand = new Random();
        // Yields a single digit from 0 to 4, keeping the ID at 8+6+6+1 = 21 characters.
        int num = rand.nextInt(5);

        return identify + yy + mon + dd + hh + mm + ss + num;
    }

    /**
     * 把 runnable 投递到主线程执行，然后立即返回
     * @param runnable
     *
     * 使用方法 CommonUtils.makeLooperThread(new Runnable() {
    @Override
    public void run() {
    ...
    ...
    }
    });
     */
    public static void makeLooperThread(Runnable runnable) {
        // The runnable runs on the main thread; this thread goes on at once.
        Handler handler = new Handler(Looper.getMainLooper());
        // Even when called on the main thread, the runnable waits until the current message
        // finishes.
        handler.post(runnable);
    };

}
