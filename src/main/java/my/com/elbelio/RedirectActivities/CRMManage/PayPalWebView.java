/*
 * Shows a toolbar with a back glyph and loads the given url in a JavaScript-enabled WebView. The
 * glyph and the system back key both go through onBackPressed. onBackPressed sets the result and
 * finishes at once, without stepping back through the page's history.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.R;

/**
 * The payment page of an order (extra intent_paypal_url). Leaving it returns CRM_RETURN_CANCELLED,
 * so the screen that opened it reloads the order, whose status the server keeps.
 */
public class PayPalWebView extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_page);
        TextView textView_back_action = findViewById(R.id.textView_back_action);
        ((TextView) findViewById(R.id.textView_bar_title)).setText(R.string.paypal_title);
        // No progress client is set, so the spinner stays hidden for the whole visit.
        findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_back_action.setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.webView_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this view instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("intent_paypal_url"));
    }

    @Override
    public void onBackPressed() {
        // The same result comes whatever the page did, so the caller learns the outcome only by
        // asking the server.
        setResult(ActivityRequestCode.CRM_RETURN_CANCELLED);
        finish();
    }
}
