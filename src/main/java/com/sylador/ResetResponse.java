/*
 * Result of a card reset; it holds no fields, and toString reports errorMessage, ATR_Len and
 * ATR_Buffer all as null.
 */
package com.sylador;

import java.util.Arrays;

public final class ResetResponse {

   @Override
   public String toString() {
      return "ResetResponse [errorMessage=" + null + ", ATR_Len="
            + Arrays.toString((int[]) null) + ", ATR_Buffer=" + Arrays.toString((char[]) null)
            + "]";
   }
}
