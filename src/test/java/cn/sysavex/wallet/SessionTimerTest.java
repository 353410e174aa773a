/*
 * Checks that the application's SessionTimer calls its listener once its idle count runs out. The
 * count is preset by reflection, and the main looper is then idled in a loop until the listener
 * fires.
 */
package cn.sysavex.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session timer of the logged-in wallet: after 1200 s without a touch it calls its listener
 * (which clears the session).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimerTest {

	@Test
	public void callsOutAfterIdleTime() throws Exception {
		SysavexApplication app = (SysavexApplication) RuntimeEnvironment.getApplication();
		SessionTimer timer = app.getSessionTimer();
		final boolean[] out = new boolean[1];
		timer.setOnSessionOutListener(new SessionOutListener() {
			public void OnSessionOut() {
				out[0] = true;
			}
		});
		Field idle = SessionTimer.class.getDeclaredField("incrementTime");
		idle.setAccessible(true);
		// Starting the idle count at 1198 lets the callout arrive within the loop's few seconds
		// instead of the full idle period.
		idle.setInt(timer, 1198);
		timer.startSession();
		// Waits at most 100 rounds of 50 ms, about 5 s, idling the main looper each round so that
		// posted callbacks run, and stops as soon as the flag is set.
		for (int i = 0; i < 100 && !out[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		timer.cancelSessionTimer();
		assertTrue(out[0]);
	}
}
