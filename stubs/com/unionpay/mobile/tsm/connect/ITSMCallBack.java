/*
 * Carries the four TSM result callbacks over Binder as one-way transactions numbered
 * FIRST_CALL_TRANSACTION plus 0 to 3. Proxy writes the interface token, aid, version and one last
 * value: an int for download progress, a status string otherwise. Stub.onTransact reads them back
 * in that order and dispatches by the offset.
 */
package com.unionpay.mobile.tsm.connect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the UnionPay TSM app's AIDL callback (com.unionpay.mobile.tsm.connect.ITSMCallBack,
 * part of another app, not published): the results the TSM app reports to the wallet. Written
 * by hand as aidl would generate it (Stub, Proxy); status strings are "true"/"false".
 */
public interface ITSMCallBack extends IInterface {
	void downloadAppletResult(String aid, String version, String status) throws RemoteException;

	void downloadAppletProgress(String aid, String version, int progress) throws RemoteException;

	void deleteAppletResult(String aid, String version, String status) throws RemoteException;

	void applyAppletResult(String aid, String version, String status) throws RemoteException;

	abstract class Stub extends Binder implements ITSMCallBack {
		static final String DESCRIPTOR = "com.unionpay.mobile.tsm.connect.ITSMCallBack";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ITSMCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof ITSMCallBack ? (ITSMCallBack) local : new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 3) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			String aid = data.readString(), version = data.readString();
			switch (code - FIRST_CALL_TRANSACTION) {
				case 0: downloadAppletResult(aid, version, data.readString()); break;
				case 1: downloadAppletProgress(aid, version, data.readInt()); break;
				case 2: deleteAppletResult(aid, version, data.readString()); break;
				default: applyAppletResult(aid, version, data.readString()); break;
			}
			return true;
		}

		private static final class Proxy implements ITSMCallBack {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			private void call(int n, String aid, String version, Object last) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(aid);
					data.writeString(version);
					if (last instanceof Integer) data.writeInt((Integer) last); else data.writeString((String) last);
					remote.transact(FIRST_CALL_TRANSACTION + n, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			public void downloadAppletResult(String aid, String version, String status) throws RemoteException {
				call(0, aid, version, status);
			}

			public void downloadAppletProgress(String aid, String version, int progress) throws RemoteException {
				call(1, aid, version, progress);
			}

			public void deleteAppletResult(String aid, String version, String status) throws RemoteException {
				call(2, aid, version, status);
			}

			public void applyAppletResult(String aid, String version, String status) throws RemoteException {
				call(3, aid, version, status);
			}
		}
	}
}
