/*
 * Shows a shop web page in a WebView, reached through a sign-on URL that carries the session ID.
 * onCreate either first runs prepareData, which POSTs a route request, saves the routes and then
 * calls getShopUrl, or calls getShopUrl directly. getShopUrl fetches a Base64 shop address on a
 * worker thread and posts it to the handler, which builds and loads the sign-on URL, or loads a
 * bundled error page on message 100. Failed URLs are collected in ul so the page's "wo" script
 * object can retry them. File inputs go through a gallery or camera choice and come back through
 * onActivityResult to the stored callback.
 */
package com.unicom.wopay.life.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyErrorHelper;
import com.unicom.wopay.R;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.AndroidTools;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.utils.aes.Base64Coder;
import com.unicom.wopay.utils.database2.MyDBHelper;
import com.unicom.wopay.utils.net.HttpState;
import com.unicom.wopay.utils.net.RequestUrlBuild;
import com.unicom.wopay.utils.net.RequestXmlBuild;
import com.unicom.wopay.utils.net.ResponceXmlAnalyze;
import com.unicom.wopay.utils.net.ResponceXmlBean;
import com.unicom.wopay.utils.net.ThreadUtil;
import com.unicom.wopay.utils.net.XMLHttpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class WangShopActivity extends BaseWebViewActivity {
    /**
     * These are the keys passed to ThreadUtil.getList. getShopUrl uses YG99 only when the title
     * text is exactly "优购", and WANGSHOP for every other title.
     */
    protected static final String WANGSHOP = "WANGSHOP";
    protected static final String YG99 = "YG99";
    private static final String TAG = WangShopActivity.class.getSimpleName();
    Button backBtn;
    TextView titleTv;
    protected MySharedPreferences sharedPrefs;
    protected String urlHome;
    WebView webView;
    /**
     * Holds the last progress value, from 0 to 100, that the chrome client reported.
     */
    int progressStep;

    /**
     * Target file for a camera shot, placed in the external storage root under cameraPicName.
     */
    File photofile;
    String filepath;

    /**
     * Callback handed over by a page file input in openFileChooser. onActivityResult answers it
     * with the chosen file's Uri, or with null when nothing was chosen.
     */
    ValueCallback<Uri> mUploadMessage;
    protected final static int FILECHOOSER_RESULTCODE = 100;
    /**
     * Set to the current millisecond time plus ".jpg" each time the camera is chosen.
     * onActivityResult rebuilds the photo path from this name, so it must not change while the
     * camera is open.
     */
    String cameraPicName;
    /**
     * File Uri of photofile, passed to the camera as EXTRA_OUTPUT so the picture is written to
     * that path.
     */
    Uri uri1;

    /**
     * Failing URLs in the order they were first reported, each at most once, filled by
     * onReceivedError. refreshOnAndroid reads it from the end.
     */
    public List<String> ul = new ArrayList<String>();
    /**
     * Only ADDRESS_SUCCESS is handled by name. The error paths send the literal 100, and case 100
     * is the one that shows the error page.
     */
    protected final static int ADDRESS_SUCCESS = 0;
    protected final static int ADDRESS_ERROR = 1;
    /**
     * Built on the thread that creates the activity, so messages from getShopUrl's worker thread
     * are handled on the UI thread, where the WebView may be touched.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADDRESS_SUCCESS:
                    // msg.obj is the decoded shop URL from dealShopUrlList, trimmed so that stray
                    // whitespace or a blank value is caught by the isEmpty check.
                    String shopUrl = msg.obj.toString().trim();
                    MyLog.e("wangshop", "shopUrl---" + shopUrl);
                    if (!TextUtils.isEmpty(shopUrl)) {
                        try {
                            // The shop URL is URL-encoded twice. For example, "a b/c" becomes
                            // "a+b%2Fc" and then "a%2Bb%252Fc". The session ID is put in as a
                            // ";jsessionid=" path parameter ahead of the query.
                            urlHome = RequestUrlBuild.getUrl(
                                    getApplicationContext(), "paySSO")
                                    + ";jsessionid="
                                    + sharedPrefs.getSessionID()
                                    + "?backurl="
                                    + URLEncoder.encode(
                                    URLEncoder.encode(shopUrl,
                                            "UTF-8"), "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // is not expected to run. If it did, urlHome would keep its earlier
                            // value and still be loaded.
                            e1.printStackTrace();
                        }

                        // The home URL is recorded before the load starts, and the base class is
                        // given the WebView and TAG after the load is requested.
                        setHomeUrl(urlHome);
                        webView.loadUrl(urlHome);
                        setWebViewData(webView, TAG);
                    }
                    break;
                // Sent by prepareData's error listener and by dealShopUrlList when the result code
                // is not "00000".
                case 100:
                    loadErroUrl();
                    break;

                default:
                    break;
            }
        }

        // Loads the bundled error page. If the network is up, onPageStarted turns away from this
        // page at once, so it stays on screen only while offline.
        private void loadErroUrl() {
            webView.loadUrl("file:///android_asset/webloaderror.html");
            setWebViewData(webView, TAG);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, Back steps back inside the page. Otherwise it opens the class named below
        // with goto=2 and finishes. If that class is missing, it returns false so the system
        // handles Back. Every other key gets its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webView.canGoBack()) {
                // Stops any load in progress before this screen is left.
                webView.stopLoading();
                try {
                    Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
                    if (className != null) {
                        Intent itt2 = new Intent(WangShopActivity.this, className);
                        itt2.putExtra("goto", 2);
                        itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(itt2);
                        this.finish();
                        return true;
                    }
                    return false;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                webView.goBack();
            }
        }
        // For Back this is reached only after goBack, so the event is consumed. Every other key
        // goes to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_life_webview);
        super.onCreate(savedInstanceState);
        ul.clear();
        sharedPrefs = new MySharedPreferences(this);
        // With ADJUST_PAN the window pans to keep the focused field visible when the keyboard
        // opens, instead of resizing the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        titleTv = (TextView) findViewById(R.id.titleTv);
        // The title text also chooses the key in getShopUrl, so a "webtitle" extra of "优购"
        // switches the lookup to YG99.
        if (getIntent().hasExtra("webtitle")) {
            titleTv.setText(getIntent().getStringExtra("webtitle"));
        } else {
            titleTv.setText(R.string.wopay_life_wangshop_title);
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // With LOAD_NO_CACHE every load goes to the network. While offline, loads fail into
        // onReceivedError and show the error page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WangShopWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading dialog is shown on every update below 100 and closed when progress
                // reaches 100.
                progressStep = newProgress;
                if (100 == newProgress) {
                    closeLoadingDialog();
                } else {
                    showLoadingDialog();
                }
                super.onProgressChanged(view, newProgress);
            }

            // WebView calls these unannotated openFileChooser overloads by name when a page file
            // input is tapped. The one-, two- and three-argument forms share the same body.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                AlertDialog.Builder builder = new AlertDialog.Builder(WangShopActivity.this);
                // The list dialog cannot be cancelled, so the user has to pick one of the two
                // items before anything else happens.
                builder.setCancelable(false);
                String[] items = new String[]{"相册", "拍照"};
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index: 0 is the gallery ("相册") and 1 is the camera
                        // ("拍照"). upType keeps it so onActivityResult knows which branch to take.
                        upType = which;
                        if (upType == 0) {
                            // Opens any app that can return an openable image, through the system
                            // chooser.
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");

                            startActivityForResult(Intent.createChooser(i,
                                    "File Chooser"), FILECHOOSER_RESULTCODE);
                        }
                        if (upType == 1) {
                            Intent i = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo name comes from the clock. Two shots in the same
                            // millisecond would share one file.
                            cameraPicName = System.currentTimeMillis() + ".jpg";
                            File path = Environment
                                    .getExternalStorageDirectory();
                            photofile = new File(path.getAbsolutePath() + "/"
                                    + cameraPicName);
                            MyLog.e("upload",
                                    "photo2 path is "
                                            + photofile.getAbsolutePath());
                            uri1 = Uri.fromFile(photofile);
                            // The "orientation" extra is passed as 0. Whether it has any effect
                            // depends on the camera app.
                            i.putExtra("orientation", 0 /* portrait */);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
                            startActivityForResult(i, FILECHOOSER_RESULTCODE);
                        }

                    }
                });
                builder.show();

            }

            // Two-argument form; it behaves exactly like the three-argument form above.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                AlertDialog.Builder builder = new AlertDialog.Builder(WangShopActivity.this);
                builder.setCancelable(false);
                String[] items = new String[]{"相册", "拍照"};
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upType = which;
                        if (upType == 0) {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");

                            startActivityForResult(Intent.createChooser(i,
                                    "File Chooser"), FILECHOOSER_RESULTCODE);
                        }
                        if (upType == 1) {
                            Intent i = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraPicName = System.currentTimeMillis() + ".jpg";
                            File path = Environment
                                    .getExternalStorageDirectory();
                            photofile = new File(path.getAbsolutePath() + "/"
                                    + cameraPicName);
                            MyLog.e("upload",
                                    "photo2 path is "
                                            + photofile.getAbsolutePath());
                            uri1 = Uri.fromFile(photofile);
                            i.putExtra("orientation", 0 /* portrait */);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
                            startActivityForResult(i, FILECHOOSER_RESULTCODE);
                        }

                    }
                });
                builder.show();
            }


            // One-argument form; it behaves exactly like the forms above.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                AlertDialog.Builder builder = new AlertDialog.Builder(WangShopActivity.this);
                builder.setCancelable(false);
                String[] items = new String[]{"相册", "拍照"};
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upType = which;
                        if (upType == 0) {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");

                            startActivityForResult(Intent.createChooser(i,
                                    "File Chooser"), FILECHOOSER_RESULTCODE);
                        }
                        if (upType == 1) {
                            Intent i = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraPicName = System.currentTimeMillis() + ".jpg";
                            File path = Environment
                                    .getExternalStorageDirectory();
                            photofile = new File(path.getAbsolutePath() + "/"
                                    + cameraPicName);
                            MyLog.e("upload",
                                    "photo2 path is "
                                            + photofile.getAbsolutePath());
                            uri1 = Uri.fromFile(photofile);
                            i.putExtra("orientation", 0 /* portrait */);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
                            startActivityForResult(i, FILECHOOSER_RESULTCODE);

                        }

                    }
                });
                builder.show();


            }

        });
        // Exposed to page scripts as the object "wo". Only the method marked @JavascriptInterface
        // can be called from the page.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void refreshOnAndroid() {
                // Script calls arrive on a WebView background thread, so the WebView work is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                int l = ul.size();
                if (l > 0) {
                    // Reload the most recent failed URL that is not a local file
                    for (int i = l - 1; i >= 0; i--) {
                        if (ul.get(i) != null) {

                            if (ul.get(i).startsWith("file")) {
                                continue;
                            } else {
                                webView.loadUrl(ul.get(i));
                            }
                        } else {
                            getShopUrl();
                            break;
                        }
                        break;
                    }
                } else {
                    getShopUrl();
                }
                    }
                });
            }

        }, "wo");


        // An empty "Fund" URL sends the flow through prepareData, which calls getShopUrl only
        // after a successful reply with results. Otherwise the shop address is fetched at once.
        if (RequestUrlBuild.getUrl(this, "Fund").equals("")) {
            prepareData();
        } else {
            getShopUrl();
        }

    }

    /**
     * Stays -1 until an item is picked in the chooser dialog. With -1, onActivityResult takes its
     * last branch.
     */
    int upType = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // The camera branch ignores intent. When a photo was taken it hands back the path built
            // from cameraPicName, as a Uri with no scheme; otherwise null, the "no file" answer.
            if (upType == 1) {
                Uri pic = resultCode != RESULT_OK ? null
                        : Uri.parse(Environment.getExternalStorageDirectory() + "/" + cameraPicName);
                MyLog.e("upload", "pic is " + pic);
                mUploadMessage.onReceiveValue(pic);
            } else if (upType == 0) {
                // The gallery branch returns early when no callback is waiting.
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                if (result != null) {
                    String filePath;
                    // A content Uri is turned into a file path by reading the DATA column of the
                    // first row. Other schemes use their path directly. In both cases the WebView
                    // gets a schemeless Uri parsed from that path; a content Uri whose provider
                    // gives no such path is handed on as it is.
                    if ("content".equals(result.getScheme())) {
                        // Asks the provider for the DATA column only. For example, a content Uri
                        // from the media store whose first row has a file path yields that path. A
                        // null cursor or a cursor with no rows gives null.
                        Cursor cursor = this.getContentResolver().query(result,
                                new String[]{MediaStore.Images.ImageColumns.DATA},
                                null, null, null);
                        filePath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        filePath = result.getPath();
                    }
                    Uri myUri = filePath == null ? result : Uri.parse(filePath);
                    mUploadMessage.onReceiveValue(myUri);
                } else {
                    mUploadMessage.onReceiveValue(result);
                }

            } else {
                // Any other upType, such as the initial -1, drops the callback without answering
                // it.
                mUploadMessage = null;
            }
        }
    }

    /**
     * These four lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void prepareData() {
        // The request body is built with five empty arguments. The reply comes back as an XML
        // parser and is read through ResponceXmlAnalyze.
        String url = RequestUrlBuild.getUrl_BB02(this);
        String word = RequestXmlBuild.getXML_BB02(this, "", "", "", "", "");
        XMLHttpClient req = new XMLHttpClient(this, Request.Method.POST, url, word,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        ResponceXmlBean result = ResponceXmlAnalyze.analyzeXml(response);
                        if (result != null) {
                            // A null or empty result code counts as failure, the same as any code
                            // other than "0".
                            if (!TextUtils.isEmpty(result.getResultcode()) && result.getResultcode().equals("0")) {
                                // Routes are saved and the shop URL is fetched only when result
                                // code "0" comes with at least one result. Any other reply
                                // leaves the page as it is; a network error shows the error page.
                                if (result.getResults() != null && result.getResults().size() > 0) {
                                    MyDBHelper dBHelper = new MyDBHelper(getContentResolver());
                                    // Routes are saved before getShopUrl runs, so the address
                                    // lookup that follows has them in place.
                                    dBHelper.saveVerRounte(result.getResults());
                                    getShopUrl();
                                } else {
                                    if (!TextUtils.isEmpty(result.getReason())) {
                                        String reason = result.getReason();
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(result.getReason())) {
                                    String reason = result.getReason();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        String e = VolleyErrorHelper.getMessage(error);
                        String errCode = HttpState.getHttpStateMap().get(e);
                        // Any Volley error, whatever its message, sends 100 and the handler loads
                        // the error page.
                        handler.sendEmptyMessage(100);
                    }
                });
        MyApplication.getInstance().addToRequestQueue(req, "fundweb");
    }

    private void getShopUrl() {
        // The lookup runs on ThreadUtil's executor, off the UI thread. Its outcome reaches the
        // WebView only through handler messages.
        ThreadUtil.getExecutorService().execute(new Runnable() {
            private List<HashMap<String, String>> list;
            @Override
            public void run() {
                if (titleTv.getText().toString().equals("优购")) {
                    list = ThreadUtil.getList(getApplicationContext(),
                            sharedPrefs,YG99,new String[]{
                            sharedPrefs.getAppRove().equals("1") ? "Y" : "N"});
                } else {
                    list = ThreadUtil.getList(getApplicationContext(),
                            sharedPrefs,WANGSHOP,new String[]{
                            sharedPrefs.getAppRove().equals("1") ? "Y" : "N"});
                }
                dealShopUrlList();
            }

            private void dealShopUrlList() {
                // Only the first map is read, so this code relies on list holding at least one
                // entry.
                Map<String, String> map = list.get(0);
                String visitState = map.get("visitState");
                // A missing or empty visitState sends no message at all, so the page stays as it
                // is. Otherwise resultcode "00000" means reason holds the Base64 shop URL, which
                // is decoded and sent as ADDRESS_SUCCESS. Any other code sends 100.
                if(!TextUtils.isEmpty(visitState)){
                    String resultcode = map.get("resultcode").toString();
                    if ("00000".equals(resultcode)) {
                        String reason = map.get("reason");
                        String shopUrl = Base64Coder.decodeString(reason);
                        MyLog.e("wang", shopUrl);
                        handler.sendMessage(handler.obtainMessage(ADDRESS_SUCCESS, shopUrl));
                    }else {
                        handler.sendEmptyMessage(100);
                    }
                }
            }
        });
    }

    /**
     * Routes the return URL and tel: links, turns away from the error page while online, cancels
     * on SSL errors and records failed loads for refreshOnAndroid.
     */
    class WangShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            MyLog.e("wangshop", "overide url is " + url);
            // After finishing, control still falls through. Such a URL does not start with "tel:",
            // so super's answer is returned.
            if (url.contains("http://localhost/returnapp")) {
                webView.stopLoading();
                try {
                    Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
                    if (className == null) {
                        return false;
                    }
                    Intent itt2 = new Intent(WangShopActivity.this, className);
                    itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(itt2);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            if (url.startsWith("tel:")) {
                // Example: "tel:400-123-4567" shows "400-123-4567", and confirming dials
                // "tel:4001234567". ACTION_CALL places the call directly rather than opening the
                // dialer.
                final String phone = url.split(":")[1];
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
                        WangShopActivity.this);
                builder.setTitle("联系客服");
                builder.setMessage(phone);
                builder.setPositiveButton("呼叫",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent dialintnt = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:"
                                                + phone.replaceAll("-", "")));
                                startActivity(dialintnt);
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                // Returning true keeps the WebView from trying to load the tel: URL itself.
                return true;
            } else {
                MyLog.e("wangshop", "overide url is go super");
                return super.shouldOverrideUrlLoading(view, url);
            }


        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                                  Bitmap favicon) {
            // The error page is allowed to load only while offline. When it starts loading while
            // connected, the WebView goes back in its history, or, if there is none, this screen
            // is left for the class named below with goto=2.
            if (url.equals("file:///android_asset/webloaderror.html")
                    && AndroidTools.isNetworkConnected(WangShopActivity.this)) {
                view.stopLoading();
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    try {
                        Class<?> className = Class.forName("cn.sysavex.wallet.login.MainActivity");
                        if (className != null) {
                            Intent itt2 = new Intent(WangShopActivity.this, className);
                            itt2.putExtra("goto", 2);
                            itt2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(itt2);
                            finish();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Every SSL error cancels the load. No certificate problem is ever allowed through.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // This four-argument callback records each failing URL once, so a retry from the page
            // can find it, and then replaces the page with the bundled error page.
            view.stopLoading();
            if (!ul.contains(failingUrl)) {
                ul.add(failingUrl);
            }
            // 自定义html页面的路径
            view.loadUrl("file:///android_asset/webloaderror.html");
            setWebViewData(webView, TAG);
        }

    }
}
