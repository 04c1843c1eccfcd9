/*
 * Checks the app-link banner. With BannerHost serving, its image arrives and a click opens the
 * link in a browser; with no server, it hides; and its box keeps a 680 by 260 shape.
 */
package jallenor.app.esong31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import banner.BannerHost;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void bannerShowsImageAndOpensLinkInBrowser() throws Exception {
        HttpServer host = BannerHost.start();
        try {
            MainActivity activity = AppHost.start().get();
            ImageView banner = activity.findViewById(R.id.applink);
            // The image is fetched off the main thread, so the test polls instead of idling once.
            assertTrue(AppHost.waitFor(() -> banner.getDrawable() != null));
            assertEquals(View.VISIBLE, banner.getVisibility());

            banner.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("http://www.banner-host.example/app.html", intent.getDataString());
        } finally {
            // Stopped in finally, so port 80 is free for the next test even after a failed
            // assertion.
            host.stop(0);
        }
    }

    @Test
    public void bannerIsHiddenWhenFetchFails() throws Exception {
        MainActivity activity = AppHost.start().get();
        View banner = activity.findViewById(R.id.applink);
        // No server is started here, so the fetch fails.
        assertTrue(AppHost.waitFor(() -> banner.getVisibility() == View.GONE));
    }

    @Test
    public void bannerBoxKeeps680To260() {
        MainActivity activity = AppHost.start().get();
        View box = (View) activity.findViewById(R.id.applink).getParent();
        assertTrue(box.getWidth() > 0);
        // Integer division truncates, so a 1080-wide box must be 412 high (280800 / 680 = 412.9).
        assertEquals(box.getWidth() * 260 / 680, box.getHeight());
    }
}
