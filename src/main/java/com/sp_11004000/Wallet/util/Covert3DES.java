/*
 * Declares an empty class with no fields or methods.
 */
package com.sp_11004000.Wallet.util;

public class Covert3DES {
}
