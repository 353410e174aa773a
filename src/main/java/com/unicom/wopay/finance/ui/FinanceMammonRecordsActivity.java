/*
 * Shows one list of records chosen by the tag extra, which is read once in onCreate: tag 0 posts a
 * CXB03 request for the current fund code, and any other value posts a CXB04 request for the user
 * number. loadRecords shows a loading dialog and queues the XML request on the application's
 * queue; both callbacks close the dialog first. A reply with result code "0" becomes either a
 * SimpleAdapter of date/revenue strings or a FinanceTransAdapter of FinanceTransInfo, replacing
 * any earlier adapter. Any other outcome shows an error tip or a toast.
 */
package com.unicom.wopay.finance.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.finance.adapter.FinanceTransAdapter;
import com.unicom.wopay.finance.bean.FinanceTransInfo;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Records of the little fund. "tag" 0 lists the daily revenue (CXB03, rows 301101 date /
 * 301102 revenue); "tag" 1 lists the money put in and taken out (CXB04, first page of 20:
 * 201101 time, 201102 type, 201103 amount, 201104 status, 201105 bank).
 */
public class FinanceMammonRecordsActivity extends BaseExActivity {
	/**
	 * The request is queued under this tag, so Volley can cancel every request of this screen
	 * together.
	 */
	private static final String TAG = FinanceMammonRecordsActivity.class.getSimpleName();

	private ListView recordsLv;
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wopay_finance_mammon_records);
		super.onCreate(savedInstanceState);
		// Defaults to 0, so an Intent without the extra shows the revenue records.
		tag = getIntent().getIntExtra("tag", 0);
		initView(tag == 0 ? "收益记录" : "交易记录");
		recordsLv = (ListView) findViewById(R.id.wopay_finance_mammon_recordsLv);
		loadRecords();
	}

	private void loadRecords() {
		showLoadingDialog();
		String url = tag == 0 ? RequestUrlBuild.GetURL_CXB03(this) : RequestUrlBuild.GetURL_CXB04(this);
		String word = tag == 0 ? RequestXmlBuild.GetXML_CXB03(this, prefs.getCurrFundCode())
				: RequestXmlBuild.GetXML_CXB04(this, prefs.getUserNumber(), "1", "20");
		XMLHttpClient req = new XMLHttpClient(this, Method.POST, url, word, new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				closeLoadingDialog();
				ResponceXmlBean bean = ResponceXmlAnalyze.analyzeXml(response);
				// A null parse result and any result code other than "0" are both treated as
				// errors. The server's reason is shown when it is non-empty, otherwise the busy
				// message.
				if (bean == null || !"0".equals(bean.getResultcode())) {
					String errorMsg = getString(R.string.wopay_finance_server_is_too_busy);
					if (bean != null && !TextUtils.isEmpty(bean.getReason())) {
						errorMsg = bean.getReason();
					}
					setErrorTips(errorMsg);
					return;
				}
				// A missing result list counts as empty, so the list view still gets an adapter,
				// just with no rows.
				ArrayList<HashMap<String, String>> rows = bean.getResults() == null ? new ArrayList<HashMap<String, String>>() : bean.getResults();
				if (tag == 0) {
					ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
					for (HashMap<String, String> row : rows) {
						// Rows without the date key are skipped rather than shown blank.
						if (!row.containsKey("301101")) continue;
						HashMap<String, String> item = new HashMap<String, String>();
						// The date is reparsed from the compact yyyyMMdd form into yyyy-MM-dd with
						// hyphens. How a malformed value comes out is up to DateTool.
						item.put("date", DateTool.dateToStr("yyyy-MM-dd", DateTool.strToDate("yyyyMMdd", row.get("301101"))));
						// Every revenue string gets a leading "+" whatever its value, after
						// FormatUtils.decodeIntegerAmount2 has formatted it.
						item.put("revenue", "+" + FormatUtils.decodeIntegerAmount2(row.get("301102")));
						items.add(item);
					}
					// Uses the platform's two-line item layout: the date key fills text1 and the
					// revenue key fills text2.
					recordsLv.setAdapter(new SimpleAdapter(FinanceMammonRecordsActivity.this, items, android.R.layout.simple_list_item_2,
							new String[] { "date", "revenue" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				} else {
					ArrayList<FinanceTransInfo> list = new ArrayList<FinanceTransInfo>();
					for (HashMap<String, String> row : rows) {
						// All five fields are copied as given, with no filtering, and a key
						// missing from the row leaves that field null.
						FinanceTransInfo info = new FinanceTransInfo();
						info.transTime = row.get("201101");
						info.type = row.get("201102");
						info.amount = row.get("201103");
						info.status = row.get("201104");
						info.bankInfo = row.get("201105");
						list.add(info);
					}
					FinanceTransAdapter adapter = new FinanceTransAdapter(FinanceMammonRecordsActivity.this);
					adapter.setData(list);
					recordsLv.setAdapter(adapter);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoadingDialog();
				// The Volley error is mapped to a state key, and the key to a message through
				// HttpState's map; a key with no entry passes null to showToast.
				String state = VolleyErrorHelper.getMessage(error);
				showToast(HttpState.getHttpStateMap().get(state));
			}
		});
		MyApplication.getInstance().addToRequestQueue(req, TAG);
	}
}
