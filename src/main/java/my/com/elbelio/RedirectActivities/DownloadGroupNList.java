/*
 * Gives ListPageFragment the title, page mode, url and adapter for one of two lists, chosen by the
 * fragment's arguments: the groups, or the files of one group. Taps come back through the
 * adapter's callback. For a file, the url is read from the title view's content description. For a
 * group, a new IntentFragActivity opens in file mode with the group's id from the title's tag and
 * its name from the title's text.
 */
package my.com.elbelio.RedirectActivities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.DownloadListAdapter;
import my.com.elbelio.UniversalVariable;

/**
 * The download groups (download_list_mode 0); a tap opens a group's files (mode 1, with
 * download_id_intent and download_under_group_name_intent), and a file opens its url.
 */
public class DownloadGroupNList extends ListPageFragment implements DownloadListAdapter.onPerDownloadListAction {

    private boolean isFileList() {
        // Missing arguments, or any mode other than 1 (getInt gives 0 when absent), mean the group
        // list.
        return getArguments() != null && getArguments().getInt(IntentFragActivity.INTENT_DOWNLOAD_LIST_MODE) == 1;
    }

    @Override
    protected String onGetTitle() {
        if (getArguments() == null) {
            return null;
        }
        // The file list is titled by its group's name; the group list by the section title.
        return isFileList() ? getArguments().getString(IntentFragActivity.INTENT_DOWNLOAD_GROUP_NAME)
                : getArguments().getString(IntentFragActivity.INTENT_DOWNLOAD_TITLE);
    }

    @Override
    protected boolean isPageMode() {
        return getArguments() != null && getArguments().getInt(IntentFragActivity.INTENT_DOWNLOAD_PAGE_MODE) == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        // page is the 1-based number from ListPageFragment; e.g. page 2 of group 7 ends in
        // /downloads/7/files/2. getArguments is dereferenced only in file mode, which isFileList
        // has already found non-null.
        return isFileList() ? "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/downloads/" + getArguments().getString(IntentFragActivity.INTENT_DOWNLOAD_LIST_ID) + "/files/" + page
                : "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/downloads/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        DownloadListAdapter adapter = new DownloadListAdapter(context, rows);
        adapter.setOnPerDownloadListAction(this);
        return adapter;
    }

    @Override
    public void onDownloadItemClick(View view) {
        TextView title = view.findViewById(R.id.textView_download_title);
        if (isFileList()) {
            // ACTION_VIEW lets the system pick an app for the file's url.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(title.getContentDescription().toString())));
        } else {
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_NATIVE_DOWNLOADS);
            intent.putExtra(IntentFragActivity.INTENT_DOWNLOAD_LIST_ID, String.valueOf(title.getTag()));
            intent.putExtra(IntentFragActivity.INTENT_DOWNLOAD_LIST_MODE, 1);
            intent.putExtra(IntentFragActivity.INTENT_DOWNLOAD_GROUP_NAME, title.getText().toString());
            // The current title is handed on as the section title the file list keeps.
            intent.putExtra(IntentFragActivity.INTENT_DOWNLOAD_TITLE, onGetTitle());
            startActivity(intent);
        }
    }
}
