/*
 * Checks LineVector's rules under Robolectric, where Bitmap and Canvas draw real pixels that can
 * be read back: the projection scale, which cube faces show from outside and from inside, and how
 * bob size follows depth. It also checks the aspect kept by BitmapFromResource.Stretch, that
 * TextScroller paints nothing for an empty text, and the shape of the sine table. The cube helper
 * loads a table and projects it face-on, and the lit helper samples drawn pixels.
 */
package welmenex.playground_droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the intro's drawing rests on. */
@RunWith(RobolectricTestRunner.class)
public class LineVectorTest {
    private static final int SIDE = 200;

    /**
     * A zoom of SIDE << 4 = 3200 puts the extent at the centre depth at 3200 / 32 = 100, half the
     * side.
     */
    private static LineVector cube(int[] table) {
        LineVector v = new LineVector();
        v.Set_Polygons(table);
        v.CalcPolygons(0, 0, 0, SIDE << 4);
        return v;
    }

    /**
     * Samples the pixel and its left and right neighbours, so a one-pixel edge that rounds a pixel
     * away still counts; x - 1 and x + 1 must lie inside the bitmap.
     */
    private static boolean lit(Bitmap b, int x, int y) {
        for (int d = -1; d <= 1; d++) {
            if (Color.alpha(b.getPixel(x + d, y)) != 0) return true;
        }
        return false;
    }

    @Test
    public void zoomScalesTheExtentAtTheCentreDepthToHalfTheSide() {
        LineVector v = new LineVector();
        v.Set_Polygons(LineVector.m_vec_cube_filled_obj);
        // Turned by 45 degrees round x, four corners lie at the centre depth, x at the extent.
        v.CalcPolygons(45, 0, 0, SIDE << 4);
        // Corners with y = -z reach z 0 after the 45 degree turn; there f = 3200 / 4096, and x =
        // 128 * f = 100.
        int atCentre = 0;
        for (int i = 0; i < 8; i++) {
            if (Math.abs(v.m_Rotated[i * 3 + 2]) < 0.5) {
                assertEquals(SIDE / 2, Math.abs(v.m_ScreenX[i]));
                atCentre++;
            }
        }
        assertEquals(4, atCentre);
        // A zoom of 0 makes f zero, so every point lands on the middle whatever the angles.
        v.CalcPolygons(45, 30, 60, 0);
        for (int i = 0; i < 8; i++) {
            assertEquals(0, v.m_ScreenX[i]);
            assertEquals(0, v.m_ScreenY[i]);
        }
    }

    @Test
    public void hullShowsFacesTurnedToTheViewerAndTheInsideCubeTheOthers() {
        // Face-on, the back face is a smaller square inside the front face: its right edge lies at
        // the middle plus half the side, times the distance 232 over 232 + 128.
        int backEdge = SIDE / 2 + (SIDE / 2) * 232 / 360;
        // From outside, the back face runs the other way on the screen and is skipped, and the
        // side faces are edge-on with zero area, so nothing lies at x 164.
        Bitmap hull = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        cube(LineVector.m_vec_cube_filled_obj).DrawObject(new Canvas(hull), SIDE / 2, SIDE / 2, 0xFF00, 0, 255);
        Bitmap inside = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        cube(LineVector.m_vec_cube_filled_obj_inside).DrawObject(new Canvas(inside), SIDE / 2, SIDE / 2, 0xFF00, 0, 255);
        assertFalse(lit(hull, backEdge, SIDE / 2));
        assertTrue(lit(inside, backEdge, SIDE / 2));

        // With fill only, the front face covers the middle.
        hull.eraseColor(0);
        cube(LineVector.m_vec_cube_filled_obj).DrawObject(new Canvas(hull), SIDE / 2, SIDE / 2, 0xFF00, 255, 0);
        assertTrue(lit(hull, SIDE / 2, SIDE / 2));
        inside.eraseColor(0);
        // The front face projects to about 223 pixels from the middle, past the bitmap, so the
        // back face and the four side walls fill every pixel; Shade keeps red at 0 and green at
        // least 255 * 40 >> 8 = 39.
        cube(LineVector.m_vec_cube_filled_obj_inside).DrawObject(new Canvas(inside), SIDE / 2, SIDE / 2, 0xFF00, 255, 0);
        for (int[] p : new int[][] {{SIDE / 2, SIDE / 2}, {1, 1}, {SIDE - 2, SIDE - 2}}) {
            int c = inside.getPixel(p[0], p[1]);
            assertTrue(Color.alpha(c) == 255 && Color.green(c) > 0 && Color.red(c) == 0);
        }
    }

    @Test
    public void nearerBobsAreLarger() {
        // The shorter side is 480, so the widths are 480 * (i + 1) >> 6: 7, 15, 22, 30, 37, 45,
        // 52, 60.
        Bitmap[] bobs = LineVector.GetVectorBobs(RuntimeEnvironment.getApplication(), 480, 800, R.drawable.vecbob1);
        assertEquals(8, bobs.length);
        for (int i = 1; i < bobs.length; i++) {
            assertTrue(bobs[i].getWidth() > bobs[i - 1].getWidth());
        }
        // One point near on the left, one far on the right
        LineVector v = new LineVector(bobs);
        // Point 0 at z -128 takes the largest bob and projects to x about -56; point 1 at z 128
        // takes the smallest and projects to about x 16.
        v.Set_Polygons(new int[] {2, -64, 0, -128, 64, 0, 128, 0, 0});
        v.CalcPolygons(0, 0, 0, SIDE << 3);
        Bitmap b = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        v.DrawObject(new Canvas(b), SIDE / 2, SIDE / 2, 255, 0, 255);
        int left = 0, right = 0;
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                if (Color.alpha(b.getPixel(x, y)) != 0) {
                    if (x < SIDE / 2) left++; else right++;
                }
            }
        }
        assertTrue("near " + left + " far " + right, left > 2 * right && right > 0);
    }

    @Test
    public void stretchKeepsTheAspectOfTheRotatedImage() {
        // The 200x319 sheet turned on its side is 319 wide for 200 high.
        Bitmap b = BitmapFromResource.Stretch(RuntimeEnvironment.getApplication(), R.drawable.jetman, 0, 100, true);
        // With height 100 and width 0, the expected width is 319 * 100 / 200 = 159.5, cut to 159.
        assertEquals(159, b.getWidth());
        assertEquals(100, b.getHeight());
    }

    @Test
    public void scrollerWithAnEmptyTextDrawsNothing() {
        TextScroller s = new TextScroller();
        s.Reinit("", SIDE, SIDE / 2, 2, true, false, 0);
        Bitmap b = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        // Paint returns false when it draws nothing.
        assertFalse(s.Paint(new Paint(), new Canvas(b)));
    }

    @Test
    public void sineTablePeaksAt64WithTheCosineAQuarterOn() {
        int[] t = LineVector.m_sinus_table;
        int q = t.length / 4;
        // A length divisible by four lets the cosine offset len >> 2 land exactly on the peak, 64
        // at index 64 and -64 at index 192.
        assertEquals(0, t.length % 4);
        assertEquals(0, t[0]);
        assertEquals(64, t[q]);
        assertEquals(-64, t[3 * q]);
        for (int v : t) assertTrue(Math.abs(v) <= 64);
    }
}
