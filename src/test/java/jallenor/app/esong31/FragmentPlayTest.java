/*
 * Drives the drum pads and the butterfly on the play screen with raw touch events. It checks that
 * each pad plays its sound on press only and briefly flashes its pressed image, and that the
 * butterfly jumps but stays within its parent's bounds.
 */
package jallenor.app.esong31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jallenor.app.esong31.Util.Effects;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlayTest {

    private MainActivity activity;

    @Before
    public void openPlayScreen() {
        activity = AppHost.start().get();
        activity.findViewById(R.id.play).performClick();
        AppHost.idle();
    }

    private static void touch(View view, int action) {
        // A touch at (1, 1) with zero down and event times; dispatchTouchEvent hands it to the
        // view's own touch handling.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int backgroundRes(View view) {
        // Gives the drawable resource that the background was loaded from, so it can be compared
        // with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void padsPlayTheirSoundAndFlashPressedImage() throws Exception {
        // Reaches the private soundPool of the Effects singleton by reflection, so renaming that
        // field breaks this test.
        Field field = Effects.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool sounds = (SoundPool) field.get(Effects.getInstance());
        // Each row holds the pad view, its sound, its pressed image and its resting image.
        int[][] pads = {
                {R.id.conga_crash, R.raw.crash, R.drawable.drum_crash1, R.drawable.drum_crash0},
                {R.id.conga_tom1, R.raw.tom_1, R.drawable.drum_tom11, R.drawable.drum_tom10},
                {R.id.conga_tom2, R.raw.tom_2, R.drawable.drum_tom21, R.drawable.drum_tom20},
                {R.id.conga_snare, R.raw.snare, R.drawable.drum_snare1, R.drawable.drum_snare0}};
        for (int[] pad : pads) {
            View view = activity.findViewById(pad[0]);
            // A release alone plays nothing and leaves the resting image.
            touch(view, MotionEvent.ACTION_UP);
            assertFalse(shadowOf(sounds).wasResourcePlayed(pad[1]));
            assertEquals(pad[3], backgroundRes(view));

            touch(view, MotionEvent.ACTION_DOWN);
            assertTrue(shadowOf(sounds).wasResourcePlayed(pad[1]));
            assertEquals(1, shadowOf(sounds).getResourcePlaybacks(pad[1]).size());
            assertEquals(pad[2], backgroundRes(view));
            // 10 ms of fake time is enough for the pressed image to revert.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertEquals(pad[3], backgroundRes(view));
        }
    }

    @Test
    public void butterflyMovesInsideBounds() {
        View butterfly = activity.findViewById(R.id.butterfly);
        // Both axes are bounded by this one width difference: with a 1080 parent and a 200
        // butterfly, x stays in 0..880 and y in -880..0.
        int room = ((View) butterfly.getParent()).getWidth() - butterfly.getWidth();
        assertTrue(room > 0);
        boolean moved = false;
        for (int i = 0; i < 20; i++) {
            float x = butterfly.getTranslationX();
            float y = butterfly.getTranslationY();
            touch(butterfly, MotionEvent.ACTION_DOWN);
            moved |= x != butterfly.getTranslationX() || y != butterfly.getTranslationY();
            assertTrue(butterfly.getTranslationX() >= 0 && butterfly.getTranslationX() <= room);
            assertTrue(butterfly.getTranslationY() >= -room && butterfly.getTranslationY() <= 0);
        }
        assertTrue(moved);
    }
}
