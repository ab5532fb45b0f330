/*
 * Builds post models straight from JSON and checks the image URLs, counts and fields they expose.
 * The post helper wraps any post_data fragment in a fixed envelope of type, cdn flag, time, visit
 * count and company. Each case therefore varies only the post body and the host flag.
 */
package my.com.elbelio.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import my.com.elbelio.Contents.ServiceContent;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    private static JSONObject post(String postData, boolean cdn) throws Exception {
        // postData is spliced in raw, so it must itself be valid JSON; the cdn flag picks the cdn
        // host when true and the www host when false, as the expected URLs show.
        return new JSONObject("{\"type\":4,\"cdn\":" + cdn + ",\"time\":\"2 hours ago\",\"visit\":\"12\","
                + "\"company\":{\"name\":\"Elbelio\",\"logo\":\"logo.png\"},\"post_data\":" + postData + "}");
    }

    @Test
    public void servicePostBuildsItsImageFromTheFirstFileOnTheRightHost() throws Exception {
        // The images array holds two files here, yet only the first becomes an image entry.
        ServicePost onCdn = new ServicePost(post("{\"title\":\"Repairs\",\"id\":[3,4],\"service_category_id\":\"7\","
                + "\"content\":{\"title\":\"Repairs\",\"extra_tag\":\"1\"},\"images\":[\"a.jpg\",\"b.jpg\"]}", true));
        assertEquals("https://cdn.directory.example/attachments/services/a.jpg", onCdn.getAllImageList().get(0).getImageUrl());
        assertEquals(1, onCdn.getAllImageList().size());
        // the picture that the timeline and PostDetail show
        assertEquals("https://cdn.directory.example/attachments/services/a.jpg", onCdn.getTotalImages().get(0));
        assertEquals("Repairs", onCdn.getAllImageList().get(0).getImageTitle());
        // visit arrives as the string 12 and comes back as an Integer.
        assertEquals(Integer.valueOf(12), onCdn.getVisit());
        assertEquals("Elbelio", onCdn.getCompany().getCompanyName());

        // Here images is a bare string rather than an array, and content is an empty object; both
        // must still parse.
        ServicePost onWww = new ServicePost(post("{\"content\":{},\"images\":\"c.jpg\"}", false));
        assertEquals("https://www.directory.example/attachments/services/c.jpg", onWww.getTotalImages().get(0));
        // absent keys give null
        ServiceContent content = onWww.getContent();
        // An empty content object gives null for its title and height rather than throwing.
        assertNull(content.getTitle());
        assertNull(content.getHeight());
    }

    @Test
    public void topBannerPostKeepsItsBanner() throws Exception {
        // A top banner takes its file from the header folder instead of services and keeps its
        // numeric height.
        TopBannerPost banner = new TopBannerPost(post("{\"height\":120,\"title\":\"Sale\",\"images\":\"top.png\"}", false));
        assertEquals("https://www.directory.example/attachments/header/top.png", banner.getAllImageList().get(0).getImageUrl());
        assertEquals(Integer.valueOf(120), banner.getHeight());
    }
}
