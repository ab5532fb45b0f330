/*
 * Lists this device's recent searches or recent enquiries, chosen by the record_list argument.
 * isSearchList picks both the endpoint segment and the adapter, so the URL and the row layout
 * always agree. Search rows get a DownloadListAdapter that reports taps back to
 * onDownloadItemClick, which starts a product search in IntentFragActivity. Enquiry rows go to an
 * InquiryAdapter with no tap handler set here.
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
import my.com.elbelio.RedirectActivities.Adapter.InquiryAdapter;
import my.com.elbelio.UniversalVariable;

/**
 * This device's recent searches (record_list 1: a tap searches again) or its recent enquiries
 * (record_list 2), titled by record_title.
 */
public class RecordGetListPage extends ListPageFragment implements DownloadListAdapter.onPerDownloadListAction {

    /**
     * Missing arguments, or any record_list other than 1, count as the enquiry list.
     */
    private boolean isSearchList() {
        return getArguments() != null && getArguments().getInt("record_list") == 1;
    }

    @Override
    protected String onGetTitle() {
        return getArguments() == null ? null : getArguments().getString("record_title");
    }

    @Override
    protected boolean isPageMode() {
        // Page mode holds only when the host is IntentFragActivity; any other host gets false.
        return getActivity() instanceof IntentFragActivity;
    }

    @Override
    protected String onGetListUrl(int page) {
        // Example: record_list 1 and page 2 end in recent_searches/2. The merchant id is read from
        // UniversalVariable.company_id on each call.
        return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/" + (isSearchList() ? "recent_searches/" : "recent_enquiries/") + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        if (isSearchList()) {
            DownloadListAdapter adapter = new DownloadListAdapter(context, rows);
            adapter.setOnPerDownloadListAction(this);
            return adapter;
        }
        return new InquiryAdapter(context, rows);
    }

    @Override
    public void onDownloadItemClick(View view) {
        Intent intent = new Intent(context, IntentFragActivity.class);
        intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_SEARCH_PRO);
        // The query is the row's visible title, read back from the tapped view rather than from
        // rows, so it is whatever text the adapter bound there.
        intent.putExtra("intent_query", ((TextView) view.findViewById(R.id.textView_download_title)).getText().toString());
        startActivity(intent);
    }
}
