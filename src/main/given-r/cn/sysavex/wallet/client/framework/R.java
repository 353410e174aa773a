package cn.sysavex.wallet.client.framework;

/**
 * For getting strings from string.xml
 */
public final class R {
	public static final class string {

		public static final int createSpTable = 2131165209;

		public static final int selectSP = 2131165237;

		public static final int selectNewService = 2131165235;

		public static final int insertNewService = 2131165240;

		public static final int insertNewEvent = 2131165241;

		public static final int updateSP = 2131165254;

		public static final int insertPush = 2131165204;

		public static final int selectPush = 2131165200;

		public static final int updatePushState = 2131165206;

		public static final int createCategoryTable = 2131165207;

		public static final int selectCategory = 2131165234;

		public static final int insertCategory = 2131165239;

		public static final int updateCategory = 2131165253;

		public static final int insertSP = 2131165238;

		public static final int selectInbox = 2131165186;

		public static final int insertInbox = 2131165194;

		public static final int removeInbox = 2131165195;

		public static final int updateInboxReadYN = 2131165196;

		public static final int updateInboxStatus = 2131165197;

		public static final int selectNewEvent = 2131165236;

		public static final int insertSPApp = 2131165242;

		public static final int selectSPApp = 2131165219;

		public static final int createSPAppTable = 2131165211;

		public static final int createNewServiceTable = 2131165213;

		public static final int createNewEventTable = 2131165214;

		public static final int createSPTDTable = 2131165212;

		public static final int insertSPTransitDetail = 2131165243;

		public static final int selectSPTD = 2131165220;

		public static final int dropSPAppIf = 2131165215;

		public static final int dropSpIf = 2131165210;

		public static final int dropNewServiceTable = 2131165216;

		public static final int dropNewEventTable = 2131165217;

		public static final int dropSPTDTable = 2131165218;

		public static final int createInboxTable = 2131165184;

		public static final int createPushTable = 2131165198;

		public static final int removeSPApp = 2131165246;

		public static final int removeCategory = 2131165245;

		public static final int removeSP = 2131165244;

		public static final int whereInboxId = 2131165189;

		public static final int whereInboxStatus = 2131165190;

		public static final int whereInboxReadYN = 2131165191;

		public static final int whereSPApp = 2131165223;

		public static final int orderByDate = 2131165192;

		public static final int orderByReadYN = 2131165193;

		public static final int dropCategoryIf = 2131165208;

		public static final int wherePushId = 2131165201;

		public static final int wherePushPackage = 2131165202;

		public static final int wherePushStatus = 2131165203;

		public static final int dropInboxIf = 2131165185;

		public static final int dropPushIf = 2131165199;

		public static final int updateSpAppVersion = 2131165252;

		public static final int whereSPPriority = 2131165229;

		public static final int updateSpAppPriority = 2131165251;

		public static final int updateSpAppType = 2131165250;

		public static final int updateAppletState = 2131165249;

		public static final int selectInboxCnt = 2131165188;

		public static final int updateAppState = 2131165248;

		public static final int increaseUseCnt = 2131165247;

		public static final int orderByAppName = 2131165231;

		public static final int whereSPAppId = 2131165225;

		public static final int orderByUsageCnt = 2131165232;

		public static final int whereAppletId = 2131165230;

		public static final int orderByDefault = 2131165233;

		public static final int whereSPCategory = 2131165224;

		public static final int simpleWhereId = 2131165226;

		public static final int limit = 2131165187;

		public static final int removePush = 2131165205;

		public static final int whereSpUid = 2131165227;

		public static final int whereSpPackage = 2131165228;

		public static final int fromAllTable = 2131165221;

		public static final int fromTransitDetailTable = 2131165222;
	}
}
