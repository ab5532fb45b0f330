/*
 * Fills the shared web-page layout with a back glyph, the given title and the theme colour, then
 * loads the url in a JavaScript-enabled WebView. A chrome client ties the spinner to the page's
 * load progress. Back steps through the page history before leaving the screen.
 */
package my.com.elbelio.RedirectActivities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

/** An in-app web page: extra intent_url, titled by extra intent_title. */
public class ContentLoadWebView extends AppCompatActivity {

    /**
     * Set in onCreate and read by onBackPressed to walk the page history.
     */
    protected WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_page);
        View header = findViewById(R.id.layout_header_menu);
        TextView textView_back_action = findViewById(R.id.textView_back_action);
        TextView textView_bar_title = findViewById(R.id.textView_bar_title);
        ProgressBar progressBar_loading = findViewById(R.id.progressBar_loading);
        webView = findViewById(R.id.webView_content);

        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_back_action.setOnClickListener(v -> onBackPressed());
        String title = getIntent().getStringExtra("intent_title");
        // A missing title extra shows an empty bar.
        textView_bar_title.setText(title == null ? "" : title);
        // A null or blank theme colour keeps the layout's own header colour.
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            header.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100; e.g. at 40 the spinner shows, and at 100 it hides.
                progressBar_loading.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("intent_url"));
    }

    @Override
    public void onBackPressed() {
        // Only when the WebView has no earlier page does back close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
