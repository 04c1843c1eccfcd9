/*
 * Asserts nothing. It waits for the banner image, stops the server, walks the view tree depth
 * first to print visible texts, and renders the decor view into an ARGB_8888 bitmap saved as PNG.
 */
package jallenor.app.esong31;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import banner.BannerHost;

/**
 * Starts the app as a user does, under Robolectric with the banner host's stand-in up: prints the
 * texts on screen and draws the screen into target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer bannerHost = BannerHost.start();
        MainActivity activity = AppHost.start().get();
        ImageView banner = activity.findViewById(R.id.applink);
        // The result is ignored, so if no image comes within about 5 s the run goes on and the
        // picture lacks the banner.
        AppHost.waitFor(() -> banner.getDrawable() != null);
        bannerHost.stop(0);

        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist, the stream
        // throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/start.png");
    }

    private static void print(View view) {
        // Buttons and other TextView subclasses print too. isShown skips views hidden themselves
        // or through an ancestor, and groups are walked child by child.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
