/*
 * Lets an SP app call the wallet service across processes. The Proxy packs a call's arguments into
 * an array, sends it under transaction code FIRST_CALL_TRANSACTION plus the method's index, and
 * unpacks the single reply value. On the service side, the Stub reads the array back, casts each
 * element to its parameter type and dispatches to its own implementation by the same index. The
 * indexes 0 to 22 in the Proxy calls and in the Stub's switch must match, and a new method needs a
 * new index at both ends and a wider range check in onTransact.
 */
package cn.sysavex.wallet.sp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the wallet's RemoteWalletService for SP apps (secure element access, user
 * data, applet results), written out as aidl would. Arguments and results travel as one value
 * array and one value, in the order of the method's parameters.
 */
public interface ISysavexWalletService extends IInterface {

	/**
	 * Service-side base: the service subclasses it and implements the interface methods, which
	 * onTransact then calls.
	 */
	public abstract static class Stub extends Binder implements ISysavexWalletService {
		/**
		 * Written as the interface token by every Proxy call and checked by the Stub, so both ends
		 * must use this exact string.
		 */
		private static final String DESCRIPTOR = "cn.sysavex.wallet.sp.aidl.ISysavexWalletService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
			// process returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Turns a bound binder into the interface. Null stays null, and a local Stub is returned
		 * as it is, so its calls run without parceling. Any other binder is wrapped in a Proxy.
		 */
		public static ISysavexWalletService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISysavexWalletService) {
				return (ISysavexWalletService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@SuppressWarnings("unchecked")
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the framework's descriptor query without reading any arguments.
			if (code == IBinder.INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the 23 known calls, FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION +
			// 22, go to Binder's default handling.
			if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 22) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the caller wrote a different interface token, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			// Elements keep the types they were written with: an int argument arrives as an
			// Integer, so the casts below must name the boxed type.
			Object[] a = data.readArray(getClass().getClassLoader());
			Object r;
			// For example, a Proxy call to getCardNumber(1, aid) sends code FIRST_CALL_TRANSACTION
			// + 3 with the array [1, aid]. That lands in case 3 as getCardNumber((Integer) 1,
			// (String) aid).
			switch (code - FIRST_CALL_TRANSACTION) {
			case 0:
				r = transmit((String) a[0]);
				break;
			case 1:
				r = getUserBasicInfo((String) a[0], (Integer) a[1], (String) a[2]);
				break;
			case 2:
				r = getCardHolderName((Integer) a[0], (String) a[1]);
				break;
			case 3:
				r = getCardNumber((Integer) a[0], (String) a[1]);
				break;
			case 4:
				r = getExpirationDate((Integer) a[0], (String) a[1]);
				break;
			case 5:
				r = openSEChannel((String) a[0], (Integer) a[1], (String) a[2]);
				break;
			case 6:
				r = openSEMultiChannel((String) a[0], (String) a[1], (Integer) a[2], (String) a[3]);
				break;
			case 7:
				r = isSEConnected((Integer) a[0], (String) a[1]);
				break;
			case 8:
				r = closeSEChannel();
				break;
			case 9:
				r = closeSEMultiChannel((String) a[0]);
				break;
			case 10:
				r = transceiveAPDU((String) a[0], (Integer) a[1], (String) a[2]);
				break;
			case 11:
				r = transceiveMultiAPDU((String) a[0], (String) a[1], (Integer) a[2], (String) a[3]);
				break;
			case 12:
				r = setExternalAppResult((String) a[0], (String) a[1]);
				break;
			case 13:
				r = deleteAppletResult((String) a[0], (String) a[1]);
				break;
			case 14:
				r = downloadAppletProgress((String) a[0], (Integer) a[1]);
				break;
			case 15:
				r = applyAppletResult((String) a[0], (String) a[1]);
				break;
			case 16:
				r = isLoginWallet();
				break;
			case 17:
				r = writeServiceData((String) a[0], (String) a[1], (String) a[2], (String) a[3], (String) a[4], (String) a[5]);
				break;
			case 18:
				r = requestSSDinit((String) a[0], (String) a[1], (String) a[2], (String) a[3]);
				break;
			case 19:
				r = requestMarketSSDinit((String) a[0]);
				break;
			case 20:
				r = checkHeartBeat();
				break;
			case 21:
				r = downloadAppletResult((String) a[0], (String) a[1]);
				break;
			case 22:
				r = initPID((Integer) a[0], (String) a[1]);
				break;
			default:
				r = null;
			}
			// The reply layout, an empty exception header followed by one value, is what
			// Proxy.call reads back with readException and readValue.
			reply.writeNoException();
			// writeValue accepts null, a String or a Map, so every result here fits; a Map is read
			// back on the client side as a HashMap.
			reply.writeValue(r);
			return true;
		}

		/**
		 * Client-side wrapper around a remote binder; it holds no state beyond that binder.
		 */
		private static class Proxy implements ISysavexWalletService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Shared body of every remote call. It writes the token and the arguments, blocks in
			 * transact until the service returns (flags 0), rethrows a service-side exception
			 * through readException, and returns the decoded value. Both parcels go back to the
			 * pool in finally, even when transact throws.
			 */
			private Object call(int index, Object... args) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeArray(args);
					mRemote.transact(FIRST_CALL_TRANSACTION + index, _data, _reply, 0);
					_reply.readException();
					return _reply.readValue(getClass().getClassLoader());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public String transmit(String request) throws RemoteException {
				return (String) call(0, request);
			}

			@SuppressWarnings("unchecked")
			public Map<String, String> getUserBasicInfo(String ICCID, int uid, String serviceId) throws RemoteException {
				return (Map<String, String>) call(1, ICCID, uid, serviceId);
			}

			public String getCardHolderName(int channel, String aid) throws RemoteException {
				return (String) call(2, channel, aid);
			}

			public String getCardNumber(int channel, String aid) throws RemoteException {
				return (String) call(3, channel, aid);
			}

			public String getExpirationDate(int channel, String aid) throws RemoteException {
				return (String) call(4, channel, aid);
			}

			public String openSEChannel(String aid, int uid, String pkg) throws RemoteException {
				return (String) call(5, aid, uid, pkg);
			}

			public String openSEMultiChannel(String aid, String channelKey, int uid, String pkg) throws RemoteException {
				return (String) call(6, aid, channelKey, uid, pkg);
			}

			public String isSEConnected(int uid, String pkg) throws RemoteException {
				return (String) call(7, uid, pkg);
			}

			/**
			 * With no arguments, the varargs call sends an empty array, which the Stub's case 8
			 * never reads.
			 */
			public String closeSEChannel() throws RemoteException {
				return (String) call(8);
			}

			public String closeSEMultiChannel(String channelKey) throws RemoteException {
				return (String) call(9, channelKey);
			}

			public String transceiveAPDU(String apdu, int uid, String serviceID) throws RemoteException {
				return (String) call(10, apdu, uid, serviceID);
			}

			public String transceiveMultiAPDU(String apdu, String channelKey, int uid, String serviceID) throws RemoteException {
				return (String) call(11, apdu, channelKey, uid, serviceID);
			}

			public String setExternalAppResult(String serviceID, String result) throws RemoteException {
				return (String) call(12, serviceID, result);
			}

			public String deleteAppletResult(String serviceId, String result) throws RemoteException {
				return (String) call(13, serviceId, result);
			}

			public String downloadAppletProgress(String serviceId, int progress) throws RemoteException {
				return (String) call(14, serviceId, progress);
			}

			public String applyAppletResult(String serviceId, String result) throws RemoteException {
				return (String) call(15, serviceId, result);
			}

			public String isLoginWallet() throws RemoteException {
				return (String) call(16);
			}

			public String writeServiceData(String AID, String serviceId, String apduCommand, String successMsg, String failMsg, String orderId) throws RemoteException {
				return (String) call(17, AID, serviceId, apduCommand, successMsg, failMsg, orderId);
			}

			public String requestSSDinit(String microSDId, String type, String spServiceId, String appVersion) throws RemoteException {
				return (String) call(18, microSDId, type, spServiceId, appVersion);
			}

			public String requestMarketSSDinit(String spServiceId) throws RemoteException {
				return (String) call(19, spServiceId);
			}

			public String checkHeartBeat() throws RemoteException {
				return (String) call(20);
			}

			public String downloadAppletResult(String aid, String result) throws RemoteException {
				return (String) call(21, aid, result);
			}

			public String initPID(int uid, String serviceID) throws RemoteException {
				return (String) call(22, uid, serviceID);
			}

		}
	}

	/**
	 * The interface methods are declared in the same order as their transaction indexes, 0 to 22.
	 */
	public String transmit(String request) throws RemoteException;

	public Map<String, String> getUserBasicInfo(String ICCID, int uid, String serviceId) throws RemoteException;

	public String getCardHolderName(int channel, String aid) throws RemoteException;

	public String getCardNumber(int channel, String aid) throws RemoteException;

	public String getExpirationDate(int channel, String aid) throws RemoteException;

	public String openSEChannel(String aid, int uid, String pkg) throws RemoteException;

	public String openSEMultiChannel(String aid, String channelKey, int uid, String pkg) throws RemoteException;

	public String isSEConnected(int uid, String pkg) throws RemoteException;

	public String closeSEChannel() throws RemoteException;

	public String closeSEMultiChannel(String channelKey) throws RemoteException;

	public String transceiveAPDU(String apdu, int uid, String serviceID) throws RemoteException;

	public String transceiveMultiAPDU(String apdu, String channelKey, int uid, String serviceID) throws RemoteException;

	public String setExternalAppResult(String serviceID, String result) throws RemoteException;

	public String deleteAppletResult(String serviceId, String result) throws RemoteException;

	public String downloadAppletProgress(String serviceId, int progress) throws RemoteException;

	public String applyAppletResult(String serviceId, String result) throws RemoteException;

	public String isLoginWallet() throws RemoteException;

	public String writeServiceData(String AID, String serviceId, String apduCommand, String successMsg, String failMsg, String orderId) throws RemoteException;

	public String requestSSDinit(String microSDId, String type, String spServiceId, String appVersion) throws RemoteException;

	public String requestMarketSSDinit(String spServiceId) throws RemoteException;

	public String checkHeartBeat() throws RemoteException;

	public String downloadAppletResult(String aid, String result) throws RemoteException;

	public String initPID(int uid, String serviceID) throws RemoteException;

}
