/*
 * Client for wallet-server operations. send turns an operation name into both the endpoint path
 * and the request root tag, and hands the body to the inherited transmit, which returns the reply
 * parsed as the requested class. Named operations such as requestCustomerIdbyMobileUID are thin
 * wrappers over send.
 */
package cn.sysavex.wallet.client.framework.api.http;

import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRq;
import cn.sysavex.wallet.client.framework.api.http.model.RequestCustomerIdbyMobileUIDRs;

import com.zenrevan.wallet.core.http.NetworkSession;
import com.zenrevan.wallet.core.http.exception.NoAuthorizedException;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.zenrevan.wallet.core.http.gateway.BaseGateWay;

/**
 * The wallet server's API. Each operation op is posted to url/op with root tag op+"Rq"; the reply
 * comes under op+"Rs".
 */
public class WalletGateWay extends BaseGateWay {
	private String url;

	public WalletGateWay(NetworkSession session, String url) {
		super(session);
		this.url = url;
	}

	public <T> T send(String op, Object rq, Class<T> rs) throws NoNetworkException,
			NoResponseException, ResNotOKException, NoAuthorizedException {
		// A null request is replaced by the inherited emptyRq so a body is always sent; for
		// example, op requestCustomerIdbyMobileUID posts to url + "/requestCustomerIdbyMobileUID"
		// with root tag requestCustomerIdbyMobileUIDRq.
		return transmit(rq == null ? emptyRq : rq, rs, url + "/" + op, op + "Rq");
	}

	public RequestCustomerIdbyMobileUIDRs requestCustomerIdbyMobileUID(RequestCustomerIdbyMobileUIDRq rq)
			throws NoNetworkException, NoResponseException, ResNotOKException, NoAuthorizedException {
		return send("requestCustomerIdbyMobileUID", rq, RequestCustomerIdbyMobileUIDRs.class);
	}
}
