/*
 * Lists the merchant's videos page by page with a VideoListAdapter, and this fragment handles each
 * tap itself. The video's address is not looked up in the rows. It is read from the tapped preview
 * image's content description, which the adapter has to fill. The address is then passed to
 * ExternalAppRedirect.
 */
package my.com.elbelio.RedirectActivities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.PublicClassCall.ExternalAppRedirect;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.VideoListAdapter;
import my.com.elbelio.UniversalVariable;

/** The videos; a tap opens the video in the YouTube app, or its store page when the app is missing. */
public class VideoList extends ListPageFragment implements VideoListAdapter.onVideoListClick {

    @Override
    protected String onGetTitle() {
        return getArguments() == null ? null : getArguments().getString("video_title_intent");
    }

    @Override
    protected boolean isPageMode() {
        // Page mode only when the video_list_intent argument is 1; without arguments it is false.
        return getArguments() != null && getArguments().getInt("video_list_intent") == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        // Unlike the other lists, this endpoint takes no argument beyond the page number, so every
        // VideoList shows the same videos.
        return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/videos/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        VideoListAdapter adapter = new VideoListAdapter(context, rows);
        adapter.setOnVideoListClick(this);
        return adapter;
    }

    @Override
    public void onVideoItemClick(View view) {
        String url = view.findViewById(R.id.imageView_video_preview).getContentDescription().toString();
        // ExternalAppRedirect gets the address, the package to open it in, and the store link to
        // use instead.
        new ExternalAppRedirect(getActivity(), context).onExternalAppRedirect(url, "com.google.android.youtube",
                "market://details?id=com.google.android.youtube");
    }
}
