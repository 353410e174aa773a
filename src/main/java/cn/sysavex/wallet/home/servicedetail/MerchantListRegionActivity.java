package cn.sysavex.wallet.home.servicedetail;

import cn.sysavex.wallet.home.sp.AddServiceRegionActivity;

/**
 * Region picker of the merchant lists; returns "province" and "province_code" like the catalog's.
 */
public class MerchantListRegionActivity extends AddServiceRegionActivity {
}
