/*
 * Countdown listener: onTick gets the milliseconds remaining, and onFinished signals the end.
 */
package cn.sysavex.wallet;

public interface _OnTimerListener {

	void onTick(long millisUntilFinished);

	void onFinished();

}
