/*
 * Carries two calls between the wallet and an SP app's service. registerResultNotify passes the
 * wallet's IOprApduNotify binder so the SP side can call back later, and oprApplet sends an applet
 * id, an operation code and a service id. Proxy writes each call's fields in a fixed order under
 * its transaction code, and Stub reads them back in the same order before calling its
 * implementation. Neither call returns a value.
 */
package cn.sysavex.wallet.sp.jar.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a province SP app's service: the wallet registers its result notifier and
 * asks for an applet operation (oprcode) on the SIM.
 */
public interface ISpAIDLService extends IInterface {

	public abstract static class Stub extends Binder implements ISpAIDLService {
		private static final String DESCRIPTOR = "cn.sysavex.wallet.sp.jar.service.ISpAIDLService";
		/**
		 * These two codes must match on both ends; 1 equals FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_registerResultNotify = 1;
		static final int TRANSACTION_oprApplet = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISpAIDLService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISpAIDLService) {
				return (ISpAIDLService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerResultNotify:
				data.enforceInterface(DESCRIPTOR);
				// The notifier arrives as a raw binder and is wrapped through
				// IOprApduNotify.Stub.asInterface before it is registered.
				registerResultNotify(IOprApduNotify.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_oprApplet:
				data.enforceInterface(DESCRIPTOR);
				// Held in locals so the reads follow the Proxy's write order: aid, then oprcode,
				// then serviceId.
				String aid = data.readString();
				int oprcode = data.readInt();
				oprApplet(aid, oprcode, data.readString());
				reply.writeNoException();
				return true;
			}
			// Codes other than the three handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISpAIDLService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void registerResultNotify(IOprApduNotify notify) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null notifier is sent as a null binder rather than failing here.
					_data.writeStrongBinder(notify == null ? null : notify.asBinder());
					mRemote.transact(TRANSACTION_registerResultNotify, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void oprApplet(String aid, int oprcode, String serviceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(aid);
					_data.writeInt(oprcode);
					_data.writeString(serviceId);
					mRemote.transact(TRANSACTION_oprApplet, _data, _reply, 0);
					// Rethrows an exception that the SP service wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void registerResultNotify(IOprApduNotify notify) throws RemoteException;

	public void oprApplet(String aid, int oprcode, String serviceId) throws RemoteException;
}
