/*
 * Counts idle seconds and signals a session timeout after twenty minutes without a touch.
 * Activities set the application's touch flag; a tick that sees it clears it and resets the count,
 * and reaching the limit posts the listener call to the thread that created this timer.
 */
package cn.sysavex.wallet;

import android.app.Application;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SessionTimer定时器
 * 
 */
public class SessionTimer {
	private static final String TAG = SessionTimer.class.getSimpleName();
	private int incrementTime;
	private static final int SESSION_TIME = 1200;
	private Timer sessionTimer;
	private SysavexApplication context;
	private Handler handler;
	private SessionOutListener listener;

	public SessionTimer(Application context) {
		incrementTime = 0;
		this.context = (SysavexApplication) context;
		handler = new Handler();
	}

	public void startSession() {
		sessionTimer = new Timer();
		sessionTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (context.getTouchEventFlag()) {
					incrementTime = 0;
					context.setTouchEventFlag(false);
				} else if (++incrementTime >= SESSION_TIME && listener != null) {
					incrementTime = 0;
					handler.post(new Runnable() {
						public void run() {
							listener.OnSessionOut();
						}
					});
				}
			}
		}, 0, 1000);
	}

	/**
	 * A cancelled Timer cannot be reused, so startSession must be called again to restart
	 * counting.
	 */
	public void cancelSessionTimer() {
		if (sessionTimer != null) {
			sessionTimer.cancel();
		}
	}

	public void setOnSessionOutListener(SessionOutListener listener) {
		this.listener = listener;
	}
}
