/*
 * Empty subclass of ResultRs, adding nothing beyond a separate type name.
 */
package cn.sysavex.wallet.client.framework.api.http.model;

public class VerifyWoSecurityQuestionRs extends ResultRs {

}
