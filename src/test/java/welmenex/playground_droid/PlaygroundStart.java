package welmenex.playground_droid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (see README): Robolectric as the host. It launches Playground as Android does,
 * plays the music, runs the main looper and draws the window every frame for the given number of
 * seconds, and saves what the screen shows to target/screen-N.png every few seconds.
 * Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundStart {
    @Test
    public void start() throws Exception {
        // Run with -Dseconds=N. The default is 45.
        long seconds = Long.parseLong(System.getProperty("seconds", "45"));
        // Every data source reports a 600 000 ms length and no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ActivityController<Playground> controller = Robolectric.buildActivity(Playground.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        // The decor view has its size only after setup(), so the frame is made after it.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        long now = System.currentTimeMillis(), end = now + seconds * 1000, shot = now + 3000;
        for (int n = 1; now < end; now = System.currentTimeMillis()) {
            // idle() runs the tasks now due on the paused main looper. With the 20 ms sleep that
            // makes at most about 50 frames a second.
            shadowOf(Looper.getMainLooper()).idle();
            screen.draw(canvas);
            if (now >= shot) {
                File png = new File("target/screen-" + n++ + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println(png);
                // Adding to shot, rather than to now, keeps the shots 3 s apart even when frames
                // run late.
                shot += 3000;
            }
            Thread.sleep(20);
        }
        controller.destroy();
    }
}
