/*
 * Shows a help page in a WebView under a title bar whose back button closes the screen. The page
 * loads with JavaScript enabled. The WebViewClient cancels loads that hit an SSL error, and on
 * other load errors it shows a one-button notice and blanks the view. Confirming that notice
 * dismisses it and finishes the activity, so a failed load ends the screen.
 */
package cn.sysavex.wallet.login;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.dialog.Dialogs;
import cn.sysavex.wallet.dialog.NoticeDialogListener;
import cn.sysavex.wallet.view.TitleBarView;

public class ShowModleActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener{
    private final static String TAG = "ShowModleActivity";
    private Handler mHandler = new Handler();
    private WebView mWebView;
    private TitleBarView titleBarView;
    private Dialogs.NoticeOneBtnDialog noticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG," in onCreate >>>>>");
        setContentView(R.layout.activity_setting_help);
        application.addActivity(this);

        titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
        titleBarView.setEventListener(this);
        titleBarView.setTitle(getResources().getString(R.string.modle_help));


        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://203.0.113.10:8180/unicomwallet/info/phonelist.html");

        WebViewClient mWebviewclient = new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load instead of proceeding past the certificate
                // error.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError = " + errorCode);
                // Shows the no-network notice and replaces the failed page with about:blank, so
                // the WebView's own error page is not left on screen.
                showNoticeDialog(getString(R.string.error_no_available_network));
                view.loadUrl("about:blank");
            }
        };

        mWebView.setWebViewClient(mWebviewclient);
        setSessionOutListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG," in onResume >>>>>");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG," in onPause >>>>>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG," in onDestroy>>>>>");
    }


    @Override
    public void onBackClicked() {
        ShowModleActivity.this.finish();
    }

    /**
     * Title bar buttons other than back do nothing on this screen.
     */
    @Override
    public void onInboxClicked() {

    }

    @Override
    public void onRefreshClicked(View v) {

    }

    @Override
    public void onRegionClicked(View v) {

    }

    @Override
    public void onMoreClicked(View v) {

    }

    private void showNoticeDialog(String msg) {
        // Also requires a live fragment manager, because this runs from a WebView callback that
        // can arrive after the activity is torn down, when adding the dialog fragment would throw.
        if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            noticeDialog = Dialogs.NoticeOneBtnDialog.newInstance(getString(R.string.dialog_button_name_confirm), "", msg);
            noticeDialog.setNoticeDialogListener(noticeDialogListener);
            noticeDialog.setCancelable(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(noticeDialog, "INFO_DIALOG_TAG");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Confirming always closes the screen, because the only dialog shown here reports a failed
     * page load.
     */
    private NoticeDialogListener noticeDialogListener = new NoticeDialogListener() {
        @Override
        public void onPositiveClick() {
            dismissNoticeDialog();
            ShowModleActivity.this.finish();
        }

        @Override
        public void onNegativeClick() {

        }
    };


    /**
     * noticeDialog stays null until showNoticeDialog first runs, hence the check.
     */
    private void dismissNoticeDialog() {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }
}
