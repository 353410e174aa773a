package cn.sysavex.wallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.sp.aidl.ISysavexWalletService;

import com.zenrevan.wallet.core.se.util.HexString;

import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import standin.WalletServer;

/**
 * What SP apps get from the wallet's RemoteWalletService through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWalletServiceTest {

	/** The service as another process sees it: calls are parcelled through the Proxy. */
	private static ISysavexWalletService bind(String serviceId) {
		RemoteWalletService service = Robolectric.buildService(RemoteWalletService.class).create().get();
		final IBinder local = service.onBind(new Intent("cn.sysavex.wallet.service.RemoteWalletService")
				.putExtra("serviceId", serviceId));
		return ISysavexWalletService.Stub.asInterface(new Binder() {
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		});
	}

	@Test
	public void spAppTalksToItsSpAndGetsUserAndETicketHandedOver() throws Exception {
		WalletServer.start();
		WalletServer.onSp("99000001", (request, st) -> request.replace("ping", "pong"));
		SysavexApplication app = (SysavexApplication) RuntimeEnvironment.getApplication();
		ISysavexWalletService s = bind("99000001");

		assertEquals("{\"AppID\":\"99000001\",\"m\":\"pong\"}", s.transmit("{\"AppID\":\"99000001\",\"m\":\"ping\"}"));
		assertEquals("false", s.isLoginWallet());
		Map<String, String> user = s.getUserBasicInfo(WalletServer.DEMO_ICCID, -1, "99000001");
		assertEquals(WalletServer.DEMO_CUSTOMER, user.get("CustomerId"));

		assertEquals("", s.writeServiceData("A0000000031010", "99000001", "80DC0000", "ok", "bad", "o1"));
		assertEquals("ok", app.getWalletManager().getEticketData().get("eticket_successMsg"));
		assertEquals("bad", app.getWalletManager().getEticketData().get("eticket_failMsg"));
		assertEquals("cn.sysavex.wallet.ACTION_EXCUTE_BY_SP_NO_LOGIN", shadowOf(app).getNextStartedActivity().getAction());
	}

	/** An SP app's results for a service the phone holds no record of are answered, not thrown back. */
	@Test
	public void resultsForAServiceNotOnThePhoneAreAnswered() throws Exception {
		WalletServer.start();
		ISysavexWalletService s = bind("99000001");
		assertNull(s.deleteAppletResult("99000001", "04"));
		assertEquals("NO SERVICE FOUND", s.applyAppletResult("99000001", "02"));
		assertNull(s.requestSSDinit("", "", "99000001", "1"));
	}

	/** Two SP apps' APDUs at once (binder threads): the first app's call is checked with its own service, not the one the second's set meanwhile. */
	@Test
	public void twoSpAppsAtOnceAreEachCheckedAsThemselves() throws Exception {
		WalletServer.start();
		PackageInfo a = new PackageInfo();
		a.packageName = "com.sp_11001000.wallet.client.framework.ui";
		a.signatures = new Signature[] { new Signature("0a0b") };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(a);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(10001, a.packageName);
		WalletServer.state().services.get("11001000").addProperty("spAppSignature",
				HexString.bytesToHexString(MessageDigest.getInstance("SHA1").digest(a.signatures[0].toByteArray())));
		TwoCallers service = Robolectric.buildService(TwoCallers.class).create().get();
		ISysavexWalletService s = ISysavexWalletService.Stub.asInterface(service.onBind(new Intent()));
		ShadowBinder.setCallingUid(10001);
		service.other = s;
		assertNull(s.transceiveAPDU("00B0000000", 10001, "11001000")); // past the check: the wallet is not logged in
	}

	/** The second app (uid 10002, card 21001000) calls while the service looks up the first app's process. */
	public static class TwoCallers extends RemoteWalletService {
		ISysavexWalletService other;

		@Override
		public Object getSystemService(String name) {
			ISysavexWalletService s = ACTIVITY_SERVICE.equals(name) ? other : null;
			if (s != null) {
				other = null;
				ShadowBinder.setCallingUid(10002);
				try {
					s.transceiveAPDU("00B0000000", 10002, "21001000");
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
				ShadowBinder.setCallingUid(10001);
			}
			return super.getSystemService(name);
		}
	}
}
