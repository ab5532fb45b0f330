/*
 * Opens each list page the More menu reaches by its code, checks a row's text, and follows a tap
 * into the next page, a dialog or another app. open launches the app once per test and builds the
 * page from the intent MoreMenuIntent starts. The last test binds both news adapters by hand to
 * check that a reused row with no picture keeps no image from its earlier item.
 */
package my.com.elbelio.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.LatestNewsListAdapter;
import my.com.elbelio.RedirectActivities.CRMManage.CRMAdapter.CRMNewsAdapter;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

/** The list pages that the More menu opens, each with the adapter the first commit wrote for it. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    /**
     * JUnit makes a new instance for each test, so this is set on the first open of each test and
     * the app launches at most once per test.
     */
    private MainActivity main;

    private IntentFragActivity open(String code, String title) {
        if (main == null) {
            main = StartTest.launch();
        }
        new MoreMenuIntent(main, main).onClassIntent(code, title);
        // The intent is taken right after onClassIntent, so it is the one that call started.
        return Robolectric.buildActivity(IntentFragActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View row(IntentFragActivity page, int count, int position) {
        return StandIn.row(page.findViewById(R.id.recyclerView_item_list), count, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsOpensTheItemInFull() {
        IntentFragActivity news = open("ln_1", "News");
        assertEquals("News", ((TextView) news.findViewById(R.id.textView_bar_title)).getText().toString());
        // First of three news items; its title is checked, then its full description after the
        // tap.
        View first = row(news, 3, 0);
        assertEquals("Open on public holidays", text(first, R.id.textView_news_title));
        first.performClick();
        Intent detail = shadowOf(news).getNextStartedActivity();
        NewsFullDetail page = Robolectric.buildActivity(NewsFullDetail.class, detail).setup().get();
        assertEquals("We open 10am to 4pm on public holidays.", text(page.getWindow().getDecorView(), R.id.textView_detail_description));
    }

    @Test
    public void aGalleryAlbumShowsItsPhotosAndAPhotoOpensTheViewer() {
        IntentFragActivity gallery = open("pg_1", "Gallery");
        View showroom = row(gallery, 2, 0);
        assertEquals("3 Photos", text(showroom, R.id.textView_quantity));
        showroom.performClick();
        // The album's tap fills the same list with its photos, three here, and the third opens the
        // viewer.
        row(gallery, 3, 2).performClick();
        assertEquals(ImageDialogViewHelper.class, ShadowDialog.getLatestDialog().getClass());
    }

    @Test
    public void aDownloadGroupOpensItsFilesAndAFileItsLink() {
        IntentFragActivity groups = open("dl_1", "Downloads");
        View manuals = row(groups, 2, 1);
        // The second of two groups holds two files and shows them as (2 files).
        assertEquals("(2 files)", text(manuals, R.id.textView_download_size));
        manuals.performClick();
        IntentFragActivity files = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        // The files page takes the group's name as its title.
        assertEquals("Manuals", ((TextView) files.findViewById(R.id.textView_bar_title)).getText().toString());
        row(files, 2, 0).performClick();
        Intent file = shadowOf(files).getNextStartedActivity();
        assertEquals("https://www.directory.example/files/assembly.pdf", file.getDataString());
    }

    @Test
    public void aServiceGroupOpensItsServices() {
        IntentFragActivity groups = open("as_1", "Services");
        row(groups, 2, 1).performClick();
        IntentFragActivity services = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        // Row 1 of two service groups leads to a list of one service.
        assertEquals("Home Delivery", text(row(services, 1, 0), R.id.textView_news_title));
    }

    @Test
    public void aVacancyShowsItsDetails() {
        IntentFragActivity careers = open("cl_1", "Careers");
        row(careers, 1, 0).performClick();
        TextView details = ShadowDialog.getLatestDialog().findViewById(R.id.textView_dialog_message);
        // Only the message's first line is compared.
        assertEquals("Level: Executive", details.getText().toString().split("\n")[0]);
    }

    @Test
    public void aVideoOpensInTheYouTubeApp() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        IntentFragActivity videos = open("vl_1", "Videos");
        // With the YouTube package installed, a video's tap must start a vnd.youtube URI carrying
        // its id.
        shadowOf(videos.getPackageManager()).installPackage(youTube);
        row(videos, 1, 0).performClick();
        assertEquals("vnd.youtube:abc123XYZ", shadowOf(videos).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNotificationWithoutLinkOpensItsDetail() {
        IntentFragActivity notifications = open("nl_1", "");
        row(notifications, 2, 1).performClick();
        Intent detail = shadowOf(notifications).getNextStartedActivity();
        assertEquals(NotificationDetail.class.getName(), detail.getComponent().getClassName());
        // The second of two notifications has no link, so it opens NotificationDetail with its id
        // in push_id.
        assertEquals("502", detail.getStringExtra("push_id"));
    }

    /** A news item as both news lists hold it, with or without a picture. */
    private static HashMap<String, String> news(String picture) {
        HashMap<String, String> item = new HashMap<>();
        // All other fields are empty, so the two items differ only in picture.
        for (String key : new String[]{"id", "title", "desc", "url", "postby"}) {
            item.put(key, "");
        }
        item.put("date", "12 Mar 2026 10:30:00");
        item.put("picture", picture);
        // picture and thumbnail get the same value, so whichever one an adapter reads gives the
        // same result.
        item.put("thumbnail", picture);
        return item;
    }

    /** Binds a row to the first item, waits for its picture, then binds it to the second; returns its image. */
    private static ImageView rebound(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView list, int pictureId) {
        // View type 1 is used for both adapters.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(row, 0);
        ImageView picture = row.itemView.findViewById(pictureId);
        // Picasso's own drawable once the picture has come, not the placeholder
        StandIn.until(() -> picture.getDrawable() != null && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Item 1's picture is empty, so rebinding to it must clear the image Picasso loaded for
        // item 0.
        adapter.bindViewHolder(row, 1);
        return picture;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aNewsRowReusedForAnItemWithoutAPictureDropsTheEarlierOne() {
        MainActivity main = StartTest.launch();
        // The list is never shown; it only gives the holders a parent.
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        items.add(news("https://www.directory.example/attachments/news/1_t.jpg"));
        items.add(news(""));

        // The raw cast lets both adapters go through one helper, which is why unchecked warnings
        // are suppressed.
        assertNull(rebound((RecyclerView.Adapter) new LatestNewsListAdapter(main, items), list, R.id.imageView_news_preview).getDrawable());
        CRMNewsAdapter memberNews = new CRMNewsAdapter(main, items);
        // Position 0 gets the member area's date colour before binding.
        memberNews.onSetColorForDate(0, R.color.olive_3D4958);
        assertNull(rebound((RecyclerView.Adapter) memberNews, list, R.id.imageView_crm_news_image).getDrawable());
    }
}
