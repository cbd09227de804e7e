/*
 * Loads drawable resources at their stored pixel size and redraws one into a new ARGB bitmap of a
 * requested size, optionally mirrored and turned a quarter. Stretch calls Get, derives any missing
 * dimension from the aspect ratio, then scales the source onto a fresh canvas.
 */
package welmenex.playground_droid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/////////////////////////////////////////////////////////////////////////////
public class BitmapFromResource {
	public Bitmap	m_Bitmap;

	public	static Bitmap Get( final Context context, int rid) {
		BitmapFactory.Options	opts = new BitmapFactory.Options();
		
		// Without this, decoding would rescale the image for screen density.
		opts.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), rid, opts);
	}

	public	static Bitmap Stretch( final Context context, int rid, int wnew, int hnew, boolean rotate) {
		Bitmap	bmp = null;

		final Paint pnt = new Paint();
		pnt.setColor(Color.BLACK);
		pnt.setFilterBitmap(true);
		pnt.setAntiAlias(true);
		pnt.setDither(true);
		
		bmp = Get( context, rid);
		if ( bmp != null) {
			int	wb = bmp.getWidth();		
			int	hb = bmp.getHeight();		

			Rect r1 = new Rect( 0, 0, wb, hb);
			// Width and height as drawn: rotating swaps them.
			int	wd = rotate ? hb : wb;
			int	hd = rotate ? wb : hb;
			// A zero target side is derived in 10-bit fixed point. Example: 200x100 source, wnew
			// 0, hnew 50 gives ((200<<10)/100)*50>>10 = 100.
			Rect r2 = new Rect( 0, 0, wnew>0 ? wnew : ((wd<<10) / hd)*hnew>>10, (hnew>0) ? hnew : ((hd<<10) / wd)*wnew>>10);		
			final Bitmap bck = Bitmap.createBitmap( r2.right - r2.left, r2.bottom - r2.top, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bck);
			if (rotate) {
				Matrix m = new Matrix();
				m.setScale( -1, 1);
				m.postRotate( 270);
				m.postTranslate( -wb, 0);
				
				Bitmap b2 = Bitmap.createBitmap( bmp, 0, 0, wb, hb, m, true);
				if (b2 != null) {
					bmp = b2;
					// The turned bitmap has swapped sides, so the source rectangle must match.
					r1.set( 0, 0, hb, wb);
				}
			}
			cv.drawBitmap( bmp, r1, r2, pnt);			
			return bck;
		}
		else {
			return null;
		}
	}
}
