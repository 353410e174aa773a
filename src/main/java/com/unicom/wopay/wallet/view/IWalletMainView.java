/*
 * Declares an empty interface with no methods or constants.
 */
package com.unicom.wopay.wallet.view;

public interface IWalletMainView {

}
