/*
 * Lists the game sessions of one shake campaign through the ListPageFragment hooks: no title, page
 * mode off, a session address per page, and rows bound by DownloadListAdapter.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.RedirectActivities.Adapter.DownloadListAdapter;
import my.com.elbelio.RedirectActivities.ListPageFragment;
import my.com.elbelio.UniversalVariable;

/** A campaign's game sessions (argument campaign_id): each session's name and time. */
public class GameSessionList extends ListPageFragment {

    @Override
    protected String onGetTitle() {
        return null;
    }

    @Override
    protected boolean isPageMode() {
        return false;
    }

    @Override
    protected String onGetListUrl(int page) {
        // String concatenation turns a missing campaign_id into the text "null" in the path. The
        // arguments Bundle itself must exist, as it is dereferenced with no check.
        return "https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + getArguments().getString("campaign_id") + "/sessions/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        return new DownloadListAdapter(context, rows);
    }

    /**
     * Public hook that lets a host ask this list to load again through the base class's onReload.
     */
    public void onRestartAction() {
        onReload();
    }
}
