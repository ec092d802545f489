/*
 * Shows one bundled HTML page in a WebView, chosen by the int "type" extra that openWebPage puts
 * on the intent. The asset file name joins a prefix for that type with the file_suffix string
 * resource, so the resource value picks which asset variant loads. Links stay inside this WebView
 * because the client loads each requested URL itself. The action bar title is set to match the
 * page.
 */
package com.easy.vpn.fastest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.vpnservice.ui.base.BaseActivity;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.base.AppActionbar;

public class WebActivity extends BaseActivity {
    public WebView webView = null;
    public AppActionbar actionBar;

    /**
     * Only uses the AboutActivity as a Context, to build and start the intent that carries the
     * type.
     */
    public static void openWebPage(AboutActivity aboutActivity, int type) {
        Intent intent = new Intent(aboutActivity, WebActivity.class);
        intent.putExtra("type", type);
        aboutActivity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = findViewById(R.id.action_bar);
        actionBar.setTitleVisible(true);
        actionBar.setLeftButton(R.drawable.ic_arrow_back_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.min_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Returning true after calling loadUrl keeps link navigation in this WebView instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String fileSuffix = getString(R.string.file_suffix);
        // A missing extra defaults to 0, which matches no branch, so no page loads and no title is
        // set here. With a suffix value s, type 2 loads web/terms_s.html from the assets.
        int type = getIntent().getIntExtra("type", 0);
        if (1 == type) {
            actionBar.setTitle(R.string.PrivacyPolicy);
            webView.loadUrl(String.format("file:///android_asset/web/privacy_%s.html", fileSuffix));
        } else if (2 == type) {
            actionBar.setTitle(R.string.ServicePolicy);
            webView.loadUrl(String.format("file:///android_asset/web/terms_%s.html", fileSuffix));
        } else if (3 == type) {
            actionBar.setTitle(R.string.About);
            webView.loadUrl(String.format("file:///android_asset/web/usage_%s.html", fileSuffix));
        }
    }
}
