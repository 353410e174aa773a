/*
 * Declares an NFC off-host card-emulation service for API 19 and later. onBind returns null, so
 * binding clients get no binder.
 */
package cn.sysavex.wallet.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.cardemulation.OffHostApduService;
import android.os.Build;
import android.os.IBinder;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class CuOffHostApduService extends OffHostApduService {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
