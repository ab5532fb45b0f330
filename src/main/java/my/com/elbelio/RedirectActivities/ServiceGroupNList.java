/*
 * One ListPageFragment serves two levels of the services catalogue, chosen by the list-mode
 * argument. Mode 0 lists groups, and mode 1 lists the items of the group whose id arrives in
 * INTENT_SERVICES_LIST_ID. Title, endpoint and adapter all branch on isServiceList, so they stay
 * consistent. A tapped group starts another IntentFragActivity in mode 1 carrying its id, its name
 * and the current title. A tapped item is turned into an intent by NewsFullDetail.onNewsRowIntent.
 */
package my.com.elbelio.RedirectActivities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.DownloadListAdapter;
import my.com.elbelio.RedirectActivities.Adapter.LatestNewsListAdapter;
import my.com.elbelio.UniversalVariable;

/**
 * The service groups (service_list_mode 0, each with its number of services); a tap opens a group's
 * services (mode 1), and a service opens in NewsFullDetail.
 */
public class ServiceGroupNList extends ListPageFragment implements DownloadListAdapter.onPerDownloadListAction,
        LatestNewsListAdapter.onNewsListAction {

    /**
     * Absent arguments, or any mode other than 1, fall back to the group list.
     */
    private boolean isServiceList() {
        return getArguments() != null && getArguments().getInt(IntentFragActivity.INTENT_SERVICES_LIST_MODE) == 1;
    }

    @Override
    protected String onGetTitle() {
        if (getArguments() == null) {
            return null;
        }
        // The group list shows the title passed in, while an item list shows its group's name
        // instead.
        return isServiceList() ? getArguments().getString(IntentFragActivity.INTENT_SERVICES_GROUP_NAME)
                : getArguments().getString(IntentFragActivity.INTENT_SERVICES_TITLE);
    }

    @Override
    protected boolean isPageMode() {
        // Page mode comes only from its own argument, unlike RecordGetListPage, which checks the
        // host activity.
        return getArguments() != null && getArguments().getInt(IntentFragActivity.INTENT_SERVICES_PAGE_MODE) == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        // The item branch needs INTENT_SERVICES_LIST_ID. For example, id 7 and page 1 end in
        // services/7/items/1, while the group list's page 1 ends in services/1. This branch is
        // reached only after isServiceList has found arguments.
        return isServiceList() ? "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/services/" + getArguments().getString(IntentFragActivity.INTENT_SERVICES_LIST_ID) + "/items/" + page
                : "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/services/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        if (isServiceList()) {
            LatestNewsListAdapter adapter = new LatestNewsListAdapter(context, rows);
            adapter.setOnNewsListAction(this);
            return adapter;
        }
        DownloadListAdapter adapter = new DownloadListAdapter(context, rows);
        adapter.setOnPerDownloadListAction(this);
        return adapter;
    }

    @Override
    public void onDownloadItemClick(View view) {
        TextView title = view.findViewById(R.id.textView_download_title);
        Intent intent = new Intent(context, IntentFragActivity.class);
        intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_NATIVE_SERVICES);
        // The group id is read from the title view's tag, so the adapter must have tagged each
        // group row with it.
        intent.putExtra(IntentFragActivity.INTENT_SERVICES_LIST_ID, String.valueOf(title.getTag()));
        intent.putExtra(IntentFragActivity.INTENT_SERVICES_LIST_MODE, 1);
        intent.putExtra(IntentFragActivity.INTENT_SERVICES_GROUP_NAME, title.getText().toString());
        // The section title is carried into the item page's arguments, although onGetTitle there
        // shows the group name.
        intent.putExtra(IntentFragActivity.INTENT_SERVICES_TITLE, onGetTitle());
        startActivity(intent);
    }

    @Override
    public void onItemClick(View v) {
        startActivity(NewsFullDetail.onNewsRowIntent(context, v));
    }
}
