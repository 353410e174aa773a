/*
 * Binder IPC contract through which one side reports an operation's result code and text, and its
 * progress, to another, possibly in another process. The receiving side subclasses Stub: its
 * onTransact reads each incoming parcel by transaction code and calls the matching abstract
 * method. The sending side gets a Proxy from asInterface, which writes the same arguments in the
 * same order and sends them through the remote binder. Both ends depend on sharing the descriptor
 * string and the transaction codes.
 */
package cn.sysavex.wallet.sp.jar.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOprApduNotify extends IInterface {

	public abstract static class Stub extends Binder implements IOprApduNotify {
		private static final String DESCRIPTOR = "cn.sysavex.wallet.sp.jar.service.IOprApduNotify";
		/**
		 * These codes are the only link between Proxy's transact calls and the cases in
		 * onTransact, so both must keep the same numbers.
		 */
		static final int TRANSACTION_NotifyOprResult = 1;
		static final int TRANSACTION_NotifyProgress = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOprApduNotify asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder living in the same process returns its own object here, so calls reach the
			// implementation directly and skip parcel marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IOprApduNotify) {
				return (IOprApduNotify) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query, which other code uses to check which
			// interface the binder implements.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_NotifyOprResult:
				// Checks the interface token written by Proxy's writeInterfaceToken before any
				// argument is read; the reads that follow must stay in write order, int then
				// string.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				String _arg1;
				_arg1 = data.readString();
				NotifyOprResult(_arg0, _arg1);
				// Writes the no-exception header that Proxy's readException expects at the start
				// of the reply.
				reply.writeNoException();
				return true;
			case TRANSACTION_NotifyProgress:
				data.enforceInterface(DESCRIPTOR);
				int _arg0_;
				_arg0_ = data.readInt();
				NotifyProgress(_arg0_);
				reply.writeNoException();
				return true;
			}
			// Unrecognised codes fall back to the Binder default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IOprApduNotify {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void NotifyOprResult(int resCode, String resDes)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(resCode);
					_data.writeString(resDes);
					// Flags 0 make this a two-way call that blocks until the remote onTransact has
					// returned.
					mRemote.transact(Stub.TRANSACTION_NotifyOprResult, _data,
							_reply, 0);
					// Rethrows, on this side, an exception that the remote side wrote into the
					// reply.
					_reply.readException();
				} finally {
					// Both parcels go back to the pool in finally, even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void NotifyProgress(int progress) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(progress);
					mRemote.transact(Stub.TRANSACTION_NotifyProgress, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}

	public void NotifyOprResult(int resCode, String resDes)
			throws RemoteException;

	public void NotifyProgress(int progress) throws RemoteException;
}
