/*
 * Empty subclass of WApplication; it adds no members of its own.
 */
package com.sp_11005000.wallet.client.framework.util;

import cn.sysavex.wallet.client.framework.WApplication;

public class MyWApplication extends WApplication {

}
