/*
 * Shows albums in a two-column grid. A tap switches the same fragment to that album's photos in a
 * three-column grid. album_id is the single switch: onGetListUrl, onCreateLayoutManager and
 * onCreateAdapter all read it, so it must be set before onResetList runs. A photo tap gathers
 * every non-null row into an Image list and opens the viewer at the tapped position.
 */
package my.com.elbelio.RedirectActivities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.GalleryListAdapter;
import my.com.elbelio.RedirectActivities.Adapter.PhotoListAdapter;
import my.com.elbelio.UniversalVariable;

/** The photo albums; a tap shows an album's photos, and a photo opens the viewer there. */
public class NativeGalleryList extends ListPageFragment implements GalleryListAdapter.OnItemClickListener,
        PhotoListAdapter.OnItemClickListener {

    /** The album whose photos are shown, or null for the albums. */
    private String album_id;

    @Override
    protected String onGetTitle() {
        // Without arguments there is no title; otherwise the title comes from
        // intent_gallery_title, which may itself be absent.
        return getArguments() == null ? null : getArguments().getString("intent_gallery_title");
    }

    @Override
    protected boolean isPageMode() {
        // getInt returns 0 for a missing key, so only an explicit 1 turns page mode on.
        return getArguments() != null && getArguments().getInt("intent_frag_gallery") == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        // A null album_id gives the album list path; otherwise the photo path of that album.
        return album_id == null ? "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/albums/" + page : "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/albums/" + album_id + "/photos/" + page;
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        // Two columns for albums and three for photos, chosen from the same field as the address
        // and adapter.
        return new GridLayoutManager(context, album_id == null ? 2 : 3);
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        if (album_id == null) {
            GalleryListAdapter adapter = new GalleryListAdapter(context, rows);
            adapter.setOnItemClickListener(this);
            return adapter;
        }
        PhotoListAdapter adapter = new PhotoListAdapter(context, rows);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public void onItemClick(View view) {
        // The album id travels in the title view's content description. It is stored before
        // onResetList so the rebuilt list picks up the photo address, grid and adapter.
        album_id = ((TextView) view.findViewById(R.id.textView_gallery_title)).getContentDescription().toString();
        onResetList();
    }

    @Override
    public void onPhotoItemClick(View v, int position) {
        ArrayList<Image> images = new ArrayList<>();
        // Null rows are left out, and position is used as given as the start index in this list.
        for (HashMap<String, String> row : rows) {
            if (row != null) {
                images.add(new Image(row.get(PhotoListAdapter.TAG_PHOTO_TITLE), row.get(PhotoListAdapter.TAG_PHOTO_PICTURE)));
            }
        }
        new ImageDialogViewHelper(context, images, position).show();
    }
}
