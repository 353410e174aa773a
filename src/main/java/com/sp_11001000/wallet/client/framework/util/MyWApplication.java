/*
 * Subclass of WApplication that adds no members and inherits everything.
 */
package com.sp_11001000.wallet.client.framework.util;

import cn.sysavex.wallet.client.framework.WApplication;

public class MyWApplication extends WApplication {
}
