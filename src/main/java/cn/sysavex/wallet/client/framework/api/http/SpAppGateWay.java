/*
 * Posts requests to the SP endpoints under one base URL through the inherited BaseGateWay transmit
 * calls. The string pass-through first checks connectivity, folds server refusals into
 * NoResponseException and unwraps the reply as a JSON string. The three list calls return typed
 * replies and let every gateway exception reach the caller. All calls use the session handed in at
 * construction.
 */
package cn.sysavex.wallet.client.framework.api.http;

import cn.sysavex.wallet.client.framework.api.http.model.GetBrandListRq;
import cn.sysavex.wallet.client.framework.api.http.model.GetBrandListRs;
import cn.sysavex.wallet.client.framework.api.http.model.GetMembershipMerchantListRq;
import cn.sysavex.wallet.client.framework.api.http.model.GetMembershipMerchantListRs;
import cn.sysavex.wallet.client.framework.api.http.model.GetMerchantListRq;
import cn.sysavex.wallet.client.framework.api.http.model.GetMerchantListRs;

import com.zenrevan.wallet.core.http.NetworkSession;
import com.zenrevan.wallet.core.http.exception.NoAuthorizedException;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;
import com.zenrevan.wallet.core.http.gateway.BaseGateWay;
import com.zenrevan.wallet.core.util.NetworkUtil;

/**
 * The wallet server's gateway to the SPs (banks, merchants): SP messages pass through as text,
 * and the merchant lists of SP services.
 */
public class SpAppGateWay extends BaseGateWay {
	/**
	 * Base server URL; each call appends its /sp/... path to it.
	 */
	private String url;

	public SpAppGateWay(NetworkSession session, String url) {
		super(session);
		this.url = url;
	}

	/**
	 * Sends an SP app's message (JSON with its AppID) to its SP and returns the SP's answer.
	 */
	public String transmit(String request) throws NoNetworkException, NoResponseException {
		// A status of 0 from NetworkUtil counts as no connection, so nothing is sent and the
		// caller gets NoNetworkException at once.
		if (NetworkUtil.checkConnectedNetworkStatus(session.getContext()) == 0) {
			throw new NoNetworkException();
		}
		String res;
		try {
			// Uses the inherited string overload: the request text goes out under root tag
			// spAppTransmitRq and the raw reply text comes back.
			res = transmit(request, url + "/sp/transmit", "spAppTransmitRq");
		} catch (ResNotOKException e) {
			throw new NoResponseException();
		} catch (NoAuthorizedException e) {
			throw new NoResponseException();
		}
		// The reply is parsed as a JSON string value; a null result is reported as no response
		// rather than returned.
		String answer = fromJson(res, String.class);
		if (answer == null) {
			throw new NoResponseException();
		}
		return answer;
	}

	/**
	 * Returns the reply parsed as GetBrandListRs. This method makes no connectivity check of its
	 * own and passes refused or unauthorized replies on as their own exceptions.
	 */
	public GetBrandListRs getBrandList(GetBrandListRq rq) throws NoNetworkException,
			NoResponseException, ResNotOKException, NoAuthorizedException {
		return transmit(rq, GetBrandListRs.class, url + "/sp/getBrandList", "getBrandListRq");
	}

	/**
	 * Same name as the next method, chosen by argument type: this one takes GetMerchantListRq,
	 * posts to /sp/getMerchantList and returns GetMerchantListRs.
	 */
	public GetMerchantListRs getMembershipMerchant(GetMerchantListRq rq) throws NoNetworkException,
			NoResponseException, ResNotOKException, NoAuthorizedException {
		return transmit(rq, GetMerchantListRs.class, url + "/sp/getMerchantList", "getMerchantListRq");
	}

	public GetMembershipMerchantListRs getMembershipMerchant(GetMembershipMerchantListRq rq)
			throws NoNetworkException, NoResponseException, ResNotOKException, NoAuthorizedException {
		return transmit(rq, GetMembershipMerchantListRs.class, url + "/sp/getMembershipMerchantList",
				"getMembershipMerchantListRq");
	}
}
