package cn.sysavex.wallet.client.framework.api.http.model;

/**
 * Base of every reply: the result code and message (see the core http ResultRs).
 */
public class ResultRs extends com.zenrevan.wallet.core.http.model.ResultRs {
}
