/*
 * Robolectric tests of the timeline on the main screen. The first test scrolls to load more posts
 * until the no-more toast appears. It then follows three kinds of post: a product post into
 * PostDetail and its PhotoGrid, a video post to an ACTION_VIEW intent, and a catalogue post to
 * ContentLoadWebView. The second test checks that a rebuilt fragment view fills its list again.
 * Rows are reached through row, which scrolls first because a RecyclerView binds holders only for
 * positions it has laid out.
 */
package my.com.elbelio.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import my.com.elbelio.MainActivity;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.ProductDetail.PhotoGrid;
import my.com.elbelio.ProductDetail.PostDetail;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.ContentLoadWebView;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragTest {

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out. The
     * helper therefore scrolls, waits until a holder exists, and only then reads its itemView.
     */
    private static View row(RecyclerView timeline, int position) {
        timeline.scrollToPosition(position);
        StandIn.until(() -> timeline.findViewHolderForAdapterPosition(position) != null);
        return timeline.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aPostOpensItsDetailAndALinkPostItsPage() {
        MainActivity main = StartTest.launch();
        RecyclerView timeline = main.findViewById(R.id.recyclerView_timeline);
        // Five posts mean the first page has arrived; positions 0 and 4, used below, are on it.
        StandIn.until(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() >= 5);

        // scrolling down to the last post loads the next page
        StandIn.until(() -> {
            // Each evaluation of the condition scrolls another 100 pixels, so the list keeps
            // moving towards its end while the test waits for ten posts.
            timeline.scrollBy(0, 100);
            return timeline.getAdapter().getItemCount() >= 10;
        });
        // and on past the last page, the timeline says there are no more
        StandIn.until(() -> {
            timeline.scrollBy(0, 100);
            return main.getString(R.string.timeline_no_more_plus_text).equals(ShadowToast.getTextOfLatestToast());
        });

        row(timeline, 0).findViewById(R.id.textView_activity).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetail.class.getName(), detail.getComponent().getClassName());
        PostDetail post = Robolectric.buildActivity(PostDetail.class, detail).setup().get();
        assertEquals("Elbelio Trading", ((TextView) post.findViewById(R.id.title)).getText().toString());
        assertEquals("Teak Dining Table", ((TextView) post.findViewById(R.id.textView_activity)).getText().toString());
        RecyclerView rows = post.findViewById(R.id.post_detail_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        // its photo grid shows both pictures
        post.findViewById(R.id.photo_grid_btn).performClick();
        PhotoGrid grid = Robolectric.buildActivity(PhotoGrid.class, shadowOf(post).getNextStartedActivity()).setup().get();
        GridView photos = grid.findViewById(R.id.photo_grid_view);
        assertEquals("https://www.directory.example/attachments/products/101_b.jpg",
                ((Image) photos.getAdapter().getItem(photos.getAdapter().getCount() - 1)).getImageUrl());

        // the video post (display type 16) opens its YouTube link
        row(timeline, 4).findViewById(R.id.textView_activity).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", video.getDataString());

        // the next page's catalogue post (display type 17) opens in the app's web page
        row(timeline, 5).findViewById(R.id.textView_activity).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentLoadWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.directory.example/files/catalogue.pdf", page.getStringExtra("intent_url"));
    }

    @Test
    public void aTimelineWhoseViewIsMadeAgainShowsItsPosts() {
        MainActivity main = StartTest.launch();
        RecyclerView first = main.findViewById(R.id.recyclerView_timeline);
        StandIn.until(() -> first.getAdapter() != null && first.getAdapter().getItemCount() >= 5);
        // The rebuilt view holds a new RecyclerView, and the wait checks that this new list gets
        // an adapter with posts of its own.
        RecyclerView again = StandIn.remakeView(main, TimelineFrag.class).getView().findViewById(R.id.recyclerView_timeline);
        StandIn.until(() -> again.getAdapter() != null && again.getAdapter().getItemCount() >= 5);
    }
}
