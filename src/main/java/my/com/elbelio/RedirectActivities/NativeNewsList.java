/*
 * Lists the latest news through LatestNewsListAdapter. A tap opens NewsFullDetail with an intent
 * built entirely from the tapped row's views.
 */
package my.com.elbelio.RedirectActivities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.LatestNewsListAdapter;
import my.com.elbelio.UniversalVariable;

/** The latest news; a tap opens the item in NewsFullDetail. A tab (intent_frag 0) or a page (intent_frag_news 1). */
public class NativeNewsList extends ListPageFragment implements LatestNewsListAdapter.onNewsListAction {

    @Override
    protected String onGetTitle() {
        // Returns null without arguments; otherwise the tab title, which may also be absent.
        return getArguments() == null ? null : getArguments().getString("intent_frag_news_tab_title");
    }

    @Override
    protected boolean isPageMode() {
        // getInt gives 0 for a missing key, so the list counts as a tab unless intent_frag_news is
        // exactly 1; no arguments also means tab.
        return getArguments() != null && getArguments().getInt("intent_frag_news") == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/news/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        LatestNewsListAdapter adapter = new LatestNewsListAdapter(context, rows);
        adapter.setOnNewsListAction(this);
        return adapter;
    }

    @Override
    public void onItemClick(View v) {
        // The row's views carry all the detail fields, so no lookup in rows is needed.
        startActivity(NewsFullDetail.onNewsRowIntent(context, v));
    }
}
