/*
 * Either forwards a deep link straight to the screen it names, without loading any layout, or
 * loads the url in a JavaScript-enabled WebView whose toolbar title follows the page title. Deep
 * links tapped inside the page are caught before the WebView loads them, and back steps through
 * the page history before leaving the screen.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.YouzanHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page in "extra_web_url". With "extra_is_youzan" it is a shop page, for which the
 * user is logged in to the shop first. "lean://" links, given directly or tapped in the page, open
 * the screen DeepLinkParser names.
 */
public class WebActivity extends ToolbarActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("extra_web_url");
        // This path finishes before setContentView, leaving webView null, which is why
        // onBackPressed and onDestroy check it.
        if (url != null && url.startsWith("lean:")) {
            Intent intent = DeepLinkParser.parseDeepLink(Uri.parse(url), this);
            if (intent != null) {
                startActivity(intent);
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning true keeps the WebView from loading the deep link; any other link
                // returns false and loads in this WebView.
                if (link.startsWith("lean:")) {
                    Intent intent = DeepLinkParser.parseDeepLink(Uri.parse(link), WebActivity.this);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                // The toolbar title stays empty from onToolbarReady until a page with a title
                // finishes loading.
                if (titleView != null && view.getTitle() != null) {
                    titleView.setText(view.getTitle());
                }
            }
        });
        if (getIntent().getBooleanExtra("extra_is_youzan", false)) {
            YouzanHelper.login(this, null);
        }
        if (url != null) {
            webView.loadUrl(url, getHeaders());
        }
    }

    /**
     * Extra request headers for the first page.
     */
    protected Map<String, String> getHeaders() {
        // Sent only with the first loadUrl; a subclass can override this to add its own headers.
        return new HashMap<>();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText("");
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
