package cn.sysavex.wallet.home.event;

import cn.sysavex.wallet.home.sp.AddServiceRegionActivity;

/**
 * Region picker of the event screens; the same province list as the add-service picker, returning
 * "province" and "province_code" with RESULT_OK.
 */
public class EventRegionActivity extends AddServiceRegionActivity {
}
