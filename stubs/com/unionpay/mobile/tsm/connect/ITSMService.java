/*
 * Carries the seven TSM service calls over Binder as blocking transactions numbered
 * FIRST_CALL_TRANSACTION plus 0 to 6. Proxy writes the interface token, then either the callback
 * binder (initUPTSM) or the aid and version (calls 1, 3, 4, 5), and rethrows any exception in the
 * reply. Stub.onTransact reads in the same order and replies with writeNoException.
 */
package com.unionpay.mobile.tsm.connect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the UnionPay TSM app's AIDL service interface (com.unionpay.mobile.tsm.connect.ITSMService,
 * part of another app, not published), written by hand as aidl would generate it. The service
 * behind it is standin.UnionPayTsmService.
 */
public interface ITSMService extends IInterface {
	void initUPTSM(ITSMCallBack callback) throws RemoteException;

	void enterAppletDetail(String aid, String version) throws RemoteException;

	void enterUnionPayMarket() throws RemoteException;

	void downloadApplet(String aid, String version) throws RemoteException;

	void deleteApplet(String aid, String version) throws RemoteException;

	void applyApplet(String aid, String version) throws RemoteException;

	void closeUPTSM() throws RemoteException;

	abstract class Stub extends Binder implements ITSMService {
		static final String DESCRIPTOR = "com.unionpay.mobile.tsm.connect.ITSMService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ITSMService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof ITSMService ? (ITSMService) local : new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			int n = code - FIRST_CALL_TRANSACTION;
			if (n < 0 || n > 6) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			if (n == 0) {
				initUPTSM(ITSMCallBack.Stub.asInterface(data.readStrongBinder()));
			} else if (n == 2) {
				enterUnionPayMarket();
			} else if (n == 6) {
				closeUPTSM();
			} else {
				String aid = data.readString(), version = data.readString();
				if (n == 1) enterAppletDetail(aid, version);
				else if (n == 3) downloadApplet(aid, version);
				else if (n == 4) deleteApplet(aid, version);
				else applyApplet(aid, version);
			}
			reply.writeNoException();
			return true;
		}

		private static final class Proxy implements ITSMService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			private void call(int n, IBinder binder, String... args) throws RemoteException {
				Parcel data = Parcel.obtain(), reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (binder != null) data.writeStrongBinder(binder);
					for (String a : args) data.writeString(a);
					remote.transact(FIRST_CALL_TRANSACTION + n, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void initUPTSM(ITSMCallBack callback) throws RemoteException {
				call(0, callback == null ? null : callback.asBinder());
			}

			public void enterAppletDetail(String aid, String version) throws RemoteException {
				call(1, null, aid, version);
			}

			public void enterUnionPayMarket() throws RemoteException {
				call(2, null);
			}

			public void downloadApplet(String aid, String version) throws RemoteException {
				call(3, null, aid, version);
			}

			public void deleteApplet(String aid, String version) throws RemoteException {
				call(4, null, aid, version);
			}

			public void applyApplet(String aid, String version) throws RemoteException {
				call(5, null, aid, version);
			}

			public void closeUPTSM() throws RemoteException {
				call(6, null);
			}
		}
	}
}
