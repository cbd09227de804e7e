/*
 * Starts Playground through Robolectric before each test and checks its jobs: the loading dialog
 * and its timing, the playfield's size and core states, the intro's drawing, the about box,
 * quitting, the update timer ending, the looping music and drawing after a size change. The setup
 * records the launch time for runUntil and keeps the MediaPlayer the app creates. The core state
 * and the music flag are read through static calls on PlayfieldView, so each test sees what its
 * own launch has set there.
 */
package welmenex.playground_droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;

/** Each job of the app, through Playground as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {
    private ActivityController<Playground> controller;
    private Playground activity;
    private PlayfieldView view;
    private MediaPlayer player;
    private long started;

    @Before
    public void start() {
        // Every data source gets a length of 600000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Keeps the player the app creates; if more are made, the last one is kept.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Taken before setup, so runUntil counts from the launch.
        started = System.currentTimeMillis();
        controller = Robolectric.buildActivity(Playground.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.PlayfieldView);
    }

    @After
    public void destroy() {
        // The leaving test has already destroyed the activity, and destroying it twice is avoided.
        if (!activity.isDestroyed()) controller.destroy();
    }

    /** Runs the main looper until the given time after the start has passed. */
    private void runUntil(long ms) throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() - started < ms);
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bitmap may differ in size from the view, which the resize test relies on.
     */
    private Bitmap draw(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void startShowsLoadingThenThePlayfield() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(activity.getString(R.string.StrAppLoading),
                ((ShadowProgressDialog) Shadow.extract(loading)).getMessage().toString());
        // The timer ticks at 500, 750 and 1000 ms; the third tick closes the dialog.
        runUntil(850);
        // At 850 ms only the ticks at 500 and 750 ms have passed.
        assertTrue(loading.isShowing());
        runUntil(2500);
        assertFalse(loading.isShowing());

        View content = activity.findViewById(android.R.id.content);
        assertTrue(view.getWidth() > 0);
        assertEquals(content.getWidth(), view.getWidth());
        assertEquals(content.getHeight(), view.getHeight());
        // Loading has finished but nothing has been drawn; the first draw moves the core to
        // STATE_RUN_1.
        assertEquals(PlayfieldView.CoreState.STATE_PREPAIRED, PlayfieldView.Get_State());
        draw(view.getWidth(), view.getHeight());
        assertEquals(PlayfieldView.CoreState.STATE_RUN_1, PlayfieldView.Get_State());
    }

    @Test
    public void introDrawsTheVectorObjects() {
        int w = view.getWidth(), h = view.getHeight();
        Bitmap before = null, frame = null;
        // The cube's colour has grown to full green after 15 frames.
        for (int i = 0; i < 20; i++) {
            before = frame;
            frame = draw(w, h);
        }
        // Sums a 5 by 5 block around the middle, so a single dark edge pixel cannot fail the
        // colour check.
        int r = 0, g = 0, b = 0;
        for (int y = -2; y <= 2; y++) {
            for (int x = -2; x <= 2; x++) {
                int c = frame.getPixel((w >> 1) + x, (h >> 1) + y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
            }
        }
        assertTrue("green " + g + " red " + r + " blue " + b, g > 2 * r && g > b);
        // before holds frame 19, so a changed frame 20 shows the intro still moves.
        assertFalse(frame.sameAs(before));
    }

    @Test
    public void aboutShowsTheAboutBox() {
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        ShadowAlertDialog shadow = Shadow.extract(about);
        assertEquals(activity.getString(R.string.StrAbout), shadow.getTitle().toString());
        assertEquals(activity.getString(R.string.StrAppAbout), shadow.getMessage().toString());
        assertEquals(activity.getString(R.string.StrOK),
                about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void quitFinishesAndReleasesTheMusic() {
        assertTrue(PlayfieldView.Is_MusicInit());
        shadowOf(activity).clickMenuItem(R.id.quit);
        // Quitting finishes the activity, puts the core into STATE_DESTROY and ends the player.
        assertTrue(activity.isFinishing());
        assertEquals(PlayfieldView.CoreState.STATE_DESTROY, PlayfieldView.Get_State());
        assertFalse(PlayfieldView.Is_MusicInit());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void leavingEndsTheUpdateTimer() throws Exception {
        controller.pause().stop().destroy();
        // Drains what the teardown posted; afterwards any new task can only come from a timer
        // still running.
        shadowOf(Looper.getMainLooper()).idle();
        // The timer would tick at 500 and 750 ms.
        Thread.sleep(800);
        // isIdle stays true only if no tick was posted during the 800 ms.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void musicLoopsFromTheStart() {
        assertNotNull(player);
        assertEquals(R.raw.onelove, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    @Test
    public void resizeRebuildsTheViewAndKeepsTheIntro() {
        // This first draw uses a 120 by 90 target smaller than the view, and the state stays
        // STATE_RUN_1.
        draw(120, 90);
        assertEquals(PlayfieldView.CoreState.STATE_RUN_1, PlayfieldView.Get_State());
        int w = view.getWidth(), h = view.getHeight();
        Bitmap frame = draw(w, h);
        assertEquals(PlayfieldView.CoreState.STATE_RUN_1, PlayfieldView.Get_State());
        // Outside the first size, only a back buffer of the new size draws anything.
        assertNotEquals(0, Color.alpha(frame.getPixel(w >> 1, h >> 1)));
        assertNotEquals(0, Color.alpha(frame.getPixel(w - 2, h - 2)));
    }
}
