/*
 * Lists either the prizes or the winners of one shake campaign. ListPageFragment supplies the list
 * frame, and this class fills its hooks: no title, page mode off, one address per page, and rows
 * shown through DownloadListAdapter.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.RedirectActivities.Adapter.DownloadListAdapter;
import my.com.elbelio.RedirectActivities.ListPageFragment;
import my.com.elbelio.UniversalVariable;

/** A campaign's prizes (argument list_mode "1") or its winners, for argument cam_id. */
public class FragWinner extends ListPageFragment {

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
        // Only the exact string "1" in list_mode picks the prizes path; a missing or other value
        // falls to winners. getArguments() is read here with no null check, so the fragment needs
        // an arguments Bundle.
        String list = "1".equals(getArguments().getString("list_mode")) ? "/prizes/" : "/winners/";
        return "https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + getArguments().getString("cam_id") + list + page;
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
