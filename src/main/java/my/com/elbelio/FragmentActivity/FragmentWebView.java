/*
 * Shows a web page in a bottom tab: onFragmentID stores the tab index in the fragment's arguments,
 * and onCreateView uses it to pick the url from the static MainActivity.url_to_tab list. The page
 * loads in a WebView with JavaScript on, while the layout's header and progress bar stay hidden.
 */
package my.com.elbelio.FragmentActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

/** A bottom tab whose url is a web page rather than a tab code: it shows that tab's url. */
public class FragmentWebView extends Fragment {

    private static final String ARG_TAB = "tab_index";

    /** The tab's index in MainActivity.url_to_tab. */
    public void onFragmentID(int tabIndex) {
        // Kept in arguments rather than a field so it survives the system recreating the fragment;
        // call it before the fragment is added.
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tabIndex);
        setArguments(args);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_web_page, container, false);
        view.findViewById(R.id.layout_header_menu).setVisibility(View.GONE);
        view.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
        WebView webView = view.findViewById(R.id.webView_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        int tab = getArguments() == null ? 0 : getArguments().getInt(ARG_TAB);
        // Without arguments the first tab is used; a null list or an index past its end leaves the
        // page blank.
        if (MainActivity.url_to_tab != null && tab < MainActivity.url_to_tab.size()) {
            webView.loadUrl(MainActivity.url_to_tab.get(tab));
        }
        return view;
    }
}
