package cn.sysavex.wallet.home.servicedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sysavex.wallet.AppRun;
import cn.sysavex.wallet.view.TitlePopup;
import standin.SimCard;
import standin.SpBanks;

/** A card deleted from its detail screen: its SP unbinds it, the CRS deactivates it, the OTA server removes it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCardTest {

	@Test
	public void deleteADebitCardThroughItsSpCrsAndOta() {
		// Android calls a spinner's onItemSelected after layout with the row's view, not at once with none
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		String aid = "A0000003330101010003010000000101", user = "110101199001011234";
		SpBanks.install();
		SpBanks.bank("41001004").bound.put(user, "6226000000000001");
		Activity home = CardDetailTest.home("41001004");
		Activity detail = CardDetailTest.open(home, "41001004");
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		Activity sp = CardDetailTest.next(detail);
		assertEquals("DeleteProvisionActivity", sp.getClass().getSimpleName());
		AppRun.type(sp, com.sp_11001000.wallet.client.framework.ui.R.id.et_pwd, "123456");
		AppRun.click(sp, com.sp_11001000.wallet.client.framework.ui.R.id.btnshenqing);
		closed(detail);
		assertNull(SpBanks.bank("41001004").bound.get(user));
		assertNull(SimCard.get().applet(aid));
		assertEquals(-1, CardDetailTest.row(home, "41001004"));
	}

	/** A card that needs no SP: the screen's own notice (OK), then the same CRS and OTA way home. */
	@Test
	public void deleteACardWithoutAnSpAfterItsNotice() {
		Activity home = CardDetailTest.home("71001007");
		Activity detail = CardDetailTest.open(home, "71001007");
		assertEquals("OtherCategoryActivity", detail.getClass().getSimpleName());
		((TitlePopup.OnPopupItemOnClickListener) detail).onItemClick(null, 0);
		closed(detail);
		assertNull(SimCard.get().applet("F0000000000191452F020F0100000081"));
		assertEquals(-1, CardDetailTest.row(home, "71001007"));
	}

	static void closed(Activity detail) {
		long end = System.currentTimeMillis() + 30000;
		while (!detail.isFinishing() && System.currentTimeMillis() < end) {
			AppRun.step();
		}
		AppRun.run(1500);
	}
}
