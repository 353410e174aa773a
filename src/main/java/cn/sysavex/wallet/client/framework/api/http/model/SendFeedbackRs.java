/*
 * Adds no fields; its content is entirely what ResultRs defines.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class SendFeedbackRs extends ResultRs {

}
