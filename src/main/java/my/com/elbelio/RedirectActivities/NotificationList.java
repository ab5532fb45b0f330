/*
 * Lists notifications through NotificationListAdapter. A tap opens the row's link in
 * ContentLoadWebView when it has one, or opens NotificationDetail with the row's push id; both
 * values are read from content descriptions on the row's views.
 */
package my.com.elbelio.RedirectActivities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.NotificationListAdapter;
import my.com.elbelio.UniversalVariable;

/** The notifications sent to this device; a tap opens the link of one that has it, else its detail. */
public class NotificationList extends ListPageFragment implements NotificationListAdapter.OnItemClickListener {

    @Override
    protected String onGetTitle() {
        return getString(R.string.notification_title);
    }

    @Override
    protected boolean isPageMode() {
        // The default of 1 for a missing key means page mode unless intent_frag_news is given as
        // another value.
        return getArguments() == null || getArguments().getInt("intent_frag_news", 1) == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/notifications/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        NotificationListAdapter adapter = new NotificationListAdapter(context, rows);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public void onItemClick(View v) {
        String link = ((TextView) v.findViewById(R.id.textView_title)).getContentDescription().toString();
        Intent intent;
        // A blank or whitespace-only link means the notification has no web page, so its detail is
        // fetched instead.
        if (link.trim().isEmpty()) {
            intent = new Intent(context, NotificationDetail.class);
            // The push id travels in the time view's content description.
            intent.putExtra("push_id", ((TextView) v.findViewById(R.id.textView_time_string)).getContentDescription().toString());
        } else {
            intent = new Intent(context, ContentLoadWebView.class);
            // No intent_title is passed here, unlike the link button on the detail page.
            intent.putExtra("intent_url", link);
        }
        startActivity(intent);
    }
}
