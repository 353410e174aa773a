/*
 * Sends the wallet update check through BaseGateWay.transmit, naming the request
 * "checkUpdateWalletRq", and casts the reply to CheckUpdateWalletRs. Anything transmit throws is
 * rethrown unchanged through sneakyThrow, so callers see the original exception.
 */
package cn.sysavex.wallet.sp.http;

import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.zenrevan.wallet.core.http.gateway.BaseGateWay;

public class GateWay extends BaseGateWay {

	public GateWay(NetworkManager networkManager) {
		super(networkManager);
		 
	}

	public CheckUpdateWalletRs checkUpdateWallet(CheckUpdateWalletRq request)
			throws NoNetworkException, NoResponseException,
			ResNotOKException {
		 String URL_TSM = "https://wallet.example:8543/walletserver/ci";
		try {
			return (CheckUpdateWalletRs) transmit(request, CheckUpdateWalletRs.class, URL_TSM + "/activate/checkUpdateWallet","checkUpdateWalletRq");
		} catch (Throwable thrown) {
			// sneakyThrow never returns. The throw in front of it only tells the compiler that the
			// method ends here.
			throw sneakyThrow(thrown);
		}
}

	// 不经包装地重新抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
