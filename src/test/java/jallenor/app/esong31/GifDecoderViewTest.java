/*
 * Tests GifDecoder on a two-frame GIF (red for 100 ms, blue for 200 ms), and GifDecoderView
 * playing that GIF on the fake clock, including a stop that comes before decoding finishes.
 */
package jallenor.app.esong31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jallenor.app.esong31.Util.GifDecoder;
import jallenor.app.esong31.View.GifDecoderView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderViewTest {

    @Test
    public void decoderReadsFramesAndDelays() {
        GifDecoder decoder = new GifDecoder();
        decoder.read(getClass().getResourceAsStream("/two_frames.gif"));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(1, 1));
        assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(1, 1));
        assertEquals(100, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
    }

    private static int shown(GifDecoderView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void viewPlaysFramesInTurnUntilStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifDecoderView view = new GifDecoderView(activity);
        activity.setContentView(view);
        view.playGif(getClass().getResourceAsStream("/two_frames.gif"));
        long start = SystemClock.uptimeMillis();
        // Decoding runs in the background; a main-looper task due 100 ms or more after start shows
        // that the view has scheduled its first switch, while nothing is drawn yet.
        assertTrue(AppHost.waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= start + 100));
        assertNull(view.getDrawable());

        // Each frame stays for its own delay: red until 100 ms, blue until 300, red until 400,
        // then blue. The 199 and 1 steps pin the switch to exactly 300 ms.
        idleFor(100);
        assertEquals(Color.BLUE, shown(view));
        idleFor(199);
        assertEquals(Color.BLUE, shown(view));
        idleFor(1);
        assertEquals(Color.RED, shown(view));
        idleFor(100);
        assertEquals(Color.BLUE, shown(view));

        // After the stop no switch runs, so blue stays through 1000 ms.
        view.stopRendering();
        idleFor(1000);
        assertEquals(Color.BLUE, shown(view));
    }

    @Test
    public void stopRenderingBeforeDecodeEndsKeepsLoopStopped() {
        // The paused executor holds the AsyncTask's decoding until runAll, so stopRendering lands
        // first; the loop must stay stopped once decoding ends.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifDecoderView view = new GifDecoderView(activity);
        activity.setContentView(view);
        view.playGif(getClass().getResourceAsStream("/two_frames.gif"));
        view.stopRendering();
        executor.runAll();
        idleFor(1000);
        assertNull(view.getDrawable());
    }
}
