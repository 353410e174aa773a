/*
 * A WApplication subclass that adds nothing and inherits everything.
 */
package com.sp_11002001.wallet.client.framework.util;

import cn.sysavex.wallet.client.framework.WApplication;

public class MyWApplication extends WApplication {
}
