/*
 * Sets up a MainActivity under Robolectric with a real PlayService behind its binding, then drains
 * the main looper so that start-up work is done before a test looks. The media info and the bind
 * mapping are put in place before setup, because the bind that the activity makes while it starts
 * must find them.
 */
package jallenor.app.esong31;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that a device does by itself: the media player knows each song's length, and
 * binding PlayService hands back the binder of a real PlayService.
 */
public class AppHost {

    /**
     * Every source reports this length with no preparation delay, so a song ends once the fake
     * clock passes 60000 ms.
     */
    public static final int SONG_MS = 60_000;

    public static PlayService service;

    public static ActivityController<MainActivity> start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for the work of background threads. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s of real time; a false return means the condition
        // never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        return condition.getAsBoolean();
    }
}
