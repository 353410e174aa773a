/*
 * Walks the events tab through the UI: from home it opens the event list, the first event's detail
 * with its map link, and then the region picker, checking each screen against WalletServer's first
 * event and that event's first merchant. It ends by rebuilding the detail screen, to check that
 * newEventCount drops once for a new event and not again when the screen is recreated.
 */
package cn.sysavex.wallet.home.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.StandIns;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.WApplication;
import standin.WalletServer;

/** Job 6: events of the located province, an event's detail and map, another region picked. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Test
	public void eventsByProvinceDetailMapAndRegion() {
		StandIns.start();
		JsonObject event = WalletServer.state().events.get(0);
		JsonObject merchant = event.getAsJsonArray("merchants").get(0).getAsJsonObject();
		Activity home = AppRun.toHome();
		AppRun.click(home, R.id.button_main_bottom_event);
		EventFragmentActivity events = AppRun.runTo(EventFragmentActivity.class, 5000);
		AppRun.run(1500);
		// allEventList is static on EventFragmentActivity, so the test reads the loaded events
		// straight from it.
		assertFalse(EventFragmentActivity.allEventList.isEmpty());

		AppRun.click(events, R.id.imageview_event_1st);
		EventDetailActivity detail = AppRun.runTo(EventDetailActivity.class, 5000);
		AppRun.run(1500);
		assertEquals(event.get("eventName").getAsString(),
				((TextView) detail.findViewById(R.id.textview_event_detail_title)).getText().toString());
		AppRun.click(detail, R.id.event_detail_region);
		// The map link's URI, up to any query, is geo: followed by the merchant's latitude and
		// longitude, taken from the last intent AppRun sent out to the system.
		assertEquals("geo:" + merchant.get("latitude").getAsString() + "," + merchant.get("longitude").getAsString(),
				AppRun.toSystem.get(AppRun.toSystem.size() - 1).getData().toString().split("\\?")[0]);
		detail.finish();
		AppRun.step();

		AppRun.click(events, R.id.button_event_region);
		EventRegionActivity region = AppRun.runTo(EventRegionActivity.class, 5000);
		((ListView) region.findViewById(R.id.listView)).performItemClick(null, 2, 2);
		AppRun.run(1500);
		assertEquals(0, EventFragmentActivity.allEventList.size());

		// a new event's detail counts it seen once: turning the screen does not count it again
		WApplication app = (WApplication) detail.getApplication();
		int count = app.newEventCount;
		ActivityController<EventDetailActivity> again = Robolectric.buildActivity(EventDetailActivity.class, detail.getIntent()).setup();
		assertEquals(count - 1, app.newEventCount);
		again.recreate();
		assertEquals(count - 1, app.newEventCount);
	}
}
