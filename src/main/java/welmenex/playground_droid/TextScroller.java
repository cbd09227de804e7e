package welmenex.playground_droid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/////////////////////////////////////////////////////////////////////////////
// Methods and properties for the text scroller
/////////////////////////////////////////////////////////////////////////////

public class	TextScroller {
	private	String	m_ScrollText;	// Text currently scrolled
	private	int	m_Scroller_X;	// of the left border
	private	int	m_Scroller_Y;	// of the left border
	private	int	m_Scroll_Idx;	// Scroller position index
	private	int	m_ScrollLen;	// Cache the text length
	private	int	m_ScrollWidth;	// Width of imaging area
	private	int	m_ScrollSpeed;	// Pixels per step to scroll
	public	Paint.FontMetrics m_ScrollFontMetrics;	// Cache the current font metrics
	private	boolean	m_bShadow;
	private	boolean	m_bStopOnEnd;
	private	int	m_Shadowcolor;

	public	final void	Reinit( String ScrollText, int Width, int YPos, int Speed, boolean bShadow, boolean bStopOnEnd, int Shadowcolor) {
		// Init fresh one
		m_ScrollText = ScrollText;

		// Position
		m_ScrollWidth = Width;
		// The text enters from the right edge of the area.
		m_Scroller_X = Width;
		m_Scroller_Y = YPos;
		m_Scroll_Idx = 0;
		m_bShadow = bShadow;
		m_bStopOnEnd = bStopOnEnd;
		m_Shadowcolor = Shadowcolor;

		// Get other values
		if (m_ScrollText != null) {
			m_ScrollLen = m_ScrollText.length();
		}
		else {
			m_ScrollLen = 0;
		}

		// Speed is pixel/step
		m_ScrollSpeed = (Speed < 0) ? 0 : Speed;
		
		// Update font metrics on next text painting
		m_ScrollFontMetrics = null;
	} // Reinit()

	// Process one step of the scroller
	public	final boolean Paint( final Paint pnt, Canvas cv) {
		float [] CharWidth = new float[1];

		// An empty text has no character to scroll.
		if (m_ScrollText == null || m_ScrollLen == 0)
			return(false);

		// Get/Update font meterics of actual paint
		if (m_ScrollFontMetrics == null) {
			m_ScrollFontMetrics = pnt.getFontMetrics();
		}

		// Cache a few variables
		int	len = m_ScrollLen;
		boolean	scrolling = true;

		// Horizontal scroll in fixed charwidth-size only
		pnt.setTextAlign( Paint.Align.LEFT);
		
		// Get character width
		pnt.getTextWidths( m_ScrollText.substring( m_Scroll_Idx, m_Scroll_Idx + 1), CharWidth);

		// Move scroller to left side, decrement the character counter and ensure the
		// correct index before start it to copy from the right side again
		if (m_Scroller_X > (int)-CharWidth[0]) {
			m_Scroller_X -= m_ScrollSpeed;
		}

		if (m_Scroller_X <= (int)-CharWidth[0]) {
			// The leftover past the first character's width is carried over so the scroll speed
			// stays even when the index steps on.
			m_Scroller_X = -((int)-CharWidth[0] - m_Scroller_X);
			m_Scroll_Idx++;
			if (m_Scroll_Idx >= len) {
				m_Scroll_Idx = 0;
				scrolling = false;
				// Reaching the end restarts at the right edge and returns false for this one step.
				m_Scroller_X = m_ScrollWidth;

				// Just a device for avoiding the drawning of text until first
				// request by GUI (do not draw text during a startup delay).
				if ( m_bStopOnEnd) {
					// With stop on end the text is dropped, so following calls draw nothing and
					// Is_Still_Scrolling reports false.
					m_ScrollText = null;
				}
			}
		}

		// Start for copy with right side of scroller position
		int	csr = m_Scroller_X;
		int	idx = m_Scroll_Idx;
		int	icol = m_Shadowcolor;
		int	yp = m_Scroller_Y;
		
		if ( m_bShadow) {
			pnt.setShadowLayer( 8, 0, 0, icol);
		}
		pnt.setColor( Color.WHITE);
		// Characters are drawn one at a time from the current index until the right edge or the
		// end of the text.
		while (csr < m_ScrollWidth) {
			// Get a character string for painting
			String s = m_ScrollText.substring( idx, idx+1);
			pnt.getTextWidths( s, CharWidth);
			
			// Draw the text at next position
			cv.drawText( s, csr, yp, pnt);
			csr += (int) CharWidth[0];

			idx++;
			if (idx >= len) {
				// End of text reached
				break;
			}
		}
		
		if ( m_bShadow) {
			// The shadow is switched off again because the Paint is shared with the caller.
			pnt.setShadowLayer( 0.0f, 0, 0, 0);
		}
		return( scrolling);
	} // Paint()

	// Returns if the specified text is still displayed
	public boolean Is_Still_Scrolling() {
		return( (m_ScrollText != null) ? true : false);
	} // Is_Still_Scrolling()

} // TextScroller
